/*
 * Shows one image file in a dialog. The base dialog inflates the image layout, the constructor
 * finds its image view, and Picasso loads the file into it asynchronously.
 */
package com.ixsalia.print.dualscreen;

import android.content.Context;
import android.widget.ImageView;

import com.ixsalia.infrastructure.R;
import com.ixsalia.ui.ViewUtils;
import com.ixsalia.ui.dialog.BaseDialog;

import java.io.File;

public class DualScreenImageDialog extends BaseDialog {

    private ImageView imageView;

    public DualScreenImageDialog(Context context, File imageFile) {
        super(context, R.layout.dialog_image);
        imageView = (ImageView) ViewUtils.findView(getWindow(), R.id.iv);
        com.squareup.picasso.Picasso.with(getContext()).load(imageFile).into(imageView);
    }
}
