/*
 * Lets the user pick how many copies of a takeaway order to print, from 1 to 9, and stores that
 * count in the shop settings. onCreate builds the title bar with a save action, labels the print
 * row and fills it with the stored count. Tapping the row opens a spinner dialog. A selection
 * updates both the shown number and the setting at once. Save then parses the shown text, stores
 * it again, shows a success toast and closes.
 */
package com.ixsalia.takeaway.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.takeaway.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.dialog.DialogCallbacks;
import com.ixsalia.ui.dialog.SpinnerDialog2;
import com.ixsalia.util.StringUtils;
import com.ixsalia.util.helpers.ToastUtils;

public class SettingTakeAwayActivity extends ActivityRoot {
    private View printSizeLayout;
    private TextView copiesText;

    private void showCopiesPicker() {
        SpinnerDialog2<String> dialog = new SpinnerDialog2<String>(
                this, new String[] { "1", "2", "3", "4", "5", "6","7","8","9"}, new SpinnerDialog2.SpinnerDialogListener() {
            @Override
            public void onItemSelected(int position) {
                setCopies(position);
            }

            @Override
            public void onConfirm(boolean confirmed) {
                DialogCallbacks.dispatchResult(this, confirmed);
            }

        }, true);
        dialog.setTitleText(getString(R.string.printer_usage_copies));
        dialog.show();
    }

    private void save() {
        // Reads the number back from the screen, so the stored value matches what the user sees;
        // StringUtils.toInt parses the trimmed text.
        int copies = StringUtils.toInt(copiesText.getText().toString().trim());
        AppConfiguration.ShopSettingsHolder().setTakeawayPrintCopies(copies);
        ToastUtils.instance.showResource(R.string.pos_save_success);
        finish();
    }

    /**
     * Takes a zero-based position: position 2 shows "3" and stores 3.
     */
    public void setCopies(int copies) {
        copiesText.setText(copies + 1 + "");
        AppConfiguration.ShopSettingsHolder().setTakeawayPrintCopies(copies + 1);
    }

    @Override
    public boolean beforeCloseActivity() {
        finish();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentViewSetCustomTitle(R.layout.activity_setting_take_away);
        setTitleTextViewHideRightView(R.string.pos_take_away_setting);
        setTitleTextViewRight(R.string.save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                save();
            }
        });

        printSizeLayout = findViewById(R.id.layout_phone_print_size);
        printSizeLayout.setBackgroundResource(R.drawable.selector_rounded_rectangle);
        printSizeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                showCopiesPicker();
            }

        });
        TextView printSizeTextView = (TextView) printSizeLayout.findViewById(R.id.item_layout_tv_left);
        copiesText = (TextView) printSizeLayout.findViewById(R.id.item_layout_tv_right);

        printSizeTextView.setText(R.string.delivery_print_outs_copies);
        copiesText.setText(AppConfiguration.ShopSettingsHolder().getTakeawayPrintCopies() + "");
    }

    /**
     * Convenience launcher that builds an explicit intent for this screen.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SettingTakeAwayActivity.class);
        context.startActivity(intent);
    }
}
