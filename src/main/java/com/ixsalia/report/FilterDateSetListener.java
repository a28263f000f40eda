package com.ixsalia.report;

import android.app.DatePickerDialog;
import android.text.format.DateFormat;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * The filter screen's date picker: the picked day becomes the start date (its first moment) or the
 * end date (its last moment), as isFromDateSelection says, and its field shows it.
 */
class FilterDateSetListener implements DatePickerDialog.OnDateSetListener {
    private final FilterActivity activity;

    FilterDateSetListener(FilterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(year, month, dayOfMonth);
        String format = activity.getString(com.ixsalia.eleme.R.string.pos_pos_SimpleDateFormatDay);
        if (activity.isFromDateSelection) {
            activity.fromYear = year;
            activity.fromMonth = month;
            activity.fromDay = dayOfMonth;
            activity.fromDate = day.getTimeInMillis();
            activity.fromDateText.setText(DateFormat.format(format, activity.fromDate));
        } else {
            activity.toYear = year;
            activity.toMonth = month;
            activity.toDay = dayOfMonth;
            day.add(Calendar.DAY_OF_MONTH, 1);
            activity.toDate = day.getTimeInMillis() - 1;
            activity.toDateText.setText(DateFormat.format(format, activity.toDate));
        }
    }
}
