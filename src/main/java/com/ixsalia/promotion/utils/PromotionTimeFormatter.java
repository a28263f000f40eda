package com.ixsalia.promotion.utils;

import android.content.Context;

import com.ixsalia.db.entity.ProductTypeEntity;
import com.ixsalia.db.promotion.entity.DateSelectEntity;
import com.ixsalia.db.promotion.entity.PeopleTypeEntity;
import com.ixsalia.db.promotion.entity.PromotionEntity;
import com.ixsalia.db.promotion.entity.PromotionFlags;
import com.ixsalia.db.promotion.entity.StorewideTypeEntity;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.db.util.CalendarUtil;
import com.ixsalia.promotion.R;
import com.ixsalia.util.CommonUtil;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okio.Okio;

/** A promotion's time as the lists show it (see DateSelectEntity for the time types). */
public final class PromotionTimeFormatter {

    private PromotionTimeFormatter() {
    }

    /**
     * Type 0: always; 1: from one date to the other; 2: every day between two times of day; 3: the
     * marked weekdays between two times of day; 4: the marked days of the month between two times of day.
     */
    public static String format(DateSelectEntity time, Context context) {
        if (time == null || time.getTimeType() == 0) {
            return context.getString(R.string.promotion_time_always);
        }
        if (time.getTimeType() == 1) {
            return context.getString(R.string.promotion_time_range,
                    CalendarUtil.format(new Date(time.getStartTime()), CalendarUtil.DATE_FORMAT),
                    CalendarUtil.format(new Date(time.getEndTime()), CalendarUtil.DATE_FORMAT));
        }
        String hours = CalendarUtil.format(new Date(time.getStartTime()), "HH:mm") + "-"
                + CalendarUtil.format(new Date(time.getEndTime()), "HH:mm");
        if (time.getTimeType() == 3) {
            String[] names = context.getResources().getStringArray(R.array.promotion_week_days);
            return context.getString(R.string.promotion_time_weekly, markedDays(time.getWeekDayStr(), names), hours);
        }
        if (time.getTimeType() == 4) {
            return context.getString(R.string.promotion_time_monthly, markedDays(time.getMonthDayStr(), null), hours);
        }
        return context.getString(R.string.promotion_time_daily, hours);
    }

    /** The days marked '1', by name (or number, from 1), joined by ", ". */
    private static String markedDays(CharSequence marks, String[] names) {
        StringBuilder days = new StringBuilder();
        for (int i = 0; marks != null && i < marks.length(); i++) {
            if (marks.charAt(i) == '1') {
                if (days.length() > 0) {
                    days.append(", ");
                }
                days.append(names != null && i < names.length ? names[i] : String.valueOf(i + 1));
            }
        }
        return days.toString();
    }

    /**
     * The promotion form's templates, one a promotion type (type 1 at index 0): which fields the
     * form shows and which it requires. Empty when they can't be read.
     */
    public static List<PromotionFlags> getPromotionFlags(Context context) {
        JsonAdapter<List<PromotionFlags>> adapter = new Moshi.Builder().build()
                .adapter(Types.newParameterizedType(List.class, PromotionFlags.class));
        try (InputStream in = context.getResources().openRawResource(R.raw.promotion_templates)) {
            List<PromotionFlags> flags = adapter.fromJson(Okio.buffer(Okio.source(in)));
            return flags == null ? new ArrayList<>() : flags;
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }

    /**
     * A new promotion of the type, not yet stored (state 0), under the name given: it runs always
     * and is open to all customers (the first people type, id shop id + "111003", as the
     * promotion form lists them). Type 1, the storewide discount, is storewide (storewide type 2),
     * under which PromotionCalculator takes the promotion's own rate.
     */
    public static PromotionEntity buildPromotion(String name, Context context, int promotionType) {
        PreferenceManager2 preferences = new PreferenceManager2(context);
        String shopId = preferences.getShopId();
        preferences.close();
        String allCustomers = context.getResources().getStringArray(R.array.people_type)[0];
        return new PromotionEntity.Builder().setName(name).setPromotionType(promotionType).setState(0)
                .setDateSelect(new DateSelectEntity.Builder().dateType(0).build())
                .setCustomerLimit(new PeopleTypeEntity(CommonUtil.parseId(shopId + "111003"), allCustomers))
                .setStorewideType(promotionType == 1 ? new StorewideTypeEntity(2) : null).build();
    }

    /** Writes the time's start and end as text (dates for a date range, times of day otherwise). */
    public static void updateTimeState(DateSelectEntity time) {
        if (time == null) {
            return;
        }
        String format = time.getTimeType() == 1 ? CalendarUtil.DEFAULT_FORMAT : CalendarUtil.CYCLE_FORMAT;
        time.setStartTime(CalendarUtil.format(new Date(time.getStartTime()), format));
        time.setEndTime(CalendarUtil.format(new Date(time.getEndTime()), format));
    }

    /**
     * Whether the product types changed (other ids, in any order); the types added and those
     * removed go into the lists given, when given.
     */
    public static boolean compareProductTypes(List<ProductTypeEntity> before, List<ProductTypeEntity> after,
                                              List<ProductTypeEntity> added, List<ProductTypeEntity> removed) {
        boolean changed = false;
        for (ProductTypeEntity type : after == null ? new ArrayList<ProductTypeEntity>() : after) {
            if (!containsId(before, type.ID)) {
                changed = true;
                if (added != null) added.add(type);
            }
        }
        for (ProductTypeEntity type : before == null ? new ArrayList<ProductTypeEntity>() : before) {
            if (!containsId(after, type.ID)) {
                changed = true;
                if (removed != null) removed.add(type);
            }
        }
        return changed;
    }

    private static boolean containsId(List<ProductTypeEntity> types, long id) {
        if (types != null) {
            for (ProductTypeEntity type : types) {
                if (type.ID == id) return true;
            }
        }
        return false;
    }
}
