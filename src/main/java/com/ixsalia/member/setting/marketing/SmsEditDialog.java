/*
 * Edits an SMS marketing message in a dialog shown at the top, pre-filled from one of eight
 * built-in templates or from saved content. Each edit runs afterTextChanged, which clears any
 * sensitive-content marks, shows the trimmed length, stores a styled copy in pendingText and
 * passes the trimmed text to the listener. highlightSensitive marks and selects a range using two
 * private span types, which can later be removed without touching other spans. A listener must be
 * registered before the first text change, because afterTextChanged calls it without a null check
 * and setTemplate's setText call causes a change.
 */
package com.ixsalia.member.setting.marketing;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.dialog.BaseDialog;
import com.ixsalia.vip.R;

import app.theme.ThemeHelper;

/**
 * 促进营销-编辑短信弹窗
 */
public class SmsEditDialog extends BaseDialog implements TextWatcher, View.OnClickListener {
    /**
     * Kept to resolve template strings and themed colors.
     */
    private final Context context;
    private final TextView contentLengthView;
    private final EditText contentEdit;
    private final TextView canalButton;
    private final TextView sureButton;

    /**
     * Latest styled text, taken from a template or the last edit; it is null until one of them
     * sets it.
     */
    private SpannableStringBuilder pendingText;

    private OnContentChangedListener contentChangedListener;

    /**
     * Places the dialog at the top, collects the views from the dialog layout, then registers this
     * object as text watcher and click handler.
     */
    public SmsEditDialog(ActivityRoot context) {
        super(context, R.layout.dialog_edit_sms);
        setPositionTop();
        this.context = context;
        this.contentLengthView = mView.findViewById(R.id.tv_sms_content_length);
        this.contentEdit = mView.findViewById(R.id.ed_sms_content);
        this.canalButton = mView.findViewById(R.id.tv_canal);
        this.sureButton = mView.findViewById(R.id.tv_sure);
        bindListeners();
    }

    private void setPendingText(SpannableStringBuilder spannableStringBuilder) {
        this.pendingText = spannableStringBuilder;
    }

    private SpannableStringBuilder getPendingText() {
        return pendingText;
    }

    /**
     * Same as getPendingText, so it may be null before any template or edit.
     */
    private @Nullable
    SpannableStringBuilder getCurrentText() {
        return getPendingText();
    }

    private void bindListeners() {
        contentEdit.addTextChangedListener(this);
        contentLengthView.setOnClickListener(this);
        canalButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        getCurrentText();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Clears old marks first so a previous highlight does not linger over text that has moved.
     * Length is measured on trimmed text, so "  hi " shows and reports 2.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        clearSensitiveSpans();
        String text = contentEdit.getText().toString().trim();
        contentLengthView.setText(text.length() + "");
        // The styled copy becomes pendingText; its string equals the trimmed text, so the content
        // and length given to the listener always agree.
        SpannableStringBuilder spannableStringBuilder = buildStyledText(text);
        setPendingText(spannableStringBuilder);
        int pendingLength = getPendingText().toString().length();
        contentChangedListener.onContentChanged(getPendingText().toString(), text.length());
    }

    /**
     * 根据promotionType 显示不同的模板文字
     */
    public void showTemplate(int promotionType) {
        // Values 0 to 7 select a template; any other value leaves pendingText unchanged. Only
        // pendingText is set here, and setTemplate puts text into the field.
        if (promotionType == 0) {
            //节日祝福短信模板
            setPendingText(buildStyledText(context.getString(R.string.vip_holiday_marketing_sms)));

        } else if (promotionType == 1) {
            //店庆优惠短信模板
            setPendingText(buildStyledText(context.getString(R.string.vip_shop_celebration_offer_sms)));

        } else if (promotionType == 2) {
            //自定义短信模板
            setPendingText(buildStyledText(context.getString(R.string.vip_custom_template_sms)));

        } else if (promotionType == 3) {
            //会员生日营销短信模板
            setPendingText(buildStyledText(context.getString(R.string.vip_birthday_promotion_sms)));

        } else if (promotionType == 4) {
            //门店开业短信模板
            setPendingText(buildStyledText(context.getString(R.string.vip_store_opening_sms)));

        } else if (promotionType == 5) {
            //挽回流失顾客短信模板
            setPendingText(buildStyledText(context.getString(R.string.vip_recover_lost_customers_sms)));

        } else if (promotionType == 6) {
            //新菜推荐短信模板
            setPendingText(buildStyledText(context.getString(R.string.vip_new_dishes_recommended_sms)));

        } else if (promotionType == 7) {
            //搬迁告知短信模板
            setPendingText(buildStyledText(context.getString(R.string.vip_relocation_notice_sms)));
        }
    }

