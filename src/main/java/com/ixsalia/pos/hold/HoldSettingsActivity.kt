/*
 * Lets the user edit four hold-order settings and writes them to AppConfiguration only when asked:
 * hold on/off, reprint on/off, a kitchen print type and a tag print type. initView reads each
 * stored value into a saved* field and a matching current field, then binds the toggle rows and
 * the selection dialogs. From then on the listeners change only the current fields. hasChanges
 * compares the two sets, and both the title-bar submit button and beforeCloseActivity use it to
 * decide whether save must run; save copies current into saved, so the comparison resets.
 */
package com.ixsalia.pos.hold

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.ixsalia.db.AppConfiguration
import com.ixsalia.dcb.api.server.ServerService
import com.ixsalia.diamond.R
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.ui.ActivityRoot
import com.ixsalia.ui.dialog.ArraySelectDialog
import com.ixsalia.ui.dialog.ConfirmDialog
import com.ixsalia.ui.dialog.SelectDialog2
import com.ixsalia.ui.view.RowLayoutView
import com.ixsalia.util.helpers.ToastUtils
import app.theme.ThemeHelper

/**
 * 重挂单设置页（Hold Order Settings Page）
 * 独立页面用于配置重挂单功能
 */
class HoldSettingsActivity : ActivityRoot() {

    // Original values for change detection
    private var savedHoldEnabled = false
    private var savedReprintEnabled = false
    private var savedKitchenPrintType = 0
    private var savedTagPrintType = 0

    // Current values
    private var holdEnabled = false
    private var reprintEnabled = false
    private var kitchenPrintType = 0
    private var tagPrintType = 0

    /**
     * Each dialog is built on the first click of its row and reused on later clicks.
     */
    private var kitchenDialog: SelectDialog2<*>? = null
    private var tagDialog: SelectDialog2<*>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewSetCustomTitle(R.layout.activity_hold_settings)
        setTitleTextView(R.string.pos_hold_order_label)

        // Saves only when some value differs from its saved copy, and finishes either way, so with
        // no edits the page just closes without a toast.
        setTitleTextViewRight(com.ixsalia.db.R.string.auth_submitButton, object : View.OnClickListener {
            override fun onClick(v: View) {
                TrackViewHelper.trackViewOnClick(v)
                if (hasChanges()) {
                    save()
                }

                finish()
            }
        })

