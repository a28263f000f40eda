/*
 * Copies each rule's chosen quantity from the id-to-quantity map onto that rule and returns the
 * rules, in input order, as a new list for the dialog's submit stream.
 */
package com.ixsalia.product

import com.ixsalia.db.entity.ProductAttributeRuleEntity

import io.reactivex.functions.Function

import java.util.ArrayList
import java.util.HashMap

internal class AttributeQuantityMapper(private val quantities: HashMap<Long, Int>) :
    Function<List<ProductAttributeRuleEntity>, ArrayList<ProductAttributeRuleEntity>> {
    override fun apply(productAttributeRuleEntities: List<ProductAttributeRuleEntity>): ArrayList<ProductAttributeRuleEntity> {
        val selectedAttributes = ArrayList<ProductAttributeRuleEntity>()
        for (entity in productAttributeRuleEntities) {
            val qty =
                quantities[entity.id]!!
            entity.qty = qty
            selectedAttributes.add(entity)
        }
        return selectedAttributes
    }
}
