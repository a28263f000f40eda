/*
 * Unwraps a rule query result into its list of rule entities, the first mapping step of the
 * dialog's submit stream, ahead of AttributeQuantityMapper.
 */
package com.ixsalia.product

import com.ixsalia.db.entity.ProductAttributeRuleEntity
import com.ixsalia.product.attributerule.AttributeRuleQuery

import io.reactivex.functions.Function

internal object ResponseToAttributeListMapper :
    Function<AttributeRuleQuery.AttributeRuleResult, List<ProductAttributeRuleEntity>> {
    override fun apply(responseValues: AttributeRuleQuery.AttributeRuleResult): List<ProductAttributeRuleEntity> {
        return responseValues.rules
    }
}
