/*
 * Screen that binds a phone number in two steps through BindPhonePresenter: the send button asks
 * for a code for the typed number, and the bind button sends the number together with the code.
 * The presenter calls back through BindPhoneView to show or hide the waiting dialog, show
 * messages, focus the code field after sending, or store the bound phone and close. Both buttons
 * check the trimmed inputs first and show a hint instead of calling the presenter when an input is
 * empty. The start helpers pass the prefilled number and the login flag as extras.
 */
package com.ixsalia.cloudservicefee

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import com.ixsalia.basic.RootApplication
import com.ixsalia.diamond.R
import com.ixsalia.opentable.pos.WaitingDialog
import com.ixsalia.ui.ActivityRoot
import com.ixsalia.util.helpers.ToastUtils

/**
 * Binds a mobile phone to the cloud service account by SMS code: send the code to the number, then
 * send number and code. A bound number becomes the user's phone.
 */
class CloudServiceSmsActivity : ActivityRoot(), BindPhoneView {
    /**
     * Created lazily on first use, so no presenter exists until the first tap.
     */
    private val presenter by lazy { BindPhonePresenter(this) }
    /**
     * Made lazily, since it may never be needed.
     */
    private val waitingDialog by lazy { WaitingDialog(this) }
    private lateinit var phoneEdit: EditText
    private lateinit var codeEdit: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewSetCustomTitle(R.layout.activity_cloud_service_sms)
        setTitleTextViewHideRightView(getString(R.string.cloud_sms_title))
        // The !! makes a missing view fail right away in onCreate instead of at the first tap.
        phoneEdit = findViewById(R.id.et_cloud_sms_phone)!!
        codeEdit = findViewById(R.id.et_cloud_sms_code)!!
        // A missing phone extra leaves the field empty.
        phoneEdit.setText(intent.getStringExtra(EXTRA_PHONE))
        // Read once here and passed unchanged to every bind attempt.
        val useBindPhoneLogin = intent.getBooleanExtra(EXTRA_USE_BIND_PHONE_LOGIN, false)
        findViewById<Button>(R.id.btn_cloud_sms_send)!!.setOnClickListener {
            // phone() is trimmed, so a number made only of spaces counts as empty and shows the
            // hint.
            if (phone().isEmpty()) showToast(R.string.cloud_sms_phone_hint) else presenter.sendCode(phone())
        }
        findViewById<Button>(R.id.btn_cloud_sms_bind)!!.setOnClickListener {
            val code = codeEdit.text.toString().trim()
            // The phone is checked before the code, so with both empty only the phone hint
            // appears.
            when {
                phone().isEmpty() -> showToast(R.string.cloud_sms_phone_hint)
                code.isEmpty() -> showToast(R.string.cloud_sms_code_hint)
                else -> presenter.bindPhone(phone(), code, useBindPhoneLogin)
            }
        }
    }

    /**
     * Reads the field again on each call, so edits made after sending a code are used when
     * binding.
     */
    private fun phone() = phoneEdit.text.toString().trim()

    override fun showLoading() = waitingDialog.show()

    override fun hideLoading() = waitingDialog.dismiss()

    override fun showToast(msg: String) = ToastUtils.showText(msg)

    override fun showToast(resId: Int) = ToastUtils.showResource(resId)

    /**
     * Moves focus to the code field so the user can type the code they received.
     */
    override fun onSendCodeSuccess() {
        codeEdit.requestFocus()
    }

    /**
     * Stores the phone that the presenter reports, not the field's current text, and closes the
     * screen after the success message.
     */
    override fun onBindPhoneResult(phone: String, useBindPhoneLogin: Boolean) {
        RootApplication.getIxsaliaPreferenceManager().setUserPhone(phone)
        showToast(R.string.cloud_sms_bind_success)
        finish()
    }

    override fun showBindError() = showToast(R.string.cloud_sms_bind_fail)

    companion object {
        private const val EXTRA_PHONE = "phone"
        private const val EXTRA_USE_BIND_PHONE_LOGIN = "useBindPhoneLogin"
        private const val EXTRA_TYPE = "type"

        // @JvmOverloads gives Java callers both a three-argument and a four-argument form, with
        // type defaulting to null.
        @JvmStatic
        @JvmOverloads
        fun start(context: Context, phone: String?, useBindPhoneLogin: Boolean, type: String? = null) {
            context.startActivity(Intent(context, CloudServiceSmsActivity::class.java)
                    .putExtra(EXTRA_PHONE, phone)
                    .putExtra(EXTRA_USE_BIND_PHONE_LOGIN, useBindPhoneLogin)
                    .putExtra(EXTRA_TYPE, type))
        }

        /** Opened from the service tip to authorise the account's phone; the same binding steps. */
        @JvmStatic
        fun toAuthBindPhone(context: Context, phone: String?, useBindPhoneLogin: Boolean, type: String) =
                start(context, phone, useBindPhoneLogin, type)
    }
}
