/*
 * Order record for takeout and platform orders, extending the settlement entity that holds the
 * product list. The long constructor assigns every value, including several fields inherited from
 * the parent. The shorter constructor passes through to it with fixed defaults for the values it
 * does not take. String constants name the order sources and payment types, and the is… helpers
 * compare a given source string against them. Most other members are plain accessors; a few
 * setters return a value so they can be chained.
 */
package com.ixsalia.entity;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;
import androidx.annotation.StringDef;
import androidx.core.util.Pair;

import com.ixsalia.db.entity.PosActivityProductEntity;
import com.ixsalia.db.entity.VipEntity;
import com.ixsalia.main.PosActivitySettementEntity;
import com.ixsalia.util.log.Logger2;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @apiNote 订单信息实体类
 */
public class TakeOrderEntity extends PosActivitySettementEntity {
    /**
     * Starts as TYPE_TAKEOUT_TYPE, but both constructors overwrite it with their type argument.
     */
    @OrderTypes
    private String type = TYPE_TAKEOUT_TYPE;
    private String shopid;
    //订单编号
    private String id;
    /**
     * Public and set only by the constructors; getNumber returns the same value.
     */
    public String number;
    //送货地址
    private String address;
    //收件人姓名
    private String name;
    //收件人电话号码
    private String mobile;
    //下单时间
    private String createTime;
    //下单时间（时间戳）
    private long timestamp;
    /**
     * String form of the order timestamp, stored alongside the long timestamp and never derived
     * from it.
     */
    private String timestampMs;
    //备注
    private String note;
    //商家名字
    private String shopName;
    //送货开始时间
    private String startDeliveryTime;
    //送货结束时间
    private String endDeliveryTime;
    //序列号
    private String serialNumber;
    //订单状态
    private String status;
    //业务类型
    private String businessType;
    //支付状态
    private String payStatus;
    //订单总金额
    private double amount;
    //支付类型
    @PayTypes
    public String payType = PAY_TYPE_UNKNOWN_TYPE;
    //实收金额
    private double received;
    //应收金额
    private double payable;
    /**
     * Set from the postCharge argument of the long constructor; the short constructor passes its
     * own rebates value into that slot.
     */
    private double rebates;
    //折扣信息
    private String takeawayDiscount;
    //折扣金额
    private String takeawayDiscountAmount;
    //订单折扣方案（英文）
    private String discountMessageEn;
    /**
     * Public, starts at 0 and is not set by either constructor.
     */
    public int isBook = 0;
    /**
     * Set from the constructor argument; the short constructor always passes 0.
     */
    private int bIsLqkAccount;
    //是否已生成单据
    public boolean isGeneratedDoc = false;
    public String cartName = "";
    private String sellout;
    private String tax;
    private String printMessage;
    private long delivery;
    private String deliverName;
    private String rounding;
    /**
     * The pay values are boxed Doubles: the constructor autoboxes its doubles into them, and the
     * double getters unbox them again. Assigning null to a public value field makes its getter
     * throw NullPointerException.
     */
    public long firstPayType;
    public Double firstPayValue;
    public long secondPayType;
    public Double secondPayValue;
    private long customerID;
    //领取方式
    public static final int PICK_TAKEAWAY = 0;
    public static final int PICK_IN_SHOP = 1;
    public int pickType = PICK_TAKEAWAY;
    //订单类型
    @IntDef({TYPE_TAKEOUT_TYPE_COMMIT_TYPE, TYPE_ORDER_WECHAT_TYPE_COMMIT_TYPE,
            TYPE_ORDER_ALIPAY_TYPE_COMMIT_TYPE})
    public @interface OrderTypes{}
    //外卖
    public static final String TYPE_TAKEOUT_TYPE = "weixin";
    /**
     * Negative integer codes, each declared next to one of the three source strings for the same
     * order type.
     */
    public static final int TYPE_TAKEOUT_TYPE_COMMIT_TYPE = -1;
    //微信点单
    public static final String TYPE_ORDER_WECHAT_TYPE = "weixin_eat_in";
    public static final int TYPE_ORDER_WECHAT_TYPE_COMMIT_TYPE = -2;
    //支付宝点单
    public static final String TYPE_ORDER_ALIPAY_TYPE = "koubei";
    public static final int TYPE_ORDER_ALIPAY_TYPE_COMMIT_TYPE = -3;
    public static final String TYPE_ORDER_MEITUAN_TYPE = "meituan";
    public static final String TYPE_ORDER_TAO_TYPE = "tao";
    public static final String TYPE_ORDER_PHONE_TYPE = "phone_order";
    public static final String TYPE_ORDER_ELEME = "eleme";
    public static final String TYPE_ORDER_JD = "jd";
    public static final String TYPE_ORDER_EB = "eb";

