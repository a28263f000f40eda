/*
 * Shows a settings screen with one toggle for whether the table shows all areas. The stored flag
 * is read on the IO dispatcher and bound to the row, and each toggle change is written back to
 * storage at once. On close, the latest value is compared with the value loaded at startup. Only a
 * difference produces RESULT_OK carrying the new flag, so the launching fragment sees a result
 * just when the setting really changed.
 */
package com.ixsalia.newopentable.setting

import android.content.Intent
import android.os.Bundle
import android.view.Window
import androidx.fragment.app.Fragment
import com.ixsalia.db.AppConfiguration
import com.ixsalia.opentable.R
import com.ixsalia.opentable.databinding.BoxSeatSettingActivityBinding
import com.ixsalia.ui.ActivityRoot
import com.ixsalia.ui.view.RowLayoutView
import com.ixsalia.util.CommonUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BoxSeatSettingActivity : ActivityRoot(), CoroutineScope by MainScope() {
    /**
     * "是否在餐桌显示全部区域"的原始值，主要是为了在[beforeCloseActivity]的时候判断是否和原始值不相同
     */
    private var savedShowAllAreas: Boolean = false

    /**
     * 记录当前"是否在餐桌显示全部区域"的选中状态
     */
    private var showAllAreas: Boolean = false

    /**
     * If the activity closes before the load coroutine finishes, both fields are still false and
     * no result is set.
     */
    override fun beforeCloseActivity(): Boolean {
        if (showAllAreas != savedShowAllAreas) {
            setResult(RESULT_OK, Intent().also { intent ->
                intent.putExtra("show_all_area_directories", showAllAreas)
            })
        }

        return super.beforeCloseActivity()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A window feature must be requested before the content view is set, so this call has to
        // stay ahead of the binding line.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE)

        val binding = setDataBindingContentViewSetCustomTitle<BoxSeatSettingActivityBinding>(R.layout.box_seat_setting_activity)
        this.setTitleTextView(R.string.setting)

        //隐藏虚拟键盘
        CommonUtil.hideVirtualKeyBoard(this)

        //初始化"是否在餐桌显示全部区域"设置栏
        initShowAllAreaRow(binding)
    }

    /**
     * 初始化"是否在餐桌显示全部区域"设置栏
     */
    private fun initShowAllAreaRow(binding: BoxSeatSettingActivityBinding) {
        launch {
            // The read runs off the main thread, but the assignment happens back on the main scope
            // after withContext returns.
            savedShowAllAreas = withContext(Dispatchers.IO) { AppConfiguration.getInstance().showAllAreaDirectories }
            showAllAreas = savedShowAllAreas

            // The listener is attached only after the load, so the row starts at the stored value.
            binding.seatSettingRow.bindListener(savedShowAllAreas, object : RowLayoutView.ToggleListener {
                override fun onCheckedChanging(m_isChecked: Boolean) = true

                override fun onCheckedChanged(v: RowLayoutView, isCheck: Boolean) {
                    // Example: loaded true, toggled off then on again, the flag ends equal to the
                    // saved value and no result is returned.
                    showAllAreas = isCheck
                    updateShowAllAreas(showAllAreas)
                }
            })
        }
    }

    /** 更新"是否在餐桌显示全部区域"设置 */
    private fun updateShowAllAreas(isCheck: Boolean) {
        // Each change launches its own write, and nothing waits for it to complete.
        launch {
            withContext(Dispatchers.IO) {
                AppConfiguration.getInstance().setShowAllAreaDirectories(isCheck)
            }
        }
    }

    companion object Launcher {
        /**
         * Request code 201 is what the fragment receives with the result set in
         * beforeCloseActivity.
         */
        fun start(fragment: Fragment) {
            fragment.startActivityForResult(
                    Intent(fragment.requireActivity(), BoxSeatSettingActivity::class.java),
                    201
            )
        }
    }
}
