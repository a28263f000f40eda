/*
 * Binds each retry log entry to a row of labelled text fields. Numeric status, main-type and
 * subtype codes are mapped to string resources, and missing times or notes are shown as "--". The
 * failure-reason line is shown only when a reason exists.
 */
package com.ixsalia.report.sync;

import android.content.Context;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixsalia.db.retrylog.DbRetryLogEntity;
import com.ixsalia.diamond.R;
import com.ixsalia.util.date.DateFormatUtils;
import com.ixsalia.util.helpers.StringUtils;

import java.util.ArrayList;

/**
 * 重试日志列表适配器
 */
public class RetryLogAdapter extends BaseQuickAdapter<DbRetryLogEntity, BaseViewHolder> {
    private final Context context;

    public RetryLogAdapter(Context context) {
        // Starts with an empty list. The activity replaces or extends the data page by page.
        super(R.layout.item_retry_log, new ArrayList<>());
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, DbRetryLogEntity item) {
        // 重试时间
        holder.setText(R.id.tv_retry_time,
                context.getString(R.string.retry_log_label_retry_time) + formatTime(item.getRetryTime()));

        // 同步状态
        holder.setText(R.id.tv_status, getStatusText(item.getStatus()));
        // Status 1 is shown in green and every other status in red, which matches getStatusText.
        // The color is read through the base adapter's mContext, while the text uses the
        // constructor's context.
        holder.setTextColor(R.id.tv_status,
                mContext.getResources().getColor(item.getStatus() == 1
                        ? com.ixsalia.db.R.color.green_color_10500
                        : com.ixsalia.db.R.color.red_color_10500));

        // 主类型
        holder.setText(R.id.tv_main_type,
                context.getString(R.string.retry_log_label_main_type) + getMainTypeText(item.getType()));

        // 子类型
        holder.setText(R.id.tv_sub_type,
                context.getString(R.string.retry_log_label_sub_type) + getSubTypeText(item.getSubtypeOperateType()));

        // 备注
        holder.setVisible(R.id.layout_detail, true);
        // Missing notes are shown as "--".
        holder.setText(R.id.tv_notes,
                context.getString(R.string.retry_log_label_notes) + orDash(item.getNotes()));

        // 消息ID和消息时间
        holder.setText(R.id.tv_message_info,
                context.getString(R.string.retry_log_label_message_id) + item.getMessageId() + "  "
                        + context.getString(R.string.retry_log_label_message_time) + formatTime(item.getCreateTime()));

        // 回调消息
        holder.setText(R.id.tv_callback,
                context.getString(R.string.retry_log_label_callback)
                        + context.getString(R.string.retry_log_callback_default));
        // Both branches set the visibility because row holders are reused. Without the hide, a row
        // with no reason could keep the reason from an earlier item.
        if (TextUtils.isEmpty(item.getFailureReason())) {
            holder.setVisible(R.id.tv_failure_reason, false);
        } else {
            holder.setVisible(R.id.tv_failure_reason, true);
            holder.setText(R.id.tv_failure_reason,
                    context.getString(R.string.retry_log_label_failure_reason) + item.getFailureReason());
        }
    }

    /**
     * Only 1 counts as success. Any other value, including 0 or a negative number, is shown as
     * failed.
     */
    private String getStatusText(int status) {
        if (status == 1) {
            return context.getString(R.string.retry_log_status_success);
        }
        return context.getString(R.string.retry_log_status_failed);
    }

    /**
     * Only the value 2 maps to download, and every other result of toInt maps to upload.
     */
    private String getMainTypeText(String type) {
        int typeInt = StringUtils.toInt(type);
        if (typeInt == 2) {
            return context.getString(R.string.retry_log_type_download);
        }
        return context.getString(R.string.retry_log_type_upload);
    }

    private String getSubTypeText(String subtypeOperateType) {
        int subType = StringUtils.toInt(subtypeOperateType);
        // Codes 1 to 9 and -1 have their own labels. Any other code, including 0, falls back to
        // "other".
        switch (subType) {
            case 1:
                return context.getString(R.string.retry_log_sub_type_order);
            case 2:
                return context.getString(R.string.retry_log_sub_type_setting);
            case 3:
                return context.getString(R.string.retry_log_sub_type_shift);
            case 4:
                return context.getString(R.string.retry_log_sub_type_password);
            case 5:
                return context.getString(R.string.retry_log_sub_type_pending_order);
            case 6:
                return context.getString(R.string.retry_log_sub_type_cashflow);
            case 7:
                return context.getString(R.string.retry_log_sub_type_product);
            case 8:
                return context.getString(R.string.retry_log_sub_type_account);
            case 9:
                return context.getString(R.string.retry_log_sub_type_promotion);
            case -1:
                return context.getString(R.string.retry_log_sub_type_table);
            default:
                return context.getString(R.string.retry_log_sub_type_other);
        }
    }

    private String formatTime(long timeMillis) {
        // Zero or negative times are shown as "--". Any other value is passed to DateFormatUtils
        // as a millisecond string.
        if (timeMillis <= 0) {
            return "--";
        }
        return DateFormatUtils.formatDateTime(String.valueOf(timeMillis), context);
    }

    private String orDash(String value) {
        // Both null and empty values become "--".
        return TextUtils.isEmpty(value) ? "--" : value;
    }
}
