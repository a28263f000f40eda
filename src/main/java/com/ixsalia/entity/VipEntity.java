/*
 * Holds one member record: identity, contact data, balance, points, level, charge data and dates,
 * mostly in public fields, and the record is Serializable. Dates such as createTime and endTime
 * are strings that getEffectivePeriodString parses as epoch milliseconds, with an endTime of 0
 * meaning no expiry. That method turns the span between the two into an expiry notice, a label
 * from a resource array or a formatted end date. The birthday is private and always stored through
 * BirthdayFormatter.settingBirthday, whether set directly, on the builder or copied in by the
 * builder constructor. An ID of 0 marks an empty record, as in VIP_ENTITY_NONE and isNull.
 */
package com.ixsalia.entity;

import com.ixsalia.db.entity.BirthdayFormatter;
import androidx.annotation.Keep;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.resource.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

@Keep
public class VipEntity implements Serializable {
    public long ID;
    public String card;
    public String name;
    public String loginPassword;
    public String phone;
    public double balance;
    private String birthday;
    public String status;
    public long point;
    public String createTime;
    public String endTime;
    public String chargeTime;
    public String nowTime;
    public String lastestTime;
    public double discount;
    public double totalConsume;
    public double consumeTimes;
    public long levelNumber;
    public String levelName;
    public double newAmount;
    public long chargeId;
    public double chargeAmount;
    public double chargeGrantAmount;
    public int belongShopID;
    public String remark;
    public long chageType;
    public double changePoint;
    public boolean isActive = true;
    public VipPasswordEntity vipPasswordEntity;

    /**
     * One shared sentinel with ID 0, so isNull returns true for it; its fields are public, so a
     * change made through it is seen by every user of the constant.
     */
    public static final VipEntity VIP_ENTITY_NONE = new VipEntity(0L, "", "","", 0.0d, 0.0d, 0, 0);

    /**
     * 检测对象是不是empty
     * @param vipEntity 检测对象
     * @return true 是，false 不是
     */
    public static boolean isNull(VipEntity vipEntity) {
        // A null reference and any entity whose ID is 0 both count as empty, whatever their other
        // fields hold.
        return vipEntity == null || vipEntity.ID == 0;
    }

    public String getBirthday() {
        return birthday;
    }

    /**
     * 会员卡有效期，0 永久，1 1年，2半年，3一个月，4自定义
     */
    public static final int MEMBER_EFFECTIVE_FOREVER = 0;
    public static final int MEMBER_EFFECTIVE_A_YEARE = 1;
    public static final int MEMBER_EFFECTIVE_HALF_ONE_YEAR = 2;
    public static final int MEMBER_EFFECTIVE_ONE_MONTH = 3;
    public static final int MEMBER_EFFECTIVE_CUSTOME = 4;

    /**
     * 获取会员有效期
     *
     * @return 已过期时返回过期提示，否则返回有效期描述（永久、1年、半年、1个月），
     * 自定义期限返回到期日期
     */
    public String getEffectivePeriodString() {
        // Indexes 0 to 3 are read below, so the resource array needs at least four entries.
        final String[] memberEffectivePeriod = RootApplication.getApplication().getResources().getStringArray(R.array.list_member_effective_period);
        // Long.valueOf throws NumberFormatException when createTime or endTime is null or not a
        // whole number, and this method does not catch it.
        long createday = Long.valueOf(createTime);
        long endDay = Long.valueOf(endTime);
        long expireTime = endDay - createday;
        // Expiry is checked before any span, so an expired member gets the expired notice even
        // when the span matches a standard period; an endDay of 0 is never treated as expired.
        if (endDay != 0L && System.currentTimeMillis() > endDay) {
            return RootApplication.getApplication().getString(R.string.member_expired);
        }
        // True only when endDay is 0: for createday 1000 and endDay 0, expireTime is -1000, which
        // equals -createday, giving the permanent label.
        if ((expireTime == -createday)) {
            return memberEffectivePeriod[0];
        } else {
            // 期限为1年
            long difference = TimeUnit.MILLISECONDS.toDays(expireTime);
            if (difference == 364|| difference == 365) {
                return memberEffectivePeriod[1];
            } else if (difference == 182 || difference == 183) {
                // 期限为半年
                return memberEffectivePeriod[2];
            } else if ((difference == 29 || difference == 30)) {
                // 期限为1个月
                return memberEffectivePeriod[3];
            } else {
                // 自定义期限
                return new SimpleDateFormat("yyyy-MM-dd").format(new Date(endDay));
            }
        }
    }

    /**
     * 设置生日
     */
    public void setBirthday(String birthday) {
        // Stores whatever BirthdayFormatter.settingBirthday returns for the input, not the raw
        // string.
        this.birthday = BirthdayFormatter.settingBirthday(birthday);
    }

    @Override
    public String toString() {
        // vipPasswordEntity is printed through its own toString, which VipPasswordEntity does not
        // override, so only its class name and hash appear, or null when unset.
        return "VipEntity{" +
                "ID=" + ID +
                ", card='" + card + '\'' +
                ", name='" + name + '\'' +
                ", loginPassword='" + loginPassword + '\'' +
                ", phone='" + phone + '\'' +
                ", balance=" + balance +
                ", birthday='" + birthday + '\'' +
                ", status='" + status + '\'' +
                ", point=" + point +
                ", createTime='" + createTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", chargeTime='" + chargeTime + '\'' +
                ", nowTime='" + nowTime + '\'' +
                ", lastestTime='" + lastestTime + '\'' +
                ", discount=" + discount +
                ", totalConsume=" + totalConsume +
                ", consumeTimes=" + consumeTimes +
                ", levelNumber=" + levelNumber +
                ", levelName='" + levelName + '\'' +
                ", newAmount=" + newAmount +
                ", chargeId=" + chargeId +
                ", chargeAmount=" + chargeAmount +
                ", chargeGrantAmount=" + chargeGrantAmount +
                ", belongShopID=" + belongShopID +
                ", remark='" + remark + '\'' +
                ", chageType=" + chageType +
                ", changePoint=" + changePoint +
                ", isActive=" + isActive +
                ", vipPasswordEntity=" + vipPasswordEntity +
                '}';
    }

