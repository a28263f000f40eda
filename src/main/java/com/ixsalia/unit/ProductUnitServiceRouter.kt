/*
 * Forwards each product unit call to either the network-backed service or the local data source.
 * The choice is made anew on every call from the configured unit mode. The chosen instance is
 * cached and reused while the mode stays the same, and a fresh instance of the other kind replaces
 * it when the mode changes.
 */
package com.ixsalia.unit

import com.ixsalia.db.AppConfiguration
import com.ixsalia.db.entity.ProductUnitEntity
import com.ixsalia.db.entity.ProductUnitTypeEntity
import com.ixsalia.util.network.model.LqkDataResponse
import com.ixsalia.util.network.model.LqkResponse

class ProductUnitServiceRouter : ProductUnitDataSource {
    private var currentService: ProductUnitDataSource?

    init {
        this.currentService = null
    }

    /**
     * A new instance is built only when the cache is empty or holds the other kind, so repeated
     * calls in one mode reuse the same object.
     */
    private fun selectService(): ProductUnitDataSource {
        val businessConfig = AppConfiguration.getInstance()
        // 模式为 1 时走网络接口，否则使用本地数据
        if (businessConfig.unitMode() == 1) {
            if (this.currentService == null || this.currentService is LocalProductUnitDataSource) {
                this.currentService = NetworkProductUnitService()
            }
        } else {
            if (this.currentService == null || this.currentService is NetworkProductUnitService) {
                this.currentService = LocalProductUnitDataSource()
            }
        }

        // Not null here, because both branches above assign a service whenever the cache is empty.
        return this.currentService!!
    }

    override fun getUnitTypes(): LqkDataResponse<ArrayList<ProductUnitTypeEntity>> {
        return selectService().getUnitTypes()
    }

    override fun createUnit(productUnitEntity: ProductUnitEntity): LqkResponse {
        return selectService().createUnit(productUnitEntity)
    }

    override fun getUnitsByType(type: Int): LqkDataResponse<ArrayList<ProductUnitEntity>> {
        return selectService().getUnitsByType(type)
    }

    override fun updateUnit(productUnitEntity: ProductUnitEntity): LqkResponse {
        return selectService().updateUnit(productUnitEntity)
    }

    override fun deleteUnit(productUnitEntity: ProductUnitEntity): LqkResponse {
        return selectService().deleteUnit(productUnitEntity)
    }
}
