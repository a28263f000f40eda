/*
 * Provides a settings screen where a socket connection is switched on or off and its IP and port
 * are edited, starting from the values SocketInfoUtil returns and comparing against them to detect
 * unsaved edits. Saving validates the fields first; a disabled setting is stored at once, while an
 * enabled one is stored only after a TCP connect to the entered address succeeds within the
 * timeout. The test runs as a lifecycleScope coroutine guarded by isSaving, alongside a cancelable
 * waiting dialog that can cancel connectJob. resetTestState clears the flag, job and dialog
 * however the test ends.
 */
package com.ixsalia.socket

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.ixsalia.basic.RootApplication
import com.ixsalia.infrastructure.R
import com.ixsalia.infrastructure.databinding.ActivitySocketSettingBinding
import com.ixsalia.socket.entity.SocketInfoEntity
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.ui.ActivityRoot
import com.ixsalia.ui.dialog.CancelableWaitingDialog
import com.ixsalia.ui.dialog.ConfirmDialog
import com.ixsalia.ui.view.RowLayoutView
import com.ixsalia.util.CommonUtil
import com.ixsalia.util.SocketInfoUtil
import app.theme.ThemeHelper
import com.google.gson.Gson
import com.ixsalia.util.StringUtils
import java.net.InetSocketAddress
import java.net.Socket
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HardwareSockerSettingActivity : ActivityRoot() {

    private var binding: ActivitySocketSettingBinding? = null
    /**
     * Set while a connection test is running so repeated save taps cannot start a second test;
     * cleared only in resetTestState.
     */
    private var isSaving = false
    private var testDialog: CancelableWaitingDialog? = null
    /**
     * Holds the running test coroutine so the dialog and onDestroy can cancel it.
     */
    private var connectJob: Job? = null

    private val ipAddressPattern = "^(?:[0-9]{1,3}\\.){3}[0-9]{1,3}$"
    /**
     * Connect timeout in milliseconds passed to Socket.connect.
     */
    private val timeoutMillis = 3000

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = setDataBindingContentViewSetCustomTitle<ActivitySocketSettingBinding>(R.layout.activity_socket_setting)
        binding?.lifecycleOwner = this
        setTitleTextView(R.string.socket_setting)
        setTitleTextViewRight(R.string.print_usage_save, View.OnClickListener { view ->
            TrackViewHelper.trackViewOnClick(view)
            // A failed check has already focused the field and shown its message, so nothing is
            // saved.
            if (!validateInput()) {
                return@OnClickListener
            }
            // Without edits the save is skipped but still reported as a success.
            if (hasChanges()) {
                save()
            } else {
                CommonUtil.showToastRes(R.string.sync_save_success)
            }
        })
        initView()
    }

    override fun beforeCloseActivity(): Boolean {
        // Returning true after showing the dialog keeps the activity open until the user picks an
        // option; only onConfirm finishes it.
        return if (hasChanges()) {
            val dialog = ConfirmDialog(this@HardwareSockerSettingActivity, 1, object : ConfirmDialog.ConfirmListener {
                override fun onConfirm() {
                    finish()
                }

                override fun onCancel() {
                    // Saving from here does not finish the activity, and with the socket enabled
                    // the save itself waits on the asynchronous connection test.
                    if (!validateInput()) {
                        return
                    }
                    save()
                }

                override fun onExtra() {}
            })
            dialog.setTitle(getString(R.string.pos_quit_save_hint_dialog_title))
            dialog.setLinkedMessage(getString(R.string.pos_quit_save_hint_dialog_msg))
            dialog.setRightButtonText(getString(R.string.pos_quit_save_hint_dialog_sure))
            dialog.setButtonLabel(getString(R.string.pos_quit_save_hint_dialog_cancel))
            dialog.show()
            true
        } else {
            super.beforeCloseActivity()
        }
    }

    override fun onDestroy() {
        // Cancelling here stops a test still in flight from going on to save settings after the
        // screen is gone.
        connectJob?.cancel()
        testDialog?.dismiss()
        testDialog = null
        super.onDestroy()
    }

    private fun initView() {
        val socketInfo = SocketInfoUtil.getSocketInfo()
        binding?.cblSocketSetting?.bindListener(socketInfo.isEnable, object : RowLayoutView.ToggleListener {
            // Returning true lets every toggle change through.
            override fun onCheckedChanging(m_isChecked: Boolean) = true

            override fun onCheckedChanged(view: RowLayoutView, isChecked: Boolean) {
                updateEnableState(isChecked)
            }
        })
        // Applies the stored state to the background and field visibility at startup.
        updateEnableState(socketInfo.isEnable)
        binding?.etCctvIp?.setEditTextValue(socketInfo.ip)
        binding?.etCctvPort?.setEditTextValue(socketInfo.port.toString())
    }

    private fun updateEnableState(isEnabled: Boolean) {
        // The !! assumes binding is set, so this must run only after onCreate has inflated the
        // layout.
        ThemeHelper.setThemedBackground(applicationContext, binding?.cblSocketSetting!!, if (isEnabled) R.drawable.pos_up_main_state_item_background else R.drawable.pos_round_main_state_item_background)
        binding?.etCctvIp?.visibility = if (isEnabled) View.VISIBLE else View.GONE
        binding?.etCctvPort?.visibility = if (isEnabled) View.VISIBLE else View.GONE
    }

    private fun hasChanges(): Boolean {
        val currentSocketInfo = SocketInfoUtil.getSocketInfo()
        // Values are compared as trimmed strings, so surrounding spaces do not count as a change,
        // but port text "08080" differs from a stored 8080 and does.
        val currentEnable = binding?.cblSocketSetting?.isCheckedValue ?: false
        val currentIp = trimmedText(binding?.etCctvIp?.editTextContent ?: "")
        val currentPort = trimmedText(binding?.etCctvPort?.editTextContent ?: "")

        return currentEnable != currentSocketInfo.isEnable ||
                currentIp != currentSocketInfo.ip ||
                currentPort != currentSocketInfo.port.toString()
    }

    private fun validateInput(): Boolean {
        val isEnabled = binding?.cblSocketSetting?.isCheckedValue ?: false
        // IP and port are checked only when enabled; a disabled setting is saved with whatever the
        // fields hold.
        if (isEnabled) {
            val ip = trimmedText(binding?.etCctvIp?.editTextContent ?: "")
            if (StringUtils.isEmpty(ip)) {
                binding?.etCctvIp?.requestEditFocus()
                showStatusMessage(getString(R.string.ip_address_cannot_be_empty))
                return false
            }
            if (!isValidIpAddress(ip)) {
                binding?.etCctvIp?.requestEditFocus()
                showStatusMessage(getString(R.string.abnormal_ip_address_format))
                return false
            }

            val portStr = trimmedText(binding?.etCctvPort?.editTextContent ?: "")
            if (StringUtils.isEmpty(portStr)) {
                binding?.etCctvPort?.requestEditFocus()
                showStatusMessage(getString(R.string.port_number_cannot_be_empty))
                return false
            }
        }
        return true
    }

    private fun isValidIpAddress(ip: String): Boolean {
        val pattern = Pattern.compile(ipAddressPattern)
        val matcher = pattern.matcher(ip)
        return matcher.matches()
    }

    private fun save() {
        val enable = binding?.cblSocketSetting?.isCheckedValue ?: false
        val ip = trimmedText(binding?.etCctvIp?.editTextContent ?: "")
        // Text that does not parse as an Int, such as "abc", becomes port 0.
        val port = trimmedText(binding?.etCctvPort?.editTextContent ?: "").toIntOrNull() ?: 0

        val socketNewInfo = SocketInfoEntity(enable, ip, port)

        // A disabled setting needs no reachability check and is saved synchronously.
        if (!enable) {
            saveSettings(socketNewInfo)
            return
        }

        testAndSave(socketNewInfo)
    }

    private fun testAndSave(socketNewInfo: SocketInfoEntity) {
        if (isSaving) {
            return
        }
        isSaving = true
        showTestingDialog()
        // lifecycleScope resumes on the main thread, so saveSettings and the status message run
        // there after testConnection returns.
        connectJob = lifecycleScope.launch {
            try {
                val success = testConnection(socketNewInfo)
                if (success) {
                    saveSettings(socketNewInfo)
                } else {
                    showStatusMessage(getString(R.string.socket_connect_failed))
                }
            } finally {
                // Runs on success, failure and cancellation, so the dialog always closes and
                // isSaving is always cleared.
                resetTestState()
            }
        }
    }

    private fun saveSettings(socketNewInfo: SocketInfoEntity) {
        // The entity is stored as JSON, then the application starts or stops the socket to match
        // the new state.
        RootApplication.getDbHelper().saveSocketSetting(Gson().toJson(socketNewInfo))
        if (socketNewInfo.isEnable) {
            RootApplication.getInstance2().startSocket(socketNewInfo)
        } else {
            RootApplication.getInstance2().stopSocket()
        }
        // Clears any earlier validation or connection error text.
        showStatusMessage("")
        CommonUtil.showToastRes(R.string.sync_save_success)
    }

    /**
     * Connects on the IO dispatcher only to check reachability; any exception, such as an
     * unresolvable host or a timeout, yields false, and the socket is closed in every case.
     */
    suspend fun testConnection(socketNewInfo: SocketInfoEntity): Boolean = withContext(Dispatchers.IO) {
        var socket: Socket? = null
        return@withContext try {
            socket = Socket()
            socket.connect(InetSocketAddress(socketNewInfo.ip, socketNewInfo.port), timeoutMillis)
            true
        } catch (_: Exception) {
            false
        } finally {
            try {
                socket?.close()
            } catch (_: Exception) {
            }
        }
    }

    private fun showTestingDialog() {
        // Both the constructor callback and the cancel listener cancel the test job.
        val dialog = CancelableWaitingDialog(this) {
            connectJob?.cancel()
        }
        dialog.setOnCancelListener {
            connectJob?.cancel()
        }
        dialog.setProgressText(getString(R.string.socket_testing_connection))
        dialog.show()
        testDialog = dialog
    }

    private fun showStatusMessage(message: String) {
        binding?.tvErrorInfo?.text = message
    }

    private fun resetTestState() {
        isSaving = false
        connectJob = null
        testDialog?.dismiss()
        testDialog = null
    }

    // Strips spaces and control characters from both ends.
    private fun trimmedText(value: CharSequence): String {
        return value.toString().trim { it <= ' ' }
    }
}
