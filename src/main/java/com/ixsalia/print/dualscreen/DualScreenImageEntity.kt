/*
 * A value object holding an advert image's id, path and jump link, with equality and hashing over
 * all three fields so that equal entities match in sets and maps.
 */
package com.ixsalia.print.dualscreen

/**
 * description : 双屏图片实体
 */
class DualScreenImageEntity constructor(
        private val id: Int,
        /**
         * 广告图路径
         */
        private val path : String,
        /**
         * 点击广告图跳转的链接
         */
        private val url : String
) {
        /**
         * 图片路径
         */
    fun getPath() = path

    /**
     * 广告图跳转的链接
     */
    fun getUrl() = url

    override fun equals(other: Any?): Boolean {
        // id takes part in equality even though no getter exposes it, so two images with the same
        // path and url but different ids are not equal.
        return other === this || other is DualScreenImageEntity && id == other.id
                && path == other.path
                && url == other.url
    }

    override fun hashCode(): Int {
        // Combines the same three fields as equals with the multiplier 31, keeping hashCode
        // consistent with equals.
        var result = id.hashCode()
        result = 31 * result + path.hashCode()
        result = 31 * result + url.hashCode()
        return result
    }

    override fun toString(): String {
        return "DualScreenImageEntity(id=$id, path=$path, url=$url)"
    }
}
