/*
 * Carries one date selection: an integer type code, begin, end and expire instants as longs with a
 * string form for each, and two StringBuilder fields for week-day and month-day text. Each field
 * carries a Moshi @Json name equal to its own name, so the JSON keys match the field names.
 * Instances come only from the nested builder, whose build() copies every field in one step.
 * Afterwards, setters can replace the times, their strings and monthDayStr, while dateType and
 * weekDayStr have no setter and stay as built.
 */
package com.ixsalia.entity;

import com.squareup.moshi.Json;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DateSelectEntity {

    @Json(name = "dateType")
    private int dateType;
    @Json(name = "beginTime")
    private long beginTime;
    @Json(name = "beginTimeString")
    private String beginTimeString;
    @Json(name = "endTime")
    private long endTime;
    @Json(name = "endTimeString")
    private String endTimeString;
    @Json(name = "expireTime")
    private long expireTime;
    @Json(name = "expireTimeString")
    private String expireTimeString;
    @Json(name = "weekDayStr")
    private StringBuilder weekDayStr;
    @Json(name = "monthDayStr")
    private StringBuilder monthDayStr;

    /**
     * Returns the stored StringBuilder object itself, so a caller appending to it changes the
     * entity's own value.
     */
    public StringBuilder getMonthDayStr() {
        return monthDayStr;
    }

    public void setBeginTimeString(String beginTimeString) {
        this.beginTimeString = beginTimeString;
    }

    public void setEndTimeString(String endTimeString) {
        this.endTimeString = endTimeString;
    }

    public void setExpireTimeString(String expireTimeString) {
        this.expireTimeString = expireTimeString;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setMonthDayStr(StringBuilder monthDayStr) {
        this.monthDayStr = monthDayStr;
    }

    public StringBuilder getWeekDayStr() {
        return weekDayStr;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public String getBeginTimeString() {
        return beginTimeString;
    }

    public int getDateType() {
        return dateType;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getEndTimeString() {
        return endTimeString;
    }

    public String getExpireTimeString() {
        return expireTimeString;
    }

    @Retention(RetentionPolicy.SOURCE)
    private @interface DateType{}

    /**
     * Private, so build() is the only way to create one from Java code, and any value never set on
     * the builder arrives here as 0 or null. The two StringBuilder references are assigned, not
     * copied, so the entity and the builder share the same objects.
     */
    private DateSelectEntity(DateSelectBuilder builder) {
        this.dateType = builder.dateType;
        this.beginTime = builder.beginTime;
        this.beginTimeString = builder.beginTimeString;
        this.endTime = builder.endTime;
        this.endTimeString = builder.endTimeString;
        this.expireTime = builder.expireTime;
        this.expireTimeString = builder.expireTimeString;
        this.weekDayStr = builder.weekDayStr;
        this.monthDayStr = builder.monthDayStr;
    }

    /**
     * Every with-method stores one value and returns this same builder, so calls chain in any
     * order, and a later call for the same field overwrites an earlier one.
     */
    public static final class DateSelectBuilder {
        private int dateType;
        private long beginTime;
        private String beginTimeString;
        private long endTime;
        private String endTimeString;
        private long expireTime;
        private String expireTimeString;
        private StringBuilder weekDayStr;
        private StringBuilder monthDayStr;

        public DateSelectBuilder withEndTimeString(String endTimeString) {
            this.endTimeString = endTimeString;
            return this;
        }

        public DateSelectBuilder withExpireTimeString(String expireTimeString) {
            this.expireTimeString = expireTimeString;
            return this;
        }

        public DateSelectBuilder withBeginTime(long beginTime) {
            this.beginTime = beginTime;
            return this;
        }

        public DateSelectBuilder withEndTime(long endTime) {
            this.endTime = endTime;
            return this;
        }

        public DateSelectBuilder withExpireTime(long expireTime) {
            this.expireTime = expireTime;
            return this;
        }

        /**
         * Each call makes a new entity from the builder's current values, so one builder can yield
         * several entities that share the same weekDayStr and monthDayStr objects.
         */
        public DateSelectEntity build() {
            return new DateSelectEntity(this);
        }

        public DateSelectBuilder withDateType(int dateType) {
            this.dateType = dateType;
            return this;
        }

        public DateSelectBuilder withBeginTimeString(String beginTimeString) {
            this.beginTimeString = beginTimeString;
            return this;
        }

        public DateSelectBuilder withMonthDayStr(StringBuilder monthDayStr) {
            this.monthDayStr = monthDayStr;
            return this;
        }

        /**
         * Stored by reference, so appending to this StringBuilder after build() changes what
         * getWeekDayStr returns.
         */
        public DateSelectBuilder withWeekDayStr(StringBuilder weekDayStr) {
            this.weekDayStr = weekDayStr;
            return this;
        }
    }
}