    /**
     * Checks the source that is passed in, not this order's type. Because the comparison starts
     * from the constant, a null source just returns false.
     */
    public boolean isJd(String source) {
        return TYPE_ORDER_JD.equals(source);
    }
    public boolean isMeituan(String source){
        return TYPE_ORDER_MEITUAN_TYPE.equals(source);
    }

    public boolean isMeituanOrEleme(String source){
        // Also true for TYPE_ORDER_JD: "jd" gives true, "eb" gives false, and null gives false.
        return TYPE_ORDER_MEITUAN_TYPE.equals(source) || TYPE_ORDER_ELEME.equals(source) || TYPE_ORDER_JD.equals(source);
    }

    public String getCartName() {
        return cartName;
    }

    /**
     * Stored as a double and only set through the chaining setter below; it stays 0.0 until that
     * runs.
     */
    private double totalProductType;
    public TakeOrderEntity setTotalProductType(double totalProductType){
        this.totalProductType = totalProductType;
        return this;
    }
    public double getTotalProductType(){
        return totalProductType;
    }
    private double totalProductQty;
    public TakeOrderEntity setTotalProductQty(double totalProductQty){
        this.totalProductQty = totalProductQty;
        return this;
    }
    public double getTotalProductQty(){
        return totalProductQty;
    }
    /**
     * @param type  订单类型
     * @param id  订单编号
     * @param address  送货地址
     * @param name  收件人姓名
     * @param mobile  收件人电话号码
     * @param createTime  下单时间
     * @param re_timestamp  下单时间（时间戳）
     * @param note  备注
     * @param shopName  商家名字
     * @param startDeliverTime  送货开始时间
     * @param endDeliverTime  送货结束时间
     * @param serialNumber  序列号
     * @param status  订单状态
     * @param businessType  业务类型
     * @param payStatus  支付状态
     * @param amount  订单总金额
     * @param payType  支付类型
     * @param received  实收金额
     * @param payable  应收金额
     * @param discountStr  折扣信息
     * @param discountAmount  折扣金额
     * @param discountMsg  订单折扣方案
     * @param discountMsgEn  订单折扣方案（英文）
     * @param rounding 四舍五入
     * @param customerID 用户ID
     * @param vipEntity VIP实体对象
     * @param orderNo 订单号
     */
    public TakeOrderEntity(String type, String shopid, String id, String number, String address, String name, String mobile,
                           ArrayList<PosActivityProductEntity> productBeanList, String createTime, long re_timestamp, String timestampMs, String note, String shopName,
                           String startDeliverTime, String endDeliverTime, String serialNumber, String status,
                           String businessType, String payStatus, double amount, String payType, double received,
                           double payable, double postCharge, String discountStr, String discountAmount, String discountMsg, String discountMsgEn,
                           double dishwareAndDeliverAmount,double dishwareAmount,double deliverAmount,
                           int bIsLqkAccount, String sellout, String tax, String printMsg,
                           long delivery, String deliverName, String billNumber,String rounding,
                           long first_pay_type, double firstPayValue, long second_pay_type, double secondPayValue,
                           long customerID,
                           VipEntity vipEntity, String orderNo) {
        // Hands the product list to the parent; the remaining parent arguments are fixed here. The
        // parent's fields are assigned after this call.
        super(true, productBeanList, 0.0, 0.0);
        // Logs received before any field is assigned.
        Logger2.log("TakeOrderEntity", (Object) ("recevied=" + received));
        this.type = type;
        this.shopid = shopid;
        this.id = id;
        this.number = number;
        this.address = address;
        this.name = name;
        this.mobile = mobile;
        this.createTime = createTime;
        this.timestamp = re_timestamp;
        this.timestampMs = timestampMs;
        this.note = note;
        this.shopName = shopName;
        this.startDeliveryTime = startDeliverTime;
        this.endDeliveryTime = endDeliverTime;
        this.serialNumber = serialNumber;
        this.status = status;
        this.businessType = businessType;
        this.payStatus = payStatus;
        this.amount = amount;
        this.payType = payType;
        this.received = received;
        this.payable = payable;
        // The postCharge argument is stored as rebates and read back through getRebates.
        this.rebates = postCharge;
        this.takeawayDiscount = discountStr;
        this.takeawayDiscountAmount = discountAmount;
        // discountMessage, the dishware and delivery amounts, billNumber, vipEntity and orderNo
        // are not declared here, so these lines write inherited fields.
        this.discountMessage = discountMsg;
        this.discountMessageEn = discountMsgEn;
        this.dishwareAndDeliverAmount = dishwareAndDeliverAmount;
        this.dishwareAmount = dishwareAmount;
        this.deliverAmount = deliverAmount;
        this.bIsLqkAccount = bIsLqkAccount;
        this.sellout = sellout;
        this.tax = tax;
        this.printMessage = printMsg;
        this.delivery = delivery;
        this.deliverName = deliverName;
        this.billNumber = billNumber;
        this.rounding = rounding;
        // Parameter names with underscores map to the camel-case public fields.
        this.firstPayType = first_pay_type;
        this.firstPayValue = firstPayValue;
        this.secondPayType = second_pay_type;
        this.secondPayValue = secondPayValue;
        this.customerID = customerID;

        this.vipEntity = vipEntity;
        this.orderNo = orderNo;
    }
    /**
     * Stores the state in a private field that no getter in this class returns.
     */
    public void setDeliveryState(int deliveryState) {
        this.deliveryState = deliveryState;
    }
    /**
     * Returns the inherited billNumber; orders built through the short constructor have "".
     */
    @Override
    public String getBillNumber() {
        return billNumber;
    }
    /**
     * Public flags that start false and are never set by the constructors.
     */
    public boolean isPicked;//该订单已被点击
    public boolean isReturn;//该订单只能退货
    public boolean isDeliveryDowngrade;
    private int deliveryState;
    public String deliveryTime;
    @Nullable
    public String customer;

