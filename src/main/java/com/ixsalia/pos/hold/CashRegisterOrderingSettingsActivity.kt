/*
 * Lets the cashier edit four ordering settings (product-type row count, a shared sort value, label
 * merging and product query) as working copies, and writes them to LQKConfiguration when the page
 * is submitted or when saving is chosen on close. Each setting has a pair of fields: the saved
 * value, read once in initView, and the working value, which dialogs and switches change through
 * the setter methods. hasChanges compares each pair. commitSettings stores each changed setting,
 * sends broadcasts for the data it affects, and copies the working value back into the saved one.
 * Turning product query on also starts a background product task behind a loading dialog.
 */
package com.ixsalia.pos.hold

import android.app.Dialog
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ixsalia.basic.RootApplication
import com.ixsalia.binding.BindingWechatDialog
import com.ixsalia.db.LQKConfiguration
import com.ixsalia.db.bpartnercharge.ProductDao
import com.ixsalia.diamond.R
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.ui.ActivityRoot
import com.ixsalia.ui.dialog.ArraySelectDialog
import com.ixsalia.ui.dialog.ConfirmDialog
import com.ixsalia.ui.dialog.LoadingDialog
import com.ixsalia.ui.dialog.SelectDialog2
import com.ixsalia.ui.togglebutton.IconFontToggleButton
import com.ixsalia.util.CommonUtil
import com.ixsalia.util.ToggleClickListener
import com.ixsalia.util.numeral.SpanUtil
import com.ixsalia.util.helpers.ToastUtils
import app.theme.ThemeHelper
import java.util.concurrent.Executors

/**
 * 收银点餐相关设置页
 */
class CashRegisterOrderingSettingsActivity : ActivityRoot() {
    /**
     * 产品类型显示行数（1 或 2）
     */
    private var productTypeLines = 0
    /**
     * Value last read from or written to LQKConfiguration; hasChanges compares it with
     * productTypeLines and commitSettings updates it.
     */
    private var savedProductTypeLines = 0
    /**
     * 所有分类、商品使用统一的排序值
     */
    private var printOrderSort = 0
    /**
     * Saved counterpart of printOrderSort, paired in the same way as the other saved fields.
     */
    private var savedPrintOrderSort = 0
    /**
     * Working state of the merge-label switch, set by both its checked listener and its row click.
     */
    private var mergeLabelEnabled = false
    private var savedMergeLabelEnabled = false
    /**
     * 点餐查询商品开关
     */
    private var queryCheckEnabled = false
    /**
     * Saved counterpart of queryCheckEnabled; a change from false to true is what triggers the
     * background task in commitSettings.
     */
    private var savedQueryCheckEnabled = false

    /**
     * Both dialogs are built on the first click of their row and reused afterwards, so later
     * clicks show the same instance.
     */
    private var typeLinesPopup: SelectDialog2<*>? = null
    private var printOrderPopup: SelectDialog2<*>? = null

    /**
     * Choices for productTypeLines; the picked string is parsed back into an Int, so "2" becomes
     * 2.
     */
    private val productTypeOptions = arrayOf("1", "2")

    /**
     * Created on the first call to startSyncTask and dropped in onDestroy.
     */
    private var loadingDialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewSetCustomTitle(R.layout.activity_cash_register_ordering_settings)
        setTitleTextView(R.string.cash_register_ordering_settings)
        // Submit commits only when some working value differs from its saved copy, and it closes
        // the page either way.
        setTitleTextViewRight(com.ixsalia.db.R.string.auth_submitButton) { v ->
            TrackViewHelper.trackViewOnClick(v)
            if (hasChanges()) {
                commitSettings()
            }
            finish()
        }

