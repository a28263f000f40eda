/*
 * Hands online-pay payment and refund result building to one data source, chosen on first use, and
 * registers itself with the callback as its provider when constructed.
 */
package com.ixsalia.report.onlinepay

import android.content.Context
import com.ixsalia.basic.RootApplication
import com.ixsalia.entity.VipTempEntity
import com.ixsalia.util.network.model.LqkResponse

/**
 * 在线支付报表门面类：注册到 [OnlinePayCallback]，并根据当前配置选择本地或云端数据源处理请求。
 */
class OnlinePayReportFacade(mPresenter: OnlinePayCallback) : OnlinePayProvider {
    override fun buildPaymentResult(mContext: Context, vipTempEntity: VipTempEntity): LqkResponse {
        return repository.buildPaymentResult(mContext, vipTempEntity)
    }

    override fun buildRefundResult(mContext: Context, vipTempEntity: VipTempEntity): LqkResponse {
        return repository.buildRefundResult(mContext, vipTempEntity)
    }

    /**
     * Lazy, so cloud mode is checked at the first build call; the cloud source is typed here as
     * the local class.
     */
    private val repository: OnlinePayReportLocalDataSource by lazy {
        if (!RootApplication.getDbHelper().isCloudMode()) {
            OnlinePayReportLocalDataSource()
        } else {
            OnlinePayReportCloudDataSource()
        }
    }

    init {
        mPresenter.setProvider(this)
    }
}
