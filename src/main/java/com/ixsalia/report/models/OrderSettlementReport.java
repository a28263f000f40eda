/*
 * Collects the lines of one settled order into running totals and a display item list, then
 * formats those totals as text. A constructor fixes the order header and formats its time. One of
 * the two addItem overloads is then called once per line; each call signs the line by sale or
 * return, adds to the received and receivable sums, the service charge, the rounding buckets or
 * the tax list, and usually appends an OrderItem. When the report itself has transaction type
 * 100001, lines of types 100001 and 100015 with the same itemNo are paired through
 * productOfReturn, so a 100015 line only reduces an item whose 100001 line was added earlier. The
 * *ByShow getters, isNoReturn, isReturnAll and whetherNewRecordOnDelete read the totals once all
 * lines are in.
 */
package com.ixsalia.report.models;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.entity.ProductEntity;
import com.ixsalia.product.models.TaxInSettementEntity;
import com.ixsalia.infrastructure.R;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.StringUtils;
import com.ixsalia.util.helpers.CollectionUtils;
import com.ixsalia.util.helpers.Calculator;
import com.ixsalia.util.helpers.NumberFormatter;
import com.ixsalia.util.helpers.NumberParser;
import com.ixsalia.util.helpers.ValueUtils;
import com.ixsalia.util.helpers.ZeroChecker;

import app.pay.config.AppConfig;
import app.jaldevia.TrackLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Only the header fields are final; every total starts at zero and changes through addItem, though
 * several totals are public and callers can also write them directly.
 */
public class OrderSettlementReport implements Serializable {
    /**
     * Takes the time as epoch milliseconds and leaves openTableName null; of the two constructors
     * only this one sets operatorName.
     */
    public OrderSettlementReport(final String orderNo, final int productTransacType, String operatorName, final long dateTimeLong,
                                 final int orderSource, final String otherInfo, final String tableNumberJSONArray, String billNumberJSONArray) {
        this.orderNo = orderNo;
        this.productTransacType = productTransacType;
        this.operatorName = operatorName;
        this.dateTimeLong = dateTimeLong;
        android.text.format.Time time = new android.text.format.Time();
        time.set(dateTimeLong);
        // The pattern gives year.month.day, two spaces, then 24-hour hour:minute:second; the Time
        // object is built without a zone, so the device's default time zone applies.
        dateTimeShow = time.format("%Y.%m.%d  %H:%M:%S");
        this.orderSource = orderSource;
        this.otherInfo = otherInfo;
        if (tableNumberJSONArray != null) {
            this.tableNumber = tableNumberJSONArray;
        }else this.tableNumber = null;
        amountRounding=0.0;
        this.billNumber=billNumberJSONArray;
    }

    /**
     * Same header as the first constructor but without operatorName and with the open table name;
     * the quantity sums are reset explicitly, though they already default to zero.
     */
    public OrderSettlementReport(final String orderNo, final int productTransacType, final long dateTimeLong,
                                 final int orderSource, final String otherInfo, final String tableNumberJSONArray
            , String billNumberJSONArray,String openTableName) {
        this.orderNo = orderNo;
        this.productTransacType = productTransacType;
        this.dateTimeLong = dateTimeLong;
        this.orderSource = orderSource;
        this.otherInfo = otherInfo;
        android.text.format.Time time = new android.text.format.Time();
        time.set(dateTimeLong);
        dateTimeShow = time.format("%Y.%m.%d  %H:%M:%S");
        if (tableNumberJSONArray != null) {
            this.tableNumber = tableNumberJSONArray;
        }else this.tableNumber = null;
        amountRounding=0.0;
        quantityOfSales=0.0;
        quantityOfReturn=0.0;
        this.billNumber=billNumberJSONArray;
        this.openTableName = openTableName;
    }

    public final String orderNo, dateTimeShow, otherInfo;
    public final long dateTimeLong;
    public final int orderSource;
    @Nullable
    public final String tableNumber;
    public final String billNumber;

