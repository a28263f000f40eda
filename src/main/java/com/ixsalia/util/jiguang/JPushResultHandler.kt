/*
 * Receives JPush operation results for alias, tag check, mobile number and tag changes, logs each
 * through Logger3, and treats an errorCode of 0 as success. Only the alias and tag handlers act
 * further: they re-register an alias made from the lowercase MD5 of the device ID and a tag set
 * built from AppGlobals' appKey, pushClientId and deviceName. They read the application and those
 * values from AppGlobals at call time, and every re-registration uses the same sequence constant,
 * TAG_SEQUENCE_SET_TAG_FLAG.
 */
package com.ixsalia.util.jiguang

import android.content.Context
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.JPushMessage
import com.ixsalia.util.AppGlobals
import com.ixsalia.util.base64.Md5Signer
import com.ixsalia.util.device.DeviceIdProvider
import com.ixsalia.util.helpers.StringUtils
import com.ixsalia.util.logging.Logger3
import java.util.HashSet
import java.util.Locale

object JPushResultHandler {
    /**
     * Exposes the object itself as a static field, so Java callers can write
     * JPushResultHandler.instance.
     */
    @JvmField
    val instance = this

    private const val TAG = "JG-OHTag"


    /**
     * 设置别名的处理
     */
    fun onAliasOperatorResult(context: Context?, jPushMessage: JPushMessage) {
        val sequence = jPushMessage.sequence
        val alias = jPushMessage.alias
        Logger3.instance.log(TAG, "action - onAliasOperatorResult, sequence:$sequence,alias:$alias")
        if (jPushMessage.errorCode == 0) {
            Logger3.instance.log(TAG, "action - modify alias Success,sequence:$sequence")
            // A successful operation that leaves the alias blank triggers a new alias based on the
            // device ID. A non-blank alias is only logged.
            if (StringUtils.isBlank(alias)){
                try {
                    // If AppGlobals has no application yet, the alias is silently not re-set.
                    AppGlobals.instance.application?.let { application ->
                        val deviceId  = DeviceIdProvider.instance.getDeviceId(application)
                        // Locale.ROOT keeps the lowercasing independent of the device's locale, so
                        // the same device ID always yields the same alias string.
                        val md5DeviceId = Md5Signer.md5(deviceId).lowercase(Locale.ROOT)
                        Logger3.instance.log(TAG, "action - onAliasOperatorResult, DeviceID:$deviceId,MD5:$md5DeviceId")
                        // The sequence is the shared constant 1, so results of this call cannot be
                        // told apart by sequence from the tag calls below.
                        JPushInterface.setAlias(application,TAG_SEQUENCE_SET_TAG_FLAG,md5DeviceId)
                    }
                } catch (e: Exception) {
                    Logger3.instance.log(e)
                    e.printStackTrace()
                }
            }
        } else {
            val logs = "Failed to modify alias, errorCode:" + jPushMessage.errorCode
            Logger3.instance.log(TAG, logs)
        }
    }

    /**
     * 校验标签状态的返回结果
     */
    fun onCheckTagOperatorResult(context: Context?, jPushMessage: JPushMessage) {
        val sequence = jPushMessage.sequence
        Logger3.instance.log(TAG, "action - onCheckTagOperatorResult, sequence:$sequence,checktag:${jPushMessage.checkTag}")
        if (jPushMessage.errorCode == 0) {
            // tagCheckStateResult is the bound state reported for checkTag, logged only on
            // success.
            val logs = ("modify tag " + jPushMessage.checkTag + " bind state success,"
                    + "state:" + jPushMessage.tagCheckStateResult)
            Logger3.instance.log(TAG, logs)
        } else {
            val logs = "Failed to modify tags, errorCode:" + jPushMessage.errorCode
            Logger3.instance.log(TAG, logs)
        }
    }

    /**
     * 设置手机号码的处理
     */
    fun onMobileNumberOperatorResult(context: Context?, jPushMessage: JPushMessage) {
        val sequence = jPushMessage.sequence
        Logger3.instance.log(TAG, "action - onMobileNumberOperatorResult, sequence:" + sequence
                + ",mobileNumber:" + jPushMessage.mobileNumber)
        if (jPushMessage.errorCode == 0) {
            Logger3.instance.log(TAG, "action - set mobile number Success,sequence:$sequence")
        } else {
            val logs = "Failed to set mobile number, errorCode:" + jPushMessage.errorCode
            Logger3.instance.log(TAG, logs)
        }
    }

