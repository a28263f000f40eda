package com.ixsalia.ui.dialog;

import android.content.Context;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsalia.infrastructure.R;

/**
 * Picks a day for one end of a date range. It opens on the time held in the field's tag (a Long,
 * in milliseconds; now if none) and keeps that time of day. On confirm the callback may reject the
 * day; otherwise the field shows the day in the given format (Time.format pattern), its tag takes
 * the new time, and the callback hears of it.
 */
public class DateRangeDialog extends BaseDialog2 {

    public interface DateRangeCallback {
        /** @return true to reject the picked day; the field then stays as it was */
        boolean rejectRange(TextView textView, String date, long time);

        void onRangeSet(TextView textView, String date, long time);
    }

    private final String format;
    private final DatePicker datePicker;
    private DateRangeCallback callback;
    private TextView target;

    public DateRangeDialog(Context context, String format) {
        super(context, R.style.pos_dialog);
        this.format = format;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        datePicker = new DatePicker(context);
        root.addView(datePicker);
        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> dismiss());
        Button confirm = new Button(context);
        confirm.setText(R.string.ui_ok);
        confirm.setOnClickListener(v -> confirm());
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);
    }

    public DateRangeDialog setCallback(DateRangeCallback callback) {
        this.callback = callback;
        return this;
    }

    public void showAt(TextView textView) {
        target = textView;
        Time time = new Time();
        Object tag = textView == null ? null : textView.getTag();
        if (tag instanceof Long) {
            time.set((Long) tag);
        } else {
            time.setToNow();
        }
        datePicker.updateDate(time.year, time.month, time.monthDay);
        show();
    }

    DatePicker getDatePicker() {
        return datePicker;
    }

    private void confirm() {
        Time time = new Time();
        Object tag = target == null ? null : target.getTag();
        if (tag instanceof Long) {
            time.set((Long) tag);
        } else {
            time.setToNow();
        }
        time.year = datePicker.getYear();
        time.month = datePicker.getMonth();
        time.monthDay = datePicker.getDayOfMonth();
        long millis = time.normalize(false);
        String date = time.format(format);
        if (callback != null && callback.rejectRange(target, date, millis)) {
            return;
        }
        if (target != null) {
            target.setText(date);
            target.setTag(millis);
        }
        dismiss();
        if (callback != null) {
            callback.onRangeSet(target, date, millis);
        }
    }
}
