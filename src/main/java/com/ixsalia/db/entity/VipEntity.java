/*
 * Holds a member-card record for the cashier side. The record covers identity, balance with its
 * gift and principal parts, points, level, top-up details, and validity times kept as millisecond
 * strings. Instances come from the no-arg or short constructor, from Builder, or from clone, which
 * copies the record field by field. The Builder and copy paths derive baseAmount once as balance
 * minus usable gift amount, while getPrincipal recomputes that difference from the current fields.
 * The validity helpers parse createTime and endTime and turn the span between them into a
 * localized label.
 */
package com.ixsalia.db.entity;

import androidx.annotation.Keep;

import com.ixsalia.db.DbApplication;
import com.ixsalia.db.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**收银端_会员卡查询返回结果解析*/

@Keep
public class VipEntity implements Serializable {
	/**
	 * 长期有效
	 */
	public final static int MEMBER_EFFECTIVE_FOREVER = 0;
	/**
	 * 一年有效
	 */
	public final static int MEMBER_EFFECTIVE_A_YEARE = 1;
	/**
	 * 半年有效
	 */
	public final static int MEMBER_EFFECTIVE_HALF_ONE_YEAR = 2;
	/**
	 * 一月有效
	 */
	public final static int MEMBER_EFFECTIVE_ONE_MONTH = 3;
	/**
	 * 自定义时间
	 */
	public final static int MEMBER_EFFECTIVE_CUSTOME = 4;
	/**
	 * An ID of 0 marks "no member", and both isNull and VIP_ENTITY_NONE depend on that.
	 */
	public long ID;
	public String card;
	public String name;
	/**
	 * 收银端登录密码
	 */
	public String loginPassword;

	public String phone; // 会员手机号码
	public double balance; // 会员卡余额
	/**
	 * birthday is private, so each write in the shown code passes through
	 * BirthdayFormatter.settingBirthday, whether it comes from setBirthday, Builder or a
	 * constructor.
	 */
	private String birthday; // 生日
	public String status; // 会员状态
	public long point;
	/**
	 * getEffectivePeriodString parses createTime and endTime with Long.valueOf as epoch
	 * milliseconds, and an endTime of "0" means there is no end date.
	 */
	public String createTime; // 注册时间
	/**有效期结束时间*/
	public String endTime; // 有效期结束时间
	/**充值时间*/
	public String chargeTime;
	public String nowTime;
	public String lastestTime;//消费时间
	/***
	 * 可使用赠送金额（赠送消费金额）
	 */
	public double canUseGiftAmount;
	/***
	 * 本单使用赠送金额（实际使用赠送金额）
	 */
	public double nowUseGiftAmount;
	/***
	 * 默认打印小票赠送总额
	 */
	public double firstSpendingCredits;
	/***
	 * 基础余额（本金余额）
	 */
	public double baseAmount;
	public double discount; // 会员折扣
	public double totalConsume; // 型如：10.00
	public double consumeTimes;
	public long levelNumber;
	public String levelName;
	public double newAmount; //累计充值总额
	/***
	 * 充值ID
	 */
	public long chargeId;
	/***
	 * 充值金额
	 */
	public double chargeAmount;
	/***
	 * 充值赠送金额
	 */
	public double chargeGrantAmount;

	public int belongShopID;
    public String remark;

    /**本次充值/消费变动*/
	public long chageType;
	public double changePoint;
	/** 会员是否有效 */
	public boolean isActive = true;

	/** 会员的开关信息 */
	public VipPasswordEntity vipPasswordEntity;
	/**
	 * Returns true for null and for any entity whose ID is 0, including VIP_ENTITY_NONE, so
	 * callers need not compare against that instance.
	 */
	public static boolean isNull(VipEntity vipEntity) {
		return null == vipEntity || 0 == vipEntity.ID;
	}
	
    /**
     * A single shared placeholder with ID 0, empty strings and zero amounts. Its fields stay
     * writable, so a change made through one reference is seen by every user.
     */
    public static final VipEntity VIP_ENTITY_NONE=new VipEntity(0, "", "", "", 0, 0, 0, 0);

