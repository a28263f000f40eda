/*
 * Lets settings screens report a changed scale configuration with its validity, and a chosen
 * device identifier.
 */
package com.ixsalia.setting.scale.listener

import com.ixsalia.setting.scale.model.ScaleSettings

/**
 * 称重设置回调接口
 */
interface ScaleCallback {
    /**
     * 称更改
     * @param scaleSettings 称
     */
    fun onScaleChanged(scaleSettings: ScaleSettings?, valid: Boolean)
    fun onIdentifierSelected(identifier: String)
}
