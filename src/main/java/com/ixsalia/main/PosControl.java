/*
 * Static helpers that the main cashier screen calls: encrypted POST requests for shop settings,
 * order detail, wallet status and auto-confirm; push message de-duplication persisted in
 * SharedPreferences; receipt printing and table release after settlement; settings and permission
 * queries; and the meal-set sell-off check. The only state kept across calls is the persisted set
 * of handled message ids. Most requests take the shop id from RootApplication's DB helper, while
 * requestShopSetting receives it as a parameter.
 */
package com.ixsalia.main;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.entity.FoodProductEntity;
import com.ixsalia.db.entity.ProductEntity;
import com.ixsalia.db.productext.ChargeRecordDb;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.main.ordersettle.SettleSettingEntity;
import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.schema.ShopInfoDb;
import com.ixsalia.dualscreenadvert.AdvertManage;
import com.ixsalia.dualscreenadvert.entity.ShopInfo;
import com.ixsalia.main.module.productcart.ProductCartBinder;
import com.ixsalia.pos.appinfo.AppIds;
import com.ixsalia.pos.hold.PendingFullOrderDetail;
import com.ixsalia.track.TrackManager;
import com.ixsalia.db.entity.PosActivityPayTypeItem;
import com.ixsalia.db.entity.PosActivityProductEntity;
import com.ixsalia.entity.MainPrintEntity;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.print.PrintContentParser;
import com.ixsalia.print.PrintCore;
import com.ixsalia.print.model.PrinterManager;
import com.ixsalia.util.network.HttpClient2;
import com.ixsalia.util.network.model.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 收银主界面的后台操作：店铺设置、小程序订单、推送消息、权限检查。
 */
public class PosControl {

    /**
     * Serves both as the SharedPreferences file name and as the key of the string set inside it.
     */
    private static final String MESSAGE_IDS = "pos_handled_message_ids";

    /**
     * 从服务器取店铺设置。
     */
    public static ApiResponse requestShopSetting(String shopId) {
        JSONObject body = new JSONObject();
        try {
            body.put("shop_id", shopId);
        } catch (JSONException e) {
            // As in the other request builders here, a failure to put a field is only printed, and
            // the body is posted with whatever it already holds.
            e.printStackTrace();
        }
        return HttpClient2.INSTANCE.postEncrypted(body.toString(), ServerUrls.INSTANCE.settingShop(), 1);
    }