    /**
     * Sequence number passed to every setAlias and setTags call made here.
     */
    private const val TAG_SEQUENCE_SET_TAG_FLAG = 1;
    /**
     * 设置标签的处理
     */
    fun onTagOperatorResult(context: Context?, jPushMessage: JPushMessage) {
        val sequence = jPushMessage.sequence
        Logger3.instance.log(TAG, "action - onTagOperatorResult, sequence:" + sequence + ",tags:" + jPushMessage.tags)
        val tags = jPushMessage.tags
        val size = tags.size
        Logger3.instance.log(TAG, "tags size:$size")
        if (jPushMessage.errorCode == 0) {
            Logger3.instance.log(TAG, "action - modify tag Success,sequence:$sequence")
            // 需要重新设定别名
            if (size == 0) {
                AppGlobals.instance.application?.let { application ->
                    // 设置别名
                    val deviceId  = DeviceIdProvider.instance.getDeviceId(application)
                    val md5DeviceId = Md5Signer.md5(deviceId).lowercase(Locale.ROOT)
                    Logger3.instance.log(TAG, "action - onAliasOperatorResult, DeviceID:$deviceId,MD5:$md5DeviceId")
                    JPushInterface.setAlias(application,TAG_SEQUENCE_SET_TAG_FLAG,md5DeviceId)

                    // 设置标签
                    val mutableSet: MutableSet<String> = HashSet()
                    // 加入公司的标签
                    val companyId = AppGlobals.instance.appKey
                    if (companyId != null) {
                        Logger3.instance.log(TAG, "action - onAliasOperatorResult, CompanyId:$companyId")
                        // The company tag is prefixed, e.g. appKey "42" becomes the tag
                        // "Company42". The brand and industry tags below are added as they are.
                        mutableSet.add("Company$companyId")
                    }
                    // 加入品牌的标签
                    val brand = AppGlobals.instance.pushClientId
                    if (brand != null) {
                        Logger3.instance.log(TAG, "action - onAliasOperatorResult, Brand: $brand")
                        mutableSet.add(brand)
                    }
                    // 加入行业类型的标签
                    val industryTypeName = AppGlobals.instance.deviceName
                    if (industryTypeName != null) {
                        Logger3.instance.log(TAG, "action - onAliasOperatorResult, IndustryTypeName: $industryTypeName")
                        mutableSet.add(industryTypeName)
                    }

                    // The whole expected set is sent in one setTags call.
                    JPushInterface.setTags(application, TAG_SEQUENCE_SET_TAG_FLAG, mutableSet)
                }
            }
            // 判断是否需要重新设定标签
            else {
                // Set when any expected tag is missing from the tags JPush reported. The alias is
                // not touched on this branch.
                var needModifyTag = false
                AppGlobals.instance.application?.let { application ->
                    val mutableSet: MutableSet<String> = HashSet()
                    // 加入公司的标签
                    val companyId = AppGlobals.instance.appKey
                    if (companyId != null) {
                        Logger3.instance.log(TAG, "action - onAliasOperatorResult, CompanyId:$companyId")
                        //判断是否有 CompanyId 的标签，没有则重新设定标签
                        if (!tags.contains("Company$companyId")) {
                            needModifyTag = true
                        }
                        mutableSet.add("Company$companyId")
                    }
                    // 加入品牌的标签
                    val brand = AppGlobals.instance.pushClientId
                    if (brand != null) {
                        Logger3.instance.log(TAG, "action - onAliasOperatorResult, Brand: $brand")
                        //判断是否有 brand 的标签，没有则重新设定标签
                        if (!tags.contains(brand)) {
                            needModifyTag = true
                        }
                        mutableSet.add(brand)
                    }
                    // 加入行业类型的标签
                    val industryTypeName = AppGlobals.instance.deviceName
                    if (industryTypeName != null) {
                        Logger3.instance.log(TAG, "action - onAliasOperatorResult, IndustryTypeName: $industryTypeName")
                        //判断是否有 IndustryTypeName 的标签，没有则重新设定标签
                        if (!tags.contains(industryTypeName)) {
                            needModifyTag = true
                        }
                        mutableSet.add(industryTypeName)
                    }
                    // When every expected tag is already present, no setTags call is made, so an
                    // already complete tag set causes no further request.
                    if (needModifyTag) {
                        JPushInterface.setTags(application, TAG_SEQUENCE_SET_TAG_FLAG, mutableSet)
                    }
                }
            }


        } else {
            // Error code 6018 gets an extra note in the log text. Every other code gets the plain
            // message, and no retry is attempted in either case.
            var logs: String =
                if (jPushMessage.errorCode == 6018) "Failed to modify tags" + ", tags is exceed limit need to clean" else "Failed to modify tags"
            logs += ", errorCode:" + jPushMessage.errorCode
            Logger3.instance.log(TAG, logs)
        }
    }
}