    public static final String PAY_STATUS_PAID = "paid";
    public static final String PAY_TYPE_COD_TYPE = "COD";
    public static final String PAY_TYPE_MICROPAY_TYPE = "MICROPAY";
    public static final String PAY_TYPE_LETIANCHENG_TYPE = "LTC";
    public static final String PAY_TYPE_ONLINE_TYPE = "ONLINE";
    public static final String PAY_TYPE_JSAPI_TYPE = "JSAPI";
    /**
     * Empty-string value that payType holds as its initializer, before a constructor replaces it
     * with the given payType.
     */
    public static final String PAY_TYPE_UNKNOWN_TYPE = "";
    //支付类型
    @StringDef({PAY_TYPE_COD_TYPE, PAY_TYPE_MICROPAY_TYPE, PAY_TYPE_LETIANCHENG_TYPE,
            PAY_TYPE_ONLINE_TYPE, PAY_TYPE_JSAPI_TYPE, PAY_TYPE_UNKNOWN_TYPE})
    public @interface PayTypes {}
    //客户性别
    @Nullable
    public int customerGender = -1;
    /**
     * Starts as "", unlike deliverPhone, which is null until setDeliverPhone is called.
     */
    public String deliveryPersonMobile = "";
    // 订单重量
    public double orderWeight = 0;
    /**
     * Boxed, so it has three states: null until assigned, then a value.
     */
    public Integer isAutoConfirm = null;
    public int extendOrderType = 0;
    /**
     * Starts as ""; only setOrderSourceName changes it.
     */
    private String orderSourceName="";

    public double serviceAmount;//服务费金额
    public String serviceTaxName;
    public double point;// 获得积分
    public String merchantNote;//商家备注
    public double productAmount;//不含税，不含服务费金额
    public double taxAmount; //含税，不含服务费金额
    public double salesAmount; //含税，含服务费金额

    public String getCreateTime() {
        return createTime;
    }
    public String getShopid() {
        return shopid;
    }
    public String getId() {
        return id;
    }
    public String getAddress() {
        return address;
    }
    public String getName() {
        return name;
    }
    public String getMobile() {
        return mobile;
    }
    public long getTimestamp() {
        return timestamp;
    }
    public String getTimestampMs() {
        return timestampMs;
    }
    public String getNote() {
        return note;
    }
    public String getShopName() {
        return shopName;
    }
    public String getStartDeliveryTime() {
        return startDeliveryTime;
    }
    public String getEndDeliveryTime() {
        return endDeliveryTime;
    }
    public String getSerialNumber() {
        return serialNumber;
    }
    public String getType() {
        return type;
    }
    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public String getBusinessType() {
        return businessType;
    }
    public String getPayStatus() {
        return payStatus;
    }
    public double getAmount() {
        return amount;
    }
    public String getPayType() {
        return payType;
    }
    public double getReceived() {
        return received;
    }
    public double getPayable() {
        return payable;
    }
    public double getRebates() {
        return rebates;
    }
    public String getTakeawayDiscount() {
        return takeawayDiscount;
    }
    public String getDiscountMessage() {
        return discountMessage;
    }
    public String getDiscountMessageEn() {
        return discountMessageEn;
    }
    public double getDishwareAndDeliverAmount() {
        return dishwareAndDeliverAmount;
    }
    public void setDishwareAndDeliveryAmount(double dishwareAndDeliverAmount) {
        this.dishwareAndDeliverAmount = dishwareAndDeliverAmount;
    }
    public double getDishwareAmount() {
        return dishwareAmount;
    }
    public double getDeliverAmount() {
        return deliverAmount;
    }
    public int getbIsLqkAccount() {
        return bIsLqkAccount;
    }
    public OrderHeader mHeader;

