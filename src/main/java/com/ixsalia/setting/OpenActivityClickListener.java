/*
 * A start-activity click listener whose intent carries the special-merchant flag as the boolean
 * extra isSpecialMerchant for the opened screen to read.
 */
package com.ixsalia.setting;

import android.app.Activity;
import android.content.Intent;

import com.ixsalia.util.StartActivityClickListener;

/**
 * 点击打开指定页面，并告诉该页面当前商家是否为特殊商家（extra "isSpecialMerchant"）
 */
public class OpenActivityClickListener extends StartActivityClickListener {

    public OpenActivityClickListener(Activity activity, Class<?> clazz, boolean isSpecialMerchant) {
        super(activity, new Intent(activity, clazz).putExtra("isSpecialMerchant", isSpecialMerchant));
    }
}
