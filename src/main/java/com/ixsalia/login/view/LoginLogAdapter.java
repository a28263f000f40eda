/*
 * RecyclerView adapter that binds each login log entry into one item_login_log row. A row shows
 * the time of day to the millisecond, a type label, the elapsed value and the entry's content. The
 * type label is coloured by the entry's status code, and LoginLogActivity supplies the rows
 * through setNewData.
 */
package com.ixsalia.login.view;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixsalia.db.loginlog.LoginLogEntity;
import com.ixsalia.diamond.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class LoginLogAdapter extends BaseQuickAdapter<LoginLogEntity, BaseViewHolder> {
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault());
    private final Context context;

    public LoginLogAdapter(Context context) {
        // Starts with an empty list; rows appear only once data is set.
        super(R.layout.item_login_log, new ArrayList<>());
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, LoginLogEntity item) {
        helper.setText(R.id.tv_login_log_time, timeFormat.format(new Date(item.getEventTime())));
        helper.setText(R.id.tv_login_log_type, typeText(item));
        helper.setText(R.id.tv_login_log_elapsed, context.getString(R.string.login_log_elapsed_value, item.getElapsedMs()));
        helper.setText(R.id.tv_login_log_content, item.getContent());
        helper.setTextColor(R.id.tv_login_log_type, colorForType(item.getStatus()));
    }

    /**
     * Status is checked first: 3 gives failed and 2 gives warning, whatever the event type. Only
     * then do REQUEST, RESPONSE and START give their labels, and status 1 gives success; anything
     * else reads as processing. For example, a RESPONSE entry with status 3 is labelled failed,
     * while a START entry with status 1 is labelled start.
     */
    private String typeText(LoginLogEntity item) {
        if (item.getStatus() == 3) {
            return context.getString(R.string.login_log_type_failed);
        }
        if (item.getStatus() == 2) {
            return context.getString(R.string.login_log_type_warning);
        }
        if ("REQUEST".equals(item.getEventType())) {
            return context.getString(R.string.login_log_type_request);
        }
        if ("RESPONSE".equals(item.getEventType())) {
            return context.getString(R.string.login_log_type_response);
        }
        if ("START".equals(item.getEventType())) {
            return context.getString(R.string.login_log_type_start);
        }
        if (item.getStatus() == 1) {
            return context.getString(R.string.login_log_type_success);
        }
        return context.getString(R.string.login_log_type_processing);
    }

    /**
     * Colour depends on status alone, so a START entry with status 1 has the start label but is
     * drawn green; unknown statuses use the main text colour.
     */
    private int colorForType(int status) {
        if (status == 3) {
            return context.getResources().getColor(com.ixsalia.db.R.color.red_color_10500);
        }
        if (status == 2) {
            return context.getResources().getColor(com.ixsalia.db.R.color.caveat_text_color);
        }
        if (status == 1) {
            return context.getResources().getColor(com.ixsalia.db.R.color.green_color_10500);
        }
        return context.getResources().getColor(com.ixsalia.db.R.color.main_text_color);
    }
}
