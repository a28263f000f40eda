/*
 * Runs a full-screen coupon dialog with two tabs: one checks a typed code and verifies its
 * certificates, the other lists verified coupons and lets each be reversed. On the check tab,
 * launchPrepareCheck posts the code and bindQueryResult stores the reply in certificates and
 * queryResult. One certificate is verified at once; several open the selection panel, where the
 * count stepper and confirm button pick how many to verify. launchVerification then posts them and
 * handleVerifySuccess passes the result to the parent fragment's DialogListener and closes the
 * dialog. Each request runs on Dispatchers.IO inside lifecycleScope between showLoading and
 * hideLoading, and resetState clears the stored query.
 */
package com.ixsalia.main.module.coupon.dy

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.annotation.StringRes
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.tabs.TabLayout
import com.ixsalia.basic.RootApplication
import com.ixsalia.db.entity.BindProducts
import com.ixsalia.db.entity.CertificateInfo
import com.ixsalia.db.entity.CertificateV2
import com.ixsalia.db.entity.DyPrepareCheckResponse as PrepareCheckResponse
import com.ixsalia.db.entity.ProductEntity
import com.ixsalia.db.productext.ChargeRecordDb
import com.ixsalia.diamond.R
import com.ixsalia.diamond.databinding.PosActivityDyCouponDialogBinding
import com.ixsalia.main.KeyPadHelper
import com.ixsalia.main.module.coupon.dy.model.viewmodel.DyCouponSharedViewModel
import com.ixsalia.newopentable.order.OpenTableRequestUtil
import com.ixsalia.newpay.PayConstant
import com.ixsalia.pos.core.ServerUrls
import com.ixsalia.util.CommonUtil
import com.ixsalia.util.helpers.JsonUtils2
import com.ixsalia.util.helpers.SoftInputUtils
import com.ixsalia.util.helpers.ToastUtils
import com.ixsalia.util.network.ApiClient
import app.view.clicklistener.setClickListener
import app.jaldevia.TrackLogger
import app.theme.ThemeHelper
import com.squareup.moshi.Types
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.util.ArrayList
import java.util.Date

/**
 * mContext supplies strings, the input method service and soft-keyboard calls.
 * dyCouponSharedViewModel.isSettlementStepZero decides whether verification must first resolve the
 * coupon's bound products from the local database.
 */
