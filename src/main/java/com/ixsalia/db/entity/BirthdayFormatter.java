/*
 * Extends VipEntity with address, area, landMank, gender, member and deduction fields, and offers
 * two static birthday helpers. settingBirthday completes a month-day value with the year 1990, and
 * getDate splits a dash-separated date into numbers with a zero-based month. Entities come from
 * the eight-argument constructor, the empty one, or the private constructor that copies a
 * CustomerBuilder's fields.
 */
package com.ixsalia.db.entity;

import com.ixsalia.util.helpers.StringUtils;
import java.io.Serializable;

public class BirthdayFormatter extends VipEntity implements Serializable {

    /**
     * One shared instance with id 0, empty card, name and phone, and zero amounts. Its fields are
     * public and mutable, so a change made through it is seen by every other user of the constant.
     */
    public static final BirthdayFormatter CUSTOMER_VIP_ENTITY_NONE = new BirthdayFormatter(0, "", "", "", 0, 0, 0, 0);
    private boolean isDeduction;
    public  String address;
    public  String area;
    public  String landMank;
    public  int gender;//性别
    public boolean isMemBer;



    /**
     * Splits on "-". Three or more parts give year, month and day, with the month stored one
     * lower: "1990-05-17" gives 1990, 4, 17. Two parts give month and day and leave the year 0:
     * "05-17" gives 0, 4, 17. One part leaves all three 0. Extra parts are ignored, a non-numeric
     * part throws NumberFormatException, and a null date throws NullPointerException.
     */
    public static DateParts getDate(String date) {
        DateParts dateParts = new DateParts();
        String[] split = date.split("-");
        if (split.length > 2) {
            dateParts.year = Integer.parseInt(split[0]);
            dateParts.month = Integer.valueOf(split[1]) - 1;
            dateParts.day = Integer.valueOf(split[2]);
        } else if (split.length == 2) {
            dateParts.month = Integer.valueOf(split[0]) - 1;
            dateParts.day = Integer.valueOf(split[1]);
        }
        return dateParts;
    }

    /**
     * Blank input gives "". A month-day value gets the fixed year 1990, so "05-17" becomes
     * "1990-05-17". Any other value, such as a full date, is returned unchanged.
     */
    public static String settingBirthday(String birthday) {
        if (StringUtils.isBlank(birthday)) {

            return "";
        } else if (birthday != null && birthday.split("-").length == 2) {

            return "1990-" + birthday;
        }
        return birthday;
    }

    public boolean isDeduction() {
        return isDeduction;
    }

    public void setDeduction(boolean deduction) {
        isDeduction = deduction;
    }

    public static class DateParts {
        public int year;
        public int month;
        public int day;
    }

    /**
     * Sets only these eight inherited fields; birthday and the fields declared in this class keep
     * their defaults.
     */
    public BirthdayFormatter(long id, String card, String name, String phone,
                             double balance, double discount, int point, int belongShopID) {

        this.ID = id;
        this.card = card;
        this.name = name;
        this.phone = phone;
        this.balance = balance;
        this.discount = discount;
        this.point = point;
        this.belongShopID = belongShopID;
    }

    /**
     * 空构造器
     */
    public BirthdayFormatter() {

    }

    /**
     * Copies each builder value onto the entity, with birthday going through setBirthday instead
     * of a direct assignment.
     */
    private BirthdayFormatter(CustomerBuilder builder) {
        ID = builder.id;
        card = builder.card;
        name = builder.name;
        phone = builder.phone;
        balance = builder.balance;
        setBirthday(builder.birthday);
        status = builder.status;
        point = builder.point;
        createTime = builder.createTime;
        lastestTime = builder.lastestTime;
        discount = builder.discount;
        totalConsume = builder.totalConsume;
        consumeTimes = builder.consumeTimes;
        levelNumber = builder.levelNumber;
        levelName = builder.levelName;
        newAmount = builder.newAmount;
        chargeId = builder.chargeId;
        chargeAmount = builder.chargeAmount;
        chargeGrantAmount = builder.chargeGrantAmount;
        belongShopID = builder.belongShopID;
        address = builder.address;
        area = builder.area;
        landMank = builder.landMank;
        gender = builder.gender;
        isMemBer = builder.isMemBer;

    }

    public static class CustomerBuilder {
        private long id;
        private String card;
        private String name;
        private String phone;
        private double balance;
        private String birthday;
        private String status;
        private int point;
        private String createTime;
        private String lastestTime;
        private double discount;
        private double totalConsume;
        private double consumeTimes;
        private long levelNumber;
        private String levelName;
        public double newAmount;
        private long chargeId;
        private double chargeAmount;
        private double chargeGrantAmount;
        private int belongShopID;
        private  String address;
        private  String area;
        private  String landMank;
        private  int gender;//性别
        public boolean isMemBer;

    }
}
