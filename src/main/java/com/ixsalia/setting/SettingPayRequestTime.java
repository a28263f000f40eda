/*
 * Screen for choosing the payment waiting time from a fixed list of five values; the value is read
 * from and saved to the shop settings.
 */
package com.ixsalia.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.diamond.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.dialog.ArraySelectDialog;
import com.ixsalia.ui.dialog.SelectDialog2;
import com.ixsalia.util.helpers.StringUtils;

public class SettingPayRequestTime extends ActivityRoot {

    View timeOutLayout;
    TextView timeOutText;
    private String[] timeOutOptions = {"5", "10", "20", "30", "60"};
    private SelectDialog2 timeOutDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSetCustomTitle(R.layout.pos_setting_pay_time_out);
        setTitleTextViewHideRightView(R.string.pos_payment_waiting_time_title);
        timeOutLayout = findViewById(R.id.time_out_l);
        timeOutText = timeOutLayout.findViewById(R.id.timeOut);
        // The stored number is matched as text against the options. A stored 20 puts index 2 in
        // the TextView tag, while a value outside the list, such as 15, leaves the tag unset but
        // is still displayed.
        String timeOut = "" + AppConfiguration.ShopSettingsHolder().getPayWaitingTime();
        for (int i = 0; i < timeOutOptions.length; i++) {
            if (timeOut.equals(timeOutOptions[i])) {
                timeOutText.setTag(i);
                break;
            }
        }
        timeOutText.setText(timeOut);
        timeOutLayout.setTag(timeOutText);
        timeOutLayout.setOnClickListener(view -> {
            TrackViewHelper.trackViewOnClick(view);
            // The dialog is built on the first click and reused afterwards; picking an entry
            // parses its text to a long and saves it right away.
            if (timeOutDialog == null) {
                timeOutDialog = new ArraySelectDialog(getActivity(), timeOutOptions, (dialog, position, text) -> {
                    AppConfiguration.ShopSettingsHolder().setPayWaitingTime(StringUtils.toLong(text.toString()));
                });
                // The TextView comes back from the layout tag set above, and -1 is passed as the
                // second argument.
                timeOutDialog.bindTo((TextView) view.getTag(), -1);
                timeOutDialog.setTitle(R.string.pos_payment_waiting_time_title);
            }
            timeOutDialog.show();
        });
    }
}
