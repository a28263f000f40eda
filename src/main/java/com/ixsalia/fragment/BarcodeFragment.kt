/*
 * Runs the barcode-scan step of an online payment dialog and shows how the payment is going.
 * Scanner keys come in through onKeyEvent and a ScanGunKeyEventHelper turns them into a barcode.
 * startPayment then passes that barcode, with the order number from the shared PayViewModel, to a
 * local BarcodeViewModel. Progress comes back through payResultCallBack and the pollEnabled flag.
 * showPayState forwards each status code to the dialog's payCallBack and sets up the views and
 * buttons for it. The view fields are only filled in onCreateView, and until then the null-safe
 * calls in showPayState skip every view update.
 */
package com.ixsalia.fragment

import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import app.jaldevia.TrackLogger
import com.ixsalia.newpay.NewOnlinePayDialog
import com.ixsalia.newpay.PayCallBacks
import com.ixsalia.newpay.PayKeyHandler
import com.ixsalia.newpay.PayListener
import com.ixsalia.newpay.PayViewModel
import com.ixsalia.payment.R
import com.ixsalia.payment.databinding.DialogOnlinePayByBarcodeBinding
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.ui.edittext.ScanGunKeyEventHelper
import com.ixsalia.util.helpers.StringUtils

class BarcodeFragment : Fragment(), PayKeyHandler, PayListener {

    /**
     * Reaches two fragment levels up. The grandparent must be a NewOnlinePayDialog or the cast
     * throws, and reading this before the fragment has a parent also throws.
     */
    val payViewModel: PayViewModel by lazy { (requireParentFragment().requireParentFragment() as NewOnlinePayDialog).payViewModel }
    private val barcodeViewModel: BarcodeViewModel by lazy { BarcodeViewModel() }
    val payResultCallBack: PayCallBacks.PayResultCallBack by lazy {
        object : PayCallBacks.PayResultCallBack {
            /**
             * With isError true this goes to onPayError. Any other report still passes through the
             * repeat check in showPayState.
             */
            override fun onPayStatusChanged(isProcessing: Boolean, isError: Boolean, state: Int, msg: String, sOrderNo: String) {

                // only results for the current order update the UI
                if (!StringUtils.isBlank(payViewModel.sOrderNo.value)
                    && payViewModel.sOrderNo.value!! == sOrderNo) {
                    this@BarcodeFragment.showPayState(isProcessing, isError, state, msg);
                } else {
                    // A blank current order also ends up here, so late reports for another order
                    // are only logged, with both numbers side by side.
                    TrackLogger.trackInfoLog("ABarcodeViewModel PayS", (payViewModel.sOrderNo.value ?: "") + "  " + sOrderNo + "  ")
                }
            }
        }
    }

    // status shown before a barcode is scanned
    private val cancelStatus = -99

    /**
     * This must run before initViews and before any key arrives. It registers this fragment as the
     * dialog's key handler so scanner input reaches onKeyEvent, and it gives barcodeViewModel the
     * result callback, the pay type and the dialog's content value.
     */
    private fun bindViewModels() {
        payViewModel.keyHandler.value = this
        barcodeViewModel.payResult.value = payResultCallBack
        barcodeViewModel.payType = payViewModel.payType
        barcodeViewModel.resultText = payViewModel.content
    }

