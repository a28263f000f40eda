/*
 * Shows stored USB devices in a paged list and lets the user change a device's type or remove it.
 * Every user action goes to UsbDeviceListPresenter, which does the database work and answers
 * through the UsbDeviceListView methods implemented below. On create the first page is loaded, and
 * scrolling to the end asks for the next page. Row taps are told apart by child view id: the type
 * field opens a SearchWindow picker, and the clear icon asks the presenter to delete that row's
 * device.
 */
package com.ixsalia.usbdevice

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ixsalia.db.entity.UsbDeviceEntity
import com.ixsalia.infrastructure.R
import com.ixsalia.ui.ActivityRoot
import com.ixsalia.usbdevice.adapter.UsbDeviceListAdapter
import com.ixsalia.usbdevice.identify.UsbIdentifyDeviceType
import com.ixsalia.usbdevice.ui.SearchWindow
import com.ixsalia.util.helpers.ToastUtils

class UsbDeviceListActivity: ActivityRoot(), UsbDeviceListView {
    /**
     * Created on first use, and the presenter receives this activity as its view.
     */
    private val mPresenter: UsbDeviceListPresenter by lazy {
        UsbDeviceListPresenter(this)
    }
    private val mAdapter: UsbDeviceListAdapter by lazy {
        UsbDeviceListAdapter()
    }
    /**
     * One picker is shared by all rows. It stays null until initView runs, and the safe call in
     * the click listener skips the picker while it is unset.
     */
    private var typePopup: SearchWindow<UsbIdentifyDeviceType>? = null

    /**
     * Order matters here. initView must bind the adapter and create the picker before listeners
     * are attached and the first page is requested.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewSetCustomTitle(R.layout.activity_usb_device_list)
        setTitleTextView(R.string.pos_usb_device_list)
        initView()
        setupListeners()
        loadDevices()
    }

    /**
     * Builds picker entries from every UsbDeviceType except UNKNOWN, using the enum value as the
     * id. With the current enum this gives ids 8 and 9 with their localized titles.
     */
    private fun buildModeList(): List<UsbIdentifyDeviceType> {
        return UsbDeviceType.values().filter {
            it != UsbDeviceType.UNKNOWN
        }.map {
            UsbIdentifyDeviceType(it.value.toLong(), getString(it.titleResId))
        }
    }

    /**
     * A non-paged load: the presenter resets its page counter, and the result replaces the whole
     * list.
     */
    private fun loadDevices() = mPresenter.loadDevices(false)

    private var recyclerView: RecyclerView? = null

    private fun setupListeners() {
        mAdapter.setOnItemChildClickListener(object: BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
                if (view.id == R.id.tv_select_usb_type) {
                    val usbTypeList = buildModeList()
                    // The callback index points into usbTypeList. Picking index 1 gives id 9, so a
                    // copy of the row's entity with deviceType 9 goes to the presenter, and the
                    // shown row stays unchanged until showTypeSet reports success.
                    typePopup?.show(view as TextView, usbTypeList) { _, index ->
                        val device = (mAdapter.data[position] as UsbDeviceEntity).copy(deviceType = usbTypeList[index].id.toInt())
                        mPresenter.setType(device, position)
                    }
                } else if (view.id == R.id.iv_usb_device_clear) {
                    // The adapter position is kept so the row can be removed once the presenter
                    // reports the delete.
                    val device = mAdapter.data[position] as UsbDeviceEntity
                    mPresenter.showTypeSet(device, position)
                }
            }
        })
    }

    private fun initView() {
        typePopup = SearchWindow(activity);
        recyclerView = findViewById(R.id.rvUsbDeviceList)
        recyclerView!!.layoutManager = LinearLayoutManager(this)
        mAdapter.bindToRecyclerView(recyclerView)
        // Inflated with attachToRoot false so the RecyclerView's layout params apply, while the
        // adapter adds it as a header.
        val headView = layoutInflater.inflate(R.layout.item_usb_device_head, recyclerView!!, false)
        mAdapter.addHeaderView(headView)
        // Reaching the end requests the next page, and the result arrives in showMoreDevices.
        mAdapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            mPresenter.loadDevices(true)
        }, recyclerView)
    }

    override fun showClearFailed() {
        ToastUtils.showText(getString(R.string.pos_usb_device_op_clear_fail))
    }

    override fun showSetTypeFailed() {
        ToastUtils.showText(getString(R.string.pos_usb_device_op_set_type_fail))
    }

    override fun showDevices(list: List<UsbDeviceEntity>) {
        mAdapter.setNewData(list)
        // fewer than a full page: nothing more to load
        if (list.size < 20) {
            mAdapter.loadMoreEnd(true)
        } else {
            mAdapter.loadMoreComplete()
        }
    }

    override fun showMoreDevices(list: List<UsbDeviceEntity>) {
        // Appends the page instead of replacing what is shown.
        mAdapter.addData(list as Collection<UsbDeviceEntity>)
        // fewer than a full page: nothing more to load
        if (list.size < 20) {
            mAdapter.loadMoreEnd(true)
        } else {
            mAdapter.loadMoreComplete()
        }
    }

    override fun showDeviceCleared(position: Int) {
        // Removes the row at the position captured when the clear icon was tapped.
        mAdapter.remove(position)
        ToastUtils.showText(getString(R.string.pos_usb_device_op_clear_success))
    }

    override fun showTypeSet(device: UsbDeviceEntity, position: Int) {
        // Puts the updated copy in place so the new type shows without a reload.
        mAdapter.setData(position, device);
        ToastUtils.showText(getString(R.string.pos_usb_device_op_set_type_success))
    }
}
