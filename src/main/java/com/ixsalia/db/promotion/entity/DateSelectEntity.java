/*
 * Holds the schedule of a promotion, each time kept both as millis and as text. Instances come
 * only from Builder.build, which hands over the builder's values. The two day strings pass by
 * reference, so the entity and its builder share the same StringBuilder objects. The numeric and
 * text setters of a time are separate, so nothing keeps a time and its text in step.
 */
package com.ixsalia.db.promotion.entity;

import java.io.Serializable;

/**
 * When a promotion runs. Time type 0: always; 1: from start to end (moments); 2: every day
 * between the start and end times of day; 3: on the weekdays marked '1' in weekDayStr (Monday
 * first); 4: on the day of the month marked '1' in monthDayStr. Times are millis; for types 2 to 4
 * they are times of day as CalendarUtil.CYCLE_FORMAT reads them. The clear time is when the
 * promotion is cleared away. Each time is kept as a number and as text.
 */
public class DateSelectEntity implements Serializable {
    /**
     * Read by both getTimeType and getDateType; the builder calls the same value dateType.
     */
    public int timeType;
    public long startTime;
    public String startTimeText = "";
    public long endTime;
    public String endTimeText = "";
    public long clearTime;
    public String clearTimeText = "";
    /**
     * Seven characters, Monday first; the default marks no weekday, while "1010000" would mark
     * Monday and Wednesday.
     */
    public StringBuilder weekDayStr = new StringBuilder("0000000");
    /**
     * Empty by default, so no day of the month is marked until one is set.
     */
    public StringBuilder monthDayStr = new StringBuilder();

    /**
     * Copies every field of the builder, including the texts and the clear time that only the
     * builder's void setters can set.
     */
    private DateSelectEntity(Builder b) {
        timeType = b.dateType;
        startTime = b.startTime;
        startTimeText = b.startTimeText;
        endTime = b.endTime;
        endTimeText = b.endTimeText;
        clearTime = b.clearTime;
        clearTimeText = b.clearTimeText;
        weekDayStr = b.weekDays;
        monthDayStr = b.monthDays;
    }

    public int getTimeType() { return timeType; }
    public void setTimeType(int timeType) { this.timeType = timeType; }
    public int getDateType() { return timeType; }
    public long getStartTime() { return startTime; }
    public void setStartTime(long startTime) { this.startTime = startTime; }
    /**
     * Sets only the text; the millis in startTime stay as they were, and the end and clear
     * overloads below behave the same way.
     */
    public void setStartTime(String text) { startTimeText = text; }
    public String getStartTimeText() { return startTimeText; }
    public long getEndTime() { return endTime; }
    public void setEndTime(long endTime) { this.endTime = endTime; }
    public void setEndTime(String text) { endTimeText = text; }
    public String getEndTimeText() { return endTimeText; }
    public long getClearTime() { return clearTime; }
    public void setClearTime(long clearTime) { this.clearTime = clearTime; }
    public void setClearTime(String text) { clearTimeText = text; }
    public String getClearTimeText() { return clearTimeText; }
    /**
     * Returns the live object, so edits made through it change this entity's weekdays.
     */
    public StringBuilder getWeekDayStr() { return weekDayStr; }
    public void setWeekDays(StringBuilder weekDays) { weekDayStr = weekDays; }
    public StringBuilder getMonthDayStr() { return monthDayStr; }
    public void setMonthDays(StringBuilder monthDays) { monthDayStr = monthDays; }

    /**
     * Only the type, start, end and the day strings have chaining methods; the texts and the clear
     * time go through void setters, so they need separate statements before build.
     */
    public static class Builder {
        private int dateType;
        private long startTime;
        private String startTimeText = "";
        private long endTime;
        private String endTimeText = "";
        private long clearTime;
        private String clearTimeText = "";
        private StringBuilder weekDays = new StringBuilder("0000000");
        private StringBuilder monthDays = new StringBuilder();

        public Builder dateType(int type) { dateType = type; return this; }
        public Builder startTime(long time) { startTime = time; return this; }
        public Builder endTime(long time) { endTime = time; return this; }
        public Builder weekDayStr(StringBuilder days) { weekDays = days; return this; }
        public Builder monthDayStr(StringBuilder days) { monthDays = days; return this; }

        public int getDateType() { return dateType; }
        public void setDateType(int type) { dateType = type; }
        /**
         * Writes the same field as setDateType.
         */
        public void setTimeType(int type) { dateType = type; }
        public long getStartTime() { return startTime; }
        public void setStartTime(long time) { startTime = time; }
        public void setStartTime(String text) { startTimeText = text; }
        public long getEndTime() { return endTime; }
        public void setEndTime(long time) { endTime = time; }
        public void setEndTime(String text) { endTimeText = text; }
        public long getClearTime() { return clearTime; }
        public void setClearTime(long time) { clearTime = time; }
        public void setClearTime(String text) { clearTimeText = text; }
        public void setWeekDays(StringBuilder days) { weekDays = days; }
        public void setMonthDays(StringBuilder days) { monthDays = days; }
        /** The month days (monthDayStr). */
        public StringBuilder getStartDay() { return monthDays; }
        /**
         * Writes monthDays, the same field as setMonthDays and the entity's monthDayStr.
         */
        public void setStartDay(StringBuilder days) { monthDays = days; }
        /** The weekdays (weekDayStr). */
        public StringBuilder getEndDay() { return weekDays; }
        /**
         * Writes weekDays, the same field as setWeekDays and the entity's weekDayStr.
         */
        public void setEndDay(StringBuilder days) { weekDays = days; }

        /**
         * Each call makes a new entity over the same day strings, so two entities built from one
         * builder share their weekdays and month days.
         */
        public DateSelectEntity build() { return new DateSelectEntity(this); }
    }
}
