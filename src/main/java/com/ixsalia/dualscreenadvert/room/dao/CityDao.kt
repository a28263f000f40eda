/*
 * Provides read-only queries over the province, city and area tables as a three-level lookup. Each
 * level is filtered by its parent's number and ordered by its own number.
 */
package com.ixsalia.dualscreenadvert.room.dao

import androidx.room.Dao
import androidx.room.Query
import com.ixsalia.dualscreenadvert.room.entity.AreaEntity
import com.ixsalia.dualscreenadvert.room.entity.CityEntity
import com.ixsalia.dualscreenadvert.room.entity.ProvinceEntity
import io.reactivex.Flowable

@Dao
interface CityDao {
    /**
     * Flowable queries emit again each time Room sees the queried table change.
     */
    @Query("SELECT * FROM t_province order by province_no")
    fun getProvinces(): Flowable<List<ProvinceEntity>>

    /**
     * Single-row lookups run synchronously on the caller's thread, which the builder's main-thread
     * setting permits.
     */
    @Query("SELECT * FROM t_province where province_no=:province  limit 1")
    fun getProvinceByNo(province:Int): ProvinceEntity

    @Query("SELECT * FROM t_city where city_no=:city  limit 1")
    fun getCityByNo(city:Int): CityEntity

    @Query("SELECT * FROM t_area where area_no=:area  limit 1")
    fun getAreaByNo(area:Int): AreaEntity

    @Query("SELECT * FROM t_city where province_no=:province_cups_no order by city_no")
    fun getCitiesByProvince(province_cups_no: Int): Flowable<List<CityEntity>>

    @Query("SELECT * FROM t_area where city_no=:city_no order by area_no")
    fun getAreasByCity(city_no: Int): Flowable<List<AreaEntity>>
}
