/*
 * A row with a left label and a right text beside an arrow, both set from the left_text and
 * right_text attributes at construction. getRightTextView lets callers restyle or update the right
 * text.
 */
package com.ixsalia.ui.container;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixsalia.infrastructure.R;

public class LayoutLeftTextRightTextWithArrow extends FrameLayout {
    private TextView leftTextView;
    private TextView rightTextView;
    private Context context;

    public LayoutLeftTextRightTextWithArrow(@NonNull Context context) {
        this(context, null);
    }

    private void initAttributes(AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LayoutContainer);

        // Both attributes are read as text, so literal strings and references work alike; a
        // missing one gives null and an empty view.
        setLeftText(typedArray.getString(R.styleable.LayoutContainer_left_text));
        setRightText(typedArray.getString(R.styleable.LayoutContainer_right_text));
        typedArray.recycle();
    }

    public void setRightText(String rightText) {
        rightTextView.setText(rightText);
    }

    public LayoutLeftTextRightTextWithArrow(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.layout_left_text_right_text_with_arrow, this);
        leftTextView = findViewById(R.id.item_layout_tv_left);
        // The right text is held by the view with this layout's center id.
        rightTextView = findViewById(R.id.item_layout_tv_center);
    }

    public LayoutLeftTextRightTextWithArrow(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        // initView must run before initAttributes so both text views exist when the setters are
        // called.
        initView();
        initAttributes(attrs);
    }

    public void setLeftText(String leftText) {
        leftTextView.setText(leftText);
    }

    public TextView getRightTextView() {
        return rightTextView;
    }
}
