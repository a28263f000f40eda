package com.ixsalia.takeaway;

import android.app.DatePickerDialog;
import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The date picker that the daily order dialog (SelectDailyDialog) opens on its date: it shows itself at once on the
 * date given (yyyy/MM/dd; today when that can't be read) and hands the picked day back in the same form.
 */
public class DateSelectDialog extends DatePickerDialog {

    public DateSelectDialog(Context context, String date, MessageCallback callback) {
        super(context);
        Calendar day = Calendar.getInstance();
        try {
            day.setTime(new SimpleDateFormat("yyyy/MM/dd", Locale.US).parse(date));
        } catch (ParseException | NullPointerException e) {
            // today
        }
        updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        setOnDateSetListener((view, year, month, dayOfMonth) ->
                callback.onMessage(String.format(Locale.US, "%04d/%02d/%02d", year, month + 1, dayOfMonth)));
        show();
    }
}
