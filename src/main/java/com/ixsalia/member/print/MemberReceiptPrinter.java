/*
 * Builds a member detail receipt as a PrintContent without sending it to a printer. The member's
 * per-day consumption between beginTime and endTime and their opening charge amount are read first
 * from one BPartnerChargeDao, which is closed in a finally block before any layout starts. The
 * layout comes from the shared receipt print settings: blank lines at the top and bottom, and a
 * character width that sets the separator length and the two-column rows. Rows are added in a
 * fixed order: title, date range, operator, member info, opening amount, daily consumption and a
 * running total.
 */
package com.ixsalia.member.print;

import android.content.Context;
import android.text.TextUtils;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.bpartnercharge.BPartnerChargeDao;
import com.ixsalia.db.entity.VipEntity;
import com.ixsalia.db.schema.ShopInfoDb;
import com.ixsalia.print.writer.ContentReceiptWriter;
import com.ixsalia.print.writer.ReceiptWriter;
import com.ixsalia.print.model.PrintContent;
import com.ixsalia.print.usage.receipt.model.ReceiptPrintData;
import com.ixsalia.print.usage.receipt.model.ReceiptPrintSettings;
import com.ixsalia.print.util.ThreadUtil;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.date.DateFormatUtils;
import com.ixsalia.util.helpers.NumberFormatter;
import com.ixsalia.vip.R;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 会员小票打印
 */
public class MemberReceiptPrinter {
    public Context mContext;

    public MemberReceiptPrinter(Context context) {
        this.mContext = context;
    }

    /**
     * 将会员详情打印并合并为Content
     */
    public PrintContent printMemberDetails(VipEntity vipEntity, long beginTime, long endTime) throws Exception {

        // Both queries share this one DAO; the inner finally closes it whether they succeed or
        // throw, so it is released before the layout code runs.
        BPartnerChargeDao chargeDao = new BPartnerChargeDao(mContext);
        try {
            LinkedHashMap<String, Double> memberDailyConsumeMap;
            double chargeAmount;
            try {
                // 每日消费
                memberDailyConsumeMap = chargeDao.sumDailyConsume(vipEntity.ID, beginTime, endTime);
                // Read only once here; it decides whether the opening-amount block appears further
                // down.
                chargeAmount = chargeDao.getChargeAmount(vipEntity.ID);  // 期初
            } finally {
                chargeDao.close();
            }

            //使用小票打印设置
            ReceiptPrintSettings settings = ReceiptPrintData.getInstance(mContext).getSettings();
            // Width in characters for the whole receipt; it sets the separator length and the
            // width of the second column.
            int charsForWidth = CommonUtil.charsForWidth(settings.getWidth());

            PrintContent.Builder contentBuilder = new PrintContent.Builder();
            // The writer and contentBuilder append to the same builder, so writeLine and
            // appendLine calls come out in the order they are made.
            ReceiptWriter writer = new ContentReceiptWriter(contentBuilder);
            //前置空行
            int beforeBlankLine = settings.getTopLines();
            for (int i = 0; i < beforeBlankLine; i++) {
                contentBuilder.appendLine("");
            }
            //标题
            writer.writeLine(mContext.getString(R.string.print_member_details));

            //分割线
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < charsForWidth; i++) {
                stringBuilder.append("-");
            }
            String separator = stringBuilder.toString();
            contentBuilder.appendLine(separator);

            // Two columns: 12 characters for the label and the rest of the width for the value,
            // e.g. a 32-character width gives {12, 20}.
            int[] topStands = {12, charsForWidth - 12};
            int[] aligns = {0, 2};
            //时间
            ThreadUtil.addRow(contentBuilder, topStands, aligns, new String[]{mContext.getString(R.string.print_start)
                    , DateFormatUtils.format(beginTime + "", mContext.getString(R.string.pos_en_SimpleDateFormatDay))}, 0);
            ThreadUtil.addRow(contentBuilder, topStands, aligns, new String[]{mContext.getString(R.string.print_end),
                    DateFormatUtils.format(endTime + "", mContext.getString(R.string.pos_en_SimpleDateFormatDay))}, 0);

            // 操作员
            ShopInfoDb shopInfoDb = new ShopInfoDb(mContext);
            // The operator name is looked up for the user id held by the app's DB helper, not for
            // the member being printed.
            String userName = shopInfoDb.getUserName(RootApplication.getDbHelper().getUserId());
            shopInfoDb.close();
            ThreadUtil.addRow(contentBuilder, topStands, aligns, new String[]{mContext.getString(R.string.print_user), userName}, 0);

            contentBuilder.appendLine(separator);

            // 顾客姓名
            if (!TextUtils.isEmpty(vipEntity.name)) {
                ThreadUtil.addRow(contentBuilder, topStands, aligns, new String[]{mContext.getString(R.string.print_member_name), vipEntity.name}, 0);
            }
            // 顾客电话
            ThreadUtil.addRow(contentBuilder, topStands, aligns, new String[]{mContext.getString(R.string.print_phone), vipEntity.phone}, 0);

            // 顾客余额
            ThreadUtil.addRow(contentBuilder, topStands, aligns, new String[]{mContext.getString(R.string.print_balance), NumberFormatter.instance.formatObjectGrouped(mContext, vipEntity.balance,true, false)}, 3);

            contentBuilder.appendLine(separator);

            //期初
            if (chargeAmount != 0.0) {
                ThreadUtil.addRow(contentBuilder, topStands, aligns, new String[]{mContext.getString(R.string.print_opening), NumberFormatter.instance.formatObjectGrouped(mContext, chargeAmount, true, false)}, 0);
                contentBuilder.appendLine(separator);
            }

            //日期    消费
            ThreadUtil.addRow(contentBuilder, topStands, aligns, new String[]{mContext.getString(R.string.print_date), mContext.getString(R.string.print_consume)}, 0);

            contentBuilder.appendLine(separator);
            // The map is a LinkedHashMap, so rows follow the order sumDailyConsume inserted them
            // in, and each key is printed as it is.
            Iterator<Map.Entry<String, Double>> iterator = memberDailyConsumeMap.entrySet().iterator();
            // Sums every printed daily value, e.g. days of 12.5 and 7.5 give a total of 20.0; an
            // empty map prints no rows between the separators and a total of 0.
            Double totalAmount = 0.0;
            while (iterator.hasNext()) {
                Map.Entry<String, Double> next = iterator.next();
                ThreadUtil.addRow(contentBuilder, topStands, aligns, new String[]{next.getKey(), NumberFormatter.instance.formatObjectGrouped(mContext, next.getValue(), true, false)}, 0);
                totalAmount = totalAmount + next.getValue();
            }
            contentBuilder.appendLine(separator);
            // 总计
            ThreadUtil.addRow(contentBuilder, topStands, aligns, new String[]{mContext.getString(R.string.print_total), NumberFormatter.instance.formatObjectGrouped(mContext, totalAmount, true, false)}, 0);

            //空行
            int blankLine = settings.getBottomLines();
            for (int i = 0; i < blankLine; i++) {
                contentBuilder.appendLine("");
            }

            return contentBuilder.build();
        } catch (Exception e) {
            throw e;
        }
    }
}
