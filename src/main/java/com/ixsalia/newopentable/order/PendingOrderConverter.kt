/*
 * Converts between the server's table-service and scan-order JSON and the app's order models, and
 * sends the related network requests and reprints. The network methods build parameters through
 * OpenTableRequestUtil, call a ServerUrls endpoint and wrap the outcome in LqkDataResponse. Parse
 * helpers turn the response JSON into TableMergeOrderInfoEntity, TableOrderEntity or
 * PendingFullOrderDetail product lists. Product lists are flattened: a meal-set parent (category
 * 2) is followed at once by its children (category 3, named "|-…", price 0), and plain items get
 * category 0. buildPrintProducts depends on that order to fold the children back into one mealset
 * JSON per parent.
 */
package com.ixsalia.newopentable.order

import android.content.Intent
import app.jaldevia.TrackLogger
import com.ixsalia.basic.RootApplication
import com.ixsalia.db.entity.ProductAttribute
import com.ixsalia.db.entity.ProductAttributeRuleEntity
import com.ixsalia.db.entity.ProductUnitEntity
import com.ixsalia.db.usecase.GetAttributeSettingUseCase
import com.ixsalia.entity.AreaEntity
import com.ixsalia.entity.NewScanOrderInfoEntity
import com.ixsalia.entity.NewScanOrderInfoProductEntity
import com.ixsalia.entity.OrderRelation
import com.ixsalia.entity.TableEntity2
import com.ixsalia.entity.TableMergeOrderInfoEntity
import com.ixsalia.entity.TableNumberEntity2
import com.ixsalia.entity.TableOrderEntity
import com.ixsalia.opentable.R
import com.ixsalia.opentable.common.TableUtils
import com.ixsalia.opentable.common.entity.AreaListItem
import com.ixsalia.pos.core.ServerUrls
import com.ixsalia.pos.hold.PendingFullOrderDetail
import com.ixsalia.pos.hold.PendingFullOrderDetail.Product
import com.ixsalia.print.PrintCore
import com.ixsalia.print.model.PrintJob
import com.ixsalia.print.model.PrinterManager
import com.ixsalia.print.util.ThreadUtil
import com.ixsalia.util.CommonUtil
import com.ixsalia.util.helpers.NumberParser
import com.ixsalia.util.helpers.StringUtils
import com.ixsalia.util.helpers.ToastUtils
import com.ixsalia.util.numeral.JsonUtil
import com.ixsalia.util.network.model.LqkDataResponse
import com.ixsalia.util.network.model.LqkResponse
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Collections
import java.util.Date

/**
 * 开台订单转换工具类。负责订单 JSON 解析、挂单构建与打印辅助逻辑。
 */
object PendingOrderConverter {

    /** 获取单位 ID，优先 `unitId`，其次 `productUnit`。 */
    @Throws(JSONException::class)
    private fun getUnitId(json: JSONObject): Long {
        // Checked in order, so when both keys exist "unitId" wins over "productUnit"; with neither
        // key the id is 0. getLong throws JSONException if the value is present but not numeric.
        return when {
            json.has("unitId") -> json.getLong("unitId")
            json.has("productUnit") -> json.getLong("productUnit")
            else -> 0L
        }
    }

    /** 判断 JSON 是否包含完整的单位信息字段。 */
    private fun hasUnitInfo(json: JSONObject): Boolean {
        // Needs an id under either spelling and a "unitName". Callers use this as a guard before
        // getString("unitName"), which would otherwise throw on a missing key.
        val hasUnitId = json.has("unitId") || json.has("productUnit")
        val hasUnitName = json.has("unitName")

        return hasUnitId && hasUnitName
    }

    /**
     * 将数量小于 0 的商品价格置零，套餐子项的会员价置零。
     */
    fun clearZeroQtyPrices(order: PendingFullOrderDetail) {
        // Only strictly negative quantities are cleared, so an item with qty exactly 0 keeps its
        // prices. Writing through order.baseProducts[i] reaches the same object as product.
        // Category 3 lines lose their member price whatever their quantity.
        for (i in 0 until order.baseProducts.size) {
            val product = order.baseProducts[i]
            if (product.qty < 0) {
                order.baseProducts[i].price = 0.0
                order.baseProducts[i].origPrice = 0.0
                order.baseProducts[i].dbOrigPrice = 0.0
                order.baseProducts[i].memberPrice = 0.0
            }
            if (product.category == 3L) {
                product.memberPrice = 0.0
            }
        }

        // Lines in modify entries follow the same two rules as the base lines above.
        for (me in order.modifyEntries) {
            for (product in me.products) {
                if (product.qty < 0) {
                    product.price = 0.0
                    product.origPrice = 0.0
                    product.dbOrigPrice = 0.0
                    product.memberPrice = 0.0
                }
                if (product.category == 3L) {
                    product.memberPrice = 0.0
                }
            }
        }
    }

    /** 扫码点单：处理口味数组，转换为 [ProductAttributeRuleEntity] 列表。 */
    fun parseTastes(productJson: JSONObject): ArrayList<ProductAttributeRuleEntity> {
        // Returns an empty list when "tastes" is absent. Any exception ends parsing silently but
        // keeps the entries already added. For example, if the second of three tastes lacks
        // "groupId", its getLong throws before add, so the result holds only the first taste.
        val tastes = ArrayList<ProductAttributeRuleEntity>()
        try {
            val tasteArray = productJson.getJSONArray("tastes")
            for (j in 0 until tasteArray.length()) {
                val tasteJson = tasteArray.getJSONObject(j)
                // Field order passed here is id, name, quantity, typeId (defaults to 4 when
                // absent), price, then an empty string.
                val tasteAttr = ProductAttributeRuleEntity(
                    tasteJson.getLong("id"),
                    tasteJson.getString("name"),
                    tasteJson.getInt("quantity"),
                    tasteJson.optLong("typeId", 4),
                    tasteJson.getDouble("price"),
                    ""
                )
                // attrNumber is optional and becomes "" when absent. buildPrintProducts writes it
                // back under the same key.
                tasteAttr.coding = if (tasteJson.has("attrNumber")) tasteJson.getString("attrNumber") else ""
                tasteAttr.groupTypeID = tasteJson.getLong("groupId")
                tastes.add(tasteAttr)
            }
        } catch (ignored: Exception) {
        }
        return tastes
    }

    /**
     * 返回空的商品单位。
     */
    fun parseProductUnit(productJson: JSONObject): ProductUnitEntity {
        // Ignores its argument and returns a fixed unit with id 0, empty name and 0, so every
        // scan-order product and child built through it carries this same empty unit.
        return ProductUnitEntity(0L, "", 0)
    }

    /**
     * 按订单 id 提交请求，返回成功的订单数组；部分失败时 code 为 1，message 为失败列表。
     *
     * @param orderIds 订单 id
     * @return 请求响应
     */
    fun requestOrderCancel(orderIds: String): LqkDataResponse<JSONArray> {
        // Sends the ids, as one string, to the confirm endpoint. A parsed response has three
        // outcomes: no fails gives code 0 with the succeed array; some fails with some successes
        // gives success code 1, the fails JSON text as the message and the succeed array; no
        // successes gives the server's own response with "errorList". A body that is not JSON, or
        // a missing key, throws JSONException to the caller.
        val params = OpenTableRequestUtil.createRequestParams()
        params.put("order_id", orderIds)
        val response = OpenTableRequestUtil.requestData(params, ServerUrls.tableConfirmUserOrder())

        return if (response.lqkResponse.isResult) {
            val jsonObject = JSONObject(response.data)
            val fails = jsonObject.getJSONArray("fails")
            val succeed = jsonObject.getJSONArray("succeed")
            if (fails.length() == 0) {
                LqkDataResponse(LqkResponse(true, 0, ""), jsonObject.getJSONArray("succeed"))
            } else if (succeed.length() > 0) {
                LqkDataResponse(
                    LqkResponse(true, 1, fails.toString()),
                    jsonObject.getJSONArray("succeed")
                )
            } else {
                LqkDataResponse(response.lqkResponse, jsonObject.getJSONArray("errorList"))
            }
        } else {
            // A failed request keeps the original response and returns an empty array rather than
            // null.
            LqkDataResponse(response.lqkResponse, JSONArray())
        }
    }

