/*
 * Decides whether settlement payment may go ahead under the employee's low-price privilege, and
 * shows the matching warning. buildPayConfig starts from an enabled PayConfig and, only in auth
 * mode R with a limitation set, may disable it and put the offending amount in its code;
 * showDiscountWarning turns a limit type and amount into an HTML warning dialog.
 */
package com.ixsalia.main;

import android.content.Context;
import android.text.Html;

import com.ixsalia.auth.AuthChecker;
import com.ixsalia.auth.EmployeeDiscountLimit;
import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.entity.VipEntity;
import com.ixsalia.main.module.settlement.pay.PayConfig;
import com.ixsalia.ui.dialog.ConfirmDialog;
import com.ixsalia.util.helpers.NumberFormatter;
import com.ixsalia.vip.R;

import java.text.DecimalFormat;

public class PosSettlementHelper {

    /**
     * 构建结帐时的支付配置，超出低价权限限额时置为不可用
     */
    public static PayConfig buildPayConfig(Context context, EmployeeDiscountLimit privilege, VipEntity vipEntity,
                                           String requiredTenderAmount, String totalPrice, String totalTenderAmount) {
        // Returned unchanged in mode Q, in modes other than Q and R, for limit types other than 0
        // and 1, and whenever the checks below pass.
        PayConfig enabledPayConfig = new PayConfig("0", privilege, true);
        String authData = RootApplication.getDbHelper().getAuthMode();
        if (authData.equals("" + AuthChecker.MODE_Q)) {
            return enabledPayConfig;
        } else if (authData.equals("" + AuthChecker.MODE_R)) {
            if (!privilege.hasPrivilegeLimitation) {
                return enabledPayConfig;
            }
            switch (privilege.limitType) {
                case 0://0-单笔限额
                    // Limit type 0 compares the amount tendered above the price with the limit;
                    // e.g. tendered 120 and price 100 give 20, which exceeds a limit of 15 and
                    // disables payment.
                    double amount = Double.parseDouble(totalTenderAmount) - Double.parseDouble(totalPrice);
                    if (privilege.limitAmount < amount) {
                        // Page index 1 formats with one decimal, 2 with two and any other value
                        // with none, so 20 becomes "20.0", "20.00" or "20".
                        DecimalFormat decimalFormat = new DecimalFormat(RootApplication.pageIndex == 1 ? "0.0" : RootApplication.pageIndex == 2 ? "0.00" : "0");
                        enabledPayConfig.setEnabled(false);
                        enabledPayConfig.setCode(decimalFormat.format(amount));
                    }
                    break;
                case 1://1-整单打折
                    double received = Double.parseDouble(requiredTenderAmount);
                    // A VIP whose discount is within the limit passes without the amount checks.
                    if (!VipEntity.isNull(vipEntity) && vipEntity.discount <= privilege.limitAmount) {
                        break;
                    }
                    // Payment is disabled only when the required tender is both under the limit
                    // and under the configured minimum amount.
                    if (received < privilege.limitAmount) {
                        if (AppConfiguration.getInstance().getMinimumAmount() > received) {
                            enabledPayConfig.setEnabled(false);
                            enabledPayConfig.setCode(NumberFormatter.instance.formatValueGrouped(received, true, false));
                        }
                    }
                    break;
            }
        }
        return enabledPayConfig;
    }

    public static void showDiscountWarning(Context context, String requiredTenderAmount, EmployeeDiscountLimit privilege) {
        // Limit type 0 shows the amount with the currency label, 1 shows it as a percentage, and
        // any other type leaves the description empty.
        String description;
        switch (privilege.limitType) {
            case 0:
                description = context.getString(com.ixsalia.diamond.R.string.pos_report_transaction_details_discount)
                        + requiredTenderAmount + context.getString(com.ixsalia.diamond.R.string.s_currency);
                break;
            case 1:
                description = context.getString(R.string.mconsume_discount_amount)
                        + requiredTenderAmount + "%";
                break;
            default:
                description = "";
                break;
        }
        String warning = String.format(context.getString(com.ixsalia.diamond.R.string.settlement_dialog_message),
                description);
        ConfirmDialog dialog = new ConfirmDialog(context, 3, null);
        dialog.setTitle(context.getString(com.ixsalia.diamond.R.string.pos_settlement_dialog_waring));
        // The message is rendered from HTML, so markup in the string resource takes effect.
        dialog.setLinkedMessage(Html.fromHtml(warning));
        dialog.setButtonLabel(context.getString(com.ixsalia.diamond.R.string.settlement_dialog_confirm));
        dialog.show();
    }
}
