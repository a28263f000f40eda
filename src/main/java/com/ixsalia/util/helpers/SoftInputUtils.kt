/*
 * Shows, hides and enables or disables the on-screen keyboard for views and EditText fields. Show
 * and hide calls go through one InputMethodManager that getInputMethodManager fetches on first use
 * and keeps in a private field. The allow and disable methods set the window's soft input mode,
 * then call EditText.setShowSoftInputOnFocus by reflection, printing any error instead of
 * throwing.
 */
package com.ixsalia.util.helpers

import android.app.Activity
import android.content.Context
import android.os.Build
import android.text.InputType
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import java.lang.reflect.Method

object SoftInputUtils {
    /**
     * Exposes the object itself as a static field so Java callers can write
     * SoftInputUtils.instance.
     */
    @JvmField
    val instance = this

    /**
     * Set from the first context passed to getInputMethodManager and reused for every later
     * context.
     */
    private var inputMethodManager: InputMethodManager? = null

    /**
     * 关闭输入框
     * @param activity
     */
    fun hideSoftInput(activity: Activity) {
        // When the activity has no focused view, currentFocus is null and the call does nothing.
        hideSoftInput(activity, activity.currentFocus)
    }
    fun allowSoftInputOnFocus(window: Window, text: EditText?) {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        try {
            // Failure to find or invoke the method is printed and ignored, so the soft input mode
            // set above still applies.
            val method: Method = EditText::class.java.getMethod("setShowSoftInputOnFocus", *arrayOf<Class<*>>(Boolean::class.java))
            method.setAccessible(true)
            method.invoke(text, true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            val method: Method = EditText::class.java.getMethod("setShowSoftInputOnFocus", *arrayOf<Class<*>>(Boolean::class.java))
            method.setAccessible(true)
            method.invoke(text, true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    fun hideSoftInput(context: Context, view: View?) {
        if (view != null) {
            getInputMethodManager(context)?.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }
    fun disableSoftInput(window: Window, et: EditText) {
        // On API 10 and older the field's input type is set to TYPE_NULL instead of changing the
        // window mode.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            et.inputType = InputType.TYPE_NULL
        } else {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
            try {
                val method: Method = EditText::class.java.getMethod("setShowSoftInputOnFocus", *arrayOf<Class<*>>(Boolean::class.java))
                method.setAccessible(true)
                method.invoke(et, false)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                val method: Method = EditText::class.java.getMethod("setShowSoftInputOnFocus", *arrayOf<Class<*>>(Boolean::class.java))
                method.setAccessible(true)
                method.invoke(et, false)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    /**
     * 打开输入
     */
    fun showSoftInput(context: Context, view: View?) {
        if (view != null) {
            getInputMethodManager(context)?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    private fun getInputMethodManager(context: Context): InputMethodManager? {
        if (inputMethodManager == null) {
            inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        }
        return inputMethodManager
    }
}
