/*
 * Shows a product picture in an ImageView through Glide, or a placeholder drawable when there is
 * no picture. loadProductImage forwards to loadProductImageWithDefault with a default update time
 * of 0. That method resolves a ProductImage with parseDefaultImage, taking either the given entity
 * when it has a path or the "default" entry of the image JSON, and hands the result to showImage.
 * showImage picks one of three sources: the placeholder, a locally cached file from
 * ProductImageCache, or the path itself. Each source can optionally get rounded corners. Every
 * load uses imageSize for both width and height.
 */
package com.ixsalia.product

import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.ixsalia.basic.RootApplication
import com.ixsalia.db.entity.ProductImage
import com.ixsalia.imageload.GlideCacheManager
import com.ixsalia.imageload.ProductImageCache
import com.ixsalia.util.CommonUtils
import com.ixsalia.util.helpers.StringUtils
import com.ixsalia.vip.R
import org.json.JSONException
import org.json.JSONObject
import java.io.File

object ProductImageLoader {
    /**
     * Shared maximum width and height, in pixels, passed to Glide's override for the loaded
     * picture.
     */
    private var imageSize = 160

    /**
     * 支持默认图片加载
     */
    fun loadProductImageWithDefault(
        ivProductImage: ImageView?,
        productImage: ProductImage?,
        image: String?,
        updateTime: Long,
        defaultUpdateTime: Long,
        isSupportCache: Boolean,
        isRoundedCornersTransform: Boolean,
    ) {
        // The updateTime argument is passed on as the product ID, both to parseDefaultImage and as
        // showImage's productID. defaultUpdateTime serves as the fallback update time. Any
        // exception falls back to the placeholder drawable.
        try {
            val defaultImage: ProductImage? = parseDefaultImage(productImage, image, defaultUpdateTime, updateTime)
            // A null result means no usable image, so the placeholder branch below is taken.
            if (defaultImage != null) {
                showImage(
                    ivProductImage,
                    true,
                    defaultImage.imagePath,
                    defaultImage.imageKey,
                    imageSize,
                    imageSize,
                    R.drawable.no_product_image,
                    productID = updateTime,
                    isSupportCache = isSupportCache,
                    isRoundedCornersTransform = isRoundedCornersTransform
                )
            } else {
                // With hasProductImage false, showImage loads the placeholder drawable whatever
                // the path and key are.
                showImage(
                    ivProductImage,
                    false,
                    "",
                    defaultUpdateTime,
                    imageSize,
                    imageSize,
                    R.drawable.no_product_image,
                    productID = updateTime,
                    isSupportCache = isSupportCache,
                    isRoundedCornersTransform = isRoundedCornersTransform,
                )
            }
        } catch (error: Exception) {
            error.printStackTrace()
            showImage(
                ivProductImage,
                false,
                "",
                defaultUpdateTime,
                imageSize,
                imageSize,
                R.drawable.no_product_image,
                productID = updateTime,
                isSupportCache = isSupportCache,
                isRoundedCornersTransform = isRoundedCornersTransform
            )
        }
    }

    /**
     * Same as loadProductImageWithDefault with a default update time of 0, which parseDefaultImage
     * uses when the JSON has no update_time.
     */
    fun loadProductImage(
        ivProductImage: ImageView?,
        productImage: ProductImage?,
        image: String?,
        updateTime: Long,
        isSupportCache: Boolean,
        isRoundedCornersTransform: Boolean,
    ) {
        loadProductImageWithDefault(ivProductImage, productImage, image, updateTime, 0, isSupportCache, isRoundedCornersTransform)
    }

