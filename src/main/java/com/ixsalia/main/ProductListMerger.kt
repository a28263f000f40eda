/*
 * Merges a product list so identical lines become a single line with summed quantity, amount and
 * untaxed amount, working on a deep copy so the caller's entities stay unchanged. Category 0 lines
 * are matched on a key built from their display and pricing fields; a category 2 line and the
 * category 3 lines directly after it form a group that is matched as a unit. Other categories and
 * negative-volume lines are never merged and are appended at the end in input order. For example,
 * [A×1, G, g, A×2, G, g] (G category 2, g category 3) becomes [A×3, G, g], with the second G and g
 * added into the first ones.
 */
package com.ixsalia.main

import com.ixsalia.db.entity.PosActivityProductEntity
import com.ixsalia.util.CommonUtil

/**
 * 商品数据合并
 */
object ProductListMerger {

    fun mergeProducts(productList: ArrayList<PosActivityProductEntity>): ArrayList<PosActivityProductEntity> {
        val tempProductData = CommonUtil.deepCopyList(productList)
        val normalList = ArrayList<PosActivityProductEntity>()
        val refundList = ArrayList<PosActivityProductEntity>()
        val packList = ArrayList<PosActivityProductEntity>()
        // Maps each merge key to the index of its first entry in normalList; nIndex tracks
        // normalList's size so those indexes stay correct when a group adds several entries.
        val addedProducts = HashMap<String, Int>()

        val listSize = tempProductData.size
        var nIndex = 0
        var i = 0
        while (i < listSize) {
            val productEntity = tempProductData[i]
            // 组和口味直接过
            if (productEntity.category == 3) {
                i++
                continue
            }
            if (productEntity.category == 0 || productEntity.category == 2) {
                // 普通商品直接去合并
            } else {
                // 其他特殊商品直接过
                refundList.add(productEntity)
                i++
                continue
            }
            // 退货的商品自动过
            if (productEntity.salesVolumes < 0) {
                packList.add(productEntity)
                i++
                continue
            }

            val productEntityId: String
            if (productEntity.category == 2) {
                productEntityId = buildGroupKey(i, tempProductData)
            } else {
                // Concatenates the fields as strings, so two lines merge only if every one of
                // these fields prints the same.
                productEntityId = productEntity.nameOfListShow + productEntity.name +
                        productEntity.salesPrice + productEntity.attributeRuleNames +
                        productEntity.isPack + productEntity.specificationId +
                        productEntity.category
            }
            if (addedProducts.containsKey(productEntityId)) {// 如果添加过这种商品就累加数量 金额
                val p = addedProducts[productEntityId]!!
                if (productEntity.category == 2) {
                    // Group members are matched by position. The key covers every member, so
                    // matching keys give matching lengths.
                    accumulateGroup(p, normalList, i, tempProductData)
                } else {
                    normalList[p].salesVolumes += productEntity.salesVolumes
                    normalList[p].amount += productEntity.amount
                    normalList[p].amountOfNoTax += productEntity.amountOfNoTax
                }
            } else {// 将数据添加进去
                if (productEntity.category == 2) {
                    // The group's key points to its first member; collectPackGroup returns the new
                    // size after appending every member.
                    addedProducts[productEntityId] = nIndex
                    nIndex = collectPackGroup(nIndex, normalList, i, tempProductData)
                } else {
                    normalList.add(productEntity)
                    addedProducts[productEntityId] = nIndex
                    nIndex++
                }
            }
            i++
        }
        // Output order: merged lines first, then other categories, then negative-volume lines.
        normalList.addAll(refundList)
        normalList.addAll(packList)
        return normalList
    }

    /**
     * Starting at the group's first line, appends name, price and attributes for it and each
     * following category 3 line; the bounds check comes before ++i, so the loop stops at the end
     * of the list.
     */
    private fun buildGroupKey(index: Int, productData: ArrayList<PosActivityProductEntity>): String {
        val builder = StringBuilder()
        var i = index
        do {
            val temp = productData[i]
            builder.append(temp.name + temp.salesPrice + temp.attributeRuleNames)
        } while (i < productData.size - 1 && productData[++i].category == 3)
        return builder.toString()
    }

    /**
     * Appends the group's lines to list and returns count increased by the number appended.
     */
    private fun collectPackGroup(count: Int, list: ArrayList<PosActivityProductEntity>, index: Int, productData: ArrayList<PosActivityProductEntity>): Int {
        var i = index
        var count = count
        do {
            list.add(productData[i])
            count++
        } while (i < productData.size - 1 && productData[++i].category == 3)
        return count
    }

    /**
     * Walks the stored group and the new group in step, adding each new member's volume and
     * amounts to the member at the same position.
     */
    private fun accumulateGroup(groupIndex: Int, productEntities: ArrayList<PosActivityProductEntity>, listIndex: Int, productData: ArrayList<PosActivityProductEntity>) {
        var i = groupIndex
        var j = listIndex
        do {
            productEntities[i++].apply {
                salesVolumes += productData[j].salesVolumes
                amount += productData[j].amount
                amountOfNoTax += productData[j].amountOfNoTax
            }
        } while (j < productData.size - 1 && productData[++j].category == 3)
    }

}