    public void setHeader(OrderHeader header) {
        mHeader = header;
    }

    public OrderHeader getHeader() {
        return mHeader;
    }

    public static class OrderHeader implements Serializable {
        public boolean isReprint;
    }

    public String getDiscountAmount() {
        return takeawayDiscountAmount;
    }

    public String getPrintMessage() {
        return printMessage;
    }
    public long getDelivery() {
        return delivery;
    }
    public String getSellout() {
        return sellout;
    }
    public String getTax() {
        return tax;
    }
    public String getDeliverName() {
        return deliverName;
    }
    public String getRounding() {
        return rounding;
    }

    public long getFirstPayType() {
        return firstPayType;
    }

    public double getFirstPayValue() {
        return firstPayValue;
    }

    public long getSecondPayType() {
        return secondPayType;
    }

    public double getSecondPayValue() {
        return secondPayValue;
    }

    public long getCustomerID(){
        return customerID;
    }

    public void setOrderNo(String payNo) {
        this.orderNo = payNo;
    }

    public void setOrderSourceName(String orderSourceName) {
        this.orderSourceName = orderSourceName;
    }
    public String getOrderSourceName() {
        return this.orderSourceName;
    }

    /**
     * Returns its own argument, so the call can be used inside an expression.
     */
    public String setDeliverPhone(String deliverPhone) {
        this.deliverPhone = deliverPhone;
        return deliverPhone;
    }

    public String getDeliverPhone() {
        return this.deliverPhone;
    }

    /**
     * Writes the same deliverName field that the constructor fills, so getDeliverName returns this
     * new value.
     */
    public void setDeliveryManName(String deliverName) {
        this.deliverName = deliverName;
    }

    private String deliverPhone;

    private String returnMessage = "";

    public void setReturnMessage(String returnMessage) {
        this.returnMessage = returnMessage;
    }

    /**
     * Never returns null: after setReturnMessage(null), the result is "".
     */
    public String getReturnMessage() {
        return this.returnMessage != null ? this.returnMessage: "";
    }

    public String getOrderNo() {
        return this.orderNo;
    }

    public String getNumber() {
        return number;
    }

    /**
     * Public list of label-and-amount pairs; it is null until assigned.
     */
    public ArrayList<Pair<String, Double>> stastics;
    private double totalGst;
    public void setTotalGst(double totalGst){
        this.totalGst = totalGst;
    }
    public double getTotalGst(){
        return totalGst;
    }

    public VipEntity getVipEntity() {
        return vipEntity;
    }

    public void setVipEntity(VipEntity vipEntity) {
        this.vipEntity = vipEntity;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setCartName(String cartName) {
        this.cartName = cartName;
    }

    /**
     * Passes through to the long constructor with defaults. note, discountAmount, discountMsg,
     * discountMsgEn, sellout, printMsg, billNumber and rounding become "". payable and the three
     * dishware amounts become 0.0, and bIsLqkAccount becomes 0. For example, rebates 3.5 goes into
     * the postCharge slot, so getRebates returns 3.5 and getPayable returns 0.0.
     */
    public TakeOrderEntity(String type, String shopid, String id, String number, String address, String name, String mobile,
                           ArrayList<PosActivityProductEntity> productBeanList, String createTime, long re_timestamp, String timestampMs, String shopName,
                           String startDeliverTime, String endDeliverTime, String serialNumber, String status,
                           String businessType, String payStatus, double amount, String payType, double received, double rebates, String discountStr, String tax,
                           long delivery, String deliverName,
                           long first_pay_type, double firstPayValue, long second_pay_type, double secondPayValue,
                           long customerID,
                           VipEntity vipEntity, String orderNo){
        this(type, shopid, id, number, address, name, mobile, productBeanList, createTime, re_timestamp,timestampMs, "", shopName,
                startDeliverTime, endDeliverTime, serialNumber, status, businessType, payStatus, amount,
                payType, received, 0.0, rebates, discountStr, "", "", "",
                0.0,0.0,0.0,
                0, "", tax, "",
                delivery, deliverName, "","",
                first_pay_type, firstPayValue, second_pay_type, secondPayValue, customerID,
                vipEntity, orderNo);
        // The long constructor has already logged received, so an order built this way writes the
        // same log line twice.
        Logger2.log("TakeOrderEntity", (Object) ("recevied=" + received));
    }
}
