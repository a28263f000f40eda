/*
 * Shows one image from the sImageExtraName intent extra and closes when either side button is
 * tapped. onCreate inflates the layout and looks up the views before binding clicks, and the image
 * is loaded again at every onResume.
 */
package com.ixsalia.pos;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ixsalia.infrastructure.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.PreviewView;
import com.ixsalia.util.barcode.image.ImageLoaderHelper;

public class WeChatProductPreview extends ActivityRoot implements PreviewView {
    private ImageView previewImage;
    private View leftButton;
    private View rightButton;

    /**
     * An exception during lookup or display finishes the activity.
     */
    public void loadImage() {
        try {
            String sImage = getIntent().getStringExtra("sImageExtraName");
            ImageLoaderHelper.INSTANCE.displayImage(sImage, previewImage);
        }catch (Exception e){
            finish();
        }
    }

    public void bindClickListeners() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackViewHelper.trackViewOnClick(view);
                finish();
            }
        };
        leftButton.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);
    }

    /**
     * Must run before bindClickListeners and loadImage, because both use these fields.
     */
    public void findViews() {
        previewImage = (ImageView) findViewById(R.id.preImgView);
        leftButton = findViewById(R.id.preLeft);
        rightButton = findViewById(R.id.preRight);
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.wechat_preview);
        findViews();
        bindClickListeners();
    }

    @Override
    public void onResume(){
        super.onResume();
        loadImage();
    }
}
