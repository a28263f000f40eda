package com.ixsalia.pos.hold

import app.jaldevia.TrackLogger
import com.ixsalia.diamond.R
import com.ixsalia.opentable.common.UploadSettingTask
import com.ixsalia.util.helpers.ToastUtils

/** The result of uploading the open-table settings after switching the new open-table mode: a failed upload is told. */
object TableSettingUploadListener : UploadSettingTask.ResultListener {
    override fun onResult(result: Boolean) {
        TrackLogger.trackInfoLog("uploadTableSetting", result.toString())
        if (!result) {
            ToastUtils.showResource(R.string.upload_failed)
        }
    }
}
