/*
 * A row with a label, an editable field and a unit label. Its layout file is chosen from an
 * attribute at construction, so inflation happens inside initAttributes rather than in a separate
 * view setup step. After inflation the views are found, the background is set, and the label,
 * field text and unit text are filled from attributes. getEditText, addTextWatcher and
 * getUnitTextView give callers access to the input and the unit.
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

public class LayoutLeftTextRightEditTextWithUnit extends FrameLayout {
    private TextView leftTextView;
    private EditText editText;
    private TextView unitTextView;
    private Context context;

    public LayoutLeftTextRightEditTextWithUnit(@NonNull Context context) {
        this(context, null);
    }

    private void initAttributes(AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LayoutContainer);

        // root_no_margin set to true picks the no-margin layout; absent or false picks the default
        // one. Both layouts need the three ids looked up below, or the setters that follow
        // dereference null.
        if (typedArray.getBoolean(R.styleable.LayoutContainer_root_no_margin, false)) {
            LayoutInflater.from(context).inflate(R.layout.layout_left_text_right_edit_text_with_unit_no_margin, this);
        } else {
            LayoutInflater.from(context).inflate(R.layout.layout_left_text_right_edit_text_with_unit, this);
        }
        leftTextView = findViewById(R.id.item_layout_tv_left);
        editText = findViewById(R.id.item_layout_et_right);
        unitTextView = findViewById(R.id.item_layout_tv_unit);
        // Falls back to the state item background drawable when background_resource is not given.
        int bgRes = typedArray.getResourceId(R.styleable.LayoutContainer_background_resource, R.drawable.pos_down_main_state_item_background);
        setBackgroundResource(bgRes);

        String text = typedArray.getString(R.styleable.LayoutContainer_left_text);
        setLeftText(text);

        // Only a string resource reference is honoured here; a literal value or no value uses
        // R.string.empty.
        int rightRes = typedArray.getResourceId(R.styleable.LayoutContainer_right_text, R.string.empty);
        setRightText(context.getString(rightRes));
        // unit_text is read as plain text, which is null when absent.
        setUnitText(typedArray.getString(R.styleable.LayoutContainer_unit_text));
        typedArray.recycle();
    }

    public void setRightText(String rightText) {
        this.editText.setText(rightText);
    }

    public void setUnitText(String rightText) {
        this.unitTextView.setText(rightText);
    }

    public LayoutLeftTextRightEditTextWithUnit(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextView getUnitTextView() {
        return unitTextView;
    }

    public LayoutLeftTextRightEditTextWithUnit(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int[] attrArray = {R.styleable.LayoutContainer_background_resource, R.styleable.LayoutContainer_left_text,
                R.styleable.LayoutContainer_right_text};
        this.context = context;
        // There is no initView call: initAttributes inflates and binds the views itself, so no
        // setter can be used until it returns.
        initAttributes(attrs);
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
