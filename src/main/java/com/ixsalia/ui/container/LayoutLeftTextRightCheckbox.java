/*
 * A settings row with a label on the left and an icon-font toggle on the right, both inflated from
 * one layout. Because the row intercepts touches, a touch anywhere on it reaches onTouchEvent,
 * which flips the toggle and reports the new state to the listener, provided one is set. The label
 * comes from the left_text attribute at construction, once the views have been found.
 */
package com.ixsalia.ui.container;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixsalia.infrastructure.R;
import com.ixsalia.ui.togglebutton.IconFontToggleButton;

public class LayoutLeftTextRightCheckbox extends FrameLayout {
    private TextView leftTextView;
    private IconFontToggleButton checkBox;
    private Context context;

    /**
     * Not registered on the toggle itself; this class calls it only from onTouchEvent, so
     * setChecked here never reaches it.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    public LayoutLeftTextRightCheckbox(@NonNull Context context) {
        this(context, null);
    }

    private void initAttributes(AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LayoutContainer);
        // left_text is read as a resource id, so a literal string or a missing attribute falls
        // back to R.string.empty.
        int textRes = typedArray.getResourceId(R.styleable.LayoutContainer_left_text, R.string.empty);
        setLeftText(context.getString(textRes));
        typedArray.recycle();
    }

    // The whole row handles touches instead of its children.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    /**
     * With no listener set, or no toggle found in the layout, a touch leaves the box unchanged;
     * the super call runs either way.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (checkedChangeListener != null && checkBox != null) {
            checkBox.setChecked(!checkBox.isChecked());
            // isChecked is read after the flip, so a box that was off reports true.
            checkedChangeListener.onCheckedChanged(checkBox, checkBox.isChecked());
        }
        return super.onTouchEvent(event);
    }

    public LayoutLeftTextRightCheckbox(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public LayoutLeftTextRightCheckbox(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int[] attrArray = {R.styleable.LayoutContainer_background_resource, R.styleable.LayoutContainer_left_text};
        this.context = context;
        // initView must run first, because initAttributes calls setLeftText, which needs
        // leftTextView already found.
        initView();
        initAttributes(attrs);
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        this.checkedChangeListener = listener;
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.layout_left_text_right_check_box, this);
        checkBox = findViewById(R.id.item_layout_cb_right);
        leftTextView = findViewById(R.id.item_layout_tv_left);
    }

    public void setLeftText(String leftText) {
        leftTextView.setText(leftText);
    }
}