    public double amountReceivable;
    private double amountReceived;
    private double discount;
    public long guiderID;
    public String guiderName;
    public String operatorName;
    public String actualPerson;

    public double serviceCharge;
    public String serviceChargeName;

    private double neglectSmallAmount;
    private double amountRounding;
    public int numDecimal;
    public final int productTransacType;
    public final ArrayList<OrderItem> itemList = new ArrayList<OrderItem>();
    public final ArrayList<TaxInSettementEntity> taxList = new ArrayList<TaxInSettementEntity>();
    /**
     * Keyed by itemNo, it holds the first type 100001 item seen for each number; later type 100015
     * lines with the same itemNo subtract their quantity from that item.
     */
    private HashMap<Integer, OrderItem> productOfReturn=new HashMap<>();
    /**
     * IDs of paired items whose remaining quantity fell to zero or below. Only the first addItem
     * overload adds to it, and the same ID can be added again if further returns follow.
     */
    public ArrayList<Long> hideProductID = new ArrayList<Long>();
    private double quantityOfSales; //销售的数量之和
    private double quantityOfReturn; //退货的数量之和

    /**
     * Starts true and only the first addItem overload can clear it, once a line of type 100044,
     * 100045 or 100060 arrives or the discount is non-zero at that moment; nothing sets it back to
     * true.
     */
    private boolean canReturnItem =true;

    /**
     * Also true for a report with no lines, since the sum is then zero.
     */
    public boolean isNoReturn()
    {
        return ZeroChecker.INSTANCE.roundsToZero(quantityOfReturn);
    }
    /**
     * True when everything sold was returned within ZeroChecker's tolerance, e.g. 3 sold and 3
     * returned; an empty report also gives true.
     */
    public boolean isReturnAll(){

        return ZeroChecker.INSTANCE.roundsToZero(quantityOfSales -quantityOfReturn);
    }

    public boolean isCanReturnItem() {
        return canReturnItem;
    }
    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public void setGuiderID(long guiderID) {
        this.guiderID = guiderID;
    }

    public void setGuiderName(String guiderName) {
        this.guiderName = guiderName;
    }

    public void setActualPerson(String actualPerson) {
        this.actualPerson = actualPerson;
    }

    public double getServiceCharge()
    {
        return serviceCharge;
    }
    public String getServiceChargeName()
    {
        return serviceChargeName;
    }

    public double getNeglectSmallAmount()
    {
        return neglectSmallAmount;
    }

    //是小票还是退货小票
    public boolean isReturnOrder;

    public boolean isSalesOrder;
    public boolean isHasReturn;
    public boolean isHasAssociatedOrder;//源订单信息
    public String relationOrderNo;//关联订单号
    public double otherTotalAmount;//其他金额

    public double amountNoTaxReceivable;
    public double discountTax;

    public void setAmountReceived(double amountReceived) {
        this.amountReceived = amountReceived;
    }

    public String getAmountReceivedByShow() {
        return NumberFormatter.INSTANCE.formatGrouped(amountReceived);
    }

    public String getAmountProductNoTaxReceivableByShow() {
        return NumberFormatter.INSTANCE.formatValueGrouped(amountNoTaxReceivable, true, true);
    }

    public String getAmountReceivableByShow() {
        return NumberFormatter.INSTANCE.formatGrouped(amountReceivable);
    }

    /**
     * Gives receivable minus received, e.g. 100 and 95 give 5 formatted; returns null when the
     * difference rounds to zero.
     */
    public String getAmountPreferentialByShow() {
        double amountStandard = amountReceivable - amountReceived;
        if (ZeroChecker.INSTANCE.roundsToZero(amountStandard)) {
            return null;
        }
        return NumberFormatter.INSTANCE.formatGrouped(amountStandard);
    }

