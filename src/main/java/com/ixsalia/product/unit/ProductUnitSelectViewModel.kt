/*
 * Holds the unit list, selection, type id and loading flag as LiveData for the selection dialog,
 * and loads units for the current type. loadUnits checks connectivity only when network mode is 1.
 * It then reads the local table and asks the loader only when that table has no units of the type.
 */
package com.ixsalia.product.unit

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixsalia.basic.RootApplication
import com.ixsalia.db.LQKConfiguration
import com.ixsalia.db.bpartnercharge.ProductUnitDao
import com.ixsalia.db.entity.ProductUnitEntity
import com.ixsalia.infrastructure.R
import com.ixsalia.util.NetworkUtils
import com.ixsalia.util.helpers.StringUtils
import com.ixsalia.util.helpers.ToastUtils
import kotlinx.coroutines.launch

class ProductUnitSelectViewModel(
    private val mPresenter: ProductUnitLoader
) : ViewModel(), ProductUnitSelectMarker {

    /**
     * Read once at construction, so a later mode change is not seen by this instance.
     */
    private val isOnlineMode: Boolean = LQKConfiguration.getInstance().getNetworkMode() == 1

    private val _loadingLiveData = MutableLiveData<Boolean>(false)

    val loadingLiveData: LiveData<Boolean>
        get() = _loadingLiveData

    val unitsLiveData = MutableLiveData<ArrayList<ProductUnitEntity>>()

    val selectedUnitLiveData = MutableLiveData<ProductUnitEntity?>()

    /**
     * Defaults to 255; loadUnits reads it with !!, so a null value at load time throws.
     */
    val productUnitTypeId = MutableLiveData<Int?>(255)

    fun loadUnits() {
        if (!isNetworkReady()) {
            return
        }
        _loadingLiveData.value = true
        // viewModelScope runs on the main dispatcher, so the LiveData values below are set
        // directly.
        viewModelScope.launch {
            // Use locally stored units first; fall back to the presenter when none exist
            ProductUnitDao(RootApplication.getInstance()).getUnitsByType(productUnitTypeId.value!!).let {
                if (it.isNotEmpty()) {
                    _loadingLiveData.value = false
                    unitsLiveData.value = it
                    return@launch
                }
            }
            mPresenter.loadUnits(
                productUnitTypeId.value!!
            ).let {
                // Loading ends in both outcomes. On failure the list is left unchanged and a toast
                // shows the loader's message, or a fallback string when the message is blank.
                _loadingLiveData.value = false
                if (it.lqkResponse.isSuccess) {
                    unitsLiveData.value = it.payload
                } else {
                    ToastUtils.instance.showText(
                        if (StringUtils.isBlank(it.lqkResponse.message)) {
                            RootApplication.getInstance()!!.getString(R.string.failed_to_get_item_units)
                        } else {
                            it.lqkResponse.message
                        }
                    )
                }

            }
        }

    }


    override fun onCleared() {
        super.onCleared()
    }

    /**
     * 判断网路是否可用
     */
    fun isNetworkReady(): Boolean {
        // Outside network mode 1, no check is made and the load always proceeds.
        if (!isOnlineMode) return true
        return if (NetworkUtils.isConnected(RootApplication.getInstance())) {
            true
        } else {
            ToastUtils.instance.showResource(R.string.pos_report_export_mail_no_network)
            false
        }
    }
}
