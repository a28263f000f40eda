/*
 * Shows a dialog with a free-text day field and confirm and cancel buttons. On confirm the text is
 * trimmed, checked to be non-empty and within 1 to 28, and only then passed to the callback;
 * otherwise a toast names the problem. showWithDayText prefills the field with the parsed number
 * and leaves the field as it was when the text is not an integer. A valid confirm does not dismiss
 * the dialog, so closing it is up to the caller.
 */
package com.ixsalia.member.setting.marketing.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.dialog.BaseDialog;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.vip.R;

public class DayNumInputDialog extends BaseDialog {
    private EditText day;
    private View ll_sure;
    private View cancel;
    private DayNumInputCallback listener;

    public DayNumInputDialog(Context context) {
        super(context, R.layout.pos_date_num_input_dialog);
        initViews();
        bindClickListeners();
    }

    private void initViews() {
        day = (EditText) mView.findViewById(R.id.day);
        ll_sure = mView.findViewById(R.id.ll_sure);
        cancel = mView.findViewById(R.id.cancel);
    }

    public void bindClickListeners() {
        cancel.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            dismiss();
        });
        ll_sure.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            // With no callback set, no validation runs and no toast appears.
            if (listener != null) {
                String dayNumStr = day.getText().toString().trim();
                if (TextUtils.isEmpty(dayNumStr) == true) {
                    com.ixsalia.util.helpers.ToastUtils.instance.showResource(R.string.pos_sms_input_day);
                } else {
                    int dayNum = CommonUtil.parseInt(dayNumStr);
                    // Inclusive range: "1" and "28" pass, while "0" and "29" show the range toast.
                    if (dayNum < 1 || dayNum > 28) {
                        com.ixsalia.util.helpers.ToastUtils.instance.showResource(R.string.pos_sms_input_day_1_28);
                    } else {
                        listener.onDaySelected(dayNum);
                    }
                }
            }
        });
    }

    public void setCallback(DayNumInputCallback callback) {
        listener = callback;
    }

    @SuppressLint("DefaultLocale")
    public void showWithDayText(String dayText) {
        super.show();
        try {
            // Round-tripping through Integer.parseInt normalizes the text, e.g. "007" shows as
            // "7"; null or non-numeric text throws and is ignored.
            day.setText(Integer.parseInt(dayText) + "");
        } catch (Exception e) {
            //天数无法解析时保持输入框不变
        }
    }

    public interface DayNumInputCallback {
        void onDaySelected(int day);
    }
}
