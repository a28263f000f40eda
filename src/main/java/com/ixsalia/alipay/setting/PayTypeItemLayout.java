/*
 * Binds one pay-option tile, a RelativeLayout with an image, a caption and a selection marker;
 * every tile uses the same three child ids, so tiles differ only by the container id passed in.
 */
package com.ixsalia.alipay.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsalia.payment.R;
import com.ixsalia.ui.container.ViewBinder;

public class PayTypeItemLayout extends ViewBinder<RelativeLayout> {
    public ViewBinder<TextView> bottomText;

    public ViewBinder<ImageView> topImage;


    public ViewBinder<View> selectedView;

    public PayTypeItemLayout(int layoutId) {
        super(layoutId);
        bottomText = new ViewBinder<>(R.id.item_bottom_textview);
        topImage = new ViewBinder<>(R.id.item_top_image);
        selectedView = new ViewBinder<>(R.id.item_selected_view);
    }


}