    /** 解析扫码点单桌台区域 JSON 数据，生成 [AreaListItem] 列表。 */
    fun parseTableAreas(message: String): ArrayList<AreaListItem> {
        // Groups tables by areaId into one item per area with comma-joined table ids. For example,
        // tables {id 5, area 1}, {id 7, area 1} and {id 9, area 2} give area 1 "5,7" and area 2
        // "9". Result order follows HashMap iteration, not input order. A missing or false
        // "result" gives an empty list.
        val response = JsonUtil.jsonToMap(message)
        val fromData = ArrayList<AreaListItem>()

        if (response.containsKey("result") && StringUtils.toBoolean("${response["result"]}")) {
            val fromAreaMap = HashMap<Long, AreaListItem>()
            val list1 = JsonUtil.jsonArrayToObjectMaps(
                JsonUtil.jsonToMap(response["info"].toString())["tables"]
            )
            for (map in list1) {
                val id = StringUtils.toLong(map["areaId"].toString())
                // The first table of an area creates the item, and its area name comes from that
                // first table; later tables only extend tableIDs.
                if (fromAreaMap.containsKey(id)) {
                    fromAreaMap[id]?.run {
                        // If tableIDs is null the text starts with a comma, e.g. ",7".
                        tableIDs = "${tableIDs ?: ""},${map["id"]}"
                    }
                } else {
                    fromAreaMap[id] =
                        AreaListItem(id, map["areaName"].toString(), map["id"].toString())
                }
            }
            for ((_, value) in fromAreaMap) {
                fromData.add(value)
            }
        }
        return fromData
    }

    /**
     * 加载手机点单订单数据。
     *
     * @return 网络返回值。
     */
    fun loadUserOrders(): LqkDataResponse<ArrayList<TableMergeOrderInfoEntity>> {
        // Besides returning the parsed groups, a successful call stores "count" in preferences and
        // broadcasts NEW_OPEN_TABLE_MESSAGE with ORDER_COUNT so listeners can refresh their
        // badges. parseUserOrders runs first and may throw JSONException, and then neither side
        // effect happens.
        val lqkResponse = OpenTableRequestUtil.requestData(
            OpenTableRequestUtil.createRequestParams(),
            ServerUrls.userPendingOrders()
        )

        val orderList: ArrayList<TableMergeOrderInfoEntity> = ArrayList()
        // On failure the list stays empty and no count is stored or broadcast.
        if (lqkResponse.lqkResponse.isResult) {
            val response = JSONObject(lqkResponse.data)
            parseUserOrders(orderList, response.getString("user_orders"))
            val count = StringUtils.toLong(response.getString("count"))
            RootApplication.getIxsaliaPreferenceManager().setNewOpenTableOrderCount(count)
            val intent = Intent()
            intent.action = "NEW_OPEN_TABLE_MESSAGE"
            intent.putExtra("ORDER_COUNT", count)
            RootApplication.getInstance2().sendBroadcast(intent)
        }
        return LqkDataResponse(lqkResponse.lqkResponse, orderList)
    }

