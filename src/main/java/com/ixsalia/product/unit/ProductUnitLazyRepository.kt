/*
 * Defers creating the network-backed loader until the first load, then forwards every call to that
 * one cached instance.
 */
package com.ixsalia.product.unit

import com.ixsalia.db.entity.ProductUnitEntity
import com.ixsalia.util.network.model.LqkDataResponse

class ProductUnitLazyRepository: ProductUnitSyncLoader {
    private var delegate: ProductUnitSyncLoader? = null

    // 首次使用时创建远程数据源
    private val getDelegate: ProductUnitSyncLoader
        get() {
            // The first call finds delegate null, builds the remote repository and stores it;
            // later calls reuse the stored one.
            return delegate ?: ProductUnitRemoteRepository()
                .also { delegate = it }
        }

    override fun loadUnitsSync(productUnitTypeId: Int): LqkDataResponse<ArrayList<ProductUnitEntity>> {
        return getDelegate.loadUnitsSync(productUnitTypeId)
    }
}
