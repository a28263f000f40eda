/*
 * Holds the state of a table edit dialog as LiveData and runs the repository calls behind its four
 * actions. Each action sets loading, captures the current tableEntity, and launches a coroutine in
 * viewModelScope that calls the presenter. All but deleteTable also pass the areaID of the area
 * held in table. On success each action notifies the adapter listener, and every response goes
 * through handleResponse, which posts a message and clears loading. Most getters return
 * MutableLiveData so the view can write selections back before calling an action.
 */
package com.ixsalia.newopentable.dialog

import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixsalia.basic.RootApplication
import com.ixsalia.entity.AreaEntity
import com.ixsalia.entity.TableEntity2
import com.ixsalia.newopentable.OrderItemListener2
import com.ixsalia.opentable.R
import com.ixsalia.util.helpers.StringUtils
import com.ixsalia.util.StringUtils2
import com.ixsalia.util.network.model.LqkResponse
import kotlinx.coroutines.launch

/**
 * 桌台弹窗 ViewModel
 */
class TableDialogViewModel(tablePresenter: TableRepository) : ViewModel() {

    /**
     * 仓库
     */
    private val presenter: TableRepository = tablePresenter

    private val enabled = MutableLiveData<Boolean>(true)

    /**
     * 桌台
     */
    private val tableEntity = MutableLiveData<TableEntity2>(
        TableEntity2(
            -1L,
            tableName = "",
            hourFee = StringUtils2.addThousandsSeparators(RootApplication.getIxsaliaPreferenceManager().getDefaultHourFee()),
            maxPerson = "",
            state = 0
        )
    )

    /**
     * 所属区域
     */
    private val table = MutableLiveData<AreaEntity>(AreaEntity(-1, ""))

    /**
     * 区域列表
     */
    private val tables = MutableLiveData<ArrayList<AreaEntity>>(ArrayList())

    /**
     * 选中的位置
     */
    private val selectedPosition = MutableLiveData(-1)

    /**
     * 适配器，用于回调刷新
     */
    private val adapter = MutableLiveData<OrderItemListener2>()

    /**
     * 启用设置
     */
    private val enabledSetting = MutableLiveData(RootApplication.getIxsaliaPreferenceManager().isTableSettingEnabled())

    /**
     * 加载
     */
    private val loading = MutableLiveData(false)

    /**
     * 错误信息
     */
    private val errorMessage = MutableLiveData<String>()

    /**
     * 提示消息资源 ID
     */
    private val messageResId = MutableLiveData(0)

    /**
     * 新建
     */
    fun addTable() {
        // Set before the null check below; only handleResponse sets it back to false, so it is
        // cleared only after a request returns.
        loading.value = true
        // run makes the entity the receiver, referred to as this@run inside the coroutine; the
        // reference is taken here, before the coroutine starts.
        tableEntity.value?.run {
            viewModelScope.launch {
                // table.value!! throws if the area LiveData holds null; while it still holds its
                // initial AreaEntity(-1, ""), -1 is sent as the areaID.
                presenter.openTable(this@run, table.value!!.areaID).let {
                    if (it.lqkResponse.isResult) {
                        // The listener gets the entity returned by the repository (it.data), not
                        // the local one.
                        adapter.value?.onItemSelected(it.data)
                    }
                    // Runs whether or not the call succeeded, and is what clears loading.
                    handleResponse(it.lqkResponse, R.string.pos_product_created, R.string.pos_user_fail)
                }
            }
        }
    }

    /**
     * 新建
     */
    fun addTableLocally() {
        loading.value = true
        tableEntity.value?.run {
            viewModelScope.launch {
                presenter.openTable(this@run, table.value!!.areaID).let {
                    if (it.lqkResponse.isResult) {
                        // This is the only difference from addTable: the returned entity goes to
                        // onItemAppended instead of onItemSelected.
                        adapter.value?.onItemAppended(it.data)
                    }
                    handleResponse(it.lqkResponse, R.string.pos_product_created, R.string.pos_user_fail)
                }
            }
        }
    }

    /**
     * 删除
     */
    fun deleteTable() {
        loading.value = true
        tableEntity.value?.run {
            viewModelScope.launch {
                presenter.saveTable(this@run).let {
                    if (it.lqkResponse.isResult) {
                        adapter.value?.onItemInserted(selectedPosition.value!!, this@run)
                    }
                    handleResponse(it.lqkResponse, R.string.pos_product_deleted, R.string.pos_promotion_delete_fail)
                }
            }
        }
    }

    /**
     * 保存
     */
    fun saveTable() {
        loading.value = true
        tableEntity.value?.run {
            viewModelScope.launch {
                presenter.payTable(this@run, table.value!!.areaID).let {
                    if (it.lqkResponse.isResult) {
                        // Passes the local entity, not response data, at selectedPosition, which
                        // is still -1 unless the view has set it.
                        adapter.value?.onItemChanged(selectedPosition.value!!, this@run)
                    }
                    handleResponse(it.lqkResponse, R.string.pos_save_success, R.string.save_settings_failed)
                }
            }
        }
    }

    /**
     * 获得 - 所属区域
     */
    fun getTable(): MutableLiveData<AreaEntity> {
        return table
    }

    /**
     * 获得 - 区域列表
     */
    fun getTables(): MutableLiveData<ArrayList<AreaEntity>> {
        return tables
    }

    /**
     * 获得 - 区域列表名称
     */
    fun getTableNames(): Array<String> {
        // Names come in list order, so index i of the result matches index i of tables; a null or
        // empty list gives an empty array.
        return Array(tables.value?.size ?: 0) {
            // tables.value is read again for each element, so the list is assumed not to change
            // size during the loop.
            tables.value!![it].areaName
        }
    }

    /**
     * 获得 - 提示消息资源
     */
    fun getMessageResId(): LiveData<Int> = messageResId

    /** 获得错误消息
     */
    fun getErrorMessage(): LiveData<String> = errorMessage

    /** 获得选中位置
     */
    fun getSelectedPosition(): MutableLiveData<Int> = selectedPosition

    /** 获得适配器
     */
    fun getAdapter(): MutableLiveData<OrderItemListener2> = adapter

    /**
     * 获得 - 桌台
     */
    fun getTableEntity(): MutableLiveData<TableEntity2> {
        return tableEntity
    }

    /** 获得等待
     */
    fun getLoading(): LiveData<Boolean> = loading

    /** 清空错误消息
     */
    fun clearError() {
        // Both message channels go back to their empty values; 0 matches messageResId's initial
        // value.
        messageResId.value = 0
        errorMessage.value = ""
    }

    fun getEnabled(): MutableLiveData<Boolean> {
        return enabled
    }

    /** 获得启用设置
     */
    fun getEnabledSetting(): MutableLiveData<Boolean> = enabledSetting

    /** 响应
     * @param lqkResponse 响应
     * @param success 成功时的消息
     * @param fallback 兜底的消息
     */
    fun handleResponse(lqkResponse: LqkResponse, @StringRes success: Int, @StringRes fallback: Int) {
        // Success always posts the success resource. On failure a non-blank server message goes to
        // errorMessage; otherwise the fallback resource goes to messageResId.
        if (lqkResponse.isResult) {
            messageResId.value = success
        } else {
            if (StringUtils.isBlank(lqkResponse.message)) {
                messageResId.value = fallback
            } else {
                errorMessage.value = lqkResponse.message
            }
        }
        // Reached on every path, ending the loading state set by the action methods.
        loading.value = false
    }
}
