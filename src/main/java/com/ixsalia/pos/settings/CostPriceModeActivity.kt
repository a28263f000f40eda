/*
 * Settings screen where the user picks one of three cost price modes with checkboxes and saves the
 * choice to LQKConfiguration. mode is the working selection and originalMode the stored one, and
 * both are read from configuration when the activity is built. The checkbox listeners change only
 * mode, and nothing is persisted until save runs. onCreate sets up the window, then initView ticks
 * the box for the stored mode and wires the OK button, then setListeners makes the three boxes act
 * as a single choice. Leaving with an unsaved change, or pressing OK, goes through saveDialog,
 * whose cancel path saves and whose confirm path discards.
 */
package com.ixsalia.pos.settings

import android.os.Bundle
import android.view.View
import android.view.Window
import app.theme.ThemeHelper
import com.ixsalia.db.LQKConfiguration
import com.ixsalia.diamond.R
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.ui.ActivityRoot
import com.ixsalia.ui.dialog.ConfirmDialog
import com.ixsalia.ui.layout.CheckBoxLayout
import com.ixsalia.ui.togglebutton.IconFontToggleButton
import com.ixsalia.util.CommonUtil
import com.ixsalia.util.ToggleClickListener

class CostPriceModeActivity : ActivityRoot() {

    /**
     * Working selection: the checkbox listeners update it, and only save writes it out.
     */
    var mode: Int = LQKConfiguration.getInstance().costPriceMode
    /**
     * Mode stored when the screen opened. It is compared with mode to detect unsaved changes and
     * used to restore the boxes when a change is discarded; nothing reassigns it.
     */
    var originalMode: Int = LQKConfiguration.getInstance().costPriceMode
    /**
     * Built lazily and then reused, so its listener comes from whichever of beforeCloseActivity or
     * the OK button created it first.
     */
    var saveDialog: ConfirmDialog? = null
    /**
     * Warning shown when switching to first in first out while the stored mode is average cost; it
     * is also built once and reused.
     */
    var switchDialog: ConfirmDialog? = null

    // Mode values: 0 fixed cost, 1 first in first out, 3 average cost
    fun checkCostPriceMode(selectedMode: Int) {
        // Only sets one box to checked and never clears the others; any value other than 0, 1 or 3
        // leaves every box as it is.
        when (selectedMode) {
            0 -> with(findViewById<CheckBoxLayout>(R.id.fix_cost_price_checkbox)!!) { isChecked = true }
            3 -> with(findViewById<CheckBoxLayout>(R.id.average_cost_price_checkbox)!!) { isChecked = true }
            1 -> with(findViewById<CheckBoxLayout>(R.id.first_in_first_out_cost_price_checkbox)!!) { isChecked = true }
        }
    }

    public override fun beforeCloseActivity(): Boolean {
        // Example: the stored mode is 3 and the user ticks fixed cost, so mode is 0. The values
        // differ, so the dialog is shown and true is returned instead of deferring to the
        // superclass.
        if (originalMode != mode) {
            if (saveDialog == null) {
                saveDialog = ConfirmDialog(getActivity(), object : ConfirmDialog.ConfirmListener {
                    override fun onConfirm() {
                        // Confirm closes without writing mode, which discards the change.
                        finish()
                    }

                    override fun onCancel() {
                        // Cancel persists mode, and save also finishes the activity.
                        save()
                    }

                    override fun onExtra() {}
                }).apply {
                    setLinkedMessage(getString(com.ixsalia.db.R.string.pos_is_saved))
                }
            }
            saveDialog?.show()
            return true
        }
        return super.beforeCloseActivity()
    }

