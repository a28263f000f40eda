package com.ixsalia.product

import com.ixsalia.db.entity.ProductAttributeGroupEntity
import java.util.ArrayList

/**
 * What MandatoryAttributePresenter shows: the product's attribute groups when the dialog opens,
 * the group of one attribute reloaded after it was added or edited, and the loading state.
 */
interface MandatoryAttributeView {
    fun showAttributeGroups(allAttributeList: ArrayList<ProductAttributeGroupEntity>)

    fun showMandatoryAttributes(allAttributeList: ArrayList<ProductAttributeGroupEntity>)

    fun showLoading(isShow: Boolean)
}
