/*
 * Runs add, delete and update requests for one area entity in the view model scope and reports
 * each outcome to the dialog through LiveData. Each action first sets loading and then calls the
 * repository. On success it tells the listener held in targetList, then passes the response to
 * handleResponse, which picks the message to show and clears loading.
 */
package com.ixsalia.newopentable.dialog

import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixsalia.entity.AreaEntity
import com.ixsalia.newopentable.OrderItemListener
import com.ixsalia.opentable.R
import com.ixsalia.util.helpers.StringUtils
import com.ixsalia.util.network.model.LqkDataResponse
import com.ixsalia.util.network.model.LqkResponse
import kotlinx.coroutines.launch

class AreaDialogViewModel(private val areaRepository: AreaRepository) : ViewModel() {

    val enabled = MutableLiveData(true)

    /**
     * Holds the entity being edited, starting as AreaEntity(-1, ""); add reads only its name,
     * while delete and update send it unchanged.
     */
    val entity = MutableLiveData<AreaEntity>(AreaEntity(-1, "")).apply { value = value }

    /**
     * Starts at -1; add and update force-unwrap it and pass it to the listener as the list index.
     */
    val position = MutableLiveData<Int>(-1)

    val targetList = MutableLiveData<OrderItemListener>()

    private val loadingState = MutableLiveData<Boolean>(false)
    val loading: LiveData<Boolean> = loadingState

    /**
     * Carries success messages as well as failures; 0 means no message, which is what resetError
     * restores.
     */
    private val errorResIdState = MutableLiveData<Int>(0)
    val errorResId: LiveData<Int> = errorResIdState
    private val errorMessageState = MutableLiveData<String>()
    val errorMessage: LiveData<String> = errorMessageState

    fun add() {
        loadingState.value = true
        entity.value?.let { e ->
            viewModelScope.launch {
                // Builds a fresh entity whose first value is the current time in milliseconds,
                // keeping only the edited name.
                val result: LqkDataResponse<AreaEntity> = areaRepository.addArea(
                    AreaEntity(
                        System.currentTimeMillis(),
                        e.areaName
                    )
                )
                if (result.lqkResponse.isResult) {
                    // Notifies the listener with the entity returned by the server, not the edited
                    // one.
                    targetList.value?.onItemAdded(position.value!!, result.data as AreaEntity)
                }
                handleResponse(result.lqkResponse, R.string.pos_product_created, R.string.pos_user_fail)
            }
        }
    }

    fun delete() {
        loadingState.value = true
        entity.value?.let { e ->
            viewModelScope.launch {
                val result = areaRepository.deleteArea(e)
                if (result.lqkResponse.isResult) {
                    // The listener is told only when the request succeeded.
                    targetList.value?.onItemRemoved(e)
                }
                handleResponse(result.lqkResponse, R.string.pos_product_deleted, R.string.pos_promotion_delete_fail)
            }
        }
    }

    fun update() {
        loadingState.value = true
        entity.value?.let { e ->
            viewModelScope.launch {
                val result = areaRepository.updateArea(e)
                if (result.lqkResponse.isResult) {
                    targetList.value?.onItemChanged(position.value!!, e)
                }
                handleResponse(result.lqkResponse, R.string.pos_save_success, R.string.save_settings_failed)
            }
        }
    }

    fun resetError() {
        errorResIdState.value = 0
        errorMessageState.value = ""
    }

    /**
     * With isResult true, the success id wins; with a failed response whose message is blank, the
     * fail id is used; otherwise the server text goes to errorMessage.
     */
    fun handleResponse(
        response: LqkResponse,
        @StringRes successMessageResId: Int,
        @StringRes failMessageResId: Int
    ) {
        if (response.isResult) {
            errorResIdState.value = successMessageResId
        } else if (StringUtils.isBlank(response.message)) {
            errorResIdState.value = failMessageResId
        } else {
            errorMessageState.value = response.message
        }
        // Runs in every branch, so loading ends after the listener has been told.
        loadingState.value = false
    }
}
