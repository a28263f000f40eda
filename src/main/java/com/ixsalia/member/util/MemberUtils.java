/*
 * Static helpers for member screens and reports. One group reads only the arguments and
 * application resources: it maps card status codes to messages, tests for a returned card and
 * builds a payment label from a consume type, pay mode codes and the account and currency lists.
 * Another group reads the current user's data through the application's DB helper and DAOs: the
 * return permission, whether the current user is the only user, and the member account types.
 * Every DAO or checker opened here is closed or released before its method returns a value.
 */
package com.ixsalia.member.util;

import android.content.Context;

import com.ixsalia.auth.AuthChecker;
import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.bpartnercharge.AccountDao;
import com.ixsalia.db.entity.PayType;
import com.ixsalia.db.entity.UserEntity;
import com.ixsalia.db.schema.UserDao;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.StringUtils;
import com.ixsalia.util.helpers.ZeroChecker;
import com.ixsalia.vip.R;

import app.pay.PayTypeProvider;

import java.util.ArrayList;
import java.util.HashMap;

public class MemberUtils {


    /**
     * 根据会员卡状态码获取错误提示
     * @param code 会员卡状态码
     */
    public static String getCardErrorMessage(int code) {
        // Codes 0 and 380001 share the in-use message, and any code without a case gives an empty
        // string, not null.
        switch (code) {
            case 380004:
            	return RootApplication.getInstance2().getString(R.string.pos_member_card_already_return);
            case 0:
            case 380001:
                return RootApplication.getInstance2().getString(R.string.pos_member_card_in_use);
            case 380003:
                return RootApplication.getInstance2().getString(R.string.pos_member_card_in_lock);
            default:
                return "";
        }
    }

    /**
     * 是否有退货权限
     */
    public static boolean hasReturnPermission(Context context) {
        // Admins always pass; for everyone else the permission map for the current user id is
        // loaded.
        if (!RootApplication.getDbHelper().isAdmin()) {
            AuthChecker authChecker = new AuthChecker(context);
            HashMap<Integer, Boolean> pmap = authChecker.getPermissionMap(RootApplication.getDbHelper().getUserId());
            authChecker.release();
            // Boolean.TRUE.equals gives false both when the key is missing and when its value is
            // null or false.
            return Boolean.TRUE.equals(pmap.get(90071)); // 90071  退货权限
        }
        return true;
    }

    /**
     * 判断接口返回值是否已退卡
     */
    public static boolean isCardReturned(int code) {
		return code == 380004;
	}

    /**
     * 是否只有当前店员
     */
	public static boolean isOnlyDefaultMember(Context context) {
      	UserDao userDao=new UserDao(context);
      	String shopId = RootApplication.getDbHelper().getUserId();
      	ArrayList<UserEntity> users = userDao.getUsers(shopId);
      	boolean result = false;
		// True only when the shop has exactly one user and that user's ID equals the current user
		// id parsed as a long; with zero or several users it is false.
		if(users.size() == 1 && (users.get(0).getID() == StringUtils.toLong(shopId))){ //只有当前店员
			result = true;
		}
		userDao.close();
		return result;
    }

