/*
 * Shows toasts whose internal handler is replaced with one that catches
 * WindowManager.BadTokenException and reports it through an optional ToastCallback. The init block
 * finds Toast's mTN field and that object's mHandler field by reflection; show swaps the handler
 * before toast.show(). If a lookup failed, hookToast catches the error and the toast shows
 * unhooked.
 */
package com.ixsalia.util.r0.toast

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Message
import android.view.WindowManager
import android.widget.Toast
import java.lang.reflect.Field

/**
 * ## `Toast` 工具类
 */
object ToastHooker {

    private var toastTnField: Field? = null

    private var tnHandlerField: Field? = null

    @SuppressLint("ShowToast")
    fun show(context: Context, sequence: CharSequence?, duration: Int, callback: ToastCallback?) {
        val toast = Toast.makeText(context.applicationContext, sequence, duration)
        hookToast(toast, callback)
        toast.duration = duration
        toast.setText(sequence)
        toast.show()
    }

    private fun hookToast(toast: Toast, callback: ToastCallback?) {
        try {
            val tn = toastTnField!!.get(toast)
            val handler = tnHandlerField!!.get(tn) as Handler
            // HookedHandler() binds to the calling thread's Looper; without one the exception is
            // caught and the original handler stays.
            tnHandlerField!!.set(tn, HookedHandler(toast, handler, callback))
        } catch (ignore: Throwable) {
            ignore.printStackTrace()
        }
    }

    private class HookedHandler(
        private val toast: Toast,
        private val originHandler: Handler,
        private val callback: ToastCallback?
    ) : Handler() {
        /**
         * A BadTokenException thrown while handling is caught here and passed to the callback.
         */
        override fun dispatchMessage(msg: Message) {
            try {
                super.dispatchMessage(msg)
            } catch (e: WindowManager.BadTokenException) {
                e.printStackTrace()
                callback?.onBadToken(toast)
            }
        }

        override fun handleMessage(msg: Message) {
            // Delegates to the captured original handler, so the toast's own show and hide
            // messages still run.
            originHandler.handleMessage(msg)
        }

    }

    init {
        try {
            toastTnField = Toast::class.java.getDeclaredField("mTN").apply {
                isAccessible = true
            }
            tnHandlerField = toastTnField?.type?.getDeclaredField("mHandler")?.apply {
                isAccessible = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
