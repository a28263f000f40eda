package com.ixsalia.product

import android.content.Context
import com.ixsalia.db.entity.ProductAttributeGroupEntity
import com.ixsalia.db.schema.ProductAttributeRuleDao
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList

/**
 * Reads the attribute groups (with their rules) of a product from the attribute table off the
 * main thread and hands them to the view on the main thread.
 */
class MandatoryAttributePresenter(private val view: MandatoryAttributeView, private val context: Context) {

    /**
     * The groups named in [groupIds] (all groups when blank) whose rules match [keyword];
     * [promotionAndTaste] also lists the promotion and taste rules under their own type.
     */
    fun loadAttributeGroups(selectMode: Boolean, keyword: String, typeId: String, groupIds: String?, promotionAndTaste: Boolean) {
        view.showLoading(true)
        query { it.listGroupsWithAttributes("", keyword, groupIds, promotionAndTaste) }
            .subscribe({ groups ->
                view.showLoading(false)
                view.showAttributeGroups(groups)
            }, { error ->
                view.showLoading(false)
                error.printStackTrace()
            })
    }

    /** The group [groupId] with only the attribute [attributeId], after that attribute was saved. */
    fun reloadAttribute(attributeId: String, typeId: String?, groupId: String) {
        query { it.listGroupsWithAttributes(attributeId, "", groupId, true) }
            .subscribe({ groups -> view.showMandatoryAttributes(groups) }, { it.printStackTrace() })
    }

    private fun query(read: (ProductAttributeRuleDao) -> ArrayList<ProductAttributeGroupEntity>) =
        Single.fromCallable {
            val dao = ProductAttributeRuleDao(context)
            try {
                read(dao)
            } finally {
                dao.close()
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
}
