/*
 * Reads promotions from the local database and wraps them in a response marked as successful.
 */
package com.ixsalia.promotion.online.list

import android.content.Context
import com.ixsalia.db.promotion.entity.PromotionEntity
import com.ixsalia.db.productext.PromotionDbHelper
import com.ixsalia.util.network.ApiCall
import com.ixsalia.util.network.model.LqkDataResponse

class NewPromotionLocalRepository(private val context: Context) : NewPromotionDataSource {

    fun queryPromotions(): LqkDataResponse<ArrayList<PromotionEntity>> {
        val helper = PromotionDbHelper(context)
        // The status is fixed to success, so the view model's isResult check passes for this path.
        val response = LqkDataResponse<ArrayList<PromotionEntity>>(
            ApiCall.LqkResponse(true, 0, ""),
            helper.queryPromotionList(false)
        )
        // A fresh helper is opened and closed on every call.
        helper.close()
        return response
    }
}
