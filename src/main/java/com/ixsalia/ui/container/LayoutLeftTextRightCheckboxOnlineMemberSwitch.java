/*
 * A label-and-toggle row like the plain checkbox row, except that a touch does not flip the
 * toggle. A touch anywhere on the row only reports the toggle's current state to the listener.
 * getCheckBox exposes the toggle, so the listener or the caller can change it. The background and
 * label come from layout attributes and are applied after the inflated views are found.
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

public class LayoutLeftTextRightCheckboxOnlineMemberSwitch extends FrameLayout {
    private TextView leftTextView;
    private IconFontToggleButton checkBox;
    private Context context;

    private CompoundButton.OnCheckedChangeListener checkedChangeListener;

    public LayoutLeftTextRightCheckboxOnlineMemberSwitch(@NonNull Context context) {
        this(context, null);
    }

    private void initAttributes(AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LayoutContainer);
        // Without a background_resource attribute, the row gets the rounded click shape drawable.
        int bgRes = typedArray.getResourceId(R.styleable.LayoutContainer_background_resource, R.drawable.shape_rounded_rectangle_only_click);
        setBackgroundResource(bgRes);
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
     * The listener sees the state as it stands, whether or not the box is enabled. Nothing here
     * changes isChecked, so a caller must call setChecked to move the box.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (checkedChangeListener != null && checkBox != null) {
            if(checkBox.isEnabled()) {
                checkedChangeListener.onCheckedChanged(checkBox, checkBox.isChecked());
            } else {
                checkedChangeListener.onCheckedChanged(checkBox, checkBox.isChecked());
            }
        }
        return super.onTouchEvent(event);
    }

    public LayoutLeftTextRightCheckboxOnlineMemberSwitch(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public LayoutLeftTextRightCheckboxOnlineMemberSwitch(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int[] attrArray = {R.styleable.LayoutContainer_background_resource, R.styleable.LayoutContainer_left_text};
        this.context = context;
        initView();
        // initAttributes calls setLeftText, so initView has to find the label view first.
        initAttributes(attrs);
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    /**
     * Lets the caller inspect the toggle or change its enabled state. onTouchEvent reports the
     * same way in either state.
     */
    public IconFontToggleButton getCheckBox() {
        return checkBox;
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
