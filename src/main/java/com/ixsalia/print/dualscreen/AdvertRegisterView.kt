/*
 * Contract the register presenter uses to display fetched page data, with lifecycle events typed
 * as FragmentEvent.
 */
package com.ixsalia.print.dualscreen

import com.ixsalia.dualscreenadvert.base.BaseView
import com.ixsalia.dualscreenadvert.entity.RegisterPageData2
import com.trello.rxlifecycle2.android.FragmentEvent

interface AdvertRegisterView:BaseView<FragmentEvent>{
    fun  showClientRegisterPage(registerPageData2: RegisterPageData2)
}
