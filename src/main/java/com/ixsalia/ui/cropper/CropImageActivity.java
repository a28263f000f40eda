package com.ixsalia.ui.cropper;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixsalia.diamond.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;

/**
 * Shows a chosen picture (a receipt logo or QR code file) for the user to take or leave. Its
 * callers read the answer under result code 13: PHOTO_CROP_RESULT true when the picture at the
 * path is taken. The picture is taken whole: the callers tell no crop shape.
 */
public class CropImageActivity extends ActivityRoot {
    public static final int RESULT_CROP = 13;
    public static final String EXTRA_RESULT = "PHOTO_CROP_RESULT";
    private static final String EXTRA_PATH = "path";

    /** The last argument (false from the receipt settings) names nothing the screen does. */
    public static Intent createIntent(Context context, String path, boolean unused) {
        return new Intent(context, CropImageActivity.class).putExtra(EXTRA_PATH, path);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView picture = new ImageView(this);
        picture.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra(EXTRA_PATH)));
        root.addView(picture, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button use = new Button(this);
        use.setText(R.string.crop_image_use);
        use.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            answer(true);
        });
        root.addView(use);
        setContentView(root);
    }

    @Override
    public void onBackPressed() {
        answer(false);
    }

    private void answer(boolean taken) {
        setResult(RESULT_CROP, new Intent().putExtra(EXTRA_RESULT, taken));
        finish();
    }
}
