/*
 * Builds a settings-style row from XML attributes: a left label, then a center text or an edit
 * text, then a right text, arranged by RelativeLayout rules that refer to the fixed ids
 * rlv_tv_left, rlv_tv_center and rlv_tv_right. The constructor reads the integer type attribute
 * once, and it alone decides which children exist, so any later accessor for an absent child
 * returns null. Checkable state lives in the checked field and flows through setChecked, toggle
 * and performClick into updateChecked. In type 3 rows updateChecked asks a ToggleListener to
 * approve the change and then swaps the right text between the on and off strings.
 */
package com.ixsalia.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import app.theme.ThemeHelper;
import com.ixsalia.basic.RootApplication;
import com.ixsalia.infrastructure.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.edittext.ScanClearEditText;
import com.ixsalia.ui.textView.SquareIconFontTextView;
import com.ixsalia.util.StringUtils;
import com.ixsalia.util.ToggleClickListener;
import com.ixsalia.util.device.DisplayUtil;
import com.ixsalia.util.helpers.SoftInputUtils;

/**
 * 此RLV非彼RV，没有复用逻辑<br>
 * 所有的RLV在布局中拆分成Left、Center、Right对应的TextView（type为1时Center为EditText）<br>
 * 一般修改都在{@link #readAttributes(AttributeSet)}及其child方法中
 */
public class RowLayoutView extends RelativeLayout implements Checkable {
    /**
     * Child views are assigned only while the constructor runs; each stays null when its type or
     * show flag does not create it.
     */
    private TextView leftText;
    private TextView rightText;
    private TextView centerText;
    private TextView extraRightText;
    private EditText editText;
    /**
     * Kept because the create methods run inside the constructor and build every child from this
     * context.
     */
    private Context context;
    /**
     * Starts false, so a type 3 row marked checked in XML passes the equality guard in setChecked
     * during construction.
     */
    private boolean checked = false;
    /**
     * onText and offText are read only on the type 3 path of createRightText, so they stay null
     * for other types.
     */
    private String onText;
    private String offText;

    private String prefix = "*";
    private int prefixColor = -0x10000;

    /**
     * Defaults to 2, the same default readAttributes passes when the attribute is absent. Only 1
     * to 4 build children.
     */
    private int type = 2;
    private boolean interceptTouchEvents = false;
    /**
     * Package-private, so code in the same package can swap it without going through bindListener.
     */
    ToggleListener listener;

    /**
     * onCheckedChanging is consulted only for type 3 rows; onCheckedChanged is sent for every type
     * once a change is accepted.
     */
    public interface ToggleListener {
        /**
         * @param m_isChecked 想要改变成的状态
         * @return 是否允许改变为该状态
         */
        boolean onCheckedChanging(boolean m_isChecked);

        void onCheckedChanged(RowLayoutView v, boolean m_isChecked);
    }

    /**
     * The one- and two-argument constructors both funnel into the three-argument one, so
     * readAttributes runs exactly once per instance.
     */
    public RowLayoutView(@NonNull Context context) {
        this(context, null);
    }