    /**
     * An entity with a non-empty imagePath is returned unchanged. Otherwise image must be a JSON
     * object with a non-blank "default" string. For example, {"default":"a.jpg","update_time":5}
     * yields a new ProductImage built from productID, 5 and "a.jpg"; without update_time, the
     * updateTime argument is used instead. Parse errors and a missing or blank default return
     * null.
     */
    fun parseDefaultImage(productImage: ProductImage?, image: String?, updateTime: Long, productID: Long): ProductImage? {
        if (productImage != null && !TextUtils.isEmpty(productImage.imagePath)) {
            return productImage
        }
        try {
            val imagesObj = JSONObject(image)
            if (imagesObj.has("default") && !StringUtils.isBlank(imagesObj.getString("default"))) {
                val defaultImage = imagesObj.getString("default")
                val defaultUpdateTimeFromJson = imagesObj.optLong("update_time", updateTime)
                return ProductImage(
                    productID,
                    defaultUpdateTimeFromJson,
                    defaultImage
                )
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Exceptions thrown while the request is being built are printed and swallowed, and no image
     * is requested.
     */
    private fun showImage(
        ivProductImage: ImageView?,
        hasProductImage: Boolean,
        productImage: String?,
        imageKey: Long,
        maxWidth: Int,
        maxHeight: Int,
        noProductImageResId: Int,
        productID: Long,
        isSupportCache: Boolean,
        isRoundedCornersTransform: Boolean,
    ) {
        if (ivProductImage == null) {
            return
        }
        try {
            if (!hasProductImage || StringUtils.isBlank(productImage)) {
                applyRoundCorners(
                    Glide.with(RootApplication.getInstance2()!!).load(noProductImageResId),
                    isRoundedCornersTransform
                ).into(ivProductImage)
                return
            }
            // 支持缓存时使用本地图片文件，否则加载在线图片
            if (isSupportCache) {
                // In cache mode the file is looked up by productID alone, and productImage is not
                // read. A missing file shows the placeholder.
                var imageFile: File = ProductImageCache.getImageFile(productID)
                val cacheSize = GlideCacheManager.getInstance().getCacheSize(RootApplication.getInstance2())
                if (imageFile.exists()) {
                    // The value from GlideCacheManager.getCacheSize is the signature, so Glide
                    // treats this file as a new entry whenever that value differs from when it was
                    // cached.
                    val requestBuilder = Glide.with(RootApplication.getInstance2()!!).load(imageFile)
                        .signature(ObjectKey("" + cacheSize))
                        .skipMemoryCache(false)
                    requestBuilder.thumbnail(
                        Glide.with(RootApplication.getInstance2()!!).load(imageFile).override(20, 20)
                    )
                    // DiskCacheStrategy.ALL lets Glide keep both the source and the resized data
                    // on disk. The image is capped at maxWidth by maxHeight, and a failed load
                    // shows no_product_image.
                    var sized = requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL).override(maxWidth, maxHeight)
                    sized = applyRoundCorners(sized, isRoundedCornersTransform)
                    sized.error(R.drawable.no_product_image).into(ivProductImage)
                } else {
                    applyRoundCorners(
                        Glide.with(RootApplication.getInstance2()!!).load(noProductImageResId),
                        isRoundedCornersTransform
                    ).into(ivProductImage)
                }
            } else {
                // Remote mode loads the path string directly and uses imageKey as the signature,
                // so a changed key leads to a fresh load rather than a cached one. The placeholder
                // drawable shows while loading and again on error.
                val request = Glide.with(RootApplication.getInstance2()!!).load(productImage)
                val builder = applyRoundCorners(request, isRoundedCornersTransform)
                    .signature(ObjectKey("" + imageKey))
                    .placeholder(noProductImageResId)
                builder.thumbnail(0.1f)
                builder.override(maxWidth, maxHeight)
                    .error(noProductImageResId)
                    .into(ivProductImage)
            }
        } catch (error: Exception) {
            error.printStackTrace()
        }
    }

    private fun applyRoundCorners(builder: RequestBuilder<Drawable>, isRoundedCornersTransform: Boolean): RequestBuilder<Drawable> {
        return if (isRoundedCornersTransform) {
            builder.apply(getRoundOptions())
        } else builder
    }

    /**
     * The corner radius is 10 dp, turned into pixels by CommonUtils.dpToPx.
     */
    private fun getRoundOptions(): RequestOptions {
        return RequestOptions
            .bitmapTransform(RoundedCorners(CommonUtils.dpToPx(RootApplication.getInstance2(), 10f)))
    }
}
