/*
 * Shows a stepper dialog for picking a whole number of days. The minus and plus buttons move a
 * counter that never drops below 1, and the confirm button hands the current count to the
 * registered callback. showWithDay seeds the counter before display, with 1 as the default passed
 * to CommonUtil.parseIntOrDefault. Confirming does not close the dialog; only cancel dismisses it.
 */
package com.ixsalia.member.setting.marketing.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.dialog.BaseDialog;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.vip.R;

public class DayNumDialog extends BaseDialog {
    private TextView tv_day;
    /**
     * Current count mirrored in tv_day; starts at 1 and the minus button keeps it at 1 or above.
     */
    private int day = 1;
    private View ll_sure;
    private View cancel;
    private DayNumCallback listener;
    private View btn_minus;
    private View btn_plus;

    public DayNumDialog(Context context) {
        super(context, R.layout.pos_date_num_dialog);
        initViews();
        bindClickListeners();
    }

    private void initViews() {
        ll_sure = mView.findViewById(R.id.ll_sure);
        cancel = mView.findViewById(R.id.cancel);
        btn_minus = mView.findViewById(R.id.btn_minus);
        tv_day = (TextView) mView.findViewById(R.id.tv_sms_day);
        btn_plus = mView.findViewById(R.id.btn_plus);
    }

    public void bindClickListeners() {
        cancel.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            dismiss();
        });
        ll_sure.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            // Without a callback the confirm tap is only tracked, and the dialog stays open either
            // way.
            if (listener != null) {
                listener.onDaySelected(day);
            }
        });
        btn_minus.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            // Lower bound: at 1 the minus tap does nothing, so the count never reaches 0.
            if (day > 1) {
                day--;
                tv_day.setText(String.format("%d", day));
            }
        });
        btn_plus.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            // No upper bound is applied here.
            day++;
            tv_day.setText(String.format("%d", day));
        });
    }

    public void setCallback(DayNumCallback callback) {
        listener = callback;
    }

    public void showWithDay(String day) {
        super.show();
        // Reset from the argument on every show, so a count left by an earlier cancel is
        // discarded.
        this.day = CommonUtil.parseIntOrDefault(day, 1);
        tv_day.setText(String.format("%d", this.day));
    }

    public interface DayNumCallback {
        void onDaySelected(int day);
    }
}
