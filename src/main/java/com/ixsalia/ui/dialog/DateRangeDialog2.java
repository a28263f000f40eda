/*
 * Lets the user choose a start and an end day, opening on the first day of the current month
 * through the present moment. Tapping either field opens a DateRangeDialog anchored to it. Its
 * rejectRange callback vets the picked day and onRangeSet stores it, so startTime, endTime and
 * each view's text and tag change only after a pick passes the checks. The confirm button hands
 * both millisecond values to the listener from setListener, while cancel just dismisses.
 */
package com.ixsalia.ui.dialog;

import android.content.Context;
import android.text.format.Time;
import android.view.View;
import android.widget.TextView;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.infrastructure.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.util.date.DateFormatUtils;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.log.Logger2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateRangeDialog2 extends BaseDialog {

    /**
     * Both bounds are epoch milliseconds. Picks set the start to 00:00:00 and the end to 23:59:59
     * of the chosen day, but the initial values from initViews keep the current clock time.
     */
    private long startTime = 0;
    private long endTime = 0;
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView confirmView;
    private View cancelView;
    private Context context;
    private DateRangeListener dateRangeListener;

    /**
     * initViews must run before bindListeners, because bindListeners attaches handlers to the view
     * fields that initViews looks up.
     */
    public DateRangeDialog2(Context context) {
        super(context, R.layout.dialog_select_date);
        this.context = context;
        initViews();
        bindListeners();
    }

    private void bindListeners() {
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                dismiss();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                // The listener is called without a null check, so setListener must come before the
                // user can tap confirm; the dialog stays open afterwards unless something else
                // dismisses it.
                dateRangeListener.onDateRangeSet(startTime, endTime);
            }
        });
        startTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                DateRangeDialog dateRangeDialogFragment = new DateRangeDialog (context, RootApplication.getInstance2().getResources().getString(R.string.pos_simple_date));
                dateRangeDialogFragment.setCallback(new DateRangeDialog.DateRangeCallback() {

                    @Override
                    public boolean rejectRange(TextView textView, String date, long time) {
                        Time _time = new Time();
                        _time.set(time);
                        long newTime = DateFormatUtils.toMillis(_time.year, _time.month, _time.monthDay, 0, 0, 0);
                        Logger2.instance.log("start_onBefore",newTime+"",new Object[0]);
                        Logger2.instance.log("start_onBefore",endTime+"",new Object[0]);
                        if (newTime > endTime) {
                            ToastUtils.INSTANCE.showResource(R.string.pos_report_todate_check);
                            return true;
                        }
                        // This is 365 days in milliseconds, 31,536,000,000, and both sides are
                        // compared in whole seconds. From 1 January 00:00:00 to 31 December
                        // 23:59:59 of a 365-day year is 31,535,999 s and passes; the same dates in
                        // a leap year give 31,622,399 s and are refused.
                        long max = 1000l * 60 * 60 * 24 * 365;
                        if ((endTime - newTime) / 1000 > max/1000) {
                            ToastUtils.INSTANCE.showResource(R.string.time_span_cannt_be_more_than_one_year);
                            return true;
                        } else {
                            return false;
                        }
                    }

                    @Override
                    public void onRangeSet(TextView textView, String date, long _time) {
                        Time time = new Time();
                        time.set(_time);
                        // Normalised exactly as in rejectRange, so the stored start is the value
                        // that passed the check; the date string becomes the label.
                        long newTime = DateFormatUtils.toMillis(time.year, time.month, time.monthDay, 0, 0, 0);
                        setStartTime(date,newTime);
                        Logger2.instance.log("start_onAfter",newTime+"",new Object[0]);
                    }
                });
                dateRangeDialogFragment.showAt(startTimeView);
            }
        });
        endTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                DateRangeDialog dateRangeDialogFragment = new DateRangeDialog(context, RootApplication.getInstance2().getResources().getString(R.string.pos_simple_date));
                dateRangeDialogFragment.setCallback(new DateRangeDialog.DateRangeCallback() {

                    @Override
                    public boolean rejectRange(TextView textView, String date, long time) {
                        Time _time = new Time();
                        _time.set(time);
                        // The end is taken at 23:59:59, so choosing the same day as the start
                        // gives a one-day range and is accepted.
                        long newTime = DateFormatUtils.toMillis(_time.year, _time.month, _time.monthDay, 23, 59, 59);
                        Logger2.instance.log("end_onBefore",newTime+"",new Object[0]);
                        Logger2.instance.log("end_onBefore",startTime+"",new Object[0]);
                        if (newTime < startTime) {
                            ToastUtils.INSTANCE.showResource(R.string.pos_report_todate_check);
                            return true;
                        } else {
                            Logger2.instance.log("time",""+(newTime - startTime),new Object[0]);
                            Logger2.instance.log("time","1471228928",new Object[0]);
                            long max = 1000l * 60 * 60 * 24 * 365;
                            if ((newTime - startTime) / 1000 > max/1000) {
                                ToastUtils.INSTANCE.showResource(R.string.time_span_cannt_be_more_than_one_year);
                                return true;
                            } else {
                                return false;
                            }
                        }
                    }

                    @Override
                    public void onRangeSet(TextView textView, String date, long _time) {
                        Time time = new Time();
                        time.set(_time);
                        long newTime = DateFormatUtils.toMillis(time.year, time.month, time.monthDay, 23, 59, 59);
                        setEndTime(date,newTime);
                        Logger2.instance.log("end_onAfter",newTime+"",new Object[0]);
                    }
                });
                dateRangeDialogFragment.showAt(endTimeView);
            }
        });
    }

    private void initViews() {
        startTimeView = (TextView) mView.findViewById(R.id.tv_start_time);
        endTimeView = (TextView) mView.findViewById(R.id.tv_end_time);
        confirmView = (TextView) mView.findViewById(R.id.sure);
        cancelView = mView.findViewById(R.id.cancel);
        SimpleDateFormat simpleFormat = new SimpleDateFormat(context.getString(R.string.pos_en_SimpleDateFormatDay));
        Calendar cal_1 = Calendar.getInstance();// 获取当前日期
        cal_1.add(Calendar.MONTH, 0);
        // Only the day of month changes, so the start keeps the current hour, minute, second and
        // millisecond; adding zero months above leaves the date as it is.
        cal_1.set(Calendar.DAY_OF_MONTH, 1);// 设置为1号,当前日期既为本月第一天
        Date cal_s = cal_1.getTime();
        startTimeView.setText(simpleFormat.format(cal_s));
        // The tag mirrors the millisecond field as a boxed Long; setStartTime and setEndTime keep
        // text, tag and field in step.
        startTimeView.setTag(cal_s.getTime());
        startTime = cal_s.getTime();
        Date cal_e =new Date();
        endTimeView.setText(simpleFormat.format(cal_e));
        endTimeView.setTag(cal_e.getTime());
        endTime = cal_e.getTime();
    }

    /**
     * The String parameter is the label shown, and the long is the epoch millisecond value stored
     * in both the field and the view tag.
     */
    private void setStartTime(String time,long date){
        startTime=date;
        startTimeView.setText(time);
        startTimeView.setTag(date);
    }

    public void setConfirmText(String text) {
        confirmView.setText(text);
    }

    private void setEndTime(String time,long date){
        endTime=date;
        endTimeView.setText(time);
        endTimeView.setTag(date);
    }

    public void setListener(DateRangeListener dateRangeListener) {
        this.dateRangeListener = dateRangeListener;
    }

    public interface DateRangeListener {

        /**
         * Start is never after end: the initial first-of-month value precedes the present moment,
         * and each rejectRange refuses a pick that would cross the other bound.
         */
        public void onDateRangeSet(long startTime, long endTime);
    }
}
