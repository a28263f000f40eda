package com.ixsalia.pos.hold

import app.jaldevia.TrackLogger
import com.ixsalia.diamond.R
import com.ixsalia.opentable.common.UploadSettingTask
import com.ixsalia.util.helpers.ToastUtils

/** The result of uploading the order (hold) settings after a mode switch: a failed upload is told. */
object OrderSettingUploadListener : UploadSettingTask.ResultListener {
    override fun onResult(result: Boolean) {
        TrackLogger.trackInfoLog("uploadOrderSetting", result.toString())
        if (!result) {
            ToastUtils.showResource(R.string.upload_failed)
        }
    }
}
