/*
 * Runs USB device database work off the main thread and reports each outcome to the view. Each
 * method wraps one blocking call in Observable.fromCallable and binds it to the view until
 * ActivityEvent.DESTROY. It then applies the project's schedulers and maps the result to one view
 * callback. Paging state lives in page, so loadDevices calls must arrive in order for pages to
 * line up.
 */
package com.ixsalia.usbdevice

import android.annotation.SuppressLint
import com.ixsalia.basic.RootApplication
import com.ixsalia.db.bpartnercharge.UsbDeviceDao
import com.ixsalia.db.entity.UsbDeviceEntity
import com.trello.rxlifecycle2.android.ActivityEvent
import io.reactivex.Observable
import com.ixsalia.util.applySchedulers

class UsbDeviceListPresenter(val mView: UsbDeviceListView) {
    companion object {
        private const val PAGE_SIZE = 20
    }

    /**
     * Page index passed to listPage. A refresh sets it to 0 and each load-more adds one, so the
     * sequence runs 0, 1, 2.
     */
    private var page = 1

    @SuppressLint("CheckResult")
    fun loadDevices(loadMore: Boolean) {
        if (loadMore) {
            page += 1
        } else {
            page = 0
        }
        Observable.fromCallable {
            // A DAO is opened for this call and closed once the page is read.
            val dao = UsbDeviceDao(RootApplication.getApplication())
            val list = dao.listPage(page, PAGE_SIZE)
            dao.close()
            list
        }.compose(mView.bindUntilEvent(ActivityEvent.DESTROY))
            .applySchedulers()
            .subscribe({
                // The same flag that moved page decides whether the result replaces the list or
                // extends it.
                if (loadMore) {
                    mView.showMoreDevices(it)
                } else
                    mView.showDevices(it)
            }, {
                it.printStackTrace()
            })
    }

    @SuppressLint("CheckResult")
    fun setType(device: UsbDeviceEntity, position: Int) {
        Observable.fromCallable {
            val dao = UsbDeviceDao(RootApplication.getApplication())
            val updated = dao.updateDeviceType(device)
            dao.close()
            updated
        }.compose(mView.bindUntilEvent(ActivityEvent.DESTROY))
            .applySchedulers()
            .subscribe({
                // A false result and a thrown error both end in showSetTypeFailed.
                if (it) {
                    mView.showTypeSet(device, position)
                } else
                    mView.showSetTypeFailed()
            }, {
                it.printStackTrace()
                mView.showSetTypeFailed()
            })
    }

    @SuppressLint("CheckResult")
    fun showTypeSet(device: UsbDeviceEntity, position: Int) {
        Observable.fromCallable {
            UsbDeviceManager.deleteDevice(device)
        }.compose(mView.bindUntilEvent(ActivityEvent.DESTROY))
            .applySchedulers()
            .subscribe({
                if (it) {
                    mView.showDeviceCleared(position)
                } else
                    mView.showClearFailed()
            }, {
                it.printStackTrace()
            })
    }

}
