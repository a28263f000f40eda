/*
 * Declares the blocking source of product units. It lists unit types, lists the units of one type,
 * and updates, deletes or creates a unit, each returning an LqkResponse status with any payload.
 */
package com.ixsalia.unit

import com.ixsalia.db.entity.ProductUnitEntity
import com.ixsalia.db.entity.ProductUnitTypeEntity
import com.ixsalia.util.network.model.LqkDataResponse
import com.ixsalia.util.network.model.LqkResponse

interface ProductUnitDataSource {

    fun getUnitTypes(): LqkDataResponse<java.util.ArrayList<ProductUnitTypeEntity>>

    fun getUnitsByType(type: Int): LqkDataResponse<java.util.ArrayList<ProductUnitEntity>>

    fun updateUnit(productUnitEntity: ProductUnitEntity): LqkResponse

    fun deleteUnit(productUnitEntity: ProductUnitEntity): LqkResponse

    fun createUnit(productUnitEntity: ProductUnitEntity): LqkResponse
}