        initView()
    }

    /**
     * True if any of the four working values differs from its saved copy; switching a toggle on
     * and back off again leaves nothing to save.
     */
    private fun hasChanges(): Boolean {
        return savedProductTypeLines != productTypeLines
                || savedPrintOrderSort != printOrderSort
                || savedMergeLabelEnabled != mergeLabelEnabled
                || savedQueryCheckEnabled != queryCheckEnabled
    }

    private fun initView() {
        // Reads the stored value into both fields, so the page starts with no pending change.
        savedProductTypeLines = LQKConfiguration.getInstance().getProductTypeLines().also {
            productTypeLines = it
        }
        val lines = productTypeLines.toString()
        // Puts the index of the current value as the TextView tag, so 2 gives tag 1; a stored
        // value other than "1" or "2" leaves the tag unset, though the text still shows it.
        for (index in productTypeOptions.indices) {
            if (productTypeOptions[index] == lines) {
                findViewById<TextView>(R.id.tv_pos_cashier_product_type_lines)!!.tag = index
                break
            }
        }
        (findViewById<TextView>(R.id.tv_pos_cashier_product_type_lines)!!).text = lines
        (findViewById<LinearLayout>(R.id.ll_pos_cashier_product_type_lines)!!).tag = (findViewById<TextView>(R.id.tv_pos_cashier_product_type_lines)!!)
        (findViewById<LinearLayout>(R.id.ll_pos_cashier_product_type_lines)!!).setOnClickListener { v: View? ->
            TrackViewHelper.trackViewOnClick(v)
            if (typeLinesPopup == null) {
                typeLinesPopup = ArraySelectDialog(activity, productTypeOptions, object : SelectDialog2.SelectListener<CharSequence> {
                    override fun onSelected(d: SelectDialog2<*>, position: Int, input: CharSequence) {
                        setProductTypeLines(CommonUtil.parseInt(input.toString()))
                    }
                })
                typeLinesPopup!!.bindTo(v!!.tag as TextView, -1)
                typeLinesPopup!!.setTitle(R.string.pos_cashier_product_type_lines)
            }
            typeLinesPopup?.show()
        }

        // printOrderSort is used directly as an index into the product sort string array, so the
        // stored value must fall within that array's bounds.
        savedPrintOrderSort = LQKConfiguration.getInstance().getProductSortType().also {
            printOrderSort = it
        }
        (findViewById<TextView>(R.id.tv_printer_usage_print_order_label)!!).text = resources.getTextArray(R.array.pos_mainsetting_product_sort)[printOrderSort]
        (findViewById<TextView>(R.id.tv_printer_usage_print_order_label)!!).tag = printOrderSort
        (findViewById<LinearLayout>(R.id.ll_printer_usage_print_order_label)!!).tag = (findViewById<TextView>(R.id.tv_printer_usage_print_order_label)!!)
        (findViewById<LinearLayout>(R.id.ll_printer_usage_print_order_label)!!).setOnClickListener { v: View? ->
            TrackViewHelper.trackViewOnClick(v)
            if (printOrderPopup == null) {
                printOrderPopup = ArraySelectDialog(activity, R.array.pos_mainsetting_product_sort, object : SelectDialog2.SelectListener<CharSequence> {
                    override fun onSelected(d: SelectDialog2<*>, position: Int, input: CharSequence) {
                        // The list position is stored as the sort value, so the order of the array
                        // defines the stored numbers.
                        setPrintOrderSort(position)
                    }
                })
                printOrderPopup?.bindTo(v!!.tag as TextView, -1)
            }
            printOrderPopup?.show()
        }
        // This row only opens the hint dialog and changes no setting.
        findViewById<LinearLayout>(R.id.ll_printer_usage_print_type_label)!!.setOnClickListener { v: View? ->
            TrackViewHelper.trackViewOnClick(v)
            showSortTypeHint()
        }

        // Same load pattern as above: the saved and working values start out equal.
        savedMergeLabelEnabled = LQKConfiguration.getInstance().isProductMergeLabelEnabled().also {
            mergeLabelEnabled = it
        }
        (findViewById<IconFontToggleButton>(R.id.switch_open_product_merge_label)!!).isChecked = LQKConfiguration.getInstance().isProductMergeLabelEnabled()
        (findViewById<IconFontToggleButton>(R.id.switch_open_product_merge_label)!!).setOnCheckedChangeListener { buttonView, isChecked ->
            TrackViewHelper.trackViewOnCheckedChanged(buttonView, isChecked)
            setMergeLabelEnabled(isChecked)
        }
        // A row click toggles the switch through ToggleClickListener and then copies the resulting
        // checked state into mergeLabelEnabled.
        findViewById<LinearLayout>(R.id.ll_product_merge_label)!!.setOnClickListener(object : ToggleClickListener(activity, (findViewById<IconFontToggleButton>(R.id.switch_open_product_merge_label)!!)) {
            override fun onAfterToggle(clickView: View, responseView: View) {
                if (responseView is IconFontToggleButton) {
                    setMergeLabelEnabled(responseView.isChecked)
                }
            }
        })

        savedQueryCheckEnabled = LQKConfiguration.getInstance().isProductQueryEnabled().also {
            queryCheckEnabled = it
        }
        val productQueryCheck= findViewById<IconFontToggleButton>(R.id.product_query_check)!!
        productQueryCheck.isChecked = queryCheckEnabled
        productQueryCheck.setOnCheckedChangeListener { buttonView, isChecked ->
            TrackViewHelper.trackViewOnCheckedChanged(buttonView, isChecked)
            setQueryCheckEnabled(isChecked)
        }
        // The query switch state reaches queryCheckEnabled through its own checked listener and
        // through this row click.
        findViewById<LinearLayout>(R.id.product_query_l)!!.setOnClickListener(object : ToggleClickListener(activity, (findViewById<IconFontToggleButton>(R.id.product_query_check)!!)) {
            override fun onAfterToggle(clickView: View, responseView: View) {
                if (responseView is IconFontToggleButton) {
                    setQueryCheckEnabled(responseView.isChecked)
                }
            }
        })
    }

    /**
     * Each block writes one setting only if it changed and then resets its saved copy, so a second
     * call with no new edits writes nothing but still shows the toast.
     */
    private fun commitSettings() {
        if (savedProductTypeLines != productTypeLines) {
            LQKConfiguration.getInstance().setProductTypeLines(productTypeLines)
            // The broadcasts use a safe call on activity and are skipped if it is null; the area
            // broadcast is sent only when areas are enabled.
            activity?.let {
                it.sendBroadcast(Intent("pos_activity_change_data_producttype"))
                if (LQKConfiguration.getInstance().isAreaEnabled()) {
                    it.sendBroadcast(Intent("pos_activity_change_data_area"))
                }
            }
            savedProductTypeLines = productTypeLines
        }

        if (savedPrintOrderSort != printOrderSort) {
            // Both the product sort and the product-type sort receive the same value.
            LQKConfiguration.getInstance().setProductSortType(printOrderSort)
            LQKConfiguration.getInstance().setProductTypeSortType(printOrderSort)
            activity.sendBroadcast(Intent("pos_activity_change_data_product"))
            savedPrintOrderSort = printOrderSort
        }

        if (savedMergeLabelEnabled != mergeLabelEnabled) {
            LQKConfiguration.getInstance().setProductMergeLabelEnabled(mergeLabelEnabled)
            savedMergeLabelEnabled = mergeLabelEnabled
        }

        if (savedQueryCheckEnabled != queryCheckEnabled) {
            LQKConfiguration.getInstance().setProductQueryEnabled(queryCheckEnabled)
            // Only switching query on starts the background task; switching it off just stores the
            // flag and broadcasts.
            if (queryCheckEnabled){
                startSyncTask()
            }
            activity.sendBroadcast(Intent("pos_activity_change_data_product"))

            savedQueryCheckEnabled = queryCheckEnabled
        }

        ToastUtils.show(R.string.successfully_saved)
    }

    /**
     * 后台处理商品数据，期间显示不可取消的加载框
     */
    private fun startSyncTask() {
        //初始化loading
        if (loadingDialog == null) {
            // The loading box cannot be cancelled by the user. It closes when the background
            // task finishes, whatever its result, or when the page is destroyed.
            loadingDialog = LoadingDialog(activity)
            loadingDialog?.setCancelable(false)
        }
        loadingDialog?.show()
        // doInBackground runs the DAO work off the main thread; onPostExecute runs on the main
        // thread and closes the loading dialog whatever the result.
        object : AsyncTask<Void?, Void?, Boolean>() {
            override fun doInBackground(vararg voids: Void?): Boolean {
                // A new DAO is opened for each run and closed right after initShortcutKeys, before
                // its result is returned.
                val productDao = ProductDao(RootApplication.getInstance2())
                val result = productDao.initShortcutKeys()
                productDao.close()
                return result
            }

            override fun onPostExecute(result: Boolean?) {
                loadingDialog?.cancel()
            }
        }.executeOnExecutor(Executors.newCachedThreadPool())
    }


    /**
     * Dismisses the loading dialog and clears the field so the dialog does not outlive the page; a
     * task finishing afterwards meets null, and its cancel call does nothing.
     */
    override fun onDestroy() {
        loadingDialog?.dismiss()
        loadingDialog = null
        super.onDestroy()
    }

    /**
     * The setters change only working values; nothing reaches configuration until commitSettings
     * runs.
     */
    fun setPrintOrderSort(sort: Int) {
        printOrderSort = sort
    }

    fun setProductTypeLines(lines: Int) {
        productTypeLines = lines
    }

    /**
     * Replaces the red and black colour markers in the hint text with the themed caveat and main
     * text colours as hex strings, then shows the text with the QR image.
     */
    fun showSortTypeHint() {
        val hint = RootApplication.getAppResources().getString(R.string.to_change_type_sort_hint)
                .replace("color=\"red\"", "color=\"" + SpanUtil.HexColor.fromColor(ThemeHelper.getThemedColor(applicationContext, com.ixsalia.db.R.color.caveat_text_color)) + "\"")
                .replace("color=\"black\"", "color=\"" + SpanUtil.HexColor.fromColor(ThemeHelper.getThemedColor(applicationContext, com.ixsalia.db.R.color.main_text_color)) + "\"")
        // Returns early while the dialog is already showing, so repeated taps do not show it
        // again.
        if (bindingWechatDialog.isShowing) {
            return
        }
        bindingWechatDialog.showWithImageResource(0, com.ixsalia.db.R.drawable.assets_qr, getString(R.string.store_assistant_support_more_settings), hint)
    }

    fun setQueryCheckEnabled(queryCheck: Boolean) {
        queryCheckEnabled = queryCheck
    }

    fun setMergeLabelEnabled(enabled: Boolean) {
        mergeLabelEnabled = enabled
    }

    /**
     * With pending changes, shows a dialog and returns true to hold the close. Its confirm
     * callback leaves without saving, its cancel callback commits and then leaves, and its extra
     * callback does nothing. Without changes, the base class decides.
     */
    override fun beforeCloseActivity(): Boolean {
        if (hasChanges()) {
            ConfirmDialog(this, 1, object : ConfirmDialog.ConfirmListener {
                override fun onConfirm() {
                    finish()
                }

                override fun onCancel() {
                    commitSettings()
                    finish()
                }

                override fun onExtra() {
                }
            }).apply {
                setTitle(getString(com.ixsalia.db.R.string.pos_quit_save_hint_dialog_title))
                setLinkedMessage(getString(com.ixsalia.db.R.string.pos_quit_save_hint_dialog_msg))
                setRightButtonText(getString(com.ixsalia.db.R.string.pos_quit_save_hint_dialog_sure))
                setButtonLabel(getString(com.ixsalia.db.R.string.pos_quit_save_hint_dialog_cancel))
            }.show()
            return true
        }
        return super.beforeCloseActivity()
    }

    /**
     * Built on first use by showSortTypeHint and reused for later hints.
     */
    private val bindingWechatDialog: BindingWechatDialog by lazy { BindingWechatDialog(this) }
}
