/*
 * Screen for setting up payment methods, with subclasses supplying the data source, the default
 * entries and how non-custom types are saved. An OtherAdapter list shows the default pay types
 * first, then the ones loaded by loadPayTypes. Adding, editing or deleting through
 * PayTypeEditDialog reloads that list via loadQrCode. Rows record their own toggles in each
 * PayType's isChange flag. The title-bar submit button calls save only when hasChanges finds a
 * flagged entry, and the activity then finishes.
 */
package com.ixsalia.setting

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import com.ixsalia.basic.RootApplication
import com.ixsalia.db.LQKConfiguration
import com.ixsalia.db.bpartnercharge.AccountDao
import com.ixsalia.db.entity.PayType
import com.ixsalia.diamond.R
import com.ixsalia.pos.PayTypeEditDialog
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.ui.dialog.ConfirmDialog
import com.ixsalia.ui.togglebutton.IconFontToggleButton
import com.ixsalia.util.helpers.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 付款方式设置基类
 */
abstract class BasePaymentActivity : PaymentDetailActivity() {
    /**
     * Created in initClickListeners; until then loadQrCode does nothing and the list has no
     * adapter.
     */
    private var adapter: OtherAdapter? = null
    private var payTypeController: PayTypeEditDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleTextView(R.string.all_payment_methods)
        (getViewById(R.id.rl_all_payment) as LinearLayout).visibility = View.VISIBLE
        (getViewById(R.id.rl_other) as RelativeLayout).visibility = View.GONE
        // Submit saves only when some row was toggled; otherwise it just closes the screen.
        setTitleTextViewRight(com.ixsalia.db.R.string.auth_submitButton) { v ->
            TrackViewHelper.trackViewOnClick(v)
            if (hasChanges()) {
                save()
            }
            finish()
        }
        initClickListeners()
    }

    private val viewCache = HashMap<Int, View?>()
    /**
     * Caches findViewById results by id, but a null result counts as a miss and is looked up again
     * on the next call.
     */
    fun getViewById(viewId: Int): View? {
        var view = viewCache[viewId]
        if (view == null) {
            view = findViewById(viewId)
            viewCache[viewId] = view
        }
        return view
    }

    // region 抽象方法

    /**
     * 为 false 且未确认过提示时, 添加支付方式前先弹出提示
     */
    abstract val merchantTypeName: Boolean

    /**
     * 显示添加支付方式按钮布局(ui)
     */
    abstract fun isAddPayTypeVisible(paySize: Int): Boolean

    /**
     * 加载支付方式
     */
    abstract suspend fun loadPayTypes(): ArrayList<PayType>

    /**
     * 默认支付方式
     */
    abstract val bindingWechatDialog: ArrayList<PayType>

    /**
     * 保存有改动后回调
     */
    abstract fun waitingDialog()

    /**
     * 保存非自定义支付方式
     */
    abstract fun savePayType(payType: PayType)
    // endregion

    // region 初始化视图
    private fun initClickListeners() {
        // This listener is replaced when the same view gets a second click listener further down.
        val addNewPay = getViewById(R.id.add_pay_type) as RelativeLayout
        addNewPay.setOnClickListener { v ->
            TrackViewHelper.trackViewOnClick(v)
            // When merchantTypeName is false and the pay-type setting flag is off, the confirm
            // dialog from exit() is shown instead of the editor.
            if (!merchantTypeName) {
                if (!LQKConfiguration.getInstance().isPayTypeSettingEnabled()) {
                    exit()
                    return@setOnClickListener
                }
            }
            // Id 0 with a null name opens the editor for a new entry, passing the adapter's
            // current editMode.
            payTypeController?.showForEdit(0, null, adapter!!.editMode)
        }

        // The adapter must exist before the dialog listener below can refresh anything, because
        // loadQrCode skips its work while adapter is null.
        adapter = OtherAdapter(activity, bindingWechatDialog,
                addPayTypeVisibility = { size ->
                    (getViewById(R.id.add_pay_type) as RelativeLayout).visibility = if (isAddPayTypeVisible(size)) View.VISIBLE else View.GONE
                },
                editPayTypeCustom = { id, name, isCustom ->
                    payTypeController?.showForEdit(id, name, isCustom)
                }
        )

        // Every successful add, delete or update reloads the whole list from loadPayTypes.
        payTypeController = PayTypeEditDialog(this).apply {
            setListener(object : PayTypeEditDialog.PayTypeListener {
                override fun onAdded(isAdd: Boolean, id: Long, name: String) {
                    if (isAdd) {
                        loadQrCode()
                    }
                }

                override fun onDeleted(isSuccess: Boolean, id: Long, name: String) {
                    if (isSuccess) {
                        loadQrCode()
                    }
                }

                override fun onUpdated(isSuccess: Boolean, id: Long, name: String) {
                    if (isSuccess) {
                        loadQrCode()
                    }
                }
            })
        }

        val addPayTypeButton = getViewById(R.id.add_pay_type) as RelativeLayout?
        addPayTypeButton?.setOnClickListener { v: View? ->
            TrackViewHelper.trackViewOnClick(v)
            if (!merchantTypeName) {
                if (!LQKConfiguration.getInstance().isPayTypeSettingEnabled()) {
                    exit()
                    return@setOnClickListener
                }
            }
            payTypeController?.showForEdit(0, null, adapter!!.editMode)
        }
        // The list is filled in a coroutine, and the ListView is attached only after that first
        // load has run.
        launch {
            loadQrCode()
            (getViewById(R.id.pay_other_listview) as ListView).adapter = adapter
        }
    }

    /**
     * Confirming turns the pay-type setting flag on, so later add clicks skip this prompt, and
     * then opens the add editor straight away. Cancel and dismiss leave the flag unchanged.
     */
    private fun exit() {
        val pcd = ConfirmDialog(this, 3, object : ConfirmDialog.ConfirmListener {
            override fun onConfirm() {
                LQKConfiguration.getInstance().setPayTypeSettingEnabled(true)
                payTypeController!!.showForEdit(0, null, adapter!!.editMode)
            }

            override fun onCancel() {}

            override fun onDismiss() {}
        })
        // With setCancelable(false) the dialog cannot be dismissed by a tap outside it or by the
        // back button.
        pcd.setCancelable(false)
        pcd.setTitleText(getString(R.string.purchases_new_exit_all))
        pcd.setMessageText(getString(R.string.create_pay_type_tip))
        val button: Button = pcd.primaryButton
        button.text = getString(R.string.StartScreen_UPDATE_INFO_OK)
        pcd.show()
    }

    /**
     * Rebuilds the adapter contents: the loaded list replaces data and editMode becomes true only
     * if it is non-empty. The visibility callback gets the loaded count before the defaults are
     * prepended. For example, with 3 loaded and 2 defaults, it is called with 3 and the list shows
     * 5 rows, defaults first.
     */
    fun loadQrCode() {
        adapter?.let { adapter ->
            launch {
                val loaded = loadPayTypes()
                adapter.data.clear()
                adapter.data = loaded
                adapter.editMode = adapter.data.isNotEmpty()
                adapter.addPayTypeVisibility.invoke(adapter.data.size)
                adapter.data.addAll(0, adapter.defaultPayTypes)
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * 查看是否切换过
     */
    private fun hasChanges(): Boolean {
        // Scans every row, defaults included, and returns true at the first entry whose isChange
        // is set.
        val data = adapter!!.data
        for (payType in data) {
            if (payType.isChange) {
                return true
            }
        }
        return false
    }

    /**
     * Changed custom types are gathered and written in one batch; every other changed type goes to
     * savePayType one at a time.
     */
    private fun save() {
        var isChange = false
        launch {
            val hangPaySet = ArrayList<PayType>()
            adapter!!.data.forEach { payType ->
                if (payType.isChange) {
                    if (payType.isCustomPayType) {
                        hangPaySet.add(payType)
                    } else {
                        savePayType(payType)
                    }
                    isChange = true
                }
            }
            // A toast is shown only when there were custom types to batch-save; the result of
            // savePayType is not reported here.
            if (hangPaySet.isNotEmpty()) {
                if (saveCustomPayTypes(hangPaySet)) {
                    ToastUtils.showResource(R.string.save_success)
                } else {
                    ToastUtils.showResource(com.ixsalia.db.R.string.save_settings_failed)
                }
            }
            // waitingDialog runs once when at least one entry of either kind was changed.
            if (isChange) {
                waitingDialog()
            }
        }
    }

    /**
     * Runs on the IO dispatcher, opening a fresh AccountDao, saving the whole list and closing it
     * before the saveAll result is returned.
     */
    suspend fun saveCustomPayTypes(payTypeList: ArrayList<PayType>): Boolean = withContext(Dispatchers.IO) {
        val ad = AccountDao(RootApplication.getInstance())
        val result = ad.saveAll(payTypeList)
        ad.close()
        result
    }

    //endregion
    /**
     * 支付方式列表适配器
     */
    private class OtherAdapter(
            private val content: Context,
            private val defaultPayTypeDefault: ArrayList<PayType>,
            val addPayTypeVisibility: ((Int) -> Unit),
            val editPayTypeCustom: (Long, String, Boolean) -> Unit
    ) : BaseAdapter() {
        /**
         * Keeps its own copy of the default list, so each reload can prepend it again after data
         * is replaced.
         */
        internal val defaultPayTypes = ArrayList<PayType>()
        internal var data: ArrayList<PayType> = ArrayList()
        internal var editMode: Boolean = false

        init {
            defaultPayTypes.addAll(defaultPayTypeDefault)
        }

        override fun getCount(): Int {
            return data.size
        }

        override fun getItem(position: Int): PayType {
            return data[position]
        }

        /**
         * Every row reports id 0.
         */
        override fun getItemId(position: Int): Long {
            return 0
        }

        /**
         * Uses the view-holder pattern: a new row is inflated and wired once, and a recycled row
         * reuses the Holder kept in its tag and only rebinds the current PayType.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var holder: Holder
            var convertView: View? = convertView
            if (convertView == null) {
                convertView = View.inflate(content, R.layout.pos_other_paytype_setting_other_item, null)
                val selectedButton: IconFontToggleButton = convertView.findViewById<IconFontToggleButton>(com.ixsalia.db.R.id.selected)!!
                val name = convertView.findViewById<View>(com.ixsalia.db.R.id.name) as TextView
                val update = convertView.findViewById<View>(R.id.update)!!
                convertView.setOnClickListener(toggleClickListener)
                holder = Holder(selectedButton, name, update)
                update.tag = holder
                // The edit button reads the Holder from its own tag, so it always edits the
                // PayType bound most recently to that row.
                update.setOnClickListener { v ->
                    TrackViewHelper.trackViewOnClick(v)
                    val holder = v.tag as Holder
                    val payType = holder.payType!!
                    editPayTypeCustom.invoke(payType.ID, payType.name, editMode)
                }
                convertView.tag = holder
            } else {
                holder = convertView.tag as Holder
            }
            val payType = getItem(position)
            holder.payType = payType
            holder.selectedToggle.isChecked = payType.selectedNow
            holder.nameView.text = payType.name
            // Only custom pay types show the edit button.
            holder.updateView.visibility = if (payType.isCustomPayType) View.VISIBLE else View.GONE
            return convertView
        }

        /**
         * One shared listener serves every row; it finds the row's PayType through the Holder kept
         * in the clicked view's tag.
         */
        private object toggleClickListener : View.OnClickListener {
            override fun onClick(v: View) {
                TrackViewHelper.trackViewOnClick(v)
                val holder: Holder = v.tag as Holder
                val payType = holder.payType!!
                val selectedToggle = holder.selectedToggle
                // The toggle state comes from the value returned by PayType.toggle().
                selectedToggle.isChecked = payType.toggle()
            }
        }

        inner class Holder(
                val selectedToggle: IconFontToggleButton,
                val nameView: TextView,
                val updateView: View
        ) {
            /**
             * Rebound on every getView call, so it always refers to the item currently shown in
             * the row.
             */
            internal var payType: PayType? = null
        }
    }
}
