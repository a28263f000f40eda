/*
 * Click handler for a remembered account row: it puts that row's account string into the account
 * input and moves focus to the password input.
 */
package com.ixsalia.login.view;

import android.view.View;

import com.ixsalia.track.util.TrackViewHelper;

class PhoneClickListener implements View.OnClickListener {
    final AccountArrayAdapter accountAdapter;

    PhoneClickListener(AccountArrayAdapter accountAdapter) {
        this.accountAdapter = accountAdapter;
    }

    @Override
    public void onClick(View v) {
        TrackViewHelper.trackViewOnClick(v);
        // The tag is the Integer row position set in AccountArrayAdapter.getView, used to look up
        // the account string.
        int index = (Integer) v.getTag();
        accountAdapter.loginActivity.loginForm.accountInput.setText(accountAdapter.getItem(index));
        accountAdapter.loginActivity.loginForm.passwordInput.requestFocus();
    }
}