class PosActivityDyCouponDialog(
    val mContext: Activity,
    val dyCouponSharedViewModel: DyCouponSharedViewModel
) : DialogFragment(), CoroutineScope by MainScope() {
    /**
     * Stays null when the parent fragment is not a DialogListener, so every use is null-checked.
     * Loading indicators and the verified-coupon callback are then skipped.
     */
    private var listener: DialogListener? = null
    private var binding: PosActivityDyCouponDialogBinding? = null
    /**
     * Holds the certificates from the last prepare-check. The plus button caps the count at this
     * size, and the confirm button verifies the first count entries.
     */
    private var certificates: List<CertificateV2>? = null
    /**
     * The last prepare-check reply; launchVerification reads verify_token and bindProducts from
     * it.
     */
    private var queryResult: PrepareCheckResponse? = null
    private val adapter: DyCouponListAdapter by lazy { DyCouponListAdapter() }
    /**
     * Stores each field's focus state as a Boolean in its tag. resetInputsDelayed reads tag ==
     * true to decide whether to raise the soft keyboard.
     */
    private val focusListener =
        View.OnFocusChangeListener { v: View, hasFocus: Boolean -> v.tag = hasFocus }

    interface DialogListener {
        fun hideLoading()
        fun showLoading()
        /**
         * Receives the verified certificates stamped with orderNo. productList is null unless the
         * view model is at settlement step zero.
         */
        fun onCouponVerified(
            certificatesV2: List<CertificateV2>,
            orderNo: String,
            productList: ArrayList<ProductEntity>?
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // If the parent does not implement DialogListener, the cast failure is swallowed and
            // the dialog keeps working with a null listener.
            listener = parentFragment as DialogListener
        } catch (e: ClassCastException) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(
            STYLE_NO_FRAME,
            com.ixsalia.db.R.style.dialog_fullscreenTranslucent
        )
        // Back press and outside taps cannot close the dialog. Only iconClose and a successful
        // verification dismiss it.
        isCancelable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.pos_activity_dy_coupon_dialog, container)
        binding = PosActivityDyCouponDialogBinding.bind(view)
        // Tabs and the recycler must exist before resetState, which selects tab 0 and clears the
        // adapter.
        setupTabs()
        setupRecycler()
        setupInputs()
        // The first tab added is auto-selected before the listener is attached, so select() on it
        // only reaches onTabReselected. That is why resetState calls resetInputsDelayed itself.
        resetState()
        return view
    }

    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
    }

    private fun resetState() {
        val binding = binding ?: return
        // Runs after a 300 ms post, so the cleared fields appear after the view is laid out.
        resetInputsDelayed()
        val tabAt = binding.tabLayoutDyCoupon.getTabAt(0)
        tabAt?.select()
        adapter.setNewData(ArrayList())
        // Clearing both fields makes the plus button's limit 0 and skips the confirm button until
        // a new prepare-check succeeds.
        certificates = null
        queryResult = null
    }

    private fun setupInputs() {
        KeyPadHelper.enableEditTexts(dialog?.window, binding?.edtDyCouponNum, binding?.edtDyCoupon)
        binding?.run {
            // Tags start false, so no keyboard is raised until the focus listener records real
            // focus.
            edtDyCouponNum.tag = false
            edtDyCouponNum.onFocusChangeListener = focusListener
            edtDyCoupon.tag = false
            edtDyCoupon.onFocusChangeListener = focusListener
            with(iconClose) {
                setClickListener {
                    // Hides the soft keyboard before dismissing so it does not stay over the
                    // screen underneath.
                    val imm = mContext
                        .getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(it.windowToken, 0)
                    dismiss()
                }
            }
            with(btnOK) {
                setClickListener {
                    // Hides any selection panel left from an earlier multi-certificate result
                    // before the new query.
                    llDyCouponSelect.visibility = View.GONE
                    val code = edtDyCoupon.text.toString().trim()
                    // A blank or whitespace-only code only shows a toast; no request is sent.
                    if (TextUtils.isEmpty(code)) {
                        ToastUtils.instance.showText(getString(R.string.pos_dy_code_not_empty))
                    } else {
                        launchPrepareCheck(code)
                    }
                }
            }
            //确认并核销
            with(tvDyCouponSelectUse) {
                setClickListener {
                    // Local copy lets the nullable field be smart-cast inside the lambda.
                    val certificates = certificates
                    val num = CommonUtil.parseInt(edtDyCouponNum.text.toString().trim())
                    if (certificates != null) {
                        val list: MutableList<CertificateV2> = ArrayList()
                        // Example: 3 certificates and a count of 2 verify certificates[0] and [1].
                        // A count above the size does nothing.
                        if (num <= certificates.size) {
                            var i = 0
                            while (i < num) {
                                list.add(certificates[i])
                                i++
                            }
                            launchVerification(list)
                        }
                    }
                }
            }
            with(edtDyCouponAdd) {
                setClickListener {
                    val curText = edtDyCouponNum.text.toString().trim()
                    // Example: the field shows 2 with 3 certificates, so 3 is accepted. The next
                    // click gives 4 > 3 and shows the maximum toast. With no query result the max
                    // is 0, so every increment is refused.
                    val num = CommonUtil.parseInt(curText) + 1
                    val max = certificates?.size ?: 0
                    if (num > max) {
                        ToastUtils.instance.showText(getString(R.string.pos_dy_conpon_add_max))
                        return@setClickListener
                    }
                    edtDyCouponNum.setText(num.toString())
                }
            }
            with(edtDyCouponMinus) {
                setClickListener {
                    val num = CommonUtil.parseInt(edtDyCouponNum.text.toString().trim()) - 1
                    // Example: from 1 the new value is 0, which is refused, so the stepper never
                    // goes below 1.
                    if (num <= 0) {
                        ToastUtils.instance.showText(getString(R.string.pos_dy_conpon_minus_min))
                        return@setClickListener
                    }
                    edtDyCouponNum.setText(num.toString())
                }
            }
            // Touching the code field calls disableEditTexts on both fields. Returning false lets
            // the EditText still handle the touch for focus and cursor.
            edtDyCoupon.setOnTouchListener { v: View?, event: MotionEvent? ->
                KeyPadHelper.disableEditTexts(
                    dialog?.window, binding?.edtDyCouponNum, binding?.edtDyCoupon
                )
                false
            }
        }
    }

    /**
     * The String tag set here is what onTabSelected switches on.
     */
    private fun createTab(
        layout: TabLayout,
        @PayConstant.PAY_MODE tag: String,
        @StringRes stringRes: Int
    ): TabLayout.Tab {
        val tab = layout.newTab()
        tab.tag = tag
        tab.text = mContext.getString(stringRes)
        return tab
    }

    private fun setupTabs() {
        val tabLayout = binding?.tabLayoutDyCoupon ?: return
        // "check" and "check_undo" must match the branches in onTabSelected; an unmatched tag
        // changes no panel.
        tabLayout.addTab(createTab(tabLayout, "check", R.string.tab_layout_dy_coupon_check))
        tabLayout.addTab(
            createTab(
                tabLayout,
                "check_undo",
                R.string.tab_layout_dy_coupon_check_undo
            )
        )
        val selectedColor =
            ThemeHelper.getThemedColor(tabLayout.context, com.ixsalia.db.R.color.caveat_text_color)
        val textColor = ThemeHelper.getThemedColor(tabLayout.context, com.ixsalia.db.R.color.main_text_color)
        // The first argument is the normal text color, the second the selected one. The selected
        // color is reused for the indicator.
        tabLayout.setTabTextColors(textColor, selectedColor)
        tabLayout.setSelectedTabIndicatorColor(selectedColor)
        val onTabSelectedListener: TabLayout.OnTabSelectedListener = object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {}
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabSelected(tab: TabLayout.Tab) {
                when (tab.tag) {
                    "check" -> {
                        //显示验券面板
                        binding?.run {
                            flDyCouponCheck.visibility = View.VISIBLE
                            llCouponList.visibility = View.GONE
                        }
                        // Returning to the check tab clears both inputs and resets the count to 1.
                        resetInputsDelayed()
                    }

                    "check_undo" -> {
                        //显示已验券列表
                        binding?.run {
                            flDyCouponCheck.visibility = View.GONE
                            llCouponList.visibility = View.VISIBLE
                        }
                        // The list is fetched again on every switch to this tab, not cached.
                        fetchCouponList()
                    }
                }
            }
        }
        tabLayout.addOnTabSelectedListener(onTabSelectedListener)
    }

    private fun setupRecycler() {
        binding?.run {
            rvCouponList.layoutManager = LinearLayoutManager(mContext)
            rvCouponList.adapter = adapter
        }
        adapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.tv_dy_coupon_reverse) {
                // position indexes the adapter's current data, which fetchCouponList replaces on
                // each refresh.
                val couponInfo = adapter.data[position]
                launchReverseCoupon(couponInfo.certificateId)
            }
        }
    }

    private fun bindQueryResult(result: PrepareCheckResponse) {
        queryResult = result
        // The query is stored before branching, so the count stepper and confirm button see these
        // certificates.
        certificates = result.certificates_v2
        val certificates = certificates
        if (null != certificates) {
            // One certificate is verified immediately without the selection panel. An empty list
            // shows the query-failed toast. A null list does nothing.
            if (certificates.size == 1) {
                launchVerification(listOf(certificates[0]))
            } else if (certificates.size > 1) {
                showSkuInfo(certificates)
            } else {
                showMessage(getString(R.string.pos_dy_conpon_query_fail))
            }
        }
    }

    /**
     * True only when bindProducts is non-null and non-empty; otherwise it toasts and returns
     * false.
     */
    private fun validateBoundProducts(): Boolean = if (queryResult?.bindProducts?.isNotEmpty() == true) {
        true
    } else {
        ToastUtils.instance.showText(getString(R.string.pos_dou_yin_not_link_product))
        false
    }

    private fun showReverseSuccess() {
        // Refreshes the list so the reversed coupon's new state is shown.
        fetchCouponList()
        ToastUtils.instance.showText(getString(R.string.pos_dy_coupon_reverse_success))
    }

    private fun fetchCouponList() {
        lifecycleScope.launch {
            if (listener != null) {
                listener!!.showLoading()
            }
            val response =
                withContext(Dispatchers.IO) {
                    ApiClient.postJson(
                        OpenTableRequestUtil.RequestParamsFactory.create(),
                        ServerUrls.dyCouponList()
                    ).also {
                        TrackLogger.trackInfoLog(
                            "dyCouponList",
                            "result:${it}"
                        )
                    }
                }
            if (listener != null) {
                listener!!.hideLoading()
            }

            // When isResult is false, the server's message is shown and the list is left as it
            // was.
            if (response.lqkResponse.isResult) {
                val result = response.data as String
                try {
                    // Parses the JSON text as an ArrayList of CertificateInfo. A null parse fails
                    // the !! and shows the parsing-error toast, like malformed JSON.
                    val couponList = JsonUtils2.fromJson<List<CertificateInfo>>(
                        result,
                        Types.newParameterizedType(
                            ArrayList::class.java,
                            CertificateInfo::class.java
                        )
                    )!!
                    updateAdapterData(couponList)
                } catch (e: Exception) {
                    showMessage(getString(R.string.parsing_exception))
                }
            } else {
                showMessage(response.lqkResponse.message)
            }
        }
    }

    private fun updateAdapterData(list: List<CertificateInfo>) {
        adapter.setNewData(list)
    }

    /**
     * Captures binding at call time and returns early if the view is gone. The runnable fires 300
     * ms later.
     */
    private fun resetInputsDelayed() {
        val binding = binding ?: return
        binding.edtDyCoupon.postDelayed(
            {
                binding.run {
                    with(edtDyCouponNum) {
                        // The count goes back to 1, matching the minimum the minus button allows.
                        setText("1")
                        requestFocus()
                        // only bring up the soft keyboard when the field reports focus
                        if (tag == true) SoftInputUtils.instance.showSoftInput(mContext, this)
                    }
                    KeyPadHelper.enableEditTexts(
                        dialog?.window,
                        this@PosActivityDyCouponDialog.binding?.edtDyCouponNum
                    )
                    // The code field takes focus last, so it holds focus when the reset ends.
                    with(edtDyCoupon) {
                        setText("")
                        requestFocus()
                        if (tag == true) SoftInputUtils.instance.showSoftInput(mContext, this)
                    }
                }
            },
            300
        )
    }

    private fun launchReverseCoupon(certificateId: String) {
        lifecycleScope.launch {
            if (listener != null) {
                listener!!.showLoading()
            }
            val response =
                withContext(Dispatchers.IO) {
                    val params =
                        OpenTableRequestUtil.RequestParamsFactory.create()
                    // The reversal request carries only the certificateId from the tapped list
                    // row.
                    params.put("certificateId", certificateId)
                    ApiClient.postJson(
                        params,
                        ServerUrls.dyCouponReverse()
                    ).also {
                        TrackLogger.trackInfoLog(
                            "dyCouponReverse",
                            "certificateId:$certificateId,result:$it"
                        )
                    }
                }
            if (listener != null) {
                listener!!.hideLoading()
            }
            // On success the list is refreshed and a success toast shown. Both outcomes are
            // written to the important log.
            if (response.lqkResponse.isResult) {
                showReverseSuccess()
                TrackLogger.trackImportantLog("[DouYinCoupon] CouponReverse success:true: ", certificateId)
            } else {
                showToast(response.lqkResponse.message)
                TrackLogger.trackImportantLog("[DouYinCoupon] CouponReverse fail: ", response.lqkResponse.message)
            }
        }
    }

    private fun launchPrepareCheck(code: String) {
        lifecycleScope.launch {
            if (listener != null) {
                listener!!.showLoading()
            }
            val response =
                withContext(Dispatchers.IO) {
                    val params =
                        OpenTableRequestUtil.RequestParamsFactory.create()
                    // The trimmed code from edtDyCoupon is sent as "code"; the reply decides
                    // between direct verification and the selection panel.
                    params.put("code", code)
                    ApiClient.postJson(
                        params,
                        ServerUrls.dyPrepareCheck()
                    ).also {
                        TrackLogger.trackInfoLog(
                            "dyPrepareCheck",
                            "code:$code,result:$it"
                        )
                    }
                }
            if (listener != null) {
                listener!!.hideLoading()
            }
            if (response.lqkResponse.isResult) {
                // Only the parse sits inside the try. A parse failure or null result shows the
                // parsing-error toast, and queryResult keeps its old value.
                val result = response.data as String
                try {
                    val prepareCheckResponse =
                        JsonUtils2.fromJson(
                            result,
                            PrepareCheckResponse::class.java
                        )!!
                    bindQueryResult(prepareCheckResponse)
                } catch (e: Exception) {
                    showMessage(getString(R.string.parsing_exception))
                }
            } else {
                showMessage(response.lqkResponse.message)
            }
        }
    }

    private fun showToast(msg: String) {
        ToastUtils.instance.showText(msg)
    }

    /**
     * 显示错误信息
     *
     * @param msg 错误信息
     */
    private fun showMessage(msg: String) {
        ToastUtils.instance.showText(msg)
    }

    /**
     * The panel shows only the first certificate's sku title and coupon_pay_amount. The count
     * stepper picks how many of the list are verified.
     */
    private fun showSkuInfo(skuInfoEntities: List<CertificateV2>) {
        binding?.apply {
            llDyCouponSelect?.isVisible = true
            tvSelectName?.text = skuInfoEntities[0].sku.title
            title?.text = skuInfoEntities[0].amount.coupon_pay_amount.toString()
        }
    }

    private fun loadBoundProducts(boundProducts: List<BindProducts>?): ArrayList<ProductEntity>? {
        // Returns null for a null or empty binding list without opening the database.
        val productIds = boundProducts?.takeIf { it.isNotEmpty() }
            ?.map { it.productId } ?: return null
        val chargeRecordDb = ChargeRecordDb(RootApplication.getInstance2())
        // Loads matching local products by id; the database is closed right after the read.
        val datas = chargeRecordDb.getProductsByIds(productIds)
        chargeRecordDb.close()
        return datas
    }

    /**
     * In step-zero mode, verification needs bound products in the query and matching local
     * products, or it stops before any request. Otherwise no product list is prepared.
     */
    private fun launchVerification(certificates: List<CertificateV2>) {
        lifecycleScope.launch {
            if (dyCouponSharedViewModel.isSettlementStepZero() && !validateBoundProducts()) {
                return@launch
            }
            listener?.showLoading()
            // The order number is made locally before the request. It is sent to the server and
            // stamped on each verified certificate, so both sides share it.
            val orderNo = CommonUtil.generateOrderNo(true, Date())
            val orderList = if (dyCouponSharedViewModel.isSettlementStepZero()){
                // A missing or empty local product list shows a toast, clears the loading state
                // and aborts before any network call.
                loadBoundProducts(queryResult?.bindProducts)?.takeIf { it.isNotEmpty() } ?: let{
                    // 当前商品未录入到POS,请先录入
                    ToastUtils.instance.showText(getString(R.string.pos_dou_yin_link_product_not_exist))
                    listener?.hideLoading()
                    return@launch
                }
            }else{
                null
            }

            val response =
                withContext(Dispatchers.IO) {
                    // Each certificate becomes an object with encrypted_code and certificate_id,
                    // all sent as one "encryptedCodes" array.
                    val jsonArray = JSONArray()
                    for (item in certificates) {
                        val certificate = JSONObject()
                        certificate.put("encrypted_code", item.encrypted_code)
                        certificate.put("certificate_id", item.certificate_id)
                        jsonArray.put(certificate)
                    }
                    val params =
                        OpenTableRequestUtil.RequestParamsFactory.create()
                    params.put("verifyToken", queryResult?.verify_token ?: "")
                    params.put("orderNo", orderNo)
                    params.put("encryptedCodes", jsonArray)
                    ApiClient.postJson(
                        params,
                        ServerUrls.dyCouponVerify()
                    ).also {
                        TrackLogger.trackInfoLog(
                            "couponVerify",
                            "verifyToken:${queryResult?.verify_token},orderNo:$orderNo,encryptedCodes:$jsonArray,result:$it"
                        )
                    }
                }
            listener?.hideLoading()
            if (response.lqkResponse.isResult) {
                // flag is true only if handleVerifySuccess finished; the finally block logs the
                // outcome either way.
                var flag = false
                try {
                    // copy keeps the caller's list unchanged and stamps orderNo on each
                    // certificate passed on.
                    val verifiedCertificates = certificates.map { it.copy(orderNo = orderNo) }
                    handleVerifySuccess(verifiedCertificates, orderNo, orderList)
                    flag = true
                } catch (e: Exception) {
                    val failedTip = getString(R.string.pos_dy_conpon_add_product_cart_error)
                    TrackLogger.trackImportantLog("[DouYinCoupon]-couponVerify fail", e.message?: failedTip)
                    ToastUtils.instance.showText(failedTip)
                } finally {
                    val jsonObject = JSONObject()
                    jsonObject.put("certificatesV2", certificates)
                    jsonObject.put("orderNo", orderNo)
                    TrackLogger.trackImportantLog(
                        "[DouYinCoupon]-couponVerify success:$flag",
                        jsonObject.toString()
                    )
                }

            } else {
                showMessage(response.lqkResponse.message)
            }
        }
    }

    /**
     * Shows the success toast, notifies the listener and then closes the dialog.
     * dismissAllowingStateLoss lets it close even after the host's state has been saved.
     */
    private fun handleVerifySuccess(certificatesV2: List<CertificateV2>, orderNo: String, productList: ArrayList<ProductEntity>?) {
        ToastUtils.instance.showText(getString(R.string.pos_dy_coupon_coupon_verify_success))
        // Checks the stored certificates field, not the parameter. It is set by bindQueryResult
        // before any verification path reaches here.
        if (certificates != null) {
            listener?.onCouponVerified(certificatesV2, orderNo, productList)
        }
        dismissAllowingStateLoss()
    }
}
