/*
 * Edits one shop setting, whether the queuing machine is on, on a screen that keeps the change on
 * its toggle until it is saved. setupSwitch loads the stored value into the toggle, and hasChanges
 * compares the two, so every path that reads hasChanges needs setupSwitch to have run. The toolbar
 * save button writes only a real change and then closes. Closing by other means while a change is
 * pending opens a confirm dialog instead. Turning the switch on shows a voice preview row. A help
 * dialog opens on create when the stored settings ask for it.
 */
package com.ixsalia.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.theme.ThemeHelper;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.diamond.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.dialog.BaseDialog;
import com.ixsalia.ui.dialog.ConfirmDialog;
import com.ixsalia.ui.togglebutton.IconFontToggleButton;
import com.ixsalia.util.ToggleClickListener;
import com.ixsalia.util.audio.VoicePlayer;

public class QueuingMachineSettingActivity extends ActivityRoot {

    private IconFontToggleButton toggle;

    /**
     * True only when the toggle differs from the stored value. For example, stored on with the
     * toggle turned off gives true.
     */
    private boolean hasChanges() {
        return toggle.isChecked() != AppConfiguration.getShopSettings().isQueuingMachineEnabled();
    }

    private void setupSwitch() {
        View voicePreview = findViewById(R.id.ll_voice_preview);
        View switchLayout = findViewById(R.id.ll_queuing_machine_switch);
        toggle = switchLayout.findViewById(R.id.switch_queuing_machine);
        boolean on = AppConfiguration.getShopSettings().isQueuingMachineEnabled();
        toggle.setChecked(on);
        // When the setting starts off, the preview row is hidden and the row uses the round
        // background. When it starts on, the layout's own background and visibility are kept.
        if (!on) {
            voicePreview.setVisibility(View.GONE);
            ThemeHelper.setThemedBackground(
                    getApplicationContext(), switchLayout, com.ixsalia.db.R.drawable.pos_round_main_state_item_background
            );
        }
        // One listener is bound to both the toggle and the whole row, so a tap anywhere on the row
        // flips it. The ToggleListener then mirrors the new state: preview visible with the up
        // background when on, hidden with the round background when off.
        ToggleClickListener toggleClickListener = new ToggleClickListener(this, toggle);
        switchLayout.setOnClickListener(toggleClickListener);
        toggleClickListener.setToggleListener(new ToggleClickListener.ToggleListener() {
            @Override
            public void onToggled(View view, boolean isOn) {
                if (isOn) {
                    voicePreview.setVisibility(View.VISIBLE);
                    ThemeHelper.setThemedBackground(
                            getApplicationContext(), switchLayout, com.ixsalia.db.R.drawable.pos_up_main_state_item_background
                    );
                } else {
                    voicePreview.setVisibility(View.GONE);
                    ThemeHelper.setThemedBackground(
                            getApplicationContext(), switchLayout, com.ixsalia.db.R.drawable.pos_round_main_state_item_background
                    );
                }
            }
        });
    }

    private void setupToolbar() {
        ViewGroup titleContainer = getTitleRightCustomize();
        // Inflated with no parent and then added to the title's right-side container by hand.
        View toolbar = LayoutInflater.from(this).inflate(com.ixsalia.db.R.layout.toolbar_queuing_machine, null);
        titleContainer.addView(toolbar);
        toolbar.findViewById(com.ixsalia.db.R.id.toolbar_desc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackViewHelper.trackViewOnClick(view);
                showHelpDialog();
            }
        });
        toolbar.findViewById(com.ixsalia.db.R.id.toolbar_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackViewHelper.trackViewOnClick(view);
                // An unchanged value skips the write, but the screen closes either way.
                if (hasChanges()) {
                    save();
                }
                finish();
            }
        });
    }

    private void setupVoicePreview() {
        findViewById(R.id.ll_voice_preview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackViewHelper.trackViewOnClick(view);
                // Speaks a fixed sample number through the shared voice player so the announcement
                // can be heard before saving.
                VoicePlayer.getInstance(QueuingMachineSettingActivity.this).speakNumber("88");
            }
        });
    }

    private void showHelpDialog() {
        new QueuingMachineDialog(this).show();
    }

    private void save() {
        AppConfiguration.getShopSettings().setQueuingMachineEnabled(toggle.isChecked());
    }

    @Override
    public boolean beforeCloseActivity() {
        if (hasChanges()) {
            ConfirmDialog dialog = new ConfirmDialog(this, 1,
                    new ConfirmDialog.ConfirmListener() {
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
            dialog.setTitle(getString(com.ixsalia.db.R.string.pos_quit_save_hint_dialog_title));
            dialog.setLinkedMessage((CharSequence) getString(com.ixsalia.db.R.string.pos_quit_save_hint_dialog_msg));
            dialog.setRightButtonText((CharSequence) getString(com.ixsalia.db.R.string.pos_quit_save_hint_dialog_sure));
            dialog.setButtonLabel(getString(com.ixsalia.db.R.string.pos_quit_save_hint_dialog_cancel));
            dialog.show();
            return true;
        }
        return super.beforeCloseActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before the setup calls, because each one uses findViewById
        // on this layout.
        setContentViewSetCustomTitle(R.layout.activity_queuing_machine_setting);
        setTitleTextView(R.string.queuing_machine);
        setupToolbar();
        setupSwitch();
        setupVoicePreview();

        // Checked once per creation, after setup, so the dialog opens over a fully built screen.
        if (AppConfiguration.getShopSettings().isQueuingMachineHelpNeeded())
            showHelpDialog();
    }

    class QueuingMachineDialog extends BaseDialog {
        public QueuingMachineDialog(Context context) {
            super(context, com.ixsalia.db.R.layout.dialog_queuing_machine_operation);

            // Not cancelable, so the button below is the only way to close it and the only place
            // the help flag gets written.
            setCancelable(false);

            mView.findViewById(com.ixsalia.db.R.id.known).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TrackViewHelper.trackViewOnClick(view);
                    AppConfiguration.getShopSettings().setQueuingMachineHelpShown(false);
                    QueuingMachineDialog.this.dismiss();
                }
            });
        }
    }

}
