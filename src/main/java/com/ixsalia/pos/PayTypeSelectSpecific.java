package com.ixsalia.pos;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.diamond.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;

/**
 * The pay mode of the scan-to-pay channels: online pay (the pay service takes the money: Alipay 1,
 * WeChat 5) or accounting (the till only records a payment taken elsewhere: Alipay 2, WeChat 7).
 * Extras: "code" the mode shown as picked, "isAlipay" Alipay's modes, "isAllPay" one mode for both
 * channels (WeChat's codes), "isActivityResult" false when the pick is only stored. The pick is stored
 * as the default pay type (Alipay's, or the one of WeChat and of both), then goes back as the result's
 * "code" with "changed".
 */
public class PayTypeSelectSpecific extends ActivityRoot {

    private boolean alipay;
    private boolean allPay;
    private int code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSetCustomTitle(R.layout.pos_pay_type_select_specific);
        setTitleTextViewHideRightView(R.string.pos_paytype_title);
        alipay = getIntent().getBooleanExtra("isAlipay", false);
        allPay = getIntent().getBooleanExtra("isAllPay", false);
        code = getIntent().getIntExtra("code", alipay ? 1 : 5);
        TextView accounting = findViewById(R.id.tv_pay_mode_accounting);
        accounting.setText(alipay ? R.string.pos_paytype_alipay_accounting : R.string.pos_paytype_wechat_accounting);
        findViewById(R.id.tv_pay_mode_online).setOnClickListener(v -> pick(v, alipay ? 1 : 5));
        accounting.setOnClickListener(v -> pick(v, alipay ? 2 : 7));
        showPicked();
    }

    private void showPicked() {
        boolean accountingPicked = code == 2 || code == 7;
        // the picked mode's row is tinted
        findViewById(R.id.tv_pay_mode_online).setBackgroundColor(accountingPicked ? 0xFFFFFFFF : 0xFFBBDEFB);
        findViewById(R.id.tv_pay_mode_accounting).setBackgroundColor(accountingPicked ? 0xFFBBDEFB : 0xFFFFFFFF);
    }

    private void pick(View v, int picked) {
        TrackViewHelper.trackViewOnClick(v);
        boolean changed = picked != code;
        code = picked;
        showPicked();
        if (alipay) {
            AppConfiguration.getInstance().setDefaultAlipayType(picked);
        } else {
            AppConfiguration.getInstance().setDefaultPayType(picked);
            if (allPay) {
                AppConfiguration.getInstance().setDefaultAlipayType(picked == 7 ? 2 : 1);
            }
        }
        if (getIntent().getBooleanExtra("isActivityResult", true)) {
            setResult(RESULT_OK, new Intent().putExtra("code", picked).putExtra("changed", changed));
        }
        finish();
    }
}
