/*
 * Runs the product list query and maps each cursor row to a product entity. run passes a
 * ProductListRequest to queryProductList, which gets its SQL from ProductSqlSupplier and reads
 * rows through the cursor helpers. Rows whose nFoodCategory is 2 become FoodProductEntity objects
 * or null, and the other rows become ProductEntity objects. Either kind can get a unit attached
 * from the joined unit columns, and the list is returned in a ProductListResult.
 */
package com.ixsalia.db.product

import android.database.sqlite.SQLiteDatabase
import com.ixsalia.db.cursor.DbHelper
import com.ixsalia.db.cursor.UseCase
import com.ixsalia.db.entity.FoodProductEntity
import com.ixsalia.db.entity.ProductEntity
import com.ixsalia.db.entity.ProductUnitEntity
import com.ixsalia.util.helpers.StringUtils
import com.ixsalia.util.log.Logger2
import javax.activation.UnsupportedDataTypeException

class ProductQuery(private val database: SQLiteDatabase) : UseCase<ProductQuery.ProductRequest, ProductQuery.ProductListResult>(), DbHelper {

    override fun getDatabase(): SQLiteDatabase = database

    /**
     * Only the list request is handled; any other request type throws
     * UnsupportedDataTypeException.
     */
    override fun run(request: ProductRequest): ProductListResult {
        when (request) {
            is ProductRequest.ProductListRequest -> return queryProductList(request)
            else -> throw UnsupportedDataTypeException()
        }
    }

    private fun queryProductList(request : ProductRequest.ProductListRequest) :ProductListResult {

        // use closes the cursor once yieldList has read the rows, even if mapping a row throws.
        val products =query(block = ProductSqlSupplier(request))
                .use {
                    it.yieldList(true) { c ->
                    if (c.long("nFoodCategory") == 2L) {

                        // A row with nFoodCategory 2 is kept only when sSpareField3 has at least
                        // three characters; otherwise the row maps to null.
                        val sSpareField3 = c.nullableString("sSpareField3")
                        if (sSpareField3 != null && sSpareField3.length >= 3) {

                            val productEntity = FoodProductEntity(c.long("id"),
                                    c.string("sProductName"),
                                    c.nullableString("sSpareField5"),
                                    c.double("fSalePrice"),
                                    c.long("nProductStatus").toInt(),
                                    c.long("nProductType"),
                                    c.double("fDiscountSalePrice"),
                                    sSpareField3)


                            // priceType falls back to "0" when the extension value is missing.
                            // Non-numeric text is parsed leniently, as for non-food rows.
                            productEntity.priceType = StringUtils.toInt(c.string("priceType", "0"))


                            // The unit columns come from a LEFT JOIN and may be empty, so a unit
                            // is attached only when unitName is not blank, with the unitDefault
                            // text parsed to an int.
                            val unitName=c.getString(c.getColumnIndex("unitName"))

                            if (!StringUtils.isBlank(unitName)) {
                                productEntity.setProductUnitEntity(ProductUnitEntity(c.getLong(c.getColumnIndex("unitId")),unitName,c.getInt(c.getColumnIndex("unitType")),StringUtils.toInt(c.getString(c.getColumnIndex("unitDefault")))))
                            }
                            productEntity
                        } else {
                            null
                        }
                    } else {
                        // The SQL limits the other rows to nFoodCategory 0. nStockQty is read with
                        // 0.0 as its fallback, and the constructor gets an empty string and 0.0
                        // for its last two arguments.
                        val id = c.long("id")
                        val sProductName = c.string("sProductName")
                        val sSpareField5 = c.nullableString("sSpareField5")
                        val fSalePrice = c.double("fSalePrice")
                        val nStockQty = c.double("nStockQty", 0.0)
                        val nProductStatus = c.long("nProductStatus").toInt()
                        val nProductType = c.long("nProductType")
                        val sProductNumber = c.nullableString("sProductNumber")
                        val fDiscountSalePrice = c.double("fDiscountSalePrice")

                        val productEntity1 = ProductEntity(id,
                                sProductName,
                                sSpareField5,
                                fSalePrice,
                                nStockQty,
                                nProductStatus,
                                nProductType,
                                sProductNumber,
                                fDiscountSalePrice,
                                "",
                                0.0
                        )


                        // priceType is logged twice under one tag, first parsed to an int and then
                        // as raw text, so both forms appear together.
                        Logger2.log("priceStringType", StringUtils.toInt(c.string("priceType", "0")).toString())



                        Logger2.log("priceStringType", c.string("priceType", "0"))


                        // Only the non-food branch reads fStockPrice, nStockQty and
                        // sProductNumber.
                        productEntity1.stockPrice = c.double("fStockPrice", 0.0)



                        productEntity1.priceType = StringUtils.toInt(c.string("priceType", "0"))


                        val unitName = c.getString(c.getColumnIndex("unitName"))

                        if (!StringUtils.isBlank(unitName)) {
                            productEntity1.setProductUnitEntity(ProductUnitEntity(c.getLong(c.getColumnIndex("unitId")), unitName, c.getInt(c.getColumnIndex("unitType")), StringUtils.toInt(c.getString(c.getColumnIndex("unitDefault")))))
                        }



                        productEntity1
                    }
                }
            }

        return ProductListResult(products)
    }

    /**
     * ProductListRequest carries the nProductType to match and the ordering text that
     * ProductSqlSupplier turns into the ORDER BY clause.
     */
    sealed class ProductRequest : UseCase.Request {
        class ProductListRequest(val productType: Long, val order: String) : ProductRequest()
    }

    class ProductListResult(val products: List<ProductEntity?>) : UseCase.Response

}
