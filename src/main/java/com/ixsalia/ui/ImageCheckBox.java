package com.ixsalia.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * A check box drawn as an image (checked / unchecked box) that turns on a tap and tells its
 * listener. Written from the label designer's element dialog's calls (not in the first commit).
 */
public class ImageCheckBox extends AppCompatImageView {
    private boolean checked;
    private OnCheckListener listener;

    public ImageCheckBox(Context context) {
        this(context, null);
    }

    public ImageCheckBox(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setChecked(false);
        setOnClickListener(v -> {
            setChecked(!checked);
            if (listener != null) listener.onCheck(this, checked);
        });
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        setImageResource(checked ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setOnCheckListener(OnCheckListener listener) {
        this.listener = listener;
    }

    public interface OnCheckListener {
        void onCheck(ImageCheckBox checkBox, boolean checked);
    }
}
