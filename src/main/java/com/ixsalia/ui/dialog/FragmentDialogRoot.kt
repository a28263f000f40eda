/*
 * Base for dialog fragments whose subclasses give a layout id and fill the inflated view in
 * onContentViewCreated. onCreateView drops the title bar and inflates the layout, onViewCreated
 * clears the decor padding on newer SDKs before handing the view to the subclass, and onStart
 * styles the window. The protected hooks for animation, dim, gravity, width and height are read
 * each time onStart runs, so overriding them is how a subclass sizes and places its window. The
 * lifecycle methods log each call under one tag.
 */
package com.ixsalia.ui.dialog

import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.trello.rxlifecycle2.components.support.RxDialogFragment
import java.util.HashMap

abstract class FragmentDialogRoot : RxDialogFragment() {
    private val logTag: String = "FragmentDialogRoot"
    private val screenSize: Point = Point()
    private var rootView: View? = null
    private var cachedViews: HashMap<Any, Any>? = null

    /**
     * Writes the display size into the shared screenSize point and returns its x; with a null
     * activity nothing is written, so the last width measured is returned, or 0 if none was.
     */
    open fun getScreenWidth(activity: FragmentActivity?): Int {
        (activity?.windowManager)?.defaultDisplay?.getSize(screenSize)
        return screenSize.x
    }

    override
    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A layout id of 0 or less skips inflation, and the method returns whatever rootView
        // already holds.
        if (getLayoutId() > 0) {
            rootView = inflater.inflate(getLayoutId(), container, false)
        }
        Log.d(logTag, "onCreateView() called with: inflater = $inflater, container = $container, savedInstanceState = $savedInstanceState")
        return rootView
    }

    override
    fun onDestroy() {
        super.onDestroy()
        Log.d(logTag, "onDestroy() called")
    }

    override
    fun onDestroyView() {
        super.onDestroyView()
        Log.d(logTag, "onDestroyView() called")
        // Runs on every view teardown, so a recreated view starts with an empty cache.
        clearCachedViews()
    }

    override
    fun onStart() {
        super.onStart()
        Log.d(logTag, "onStart() called")
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // The default of 0 leaves the theme's window animation in place.
            if (getWindowAnimationRes() > 0) {
                setWindowAnimations(getWindowAnimationRes())
            }
            val param: WindowManager.LayoutParams = attributes
            // Only positive pixel sizes are applied; any other value, MATCH_PARENT (-1) included,
            // falls to WRAP_CONTENT, so a subclass returning MATCH_PARENT still gets a wrapped
            // window.
            if (getDialogWidth() > 0) {
                param.width = getDialogWidth()
            } else {
                param.width = WindowManager.LayoutParams.WRAP_CONTENT
            }
            if (getDialogHeight() > 0) {
                param.height = getDialogHeight()
            } else {
                param.height = WindowManager.LayoutParams.WRAP_CONTENT
            }
            param.dimAmount = getDimAmount()
            param.gravity = getGravity()
            // Assigning the edited params back to the window's attributes is the step that applies
            // them.
            attributes = param
        }
    }

    override
    fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d(logTag, "onViewCreated() called with: view = $view, savedInstanceState = $savedInstanceState")

        // SDK30+ 去除dialog decorView的默认内边距
        if (Build.VERSION.SDK_INT >= 30) {
            dialog?.window?.decorView?.setPadding(0, 0, 0, 0)
        }
        // Called after the padding reset, so subclass layout code sees the final insets.
        onContentViewCreated(view)
    }

    override
    fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
        Log.d(logTag, "show() called with: manager = $manager, tag = $tag")
    }

    abstract fun getLayoutId(): Int
    abstract fun onContentViewCreated(view: View)
    protected open fun getWindowAnimationRes(): Int {
        return 0
    }
    /**
     * 0.3 dims the content behind the dialog a little; 0 would not dim it at all.
     */
    open fun getDimAmount(): Float {
        return 0.3f
    }
    protected open fun getGravity(): Int {
        return Gravity.CENTER
    }
    protected open fun getDialogWidth(): Int {
        return WindowManager.LayoutParams.WRAP_CONTENT
    }
    protected open fun getDialogHeight(): Int {
        return WindowManager.LayoutParams.WRAP_CONTENT
    }
    open fun clearCachedViews() {
        cachedViews?.clear()
    }
}