    /** 解析订单头部 JSON 数据。 */
    fun parseOrderHeader(json: JSONObject?): PendingFullOrderDetail.Header? {
        // Null input gives null. Any JSONException is caught after logging, so a bad value ends
        // parsing at that field and returns a header filled only up to it, with later fields at
        // their defaults.
        if (json == null) return null
        val res = PendingFullOrderDetail.Header()
        try {
            // nonnull values
            if (json.has("createTime") && !json.isNull("createTime")) {
                res.createTime = Date(json.getLong("createTime"))
            }
            if (json.has("operation_time") && !json.isNull("operation_time")) {
                res.operation_time = Date(json.getLong("operation_time"))
            }
            if (json.has("discount") && !json.isNull("discount")) {
                res.discount = json.getDouble("discount")
            }


            // default to 0
            res.userId = json.optLong("userId", 0)
            res.shopId = json.optLong("shopId", 0)
            res.warehouseId = json.optLong("warehouseId", 0)
            res.transactionTypeId = json.optLong("transactionTypeId", 0)
            res.stockDirectionId = json.optLong("stockDirectionId", 0)
            res.orderType = json.optInt("orderType", 0)
            res.delivery = json.optLong("delivery", 0)

            // default to null
            res.tableNumber = json.optString("tableNumber", null)
            res.tableTitle = json.optString("tableTitle", null)
            res.dcbId = json.optString("dcbId", null)
            res.comment = json.optString("comment", null)
            res.orderNo = json.optString("orderNo", null)
            res.tableNumberID = json.optInt("tableNumberID", 0)
            res.operator = json.optString("operator", null)
            res.messageToChef = json.optString("messageToChef", null)
            res.partnerID = json.optLong("partnerID", 0)
            res.partnerName = json.optString("partnerName", null)
            res.partnerMobile = json.optString("partnerMobile", null)
            res.headerText = json.optString("headerText", null)
            res.deliveryPersonID = json.optLong("deliveryPersonID", 0)
            res.deliveryState = json.optInt("deliveryState", 0)
            res.todayOrderNo = json.optString("todayOrderNo", null)
            res.orderIndex = json.optString("orderIndex", null)
            res.realPeople = json.optInt("realPeople", 0)
            res.drawerName = json.optString("drawerName", null)
            res.drawerID = json.optString("drawerID", null)
            res.settlementID = json.optString("settlementID", null)
            res.settlementName = json.optString("settlementName", null)
            // payItems is only replaced when present; otherwise the Header's own list stays. Each
            // item defaults to payType 0 and amount 0.0.
            if (json.has("payItems") && !json.isNull("payItems")) {
                val array = json.getJSONArray("payItems")
                res.payItems = ArrayList()
                for (i in 0 until array.length()) {
                    val itemJson = array.getJSONObject(i)
                    res.payItems.add(
                        PendingFullOrderDetail.PayItem(
                            itemJson.optLong("payType", 0),
                            itemJson.optDouble("payAmount", 0.0)
                        )
                    )
                }
            }
            // Each note is read with getString, so numbers or other values become their text form.
            if (json.has("notes") && !json.isNull("notes")) {
                val array = json.getJSONArray("notes")
                res.notes = ArrayList()
                for (i in 0 until array.length()) {
                    res.notes.add(array.getString(i))
                }
            }

            // Defaults to false here, while parseUserOrders treats a missing nIsFirstOrder as
            // first order.
            res.nIsFirstOrder = json.optBoolean("nIsFirstOrder", false)
            res.actualPerson = json.optInt("actualPerson", 0)

            res.districtName = json.optString("districtName", null)
            res.firstPayType = json.optLong("firstPayType", 0)
            res.firstPayValue = json.optDouble("firstPayValue", 0.0)
            res.firstPayTypeName = json.optString("firstPayTypeName", null)
            res.firstSubTypeId = json.optLong("firstSubTypeId", 0)
            res.payAmount = json.optDouble("payAmount", 0.0)
            res.secondPayType = json.optLong("secondPayType", 0)
            res.secondPayValue = json.optDouble("secondPayValue", 0.0)
            res.secondPayTypeName = json.optString("secondPayTypeName", null)
            res.secondSubTypeId = json.optLong("secondSubTypeId", 0)
            res.payable = json.optDouble("payable", 0.0)
            res.areaName = json.optString("areaName", null)
            res.areaID = json.optLong("areaID", 0)
            res.tableName = json.optString("tableName", null)
            res.tableInfo = json.optString("tableInfo", null)
            res.pointsDeductionAmount = json.optDouble("pointsDeductionAmount", 0.0)
            res.serviceCharge = json.optDouble("serviceCharge", 0.0)
            res.orderStatus = json.optInt("orderStatus", 0)
            res.releatedId = json.optLong("releatedId", 0)
            // printType is the only numeric field here whose default is -1 rather than 0.
            res.printType = json.optInt("printType", -1)

            res.payType = json.optInt("payType", 0)
            // totalAmount follows the has/isNull pattern, so an absent value keeps the Header
            // default instead of being forced to 0.
            if (json.has("totalAmount") && !json.isNull("totalAmount")) {
                res.totalAmount = json.getDouble("totalAmount")
            }

            res.tableStatus = json.optInt("tableStatus", 0)
            res.serviceChargeTax = json.optString("serviceChargeTax", null)
            res.scanOrderID = json.optString("scanOrderID", null)
            res.tableCost = json.optString("tableCost", null)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return res
    }

    /** 把网络回来的扫码点单数据转为对象。 */
    @Throws(JSONException::class)
    fun parseUserOrders(
        arrayList: ArrayList<TableMergeOrderInfoEntity>,
        userOrders: String,
    ): ArrayList<TableMergeOrderInfoEntity> {
        // Appends to the given list and returns that same list. Each group holds an "orders"
        // array, and each order holds its products. A missing required key throws JSONException
        // and leaves the groups already appended in the list.
        val jUserOrders = JSONArray(userOrders)
        val jUserOrdersSize = jUserOrders.length()
        for (i in 0 until jUserOrdersSize) {
            val jUserOrder = jUserOrders.getJSONObject(i)
            val orders = ArrayList<NewScanOrderInfoEntity>()
            val jOrders = jUserOrder.getJSONArray("orders")
            val jOrdersSize = jOrders.length()
            for (j in 0 until jOrdersSize) {
                val jOrder = jOrders.getJSONObject(j)
                // "products" is read with getString and parsed again. It therefore works whether
                // the server sends a JSON string or an embedded array, since getString returns an
                // array's text.
                val jsonArray = JSONArray(jOrder.getString("products"))
                val products = ArrayList<NewScanOrderInfoProductEntity>()
                val jProducts = jsonArray
                val jProductsSize = jProducts.length()
                for (jIndex in 0 until jProductsSize) {
                    val jProduct = jProducts.getJSONObject(jIndex)
                    // Every product of an order is stamped with that order's
                    // user_order_create_time, not the product's own time.
                    addScanOrderProducts(
                        jOrder.getLong("user_order_create_time"),
                        jProduct,
                        products
                    )
                }


                // Serial numbers pass through formatTableNumber, so serial 0 shows as an empty
                // string.
                orders.add(
                    NewScanOrderInfoEntity(
                        jOrder.getString("shop_id"),
                        jOrder.getString("table_no"),
                        jOrder.getLong("table_id"),
                        formatTableNumber(jOrder.getString("nSerialNumber")),
                        jOrder.getLong("create_time"),
                        jOrder.getLong("operation_time"),
                        jOrder.getLong("user_order_create_time"),
                        jOrder.getLong("actual_person"),
                        jOrder.getInt("order_status"),
                        jOrder.getLong("related_id"),
                        jOrder.getString("district_name"),
                        jOrder.getInt("userOrderStatus"),
                        jOrder.getString("note"),
                        jOrder.optInt("nIsFirstOrder", 1) == 1,
                        jOrder.getLong("order_id"),
                        jOrder.getString("return_related_ids"),
                        products
                    )
                )
            }
            // The group's serial number is formatted the same way as each order's.
            arrayList.add(
                TableMergeOrderInfoEntity(
                    jUserOrder.getLong("id"),
                    jUserOrder.getLong("createTime"),
                    jUserOrder.getString("areaName"),
                    jUserOrder.getString("tableName"),
                    formatTableNumber(jUserOrder.getString("nSerialNumber")),
                    orders
                )
            )
        }
        return arrayList
    }

    /**
     * Prefixes the open_table_number string resource to the parsed number; a value of 0 gives "".
     * For example, "12" becomes that label followed by 12.
     */
    fun formatTableNumber(nSerialNumber: String) =
        StringUtils.toLong(nSerialNumber).takeIf { it != 0L }
            ?.let { "${RootApplication.getInstance2().getString(R.string.open_table_number)}$it" }
            ?: ""

    /**
     * Adds one entity for a plain product, or a parent followed by its children for a meal set.
     * The parent keeps its prices and the children are priced 0.
     */
    @Throws(JSONException::class)
    fun addScanOrderProducts(
        createDate: Long,
        productObject: JSONObject,
        productList: ArrayList<NewScanOrderInfoProductEntity>,
    ) {
        // has() guards getString here, which would otherwise throw for a product without
        // "mealsetNames"; a blank value counts as no meal set.
        val hasMealSet =
            productObject.has("mealsetNames") && !StringUtils.isBlank(productObject.getString("mealsetNames"))
        // The fourth argument is the category: 2 marks a meal-set parent, 0 a plain product. The
        // children below get 3.
        val productsEntity = NewScanOrderInfoProductEntity(
            createDate,
            productObject.getLong("id"),
            productObject.getString("name"),
            if (hasMealSet) 2 else 0,
            productObject.getDouble("price"),
            productObject.getDouble("memberPrice"),
            productObject.getBoolean("selectMealset"),
            productObject.getString("mealset"),
            productObject.getString("mealsetNames"),
            productObject.getLong("typeid"),
            productObject.getInt("notDishware"),
            productObject.getDouble("weight"),
            productObject.getLong("status"),
            productObject.getInt("takeawayProductStatus"),
            productObject.getDouble("quantity"),
            parseProductUnit(productObject),
            productObject.getString("flag"),
            parseTastes(productObject)
        )
        if (hasMealSet) {
            productList.add(productsEntity)
            // The parent quantity is read once and used to scale every child.
            val oldNum = productsEntity.quantity
            val mealsets = JSONArray(productObject.getString("mealset"))
            for (i in 0 until mealsets.length()) {
                val mealset = mealsets.getJSONObject(i)
                val mealSetProducts = mealset.getJSONArray("products")
                for (j in 0 until mealSetProducts.length()) {
                    val mealSetProduct = mealSetProducts.getJSONObject(j)
                    // Children with quantity 0 or below are left out; a missing quantity counts as
                    // 1.
                    if (mealSetProduct.optDouble("quantity", 1.0) <= 0) continue
                    val nProductID = mealSetProduct.getLong("nProductID")
                    val sProductName = "|-${mealSetProduct.getString("sProductName")}"
                    val nProductType = mealSetProduct.getLong("nProductType")
                    // Scales the child's quantity per set by the number of sets. For example, 2
                    // per set with a parent of 3 gives 6.
                    val qty = mealSetProduct.optDouble("quantity", 1.0) * oldNum
                    val productUnit = parseProductUnit(mealSetProduct)
                    val tastes = parseTastes(mealSetProduct)
                    // The child name carries the "|-" prefix, and all child prices, flags and
                    // status fields are zeroed, so only the parent contributes to totals.
                    productList.add(
                        NewScanOrderInfoProductEntity(
                            createDate,
                            nProductID,
                            sProductName,
                            3,
                            0.0,
                            0.0,
                            false,
                            "",
                            "",
                            nProductType,
                            0,
                            0.0,
                            0L,
                            0,
                            qty,
                            productUnit,
                            "",
                            tastes
                        )
                    )
                }
            }
        } else {
            productList.add(productsEntity)
        }
    }

    /**
     * 解析商品 JSON 并加入 products。
     *
     * 套餐子项名称格式为 "|-商品名"，价格为 0，数量 = 套餐子项数量 * 套餐数量。
     */
    @Throws(JSONException::class)
    fun addProductWithMealset(productJson: JSONObject, products: ArrayList<Product>) {
        // Builds a PendingFullOrderDetail.Product from product JSON. Taste surcharges are folded
        // into price and memberPrice, and taste names are added to the name. For example, price 10
        // with a surcharge of 2 becomes 12, and "Tea" becomes "Tea[…]".
        val finalProduct = Product()
        var tasteMoney = 0.0
        var tasteName = ""
        val tastes = parseTastes(productJson)
        val useCase = GetAttributeSettingUseCase()
        var name = productJson.getString("name")
        val price = productJson.getDouble("price")
        // The attribute setting is only loaded when there are tastes, so untasted items skip that
        // lookup and keep tasteMoney 0.
        if (tastes.isNotEmpty()) {
            val responseValue = useCase.execute(GetAttributeSettingUseCase.RequestValues())
            // The surcharge comes from ProductAttribute.calculationValue applied to the base
            // price, the tastes and the loaded setting.
            tasteMoney = ProductAttribute.calculationValue(price, tastes, responseValue.setting)
            val tasteNames = ProductAttributeRuleEntity.getNames(null, tastes)
            tasteName = tasteNames.toString()
            name += "[$tasteName]"
        }
        finalProduct.id = productJson.getLong("id")
        finalProduct.qty = productJson.getDouble("quantity")
        // Without both an id and unitName, productUnitEntity keeps the Product default.
        if (hasUnitInfo(productJson)) {
            finalProduct.productUnitEntity = ProductUnitEntity(
                getUnitId(productJson),
                productJson.getString("unitName"),
                0
            )
        }
        finalProduct.isPack = productJson.optBoolean("isPack", false)
        finalProduct.price = price + tasteMoney
        finalProduct.name = name
        finalProduct.code = if (productJson.has("productNumber")) productJson.getString("productNumber") else ""
        // The same surcharge is added to the member price, so both prices move together.
        finalProduct.memberPrice = productJson.getDouble("memberPrice") + tasteMoney
        finalProduct.typeId = productJson.getLong("typeid")
        // Same meal-set test as addScanOrderProducts. Unlike that method, children with quantity 0
        // are not skipped here.
        if (productJson.has("mealsetNames") && !StringUtils.isBlank(productJson.getString("mealsetNames"))) {
            finalProduct.category = 2L
            products.add(finalProduct)
            val mealsets = JSONArray(productJson.getString("mealset"))
            var i = 0
            val n1 = mealsets.length()
            while (i < n1) {
                val mealset = mealsets.getJSONObject(i)
                val mealSetProducts = mealset.getJSONArray("products")
                var j = 0
                val n2 = mealSetProducts.length()
                while (j < n2) {
                    val mealSetProduct = mealSetProducts.getJSONObject(j)
                    val productFinal = Product()
                    productFinal.id = mealSetProduct.getLong("nProductID")
                    // Child quantity is the quantity per set times the parent quantity, e.g. 1 × 4
                    // sets = 4.
                    productFinal.qty =
                        mealSetProduct.optDouble("quantity", 1.0) * finalProduct.qty
                    if (hasUnitInfo(mealSetProduct)) {
                        productFinal.productUnitEntity = ProductUnitEntity(
                            getUnitId(mealSetProduct),
                            mealSetProduct.getString("unitName"),
                            0
                        )
                    }
                    productFinal.isPack = mealSetProduct.optBoolean("isPack", false)
                    productFinal.price = 0.0
                    productFinal.oldPrice = 0.0
                    // must defaults to 0 and mustType to -1. buildPrintProducts writes mustType
                    // back only when must > 0.
                    productFinal.must = mealSetProduct.optInt("must", 0)
                    productFinal.mustType = mealSetProduct.optInt("mustType", -1)
                    productFinal.tastesEntities = parseTastes(mealSetProduct)
                    productFinal.tastesName =
                        ProductAttributeRuleEntity.getNames(productFinal.tastesEntities)
                    productFinal.name = ("|-" + mealSetProduct.getString("sProductName"))
                    // optLong with no fallback gives 0 when nProductType is absent, where getLong
                    // would throw.
                    productFinal.typeId = mealSetProduct.optLong("nProductType")
                    productFinal.memberPrice = 0.0
                    productFinal.category = 3L
                    products.add(productFinal)
                    j++
                }
                i++
            }
        } else {
            finalProduct.category = 0L
            products.add(finalProduct)
        }
    }

    /**
     * 按订单 id 提交请求，并更新剩余订单数。
     *
     * @param orderId 订单 id
     * @return 请求响应
     */
    fun requestOrderStatus(orderId: String): LqkDataResponse<JSONArray> {
        // Uses the auto-confirm endpoint. Its three outcomes mirror requestOrderCancel: all
        // succeeded gives code 0; partial success gives code 1 with the fails text; none gives the
        // server message with "errorList".
        val params = OpenTableRequestUtil.createRequestParams()
        params.put("order_id", orderId)

        val lqkResponse = OpenTableRequestUtil.requestData(
            params, ServerUrls.tableAutoConfirmUserOrder()
        )
        // Destructures the wrapper into its response and its raw body string.
        val (message, theStr) = lqkResponse

        if (message.isSuccess) {
            val jsonObject = JSONObject(theStr)
            val fails = jsonObject.getJSONArray("fails")
            val succeed = jsonObject.getJSONArray("succeed")

            // leftCount is stored as soon as the body parses, before the outcome is decided, so it
            // is updated even when every order failed.
            RootApplication.getIxsaliaPreferenceManager()
                .setNewOpenTableOrderCount(StringUtils.toLong(jsonObject.getString("leftCount")))
            if (fails.length() == 0) {
                return LqkDataResponse(
                    LqkResponse(true, 0, ""),
                    jsonObject.getJSONArray("succeed")
                )
            } else if (succeed.length() > 0) {
                return LqkDataResponse(
                    LqkResponse(true, 1, fails.toString()),
                    jsonObject.getJSONArray("succeed")
                )
            }
            return LqkDataResponse(message, jsonObject.getJSONArray("errorList"))
        } else {
            return LqkDataResponse(message, JSONArray())
        }
    }

    /**
     * 加载手机点单订单，需要时按这些订单 id 调用 [requestOrderStatus]。
     *
     * @return 请求响应
     */
    fun loadOrderIdsJson(fromUIGetData: Boolean): LqkDataResponse<JSONArray> {
        // Always calls loadUserOrders first, so the pending count is refreshed and broadcast on
        // every call. Only calls from the UI go on to submit the ids; other calls return an empty
        // array with the load response.
        val userOrders = loadUserOrders()
        if (!userOrders.lqkResponse.isResult) {
            return LqkDataResponse(userOrders.lqkResponse, JSONArray())
        }
        if (!fromUIGetData) {
            return LqkDataResponse(userOrders.lqkResponse, JSONArray())
        }
        // tempInt only decides whether a comma goes before the next id.
        var tempInt = 0
        val temp = StringBuilder()
        // Joins each group's orderIds with commas, e.g. groups giving "11" and "12" produce
        // "11,12". With no groups the joined string is empty and is still sent.
        userOrders.data.forEach { ordersEntity ->
            if (tempInt > 0) {
                temp.append(",")
            }
            temp.append(ordersEntity.orderIds)
            tempInt++
        }
        val payOrderIds = temp.toString()
        return requestOrderStatus(payOrderIds)
    }

    /**
     * 将扫码点单商品转换为挂单。
     */
    fun toPendingOrder(
        productEntities: ArrayList<NewScanOrderInfoProductEntity>,
        notes: ArrayList<String>, tableTitle: String,
    ): PendingFullOrderDetail {
        // Builds a header-only order with orderType 7, and the given title and notes list. The
        // notes list is assigned, not copied.
        val order = PendingFullOrderDetail()
        order.header.orderType = 7
        order.header.tableTitle = tableTitle
        order.header.notes = notes

        for (tag in productEntities) {
            val product = PendingFullOrderDetail.Product()
            var name = tag.name
            // Taste names are added to the name in brackets only when non-blank, e.g. "Tea[Hot]".
            if (!StringUtils.isBlank(tag.tasteNames)) {
                name = "$name[${tag.tasteNames}]"
            }
            product.typeId = tag.typeid
            product.qty = tag.quantity
            // The price is parsed from the priceWithTastes text, so it already includes the taste
            // surcharge.
            product.price = StringUtils.toDouble(tag.priceWithTastes)
            product.memberPrice = tag.memberPrice
            product.name = name
            // The category carries over the 0/2/3 value set when the scan product was built.
            product.category = tag.category.toLong()
            product.productUnitEntity = tag.productUnit
            order.baseProducts.add(product)
        }
        return order
    }

    /**
     * 获取区域列表
     *
     * @return 区域列表
     */
    fun loadTableAreas(): LqkDataResponse<ArrayList<AreaEntity>> {
        // Uses request rather than requestData, so the raw body is read from the response message.
        // There are three failure shapes: a transport failure passes through; a missing "result"
        // gives a failure with code 0 and no message; a false result gives the server's code and
        // info.
        val lqkResponse =
            OpenTableRequestUtil.request(OpenTableRequestUtil.createParams(), ServerUrls.orderAreaList())
        val areas = ArrayList<AreaEntity>()
        if (!lqkResponse.isResult) {
            return LqkDataResponse(lqkResponse, areas)
        }

        val response = JsonUtil.jsonToMap(lqkResponse.message)
        if (!response.containsKey("result")) {
            return LqkDataResponse(LqkResponse(false, 0, ""), areas)
        }

        if (StringUtils.toBoolean(response["result"].toString())) {
            // Each map in "info" becomes an area with its numeric id and name text.
            val newlist = JsonUtil.jsonArrayToObjectMaps(response["info"])

            for (_gnomap in newlist) {
                areas.add(
                    AreaEntity(
                        StringUtils.toLong(_gnomap["id"].toString()),
                        "${_gnomap["name"]}"
                    )
                )
            }
            return LqkDataResponse(LqkResponse(true, 0, ""), areas)
        } else {
            return LqkDataResponse(
                LqkResponse(
                    false,
                    StringUtils.toInt(response["code"].toString()),
                    response["info"].toString()
                ), areas
            )
        }
    }

    /**
     * 获取订单菜品信息
     *
     * @param tableId 桌台 id
     * @param orderId 订单 id
     * @return 订单
     */
    fun loadTableOrder(tableId: Long, orderId: Long): LqkDataResponse<TableOrderEntity> {
        // orderId is only sent when positive, so 0 or below asks by table alone. Missing keys in a
        // successful body throw JSONException out of this method, because nothing here catches
        // them.
        val params = OpenTableRequestUtil.createParams()
        if (orderId > 0) {
            params.put("orderId", orderId)
        }
        params.put("tableId", tableId)
        val lqkResponse = OpenTableRequestUtil.request(params, ServerUrls.tableOrderInfo())

        if (lqkResponse.isResult) {
            val response = JsonUtil.jsonToMap(lqkResponse.message)
            if (response.containsKey("result")) {
                if (StringUtils.toBoolean(response["result"].toString())) {
                    val info = response["info"].toString()
                    val jsonObject = JSONObject(info)
                    val allTableOrders = jsonObject.getJSONArray("allTableOrders")

                    // An empty allTableOrders means the table is open but nothing has been
                    // ordered. The result then holds only table info, or an empty entity if
                    // tableInfo has no id.
                    if (allTableOrders.length() == 0) {
                        //开台待点餐，有区域,桌台
                        val tableInfo = jsonObject.getJSONObject("tableInfo")
                        if (tableInfo.has("id")) {
                            val tableEntity = TableEntity2(
                                StringUtils.toLong(tableInfo.getString("id")),
                                StringUtils.toLong(tableInfo.getString("nAreaID")),
                                tableInfo.getString("sName"),
                                tableInfo.getString("areaName"),
                                tableInfo.getString("fEachFee"),
                                StringUtils.toInt(tableInfo.getString("nFeeType")),
                                tableInfo.getString("nMaxPerson"),
                                jsonObject.getString("totalPerson"),
                                StringUtils.toInt(tableInfo.getString("nTableStatus")),
                                StringUtils.toInt(tableInfo.getString("nStatus"))
                            )
                            return LqkDataResponse(
                                LqkResponse(true, 0, ""),
                                TableOrderEntity(tableEntity = tableEntity)
                            )
                        } else {
                            return LqkDataResponse(
                                LqkResponse(true, 0, ""),
                                TableOrderEntity()
                            )
                        }
                    } else {//正常菜品点餐订单
                        // One TableNumberEntity2 is built per open order on the table, carrying
                        // its seat id, formatted serial and timing fields.
                        val tableNumberEntities = ArrayList<TableNumberEntity2>()
                        var i = 0
                        val size1 = allTableOrders.length()
                        while (i < size1) {
                            val nsn = allTableOrders.getJSONObject(i)

                            tableNumberEntities.add(
                                TableNumberEntity2(
                                    nTableID = nsn.getLong("nTableID"),
                                    nSeatId = nsn.getLong("id"),
                                    sSerialNumber = formatTableNumber(nsn.getString("nSerialNumber")),
                                    nOrderStatus = nsn.getInt("nOrderStatus"),
                                    nPerson = nsn.getInt("nPerson"),
                                    nBusinessType = nsn.getInt("nBusinessType"),
                                    nOperationTime = (nsn.getLong("nOperationTime")),
                                    nExceptEndTime = (nsn.getLong("nExceptEndTime")),
                                    nStartTimerTime = (nsn.getLong("nStartTimerTime")),
                                    nIsOpenTiming = nsn.getInt("nIsOpenTiming") == 1,
                                    sNote = nsn.getString("sNote")
                                )
                            )
                            i++
                        }
                        val order = jsonObject.getJSONObject("order")
                        val tableInfo = jsonObject.getJSONObject("tableInfo")
                        // Elapsed time counts from the timer start when it is set (> 0), or else
                        // from the order time. For example, nStartTimerTime "0" and nDateTime 1000
                        // give a start of 1000.
                        val startTime =
                            if (StringUtils.toLong(order.getString("nStartTimerTime")) > 0) StringUtils.toLong(
                                order.getString("nStartTimerTime")
                            )
                            else StringUtils.toLong(order.getString("nDateTime"))
                        // The elapsed text is fixed at load time and is not updated afterwards.
                        val currentTimeMillis = System.currentTimeMillis()
                        // nTableStatus 0 is what sets isOpenNoProduct below.
                        val tableStatus = StringUtils.toInt(tableInfo.getString("nTableStatus"))
                        val orderEntity = TableOrderEntity(
                            id = order.getLong("id"),
                            orderStatus = order.getInt("nOrderStatus"),
                            person = order.getString("nPerson"),
                            hourFee = StringUtils.toDouble(order.getString("fEachFee")),
                            feeType = StringUtils.toInt(order.getString("nFeeType")),
                            orderTime = StringUtils.toLong(order.getString("nDateTime")),
                            billingStartTime = StringUtils.toLong(order.getString("nStartTimerTime")),
                            billingEndTime = StringUtils.toLong(order.getString("nExceptEndTime")),
                            elapsedTime = formatDuration(currentTimeMillis - startTime),
                            isOpenTimer = order.getInt("nIsOpenTiming") == 1,
                            customizeName = formatTableNumber(order.getString("nSerialNumber")),
                            payOrderNo = order.getString("sPayOrderNo"),
                            saleAmount = order.getString("fSaleAmount"),
                            tableAmount = order.getString("fTableAmount"),
                            rebateAmount = order.getString("fRebateAmount"),
                            vipInfo = order.getString("sVipInfo"),
                            nMemberID = order.getString("nMemberID"),
                            vipDiscountAmount = order.getString("fVipDiscountAmount"),
                            receivedAmount = order.getString("fReceivedAmount"),
                            activities = order.optString("sActivities", ""),
                            tableEntity = TableEntity2(
                                StringUtils.toLong(tableInfo.getString("id")),
                                StringUtils.toLong(tableInfo.getString("nAreaID")),
                                tableInfo.getString("sName"),
                                tableInfo.getString("areaName"),
                                tableInfo.getString("fEachFee"),
                                StringUtils.toInt(tableInfo.getString("nFeeType")),
                                tableInfo.getString("nMaxPerson"),
                                jsonObject.getString("totalPerson"),
                                1,
                                StringUtils.toInt(tableInfo.getString("nStatus")),
                                orderNote = order.getString("sNote"),
                                hasMultiOrders = allTableOrders.length() > 1,
                                isOpenNoProduct = tableStatus == 0
                            ),
                            tableNumberList = tableNumberEntities,
                            orderNote = order.getString("sNote")
                        )
                        // Set after construction as the raw nOrderStatus text.
                        orderEntity.tableEntity.orderStatus = order.getString("nOrderStatus")
                        orderEntity.header.orderNo = order.getString("sOrderNo")
                        orderEntity.header.orderType = 7
                        orderEntity.header.areaID = StringUtils.toLong(tableInfo.getString("nAreaID"))
                        orderEntity.header.firstPayType = StringUtils.toLong(order.getString("nPayWay"))
                        orderEntity.header.partnerID = StringUtils.toLong(order.getString("nMemberID"))
                        orderEntity.header.realPeople = StringUtils.toInt(order.getString("nPerson"))
                        orderEntity.header.firstPayTypeName = order.getString("sPayName")
                        orderEntity.header.settlementID = order.getString("sPayOpenID")
                        orderEntity.header.createTime = Date(StringUtils.toLong(order.getString("nDateTime")))
                        orderEntity.header.tableNumber = order.getLong("nTableID").toString()
                        // The title is "area-table serial", e.g. "Hall-T3 " plus the formatted
                        // serial. When the serial is 0 the text ends with the space.
                        orderEntity.header.tableTitle =
                            order.getString("sAreaName") + "-" + order.getString("sTableName") + " " + formatTableNumber(
                                order.getString("nSerialNumber")
                            )

                        // Must run after the header fields above. It adds drawer and
                        // customer-message fields to the same header and fills baseProducts and
                        // modifyEntries.
                        fillTableOrder(jsonObject, orderEntity)

                        return LqkDataResponse(
                            LqkResponse(true, 0, ""),
                            orderEntity
                        )
                    }
                } else {
                    // A false result passes the server's code and info text back as the failure.
                    return LqkDataResponse(
                        LqkResponse(
                            false,
                            StringUtils.toInt(response["code"].toString()),
                            response["info"].toString()
                        ), TableOrderEntity()
                    )
                }
            } else {
                return LqkDataResponse(LqkResponse(false, 0, ""), TableOrderEntity())
            }
        } else {
            return LqkDataResponse(lqkResponse, TableOrderEntity())
        }
    }

    /**
     * Splits a duration into whole days, hours and minutes and drops the seconds. For example,
     * 90,061,000 ms gives 1 day with 3,661,000 left, then 1 hour with 61,000 left, then 1 minute:
     * "1天1小时1分钟". Zero or negative input gives all zeros.
     */
    fun formatDuration(millis: Long): String {
        if (millis <= 0) {
            return "0天0小时0分钟"
        }

        val msOfDay = 24 * 60 * 60 * 1000L
        val msOfHour = 60 * 60 * 1000L
        val msOfMinute = 60 * 1000L


        // Hours come from the part of the duration after whole days.
        val msRemain = millis % msOfDay
        val hours = msRemain / msOfHour
        val days = millis / msOfDay

        // Minutes come from the part left after whole days and hours.
        val msRemain2 = millis % msOfDay % msOfHour
        val mins = msRemain2 / msOfMinute
        val secs = msRemain2 % msOfMinute / 1000

        return "${days}天${hours}小时${mins}分钟"
    }



    /**
     * Walks "userOrders" from last to first. Index 0 becomes the base products and every other
     * index a modify entry. Refund lines in later orders are recorded in changeNumMap before the
     * earlier order they point at is read. An exception is logged and stops the walk, keeping what
     * was filled, and customerMessage is still set.
     */
    fun fillTableOrder(orderInfo: JSONObject, tableOrderEntity: TableOrderEntity) {
        val productsNote = orderInfo.getJSONArray("userOrders")
        val customerMessageBuilder = StringBuilder()
        try {
            // <关联订单 id，<itemNo, 数量变化>>
            val changeNumMap = HashMap<Long, HashMap<Int, Double>>()
            // itemIndex runs across all orders, starting with the last array element. It only
            // advances for lines actually added, so dropped lines use up no number.
            var itemIndex = 1L
            for (j in productsNote.length() - 1 downTo 0) {
                val orderUnit = productsNote.getJSONObject(j)
                val sOrderInfo = orderUnit.getString("sOrderInfo")
                val newProduct = JSONArray(sOrderInfo)
                val dateTime = orderUnit.getLong("nDateTime")
                val baseProductsTemp: ArrayList<PendingFullOrderDetail.Product> = ArrayList()
                for (i in 0 until newProduct.length()) {
                    val product = newProduct.getJSONObject(i)
                    // The order unit's id serves as the related id for every line in it, and
                    // refund lines point back to it through deleteRelatedId.
                    val productRelatedId = orderUnit.getLong("id")
                    val productNo = product.getInt("itemNo")
                    var qty = product.getDouble("quantity")
                    // 退菜, 需要去掉加菜中的退菜部分
                    if (changeNumMap.containsKey(productRelatedId) && changeNumMap[productRelatedId]!!.containsKey(productNo) && qty > 0) {
                        qty += changeNumMap[productRelatedId]!![productNo]!!
                        if (qty <= 0) {
                            continue
                        }
                    }

                    addPendingProduct(
                        productRelatedId,
                        orderUnit.getLong("nDateTime"),
                        orderUnit.getLong("nRelatedID"),
                        product,
                        qty,
                        baseProductsTemp,
                        itemIndex,
                        changeNumMap
                    )
                    itemIndex++
                }
                // Index 0 replaces baseProducts outright. drawerID keeps the raw consumer id, and
                // drawerName uses the normalized id or falls back to sConsumerName when that is
                // blank.
                if (j == 0) {
                    // 基本单
                    tableOrderEntity.baseProducts = baseProductsTemp
                    val drawerID = orderUnit.getString("sConsumerID")
                    val drawerName = TableUtils.normalizeConsumerId(orderUnit.getString("sConsumerID"))
                    tableOrderEntity.header.drawerID = drawerID
                    tableOrderEntity.header.drawerName =
                        if (StringUtils.isBlank(drawerName)) orderUnit.getString("sConsumerName") else drawerName
                } else {
                    // 加菜单
                    val e = PendingFullOrderDetail.ModifyEntry()
                    e.modifyTime = Date(dateTime)
                    e.products = baseProductsTemp
                    // Inserting at 0 while walking backwards leaves modifyEntries in array order,
                    // index 1 first.
                    tableOrderEntity.modifyEntries.add(0, e)
                }
                // appendNote prepends, so the backward walk yields the notes in array order.
                appendNote(orderUnit.getString("sNote"), customerMessageBuilder)
            }
        } catch (e: Exception) {
            TrackLogger.logThrowable(e)
        }
        tableOrderEntity.header.customerMessage = customerMessageBuilder.toString()
    }

    /**
     * Prepends a non-blank note, with ";" between notes. For example, adding "b" and then "a"
     * gives "a;b". Blank or null notes are skipped.
     */
    fun appendNote(note: String?, noteMessageBuilder: StringBuilder) {
        if (!StringUtils.isBlank(note)) {
            if (noteMessageBuilder.length > 0) noteMessageBuilder.insert(0, ";")
            noteMessageBuilder.insert(0, note)
        }
    }

    fun fillProducts(productsJson: JSONArray, tableOrderEntity: TableOrderEntity) {
        try {
            // parseProducts catches its own exceptions, so this replaces baseProducts with an
            // empty list rather than keeping the old one when parsing fails.
            tableOrderEntity.baseProducts = parseProducts(productsJson)
        } catch (e: Exception) {
            TrackLogger.logThrowable(e)
        }
    }

    /**
     * Parses a flat product array with all related ids 0, so each oid equals its 1-based position.
     * The local changeNumMap records refund lines but is never used to net quantities here. Any
     * exception discards the whole result and gives an empty list, not a partial one.
     */
    fun parseProducts(productsJson: JSONArray): ArrayList<Product> {
        return try {
            val changeNumMap = HashMap<Long, HashMap<Int, Double>>()
            val baseProducts = ArrayList<Product>()
            var itemIndex = 1L
            for (i in 0 until productsJson.length()) {
                val orderUnit = productsJson.getJSONObject(i)
                val qty = orderUnit.getDouble("quantity")
                addPendingProduct(
                    0, 0, 0,
                    orderUnit, qty, baseProducts, itemIndex, changeNumMap
                )
                itemIndex++
            }
            baseProducts
        } catch (e: Exception) {
            ArrayList()
        }
    }

    /**
     * Adds one OrderRelation line, or a meal-set parent plus children, to baseProducts. Refund
     * lines are recorded into changeNumMap as they are read. productRelatedId is the order unit
     * id; productRelatedId1 receives nRelatedID from fillTableOrder and 0 from parseProducts.
     */
    private fun addPendingProduct(
        productRelatedId: Long, dateTime: Long, productRelatedId1: Long,
        product: JSONObject, qty: Double, baseProducts: ArrayList<Product>,
        itemIndex: Long, changeNumMap: HashMap<Long, HashMap<Int, Double>>,
    ) {
        val finalProduct = OrderRelation(productRelatedId, productRelatedId1)
        finalProduct.id = product.getLong("id")
        finalProduct.dateTime = dateTime
        finalProduct.itemNo = product.getLong("itemNo")
        // Unique within one order unit while itemIndex stays below 1000, e.g. unit 57 and index 3
        // give oid 57003.
        finalProduct.oid = productRelatedId * 1000 + itemIndex
        finalProduct.relatedId = productRelatedId
        finalProduct.must = product.optInt("must", 0)
        finalProduct.mustType = product.optInt("mustType", -1)
        finalProduct.deleteRelatedId = product.optLong("deleteRelatedId", 0)
        finalProduct.deleteNo = product.optInt("deleteNo", 0)
        finalProduct.qty = qty
        if (hasUnitInfo(product)) {
            finalProduct.productUnitEntity = ProductUnitEntity(
                getUnitId(product),
                product.getString("unitName"),
                0
            )
        }
        finalProduct.price = product.getDouble("price")
        // Falls back to the current price when originalPrice is absent.
        finalProduct.oldPrice = product.optDouble("originalPrice", product.getDouble("price"))
        finalProduct.typeId = product.getLong("typeid")
        finalProduct.memberPrice = product.getDouble("memberPrice")
        finalProduct.tastesName = product.optString("tastesName", "")
        finalProduct.mealset = product.optString("mealset", "")
        finalProduct.name = product.getString("name")
        finalProduct.code = if (product.has("productNumber")) product.getString("productNumber") else ""
        if (product.has("productDescription")) {
            finalProduct.productDescription = product.getString("productDescription")
        }
        if (product.has("specificationId")) {
            finalProduct.specificationId = product.getLong("specificationId")
        }
        val tastes = parseTastes(product)
        // For a negative-quantity (refund) line, tastes are folded into the name in brackets and
        // tastesEntities keeps its default. Otherwise the tastes stay as entities and the name is
        // unchanged.
        if (finalProduct.qty < 0) {
            var name = finalProduct.name
            if (tastes.size != 0) {
                val tasteNames = ProductAttributeRuleEntity.getNames(null, tastes)
                name = "$name[$tasteNames]"
            }
            finalProduct.name = name
        } else {
            finalProduct.tastesEntities = tastes
        }
        finalProduct.orderStatus = 1
        // Refund lines add their negative qty to changeNumMap[deleteRelatedId][deleteNo]. Two
        // refunds of -1 and -2 against the same item total -3, which fillTableOrder later adds to
        // that item's qty.
        if (finalProduct.deleteRelatedId > 0) {
            if (changeNumMap.containsKey(finalProduct.deleteRelatedId)) {
                val changeNum = changeNumMap[finalProduct.deleteRelatedId]!!
                if (changeNum.containsKey(finalProduct.deleteNo)) {
                    val delChangeDouble = changeNum[finalProduct.deleteNo]!!
                    changeNum[finalProduct.deleteNo] = delChangeDouble + finalProduct.qty
                } else {
                    changeNum[finalProduct.deleteNo] = finalProduct.qty
                }
            } else {
                val changeProduffGoodsModel = HashMap<Int, Double>()
                changeProduffGoodsModel[finalProduct.deleteNo] = finalProduct.qty
                changeNumMap[finalProduct.deleteRelatedId] = changeProduffGoodsModel
            }
        }
        // The parent goes in with category 2 before its children, which buildPrintProducts needs
        // so it can regroup them.
        if (product.has("mealsetNames") && !StringUtils.isBlank(product.getString("mealsetNames"))) {
            finalProduct.category = 2L
            baseProducts.add(finalProduct)
            product.getDouble("quantity")
            val mealsets = JSONArray(product.getString("mealset"))
            var i = 0
            while (i < mealsets.length()) {
                val mealset = mealsets.getJSONObject(i)
                val mealSetProducts = mealset.getJSONArray("products")
                var j = 0
                while (j < mealSetProducts.length()) {
                    val mealSetProduct = mealSetProducts.getJSONObject(j)
                    // A missing child quantity counts as 1. The child's total is this times the
                    // parent's netted qty, e.g. 2 × 2 = 4.
                    val childQty = mealSetProduct.optDouble("quantity", 1.0)
                    val productPutBaseProducts = OrderRelation(productRelatedId, productRelatedId1)
                    productPutBaseProducts.id = mealSetProduct.getLong("nProductID")
                    productPutBaseProducts.dateTime = dateTime
                    // Children copy the parent's itemNo, oid, must, delete fields and unit, so a
                    // child shares its parent's oid.
                    productPutBaseProducts.itemNo = product.getLong("itemNo")
                    productPutBaseProducts.oid = productRelatedId * 1000 + itemIndex
                    productPutBaseProducts.relatedId = productRelatedId
                    productPutBaseProducts.must = product.optInt("must", 0)
                    productPutBaseProducts.mustType = product.optInt("mustType", -1)
                    productPutBaseProducts.deleteRelatedId = product.optLong("deleteRelatedId", 0)
                    productPutBaseProducts.deleteNo = product.optInt("deleteNo", 0)
                    productPutBaseProducts.qty = childQty * qty
                    // The child's unit is read from the parent JSON, not the child's.
                    if (hasUnitInfo(product)) {
                        productPutBaseProducts.productUnitEntity = ProductUnitEntity(
                            getUnitId(product),
                            product.getString("unitName"),
                            0
                        )
                    }
                    productPutBaseProducts.price = 0.0
                    productPutBaseProducts.oldPrice = 0.0
                    // Tastes, name, code, type, description and specification come from the child
                    // JSON; prices are forced to 0.
                    productPutBaseProducts.tastesEntities = parseTastes(mealSetProduct)
                    productPutBaseProducts.tastesName = ProductAttributeRuleEntity.getNames(productPutBaseProducts.tastesEntities)
                    productPutBaseProducts.name = "|-" + mealSetProduct.getString("sProductName")
                    productPutBaseProducts.code = if (mealSetProduct.has("productNumber")) mealSetProduct.getString("productNumber") else ""
                    productPutBaseProducts.typeId = mealSetProduct.optLong("nProductType")
                    productPutBaseProducts.memberPrice = 0.0
                    productPutBaseProducts.category = 3L
                    if (mealSetProduct.has("productDescription")) {
                        productPutBaseProducts.productDescription = mealSetProduct.getString("productDescription")
                    }
                    if (mealSetProduct.has("specificationId")) {
                        productPutBaseProducts.specificationId = mealSetProduct.getLong("specificationId")
                    }
                    baseProducts.add(productPutBaseProducts)
                    j++
                }
                i++
            }
        } else {
            finalProduct.category = 0L
            baseProducts.add(finalProduct)
        }
    }

    /**
     * 直接打印开台的详细信息
     *
     * @param tableOrderEntity        开台订单
     * @param printKitchenLabel 为true是厨打
     */
    fun printTableOrder(tableOrderEntity: TableOrderEntity, printKitchenLabel: Boolean) {
        // Rebuilds a PendingFullOrderDetail from the table order through coverPendingOrder, then
        // puts positive-quantity lines first. Kitchen reprints use three kitchen templates;
        // otherwise a copy is printed with the dish template. Any exception is printed and nothing
        // is sent to the printer.
        try {
            val pendingFullOrderDetail =
                PendingFullOrderDetail(PendingFullOrderDetail(tableOrderEntity).coverPendingOrder())
            // 数量大于 0 的商品排在前面
            Collections.sort(pendingFullOrderDetail.baseProducts) { l, r ->
                if (l.qty > 0) {
                    if (r.qty > 0) 0 else -1
                } else {
                    if (r.qty > 0) 1 else 0
                }
            }
            val jobs = ArrayList<PrintJob>()
            if (printKitchenLabel) {
                val pendingFullOrder = pendingFullOrderDetail.coverPendingOrder()
                val kitchenLabelJobs = PrintCore.createPrintJobs(
                    pendingFullOrder,
                    "kitchen_total_reprint",
                    "kitchen_port_reprint",
                    "kitchen_slip_by_category_reprint"
                )
                jobs.addAll(kitchenLabelJobs)
            } else {
                val copyPendingFullOrder = pendingFullOrderDetail.copy()
                val checkoutLabelJobs = PrintCore.createPrintJobs(copyPendingFullOrder, "dish_reprint")
                jobs.addAll(checkoutLabelJobs)
            }
            jobs.forEach {
                // Shows the print-failed toast when a job finishes with status 5; other statuses
                // are ignored.
                it.setStatusListener(PrintJob.StatusListener { job, _ ->
                    if (job.isFinished() && job.status == 5) {
                        // Posted to the UI thread, so the toast is shown there whichever thread
                        // reports the status.
                        ThreadUtil.runOnUiThread { ToastUtils.showResource(R.string.printer_notify_print_failed) }
                    }
                })
            }
            PrinterManager.print(jobs)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 构造厨打和结账单打印所需要的 json 数据
     *
     * @param products 商品集合
     * @param jsonArray             json 数组
     * @param isDelete              为 true 时写入 deleteRelatedId 和 deleteNo
     */
    @Throws(JSONException::class)
    fun buildPrintProducts(
        products: ArrayList<PendingFullOrderDetail.Product>,
        jsonArray: JSONArray, isDelete: Boolean,
    ) {
        // Writes print JSON for each product, appended to jsonArray. Numbering continues after any
        // existing entries. A meal-set parent is held in the variables below while its category 3
        // children are gathered, and it is written when the next category 0 or 2 line arrives or
        // the list ends. So children must directly follow their parent.
        var tempOrderIndex: Int = jsonArray.length() + 1
        var newProductTaste = JSONArray()
        var finalProductMealset = JSONArray()
        var price = 0.0
        var memberPrice = 0.0
        var origPrice = 0.0
        var qty = 0.0
        var desc: String? = null
        var mealsetNames = ""
        var name = ""
        var productUnitName = ""
        var tasteName = ""
        var name_productNumber: String? = ""
        var specificationId: Long = 0
        var productId: Long = 0
        var productCategory: Long = 0
        var typeId: Long = 0
        var productUnitId: Long = 0
        var relatedId: Long = 0
        var itemNo: Long = 0
        // True while a meal-set parent has been read but not yet written.
        var newProduct = false
        // Child index within the current parent; it is reset when the parent is written.
        var mealIndex = 0
        var is_pack = false
        var must = 0
        var mustType = 0

        for (product in products) {
            if (newProduct) {
                val category = product.category
                // Before handling a new parent or plain item, the held parent is written, so
                // output order matches input order.
                if (category == 0L || category == 2L) {
                    appendPrintProductJson(
                        productId,
                        name,
                        productCategory,
                        typeId,
                        price,
                        memberPrice,
                        origPrice,
                        qty,
                        productUnitId,
                        productUnitName,
                        isDelete,
                        newProductTaste,
                        tasteName,
                        finalProductMealset,
                        mealsetNames,
                        relatedId,
                        tempOrderIndex,
                        itemNo,
                        is_pack,
                        jsonArray,
                        specificationId,
                        name_productNumber,
                        desc,
                        must,
                        mustType
                    )
                    tempOrderIndex++
                    mealIndex = 0
                    newProduct = false
                }
            }
            val category = product.category
            // Captures the parent instead of writing it, so its mealset and mealsetNames can still
            // grow from the children that follow.
            if (category == 2L) {
                productId = product.id
                name = product.name
                productCategory = product.category
                typeId = product.typeId
                price = product.price
                memberPrice = product.memberPrice
                origPrice = product.oldPrice
                qty = product.qty
                val productUnit = product.productUnitEntity
                productUnitId = productUnit?.id ?: 0L
                productUnitName = productUnit?.name ?: ""
                relatedId = product.relatedId
                must = product.must
                mustType = product.mustType
                itemNo = product.itemNo ?: 0L
                newProductTaste = JSONArray()
                is_pack = product.isPack
                name_productNumber = product.code
                // Pack items get the pos_activity_pack text in brackets before the name.
                if (is_pack) {
                    val packString = RootApplication.getAppResources().getString(R.string.pos_activity_pack)
                    name = "[$packString]$name"
                }
                specificationId = product.specificationId
                desc = product.productDescription
                tasteName = ""
                // Writes the same keys parseTastes reads, so the output can be parsed back. Names
                // join with "/", e.g. "Hot/Less sugar".
                for (mark in product.tastesEntities) {
                    val json = JSONObject()
                    json.put("id", mark.id)
                    json.put("name", mark.name)
                    json.put("price", mark.value)
                    json.put("groupId", mark.groupTypeID)
                    json.put("typeId", mark.typeID)
                    json.put("quantity", mark.qty)
                    json.put("attrNumber", mark.coding ?: "")
                    newProductTaste.put(json)
                    if (!StringUtils.isBlank(tasteName)) {
                        tasteName += "/"
                    }
                    tasteName += mark.name
                }
                // Starts one mealset group with nQuantity and nSelectedQuantity 1 and an empty
                // products array for the children.
                finalProductMealset = JSONArray()
                val mealset = JSONObject()
                mealset.put("products", JSONArray())
                mealset.put("nQuantity", 1)
                mealset.put("nSelectedQuantity", 1)
                finalProductMealset.put(mealset)
                mealsetNames = ""
                newProduct = true
            } else if (category == 3L) {
                // mealsetNames is a comma-separated list of child names.
                val prefix = if (!StringUtils.isBlank(mealsetNames)) "$mealsetNames," else mealsetNames
                val productName: String = product.name
                // Strips the "|-" display prefix added when the children were parsed.
                var subName = if (productName.startsWith("|-")) productName.substring(2) else product.name
                if (product.isPack) {
                    val packString = RootApplication.getAppResources().getString(R.string.pos_activity_pack)
                    subName = "[$packString]$subName"
                }
                // 子项数量 = 子项总数量 / 套餐数量
                val quantityRatio = StringUtils.toDouble(CommonUtil.formatNumber((product.qty / qty).toString()))
                mealsetNames = prefix + if (quantityRatio > 1) "${subName}x$quantityRatio" else subName
                val subSpecificationId = product.specificationId
                val subDesc = product.productDescription
                //将产品信息加入到json中
                val qTempArray = finalProductMealset.getJSONObject(0).getJSONArray("products")
                val json = JSONObject()
                json.put("nProductID", product.id)
                json.put("sProductName", subName)
                json.put("nProductType", product.typeId)
                json.put("quantity", quantityRatio)
                val productUnitEntity = product.productUnitEntity
                // The unit id goes under both spellings that getUnitId accepts.
                json.put("unitId", productUnitEntity?.id ?: 0L)
                json.put("productUnit", productUnitEntity?.id ?: 0L)
                json.put("unitName", productUnitEntity?.name ?: "")
                json.put("index", mealIndex++)
                json.put("isPack", product.isPack)
                json.put("must", product.must)
                // mustType is only written when must is positive, as in appendPrintProductJson.
                if (product.must > 0) {
                    json.put("mustType", product.mustType)
                }
                if (!StringUtils.isBlank(subDesc)) {
                    json.put("productDescription", subDesc)
                }
                if (subSpecificationId > 0) {
                    json.put("specificationId", subSpecificationId)
                }
                val subProductTastes = JSONArray()
                var subProductTasteName = ""
                for (mark in product.tastesEntities) {
                    val tasteJson = JSONObject()
                    tasteJson.put("id", mark.id)
                    tasteJson.put("name", mark.name)
                    tasteJson.put("price", mark.value)
                    tasteJson.put("groupId", mark.groupTypeID)
                    tasteJson.put("typeId", mark.typeID)
                    tasteJson.put("quantity", mark.qty)
                    tasteJson.put("attrNumber", mark.coding ?: "")
                    subProductTastes.put(tasteJson)
                    // Child taste names join with "/" like the parent's.
                    if (!StringUtils.isEmpty(subProductTasteName)) {
                        subProductTasteName += "/"
                    }
                    subProductTasteName += mark.name
                }
                json.put("tastes", subProductTastes)
                json.put("tastesName", subProductTasteName)

                //将当前商品加入到套餐中
                qTempArray.put(json)
                finalProductMealset.getJSONObject(0).put("products", qTempArray)
            } else {
                // Any category other than 2 or 3 is written at once, with an empty mealset array
                // and no meal-set names.
                productId = product.id
                name = product.name
                name_productNumber = product.code
                val category1 = product.category
                typeId = product.typeId
                price = product.price
                memberPrice = product.memberPrice
                origPrice = product.oldPrice
                qty = product.qty
                val productUnit = product.productUnitEntity
                productUnitId = productUnit?.id ?: 0L
                productUnitName = productUnit?.name ?: ""
                relatedId = product.relatedId
                must = product.must
                mustType = product.mustType
                itemNo = product.itemNo ?: 0L
                newProductTaste = JSONArray()
                is_pack = product.isPack
                specificationId = product.specificationId
                desc = product.productDescription
                if (is_pack) {
                    val packString = RootApplication.getAppResources().getString(R.string.pos_activity_pack)
                    name = "[$packString]$name"
                }
                tasteName = ""
                for (mark in product.tastesEntities) {
                    val json = JSONObject()
                    json.put("id", mark.id)
                    json.put("name", mark.name)
                    json.put("price", mark.value)
                    json.put("groupId", mark.groupTypeID)
                    json.put("typeId", mark.typeID)
                    json.put("quantity", mark.qty)
                    json.put("attrNumber", mark.coding ?: "")
                    newProductTaste.put(json)
                    if (!StringUtils.isBlank(tasteName)) {
                        tasteName += "/"
                    }
                    tasteName += mark.name
                }
                finalProductMealset = JSONArray()
                productCategory = category1
                appendPrintProductJson(
                    productId,
                    name,
                    productCategory,
                    typeId,
                    price,
                    memberPrice,
                    origPrice,
                    qty,
                    productUnitId,
                    productUnitName,
                    isDelete,
                    newProductTaste,
                    tasteName,
                    finalProductMealset,
                    "",
                    relatedId,
                    tempOrderIndex,
                    itemNo,
                    is_pack,
                    jsonArray,
                    specificationId,
                    name_productNumber,
                    desc,
                    must,
                    mustType
                )
                // Clears the names so a later child cannot reuse a previous parent's list.
                mealsetNames = ""
                tempOrderIndex++
            }
        }

        // Writes a parent still held at the end of the list.
        if (newProduct) {
            appendPrintProductJson(
                productId,
                name,
                productCategory,
                typeId,
                price,
                memberPrice,
                origPrice,
                qty,
                productUnitId,
                productUnitName,
                isDelete,
                newProductTaste,
                tasteName,
                finalProductMealset,
                mealsetNames,
                relatedId,
                tempOrderIndex,
                itemNo,
                is_pack,
                jsonArray,
                specificationId,
                name_productNumber,
                desc,
                must,
                mustType
            )
        }
    }

    /**
     * Builds one product object in the shape the parsers in this object read and adds it to
     * jsonArray. itemNo gets the running print index. When isDelete is set, the line's original
     * itemNo and relatedId go to deleteNo and deleteRelatedId, which addPendingProduct uses to net
     * the refund against the original line.
     */
    @Throws(JSONException::class)
    private fun appendPrintProductJson(
        productId: Long,
        name: String,
        category: Long,
        typeId: Long,
        price: Double,
        memberPrice: Double,
        origPrice: Double,
        qty: Double,
        productUnitId: Long,
        productUnitName: String,
        isDelete: Boolean,
        newProductTaste: JSONArray?,
        tasteName: String,
        finalProductMealset: JSONArray?,
        mealsetNames: String,
        relatedId: Long,
        productNo: Int,
        itemNo: Long,
        is_pack: Boolean,
        jsonArray: JSONArray,
        specificationId: Long,
        number: String?,
        desc: String?,
        must: Int,
        mustType: Int,
    ) {
        val json = JSONObject()
        json.put("id", productId)
        json.put("name", name)
        // A null product number becomes "".
        json.put("productNumber", number ?: "")
        json.put("price", price)
        json.put("memberPrice", memberPrice)
        json.put("image", "")

        json.put("selectMealset", false)
        json.put("sSpareField1", "")
        json.put("category", category)
        json.put("mealset", finalProductMealset)
        json.put("mealsetNames", mealsetNames)
        json.put("description", "")
        json.put("typeid", typeId)
        json.put("notDishware", "")
        json.put("notDishware", 0)

        json.put("taxId", 0)
        json.put("weight", 0)
        json.put("status", 600001)
        json.put("takeawayProductStatus", 0)
        json.put("quantity", qty)
        json.put("unitId", productUnitId)
        json.put("productUnit", productUnitId)
        json.put("unitName", productUnitName)
        json.put("flag", "")
        json.put("tastes", newProductTaste)
        json.put("tastesName", tasteName)
        json.put("inTaxPrice", 0)
        json.put("outTaxPrice", 0)
        json.put("originalPrice", origPrice)
        json.put("itemNo", productNo)
        json.put("isPack", is_pack)
        json.put("must", must)
        // mustType only when must is positive, matching the must/mustType pair read in
        // addPendingProduct.
        if (must > 0) {
            json.put("mustType", mustType)
        }
        // Without isDelete both delete fields are 0, so the line is not treated as a refund when
        // parsed back.
        if (isDelete) {
            json.put("deleteRelatedId", relatedId)
            json.put("deleteNo", itemNo)
        } else {
            json.put("deleteRelatedId", 0)
            json.put("deleteNo", 0)
        }
        json.put("taxes", JSONArray())

        // Description and specification are only written when set, since the parsers check has()
        // before reading them.
        if (!StringUtils.isBlank(desc)) {
            json.put("productDescription", desc)
        }
        if (specificationId > 0) {
            json.put("specificationId", specificationId)
        }

        jsonArray.put(json)
    }

    /**
     * 将 json 对象解析为 PendingFullOrderDetail 对象
     */
    @Throws(JSONException::class)
    fun parsePendingOrder(jsonObject: JSONObject): PendingFullOrderDetail {
        // Reads header, base products and modify entries in array order. The header is null when
        // "header" is absent. Products go through parseProducts, so related ids are 0 and item
        // numbering restarts at 1 for each list. A missing "time" gives a modify time at epoch 0.
        val order = PendingFullOrderDetail()

        order.header = parseOrderHeader(jsonObject.optJSONObject("header"))

        order.baseProducts.addAll(
            parseProducts(jsonObject.optJSONArray("products"))
        )

        val modifyEntries = jsonObject.optJSONArray("modifyEntries")
        for (j in 0 until modifyEntries.length()) {
            val item = modifyEntries.getJSONObject(j)
            val entry = PendingFullOrderDetail.ModifyEntry()
            entry.modifyTime = Date(item.optLong("time", 0))
            entry.products.addAll(parseProducts(item.optJSONArray("products")))
            order.modifyEntries.add(entry)
        }

        return order
    }
}