	/**
	 * 判断会员是否在有效期内
	 * @param nowDate 当前时间
	 * @param studentExpireTime 用户到期时间，0表示不过期
	 * @return 是否有效
	 */
	public static boolean isMemberEffective(long nowDate, long studentExpireTime) {
		// An expiry of 0 means the member never expires. A nowDate equal to the expiry still
		// counts as effective; for example, with expiry 1000, now 1000 gives true and 1001 gives
		// false.
		if (studentExpireTime == 0) {
			return true;
		}
		if (nowDate > studentExpireTime) {
			return false;
		} else {
			return true;
		}
	}

	/**获得会员有效期限字符串*/
	public String getEffectivePeriodString() {
		// Long.valueOf throws NumberFormatException when createTime or endTime is null or not
		// numeric, so both must be set before this is called.
		final String[] memberPeriods = DbApplication.Companion.getApplication().getResources().getStringArray(R.array.list_member_effective_period);
		long mCreateTime = Long.valueOf(createTime);
		long mEndTime = Long.valueOf(endTime);
		long timeLine = mEndTime - mCreateTime;
		//当结束时间不为0，当前时间大于结束时间，则为会员过期
		if (mEndTime != 0
				&&System.currentTimeMillis()>mEndTime) {
			// Expiry is checked first, so a dated card past its end reports as expired whatever
			// its span is.
			return DbApplication.Companion.getApplication().getString(R.string.member_expired);
		} else if (timeLine == -mCreateTime) {
			// timeLine equals −mCreateTime exactly when mEndTime is 0, that is, when the card has
			// no end date.
			return memberPeriods[MEMBER_EFFECTIVE_FOREVER];
		} else {
			// toDays truncates, so a span of 365.9 days counts as 365 and gets the one-year label.
			// Each bucket accepts two day counts to cover calendar variation.
			long period = TimeUnit.MILLISECONDS.toDays(timeLine);
			if (364 == period || 365 == period) {
				return memberPeriods[MEMBER_EFFECTIVE_A_YEARE];
			} else if (182 == period || 183 == period) {
				return memberPeriods[MEMBER_EFFECTIVE_HALF_ONE_YEAR];
			} else if (29 == period || 30 == period) {
				return memberPeriods[MEMBER_EFFECTIVE_ONE_MONTH];
			} else {
				// Any other span shows the end date as yyyy-MM-dd in the device's default time
				// zone.
				return new SimpleDateFormat("yyyy-MM-dd").format(new Date(mEndTime));
			}
		}
	}

	/**获得会员有效期限字符串*/
	public String getEffectivePeriodString(long systemTime) {
		// Works like the no-argument version, but compares against the caller's systemTime instead
		// of the device clock.
		final String[] memberPeriods = DbApplication.Companion.getApplication().getResources().getStringArray(R.array.list_member_effective_period);
		long mCreateTime = Long.valueOf(createTime);
		long mEndTime = Long.valueOf(endTime);
		long timeLine = mEndTime - mCreateTime;
		//当结束时间不为0，当前时间大于结束时间，则为会员过期
		if (mEndTime != 0
				&&systemTime>mEndTime) {
			return DbApplication.Companion.getApplication().getString(R.string.member_expired);
		} else if (timeLine == -mCreateTime) {
			return memberPeriods[MEMBER_EFFECTIVE_FOREVER];
		} else {
			long period = TimeUnit.MILLISECONDS.toDays(timeLine);
			if (364 == period || 365 == period) {
				return memberPeriods[MEMBER_EFFECTIVE_A_YEARE];
			} else if (182 == period || 183 == period) {
				return memberPeriods[MEMBER_EFFECTIVE_HALF_ONE_YEAR];
			} else if (29 == period || 30 == period) {
				return memberPeriods[MEMBER_EFFECTIVE_ONE_MONTH];
			} else {
				return new SimpleDateFormat("yyyy-MM-dd").format(new Date(mEndTime));
			}
		}
	}

