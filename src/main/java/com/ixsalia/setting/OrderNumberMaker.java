package com.ixsalia.setting;

import android.content.Context;
import android.database.Cursor;

import com.ixsalia.milestone.OrderNoDao;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Makes a business type's next order number from its rule (OrderNoDao): the type, the user's name
 * abbreviation, today's date (yyyyMMdd) and the serial, which is the rule's number plus the numbers
 * already made since the rule was last saved (the current number, kept per type on the device).
 */
public class OrderNumberMaker {

    private static final String STORE = "order_number_maker";

    public static long getCurrentNumber(Context context, String businessType) {
        return context.getSharedPreferences(STORE, Context.MODE_PRIVATE).getLong(businessType, 0);
    }

    public static void setCurrentNumber(Context context, String businessType, long number) {
        context.getSharedPreferences(STORE, Context.MODE_PRIVATE).edit().putLong(businessType, number).apply();
    }

    /** The next number, or "" when the type has no rule. */
    public static String makeOrderNumber(Context context, String businessType) {
        OrderNoDao dao = new OrderNoDao(context);
        Cursor rule = dao.queryByBusinessType(businessType);
        try {
            if (!rule.moveToFirst()) {
                return "";
            }
            String nameShort = rule.getString(rule.getColumnIndex("sPersonNameShort"));
            long current = getCurrentNumber(context, businessType);
            long serial = rule.getLong(rule.getColumnIndex("nNumber")) + current;
            setCurrentNumber(context, businessType, current + 1);
            return businessType + (nameShort == null ? "" : nameShort)
                    + new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date()) + serial;
        } finally {
            rule.close();
            dao.close();
        }
    }
}
