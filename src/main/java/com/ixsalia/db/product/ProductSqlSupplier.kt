/*
 * Builds the SELECT statement that ProductQuery runs for a product list request. It reads products
 * for the current shop and the requested type, and joins T_PRODUCT_EXT1 for priceType and t_string
 * for unit details. It keeps only two status values and nFoodCategory 0 or 2, then orders by the
 * request's order text. The column aliases match the names ProductQuery reads from the cursor.
 */
package com.ixsalia.db.product

import com.ixsalia.db.DbQueryHelper
import com.ixsalia.util.helpers.StringUtils

internal class ProductSqlSupplier(private val request : ProductQuery.ProductRequest.ProductListRequest) : () -> String {

    override fun invoke(): String {
        // Column names in the requested order are qualified with the product table alias
        val orderBy =
                if (request.order.contains("_id") || request.order.contains("nSpareField4") || request.order.contains("LOWER(sText)")) {
                    // Each known name gets the pro prefix, so "nSpareField4 DESC" becomes
                    // "pro.nSpareField4 DESC". LOWER(sText) sorts on sSpareField5 instead when
                    // useSpareField5ForSorting returns true.
                    val value = request.order
                            .replace("_id", "pro._id")
                            .replace("nSpareField4", "pro.nSpareField4")
                            .replace("LOWER(sText)", if (DbQueryHelper.instance.dbHelper!!.useSpareField5ForSorting()) "LOWER(pro.sSpareField5)" else "LOWER(pro.sText)")
                    value
                } else {
                    // Any other order is prefixed as a single column, so "fSalePrice" gives
                    // "pro.fSalePrice". A blank order falls back to "pro._id".
                    if (!StringUtils.isBlank(request.order)) "pro.${request.order}" else "pro._id"
                }

        // Both dbHelper!! calls throw when DbQueryHelper has no helper set.
        return ("SELECT "
                + "pro._id id,"
                + "pro.sProductName,"
                + "pro.fSalePrice,"
                + "pro.nStockQty,"
                + "pro.nProductStatus,"
                + "pro.nProductType,"
                + "pro.sProductNumber,"
                + "pro.fDiscountSalePrice,"
                + "pro.nFoodCategory,"
                + "pro.sSpareField3,"
                + "pro.sSpareField5,"
                + "pro.fStockPrice,"+
                "ext."+"sSpareField2"+" priceType,"
                + "pro.nProductUnit unitId,"
                + "ts.sFieldName unitName,"
                + "ts.nFieldType unitType,"
                + "ts.sFieldValue unitDefault"
                + ' ' + "FROM T_PRODUCT pro"
                + ' ' + "LEFT JOIN T_PRODUCT_EXT1 ext ON pro._id = ext._id "
                + ' '+ "left join t_string ts on "      + "unitType in (254,255)" +" and pro.nProductUnit = ts._id"
                + ' ' + "WHERE pro.nShopID=" + DbQueryHelper.instance.dbHelper!!.getShopId()
                + " AND pro.nProductType=" + request.productType
                + " AND (pro.nProductStatus=600001 OR pro.nProductStatus=600002)"
                + " AND (pro.nFoodCategory=0 OR pro.nFoodCategory=2)"
                + " ORDER BY $orderBy ")

    }
}