    /**
     * Switches the screen to the processing layout (status 0) before the query starts. It stores
     * the barcode so a later retry in queryPayResult can send it again. onlinePayEntity and
     * sOrderNo must already be set, because the !! reads throw on null.
     */
    private fun startPayment(barcode: String) {
        showPayState(false, false, 0, "")
        barcodeViewModel.barcode.value = barcode
        TrackLogger.trackScanBarcode(barcode, payViewModel.onlinePayEntity.value!!)
        barcodeViewModel.queryPayment(barcode, payViewModel.sOrderNo.value!!)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The first state shown is the scan prompt at cancelStatus, which also sets lastCode to
        // -99.
        showPayState(false, false, cancelStatus, "")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.dialog_online_pay_by_barcode, container, false)
        // bindViewModels comes first so the key handler and result callback are in place before
        // initViews links the layout to barcodeViewModel.
        bindViewModels()
        initViews(rootView)
        Log.d("BarcodeFragment", payViewModel.payType.value ?: "")
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Unregistering the key handler stops scanner keys from being sent to a fragment whose
        // views are gone.
        payViewModel.keyHandler.value = null
        barcodeViewModel.releaseOrder("")
        super.onDestroyView()
    }

    private fun initViews(rootView: View) {
        val databinding = DataBindingUtil.bind<DialogOnlinePayByBarcodeBinding>(rootView)
        databinding?.setBarcodeViewModel(barcodeViewModel)
        // When polling turns on, the screen moves to status -2 with isProcessing true. Its "not
        // received" button then polls again rather than resending the barcode.
        barcodeViewModel.pollEnabled.observe(viewLifecycleOwner, Observer { aBoolean -> if (aBoolean == true) showPayState(true, false, -2, "") })

        contentView = databinding?.vResult
        processingLayout = databinding?.vResult?.findViewById(R.id.ll_processing)
        resultLayout = databinding?.vResult?.findViewById(R.id.ll_result)
        leftButton = databinding?.vBottom?.findViewById(R.id.btn_left)
        rightButton = databinding?.vBottom?.findViewById(R.id.btn_right)

        // The warning view inside the result area is hidden for every pay type.
        val checkoutWarning = resultLayout?.findViewById<View>(R.id.tv_qrcode_warning)
        checkoutWarning?.setVisibility(View.GONE)

        // For this pay type the amount text is replaced with a prompt and the camera row is
        // hidden.
        if (payViewModel.payType.value == "WAN_YUE") {
            databinding?.tvAmount?.setText(getString(R.string.let_member_scan_the_code))
            val layout = databinding?.llOpenCamera
            layout?.setVisibility(View.GONE)
        }
    }

    private var contentView: View? = null
    private var processingLayout: View? = null
    private var resultLayout: View? = null
    private var leftButton: Button? = null
    private var rightButton: Button? = null

    // last shown status; repeated updates with the same status are skipped
    private var lastCode: Int? = null

    /**
     * Returns at once if the fragment is not added. Errors go straight to onPayError without
     * touching lastCode or the views. Any other status is forwarded through onPayStatus and
     * remembered. A status not handled below leaves the views as they were.
     */
    fun showPayState(isProcessing: Boolean, isError: Boolean, status: Int, message: String) {
        if (!this.isAdded) {
            return
        }
        if (isError) {
            payViewModel.payCallBack.value?.onPayError(payViewModel.sOrderNo.value!!, message);
        } else {
            // Example: two reports of status 0 in a row mean the second is neither forwarded nor
            // applied, while a 0 that follows a -1 is applied.
            if (lastCode != null && lastCode == status) {
                return
            }
            lastCode = status
            payViewModel.payCallBack.value?.onPayStatus(isProcessing, isError, status, message);

            // In the scan prompt the result area is hidden, the left button cancels and the right
            // button is hidden.
            if (status == cancelStatus) {
                contentView?.setVisibility(View.GONE);
                leftButton?.let {
                    it.setVisibility(View.VISIBLE)
                    it.setText(getText(R.string.if_cancel))
                    it.setOnClickListener(cancelListener)
                }
                rightButton?.setVisibility(View.GONE)
            } else if (status == 0) {
                contentView?.setVisibility(View.VISIBLE)
                processingLayout?.setVisibility(View.VISIBLE)
                resultLayout?.setVisibility(View.GONE)
                leftButton?.let {
                    it.setVisibility(View.VISIBLE)
                    it.setText(getText(R.string.if_cancel))
                    it.setOnClickListener(cancelListener)
                }
                rightButton?.setVisibility(View.GONE)
            } else if (status == -100) {
                contentView?.setVisibility(View.VISIBLE)
                processingLayout?.setVisibility(View.GONE)
                resultLayout?.let {
                    it.setVisibility(View.VISIBLE)
                    val iv_icon = it.findViewById<View>(R.id.v_result_icon) as ImageView
                    val tv_money_result = it.findViewById<View>(R.id.tv_result) as TextView
                    iv_icon.setBackgroundResource(R.drawable.icon_warning)
                    tv_money_result.setText(R.string.pos_alipay_is_paid)
                }

                leftButton?.let {
                    it.setOnClickListener(View.OnClickListener { v: View? ->
                        TrackViewHelper.trackViewOnClick(v)
                        queryPayResult(isProcessing, payViewModel.sOrderNo.value!!)
                    })
                    it.setText(R.string.money_did_not_receive)
                    it.setVisibility(View.VISIBLE)
                }

                rightButton?.let {
                    it.setVisibility(View.VISIBLE);
                    it.setOnClickListener { v ->
                        TrackViewHelper.trackViewOnClick(v);
                        payViewModel.payCallBack.value?.onPayResult(payViewModel.sOrderNo.value);
                    }
                    it.setText(R.string.money_has_been_received)
                    it.setTextColor(resources.getColor(R.color.red_color_10500))
                }
            } else if (status == -2) {
                contentView?.setVisibility(View.VISIBLE);
                processingLayout?.setVisibility(View.GONE);
                resultLayout?.let {
                    it.setVisibility(View.VISIBLE);
                    val iv_icon = it.findViewById<View>(R.id.v_result_icon) as ImageView;
                    val tv_money_result = it.findViewById<View>(R.id.tv_result) as TextView;
                    iv_icon.setBackgroundResource(R.drawable.icon_warning);
                    tv_money_result.setText(R.string.pos_alipay_is_paid);
                }

                leftButton?.let {
                    it.setOnClickListener { v ->
                        TrackViewHelper.trackViewOnClick(v);
                        queryPayResult(isProcessing, payViewModel.sOrderNo.value!!);
                    }
                    it.setText(R.string.money_did_not_receive);
                    it.setVisibility(View.VISIBLE);
                }

                rightButton?.let {
                    it.setVisibility(View.VISIBLE);
                    it.setOnClickListener { v ->
                        TrackViewHelper.trackViewOnClick(v);
                        payViewModel.payCallBack.value?.onPayResult(payViewModel.sOrderNo.value!!);
                    }
                    it.setText(R.string.money_has_been_received);
                    it.setTextColor(resources.getColor(R.color.red_color_10500));
                }
            } else if (status == -10) {
                contentView?.setVisibility(View.VISIBLE);
                processingLayout?.setVisibility(View.GONE);

                resultLayout?.let {
                    it.setVisibility(View.VISIBLE);
                    val iv_icon = it.findViewById<View>(R.id.v_result_icon) as ImageView;
                    val tv_money_result = it.findViewById<View>(R.id.tv_result) as TextView;
                    iv_icon.setBackgroundResource(R.drawable.icon_warning);
                    tv_money_result.setText(R.string.customer_canceled_payment);
                }

                leftButton?.let {
                    it.setText(getText(R.string.pay_retry));
                    it.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            TrackViewHelper.trackViewOnClick(v);
                            showPayState(false, false, cancelStatus, "");
                        }
                    })
                }
                rightButton?.setVisibility(View.GONE);
            } else if (status == -1) {
                contentView?.setVisibility(View.VISIBLE);
                processingLayout?.setVisibility(View.GONE);
                resultLayout?.let {
                    it.setVisibility(View.VISIBLE);
                    val iv_icon = it.findViewById<View>(R.id.v_result_icon) as ImageView;
                    val tv_money_result = it.findViewById<View>(R.id.tv_result) as TextView;
                    iv_icon.setBackgroundResource(R.drawable.icon_error);
                    tv_money_result.setText(R.string.pos_alipay_pay_fails);
                }
                leftButton?.setVisibility(View.GONE);
                rightButton?.let {
                    it.setVisibility(View.VISIBLE);
                    it.setOnClickListener { v ->
                        TrackViewHelper.trackViewOnClick(v);
                        queryPayResult(isProcessing, payViewModel.sOrderNo.value!!);
                    }
                    it.setText(R.string.pay_retry);
                    it.setTextColor(resources.getColor(R.color.red_color_10500));
                }
            }
        }
    }

    /**
     * Picks how to retry. With query true it shows status 0 and polls by order number. Otherwise,
     * if a barcode was scanned, it sends that barcode again for the order; with neither, it goes
     * back to the scan prompt. Example: a -2 state raised by pollEnabled captured isProcessing
     * true, so its button polls, while a -1 raised with false resends the stored barcode.
     */
    private fun queryPayResult(query: Boolean, mOrderNo: String) {
        if (query) {
            showPayState(true, false, 0, "");
            barcodeViewModel.startPolling(mOrderNo);
        } else if (barcodeViewModel.barcode.value != null) {
            showPayState(false, false, 0, "");
            barcodeViewModel.queryPayment(barcodeViewModel.barcode.value!!, mOrderNo);
        } else {
            this.showPayState(false, false, cancelStatus, "");
        }
    }


    /**
     * Shared by the scan prompt and the status 0 layout. The dialog's payCallBack handles the
     * actual cancellation.
     */
    private val cancelListener = View.OnClickListener { v: View? ->
        TrackViewHelper.trackViewOnClick(v);
        payViewModel.payCallBack.value?.onCancel();
    }

    /**
     * Created on the first key event, using the activity current at that moment. Only
     * onScanSuccess acts, by starting a payment with the finished code.
     */
    private val mScanGunKeyEventHelper: ScanGunKeyEventHelper by lazy {
        ScanGunKeyEventHelper(activity, object : ScanGunKeyEventHelper.ScanListener {
            override fun onDelete() {}

            override fun onFocusable(isFocused: Boolean) {}

            override fun onScanSuccess(barcode: String, formatName: Boolean) {
                startPayment(barcode)
            }
        })
    }

    /**
     * Returns true for every event, marking each key as handled whether or not it completed a
     * barcode.
     */
    override fun onKeyEvent(event: KeyEvent?): Boolean {
        mScanGunKeyEventHelper.handleKeyEvent(event)
        return true
    }
}
