package com.ixsalia.meituan;

import android.app.AlertDialog;
import android.content.Context;

/** Tells that the shop has no Meituan coupons to use. */
class MeituanDialog extends AlertDialog {
    MeituanDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.meituan_coupons_empty));
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (dialog, which) -> dismiss());
    }
}
