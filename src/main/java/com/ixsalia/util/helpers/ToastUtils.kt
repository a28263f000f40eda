/*
 * Shows short toasts whose message is drawn white at 16 on a custom background. Every show
 * overload ends in show3, and resource ids are first turned into text by showResource. On API
 * level 25, show3 hands the toast to ToastHooker with a callback that reports bad tokens to
 * tracking. On every other level it builds the toast through createToast and makeToast and shows
 * it. A null context needs AppGlobals.application to be set, since the !! throws otherwise.
 */
package com.ixsalia.util.helpers

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import com.ixsalia.track.TrackManager
import com.ixsalia.util.AppGlobals
import com.ixsalia.util.R
import com.ixsalia.util.r0.toast.ToastCallback
import com.ixsalia.util.r0.toast.ToastHooker
import org.json.JSONObject

object ToastUtils {
	@JvmField
	val instance = this

	@JvmStatic
	fun getInstance(): ToastUtils = this

	/** The same as [showResource] and [show3], under the names some screens use. */
	@JvmStatic
	fun show(@StringRes message: Int) = showResource(null, message)

	@JvmStatic
	fun show(message: CharSequence?) = show3(null, message)

	@JvmStatic
	fun show(context: Context?, message: CharSequence?) = show3(context, message)

	@JvmStatic
	fun showToast(context: Context?, message: CharSequence?) = show3(context, message)
	fun showToast(context: Context?, @StringRes message: Int) = showResource(context, message)

	@JvmStatic
	fun showMessage(context: Context?, message: CharSequence?) = show3(context, message)

	/**
	 * Create a system toast.
	 *
	 * @param context When you enter null as context, it will use the context of application context
	 */
	private fun createToast(context: Context?, message: CharSequence?): Toast {
		return makeToast(context, message)
	}

	@JvmStatic
	fun showResource(@StringRes message: Int) {
		showResource(null, message)
	}

	@JvmStatic
	fun showText(message: CharSequence?) {
		show3(null, message)
	}

	@JvmStatic
	fun showResource(context: Context?, @StringRes message: Int) {
		// A null context falls back to the application context, whose resources turn the id into
		// text before it is shown.
		val context2 = context ?: AppGlobals.application!!.applicationContext
		show3(context2, context2.resources.getText(message))
	}

	@JvmStatic
	fun show3(context: Context?, text: CharSequence?) {
		// Only API level 25 goes through ToastHooker; every other level builds the toast here and
		// shows it directly.
		if (Build.VERSION.SDK_INT == 25) {
			//针对7.1.1的Toast BadTokenException
			ToastHooker.show(context
					?: AppGlobals.application!!.applicationContext!!, text, Toast.LENGTH_SHORT, BadTokenCallback())
		} else {
			createToast(context, text).show()
		}
	}

	/**
	 * Each bad token reported to it becomes one tracking event with a fixed message; the toast
	 * passed in is not read.
	 */
	class BadTokenCallback: ToastCallback {
		override fun onBadToken(toast: Toast): Unit {
			val properties = JSONObject()
			properties.put("message", "抛出BadTokenException异常")
			TrackManager.track("Toast onBadTokenCaught", properties)
		}
	}

	fun makeToast(context: Context?, message: CharSequence?): Toast {
		val context2 = context ?: AppGlobals.application!!.applicationContext!!
		val toast = Toast.makeText(context2, message, Toast.LENGTH_SHORT)
		// Toast.view can be null, and the safe calls then skip the background and the text
		// styling.
		toast.view?.setBackgroundResource(R.drawable.toast_background)
		toast.view?.findViewById<TextView>(android.R.id.message)?.apply {
			setTextColor(Color.WHITE);
			setTextSize(16f);
		}
		return toast
	}

	fun makeToast(message: CharSequence?): Toast? {
		return createToast(null, message)
	}
}