    fun initView() {
        setTitleTextView(R.string.cost_price_type)
        setTitleTextViewRight(getString(com.ixsalia.db.R.string.lqj_ok), object : View.OnClickListener {
            override fun onClick(v: View?) {
                TrackViewHelper.trackViewOnClick(v)
                if (saveDialog == null) {
                    saveDialog = ConfirmDialog(getActivity(), object : ConfirmDialog.ConfirmListener {
                        override fun onConfirm() {
                            // Discard path: restore mode, then clear all three boxes first,
                            // because checkCostPriceMode only ticks one box.
                            mode = originalMode
                            with(findViewById<CheckBoxLayout>(R.id.fix_cost_price_checkbox)!!) { isChecked = false }
                            with(findViewById<CheckBoxLayout>(R.id.average_cost_price_checkbox)!!) { isChecked = false }
                            with(findViewById<CheckBoxLayout>(R.id.first_in_first_out_cost_price_checkbox)!!) { isChecked = false }
                            checkCostPriceMode(mode)
                        }

                        override fun onCancel() {
                            save()
                        }

                        override fun onExtra() {}
                    }).apply {
                        setLinkedMessage(getString(com.ixsalia.db.R.string.pos_is_saved))
                    }
                }
                // Shown even when mode still equals originalMode.
                saveDialog?.show()
            }
        })
        checkCostPriceMode(mode)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The custom title must be requested before setContentView, and the title layout can only
        // be applied with setFeatureInt after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE)
        setContentView(R.layout.activity_cost_price_mode)
        window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, com.ixsalia.db.R.layout.pos_title)
        CommonUtil.setupWindow(this)
        initView()
        setListeners()
    }

    fun save() {
        // Persists the working selection. originalMode is left unchanged, and the activity
        // finishes straight after.
        LQKConfiguration.getInstance().costPriceMode = mode
        CommonUtil.showToastById(R.string.pos_stock_inventory_submit_success)
        finish()
    }

    fun setListeners() {
        findViewById<CheckBoxLayout>(R.id.first_in_first_out_cost_price_checkbox)!!.setLabelColor(
            ThemeHelper.getThemedColor(this, com.ixsalia.db.R.color.main_text_color))
        findViewById<CheckBoxLayout>(R.id.first_in_first_out_cost_price_checkbox)!!.setOnRootClickListener(object : ToggleClickListener(activity, findViewById<CheckBoxLayout>(R.id.first_in_first_out_cost_price_checkbox)!!.checkBox) {
            override fun onAfterToggle(clickView: View, responseView: View) {
                // Only a change to checked is handled; unchecking a box leaves mode as it was.
                if (responseView is IconFontToggleButton && responseView.isChecked) {
                    // The warning depends on the stored mode, not the working one. With a stored
                    // 3, ticking this box asks first; with a stored 0, it switches at once even if
                    // the user had picked average cost in between.
                    if (originalMode == 3) {
                        if (switchDialog == null) {
                            switchDialog = ConfirmDialog(this@CostPriceModeActivity.activity, object : ConfirmDialog.ConfirmListener {
                                override fun onConfirm() {
                                    // Confirm backs out of the switch by unticking this box, and
                                    // mode keeps its previous value.
                                    with(findViewById<CheckBoxLayout>(R.id.first_in_first_out_cost_price_checkbox)!!) { isChecked = false }
                                }

                                override fun onCancel() {
                                    with(findViewById<CheckBoxLayout>(R.id.fix_cost_price_checkbox)!!) { isChecked = false }
                                    with(findViewById<CheckBoxLayout>(R.id.average_cost_price_checkbox)!!) { isChecked = false }
                                    // Cancel carries out the switch with the same steps as the
                                    // branch below.
                                    mode = 1
                                    CommonUtil.showToastById(R.string.this_item_has_been_selected)
                                }

                                override fun onExtra() {}
                            })
                            switchDialog?.setLinkedMessage(getString(R.string.switch_cost_price_warning))
                            switchDialog?.setRightButtonText(getString(R.string.sure_to_switch))
                        }
                        switchDialog?.show()
                    } else {
                        with(findViewById<CheckBoxLayout>(R.id.fix_cost_price_checkbox)!!) { isChecked = false }
                        with(findViewById<CheckBoxLayout>(R.id.average_cost_price_checkbox)!!) { isChecked = false }
                        mode = 1
                        CommonUtil.showToastById(R.string.this_item_has_been_selected)
                    }
                }
            }
        })

        findViewById<CheckBoxLayout>(R.id.fix_cost_price_checkbox)!!.setLabelColor(
            ThemeHelper.getThemedColor(this, com.ixsalia.db.R.color.main_text_color))
        findViewById<CheckBoxLayout>(R.id.fix_cost_price_checkbox)!!.setOnRootClickListener(object : ToggleClickListener(activity, findViewById<CheckBoxLayout>(R.id.fix_cost_price_checkbox)!!.checkBox) {
            override fun onAfterToggle(clickView: View, responseView: View) {
                // Fixed cost needs no warning: the other two boxes are unticked and mode becomes
                // 0.
                if (responseView is IconFontToggleButton && responseView.isChecked) {
                    with(findViewById<CheckBoxLayout>(R.id.first_in_first_out_cost_price_checkbox)!!) { isChecked = false }
                    with(findViewById<CheckBoxLayout>(R.id.average_cost_price_checkbox)!!) { isChecked = false }
                    mode = 0
                    CommonUtil.showToastById(R.string.this_item_has_been_selected)
                }
            }
        })

        findViewById<CheckBoxLayout>(R.id.average_cost_price_checkbox)!!.setLabelColor(
            ThemeHelper.getThemedColor(this, com.ixsalia.db.R.color.main_text_color))
        findViewById<CheckBoxLayout>(R.id.average_cost_price_checkbox)!!.setOnRootClickListener(object : ToggleClickListener(activity, findViewById<CheckBoxLayout>(R.id.average_cost_price_checkbox)!!.checkBox) {
            override fun onAfterToggle(clickView: View, responseView: View) {
                // Average cost likewise switches at once, setting mode to 3.
                if (responseView is IconFontToggleButton && responseView.isChecked) {
                    with(findViewById<CheckBoxLayout>(R.id.first_in_first_out_cost_price_checkbox)!!) { isChecked = false }
                    with(findViewById<CheckBoxLayout>(R.id.fix_cost_price_checkbox)!!) { isChecked = false }
                    mode = 3
                    CommonUtil.showToastById(R.string.this_item_has_been_selected)
                }
            }
        })
    }
}