    /**
     * Uses the price of the first item with ID 7, 8 or 9, and only on a return order; otherwise
     * that price is 0. With amountReceived 20, discount 1 and that price 2, the result is 20 + 1 -
     * 4 = 17.
     */
    public String getRetailAmountReceivableByShow() {
        double returnPrice = 0d;
        if (isReturnOrder) {
            final List<OrderSettlementReport.OrderItem> returnList = CollectionUtils.filter(itemList, item -> item.getID() == 7L || item.getID() == 8L || item.getID() == 9L);
            if (returnList != null && !returnList.isEmpty()) {
                returnPrice = returnList.get(0).getPrice();
            }
        }
        double amountStandard = amountReceived + discount - returnPrice * 2d;
        return NumberFormatter.INSTANCE.formatGrouped(amountStandard);
    }

    /**
     * Null when CommonUtil treats the discount as zero; otherwise returns the discount formatted.
     */
    public String getRetailAmountPreferentialByShow() {
        if (CommonUtil.isZeroAmount(discount)){
            return null;
        }
        return NumberFormatter.INSTANCE.formatGrouped(discount);
    }

    public double getAmountReceived() {
        return amountReceived;
    }

    public double getAmountRounding()
    {
        return amountRounding;
    }

    public double getOtherTotalAmount() {
        return otherTotalAmount;
    }

    public long getGuiderID() {
        return guiderID;
    }

    public String getGuiderName() {
        return guiderName;
    }

    public String openTableName;

    /**
     * Line handler for callers that supply the receivable themselves. The line's amount is signed
     * +1 for a sale and -1 for a return before it is added to amountReceived.
     */
    public void addItem(int productTransacType, boolean isSalesOrder, long ID, String productName, String productCode,
                        double quantity, double price, double amount, double rate, int itemNo, long unit, int productWeight
            , long productDocID, double amountReceivable, double standardPrice, int numDecimal) {

        this.numDecimal = numDecimal;

        int direction = isSalesOrder ? 1 : -1;
        // Overwritten by every call, so this flag reflects the last line added.
        this.isSalesOrder=isSalesOrder;
        if(direction<0){
            isHasReturn=true;
        }
        // Prices of return lines are stored negated, so OrderItem amounts computed from price
        // carry the return's sign.
        price *= direction;
        double signedAmount = direction * amount;

        double receivable;
        // Type 100045 lines take their receivable from rate: 2 gives the negated signed amount, 1
        // gives it unchanged and any other value gives 0; e.g. a sale with amount 5 and rate 2
        // adds -5. All other types add the amountReceivable argument as passed, without the
        // direction sign.
        if(productTransacType == 100045){
            if( NumberParser.INSTANCE.parseObjectDouble(""+rate)!=0){
                if( (NumberParser.INSTANCE.parseObjectDouble(""+rate))==2){
                    receivable=-signedAmount;
                }else if( (NumberParser.INSTANCE.parseObjectDouble(""+rate))==1){
                    receivable=signedAmount;
                }else{
                    receivable=0d;
                }
            }else{
                receivable=0d;
            }
        } else {
            receivable = amountReceivable;
        }

        // The signed amount goes through the formatter's text and back through the parser, so the
        // value added is the one parsed from that text rather than the raw double.
        this.amountReceived += NumberParser.INSTANCE.parseObjectDouble(
                NumberFormatter.INSTANCE.formatValueGrouped(signedAmount, true, true));
        if (productTransacType == 100068) {//服务费
            // Service charge is signed by direction, and the name comes from the most recent such
            // line. These lines still reach amountReceived and amountReceivable but never
            // itemList.
            this.serviceCharge += direction * amountReceivable;
            this.serviceChargeName = productName;
        }

        this.amountReceivable += receivable;
        // The report's discount is read at call time, so setDiscount must run before addItem for
        // the discount to clear canReturnItem here.
        if (canReturnItem) {
            if (discount != 0d || productTransacType == 100044 || productTransacType == 100045 ||  productTransacType==100060) {
                canReturnItem = false;
            }
        }
        // Type 100060 lines become tax entries only. The method returns before creating an
        // OrderItem, so they skip the rounding sum, the return pairing and itemList.
        if(productTransacType==100060){
            TaxInSettementEntity taxInSettementEntity=new TaxInSettementEntity(0L, productName, 0.0,
                    amountReceivable, direction * rate, receivable);
            taxList.add(taxInSettementEntity);
            return;
        }
        // Only type 100045 lines with ID 101 feed amountRounding, signed by direction.
        if (productTransacType == 100045 && ID == 101) {       //舍尾
            this.amountRounding += direction * amountReceivable;
        }

        OrderItem orderItem = new OrderItem(productTransacType, itemNo, ID,
                productName, productCode, quantity, price, unit, productWeight, productDocID, this.isSalesOrder,
                standardPrice);
        orderItem.numberDecimal = numDecimal;

        // Pairing runs only when the report itself is type 100001. The first 100001 line per
        // itemNo is stored; later 100001 lines with that itemNo are counted but not stored. A
        // 100015 line with no stored partner is counted but changes no item.
        if(this.productTransacType==100001 && (productTransacType==100001 ||  productTransacType==100015)){
            OrderItem o=productOfReturn.get(itemNo);
            if(o==null){
                if(productTransacType==100001){
                    productOfReturn.put(itemNo,orderItem);
                }
            }else{
                if(productTransacType==100015){
                    o.quantity -= orderItem.quantity;
                    // Zero counts as hidden too, so an item returned in full lands in
                    // hideProductID.
                    if(o.quantity <= 0) {
                        hideProductID.add(o.ID);
                    }
                }
            }
            // Sales lines count as positive and return lines are negated: selling 3 adds 3 to
            // quantityOfSales, while returning 1 gives -1 and adds 1 to quantityOfReturn. The sign
            // of the quantity argument decides the bucket, so a negative quantity moves a line to
            // the other sum.
            double qua= (productTransacType==100001) ? orderItem.quantity : -orderItem.quantity;
            if(qua>0){
                quantityOfSales += qua;
            }else{
                quantityOfReturn -= qua;
            }
        }

        if (orderItem.productTransacType != 100068) {
            itemList.add(orderItem);
        }
    }

