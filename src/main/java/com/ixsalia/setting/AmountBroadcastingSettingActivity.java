/*
 * Lets the user switch spoken amount announcements on or off, with a second switch and a preview
 * row that are shown only while the first switch is on. Both switches start from AppConfiguration.
 * They are written back only by save(), which the title-bar save button and the exit dialog call.
 * beforeCloseActivity compares the switches with the stored flags, so leaving with edits asks
 * whether to discard or save.
 */
package com.ixsalia.setting;

import android.os.Bundle;
import android.view.View;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.diamond.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.dialog.ConfirmDialog;
import com.ixsalia.ui.togglebutton.IconFontToggleButton;
import com.ixsalia.util.ToggleClickListener;
import com.ixsalia.util.audio.VoicePlayer;
import com.ixsalia.util.helpers.ToastUtils;

import app.theme.ThemeHelper;

public class AmountBroadcastingSettingActivity extends ActivityRoot {
    private IconFontToggleButton amountSwitch;
    private IconFontToggleButton accountAmountSwitch;

    /**
     * True when either switch differs from its stored flag. Since save() writes both flags, this
     * returns false after a save until a switch is toggled again.
     */
    private boolean hasUnsavedChanges() {
        return amountSwitch.isChecked() != AppConfiguration.getInstance().isAmountBroadcastEnabled()
                || accountAmountSwitch.isChecked() != AppConfiguration.getInstance().isAccountAmountBroadcastEnabled();
    }

    private void initSwitches() {
        View voicePreviewLayout = findViewById(R.id.ll_voice_preview);
        View amountSwitchLayout = findViewById(R.id.ll_amount_broadcast_switch);
        amountSwitch = amountSwitchLayout.findViewById(R.id.switch_amount_broadcast);

        boolean amountBroadcastEnabled = AppConfiguration.getInstance().isAmountBroadcastEnabled();
        amountSwitch.setChecked(amountBroadcastEnabled);

        View accountAmountSwitchLayout = findViewById(R.id.ll_account_amount_broadcast_switch);
        accountAmountSwitch = accountAmountSwitchLayout.findViewById(R.id.switch_account_amount_broadcast);
        accountAmountSwitch.setChecked(AppConfiguration.getInstance().isAccountAmountBroadcastEnabled());

        // With broadcasting off, the preview row and the second switch are hidden, and the master
        // row gets the rounded background so it stands alone. The preview row gets the bottom-item
        // background so it fits below the master row once shown.
        if (!amountBroadcastEnabled) {
            voicePreviewLayout.setVisibility(View.GONE);
            accountAmountSwitchLayout.setVisibility(View.GONE);
            ThemeHelper.setThemedBackground(getApplicationContext(), voicePreviewLayout, com.ixsalia.db.R.drawable.pos_down_main_state_item_background);
            ThemeHelper.setThemedBackground(getApplicationContext(), amountSwitchLayout, com.ixsalia.db.R.drawable.pos_round_main_state_item_background);
        }

        // ToggleClickListener flips amountSwitch when anywhere on the row is tapped. onAfterToggle
        // then applies the same visibility rules as above, using the top-item background while the
        // rows below are shown. Nothing is saved here.
        amountSwitchLayout.setOnClickListener(new ToggleClickListener(getActivity(), amountSwitch) {
            @Override
            protected void onAfterToggle(View v, View childView) {
                if (childView instanceof IconFontToggleButton) {
                    if (((IconFontToggleButton) childView).isChecked()) {
                        voicePreviewLayout.setVisibility(View.VISIBLE);
                        accountAmountSwitchLayout.setVisibility(View.VISIBLE);
                        ThemeHelper.setThemedBackground(getApplicationContext(), amountSwitchLayout, com.ixsalia.db.R.drawable.pos_up_main_state_item_background);
                    } else {
                        voicePreviewLayout.setVisibility(View.GONE);
                        accountAmountSwitchLayout.setVisibility(View.GONE);
                        ThemeHelper.setThemedBackground(getApplicationContext(), amountSwitchLayout, com.ixsalia.db.R.drawable.pos_round_main_state_item_background);
                    }
                }
            }
        });

        // This row only flips its switch; its state matters only through hasUnsavedChanges and
        // save.
        accountAmountSwitchLayout.setOnClickListener(new ToggleClickListener(getActivity(), accountAmountSwitch) {
            @Override
            protected void onAfterToggle(View v, View childView) {
            }
        });
    }

    private void setupVoicePreview() {
        findViewById(R.id.ll_voice_preview).setOnClickListener(view -> {
            TrackViewHelper.trackViewOnClick(view);
            // Each tap speaks the fixed sample "88.88", so the announcement can be heard without a
            // real payment.
            VoicePlayer.getInstance(AmountBroadcastingSettingActivity.this).speak(true, "88.88");
        });
    }

    /**
     * Writes both switch states even if only one changed, then shows a toast; the activity stays
     * open.
     */
    private void save() {
        AppConfiguration.getInstance().setAmountBroadcastEnabled(amountSwitch.isChecked());
        AppConfiguration.getInstance().setAccountAmountBroadcastEnabled(accountAmountSwitch.isChecked());
        ToastUtils.INSTANCE.showResource(com.ixsalia.db.R.string.pos_save_success);
    }

    @Override
    public boolean beforeCloseActivity() {
        // Returning true tells the base class the close is handled here, and the dialog finishes
        // the activity itself: onConfirm leaves without saving, onCancel saves first.
        if (hasUnsavedChanges()) {
            ConfirmDialog confirmDialog = new ConfirmDialog(this, 1, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    finish();
                }

                @Override
                public void onCancel() {
                    save();
                    finish();
                }

                @Override
                public void onExtra() {
                }
            });
            confirmDialog.setTitle(getString(com.ixsalia.db.R.string.pos_quit_save_hint_dialog_title));
            confirmDialog.setLinkedMessage(getString(com.ixsalia.db.R.string.pos_quit_save_hint_dialog_msg));
            confirmDialog.setRightButtonText(getString(com.ixsalia.db.R.string.pos_quit_save_hint_dialog_sure));
            confirmDialog.setButtonLabel(getString(com.ixsalia.db.R.string.pos_quit_save_hint_dialog_cancel));
            confirmDialog.show();
            return true;
        }
        return super.beforeCloseActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSetCustomTitle(R.layout.activity_amount_broadcast_setting);
        setTitleTextView(R.string.online_payment_arrival_reminder);
        setTitleTextViewRight(com.ixsalia.db.R.string.save, view -> {
            TrackViewHelper.trackViewOnClick(view);
            save();
        });
        // Must run after setContentViewSetCustomTitle, because it looks up the rows in that
        // layout.
        initSwitches();
        setupVoicePreview();
    }
}
