/*
 * A row that pairs a fixed label with an editable field on the right, both filled from layout
 * attributes at construction. Callers read or watch the input through getEditText and
 * addTextWatcher. setRightText replaces the field's content, which also notifies any watcher
 * already added.
 */
package com.ixsalia.ui.container;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixsalia.infrastructure.R;

public class LayoutLeftTextRightEditText extends FrameLayout {
    private TextView leftTextView;
    private EditText editText;
    private Context context;

    public LayoutLeftTextRightEditText(@NonNull Context context) {
        this(context, null);
    }

    private void initAttributes(AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LayoutContainer);

        // getString yields null when left_text is absent, and TextView shows null as empty text.
        String text = typedArray.getString(R.styleable.LayoutContainer_left_text);
        setLeftText(text);

        // right_text is read as a resource id, so a literal string value in XML is not a reference
        // and falls back to R.string.empty.
        int rightRes = typedArray.getResourceId(R.styleable.LayoutContainer_right_text, R.string.empty);
        setRightText(context.getString(rightRes));
        typedArray.recycle();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.layout_left_text_right_edit_text, this);
        leftTextView = findViewById(R.id.tv_item_layout_tv_left);
        editText = findViewById(R.id.ed_item_layout_et_right);
    }

    public LayoutLeftTextRightEditText(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public LayoutLeftTextRightEditText(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int[] attrArray = {R.styleable.LayoutContainer_background_resource, R.styleable.LayoutContainer_left_text,
                R.styleable.LayoutContainer_right_text};
        this.context = context;
        // The views are looked up first because both setters used by initAttributes dereference
        // them.
        initView();
        initAttributes(attrs);
    }

    public void setRightText(String rightText) {
        editText.setText(rightText);
    }

    public void setLeftText(String leftText) {
        leftTextView.setText(leftText);
    }

    public void addTextWatcher(TextWatcher textWatcher) {
        editText.addTextChangedListener(textWatcher);
    }

    public EditText getEditText() {
        return editText;
    }
}
