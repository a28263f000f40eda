/*
 * Looks up the province, city and area rows matching a UserInfo's codes and returns them together.
 * This is blocking database work, which AdvertUserInfoPresenter runs inside a scheduled
 * Observable.
 */
package com.ixsalia.print.dualscreen

import com.ixsalia.dualscreenadvert.AdvertManage
import com.ixsalia.dualscreenadvert.entity.UserInfo
import com.ixsalia.dualscreenadvert.room.CityDatabase
import com.ixsalia.dualscreenadvert.room.entity.AreaEntity
import com.ixsalia.dualscreenadvert.room.entity.CityEntity
import com.ixsalia.dualscreenadvert.room.entity.ProvinceEntity
import java.util.concurrent.Callable

internal class RegionInfoCallable(private val info:UserInfo):Callable<Triple<ProvinceEntity?,CityEntity?,AreaEntity?>> {
    override fun call(): Triple<ProvinceEntity?, CityEntity?, AreaEntity?> {
        val context = AdvertManage.getInstance().requireContext()
        val cityDatabase = CityDatabase.getDatabase(context)
        // The database is asserted non-null, so a missing database throws inside call, and the
        // error reaches the subscriber's error consumer.
        val cityDao = cityDatabase!!.cityDao()
        return cityDao.run {
            Triple(getProvinceByNo(info.province),getCityByNo(info.city),getAreaByNo(info.area))
        }
    }
}
