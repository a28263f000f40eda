/*
 * Carries the inputs of one online payment order: order number, callback Handler, total amount as
 * text with the TextView showing it, a use type, the paid amount, two flags, and a generic entity
 * tagged by entityType. Instances come only from Builder, because both constructors are private;
 * afterwards only orderNo and payment can still be changed. toDbEntity turns the order into a
 * TradeRecord, and toString picks one of three helpers by entityType to describe the entity.
 */
package com.ixsalia.entity;

import android.os.Handler;
import android.widget.TextView;

import com.ixsalia.db.entity.TradeRecord;
import com.ixsalia.main.PosActivitySettementEntity;

/**
 * 生成在线支付订单所需要的一些参数
 * 
 */
public class OnlinePayEntity<T> {

	// 订单号
	private String orderNo;
	// 回调handler
	private Handler handler;
	// 总额
	private String totalAmount;
	// 总额tv
	private TextView tvTotalAmount;
	// 使用模式
	private int useType;
	// 实际支付的金额
	private long payment;
	// 是否为双屏
	private boolean dualPresentation;
	private boolean secondPayment;
	/**
	 * Stored as T but interpreted through entityType: toString casts it to the class that
	 * entityType selects, so the two must be set together on the Builder.
	 */
	private T entity;
	private int entityType;

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public int getEntityType() {
		return entityType;
	}

	public long getPayment() {
		return payment;
	}

	public T getEntity() {
		return entity;
	}

	public String getTotalAmount() {
		return totalAmount;
	}

	public TextView getTvTotalAmount() {
		return tvTotalAmount;
	}

	public int getUseType() {
		return useType;
	}

	public boolean isDualPresentation() {
		return dualPresentation;
	}

	public boolean isSecondPayment() {
		return secondPayment;
	}

	/**
	 * Passes entity, orderNo, entityType, payment and totalAmount into one TradeRecord.Builder
	 * call each; handler, tvTotalAmount, useType and both flags are left out of the record.
	 */
	public TradeRecord toDbEntity() {
		TradeRecord.Builder builder = new TradeRecord.Builder();
		builder.setValue(entity);
		builder.setTitle(orderNo);
		builder.setType(entityType);
		builder.setCreateTime(payment);
		builder.setRemark(totalAmount);
		return builder.build();
	}

	/**
	 * Each case falls back to a fixed "= null" fragment when its helper returns null, which
	 * happens when entity is null. For example, entityType 1 with no entity ends the string with
	 * ", vipTempEntity= null".
	 */
	@Override
	public String toString() {
		String entityInfo;
		
		// entityType 决定 entity 的类型: 0 结算实体, 1 会员临时实体, 其他为外卖订单
		switch (entityType) {
			case 0:
				if ((entityInfo = toStringPosActivityEntity(entity)) == null) {
					entityInfo = ", settementEntity= null";
				}
				break;
			case 1:
				if ((entityInfo = toStringVipTemp(entity)) == null) {
					entityInfo = ", vipTempEntity= null";
				}
				break;
			default:
				if ((entityInfo = toStringTakeOut(entity)) == null) {
					entityInfo = ", TakeOrderEntity= null";
				}
		}

		return "OnlinePayEntity{" +
				"orderNo='" + orderNo + '\'' +
				", handler=" + handler +
				", totalAmount='" + totalAmount + '\'' +
				", tvTotalAmount=" + tvTotalAmount +
				", useType=" + useType +
				", payment=" + payment +
				", isSecondPayment=" + secondPayment +
				", hasDualPresentation=" + dualPresentation +
				entityInfo +
				'}';
	}

	/**
	 * Each helper casts before testing for null, so a null entity returns null, while a non-null
	 * entity of a class other than the one entityType picks throws ClassCastException.
	 */
	private static String toStringPosActivityEntity(Object entity) {
		PosActivitySettementEntity settementEntity = (PosActivitySettementEntity) entity;
		return settementEntity != null
				? ", settementEntity=" + settementEntity.toString()
				+ ", settementEntityOrderNo=" + settementEntity.orderNo
				: null;
	}

	private String toStringVipTemp(Object entity) {
		VipTempEntity vipTempEntity = (VipTempEntity) (entity);
		return vipTempEntity != null
				? ", vipTempEntity=" + vipTempEntity.toString()
				+ ", vipTempEntityOrderNo=" + vipTempEntity.getOrderNo()
				: null;
	}

	private String toStringTakeOut(Object entity) {
		TakeOrderEntity takeOrderEntity = (TakeOrderEntity)(entity);
		return takeOrderEntity != null
				? ", TakeOrderEntity="
				+ takeOrderEntity.toString() + ", TakeOrderEntity=" + takeOrderEntity.getOrderNo()
				 : null;
	}

	private OnlinePayEntity() {
	}

	public Handler getHandler() {
		return handler;
	}

	public void setPayment(long payment) {
		this.payment = payment;
	}

	/**
	 * Copies every Builder field into the new object, so calling with-methods on the same Builder
	 * after build does not change objects already built.
	 */
	private OnlinePayEntity(Builder<T> builder) {
		orderNo = builder.orderNo;
		handler = builder.handler;
		totalAmount = builder.totalAmount;
		tvTotalAmount = builder.tvTotalAmount;
		useType = builder.useType;
		payment = builder.payment;
		dualPresentation = builder.dualPresentation;
		secondPayment = builder.secondPayment;
		entity = builder.entity;
		entityType = builder.entityType;
	}

	/**
	 * Fields that no with-method sets keep Java defaults: null references, 0 and false. An unset
	 * entityType is therefore 0, which toString treats as its first case.
	 */
	public static class Builder<T> {
		private String orderNo;
		private Handler handler;
		private String totalAmount;
		private TextView tvTotalAmount;
		private int useType;
		private long payment;
		private boolean dualPresentation;
		private boolean secondPayment;
		private T entity;
		private int entityType;

		public Builder withOrderNo(String orderNo) {
			this.orderNo = orderNo;
			return this;
		}

		public Builder withTotalAmount(String totalAmount) {
			this.totalAmount = totalAmount;
			return this;
		}

		public Builder withHandler(Handler handler) {
			this.handler = handler;
			return this;
		}

		public Builder withUseType(int useType) {
			this.useType = useType;
			return this;
		}

		public Builder withTvTotalAmount(TextView tvTotalAmount) {
			this.tvTotalAmount = tvTotalAmount;
			return this;
		}

		public Builder withSecondPayment(boolean secondPayment) {
			this.secondPayment = secondPayment;
			return this;
		}

		public Builder withPayment(long payment) {
			this.payment = payment;
			return this;
		}

		public Builder withDualPresentation(boolean dualPresentation) {
			this.dualPresentation = dualPresentation;
			return this;
		}

		public Builder withEntity(T entity) {
			this.entity = entity;
			return this;
		}

		public Builder withEntityType(int entityType) {
			this.entityType = entityType;
			return this;
		}

		/**
		 * Each call creates a new object; the Builder and its return types are raw, so assigning
		 * the result to OnlinePayEntity<X> is an unchecked conversion.
		 */
		public OnlinePayEntity build() {
			return new OnlinePayEntity(this);
		}
	}
}
