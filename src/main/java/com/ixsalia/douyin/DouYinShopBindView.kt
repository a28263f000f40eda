package com.ixsalia.douyin

import com.google.zxing.WriterException
import com.ixsalia.douyin.entity.DouYinShopBindInfoEntity
import com.ixsalia.ui.IndexedListener
import com.trello.rxlifecycle2.android.ActivityEvent

/**
 * Screen callbacks driven by DouYinShopBindPresenter; the bindUntilEvent it composes comes through
 * IndexedListener with ActivityEvent.
 */
interface DouYinShopBindView : IndexedListener<ActivityEvent> {
    @Throws(WriterException::class)
    fun showBindStatus(info: DouYinShopBindInfoEntity?)
    fun showToast(resId: Int)
    fun hideLoading()
    fun showLoading()
}