	/**
	 * Leaves all numeric fields at zero. ID is therefore 0 and isNull reports true, while isActive
	 * keeps its initializer value of true.
	 */
	public VipEntity() {
	}

	/**
	 * Birthday, times and gift amounts keep their defaults here, and baseAmount is not derived, so
	 * it stays 0.
	 */
	public VipEntity(long ID, String card, String name, String phone, double balance, double discount
			, int point, int belongShopID) {
		this.ID = ID;
		this.card = card;
		this.name = name;
		this.phone = phone;
		this.balance = balance;
		this.discount = discount;
		this.point = point;
		this.belongShopID = belongShopID;
	}

	private VipEntity(Builder builder) {
		this.ID = builder.ID;
		this.card = builder.card;
		this.name = builder.name;
		this.phone = builder.phone;
		this.balance = builder.balance;
		this.birthday = BirthdayFormatter.settingBirthday(builder.birthday);
		this.status = builder.status;
		this.point = builder.point;
		this.createTime = builder.createTime;
		this.lastestTime = builder.lastestTime;
		this.canUseGiftAmount = builder.canUseGiftAmount;
		this.nowUseGiftAmount = builder.nowUseGiftAmount;
		// This reads this.balance and this.canUseGiftAmount, which are assigned above, so it must
		// stay after those lines. For example, balance 100 with gift 30 gives 70.
		this.baseAmount = balance - canUseGiftAmount;
		this.discount = builder.discount;
		this.totalConsume = builder.totalConsume;
		this.consumeTimes = builder.consumeTimes;
		this.levelNumber = builder.levelNumber;
		this.levelName = builder.levelName;
		this.newAmount = builder.newAmount;
		this.chargeId = builder.chargeId;
		this.chargeAmount = builder.chargeAmount;
		this.chargeGrantAmount = builder.chargeGrantAmount;
		this.belongShopID = builder.belongShopID;
		this.remark = builder.remark;
        vipPasswordEntity = builder.vipPasswordEntity;
		this.chargeTime = builder.chargeTime;
		this.endTime = builder.endTime;
		this.nowTime = builder.nowTime;
	}
	
	/**
	 * Used by clone. vipPasswordEntity is copied as a reference, so the copy and the source share
	 * one password object.
	 */
	private VipEntity(VipEntity entity) {
        this.ID = entity.ID;
        this.card = entity.card;
        this.name = entity.name;
        this.phone = entity.phone;
        this.balance = entity.balance;
        this.birthday = BirthdayFormatter.settingBirthday(entity.birthday);
        this.status = entity.status;
        this.point = entity.point;
        this.createTime = entity.createTime;
        this.lastestTime = entity.lastestTime;
		this.canUseGiftAmount = entity.canUseGiftAmount;
		this.nowUseGiftAmount = entity.nowUseGiftAmount;
		this.baseAmount = balance - canUseGiftAmount;
        this.discount = entity.discount;
        this.totalConsume = entity.totalConsume;
        this.consumeTimes = entity.consumeTimes;
        this.levelNumber = entity.levelNumber;
        this.levelName = entity.levelName;
        this.newAmount = entity.newAmount;
        this.chargeId = entity.chargeId;
        this.chargeAmount=entity.chargeAmount;
        this.chargeGrantAmount=entity.chargeGrantAmount;
        this.belongShopID = entity.belongShopID;
        this.remark = entity.remark;
        vipPasswordEntity = entity.vipPasswordEntity;
		this.chargeTime = entity.chargeTime;
		this.endTime = entity.endTime;
		this.nowTime = entity.nowTime;
	}
	
	@Override
    public Object clone() {
		try {
			// VipEntity does not implement Cloneable, so Object.clone throws
			// CloneNotSupportedException every time and the catch builds the copy through the copy
			// constructor.
			return super.clone();
		} catch (Exception e) {
			return new VipEntity(this);
		}
	}

	/**
	 * 本金 = 余额 - 赠送余额
	 * @return 本金
	 */
	public double getPrincipal() {
		// This is recomputed on each call, so it follows later changes to balance or the gift
		// amount, unlike the stored baseAmount.
		return balance - canUseGiftAmount;
	}

