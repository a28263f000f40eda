/*
 * Gives the http_cache location inside the app's cache directory, using AdvertManage's context.
 */
package com.ixsalia.dualscreenadvert.utils

import com.ixsalia.dualscreenadvert.AdvertManage
import java.io.File

object HttpCache {
    /** 获取 http 缓存文件路径 */
    fun getHttpCacheFile(): File =
            File(AdvertManage.instance.requireContext().cacheDir, "http_cache")

}
