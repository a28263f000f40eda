package com.ixsalia.main.settlement;

import android.app.Activity;
import android.content.Context;

import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.milestone.CustomerInfoUploader;
import com.ixsalia.report.ui.PasswordVerifyDialog;

public class SettlementHelper {

    String accountName = "";
    String accountPassword = "";
    Context context;
    public SettlementHelper(Context context){
        this.context = context;

        // Credentials are read once, so verifyAccount uses values from construction time, not
        // later changes.
        PreferenceManager2 localSetting=new PreferenceManager2(context);
        accountName = localSetting.getAccountName();
        accountPassword=localSetting.getAccountPassword();
    }

    public boolean verifyAccount(){

        return new CustomerInfoUploader(context).checkAccount(accountName,accountPassword);
    }

    /**
     * Starts the helper's one check, the main account's: true when the stored account verifies.
     * GUESS (nothing tells what start does): askPassword asks for the password when it does not
     * (showDialog, which needs an Activity context).
     */
    public boolean start(boolean askPassword) {
        boolean verified = verifyAccount();
        if (!verified && askPassword) {
            showDialog(null);
        }
        return verified;
    }

    public void showDialog(PasswordVerifyDialog.VerifyCallback verifyCallback){
        PasswordVerifyDialog passwordVerifyDialog = new PasswordVerifyDialog(context);
        passwordVerifyDialog.setListener(verifyCallback);
        // context is cast to Activity here, so it must be an Activity or this throws. The listener
        // is set anyway, but the dialog is not shown once the activity is finishing or destroyed.
        if(!((Activity)context).isFinishing() && !((Activity)context).isDestroyed()) {
            passwordVerifyDialog.show();
        }
    }

}
