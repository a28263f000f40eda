/*
 * Moves the local database query onto a background dispatcher, so callers suspend instead of
 * blocking.
 */
package com.ixsalia.promotion.online.list

import android.content.Context
import com.ixsalia.db.promotion.entity.PromotionEntity
import com.ixsalia.util.network.model.LqkDataResponse
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NewPromotionRepository(
    val context: Context,
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default
) : PromotionRepository {
    private val repository: NewPromotionLocalRepository by lazy {
        NewPromotionLocalRepository(context)
    }

    /**
     * Suspends until the query returns, then resumes the caller on its own dispatcher.
     */
    suspend fun load(): LqkDataResponse<ArrayList<PromotionEntity>> = withContext(defaultDispatcher) {
        repository.queryPromotions()
    }
}