    /**
     * Line handler that derives the receivable from quantity times signed price, splitting off the
     * untaxed share for lines of types 100001, 100015 and 100047. It takes the received amount
     * from amountReceivedParam signed by direction and attaches the productInfo JSON to each
     * listed item.
     */
    public void addItem(int productTransacType, boolean isSalesOrder, long productId, String productName, String productCode,
                        double quantity, double price, double amountOfOriginal, double rate,
                        int itemNo, long unit, int productWeight,
                        double amountReceivedParam, double taxPercent,
                        long productDocID,int numberDecimal,String productInfo) {


        this.numDecimal = numberDecimal;

        int direction = isSalesOrder ? 1 : -1;

        // Only lines of types 100001 and 100015 update this.isSalesOrder, so lines of other types
        // cannot flip it.
        if (productTransacType == 100001 || productTransacType == 100015) {
            this.isSalesOrder = isSalesOrder;
        }
        if (direction < 0) {
            isHasReturn = true;
        }

        price *= direction;

        // Starts as quantity times the already signed price, e.g. a return of 2 at 10 gives -20;
        // for type 100045 it is replaced below.
        double fAmounts = quantity * price;

        this.amountReceived += direction*amountReceivedParam;
        if (productTransacType == 100068) {// 服务费
            this.serviceCharge += direction * amountOfOriginal;
            this.serviceChargeName = productName;
        }

        // Same rate rule as the other overload, but applied to the unsigned amountOfOriginal: rate
        // 2 gives its negation, 1 gives it unchanged and anything else gives 0.
        if (productTransacType == 100045) {
            if (NumberParser.INSTANCE.parseObjectDouble("" + rate) != 0) {
                if ((NumberParser.INSTANCE.parseObjectDouble("" + rate)) == 2) {
                    fAmounts = -amountOfOriginal;
                } else if ((NumberParser.INSTANCE.parseObjectDouble("" + rate)) == 1) {
                    fAmounts = amountOfOriginal;
                } else {
                    fAmounts = 0d;
                }
            } else {
                fAmounts = 0d;
            }
        }

        if (productTransacType == 100001
                || productTransacType == 100015
                || productTransacType == 100047) {

            // The line's amount, scaled by taxPercent and divided by its original amount, becomes
            // the divisor for the untaxed total. For a sale with taxPercent 100 and fAmounts equal
            // to amountOfOriginal the ratio is 1, so productNoTaxTotal is fAmounts, and
            // taxableAmount and discountRate come out 0. A zero amountOfOriginal yields NaN or
            // infinity; NaN is replaced by 0 before rounding.
            double productDiscountRate = fAmounts * taxPercent / 100 / amountOfOriginal;
            //商品不含税总金额
            double productNoTaxTotal = direction
                    * fAmounts
                    / ValueUtils.round(NumberFormatter.INSTANCE.normalize(
                            Double.isNaN(productDiscountRate) ? 0d : productDiscountRate), 2.0);

            // Dividing by a zero divisor gives infinity or NaN; both become 0 so the totals stay
            // finite.
            if (Double.isNaN(productNoTaxTotal) || Double.isInfinite(productNoTaxTotal)) {
                productNoTaxTotal = 0d;
            }
            double taxableAmount = fAmounts - (Double.isNaN(productNoTaxTotal) ? 0d : productNoTaxTotal);

            double discountRate = taxableAmount * direction * taxPercent / 100;
            amountNoTaxReceivable += productNoTaxTotal;

            // 优惠税额
            double taxRate = 1 - productNoTaxTotal / fAmounts;
            // taxRate is the share of fAmounts that is not untaxed, rounded the same way before it
            // weights discountRate; NaN from a zero fAmounts is taken as 0.
            discountTax += ValueUtils.round(NumberFormatter.INSTANCE.normalize(
                    Double.isNaN(taxRate) ? 0d : taxRate), 2.0) * discountRate;
            // receiveDifference is this line's contribution to amountReceivable: the untaxed total
            // plus the tax part.
            this.receiveDifference = productNoTaxTotal+discountRate;
        } else {
            // Other types contribute their signed quantity times price, or the rate-chosen amount
            // for type 100045.
            this.receiveDifference = fAmounts;
        }

        if (Double.isNaN(this.receiveDifference)) {
            this.receiveDifference = 0d;
        }
        this.amountReceivable += this.receiveDifference;


        if (Double.isNaN(this.receiveDifference)) {
            this.receiveDifference = 0d;
        }

        // The original amount signed by direction feeds the tax entry and the type 100045 buckets
        // below, independent of the receivable computed above.
        double defAmountReceivable = direction * amountOfOriginal;
        if (canReturnItem) {
            if (discount == 0
                    && (taxPercent == 100 || !this.isSalesOrder)
                    && productTransacType != 100044) {
            }
        }

        // As in the other overload, tax lines end here without an OrderItem; their entry records
        // both the signed original amount and fAmounts.
        if (productTransacType == 100060) {
            TaxInSettementEntity taxInSettementEntity = new TaxInSettementEntity(0L, productName, 0.0,
                    defAmountReceivable, rate * direction, fAmounts);
            taxList.add(taxInSettementEntity);
            return;
        }
        // Type 100045 lines are split by product ID: 101 goes into amountRounding, 7, 8 or 9 into
        // neglectSmallAmount and any other ID into otherTotalAmount. They still go on to create an
        // OrderItem.
        if (productTransacType == 100045) {
            if (productId == 101) {       //舍尾
                this.amountRounding += defAmountReceivable;
            } else if (productId == 7
                    || productId == 8
                    || productId == 9) {
                this.neglectSmallAmount += defAmountReceivable;
            } else {
                this.otherTotalAmount += defAmountReceivable;
            }
        }

        // This constructor passes productDocID but leaves standardPrice at 0.
        OrderItem orderItem = new OrderItem(
                productTransacType
                , itemNo
                , productId
                , productName
                , productCode
                , quantity
                , price
                , unit
                , productWeight
                , productDocID
                , this.isSalesOrder);
        orderItem.numberDecimal = numberDecimal;
        // Same pairing as the other overload, except that a fully returned item is not added to
        // hideProductID.
        if (this.productTransacType == 100001
                && (productTransacType == 100001
                || productTransacType == 100015)) {
            OrderItem o = productOfReturn.get(itemNo);
            if (o == null) {
                if (productTransacType == 100001) {
                    productOfReturn.put(itemNo, orderItem);
                }
            } else {
                if (productTransacType == 100015) {
                    o.quantity -= orderItem.quantity;
                }
            }
            double qua = (productTransacType == 100001) ? orderItem.quantity
                    : -orderItem.quantity;
            if (qua > 0) {
                quantityOfSales += qua;
            } else {
                quantityOfReturn -= qua;
            }
        }

        // productInfo is parsed only for items that enter itemList, so type 100068 lines never
        // read it.
        if (orderItem.productTransacType != 100068) {
            appendProductInfo(productInfo, orderItem);

            itemList.add(orderItem);
        }
    }

