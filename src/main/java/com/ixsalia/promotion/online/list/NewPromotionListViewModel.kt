/*
 * Holds the promotion list for the activity and loads it from NewPromotionRepository on
 * viewModelScope.
 */
package com.ixsalia.promotion.online.list

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixsalia.db.promotion.entity.PromotionEntity
import kotlinx.coroutines.launch

class NewPromotionListViewModel(context: Context) : ViewModel(), PromotionListContract {
    private val repository: NewPromotionRepository by lazy {
        NewPromotionRepository(context)
    }

    val promotions: MutableLiveData<ArrayList<PromotionEntity>>
            = MutableLiveData()

    private val loading: MutableLiveData<Boolean> = MutableLiveData(false)

    fun loadPromotions() {
        loading.value = true
        // The repository call suspends off the main thread, and the assignments after it resume on
        // the scope's main dispatcher.
        viewModelScope.launch {
            val response = repository.load()
            // The list is published only when the response reports success; otherwise promotions
            // keeps its previous value.
            if(response.lqkResponse.isResult) {
                promotions.value = response.payload
                loading.value = false
            }
        }
    }
}