    /**
     * Removes only the two private span classes used by highlightSensitive, leaving the color span
     * from buildStyledText and any other spans in place.
     */
    public void clearSensitiveSpans() {
        Editable editable = contentEdit.getText();
        if (editable == null) {
            return;
        }

        SensitiveContentHighlightSpan[] highlightSpans = editable.getSpans(0, editable.length(), SensitiveContentHighlightSpan.class);
        for (SensitiveContentHighlightSpan highlightSpan : highlightSpans) {
            editable.removeSpan(highlightSpan);
        }
        SensitiveContentTextSpan[] textSpans = editable.getSpans(0, editable.length(), SensitiveContentTextSpan.class);
        for (SensitiveContentTextSpan textSpan : textSpans) {
            editable.removeSpan(textSpan);
        }
    }

    /**
     * Both buttons just cancel the dialog. The length view also routes here but matches neither
     * id, so only the tracking call runs for it.
     */
    @Override
    public void onClick(View v) {
        TrackViewHelper.trackViewOnClick(v);
        int id = v.getId();
        if (id == R.id.tv_canal) {
            cancel();
        } else if (id == R.id.tv_sure) {
            cancel();
        }
    }

    /**
     * Focus and select-all happen before showing, so the first keystroke replaces the whole
     * message.
     */
    @Override
    public void show() {
        contentEdit.requestFocus();
        contentEdit.selectAll();
        super.show();
    }

    public void setOnContentChangedListener(OnContentChangedListener listener) {
        contentChangedListener = listener;
    }

    /**
     * Marks [start, end) of the current field text, with end exclusive. Earlier marks are cleared
     * first, so at most one range is ever marked. An empty, negative or out-of-bounds range leaves
     * nothing marked. For text of length 10, (3, 5) marks two chars, while (3, 11) marks nothing.
     */
    public void highlightSensitive(int start, int end) {
        Editable editable = contentEdit.getText();
        clearSensitiveSpans();
        if (editable == null || start < 0 || end <= start || end > editable.length()) {
            return;
        }

        // Exclusive-exclusive flags keep text typed at either edge outside the mark, and selecting
        // the range means the next keystroke replaces it.
        editable.setSpan(new SensitiveContentHighlightSpan(ThemeHelper.getThemedColor(context, R.color.error_background_color)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editable.setSpan(new SensitiveContentTextSpan(ThemeHelper.getThemedColor(context, R.color.first_text_color)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentEdit.setSelection(start, end);
    }

    /**
     * Calls showTemplate first so that pendingText holds the template when content is empty. The
     * setText call then fires afterTextChanged, which overwrites pendingText with the trimmed
     * field text; for type 2 with no content, that is the empty string.
     */
    public void setTemplate(int promotionType, String content) {
        showTemplate(promotionType);
        SpannableStringBuilder contentToSet = TextUtils.isEmpty(content) ? getCurrentText() : buildStyledText(content);
        // Type 2 without saved content shows the template only as a hint and leaves the field
        // empty. Otherwise the text goes in the field, selected, so typing replaces it.
        if (promotionType == 2 && TextUtils.isEmpty(content)) {
            contentEdit.setText("");
            contentEdit.setHint(contentToSet);
        } else {
            contentEdit.setText(contentToSet);
            contentEdit.setHint("");
            contentEdit.selectAll();
        }
    }

    /**
     * Wraps the string in one foreground color span over its full length, using the theme's
     * edit-text color.
     */
    @NonNull
    private SpannableStringBuilder buildStyledText(String content) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(content);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(ThemeHelper.getThemedColor(context, R.color.edit_text_color)), 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }

    /**
     * Separate marker types let getSpans find only the highlight spans and not other background or
     * foreground color spans.
     */
    private static final class SensitiveContentHighlightSpan extends BackgroundColorSpan {
        SensitiveContentHighlightSpan(int color) {
            super(color);
        }
    }

    private static final class SensitiveContentTextSpan extends ForegroundColorSpan {
        SensitiveContentTextSpan(int color) {
            super(color);
        }
    }

    /**
     * Called from afterTextChanged on every edit, including those made by setText.
     */
    public interface OnContentChangedListener {
        /**
         * 短信内容改变时执行
         *
         * @param content 改变后的内容
         * @param length  改变后的长度
         */
        void onContentChanged(String content, int length);
    }

}
