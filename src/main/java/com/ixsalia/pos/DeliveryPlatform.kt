/*
 * Maps a delivery-platform type code to that platform's preference flags, charge-text string
 * resources and screen class, so callers can handle all three platforms with one int. Each method
 * switches on the code, with 1 and 2 named by constants. Any other value is treated as the third
 * platform. Reads and writes go straight to RootApplication's preference manager, and the object
 * holds only the three activity class names.
 */
package com.ixsalia.pos

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import com.ixsalia.basic.RootApplication
import com.ixsalia.infrastructure.R

object DeliveryPlatform {

    /**
     * Only 1 and 2 have constants. Every method sends any other int, including 0 or a negative, to
     * the third platform's branch.
     */
    const val TYPE_MEITUAN = 1
    const val TYPE_ELEME = 2

    /**
     * These are fully qualified names resolved at launch. A name with no matching activity in this
     * app makes startActivity throw ActivityNotFoundException.
     */
    private var meituanActivityClass: String = "com.ixsalia.meituan.MeituanActivity"
    private var elemeActivityClass: String = "com.ixsalia.eleme.ElemeActivity"

    /**
     * Reads the per-platform toll-shown flag, which is separate from the opened flags that
     * getActivePlatformActivity checks.
     */
    fun isPlatformEnabled(platform: Int): Boolean {
        return when (platform) {
            TYPE_MEITUAN -> RootApplication.getIxsaliaPreferenceManager().isMeituanTollShown
            TYPE_ELEME -> RootApplication.getIxsaliaPreferenceManager().isElemeTollShown
            else -> RootApplication.getIxsaliaPreferenceManager().isJdTollShown
        }
    }

    fun getTollInfo(platform: Int): String {
        return when (platform) {
            TYPE_MEITUAN -> RootApplication.getIxsaliaPreferenceManager().showMeituanTollInfo
            TYPE_ELEME -> RootApplication.getIxsaliaPreferenceManager().showElemeTollInfo
            else -> RootApplication.getIxsaliaPreferenceManager().showJdTollInfo
        }
    }

    /**
     * This and the two setters below share one dispatch, and each writes only the selected
     * platform's preference.
     */
    fun setChargingInfo(platform: Int, info: String) {
        when (platform) {
            TYPE_MEITUAN -> RootApplication.getIxsaliaPreferenceManager().setMeituanChargingInfo(info)
            TYPE_ELEME -> RootApplication.getIxsaliaPreferenceManager().setElemeChargingInfo(info)
            else -> RootApplication.getIxsaliaPreferenceManager().setJdChargingInfo(info)
        }
    }

    fun setPlatformFlagExtra(platform: Int, value: Boolean) {
        when (platform) {
            TYPE_MEITUAN -> RootApplication.getIxsaliaPreferenceManager().setMeituanExtraFlag(value)
            TYPE_ELEME -> RootApplication.getIxsaliaPreferenceManager().setElemeExtraFlag(value)
            else -> RootApplication.getIxsaliaPreferenceManager().setJdExtraFlag(value)
        }
    }

    fun setPlatformEnabled(platform: Int, value: Boolean) {
        when (platform) {
            TYPE_MEITUAN -> RootApplication.getIxsaliaPreferenceManager().setMeituanEnabled(value)
            TYPE_ELEME -> RootApplication.getIxsaliaPreferenceManager().setElemeEnabled(value)
            else -> RootApplication.getIxsaliaPreferenceManager().setJdEnabled(value)
        }
    }

    /**
     * This and the three getters below return a string resource id, not text, so callers resolve
     * it themselves.
     */
    fun getChargeExplanationResId(platform: Int): Int {
        return when (platform) {
            TYPE_MEITUAN -> R.string.meituan_explanation_of_charge_for_delivery_service
            TYPE_ELEME -> R.string.eleme_explanation_of_charge_for_delivery_service
            else -> R.string.jd_explanation_of_charge_for_delivery_service
        }
    }

    fun getDeluxeDeliveryOneResId(platform: Int): Int {
        return when (platform) {
            TYPE_MEITUAN -> R.string.meituan_charge_content_for_deluxe_delivery_one
            TYPE_ELEME -> R.string.eleme_charge_content_for_deluxe_delivery_one
            else -> R.string.jd_charge_content_for_deluxe_delivery_one
        }
    }

    fun getDeluxeDeliveryThreeResId(platform: Int): Int {
        return when (platform) {
            TYPE_MEITUAN -> R.string.meituan_charge_content_for_deluxe_delivery_three
            TYPE_ELEME -> R.string.eleme_charge_content_for_deluxe_delivery_three
            else -> R.string.jd_charge_content_for_deluxe_delivery_three
        }
    }

    fun getStillServiceResId(platform: Int): Int {
        return when (platform) {
            TYPE_MEITUAN -> R.string.meituan_still_service
            TYPE_ELEME -> R.string.eleme_still_service
            else -> R.string.jd_still_service
        }
    }

    /**
     * setClassName and the ComponentName both name the same class in the caller's package. An
     * unknown code opens the third platform's screen.
     */
    fun launchPlatformActivity(platform: Int, activity: Activity) {
        val intent = Intent()
        val activityClassName: String = when (platform) {
            TYPE_MEITUAN -> meituanActivityClass
            TYPE_ELEME -> elemeActivityClass
            else -> jdActivityClass
        }
        intent.setClassName(activity, activityClassName)
        intent.component = ComponentName(activity, activityClassName)
        intent.putExtra("isShowPay", true)
        activity.startActivity(intent)
    }

    /**
     * Declared after its use above, which is fine: object properties are initialised before any of
     * its methods can run.
     */
    private var jdActivityClass: String = "com.ixsalia.jd.JDActivity"

    /**
     * Picks one screen by priority: type 1 if opened, else type 2, else the third. Returns null
     * when none is opened. With all three opened, type 1 still wins.
     */
    fun getActivePlatformActivity(): String? {
        val isMeituanEnabled = RootApplication.getIxsaliaPreferenceManager().isMeituanOpened
        val isElemeEnabled = RootApplication.getIxsaliaPreferenceManager().isElemeOpened
        val isJDEnabled = RootApplication.getIxsaliaPreferenceManager().isJdOpened
        return when {
            isMeituanEnabled && isElemeEnabled && isJDEnabled -> meituanActivityClass
            isMeituanEnabled -> meituanActivityClass
            isElemeEnabled -> elemeActivityClass
            isJDEnabled -> jdActivityClass
            else -> null
        }
    }
}
