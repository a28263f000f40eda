/*
 * Records clicks, list item clicks and checked changes as track events. Each entry point returns
 * early for a null view or disabled tracking, builds the shared view properties in viewProperties,
 * adds its own fields and sends the result as AppClick, AppItemClick or AppCheckedChanged. Any
 * exception while building or sending is printed rather than thrown, so the caller's listener
 * carries on; trackCheckedChange and trackCheckedChanged only forward to
 * trackViewOnCheckedChanged.
 */
package com.ixsalia.track.util

import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CompoundButton
import com.ixsalia.track.TrackManager
import org.json.JSONObject

/**
 * Records the user's clicks and checked changes in the track log: the view's type, resource name,
 * text and location, and the screen it sits on.
 */
object TrackViewHelper {

    @JvmStatic
    fun trackViewOnClick(view: View?) {
        trackViewOnClick(view, null)
    }

    @JvmStatic
    fun trackViewOnClick(view: View?, elementMessage: String?) {
        // Checking first skips all JSON work when tracking is off.
        if (view == null || !TrackManager.isEnabled()) return
        try {
            val properties = viewProperties(view)
            if (elementMessage != null) properties.put("elementMessage", elementMessage)
            TrackManager.track("AppClick", properties)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun trackViewOnClick(parent: AdapterView<*>?, view: View?, position: Int) {
        if (view == null || !TrackManager.isEnabled()) return
        try {
            val properties = viewProperties(view)
            properties.put("position", position)
            // parentId is added only when the adapter view has a resource name.
            if (parent != null) ViewUtils.getViewResourceName(parent)?.let { properties.put("parentId", it) }
            TrackManager.track("AppItemClick", properties)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun trackViewOnCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        if (button == null || !TrackManager.isEnabled()) return
        try {
            val properties = viewProperties(button)
            properties.put("isChecked", isChecked)
            TrackManager.track("AppCheckedChanged", properties)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun trackCheckedChange(button: CompoundButton?, isChecked: Boolean) = trackViewOnCheckedChanged(button, isChecked)

    @JvmStatic
    fun trackCheckedChanged(button: CompoundButton?, isChecked: Boolean) = trackViewOnCheckedChanged(button, isChecked)

    private fun viewProperties(view: View): JSONObject {
        val properties = JSONObject()
        // screen is the class name of the view's context.
        properties.put("screen", view.context.javaClass.name)
        ViewUtils.getViewTypeName(view)?.let { properties.put("elementType", it) }
        ViewUtils.getViewResourceName(view)?.let { properties.put("elementId", it) }
        // A ViewGroup's text comes from ViewUtils.collectText on the group, any other view's from
        // getViewText; null or empty text leaves elementContent out.
        val text = if (view is ViewGroup) ViewUtils.collectText(StringBuilder(), view) else ViewUtils.getViewText(view)
        if (!text.isNullOrEmpty()) properties.put("elementContent", text)
        ViewUtils.getViewLocation(view)?.let { properties.put("elementLocation", it) }
        return properties
    }
}