	/**
	 * 会员实体的Builder
	 *
	 */
	public static class Builder {
		/**
		 * ID is final and is set only by the Builder constructor, together with card and phone.
		 * The other values come through chained setters that each return this.
		 */
		private final long ID;
		private String card;
		private String name;
		private String phone; // 会员手机号码
		private double balance; // 会员卡余额
		private String birthday; // 生日
		private String status; // 会员状态
		private int point;
		private String createTime; // 注册时间
		private String lastestTime;//消费时间
		public double nowUseGiftAmount; // 本单使用赠送余额
		public double canUseGiftAmount; // 可使用赠送余额
		private double discount; // 会员折扣
		private double totalConsume; // 型如：10.00
		private double consumeTimes;
		private long levelNumber;
		private String levelName;
		public double newAmount; //累计充值总额
		private long chargeId; 	// 充值ID
		private double chargeAmount;//充值金额
		private double chargeGrantAmount;//充值赠送金额
		private int belongShopID;
		private String remark;
        private VipPasswordEntity vipPasswordEntity;
		public String chargeTime; //充值时间
		/**有效期结束时间*/
		private String endTime;
		private String nowTime;
		public Builder(long ID, String card, String phone) {
			this.ID = ID;
			this.card = card;
			this.phone = phone;
		}
		public Builder setBalance(double balance) {
			this.balance = balance;
			return this;
		}
		public Builder setPoint(int point) {
			this.point = point;
			return this;
		}
		public Builder setCreateTime(String createTime) {
			this.createTime = createTime;
			return this;
		}
		public Builder setEndTime(String endTime) {
			this.endTime = endTime;
			return this;
		}
		public Builder setLevelName(String levelName) {
			this.levelName = levelName;
			return this;
		}
		public Builder setName(String name) {
			this.name = name;
			return this;
		}
		public Builder setNowTime(String nowTime) {
			this.nowTime = nowTime;
			return this;
		}
		public Builder setRemark(String remark) {
			this.remark = remark;
			return this;
		}
		public Builder setStatus(String status) {
			this.status = status;
			return this;
		}
		/**
		 * The birthday is formatted here, and the private constructor passes the result through
		 * settingBirthday a second time.
		 */
		public Builder setBirthday2(String birthday) {
			this.birthday = BirthdayFormatter.settingBirthday(birthday);
			return this;
		}
		public Builder setCanUseGiftAmount (double canUseGiftAmount) {
			this.canUseGiftAmount = canUseGiftAmount;
			return this;
		}
		public Builder setLevelNumber(long levelNumber) {
			this.levelNumber = levelNumber;
			return this;
		}
		public Builder setChargeTime(String chargeTime) {
			this.chargeTime = chargeTime;
			return this;
		}
		public Builder setBelongShopID(int belongShopID) {
			this.belongShopID = belongShopID;
			return this;
		}
		public VipEntity build() {
			// Each call creates a new VipEntity from the builder's current values, so one builder
			// can produce several entities.
			return new VipEntity(this);
		}
	}

	@Override
	public String toString() {
		// loginPassword prints as *** when set and as null otherwise. Every other field, including
		// phone and balance, prints as stored.
		return "VipEntity{" +
				"ID=" + ID +
				", card='" + card + '\'' +
				", name='" + name + '\'' +
				", loginPassword='" + (loginPassword == null ? null : "***") + '\'' +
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
				", canUseGiftAmount='" + canUseGiftAmount + '\'' +
				", nowUseGiftAmount='" + nowUseGiftAmount + '\'' +
				", firstSpendingCredits='" + firstSpendingCredits + '\'' +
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
				", isActive="+isActive+
				", vipPasswordEntity=" + vipPasswordEntity +
				'}';
	}

	public String getBirthday() {
		return birthday;
	}

	/**
	 * Uses the same settingBirthday formatting as the construction paths.
	 */
	public void setBirthday(String birthday) {
		this.birthday = BirthdayFormatter.settingBirthday(birthday);
	}
}
