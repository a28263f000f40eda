/*
 * Serves product units from the local database. Unit types come from a fixed default list. Each
 * unit read or write opens a ProductUnitDao on the application instance, makes one call and closes
 * it again. Writes copy the DAO's boolean result and its result message into an LqkResponse with
 * code 0, while reads report success whatever they return.
 */
package com.ixsalia.unit

import com.ixsalia.basic.RootApplication
import com.ixsalia.db.bpartnercharge.ProductUnitDao
import com.ixsalia.db.entity.ProductUnitEntity
import com.ixsalia.db.entity.ProductUnitTypeEntity
import com.ixsalia.util.network.model.LqkDataResponse
import com.ixsalia.util.network.model.LqkResponse

class LocalProductUnitDataSource : ProductUnitDataSource {
    override fun getUnitTypes(): LqkDataResponse<java.util.ArrayList<ProductUnitTypeEntity>> {
        // Unit types are never read from the database, so this call cannot fail.
        return LqkDataResponse(LqkResponse(true, 0, ""), ProductUnitTypeEntity.getDefaultUnitTypes())
    }

    override fun deleteUnit(productUnitEntity: ProductUnitEntity): LqkResponse {
        val productUnitDao = ProductUnitDao(RootApplication.getInstance2())
        val result = productUnitDao.deleteUnit(productUnitEntity.id);
        // The message is read before close(), so it comes from the same DAO instance that ran the
        // delete.
        val crudMessage = productUnitDao.getResultMessage();
        productUnitDao.close()
        return LqkResponse(result, 0, crudMessage)
    }

    override fun createUnit(productUnitEntity: ProductUnitEntity): LqkResponse {
        val productUnitDao = ProductUnitDao(RootApplication.getInstance2())
        val result = productUnitDao.addUnit(productUnitEntity)
        val crudMessage = productUnitDao.getResultMessage()
        productUnitDao.close()
        return LqkResponse(result, 0, crudMessage)
    }

    override fun getUnitsByType(type: Int): LqkDataResponse<ArrayList<ProductUnitEntity>> {
        val productUnitDao = ProductUnitDao(RootApplication.getInstance2())
        val productUnitOfWeightList = productUnitDao.getUnitsByType(type)
        productUnitDao.close()
        // An empty list still counts as success here, so the caller shows an empty list instead of
        // an error.
        val lqkResponse = LqkResponse(true, 0, "")
        return LqkDataResponse(lqkResponse, productUnitOfWeightList)
    }

    override fun updateUnit(productUnitEntity: ProductUnitEntity): LqkResponse {
        val productUnitDao = ProductUnitDao(RootApplication.getInstance2())
        val result = productUnitDao.updateUnit(productUnitEntity);
        val crudMessage = productUnitDao.getResultMessage();
        productUnitDao.close()
        return LqkResponse(result, 0, crudMessage)
    }
}
