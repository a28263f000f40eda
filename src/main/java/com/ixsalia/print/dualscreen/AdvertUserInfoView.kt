/*
 * Callbacks the user info presenter uses to show register page data, a resolved region, and the
 * start, finish and success of a submission.
 */
package com.ixsalia.print.dualscreen

import com.ixsalia.dualscreenadvert.base.BaseView
import com.ixsalia.dualscreenadvert.entity.RegisterPageData
import com.ixsalia.dualscreenadvert.room.entity.AreaEntity
import com.ixsalia.dualscreenadvert.room.entity.CityEntity
import com.ixsalia.dualscreenadvert.room.entity.ProvinceEntity
import com.trello.rxlifecycle2.android.FragmentEvent

interface AdvertUserInfoView:BaseView<FragmentEvent>{
    fun  showRegisterPage(registerPageData: RegisterPageData)
    /**
     * Any element is null when its code has no row in the region database.
     */
    fun  showRegionInfo(regionInfo:Triple<ProvinceEntity?,CityEntity?,AreaEntity?>?)
    fun  showSubmitSuccess()
    fun  onSubmitStart()
    fun  onSubmitFinish()
}