    public RowLayoutView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RowLayoutView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Must be assigned before readAttributes, since every create method builds its view from
        // this field.
        this.context = context;
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        // Attributes come from attrs alone, so a row created in code with null attrs gets every
        // default.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RowLayoutView);
        type = typedArray.getInt(R.styleable.RowLayoutView_type, 2);
        interceptTouchEvents = typedArray.getBoolean(R.styleable.RowLayoutView_is_intercept_touch_event_linear, false);
        // Type 1 builds an edit row, 2 and 3 a text row with an optional right text, and 4 forces
        // an icon-font right text. Any other value adds no children at all.
        if (type == 1) {
            addLeftEditRight(typedArray);
        } else if (type == 2) {
            //仅有Left center right
            addLeftCenterOptionalRight(typedArray);
        } else if (type == 3) {
            //仅有Left center right
            addLeftCenterOptionalRight(typedArray);
        } else if (type == 4) {
            //仅有Left center right
            addLeftCenterRight(typedArray);
        }
        // Recycled only after every create method has finished reading from it; reading afterwards
        // is not allowed.
        typedArray.recycle();
    }

    /**
     * Used for types 2 and 3. The right text is on by default and the center text off. A type 3
     * row depends on the right text for its on/off label.
     */
    public void addLeftCenterOptionalRight(TypedArray typedArray) {
        boolean isRightExist;
        leftText = createLeftText(typedArray);
        addView(leftText);

        // Center is created before right so its LEFT_OF rule refers to the right view's id;
        // RelativeLayout resolves these ids at layout time, not when the view is added.
        boolean isCenterExist = typedArray.getBoolean(R.styleable.RowLayoutView_tv_ct_show, false);
        if (isCenterExist) {
            centerText = createCenterText(typedArray);
            addView(centerText);
        }

        isRightExist = typedArray.getBoolean(R.styleable.RowLayoutView_tv_rt_show, true);
        if (isRightExist) {
            // In a type 3 row checked in XML, createRightText already stores the view in this
            // field before returning. This assignment stores the same object again.
            rightText = createRightText(typedArray, /*是图标字体*/false);
            addView(rightText);
        }
    }

    /**
     * Unlike the optional variant, the right view is always created here and always uses the icon
     * font.
     */
    public void addLeftCenterRight(TypedArray typedArray) {
        leftText = createLeftText(typedArray);
        addView(leftText);

        boolean isCenterExist = typedArray.getBoolean(R.styleable.RowLayoutView_tv_ct_show, false);
        if (isCenterExist) {
            centerText = createCenterText(typedArray);
            addView(centerText);
        }

        rightText = createRightText(typedArray, true);
        addView(rightText);
    }

    /**
     * Builds the left label. Its width is a fixed dimension unless lt_text_width_wrap is set, and
     * its height fills the row unless lt_text_height_wrap is set.
     */
    @SuppressLint("ResourceType")
    public TextView createLeftText(TypedArray typedArray) {
        TextView leftText = new TextView(context);
        leftText.setId(R.id.rlv_tv_left);

        // The size is stored as raw pixels and applied with COMPLEX_UNIT_PX, so it is not scaled a
        // second time.
        int textSizeTemp = typedArray.getDimensionPixelSize(R.styleable.RowLayoutView_lt_text_size, context.getResources().getDimensionPixelSize(R.dimen.main_large_text_dimen));
        leftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeTemp);
        // 1 gives bold plus fake bold, 2 gives italic plus a paint skew of -0.25, and any other
        // value gives normal text.
        int styleInt = typedArray.getInt(R.styleable.RowLayoutView_lt_text_style, 0);
        if (styleInt == 1) {
            Typeface font = Typeface.defaultFromStyle(Typeface.BOLD);
            leftText.setTypeface(font);
            leftText.getPaint().setFakeBoldText(true);
        } else if (styleInt == 2) {
            Typeface font = Typeface.defaultFromStyle(Typeface.ITALIC);
            leftText.setTypeface(font);
            leftText.getPaint().setFakeBoldText(false);
            leftText.getPaint().setTextSkewX(-0.25f);
        } else {
            Typeface font = Typeface.defaultFromStyle(Typeface.NORMAL);
            leftText.setTypeface(font);
            leftText.getPaint().setFakeBoldText(false);
        }
        // A resource id rather than a color, so ThemeHelper can resolve a themed color state list.
        int textColor = typedArray.getResourceId(R.styleable.RowLayoutView_lt_text_color, R.color.main_text_color);
        leftText.setTextColor(ThemeHelper.getThemedColorStateList(context, textColor));

        // The prefix is appended after the label. For example, text "Name" with the default prefix
        // gives "Name*", with only the "*" colored.
        boolean isHasPrefix = typedArray.getBoolean(R.styleable.RowLayoutView_lt_text_has_prefix, false);
        String textWithoutPrefix = typedArray.getString(R.styleable.RowLayoutView_lt_text);
        if(isHasPrefix) {
            prefixColor = typedArray.getResourceId(R.styleable.RowLayoutView_lt_text_prefix_color, R.color.caveat_text_color);
            // An empty or missing prefix attribute falls back to "*".
            prefix = typedArray.getString(R.styleable.RowLayoutView_lt_text_prefix);
            if (TextUtils.isEmpty(prefix)) {
                prefix = "*";
            }
            leftText.setText(buildPrefixedText(textWithoutPrefix, prefix, ThemeHelper.getThemedColor(context, prefixColor)));
        }else{
            leftText.setText(textWithoutPrefix);
        }

        // This replaces the typeface chosen from lt_text_style; only the fake-bold flag and the
        // skew set on the paint survive. It also sets gravity CENTER, so the gravity call must come
        // after it.
        applyDefaultStyle(context, leftText);
        leftText.setGravity(Gravity.CENTER_VERTICAL);

        boolean isWidthWrap = typedArray.getBoolean(R.styleable.RowLayoutView_lt_text_width_wrap, false);
        boolean isHeightWrap = typedArray.getBoolean(R.styleable.RowLayoutView_lt_text_height_wrap, false);

        // Wrap width lets long labels grow. Otherwise every row shares the same left column width
        // taken from line_left_width_dimen.
        int width = isWidthWrap ? LayoutParams.WRAP_CONTENT : context.getResources().getDimensionPixelSize(R.dimen.line_left_width_dimen);
        int height = isHeightWrap ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT;
        LayoutParams layoutParams = new LayoutParams(width, height);
        layoutParams.addRule(ALIGN_PARENT_LEFT);
        layoutParams.addRule(CENTER_VERTICAL);
        // One value is used for all four sides, and a value of 0 leaves the default margins alone.
        int margin = typedArray.getDimensionPixelSize(R.styleable.RowLayoutView_lt_text_margin, 0);
        if (margin > 0) {
            layoutParams.setMargins(margin, margin, margin, margin);
        }
        leftText.setLayoutParams(layoutParams);

        return leftText;
    }

    public TextView getLeftText() {
        return leftText;
    }

    /** The right text, the row's arrow in a type 4 row (icon font). */
    public TextView getArrowView() {
        return rightText;
    }

    /**
     * leftText exists for every type from 1 to 4, so this is null only when an unknown type built
     * no children.
     */
    public void setLeftText(String value) {
        leftText.setText(value);
    }

    public void setLeftTextRes(@StringRes int value) {
        leftText.setText(value);
    }

    /**
     * Builds the right text, or in a type 1 row the unit shown after the edit text. It always uses
     * the id rlv_tv_right, so the layout rules of the center and edit views can anchor to it.
     */
    public TextView createRightText(TypedArray typedArray, boolean isIconFont) {
        TextView rightText;
        if (isIconFont) {
            rightText = new SquareIconFontTextView(context);
        } else {
            rightText = new TextView(context);
        }
        // applyDefaultStyle sets gravity CENTER; the explicit gravity chosen below overrides it
        // for plain text.
        rightText.setId(R.id.rlv_tv_right);
        applyDefaultStyle(context, rightText);

        rightText.setSingleLine(true);

        // An explicit background always wins. Icon-font views fall back to a rounded state
        // background, and plain text gets none.
        int rightBgColor = typedArray.getResourceId(R.styleable.RowLayoutView_rt_text_background, 0);
        if (rightBgColor != 0) {
            rightText.setBackground(ThemeHelper.getThemedDrawable(context, rightBgColor));
        } else if (isIconFont) {
            rightText.setBackground(ThemeHelper.getThemedDrawable(context, R.drawable.pos_round_second_state_item_background));
        }
        if (isIconFont) {
            //图标字体居中显示
            rightText.setGravity(Gravity.CENTER);
        } else {
            //普通文字垂直居中
            rightText.setGravity(Gravity.CENTER_VERTICAL);
        }

        // Fixed to the right edge and full height, so the center and edit views placed LEFT_OF it
        // end where it begins.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(ALIGN_PARENT_RIGHT);
        layoutParams.addRule(CENTER_VERTICAL);
        int margin = typedArray.getDimensionPixelSize(R.styleable.RowLayoutView_rt_text_margin, 0);
        if (margin > 0) {
            layoutParams.setMargins(margin, margin, margin, margin);
        }
        rightText.setLayoutParams(layoutParams);

        boolean isChecked = false;
        int textSizeTemp;
        // Type 3 turns the right text into a toggle label, shown as onText when checked and
        // offText otherwise, each falling back to the iconfont strings. Other types show rt_text
        // with a hint.
        if (type == 3) {
            textSizeTemp = typedArray.getDimensionPixelSize(R.styleable.RowLayoutView_rt_text_size, context.getResources().getDimensionPixelSize(R.dimen.iconfont_second_size));
            isChecked = typedArray.getBoolean(R.styleable.RowLayoutView_rt_tg_check, false);
            onText = typedArray.getString(R.styleable.RowLayoutView_rt_tg_on_text);
            if (StringUtils.isEmpty(onText)) {
                onText = context.getResources().getString(R.string.iconfont_toggle_open);
            }
            offText = typedArray.getString(R.styleable.RowLayoutView_rt_tg_off_text);
            if (StringUtils.isEmpty(offText)) {
                offText = context.getResources().getString(R.string.iconfont_toggle_close);
            }
            int rightTextColor = typedArray.getResourceId(R.styleable.RowLayoutView_rt_text_color, R.color.pos_third_iconfont_text_color);
            rightText.setTextColor(ThemeHelper.getThemedColorStateList(context, rightTextColor));
            // Shows the initial state before any listener exists. setChecked below only matters
            // for the true case.
            rightText.setText(isChecked ? onText : offText);
        } else {
            textSizeTemp = typedArray.getDimensionPixelSize(R.styleable.RowLayoutView_rt_text_size, context.getResources().getDimensionPixelSize(R.dimen.main_large_text_dimen));
            rightText.setText(typedArray.getString(R.styleable.RowLayoutView_rt_text));
            rightText.setHint(typedArray.getString(R.styleable.RowLayoutView_rt_text_hint));
            int rightTextColor;
            if (isIconFont) {
                // The default color differs between the icon arrow and plain text; an explicit
                // rt_text_color replaces both.
                rightTextColor = typedArray.getResourceId(R.styleable.RowLayoutView_rt_text_color, R.color.iconfont_arrow_two_color);
            } else {
                rightTextColor = typedArray.getResourceId(R.styleable.RowLayoutView_rt_text_color, R.color.main_text_color);
            }
            rightText.setTextColor(ThemeHelper.getThemedColorStateList(context, rightTextColor));
            int hintColor = typedArray.getResourceId(R.styleable.RowLayoutView_rt_text_hint_color, R.color.info_text_color);
            rightText.setHintTextColor(ThemeHelper.getThemedColorStateList(context, hintColor));
        }
        // The default size also depends on the branch: iconfont_second_size for type 3 and
        // main_large_text_dimen otherwise.
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeTemp);
        // The field must be set before setChecked, because updateChecked writes the label and
        // selected state through rightText while the caller has not yet stored the returned view.
        // The listener is still null here, so no callback fires.
        if (isChecked) {
            this.rightText = rightText;
            this.setChecked(isChecked);
        }
        return rightText;
    }

    /**
     * Returns the stored flag. After a veto in updateChecked this is the value that was restored.
     */
    @Override
    public boolean isChecked() {
        return checked;
    }

    //==============================================================================================
    public void addLeftEditRight(TypedArray typedArray) {
        // Type 1 layout: label, then the edit text, then an optional unit view kept in
        // extraRightText, so rightText stays null and the right-text setters cannot be used on
        // this row.
        leftText = createLeftText(typedArray);
        addView(leftText);
        editText = createEditText(typedArray);
        addView(editText);
        //是否有右侧单位
        boolean isExistRight = typedArray.getBoolean(R.styleable.RowLayoutView_et_ut_show, false);
        // The same et_ut_show flag is read again inside createEditText to pick the edit text's
        // anchors, so both decisions always agree.
        if (isExistRight) {
            extraRightText = createRightText(typedArray, /*是图标字体*/false);
            addView(extraRightText);
        }
    }

    /**
     * Null unless et_ut_show was set on a type 1 row.
     */
    public TextView getExtraRightText() {
        return extraRightText;
    }

    /**
     * The color spans from the end of text to the end of the combined string. text must be
     * non-null because its length is read.
     */
    public Spannable buildPrefixedText(String text, String prefix, int colorSpan) {
        String origin = text + prefix;
        Spannable span = new SpannableString(origin);
        span.setSpan(new ForegroundColorSpan(colorSpan), text.length(), origin.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * Builds the type 1 input and gives it the rlv_tv_center id, so it takes the center slot that
     * type 1 rows never fill with a TextView.
     */
    public EditText createEditText(TypedArray typedArray) {
        EditText editText;
        // When is_use_scan_clear_edit_text is set, a ScanClearEditText is used instead of a plain
        // EditText; everything below configures either one the same way.
        boolean isUseScanClearEdit=typedArray.getBoolean(R.styleable.RowLayoutView_is_use_scan_clear_edit_text,false);
        if (isUseScanClearEdit){
            editText=new ScanClearEditText(context);
        }else {
            editText = new EditText(context);
        }

        editText.setId(R.id.rlv_tv_center);
        int textSizeTemp = typedArray.getDimensionPixelSize(R.styleable.RowLayoutView_ct_text_size, context.getResources().getDimensionPixelSize(R.dimen.main_large_text_dimen));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeTemp);
        // Selecting all on focus lets a new value replace the old one without clearing it first.
        editText.setSelectAllOnFocus(true);
        editText.setText(typedArray.getString(R.styleable.RowLayoutView_ct_text));
        editText.setHint(typedArray.getString(R.styleable.RowLayoutView_ct_text_hint));
        int textColor = typedArray.getResourceId(R.styleable.RowLayoutView_et_text_color, R.color.pos_tenth_item_text_color);
        editText.setTextColor(ThemeHelper.getThemedColorStateList(context, textColor));
        int hintColor = typedArray.getResourceId(R.styleable.RowLayoutView_et_hint_text_color, R.color.info_text_color);
        editText.setHintTextColor(ThemeHelper.getThemedColorStateList(context, hintColor));
        // Falls back to the small_edittext_shape drawable instead of the platform EditText
        // background.
        int editBgColor = typedArray.getResourceId(R.styleable.RowLayoutView_ct_text_background, R.drawable.small_edittext_shape);
        editText.setBackground(ThemeHelper.getThemedDrawable(context, editBgColor));
        //是否有右侧单位
        boolean isExistRight = typedArray.getBoolean(R.styleable.RowLayoutView_et_ut_show, false);

        // 1 aligns left, 2 centers, and 3 (the default) or any other value aligns right.
        // ct_text_gravity, if given, replaces the gravity each branch would pick.
        int horizontalAlign = typedArray.getInt(R.styleable.RowLayoutView_ct_text_align, 3);
        boolean isWidthWrap = typedArray.getBoolean(R.styleable.RowLayoutView_ct_text_width_wrap, false);
        boolean isHeightWrap = typedArray.getBoolean(R.styleable.RowLayoutView_ct_text_height_wrap, false);
        int width = isWidthWrap ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT;
        int height = isHeightWrap ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT;
        // A margin of 5 dp converted to pixels for the current display.
        int margin = DisplayUtil.instance.toPx(context, 5.0F);
        //左
        if (horizontalAlign == 1) {
            int verticalGravity = typedArray.getInt(R.styleable.RowLayoutView_ct_text_gravity, Gravity.CENTER_VERTICAL);
            editText.setGravity(verticalGravity);

            LayoutParams layoutParams = new LayoutParams(width, height);
            layoutParams.addRule(CENTER_VERTICAL);
            // Without a unit view the input stretches to the parent's right edge; with one it
            // stops at the unit's left edge with no gap on its right side.
            if (!isExistRight) {
                layoutParams.addRule(ALIGN_PARENT_RIGHT);
                layoutParams.setMargins(margin, margin, margin, margin);
            } else {
                layoutParams.addRule(LEFT_OF, R.id.rlv_tv_right);
                layoutParams.setMargins(margin, margin, 0, margin);
            }
            layoutParams.addRule(RIGHT_OF, R.id.rlv_tv_left);
            editText.setLayoutParams(layoutParams);
        } else if (horizontalAlign == 2) {
            //中
            int horizontalGravity = typedArray.getInt(R.styleable.RowLayoutView_ct_text_gravity, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            // In the center branch the input sits between the label and either the unit or the
            // parent edge. Which side gets the zero right margin is the reverse of the left
            // branch.
            editText.setGravity(horizontalGravity);

            LayoutParams layoutParams = new LayoutParams(width, height);
            layoutParams.addRule(CENTER_IN_PARENT);
            layoutParams.addRule(RIGHT_OF, R.id.rlv_tv_left);
            if (isExistRight) {
                layoutParams.addRule(LEFT_OF, R.id.rlv_tv_right);
                layoutParams.setMargins(margin, margin, margin, margin);
            } else {
                layoutParams.addRule(ALIGN_PARENT_RIGHT);
                layoutParams.setMargins(margin, margin, 0, margin);
            }
            editText.setLayoutParams(layoutParams);
        } else {
            //右
            int horizontalGravity = typedArray.getInt(R.styleable.RowLayoutView_ct_text_gravity, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            editText.setGravity(horizontalGravity);

            LayoutParams layoutParams = new LayoutParams(width, height);
            layoutParams.addRule(CENTER_VERTICAL);
            // In the right branch with a unit, no RIGHT_OF rule is added, so the input is anchored
            // only to the unit.
            if (isExistRight) {
                layoutParams.addRule(LEFT_OF, R.id.rlv_tv_right);
                layoutParams.setMargins(margin, margin, margin, margin);
            } else {
                layoutParams.addRule(RIGHT_OF, R.id.rlv_tv_left);
                layoutParams.addRule(ALIGN_PARENT_RIGHT);
                layoutParams.setMargins(margin, margin, 0, margin);
            }
            editText.setLayoutParams(layoutParams);
        }
        //edittext's type such as number, letter
        int inputType = typedArray.getInt(R.styleable.RowLayoutView_et_input_type, 0);
        // 0 plain text, 1 integers, 2 decimals, 3 text password, 4 numeric password, 5 all caps, 6
        // signed decimals. Other values keep the EditText's default input type.
        if (inputType == 0) {
            //数字、字母、标点等符号
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
        } else if (inputType == 1) {
            //不含小数点数字
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (inputType == 2) {
            //带小数点数字
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else if (inputType == 3) {
            //密码
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // The password variation alone does not mask the text, so the transformation is set as
            // well.
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else if (inputType == 4) {
            //密码
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else if (inputType == 5) {
            //大写字母
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        } else if (inputType == 6) {
            //正负带小数点数字
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        //edittext input length
        int maxLength = typedArray.getInt(R.styleable.RowLayoutView_et_max_length, 0);
        // setFilters replaces the whole filter array, so this length filter is then the only one.
        // Zero or a missing value leaves the filters untouched.
        if (maxLength > 0) {
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(maxLength);
            editText.setFilters(FilterArray);
        }
        return editText;
    }

    /**
     * Null unless the row is type 1. All edit helpers below go through this field.
     */
    public EditText getEditText() {
        return editText;
    }

    public void setEditTextValue(String value) {
        editText.setText(value);
    }

    public CharSequence getEditTextContent() {
        return editText.getText();
    }

    public void setEditFocusListener(OnFocusChangeListener view) {
        getEditText().setOnFocusChangeListener(view);
    }

    public void requestEditFocus() {
        editText.requestFocus();
    }
    //==============================================================================================

    public TextView getRightText() {
        return rightText;
    }

    /**
     * Replaces any typeface set earlier with the app's icon typeface and centers the text. Callers
     * therefore apply their own gravity after this call.
     */
    private void applyDefaultStyle(Context context, TextView text) {
        text.setTypeface(RootApplication.getIconTypeface(context));
        text.setGravity(Gravity.CENTER);
    }

    /**
     * These right-text helpers act on rightText, which is null in type 1 rows and when tv_rt_show
     * is false.
     */
    public void setRightText(String rightTextValue) {
        rightText.setText(rightTextValue);
    }

    public void setRightTextRes(@StringRes int rightTextValue) {
        rightText.setText(rightTextValue);
    }

    /**
     * The tag set here is the view's own tag on the right text, separate from this row's tag.
     */
    public void setRightTag(Object tag) {
        rightText.setTag(tag);
    }

    public void setRightOnClickListener(@Nullable OnClickListener l) {
        rightText.setOnClickListener(l);
    }

    public CharSequence getRightTextValue() {
        return rightText.getText();
    }

    public void setRightTextValue(CharSequence signSetTitle) {
        rightText.setText(signSetTitle);
    }

    public TextView getRightTextView() {
        return rightText;
    }

    /**
     * The watcher sees every later change, including the on/off label swaps that updateChecked
     * makes in type 3 rows.
     */
    public void addRightTextWatcher(TextWatcher t) {
        rightText.addTextChangedListener(t);
    }
    //==============================================================================================

    public TextView createCenterText(TypedArray typedArray) {
        // Shares the rlv_tv_center id with the edit text; only one of the two is created in any
        // row.
        TextView centerText = new TextView(context);
        centerText.setId(R.id.rlv_tv_center);
        int textSizeTemp = typedArray.getDimensionPixelSize(R.styleable.RowLayoutView_ct_text_size, context.getResources().getDimensionPixelSize(R.dimen.main_large_text_dimen));
        centerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeTemp);
        centerText.setText(typedArray.getString(R.styleable.RowLayoutView_ct_text));
        int textColor = typedArray.getResourceId(R.styleable.RowLayoutView_ct_text_color, R.color.main_text_color);
        centerText.setTextColor(ThemeHelper.getThemedColorStateList(context, textColor));
        int centerBgColor = typedArray.getResourceId(R.styleable.RowLayoutView_ct_text_background, 0);
        if (centerBgColor != 0) {
            centerText.setBackground(ThemeHelper.getThemedDrawable(context, centerBgColor));
        }
        // Must run before the gravity is chosen below, because it forces CENTER gravity that each
        // branch then overrides.
        applyDefaultStyle(context, centerText);

        // Same alignment codes as the edit text: 1 left, 2 center, anything else right, defaulting
        // to 3.
        int horizontalAlign = typedArray.getInt(R.styleable.RowLayoutView_ct_text_align, 3);
        boolean isWidthWrap = typedArray.getBoolean(R.styleable.RowLayoutView_ct_text_width_wrap, false);
        boolean isHeightWrap = typedArray.getBoolean(R.styleable.RowLayoutView_ct_text_height_wrap, false);
        int width = isWidthWrap ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT;
        int height = isHeightWrap ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT;
        if (horizontalAlign == 1) {
            //左
            centerText.setGravity(Gravity.CENTER_VERTICAL);

            LayoutParams layoutParams = new LayoutParams(width, height);
            layoutParams.addRule(CENTER_VERTICAL);
            layoutParams.addRule(RIGHT_OF, R.id.rlv_tv_left);
            centerText.setLayoutParams(layoutParams);
        } else if (horizontalAlign == 2) {
            //中
            centerText.setGravity(Gravity.CENTER);

            // The center branch spans between the left and right views and centers its text inside
            // that span.
            LayoutParams layoutParams = new LayoutParams(width, height);
            layoutParams.addRule(CENTER_IN_PARENT);
            layoutParams.addRule(RIGHT_OF, R.id.rlv_tv_left);
            layoutParams.addRule(LEFT_OF, R.id.rlv_tv_right);
            centerText.setLayoutParams(layoutParams);
        } else {
            //右
            centerText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

            // The right branch is anchored only to the right view, so a wide width stretches it
            // left toward the row's edge.
            LayoutParams layoutParams = new LayoutParams(width, height);
            layoutParams.addRule(CENTER_VERTICAL);
            layoutParams.addRule(LEFT_OF, R.id.rlv_tv_right);
            centerText.setLayoutParams(layoutParams);
        }
        return centerText;
    }

    /**
     * Null when tv_ct_show was false or the row is type 1; the center setters below then fail.
     */
    public TextView getCenterText() {
        return centerText;
    }

    public void setCenterTag(Object tag) {
        centerText.setTag(tag);
    }

    public void setCenterOnClickListener(@Nullable OnClickListener l) {
        centerText.setOnClickListener(l);
    }

    public void setCenterTextRes(@StringRes int value) {
        centerText.setText(value);
    }

    public void setCenterText(String value) {
        centerText.setText(value);
    }

    public void setCenterTextValue(CharSequence value) {
        centerText.setText(value);
    }

    /**
     * RLV独有的逻辑开始
     */
    @Override
    public void setChecked(boolean newChecked) {
        // Returns early when the value does not change, so repeated calls fire no callbacks.
        if (checked == newChecked) {
            return;
        }
        // The field is written before updateChecked runs, so a vetoed change must be rolled back
        // inside updateChecked.
        checked = newChecked;

        updateChecked(checked);
    }

    /**
     * 实际修改checked，同时支持修改判定的值与发生改变的事件分发
     */
    private void updateChecked(boolean newChecked) {
        // Only type 3 can be vetoed. For example, when checked goes from false to true and
        // onCheckedChanging(true) returns false, checked is set back to false and neither the
        // label nor onCheckedChanged changes.
        if (type == 3) {
            //开关逻辑需要在里面，因为可能阻止开关状态改变
            if (null != listener && !listener.onCheckedChanging(newChecked)) {
                //恢复原值，不允许改变为当前值
                checked = !newChecked;
                return;
            }

            // The selected state lets a state-list text color or background show the toggle state.
            setRightText(newChecked ? onText : offText);
            getRightTextView().setSelected(newChecked);
        }

        // Reached only after an approved change, or for any change on non-type-3 rows, where no
        // veto is asked.
        if (null != listener) {
            listener.onCheckedChanged(this, newChecked);
        }
    }

    @Override
    public void toggle() {
        // Unlike setChecked there is no equality check, since flipping the flag always changes it.
        boolean newChecked = !this.checked;
        this.checked = newChecked;
        updateChecked(newChecked);
    }

    /**
     * 不能与当前Checked值相同<br>
     * 如果存在listener，则{@link ToggleListener#onCheckedChanging(boolean)}判定是否允许改变，且在Checked值改变后返回参数通知<br>
     * 否则直接改变Checked值<br>
     */
    @Override
    public boolean performClick() {
        // The toggle runs before super.performClick, so the click listener set by bindListener or
        // attachToWindow sees the new state.
        toggle();
        return super.performClick();
    }

    /**
     * 设置新的开关状态
     */
    public void setCheckedState(boolean newChecked) {
        // Goes through the setChecked guard, so a value equal to the current state does nothing.
        setChecked(newChecked);
    }

    /**
     * 返回的是直接设置进去的值，非当前显示值
     */
    public boolean isCheckedValue() {
        return this.isChecked();
    }

    /**
     * 可以通过修改checked值及textview背景等view属性直接修改好最终状态<br>
     * 注意：此方法不触发Checked值改变逻辑{@link ToggleListener#onCheckedChanging(boolean)}等
     */
    public void setCheckedAndUpdate(boolean newChecked) {
        // The flag, the label and the selected state are written directly, with no listener
        // callbacks and no veto. For rows other than type 3 the label becomes null, since onText
        // and offText are never read there.
        this.checked = newChecked;
        setRightText(newChecked ? onText : offText);
        getRightTextView().setSelected(newChecked);
    }

    public void setListener(ToggleListener listener) {
        bindListener(null, listener);
    }

    /**
     * When newState is given it is applied before the listener is stored, so the new listener is
     * not told about this initial state.
     */
    public void bindListener(Boolean newState, ToggleListener listener) {
        if (null != newState) {
            setCheckedState(newState);
        }

        // Replaces any earlier click listener, including one set by attachToWindow, with one that
        // only reports the click to the tracker.
        setOnClickListener(view -> TrackViewHelper.trackViewOnClick(view));
        this.listener = listener;
    }

    /**
     * Meant for type 1 rows, since both calls use the edit text.
     */
    public void attachToWindow(Context context, Window window) {
        SoftInputUtils.INSTANCE.disableSoftInput(window, getEditText());
        // Like bindListener, this replaces whatever click listener the row had, so whichever of
        // the two is called last decides the click behavior.
        setOnClickListener(new ToggleClickListener(context, getEditText(), false));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When the flag is set, every touch goes to the row itself, so the edit text and right
        // text never get it and a tap reaches performClick on the row.
        if (interceptTouchEvents) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
