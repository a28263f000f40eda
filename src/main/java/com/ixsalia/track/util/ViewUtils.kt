/*
 * Pulls tracking data out of Android views: readable text, a widget type name, the resource entry
 * name, and the on-screen position as JSON; it also reports external storage usage as JSON.
 * collectText walks a view tree recursively, while getViewText and getViewTypeName inspect a
 * single view. Most methods catch their own exceptions and return a partial result, null or an
 * empty string instead of throwing.
 */
package com.ixsalia.track.util

import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CheckedTextView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RatingBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.ToggleButton

import androidx.appcompat.widget.SwitchCompat

import org.json.JSONObject

object ViewUtils {

    /**
     * 拼接内部文本
     */
    fun collectText(stringBuilder: StringBuilder, viewGroup: ViewGroup?): String{
        // Appends the text of every visible leaf view to stringBuilder, depth first and in child
        // order, each followed by "-", then returns the builder's whole contents. For example, a
        // TextView "Hi" followed by a Button "OK" gives "Hi-OK-". The same builder is passed down,
        // so nested groups extend one string.
        try {
            if(viewGroup == null){
                return stringBuilder.toString()
            }
            val count = viewGroup.childCount
            for (i in 0 until count) {
                val childView = viewGroup.getChildAt(i)
                // A child that is INVISIBLE or GONE is skipped together with its whole subtree.
                if (childView.visibility != View.VISIBLE){
                    continue
                }
                if (childView is ViewGroup) {
                    collectText(stringBuilder, childView)
                } else {
                    // Branch order matters. ToggleButton and SwitchCompat are also Buttons and
                    // TextViews, so they are matched before the generic cases to give their on/off
                    // labels; SwitchCompat always gives textOn.
                    val charSequence: CharSequence? = when (childView) {
                        is CheckBox -> {
                            childView.text
                        }
                        is SwitchCompat -> {
                            childView.textOn
                        }
                        is RadioButton -> {
                            childView.text
                        }
                        is ToggleButton -> {
                            if (childView.isChecked) {
                                childView.textOn
                            } else {
                                childView.textOff
                            }
                        }
                        is Button -> {
                            childView.text
                        }
                        is CheckedTextView -> {
                            childView.text
                        }
                        is TextView -> {
                            childView.text
                        }
                        is ImageView -> {
                            // Images count only when they carry a non-empty content description.
                            // ImageButton, as an ImageView subclass, also lands here.
                            if (!TextUtils.isEmpty(childView.contentDescription)) {
                                childView.contentDescription.toString()
                            } else {
                                null
                            }
                        }
                        else -> {
                            null
                        }
                    }
                    // Null or empty text adds nothing, not even the separator.
                    if (!TextUtils.isEmpty(charSequence)) {
                        stringBuilder.append(charSequence!!.toString()).append("-")
                    }
                }
            }
            return stringBuilder.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // After an exception, the text gathered so far is still returned.
        return stringBuilder.toString()
    }

    fun getViewTypeName(view: View?): String? {
        // Subclasses are tested before their parents, so the most specific name wins: ImageButton
        // comes before ImageView, and Button after CheckBox and ToggleButton. A view of any
        // unlisted type gives null.
        return if (view == null) {
            null
        } else if (view is CheckBox) {
            "CheckBox"
        } else if (view is SwitchCompat) {
            "SwitchCompat"
        } else if (view is RadioButton) {
            "RadioButton"
        } else if (view is ToggleButton) {
            "ToggleButton"
        } else if (view is Button) {
            "Button"
        } else if (view is CheckedTextView) {
            "CheckedTextView"
        } else if (view is TextView) {
            "TextView"
        } else if (view is ImageButton) {
            "ImageButton"
        } else if (view is ImageView) {
            "ImageView"
        } else if (view is RatingBar) {
            "RatingBar"
        } else if (view is SeekBar) {
            "SeekBar"
        } else {
            null
        }
    }

    fun getViewResourceName(view: View) : String? {
        try {
            // Only views with an id are looked up. An id with no resource entry makes
            // getResourceEntryName throw, and that exception is swallowed so the result is null.
            if (view.id != View.NO_ID) {
                return view.context.resources.getResourceEntryName(view.id)
            }
        }catch (e:Exception){

        }
        return null
    }

    fun getViewLocation(v: View): String? {
        // Builds JSON with screen coordinates Sx/Sy, window coordinates Wx/Wy, and the l/r/t/b
        // edges relative to the parent. If a call throws, the keys already put are still returned.
        val jsonObject = JSONObject()
        try {
            // 获取在整个屏幕内的绝对坐标
            val location = IntArray(2)
            v.getLocationOnScreen(location)
            val x = location[0]
            val y = location[1]
            jsonObject.put("Sx", x)
            jsonObject.put("Sy", y)

            // 获取在自己窗体中的坐标（窗体可以理解为当前页面）
            v.getLocationInWindow(location)
            val winX = location[0]
            val winY = location[1]
            jsonObject.put("Wx", winX)
            jsonObject.put("Wy", winY)

            //左上右下
            jsonObject.put("l", v.left)
            jsonObject.put("r", v.right)
            jsonObject.put("t", v.top)
            jsonObject.put("b", v.bottom)
        }catch (ignore:Exception){

        }
        return jsonObject.toString()
    }

    /**
     * Return the text of the view.
     *
     * @param v The view.
     * @return the text of the view, or null if it has none
     */
    fun getViewText(v: View?): String? {
        if (v == null) return null
        // Unlike collectText, this also reads SeekBar progress and RatingBar rating (a rating of
        // 3.5 becomes "3.5") but ignores image content descriptions. A TextView with empty text
        // returns "" rather than null.
        val text: CharSequence? = when (v) {
            is CheckBox -> {
                v.text
            }
            is SwitchCompat -> {
                v.textOn
            }
            is RadioButton -> {
                v.text
            }
            is ToggleButton -> {
                if (v.isChecked) {
                    v.textOn
                } else {
                    v.textOff
                }
            }
            is Button -> {
                v.text
            }
            is CheckedTextView -> {
                v.text
            }
            is TextView -> {
                v.text
            }
            is SeekBar -> {
                v.progress.toString()
            }
            is RatingBar -> {
                v.rating.toString()
            }
            else -> {
                null
            }
        }
        return text?.toString()
    }

    /**
     * 获取存储空间信息
     */
    fun getStorageInfo(): String{
        try {
            val jsonObject = JSONObject()
            //取得sdcard文件路径
            val mExternalStorageDirectory = Environment.getExternalStorageDirectory()
            val mStatFs = StatFs(mExternalStorageDirectory.path)
            var blockSizeLong: Long
            var availableBlocksLong: Long
            var blockCountLong: Long
            // API 18 and up use the long getters. Older releases use the int getters, widened
            // first so the products below are computed in Long.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSizeLong = mStatFs.blockSizeLong //Size_of_Block
                availableBlocksLong = mStatFs.availableBlocksLong //获取all_Avail_Block数目
                blockCountLong = mStatFs.blockCountLong //获取all_Block数目
            } else {
                blockSizeLong = mStatFs.blockSize.toLong()
                availableBlocksLong = mStatFs.availableBlocks.toLong()
                blockCountLong = mStatFs.blockCount.toLong()
            }
            val blockAvailable = availableBlocksLong * blockSizeLong

            val blockAll = blockCountLong * blockSizeLong
            // shr(20) divides by 1,048,576 and truncates to whole mebibytes. With 4096-byte
            // blocks, 1,000,000 in total and 500,000 available, the total is 3906M and the
            // remaining space is 1953M. Used is 3906 - 1953 = 1953M, taken from the already
            // truncated figures.
            val blockAllAm = blockAll.shr(20)
            jsonObject.put("TotalStorage", "${blockAllAm}M")
            jsonObject.put("UseStorage", "${blockAllAm-blockAvailable.shr(20)}M")
            jsonObject.put("RemainingStorage", "${blockAvailable.shr(20)}M")
            return jsonObject.toString()
        }catch (e: Exception){
            e.printStackTrace()
        }
        // Any exception while reading storage yields an empty string.
        return ""
    }
}