    /**
     * Copies up to four known keys from the JSON text into the item, each only when present;
     * JSONObject.getString turns numbers into text. Null or empty text is skipped. A parse or read
     * failure is logged to TrackLogger, keeping any fields already copied and leaving the rest
     * null.
     */
    private void appendProductInfo(String productInfo, OrderItem orderItem) {
        if (!StringUtils.isEmpty(productInfo)) {
            try {
                JSONObject productInfoJson = new JSONObject(productInfo);
                if (productInfoJson.has("fOrigPrice")) {
                    orderItem.fOrigPrice = productInfoJson.getString("fOrigPrice");
                }
                if (productInfoJson.has("fAttributeAmount")) {
                    orderItem.fAttributeAmount = productInfoJson.getString("fAttributeAmount");
                }
                if (productInfoJson.has("productDiscount")) {
                    orderItem.productDiscount = productInfoJson.getString("productDiscount");
                }
                if (productInfoJson.has("changePriceAmount")) {
                    orderItem.changePriceAmount = productInfoJson.getString("changePriceAmount");
                }
            } catch (Exception e) {
                TrackLogger.INSTANCE.logThrowable(e);
            }

        }
    }

    /**
     * Whichever way AppConfig is set, a null or empty bill number comes back as an empty string,
     * so the result is never null.
     */
    public String getBillNumberOrderDetails() {
        if (AppConfig.getInstance().isEnabled()) {
            if (billNumber == null
                    || billNumber.length() == 0) {
                return "";
            }
            return billNumber;
        } else {
            if (!TextUtils.isEmpty(billNumber)) {
                return billNumber;
            } else {
                return "";
            }
        }
    }