    /**
     * Sets only these eight fields: the int point widens to long, isActive stays true from its
     * initializer, and every other field keeps its default 0 or null.
     */
    public VipEntity(long ID, String card, String name, String phone, double balance, double discount, int point, int belongShopID) {
        this.ID = ID;
        this.card = card;
        this.name = name;
        this.phone = phone;
        this.balance = balance;
        this.discount = discount;
        this.point = point;
        this.belongShopID = belongShopID;
    }

    /**
     * Leaves every field at its default except isActive, which its initializer sets to true.
     */
    public VipEntity() {
    }

    /**
     * 会员是否过期
     * ==>> true 没过期
     * ==>> false 已过期
     * @param currentDay 现在时间
     * @param expireDay 失效时间
     * @return boolean
     */
    public static boolean isMemberEffective(final long currentDay, final long expireDay) {
        // An expireDay of 0 means no limit, so the result is true whatever currentDay is.
        if (expireDay == 0L) {
            return true;
        }
        // Equal times still count as effective: currentDay 100 and expireDay 100 give true, while
        // currentDay 101 gives false.
        return !(currentDay > expireDay);
    }

    /**
     * 获取会员有效期
     *
     * @param nowDayChargeMemberTime 现在时间
     * @return 已过期时返回过期提示，否则返回有效期描述（永久、1年、半年、1个月），
     * 自定义期限返回到期日期
     */
    public String getEffectivePeriodString(long nowDayChargeMemberTime) {
        // Same steps as the no-argument form, except that the given time replaces
        // System.currentTimeMillis in the expiry check, so a caller can judge expiry at any chosen
        // moment.
        final String[] memberEffectivePeriod = RootApplication.getApplication().getResources().getStringArray(R.array.list_member_effective_period);
        long createday = Long.valueOf(createTime);
        long endDay = Long.valueOf(endTime);
        long expireTime = endDay - createday;
        if (endDay != 0L && nowDayChargeMemberTime > endDay) {
            return RootApplication.getApplication().getString(R.string.member_expired);
        }
        if ((expireTime == -createday)) {
            return memberEffectivePeriod[0];
        } else {
            // 期限为1年
            long difference = TimeUnit.MILLISECONDS.toDays(expireTime);
            if (difference == 364|| difference == 365) {
                return memberEffectivePeriod[1];
            } else if (difference == 182 || difference == 183) {
                // 期限为半年
                return memberEffectivePeriod[2];
            } else if ((difference == 29|| difference == 30)) {
                // 期限为1个月
                return memberEffectivePeriod[3];
            } else {
                // 自定义期限
                return new SimpleDateFormat("yyyy-MM-dd").format(new Date(endDay));
            }
        }
    }

    /**
     * Copies the builder's values, and birthday passes through settingBirthday again even when the
     * builder's setBirthday already formatted it. loginPassword, nowTime, chageType and
     * changePoint are not on the builder and keep their defaults, and isActive stays true.
     */
    private VipEntity(VipBuilder builder) {
        ID = builder.ID;
        card = builder.card;
        name = builder.name;
        phone = builder.phone;
        balance = builder.balance;
        birthday = BirthdayFormatter.settingBirthday(builder.birthday);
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
        remark = builder.remark;
        this.vipPasswordEntity = builder.vipPasswordEntity;
        chargeTime = builder.chargeTime;
        endTime = builder.endTime;
    }

    /**
     * ID, card and phone come from the constructor, and ID is final. Other values come from the
     * with- and set-methods, each returning this for chaining, and values never set reach the
     * entity as 0 or null.
     */
    public static class VipBuilder {
        private final long ID;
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
        private String remark;
        private VipPasswordEntity vipPasswordEntity;
        public String chargeTime;
        private String endTime;

        public VipBuilder withPoint(int point) {
            this.point = point;
            return this;
        }

        public VipBuilder withLevelNumber(long levelNumber) {
            this.levelNumber = levelNumber;
            return this;
        }

        public VipBuilder withChargeTime(String chargeTime) {
            this.chargeTime = chargeTime;
            return this;
        }

        public VipBuilder withEndTime(String endTime) {
            this.endTime = endTime;
            return this;
        }

        public VipBuilder withLevelName(String levelName) {
            this.levelName = levelName;
            return this;
        }
        public VipEntity build() {
            return new VipEntity(this);
        }

        public VipBuilder withRemark(String remark) {
            this.remark = remark;
            return this;
        }

        public VipBuilder withBalance(double balance){
            this.balance = balance;
            return this;
        }

        /**
         * Formats here and again in the entity constructor, so the built entity holds
         * settingBirthday applied twice to the raw input.
         */
        public VipBuilder setBirthday(String birthday){
            this.birthday = BirthdayFormatter.settingBirthday(birthday);
            return this;
        }

        public VipBuilder setName(String name){
            this.name = name;
            return this;
        }

        public VipBuilder setStatus(String status){
            this.status = status;
            return this;
        }

        public VipBuilder(long ID, String card, String phone) {
            this.ID = ID;
            this.card = card;
            this.phone = phone;
        }
    }
}
