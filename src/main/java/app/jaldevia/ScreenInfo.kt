/*
 * Reads the default display's metrics and returns them as a JSON string with the pixel size,
 * density, dpi and size in dp.
 */
package app.jaldevia

import android.content.Context
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowManager

import androidx.annotation.RequiresApi

import org.json.JSONObject

object ScreenInfo {
    @RequiresApi(Build.VERSION_CODES.DONUT)
    fun screenInfoJson(context: Context): String {
        val manager: WindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        manager.defaultDisplay.getMetrics(metrics)
        val screenWith = metrics.widthPixels
        val screenHeight = metrics.heightPixels
        //屏幕密度（0.75 / 1.0 / 1.5）
        val density = metrics.density
        //屏幕密度dpi（120 / 160 / 240）
        val densityDpi = metrics.densityDpi
        //屏幕宽度(dp)
        val screenWidth = (screenWith / density).toInt()
        //屏幕高度(dp)
        val screenHight = (screenHeight / density).toInt()
        val jsonObject = JSONObject()
        // put throws only for non-finite numbers. In that case the error is printed and the fields
        // added so far are returned.
        try {
            jsonObject.put("屏幕宽度（像素）", screenWith)
            jsonObject.put("屏幕高度（像素）", screenHeight)
            jsonObject.put("屏幕密度（0.75 / 1.0 / 1.5）", density)
            jsonObject.put("屏幕密度dpi（120 / 160 / 240）", densityDpi)
            jsonObject.put("屏幕宽度（dp）", screenWidth)
            jsonObject.put("屏幕高度（dp）", screenHight)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return jsonObject.toString()
    }
}