    /**
     * A null or empty order number comes back as an empty string.
     */
    public String getOrderNoForOrderDetails() {
        if (!TextUtils.isEmpty(orderNo)) {
            return orderNo;
        } else {
            return "";
        }
    }

    /**
     * 订单商品
     */
    public class OrderItem extends ProductEntity {
        public final int productTransacType;
        public final int itemNo;
        /**
         * Fixed at construction, while the inherited quantity can be lowered by the report's
         * return pairing; the *Show getters compare the two.
         */
        public final double quantityOfOriginal;
        public final long productDocID;
        public final boolean isSalesOrder;
        /**
         * These four fields are filled from productInfo by appendProductInfo or by the chainable
         * setters; all stay null when neither runs.
         */
        private String productDiscount = null;
        private String changePriceAmount = null;
        private String fOrigPrice = null;
        private String fAttributeAmount = null;
        /**
         * Set only through setReturnProductTotalAmount.
         */
        private String returnProductTotalAmount = null;

        /**
         * Type 100066 lines show a string resource in place of an amount; other lines show price
         * times the quantity fixed at construction.
         */
        public String getAmountQuantityOfOriginalShow() {
            if (productTransacType == 100066) {
                return RootApplication.getInstance2().getString(R.string.pos_retreat_food);
            }
            return isShowReturn()
                    ? NumberFormatter.INSTANCE.formatGrouped(getPrice() *quantityOfOriginal)
                    : NumberFormatter.INSTANCE.formatGrouped(getPrice() *quantityOfOriginal);
        }

