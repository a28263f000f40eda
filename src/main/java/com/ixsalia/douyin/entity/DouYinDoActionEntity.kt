package com.ixsalia.douyin.entity

import java.io.Serializable

/**
 * 执行方法实体
 */
data class DouYinDoActionEntity(val action: String, val data: Any? = null) : Serializable {

}
