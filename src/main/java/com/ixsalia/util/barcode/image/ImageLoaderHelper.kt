package com.ixsalia.util.barcode.image

import android.widget.ImageView
import com.nostra13.universalimageloader.core.ImageLoader

/** Shows a picture by its address in an image view, through the image loader the application sets up. */
object ImageLoaderHelper {
    fun displayImage(uri: String?, imageView: ImageView) {
        ImageLoader.getInstance().displayImage(uri, imageView)
    }
}