        initView()
    }

    private fun initView() {
        savedHoldEnabled = AppConfiguration.getInstance().isHoldEnabled()
        holdEnabled = savedHoldEnabled

        // The three dependent rows are looked up once and captured by the hold toggle's listener,
        // so flipping hold shows or hides them at once, before anything is saved.
        val rlReprint = findViewById<RowLayoutView>(R.id.rl_hold_reprint)!!
        val rlKitchen = findViewById<RowLayoutView>(R.id.rl_hold_kitchen)!!
        val rlTag = findViewById<RowLayoutView>(R.id.rl_hold_tag)!!
        updateRowsVisibility(savedHoldEnabled, rlReprint, rlKitchen, rlTag)
        findViewById<RowLayoutView>(R.id.rl_hold)!!.bindListener(savedHoldEnabled, object : RowLayoutView.ToggleListener {
            // Returning true lets every toggle change go through.
            override fun onCheckedChanging(m_isChecked: Boolean) = true

            override fun onCheckedChanged(view: RowLayoutView?, isChecked: Boolean) {
                setHoldEnabled(isChecked)
                updateRowsVisibility(isChecked, rlReprint, rlKitchen, rlTag)
            }
        })

        savedReprintEnabled = AppConfiguration.getInstance().isReprintEnabled()
        reprintEnabled = savedReprintEnabled
        findViewById<RowLayoutView>(R.id.rl_hold_reprint)!!.bindListener(savedReprintEnabled, object : RowLayoutView.ToggleListener {
            override fun onCheckedChanging(m_isChecked: Boolean) = true

            override fun onCheckedChanged(view: RowLayoutView?, isChecked: Boolean) {
                setReprintEnabled(isChecked)
            }
        })

        // A stored print type is used directly as an index into this array, so it must lie between
        // 0 and the array size minus one; for example, a stored kitchen type of 1 shows the second
        // entry.
        val textArray = resources.getTextArray(R.array.hold_print_type)

        savedKitchenPrintType = AppConfiguration.getInstance().getKitchenPrintType()
        kitchenPrintType = savedKitchenPrintType

        ThemeHelper.setThemedTextColor(this, rlKitchen.getCenterText(), com.ixsalia.db.R.color.edit_text_color)
        rlKitchen.setCenterTextValue(textArray[savedKitchenPrintType])
        rlKitchen.setCenterTag(savedKitchenPrintType)
        // The row's tag holds its centre TextView; the click handler casts the tag back to
        // TextView so the dialog is bound to that label.
        rlKitchen.setTag(rlKitchen.getCenterText())
        rlKitchen.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                TrackViewHelper.trackViewOnClick(v)
                // On the first click the new dialog is bound with -1 as its position; on later
                // clicks it is bound with the current kitchen type.
                if (kitchenDialog == null) {
                    kitchenDialog = ArraySelectDialog(activity, textArray,
                            object : SelectDialog2.SelectListener<CharSequence> {
                                override fun onSelected(
                                        dialog: SelectDialog2<*>,
                                        position: Int,
                                        item: CharSequence
                                ) {
                                    // Only the current field changes here; nothing reaches
                                    // AppConfiguration until save runs.
                                    setKitchenPrintType(position)
                                }
                            })

                    kitchenDialog!!.bindTo((v.getTag() as TextView), -1)

                } else {
                    kitchenDialog!!.bindTo((v.getTag() as TextView), getKitchenPrintType())
                }

                kitchenDialog!!.show()
            }

        })

        savedTagPrintType = AppConfiguration.getInstance().getTagPrintType()
        tagPrintType = savedTagPrintType

        ThemeHelper.setThemedTextColor(this, rlTag.getCenterText(), com.ixsalia.db.R.color.edit_text_color)
        rlTag.setCenterTextValue(textArray[savedTagPrintType])
        rlTag.setCenterTag(savedTagPrintType)
        rlTag.setTag(rlTag.getCenterText())
        rlTag.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                TrackViewHelper.trackViewOnClick(v)
                // The tag dialog is bound with the current tag type on every click, including the
                // first.
                if (tagDialog == null) {
                    tagDialog = ArraySelectDialog(activity, textArray,
                            object : SelectDialog2.SelectListener<CharSequence> {
                                override fun onSelected(
                                        dialog: SelectDialog2<*>,
                                        position: Int,
                                        item: CharSequence
                                ) {
                                    setTagPrintType(position)
                                }
                            })
                }
                tagDialog!!.bindTo((v.getTag() as TextView), getTagPrintType())
                tagDialog!!.show()
            }

        })
    }

    /**
     * Each dependent row is VISIBLE when hold is on and GONE when it is off; hiding a row keeps
     * its current value, and save still writes it.
     */
    private fun updateRowsVisibility(
            holdEnabled: Boolean,
            rlReprint: RowLayoutView, rlKitchen: RowLayoutView, rlTag: RowLayoutView) {
        rlReprint.setVisibility(if (holdEnabled) View.VISIBLE else View.GONE)
        rlKitchen.setVisibility(if (holdEnabled) View.VISIBLE else View.GONE)
        rlTag.setVisibility(if (!holdEnabled) View.GONE else View.VISIBLE)
    }

    fun setKitchenPrintType(kitchenType: Int) {
        this.kitchenPrintType = kitchenType
    }

    fun setTagPrintType(tagType: Int) {
        this.tagPrintType = tagType
    }

    fun getKitchenPrintType(): Int {
        return kitchenPrintType
    }

    fun getTagPrintType(): Int {
        return tagPrintType
    }

    fun setHoldEnabled(enabled: Boolean) {
        this.holdEnabled = enabled
    }

    fun setReprintEnabled(reprintEnabled: Boolean) {
        this.reprintEnabled = reprintEnabled
    }

    /**
     * With unsaved edits, shows a confirm dialog and returns true; otherwise defers to the base
     * class. In the dialog, onConfirm finishes without saving, while onCancel saves and then
     * finishes.
     */
    override fun beforeCloseActivity(): Boolean {
        return if (hasChanges()) {
            val dialog = ConfirmDialog(this, 1,
                    object : ConfirmDialog.ConfirmListener {
                        override fun onConfirm() {
                            finish()
                        }

                        override fun onCancel() {
                            save()
                            finish()
                        }

                        override fun onExtra() {
                        }
                    })
            dialog.setTitle(getString(com.ixsalia.db.R.string.pos_quit_save_hint_dialog_title))
            dialog.setLinkedMessage(getString(com.ixsalia.db.R.string.pos_quit_save_hint_dialog_msg))
            dialog.setRightButtonText(getString(com.ixsalia.db.R.string.pos_quit_save_hint_dialog_sure))
            dialog.setButtonLabel(getString(com.ixsalia.db.R.string.pos_quit_save_hint_dialog_cancel))
            dialog.show()

            true
        } else {
            super.beforeCloseActivity()
        }
    }

    /**
     * Any one of the four values differing from its saved copy counts as a change; toggling a
     * switch on and back off leaves no change.
     */
    private fun hasChanges(): Boolean {
        return savedReprintEnabled != reprintEnabled ||
                savedKitchenPrintType != kitchenPrintType ||
                savedTagPrintType != tagPrintType ||
                savedHoldEnabled != holdEnabled
    }

    /**
     * Writes only the values that differ, then updates each saved copy so hasChanges turns false
     * afterwards.
     */
    private fun save() {
        if (savedHoldEnabled != holdEnabled) {
            // Turning hold off while sync is on also switches sync off and stops ServerService.
            // Turning hold on also sets the hold-order flag to true, and nothing here clears that
            // flag when hold is later turned off.
            if (!holdEnabled && AppConfiguration.getInstance().isSyncEnabled()) {
                AppConfiguration.getInstance().setSyncEnabled(false)
                ServerService.stop(activity)
            }
            if (holdEnabled) AppConfiguration.getInstance().setHoldOrderEnabled(true)
            AppConfiguration.getInstance().setHoldEnabled(holdEnabled)
            savedHoldEnabled = holdEnabled
        }
        if (savedReprintEnabled != reprintEnabled) {
            AppConfiguration.getInstance().setReprintEnabled(reprintEnabled)
            savedReprintEnabled = reprintEnabled
        }
        if (savedKitchenPrintType != kitchenPrintType) {
            AppConfiguration.getInstance().setKitchenPrintType(kitchenPrintType)
            savedKitchenPrintType = kitchenPrintType
        }
        if (savedTagPrintType != tagPrintType) {
            AppConfiguration.getInstance().setTagPrintType(tagPrintType)
            savedTagPrintType = tagPrintType
        }
        ToastUtils.showResource(R.string.successfully_saved)
    }
}