        /**
         * Like the method above but uses the current quantity, so the amount drops as returns are
         * paired against this item.
         */
        public String getAmountOriginalShow() {
            if (productTransacType == 100066) {
                return RootApplication.getInstance2().getString(R.string.pos_retreat_food);
            }
            return isShowReturn()
                    ? NumberFormatter.INSTANCE.formatGrouped(getPrice() *quantity)
                    : NumberFormatter.INSTANCE.formatGrouped(getPrice() *quantity);
        }

        /**
         * Shows the return-finished string resource, rather than an amount, for items that
         * isShowReturn marks.
         */
        public String getAmountReturnOriginalShow() {
            if (productTransacType == 100066) {
                return RootApplication.getInstance2().getString(R.string.pos_retreat_food);
            } else if (isShowReturn()) {
                return RootApplication.getInstance2().getString(R.string.pos_return_finish);
            }
            return NumberFormatter.INSTANCE.formatGrouped(getPrice() *quantity);
        }

        /**
         * && binds tighter than ||, so this is true for a 100015 line inside a 100001 report, or
         * for any item whose current quantity rounds to zero while its original quantity does not,
         * e.g. 2 sold and 2 returned.
         */
        public boolean isShowReturn() {
            return productTransacType == 100015
                    && OrderSettlementReport.this.productTransacType
                    == 100001
                    || (ZeroChecker.INSTANCE.roundsToZero(quantity)
                    && !ZeroChecker.INSTANCE.roundsToZero(quantityOfOriginal));
        }

        public String getQuantityShow() {
            // After a full return the current quantity is zero, so the original quantity is shown
            // instead. Type 100045 shows nothing, type 100066 shows the absolute value and other
            // types keep any minus sign.
            double qua = ZeroChecker.INSTANCE.roundsToZero(quantity) ? quantityOfOriginal : quantity;
            if (productTransacType == 100045) {
                return "";
            }
            if (productTransacType == 100066) {
                return qua < 0
                        ? "X" + NumberFormatter.INSTANCE.formatGrouped(-qua)
                        : "X" + NumberFormatter.INSTANCE.formatGrouped(qua);
            }
            return "X" + NumberFormatter.INSTANCE.formatGrouped(qua);
        }

        /**
         * The parameter shadows the item's own quantity; the result is that quantity times
         * getDiscountPrice, multiplied through Calculator.
         */
        public String getAmountByQuantity(double quantity){
            String s = NumberFormatter.INSTANCE.formatValueGrouped(
                    Calculator.INSTANCE.multiply2(quantity, getDiscountPrice()),
                    true, false);
            return s;
        }

        /**
         * productDiscount is read as a percentage of the formatted price: price 20 with
         * productDiscount "80" gives 16. A blank discount counts as 0 and gives a price of 0,
         * while a null one returns the plain price.
         */
        public double getDiscountPrice(){
            if(getProductDiscount() !=null){
                String discount = getProductDiscount();
                String s = NumberFormatter.INSTANCE.formatValueGrouped(getPrice(),true, false);
                double discountValue = ValueUtils.INSTANCE.parseNumber(ValueUtils.isBlank(discount) ? "0.0" : discount );
                s = NumberFormatter.INSTANCE.formatValueGrouped(discountValue / 100d * StringUtils.toDouble(s), true, false);
                return NumberParser.INSTANCE.parseObjectDouble(s);
            }
            return getPrice();
        }

