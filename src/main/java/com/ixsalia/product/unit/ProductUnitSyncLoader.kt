package com.ixsalia.product.unit

import com.ixsalia.db.entity.ProductUnitEntity
import com.ixsalia.util.network.model.LqkDataResponse

/**
 * 商品单位同步加载器接口
 */
interface ProductUnitSyncLoader {
    /**
     * 同步加载商品单位
     *
     * @param unitTypeId 单位类型 ID
     * @return 接口响应
     */
    fun loadUnitsSync(unitTypeId: Int): LqkDataResponse<ArrayList<ProductUnitEntity>>
}