    /**
     * 获取支付方式文本
     */
    public static String getPayModeLabel(String consumeType, String consumeType_payMode, String payMode, String consumeType_currencyID, ArrayList<PayType> mPayModeBeanArrayList, ArrayList<PayType> mCurrenciesBeanArraylist) {
        Context rootApplication = RootApplication.getInstance2();
        // Consume types counted as charge-like payments; they choose the account fallback in the
        // loop further down.
        boolean mChargeTypePaymeny = "370004".equals(consumeType) || "370010".equals(consumeType) || "370011".equals(consumeType);
        // 退卡
        boolean mReturnCard = "370018".equals(consumeType);
        String strPayModeLabel = "";
        String strLabel;
        // Prefix choices run in sequence, so a later match overwrites an earlier one: for "370010"
        // the prefix is first the charge label and then the cancel title.
        if ("370005".equals(consumeType)) {
            strLabel = rootApplication.getString(R.string.pos_member_all_consume) + "-";
        } else {
            strLabel = "";
        }
        if ("370004".equals(consumeType) || "370010".equals(consumeType)) {
            strLabel = rootApplication.getString(R.string.pos_charge) + "-";
        }
        if ("370008".equals(consumeType)) {
                strLabel = rootApplication.getString(R.string.print_content_point_deduction);
        }
        if ("370010".equals(consumeType)) {
        	strLabel = rootApplication.getString(R.string.charge_cancel_title) + "-";
        }
        // These two types return a fixed label at once, with no prefix and no pay mode lookup.
        if ("370011".equals(consumeType)) {
            return rootApplication.getString(R.string.vip_initial_balance_lab);
        }
        if ("370009".equals(consumeType)) { // 修改会员积分余额
            return rootApplication.getString(R.string.vip_point_balance_lab);
        }
        String strModePaymeny;
        if ("370007".equals(consumeType)) {
            strPayModeLabel = rootApplication.getString(R.string.pos_vip_change_amount_title);
            strModePaymeny = consumeType_payMode;
        } else if ("370018".equals(consumeType)) {// 退卡
        	strLabel = rootApplication.getString(R.string.pos_member_card_return_type) + "-";
        	strModePaymeny = consumeType_payMode;
        } else if ("370005".equals(consumeType) || mChargeTypePaymeny || mReturnCard) {//消费时
        	strModePaymeny = consumeType_payMode;
        	strPayModeLabel = "";
            // Every entry is visited with no break, so a later match can overwrite a label set by
            // an earlier one.
            for (int i = 0; i < mPayModeBeanArrayList.size(); i++) {
                if (strModePaymeny != null && mPayModeBeanArrayList.get(i).accountID == CommonUtil.parseAccountId(strModePaymeny)) {
                	// For account 10013 the name comes from the currency list, matched by payMode
                	// against each currency ID; if no currency matches, the label stays as it was.
                	if(payMode!=null && CommonUtil.parseAccountId(strModePaymeny)==10013){
                		for (int j = 0; j < mCurrenciesBeanArraylist.size(); j++) {
                			if(String.valueOf(mCurrenciesBeanArraylist.get(j).ID).equals(payMode)){
                        		strPayModeLabel = String.valueOf(mCurrenciesBeanArraylist.get(j).name);
                        	}
                		}
                		
                	}else{
                		strPayModeLabel = String.valueOf(mPayModeBeanArrayList.get(i).name);
                	}
                } else if ((strModePaymeny != null && !"".equals(strModePaymeny) && !"0".equals(strModePaymeny)) || !"370005".equals(consumeType)) {
                    // 未指定有效支付方式时使用账户10001
                    if (mChargeTypePaymeny
                            ? strModePaymeny == null || strModePaymeny.length() == 0 || ZeroChecker.instance.isZeroOrEmpty(strModePaymeny)
                            : mReturnCard && (strModePaymeny == null || strModePaymeny.length() == 0 || ZeroChecker.instance.isZeroOrEmpty(strModePaymeny))) {
                        strModePaymeny = "10001";
                    }
                } else {
                    // Reached for "370005" with an empty, null or "0" pay mode on an entry that
                    // does not match, giving the VIP pay-mode label.
                    strPayModeLabel = rootApplication.getString(R.string.pos_report_transaction_pay_mode_vip);
                }
            }
        } else {
            strModePaymeny = consumeType_payMode;
        }
        
        // These payMode codes override any label found above with a fixed scan or accounting
        // label.
        if("370014".equals(payMode)){
        	strPayModeLabel = rootApplication.getString(R.string.pos_report_transaction_pay_mode_wechat_accounting);
        }else if("370015".equals(payMode)){
        	strPayModeLabel = rootApplication.getString(R.string.pos_report_transaction_pay_mode_wechat_scan_code);
        }else if("370016".equals(payMode)){
        	strPayModeLabel = rootApplication.getString(R.string.pay_union_barcode);
        }else if("370012".equals(payMode)){
        	strPayModeLabel = rootApplication.getString(R.string.report_transaction_pay_mode_alipay_accounting);
        }else if("370013".equals(payMode)){
        	strPayModeLabel = rootApplication.getString(R.string.pos_report_transaction_pay_alipay_scan);
        }else{
        	// Otherwise the account list is searched again with strModePaymeny, which may now be
        	// "10001", and the last matching entry sets the label.
        	for (PayType payMode2 : mPayModeBeanArrayList) {
        		if (payMode2.accountID == CommonUtil.parseAccountId(strModePaymeny)) {
        			if(CommonUtil.parseAccountId(strModePaymeny)==10013){
                		for (int j = 0; j < mCurrenciesBeanArraylist.size(); j++) {
                			if(String.valueOf(mCurrenciesBeanArraylist.get(j).ID).equals(payMode)){
                        		strPayModeLabel = String.valueOf(mCurrenciesBeanArraylist.get(j).name);
                        	}
						}
                		
                	}else{
                		strPayModeLabel = String.valueOf(payMode2.name);
                	}
                }
            }
        }
        // The prefix keeps its trailing dash, e.g. a charge with a resolved account name prints as
        // the charge label, a dash, then that name.
        return strLabel + strPayModeLabel;
    }

    /**
     * 加载会员卡类型
     */
    public static ArrayList<PayType> loadAccounts() {
        ArrayList<PayType> list = new ArrayList<>();
        // When loading fails, the exception is printed and the empty list made above is returned,
        // so callers never get null from this path.
        try {
            AccountDao accountBll = new AccountDao(RootApplication.getInstance2());
            try {
                list = accountBll.getAccounts(false, true);
            } catch (Throwable th) {
                // The DAO is closed before the error goes on; an error while closing is dropped so
                // the first one is the one that propagates.
                try {
                    throw th;
                } catch (Throwable th2) {
                    try {
                        accountBll.close();
                    } catch (Throwable th3) {
                    }
                    throw th2;
                }
            }
            accountBll.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 在列表前加入默认的会员卡类型
     */
    public static ArrayList<PayType> withDefaultAccounts(ArrayList<PayType> list) {
        // Builds a new list: the eleven provider pay types always come first, in fixed order, and
        // the given list follows unchanged with no duplicate removal.
        ArrayList<PayType> allList = new ArrayList<>();
        allList.add(PayTypeProvider.getPayType1());
        allList.add(PayTypeProvider.getPayType2());
        allList.add(PayTypeProvider.getPayType3());
        allList.add(PayTypeProvider.getPayType4());
        allList.add(PayTypeProvider.getPayType5());
        allList.add(PayTypeProvider.getPayType6());
        allList.add(PayTypeProvider.getPayType7());
        allList.add(PayTypeProvider.getPayType8());
        allList.add(PayTypeProvider.getPayType9());
        allList.add(PayTypeProvider.getPayType10());
        allList.add(PayTypeProvider.getPayType11());
        allList.addAll(list);
        return allList;
    }
}