    /**
     * 小程序订单完成的推送：message 为订单号，向服务器取该订单详情。
     */
    public static ApiResponse requestOrderDetail(String orderNo) {
        JSONObject body = new JSONObject();
        try {
            body.put("shop_id", RootApplication.getDbHelper().getShopId());
            body.put("order_no", orderNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return HttpClient2.INSTANCE.postEncrypted(body.toString(), ServerUrls.INSTANCE.applicationOrderDetail(), 1);
    }

    /**
     * 支付通道变更的推送：向服务器登记本店钱包，刷新钱包状态。
     */
    public static ApiResponse registerWallet() {
        JSONObject body = new JSONObject();
        try {
            body.put("shop_id", RootApplication.getDbHelper().getShopId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return HttpClient2.INSTANCE.postEncrypted(body.toString(), ServerUrls.INSTANCE.walletStatus(), 1);
    }

    /**
     * 小程序点菜下单的推送：把这些用户订单（逗号分隔的ID）交给服务器自动确认。
     */
    public static ApiResponse autoConfirmAllOrder(String userOrderIds) {
        JSONObject body = new JSONObject();
        try {
            body.put("shop_id", RootApplication.getDbHelper().getShopId());
            body.put("userOrderIds", userOrderIds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return HttpClient2.INSTANCE.postEncrypted(body.toString(), ServerUrls.INSTANCE.tableAutoConfirmUserOrder(), 1);
    }

    /**
     * 推送消息去重：同一消息ID第一次到达时返回 true 并记下，之后再到达返回 false。
     */
    public static synchronized boolean checkMessageID(long messageId) {
        // The method is synchronized, so two concurrent arrivals of one id cannot both read the
        // old set and both return true. apply() writes to disk asynchronously, but the in-memory
        // preferences already hold the new set for the next call.
        SharedPreferences prefs = RootApplication.getInstance2().getSharedPreferences(MESSAGE_IDS, Context.MODE_PRIVATE);
        // The stored set is copied before adding, because the set returned by getStringSet must
        // not be modified. Example: ids 42 then 42; the first call adds "42", writes and returns
        // true, and the second finds it and returns false without writing. Nothing here ever
        // removes ids.
        Set<String> ids = new HashSet<>(prefs.getStringSet(MESSAGE_IDS, new HashSet<>()));
        if (!ids.add(String.valueOf(messageId))) {
            return false;
        }
        prefs.edit().putStringSet(MESSAGE_IDS, ids).apply();
        return true;
    }

    /**
     * 订单推送里的打印请求：按请求里的用途和打印类型生成打印任务，交给已连接的打印机。
     */
    public static void printOrderMessage(JSONObject message) throws Exception {
        MainPrintEntity request = PrintContentParser.parseRequest(message);
        // The parsed request supplies contents, usage and a single print type, which createJobs
        // turns into jobs for PrinterManager. Any exception from parsing or job creation reaches
        // the caller.
        PrinterManager.INSTANCE.print(PrintCore.instance.createJobs(request.getContents(), request.getUsage(), new String[]{request.getPrintType()}));
    }

    /**
     * 线上已付订单（开台自动结算）的付款方式：订单的第一支付方式按实收金额记一条，账户即该支付方式。
     */
    public static ArrayList<PosActivityPayTypeItem> getOnLineOrderPayType(long payType, String payTypeName, double amount) {
        ArrayList<PosActivityPayTypeItem> payTypes = new ArrayList<>();
        // payType is passed twice, once narrowed to int. For example, payType 3 with amount 25.5
        // yields exactly one item carrying 3, 25.5, the name and 3.
        payTypes.add(new PosActivityPayTypeItem((int) payType, amount, payTypeName, payType));
        return payTypes;
    }

    /** 是否开启极速支付（收款设置里的开关）：付款码直接收款、主界面的快速结算键都看它。 */
    public static boolean isShowRapidPay() {
        // The value is read from the settings holder on every call, so a settings change applies
        // to the next check.
        return AppConfiguration.ShopSettingsHolder().isQuickPaymentEnabled();
    }

    /** 小微商户可否升级为个体商户（类型 3 即小微商户）。 */
    public static boolean getSupportUpgradeToIndividualMerchant() { return RootApplication.getDbHelper().getMerchantType() == 3; }

    /**
     * Returns the same value as isShowRapidPay, as does isShowPosMainRapid; changing that switch
     * changes all three.
     */
    public static boolean isShowRapid() {
        return isShowRapidPay();
    }

    public static boolean isShowPosMainRapid() {
        return isShowRapidPay();
    }

    /** 结算单打印小票（在线支付轮询确认成功后）。 */
    public static void print(PosActivitySettementEntity settlement) {
        // The print runs on a new PrintTask thread with no pending order and printOnly false. The
        // receipt is therefore typed as a first settle_receipt print and shows no table number.
        new PrintTask(RootApplication.getInstance2(), settlement).start();
    }

    /** 在线支付轮询结算成功后：销售单占着的桌台（tableNumbers 里的第一个数字）释放，规则同结算同步任务。 */
    public static void checkOpenTable(PosActivitySettementEntity settlement) {
        if (settlement.tableNumbers == null) return;
        // Only the first run of digits is used: "A12,15" releases table 12. Nothing is released
        // for a digit-free string, a non-sale order, or an orderSource of 15.
        Matcher matcher = Pattern.compile("\\d+").matcher(settlement.tableNumbers);
        if (matcher.find() && settlement.isSaleOrder && settlement.orderSource != 15L) {
            RootApplication.getDbHelper().releaseTable(Long.parseLong(matcher.group()));
        }
    }

    /** 挂单/开台单的商品转成购物车商品。 */
    public static PosActivityProductEntity convert(PendingFullOrderDetail.Product product, boolean isOpenTable) {
        // The conversion builds a full ProductCartItem and keeps only its product entity.
        return new ProductCartBinder.CartItem.ProductCartItem(product, isOpenTable).product;
    }

    /** 门店功能使用统计（如自动备份）：记成一条带店铺号的埋点事件。 */
    public static void sendStoreActivityStatistics(String event) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("shop_id", RootApplication.getDbHelper().getShopId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If shop_id cannot be put, the event is still tracked without it.
        TrackManager.INSTANCE.track(event, properties);
    }

    /**
     * 双屏广告：向广告平台登记本机（老板手机号、版本类型、店铺名称/类型/行业/地址）。是否已登记由 AdvertManage
     * 按本机和老板手机号记下，已登记的不再重复登记；两处调用都传 false。
     */
    public static void deviceRegister(boolean reRegister) {
        String shopId = RootApplication.getDbHelper().getShopId();
        ShopInfoDb shopInfoDb = new ShopInfoDb(RootApplication.getInstance2());
        // The boss phone is read from ShopInfoDb, which is closed right after the read.
        String bossPhone = shopInfoDb.queryShopInfo();
        shopInfoDb.close();
        ShopInfo shopInfo = null;
        // Reads the current shop's row by id. The cursor is closed in finally even if building
        // ShopInfo throws.
        Cursor c = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection().rawQuery(
                "select _id, sShopName, nShopType, nShopIndustry, sShopAddress from T_SHOP where _id=?", new String[]{shopId});
        try {
            if (c.moveToFirst()) {
                // text() turns null text columns into empty strings. The three empty strings in
                // the middle stand for values that are not read from T_SHOP.
                shopInfo = new ShopInfo(c.getLong(0), text(c, 1), c.getInt(2), text(c, 3), "", "", "", text(c, 4));
            }
        } finally {
            c.close();
        }
        // When no shop row matches, nothing is registered.
        if (shopInfo != null) {
            // AppIds.productType must hold a decimal integer, or parseInt throws
            // NumberFormatException.
            AdvertManage.Companion.getInstance().registerDevice(bossPhone, Integer.parseInt(AppIds.productType), shopInfo, "");
        }
    }

    private static String text(Cursor c, int column) {
        // Maps SQL NULL to "", so ShopInfo never receives null for these columns.
        return c.isNull(column) ? "" : c.getString(column);
    }

    /** 设置里的默认支付方式 */
    public static long getDefaultPayTypeID() {
        return AppConfiguration.getInstance().getDefaultPayType();
    }

    /** 结算设置：取整、抹零、会员积分抵扣与折扣、收款播报、桌号与默认折扣，取自店铺设置 */
    public static SettleSettingEntity getSettleSettingEntity() {
        AppConfiguration c = AppConfiguration.getInstance();
        // The arguments are positional: the false, false, false, 0 and null slots are fixed, and
        // the rest come from AppConfiguration in the order the constructor expects. Reordering
        // them would silently swap settings.
        return new SettleSettingEntity(false, false, c.isRoundingEnabled(), c.isNeglectSmallChangesEnabled(), false,
                c.getMemberCreditLimit(), 0, null, c.isPointEnabled(), c.isMemberDiscountEnabled(),
                c.isAmountBroadcastEnabled(), c.isAccountAmountBroadcastEnabled(), c.isTableNumberEnabled(), c.getDefaultDiscount());
    }

    /** 当前账号能否退货：店主总能退，店员看退货权限 */
    public static boolean hasReturnAuthority(Context context) {
        // The boss check short-circuits, so the return-goods right is only read for non-boss
        // accounts.
        return RootApplication.getDbHelper().hasBossPermission() || AppConfiguration.getInstance().hasReturnGoodsRights();
    }

    public static boolean verifyStoragePermissions(Context context) {
        // Storage requires both write and read to be granted.
        return isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && isGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static boolean verifyLocationPermissions(Context context) {
        // Location passes if either fine or coarse is granted.
        return isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || isGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * 套餐沽清检查：套餐里选的商品，有沽清的（所选数量超过剩下的可售数量，店里的沽清记录）时提示并返回 false。
     */
    public static boolean checkSellOffMealSet(Context context, FoodProductEntity mealSet) {
        ArrayList<ProductEntity> items = mealSet.getProductListOfMealSet();
        if (items == null || items.isEmpty()) {
            return true;
        }
        // left maps product id to the remaining sellable quantity from the sell-off records.
        // Products without a record are not limited by this check.
        Map<Long, Double> left = new HashMap<>();
        ChargeRecordDb db = new ChargeRecordDb(context);
        try {
            // The query arguments 0L and 2 are passed as they are. The DB is closed in finally
            // even if the query throws.
            for (ProductEntity product : db.queryProducts(0L, db.getShopId(), 2)) {
                left.put(product.getID(), product.getQuantity());
            }
        } finally {
            db.close();
        }
        Map<Long, Double> wanted = new HashMap<>();
        for (ProductEntity item : items) {
            // Quantities are summed per id, so a product that appears twice in the set is checked
            // against its total. With 2 left and items of 1.5 and 1, the second item raises wanted
            // to 2.5, which is more than 2, and the check fails.
            Double qty = wanted.get(item.getID());
            wanted.put(item.getID(), (qty == null ? 0 : qty) + item.getQuantity());
            Double rest = left.get(item.getID());
            if (rest != null && wanted.get(item.getID()) > rest) {
                // Only the first sold-out item is reported, because the method returns at once.
                ToastUtils.instance.showText(item.name + " " + context.getString(com.ixsalia.diamond.R.string.pos_sell_off_tip));
                return false;
            }
        }
        return true;
    }

    private static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
