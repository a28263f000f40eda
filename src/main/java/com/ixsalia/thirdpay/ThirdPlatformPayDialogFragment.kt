/*
 * Bottom-sheet style dialog that shows a third-party platform's payment plans and a QR code for
 * paying the selected one. On view creation it wires the list, attaches observers to the view
 * model and starts the first request for the platform type taken from its arguments. When plans
 * arrive the first one is selected and paid for automatically; tapping another row selects it,
 * submits that plan and clears the old QR image until the new link arrives and is encoded into a
 * bitmap. The view model's loading flag drives a non-cancelable waiting dialog, and every payment
 * attempt is refused with a toast while offline.
 */
package com.ixsalia.thirdpay

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import app.theme.ThemeHelper
import com.ixsalia.basic.RootApplication
import com.ixsalia.db.util.ThreadDbPoolManager
import com.ixsalia.infrastructure.R
import com.ixsalia.infrastructure.databinding.DialogThirdPlatformPayLayoutBinding
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.opentable.pos.WaitingDialog
import com.ixsalia.util.barcode.qrcode.QrCodeHelper
import com.ixsalia.util.StringUtils2
import com.ixsalia.util.helpers.ToastUtils

/**
 * 第三方平台收款二维码
 */
class ThirdPlatformPayDialogFragment() : DialogFragment() {

    /**
     * The platform is kept in the arguments, so a dialog that the system makes anew with the
     * no-argument constructor after a configuration change or process death pays for the same one.
     */
    constructor(type: Int) : this() {
        arguments = Bundle().apply { putInt("type", type) }
    }

    /**
     * requireArguments throws if the fragment was built without arguments; a Bundle without the
     * key yields 0, which the repository sends as an unknown platform.
     */
    private val type: Int get() = requireArguments().getInt("type")
    private lateinit var binding: DialogThirdPlatformPayLayoutBinding
    private val viewModel = PaymentViewModel()
    val adapter by lazy { ThirdPlatformPayAdapter(ArrayList()) }

    /**
     * Non-cancelable so the user cannot dismiss it while a request is running; lazy because it
     * needs the activity.
     */
    private val waitingDialog by lazy { WaitingDialog(requireActivity()).apply { setCancelable(false) } }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must run before the dialog is created, which is why it happens here and not
        // later.
        setStyle(STYLE_NO_FRAME, com.ixsalia.infrastructure.R.style.dialog_fullscreenTranslucent)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DialogThirdPlatformPayLayoutBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // Done in onStart, once the dialog and its window exist: full width, content height,
        // pinned to the bottom of the screen.
        dialog?.window?.run {
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.BOTTOM)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        observeViewModel()
        // Observers are attached before the first request is started.
        viewModel.fetchQrCode(type)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun initViews() {
        initRecyclerView()
        binding.tvCancel.setOnClickListener {
            TrackViewHelper.trackViewOnClick(it)
            dismiss()
        }
    }

    private fun initRecyclerView() {
        binding.gvPackage.layoutManager = LinearLayoutManager(requireContext())
        // Only clicks on the row's child view with id ll_third_pay_item start a payment; the row's
        // position picks the plan from the adapter data.
        adapter.setOnItemChildClickListener(BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.ll_third_pay_item -> {
                    val item = adapter.data[position] as PaymentPlan
                    startPayment(item, position)
                }
            }
        })
        binding.gvPackage.adapter = adapter
    }

    private fun observeViewModel() {
        viewModel.getPlans().observe(viewLifecycleOwner) {
            showPlans(it)
        }

        viewModel.getLoadingLive().observe(viewLifecycleOwner) {
            if (it) {
                // The isShowing check avoids showing the same waiting dialog twice when loading is
                // reported repeatedly.
                if (!waitingDialog.isShowing) waitingDialog.show()
            } else {
                waitingDialog.dismiss()
            }
        }

        viewModel.getQrCodeTip().observe(viewLifecycleOwner) {
            // Blank links are ignored, and a null bitmap from the encoder leaves the image
            // unchanged; links are drawn as 540-pixel black-on-white codes.
            if (!StringUtils2.isBlank(it)) {
                QrCodeHelper.encodeQrCodeWithColors(it, 540, Color.BLACK, Color.WHITE)?.also { bitmap ->
                    binding.ivPayImage.setImageBitmap(bitmap)
                }
            }
        }
    }

    private fun showPlans(list: ArrayList<PaymentPlan>) {
        adapter.setNewData(list)
        // An empty list leaves the scan tip and the QR image as they were and starts no payment.
        if (list.isNotEmpty()) {
            binding.tvScan.setText(R.string.alipay_scan_qrcode)
            startPayment(list[0], 0)
        }
    }

    private fun startPayment(item: PaymentPlan, position: Int) {
        // While offline, selection, request and amount text all stay unchanged and only a toast is
        // shown.
        if (ThreadDbPoolManager.getInstance().isInternetAvailable) {
            // 选中不同的付款方式
            adapter.setSelectedPosition(position)
            // Full refresh so the previously selected row loses its highlight as well.
            adapter.notifyDataSetChanged()
            // 获取二维码
            viewModel.submitPayment(item, type)
            // 更新底部实付文案
            val payAmount: String = getString(R.string.dual_screen_alipay_qrcode_actual_pay) + item.getAmountStr()
            // The amount string is highlighted inside the full label at size 16 in the themed
            // caveat color.
            binding.tvPayAmount.text = StringUtils2.highlight(
                payAmount,
                item.getAmountStr(),
                16,
                ThemeHelper.getThemedColor(RootApplication.getInstance(), R.color.caveat_text_color)
            )
            // 清空二维码
            binding.ivPayImage.setImageResource(R.drawable.transparent)
        } else {
            ToastUtils.showResource(R.string.please_check_network)
        }
    }

    companion object {
        /**
         * Returns null, showing a toast, when there is no network; otherwise returns the dialog
         * that was shown.
         */
        fun show2(type: Int, activity: FragmentActivity): ThirdPlatformPayDialogFragment? {
            if (ThreadDbPoolManager.getInstance().isInternetAvailable) {
                val fragmentManager = activity.supportFragmentManager
                val transaction = fragmentManager.beginTransaction()
                // Any dialog already shown under the same tag is removed in the same transaction,
                // so only one stays on screen.
                val prev = activity.supportFragmentManager.findFragmentByTag("ThirdPlatformPayDialogFragment")
                if (prev != null) {
                    transaction.remove(prev)
                }
                // Added to the back stack so a back press pops the dialog.
                transaction.addToBackStack(null)
                val dialog = ThirdPlatformPayDialogFragment(type)
                dialog.show(transaction, "ThirdPlatformPayDialogFragment")
                return dialog
            } else {
                ToastUtils.showResource(R.string.please_check_network)
                return null
            }
        }
    }
}
