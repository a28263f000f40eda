/*
 * Holds the table list screen's state as LiveData: the areas, the tables of the chosen area, a
 * loading flag and whether an area still has to be chosen. loadAreas fetches the areas and, when
 * there is at least one, loads the first area's tables. loadTables replaces the table list only on
 * success. Both launch in viewModelScope, so their work is cancelled when the ViewModel is
 * cleared.
 */
package com.ixsalia.newopentable.table

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixsalia.entity.AreaEntity
import com.ixsalia.entity.TableEntity2
import kotlinx.coroutines.launch

class TableListViewModel : ViewModel() {
    private val tableList = MutableLiveData<ArrayList<TableEntity2>>()
    fun getTableList(): MutableLiveData<ArrayList<TableEntity2>> {
        return tableList
    }

    private val isLoading: MutableLiveData<Boolean> = MutableLiveData(false)
    val loading: LiveData<Boolean>
        get() = isLoading

    /**
     * Reloads the areas and then the first area's tables, not the tables of whichever area was
     * last loaded.
     */
    fun refresh() {
        loadAreas()
    }
    private val areas = MutableLiveData<ArrayList<AreaEntity>>()
    val areaSelectionPending = MutableLiveData(true)
    val areaSelectionPendingLiveData: MutableLiveData<Boolean> get() = areaSelectionPending

    fun loadAreas() {
        // The flag is set before launching, so observers see the loading state at once.
        isLoading.value = true
        viewModelScope.launch {
            val response = tableListRepository.fetchAreas()
            if (!response.lqkResponse.isResult) {
                isLoading.value = false
                return@launch
            }

            areas.value = response.data
            if (response.data.isNotEmpty()) {
                // Show the tables of the first area by default
                loadTables(response.data[0].areaID)
                // This becomes false only when at least one area exists. It stays true after a
                // failure or an empty list.
                areaSelectionPending.value = false
            } else {
                // When tables are requested, loadTables clears the loading flag once they arrive.
                isLoading.value = false
            }
        }
    }

    fun getAreas(): MutableLiveData<ArrayList<AreaEntity>> {
        return areas
    }

    fun loadTables(areaID: Long) {
        isLoading.value = true
        viewModelScope.launch {
            val response = tableListRepository.fetchTables(areaID)
            // On failure the previous tables stay visible, and the loading flag is cleared in both
            // cases.
            if (response.lqkResponse.isResult) {
                tableList.value = response.data
            }
            isLoading.value = false
        }
    }

    /**
     * This is created lazily, on the first fetch, rather than when the ViewModel is constructed.
     */
    private val tableListRepository: TableListRepository by lazy { TableListRepository() }
}