        public String getReturnProductTotalAmount() {
            return returnProductTotalAmount;
        }

        public String getChangePriceAmount() {
            return changePriceAmount;
        }

        public String getProductDiscount() {
            return productDiscount;
        }

        public String getfAttributeAmount() {
            return fAttributeAmount;
        }

        public String getfOrigPrice() {
            return fOrigPrice;
        }


        /**
         * Chains to the full constructor with productDocID 0 and standardPrice 0.
         */
        private OrderItem(int productTransacType, int itemNo,
                          long ID, String productName, String productCode, double quantityOfOriginal, double price,
                          long unit, int productWeight,
                          boolean isSalesOrder) {
            this(productTransacType, itemNo, ID, productName, productCode, quantityOfOriginal, price,
                    unit, productWeight, 0, isSalesOrder);
        }

        /**
         * Chains to the full constructor with standardPrice 0.
         */
        private OrderItem(int productTransacType, int itemNo,
                          long ID, String productName, String productCode, double quantityOfOriginal, double price,
                          long unit, int productWeight,
                          long productDocID, boolean isSalesOrder) {
            this(productTransacType, itemNo, ID, productName, productCode, quantityOfOriginal, price,
                    unit, productWeight, productDocID, isSalesOrder, 0);
        }

        private OrderItem(int productTransacType, int itemNo,
                          long ID, String productName, String productCode, double quantityOfOriginal, double price,
                          long unit, int productWeight,
                          long productDocID, boolean isSalesOrder,double standardPrice) {

            // price is passed in two positions of the ProductEntity constructor, along with fixed
            // values for the arguments this class does not take.
            super(ID, productName, productCode, price, quantityOfOriginal, 600001
                    , unit, null, price,
                    "", productWeight, standardPrice);
            this.productTransacType = productTransacType;
            this.itemNo = itemNo;
            this.quantityOfOriginal = quantityOfOriginal;

            this.productDocID = productDocID;
            this.isSalesOrder = isSalesOrder;
        }

        /**
         * Setters return this so they can be chained.
         */
        public OrderItem setfAttributeAmount(String fAttributeAmount) {
            this.fAttributeAmount = fAttributeAmount;
            return this;

        }

        public OrderItem setReturnProductTotalAmount(String amountOfOriginalShowPresent) {
            returnProductTotalAmount = amountOfOriginalShowPresent;
            return this;
        }

        public OrderItem setfOrigPrice(String origPrice) {
            this.fOrigPrice = origPrice;
            return this;
        }

        public OrderItem setProductDiscount(String productDiscount) {
            this.productDiscount = productDiscount;
            return this;
        }

        public OrderItem setChangePriceAmount(String changePriceAmount) {
            this.changePriceAmount = changePriceAmount;
            return this;

        }
    }

    /**
     * Gives a three-way answer from the quantity sums. It returns true when nothing was returned
     * (an empty report included), false when all sold quantity was returned, and null for a
     * partial return such as 3 sold and 1 returned. The no-return test comes first, so an empty
     * report gives true rather than false.
     */
    public Boolean whetherNewRecordOnDelete() {
        if (ZeroChecker.INSTANCE.roundsToZero(quantityOfReturn)) {
            return true;
        } else if (ZeroChecker.INSTANCE.roundsToZero(quantityOfSales - quantityOfReturn)) {
            return false;
        }
        return null;
    }

    /**
     * Written only by the second addItem overload; holds the last line's contribution to
     * amountReceivable, or 0 when that was NaN.
     */
    public double receiveDifference;

}
