/*
 * Holds the screen state for managing product units and turns user actions into repository calls.
 * Each action first passes checkNetwork, which demands a connection only in online mode. It then
 * sets isLoading, runs the repository call in viewModelScope and clears isLoading before
 * publishing. loadUnitTypes selects the first type returned and chains into loadUnits for it, so
 * units follow selectedUnitType. Writes leave units alone and publish a ProductUnitOperationEntity
 * on operationResult with an operation code (1 create, 2 update, 3 delete), a success flag and a
 * message.
 */
package com.ixsalia.unit

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixsalia.basic.RootApplication
import com.ixsalia.db.LQKConfiguration
import com.ixsalia.db.entity.ProductUnitEntity
import com.ixsalia.db.entity.ProductUnitTypeEntity
import com.ixsalia.util.NetworkUtils
import com.ixsalia.util.helpers.StringUtils
import com.ixsalia.util.helpers.ToastUtils
import com.ixsalia.util.network.model.LqkDataResponse
import com.ixsalia.util.network.model.LqkResponse
import kotlinx.coroutines.launch

class ProductUnitViewModel(private val mPresenter: ProductUnitRepository) : ViewModel(), ProductUnitViewContract {
    /**
     * Read once when the view model is built, so a later change to the online mode is not seen by
     * this instance.
     */
    private val networkRequired = LQKConfiguration.getInstance().getOnlineMode() == 1

    /**
     * Set to true before each launch and back to false once the repository returns. Overlapping
     * calls share this one flag, so the first call to finish clears it while others may still run.
     */
    private val isLoading = MutableLiveData(false)
    fun getLoading(): LiveData<Boolean> {
        return isLoading
    }

    val unitTypes: MutableLiveData<java.util.ArrayList<ProductUnitTypeEntity>> = MutableLiveData()
    val selectedUnitType: MutableLiveData<ProductUnitTypeEntity> = MutableLiveData()
    val units: MutableLiveData<java.util.ArrayList<ProductUnitEntity>> = MutableLiveData()
    val operationResult: MutableLiveData<ProductUnitOperationEntity> = MutableLiveData()

    fun loadUnits() {
        if (!checkNetwork()) {
            return
        }
        // The selected type's id is the query key. loadUnitTypes fills it with the first type it
        // receives.
        if (selectedUnitType.value == null) {
            ToastUtils.showResource(com.ixsalia.diamond.R.string.please_select_a_commodity_unit_type)
            return
        }
        isLoading.value = true
        viewModelScope.launch {
            val response: LqkDataResponse<ArrayList<ProductUnitEntity>> = mPresenter.getUnitsByType(selectedUnitType.value!!.id)
            isLoading.value = false
            if (response.lqkResponse.isResult) {
                units.value = response.payload
            } else {
                val message: String
                // A blank backend message falls back to the local failure text.
                message = if (StringUtils.isBlank(response.lqkResponse.message)) {
                    RootApplication.getInstance2()!!.getString(com.ixsalia.vip.R.string.failed_to_get_item_units)
                } else {
                    response.lqkResponse.message
                }
                ToastUtils.showText(message)
            }
        }
    }

    fun loadUnitTypes() {
        if (!checkNetwork()) {
            return
        }

        isLoading.value = true
        viewModelScope.launch {
            val response = mPresenter.getUnitTypes()
            isLoading.value = false

            if (response.lqkResponse.isResult) {
                unitTypes.value = response.payload
                // A null or empty type list leaves selectedUnitType as it was and loads no units.
                if (!unitTypes.value.isNullOrEmpty()) {
                    selectedUnitType.value = response.payload[0]
                    loadUnits()
                }
            } else {
                val message: String
                message = if (StringUtils.isBlank(response.lqkResponse.message)) {
                    RootApplication.getInstance2()!!.getString(com.ixsalia.diamond.R.string.failed_to_get_product_unit_type)
                } else {
                    response.lqkResponse.message
                }
                ToastUtils.showText(message)
            }
        }
    }

    /**
     * Only calls super. Coroutines still running in viewModelScope are cancelled by the lifecycle
     * library when the view model is cleared.
     */
    override fun onCleared() {
        super.onCleared()
    }

    fun updateUnit(productUnitEntity: ProductUnitEntity) {
        if (!checkNetwork()) {
            return
        }
        isLoading.value = true
        viewModelScope.launch {
            val response: LqkResponse = mPresenter.updateUnit(productUnitEntity)
            isLoading.value = false

            val successMesProductUnit = RootApplication.getAppResources().getString(com.ixsalia.diamond.R.string.product_unit_updated_successfully)
            val failtMesProductUnit = RootApplication.getAppResources().getString(com.ixsalia.diamond.R.string.product_unit_updated_failed)

            // Operation code 2 marks an update in the posted ProductUnitOperationEntity.
            postResult(response, productUnitEntity, 2, successMesProductUnit, failtMesProductUnit)
        }
    }

    fun deleteUnit(productUnitEntity: ProductUnitEntity) {
        if (!checkNetwork()) {
            return
        }
        isLoading.value = true
        viewModelScope.launch {
            val response: LqkResponse = mPresenter.deleteUnit(productUnitEntity)
            isLoading.value = false

            val successMesProductUnit = RootApplication.getAppResources().getString(com.ixsalia.diamond.R.string.product_unit_deleted_successfully)
            val failtMesProductUnit = RootApplication.getAppResources().getString(com.ixsalia.diamond.R.string.product_unit_deleted_failed)

            postResult(response, productUnitEntity, 3, successMesProductUnit, failtMesProductUnit)
        }
    }

    fun createUnit(productUnitEntity: ProductUnitEntity) {
        if (!checkNetwork()) {
            return
        }
        isLoading.value = true
        viewModelScope.launch {
            val response: LqkResponse = mPresenter.createUnit(productUnitEntity)
            isLoading.value = false

            val successMesProductUnit = RootApplication.getAppResources().getString(com.ixsalia.diamond.R.string.product_unit_created_successfully)
            val failtMesProductUnit = RootApplication.getAppResources().getString(com.ixsalia.diamond.R.string.product_unit_created_failed)

            postResult(response, productUnitEntity, 1, successMesProductUnit, failtMesProductUnit)
        }
    }

    /**
     * Chooses the message for operationResult. On success it uses the fixed success text. On
     * failure it uses the backend message unless that is blank, in which case it uses failMes. For
     * example, a failed delete with a blank message posts (3, false, failMes, entity).
     */
    private fun postResult(response: LqkResponse, productUnitEntity: ProductUnitEntity, operation: Int, successMes: String, failMes: String) {
        if (response.isResult) {
            // 使用默认的成功信息
            operationResult.value = ProductUnitOperationEntity(operation, true, successMes, productUnitEntity)
        } else {
            // 如果后台信息不为空，则使用后台返回的失败信息
            operationResult.value = ProductUnitOperationEntity(operation, false, if (StringUtils.isBlank(response.message)) failMes else response.message, productUnitEntity
            )
        }
    }

    /**
     * Returns true without checking when online mode is off. Otherwise it tests the connection and
     * shows a no-network toast when there is none, so each caller simply returns on false.
     */
    fun checkNetwork(): Boolean {
        if (!networkRequired) {
            return true
        }
        if (NetworkUtils.isNetworkConnected(RootApplication.getInstance2())) {
            return true
        } else {
            ToastUtils.showResource(com.ixsalia.db.R.string.pos_report_export_mail_no_network)
            return false
        }
    }
}
