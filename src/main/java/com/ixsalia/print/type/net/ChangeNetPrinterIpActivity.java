/*
 * Changes a network printer's IP address, acting as the ChangeIpView that
 * ChangeNetPrinterIpPresenter calls back. onCreate builds ChangeIpBinding, creates the presenter
 * and calls init, then wires the listeners. Text watchers on both IP fields enable the modify
 * button only while both fields hold a valid address. Clicks recheck the input and hand the work
 * to the presenter through selectMode, modify, connect or autoGenerate; with no network they open
 * Wi-Fi settings instead. The presenter reports back through the show and hide callbacks, which
 * update the labels, the progress spinners and the message line.
 */
package com.ixsalia.print.type.net;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsalia.db.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.SimpleTextWatcher;
import com.ixsalia.ui.ProgressBarCircularIndeterminate;
import com.ixsalia.ui.container.ActivityTitleBar;
import com.ixsalia.ui.dialog.DialogCallbacks;
import com.ixsalia.ui.dialog.SpinnerDialog2;
import com.ixsalia.ui.keybord.KeyboardHelper;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.NetworkUtils;
import com.ixsalia.util.helpers.SoftInputUtils;

import app.theme.ThemeHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reacts to ChangeIpView callbacks from the presenter. Callbacks that are not wrapped in
 * runOnUiThread touch views directly and must be called on the UI thread.
 */
public class ChangeNetPrinterIpActivity extends ActivityRoot implements ChangeIpView {

    /**
     * Attached in onCreate after the content is set. setupViews sets its title and hides both of
     * its help buttons.
     */
    ActivityTitleBar titleBar;
    /**
     * Holds every view on the screen. All view callbacks go through it, so it must exist before
     * the presenter is created.
     */
    ChangeIpBinding binding;
    ChangeNetPrinterIpPresenter presenter;

    @Override
    public void showBrandName(String brandName) {
        binding.brandName.setText(brandName);
    }

    /**
     * Updated by onOldIpChanged and onNewIpChanged. newIpValid starts false and is recomputed only
     * when the new-IP text changes.
     */
    boolean oldIpValid = false;
    boolean newIpValid = false;

    /**
     * Recolors the label as well as toggling enabled, so the disabled state is visible.
     */
    private void updateModifyButtonState() {
        if (oldIpValid && newIpValid) {
            binding.modifyButton.setEnabled(true);
            ThemeHelper.setThemedTextColor(getApplicationContext(), binding.modifyButton, R.color.first_text_color);
        } else {
            binding.modifyButton.setEnabled(false);
            ThemeHelper.setThemedTextColor(getApplicationContext(), binding.modifyButton, R.color.enable_text_color);
        }
    }

    private void onNewIpChanged(String currentIp) {
        // Uses isValidAddress here. The modify click checks the same text again with
        // isValidIpFormat before sending.
        newIpValid = NetworkUtils.isValidAddress(currentIp);
        updateModifyButtonState();
    }

    private void onOldIpChanged(String s) {
        oldIpValid = NetworkUtils.isValidAddress(s);
        updateModifyButtonState();

    }

    @Override
    public void showNewIp(final String newIp) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // setText fires the new-IP text watcher, so a generated address also updates
                // newIpValid and the modify button.
                binding.newIpInput.setText(newIp);

            }
        });
    }

    @Override
    public void showOldIp(String oldIp) {
        // Not posted to the UI thread, so callers must already be on it. If the old-IP watcher is
        // already attached, setText fires it and updates oldIpValid.
        binding.oldIpInput.setText(oldIp);
    }

    @Override
    public void showMessage(final String message) {
        // Posted with runOnUiThread, so this callback may come from any thread. The text replaces
        // whatever the message line showed before.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                binding.errorInfo.setText(message);

            }
        });
    }

    @Override
    public void showNewIpProgress() {
        binding.newIpProgress.setVisibility(View.VISIBLE);
        // The label is blanked while the spinner shows, and clicks are blocked so no second
        // request starts until hideNewIpProgress.
        binding.newIpButton.setText(" ");
        binding.newIpButton.setClickable(false);
    }

    @Override
    public void showModifyProgress() {
        // Unlike showNewIpProgress, this leaves the modify button clickable while its spinner
        // shows.
        binding.modifyProgress.setVisibility(View.VISIBLE);
        binding.modifyButton.setText(" ");
    }

    @Override
    public void hideModifyProgress() {
        binding.modifyProgress.setVisibility(View.GONE);
        // Restores the label that showModifyProgress blanked.
        binding.modifyButton.setText(getString(com.ixsalia.vip.R.string.change_ip_modify_button));
    }

    /**
     * Stops the progress shown by showModifyProgress and reports success. showModifyFailed does the same
     * and reports failure. Both call hideModifyProgress directly and must run on the UI thread.
     */
    @Override
    public void showModifySuccess() {
        hideModifyProgress();
        showMessage(getString(com.ixsalia.vip.R.string.change_ip_modify_success));
    }

    @Override
    public void showModifyFailed() {
        hideModifyProgress();
        showMessage(getString(com.ixsalia.vip.R.string.change_ip_modify_failed));
    }


    @Override
    public void hideNewIpProgress() {
        // Undoes showNewIpProgress on the UI thread: hides the spinner and restores the hint text
        // as the button label.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                binding.newIpProgress.setVisibility(View.GONE);
                binding.newIpButton.setText(getString(com.ixsalia.vip.R.string.change_ip_new_ip_hint));
                binding.newIpButton.setClickable(true);
                // The button is restored to clickable and kept visible, so a new request can be
                // made after this call.
                binding.newIpButton.setVisibility(View.VISIBLE);

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede ChangeIpBinding.bind, which calls window.setContentView, because window
        // features must be requested before content is added.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        binding = ChangeIpBinding.bind(getWindow());
        titleBar = ActivityTitleBar.attachToActivity(this);
        CommonUtil.initActivity(this);


        // Created after the binding, so any view callback the presenter makes during init finds
        // the views in place.
        presenter = new ChangeNetPrinterIpPresenter(this, this);
        presenter.init();

        setupViews();
        // Reads presenter.getModes, so it must run after the presenter is created and initialized.
        setListeners();

        // Text placed in the old-IP field before the watchers were attached never reached
        // onOldIpChanged, so its validity is computed here once.
        onOldIpChanged(binding.oldIpInput.getText().toString());
        updateModifyButtonState();
    }

    private void setListeners() {
        // Mode names are collected once, at setup. The dialog passes the chosen position straight
        // to presenter.selectMode, so label positions must match getModes positions.
        final List<String> labels = new ArrayList<>();
        for (int i = 0; i < presenter.getModes().size(); i++) {
            labels.add(presenter.getModeName(presenter.getModes().get(i)));
        }
        binding.brandName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                SpinnerDialog2<String> spinnerDialog = new SpinnerDialog2<>(getActivity(), labels.toArray(new String[0]), new SpinnerDialog2.SpinnerDialogListener() {
                    @Override
                    public void onItemSelected(int selectedItemIndex) {
                        presenter.selectMode(selectedItemIndex);
                    }

                    @Override
                    public void onConfirm(boolean b) {
                        DialogCallbacks.onConfirm(this, b);
                    }
                });
                // Opens the dialog on the presenter's current mode.
                spinnerDialog.setSelectedIndex(presenter.getModes().getSelectedIndex());
                spinnerDialog.show();
            }
        });

        binding.modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                String oldIp = binding.oldIpInput.getText().toString();
                String newIp = binding.newIpInput.getText().toString();
                // The format is rechecked at click time even though the button is enabled only for
                // valid input. Empty text fails before the format check, and both fields share one
                // wrong-format message.
                if (TextUtils.isEmpty(oldIp) || !NetworkUtils.isValidIpFormat(oldIp)) {
                    showMessage(getString(com.ixsalia.vip.R.string.change_ip_wrong_format));
                    return;
                }
                if (TextUtils.isEmpty(newIp) || !NetworkUtils.isValidIpFormat(newIp)) {
                    showMessage(getString(com.ixsalia.vip.R.string.change_ip_wrong_format));
                    return;
                }
                // Without a connection, the Wi-Fi settings screen opens and nothing is sent; the
                // user has to press modify again after returning.
                if (!NetworkUtils.isNetworkConnected(getActivity())) {
                    openWifiSettings();
                } else {
                    presenter.modify(oldIp, newIp);
                }
            }
        });
        // Hidden at setup. Its handler still validates the old IP before calling
        // presenter.connect.
        binding.connectButton.setVisibility(View.GONE);
        binding.connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                String oldIp = binding.oldIpInput.getText().toString();
                if (TextUtils.isEmpty(oldIp) || !NetworkUtils.isValidIpFormat(oldIp)) {
                    showMessage(getString(com.ixsalia.vip.R.string.change_ip_wrong_format));
                    return;
                }
                presenter.connect(oldIp);
            }
        });
        // Hidden at setup, like the connect button. Its handler behaves the same as the new-IP
        // button's.
        binding.generateButton.setVisibility(View.GONE);
        binding.generateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);

                if (!NetworkUtils.isNetworkConnected(getActivity())) {
                    openWifiSettings();
                } else {
                    presenter.autoGenerate();
                }
            }
        });
        binding.oldIpInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                onOldIpChanged(s.toString());
            }
        });
        binding.newIpInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                onNewIpChanged(s.toString());
            }
        });
        // Calls presenter.autoGenerate when online and opens Wi-Fi settings otherwise.
        // showNewIpProgress blocks clicks until hideNewIpProgress restores them.
        binding.newIpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);

                if (!NetworkUtils.isNetworkConnected(getActivity())) {
                    openWifiSettings();
                } else {
                    presenter.autoGenerate();
                }
            }
        });
    }

    private void setupViews() {
        titleBar.titleText.setText(getString(com.ixsalia.vip.R.string.change_ip_title));
        titleBar.helpButton.setVisibility(View.GONE);
        titleBar.helpButton2.setVisibility(View.GONE);

        SoftInputUtils.instance.disableSoftInput(getWindow(), binding.oldIpInput);
        SoftInputUtils.instance.disableSoftInput(getWindow(), binding.newIpInput);
        KeyboardHelper.initWindow(getWindow());

        binding.brandLabel.setText(com.ixsalia.diamond.R.string.print_change_ip_brand_label);
        binding.oldIpLabel.setText(getString(com.ixsalia.vip.R.string.change_ip_old_ip_label));
        binding.newIpLabel.setText(getString(com.ixsalia.vip.R.string.change_ip_new_ip_label));
        binding.modifyButton.setText(getString(com.ixsalia.vip.R.string.change_ip_modify_button));
        binding.connectButton.setText(getString(com.ixsalia.vip.R.string.change_ip_connect_button));
        binding.generateButton.setText(getString(com.ixsalia.vip.R.string.change_ip_auto_button));
        binding.infoText.setText(getString(com.ixsalia.vip.R.string.change_ip_steps));
        binding.newIpInput.setHint(getString(com.ixsalia.vip.R.string.change_ip_new_ip_hint));
        binding.newIpButton.setText(getString(com.ixsalia.vip.R.string.change_ip_new_ip_hint));

        // 跳转到末尾
        binding.oldIpInput.setSelection(binding.oldIpInput.getText().length());

        // Both spinners start hidden; only the show and hide progress callbacks change them.
        binding.newIpProgress.setVisibility(View.GONE);
        binding.modifyProgress.setVisibility(View.GONE);

    }

    public void openWifiSettings() {
        // Opens the system Wi-Fi settings screen. Nothing is resumed when the user comes back.
        Intent goToSetting = new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivity(goToSetting);

    }

    /**
     * Looks up every view once from the activity_change_ip layout. bind both inflates the layout
     * and installs it as window content, so the activity needs no separate setContentView.
     */
    private static final class ChangeIpBinding {
        RelativeLayout root;
        TextView brandLabel;
        TextView brandName;
        TextView oldIpLabel;
        EditText oldIpInput;
        Button connectButton;

        TextView newIpLabel;
        EditText newIpInput;
        Button newIpButton;
        ProgressBarCircularIndeterminate newIpProgress;
        Button generateButton;

        Button modifyButton;
        ProgressBarCircularIndeterminate modifyProgress;

        TextView errorInfo;
        TextView infoText;


        ChangeIpBinding(View root) {
            // The layout's root must be a RelativeLayout, or this cast throws ClassCastException.
            this.root = (RelativeLayout) root;
            this.brandLabel = (TextView) root.findViewById(com.ixsalia.diamond.R.id.tv_brand_label);
            this.brandName = (TextView) root.findViewById(com.ixsalia.diamond.R.id.tv_brand);
            this.oldIpLabel = (TextView) root.findViewById(com.ixsalia.diamond.R.id.tv_old_ip_label);
            this.oldIpInput = (EditText) root.findViewById(com.ixsalia.diamond.R.id.et_old_ip);
            this.connectButton = (Button) root.findViewById(com.ixsalia.diamond.R.id.btn_connect);
            this.newIpLabel = (TextView) root.findViewById(com.ixsalia.diamond.R.id.tv_new_ip_label);
            this.newIpInput = (EditText) root.findViewById(com.ixsalia.diamond.R.id.et_new_ip);
            this.newIpButton = (Button) root.findViewById(com.ixsalia.diamond.R.id.btn_new_ip);
            this.newIpProgress = root.findViewById(com.ixsalia.diamond.R.id.pb_new_ip);
            this.generateButton = (Button) root.findViewById(com.ixsalia.diamond.R.id.btn_gen);
            this.modifyButton = (Button) root.findViewById(com.ixsalia.diamond.R.id.btn_modify);
            this.modifyProgress = root.findViewById(com.ixsalia.diamond.R.id.pb_modify);
            this.errorInfo = (TextView) root.findViewById(com.ixsalia.vip.R.id.tv_error_info);
            this.infoText = (TextView) root.findViewById(com.ixsalia.vip.R.id.tv_info);

            root.findViewById(R.id.layout_keyboard);
        }

        static ChangeIpBinding inflate(LayoutInflater inflater) {
            // With a null parent, the root's layout_* attributes are dropped;
            // Window.setContentView(View) then sizes the root to match_parent.
            View root = inflater.inflate(com.ixsalia.diamond.R.layout.activity_change_ip, null);
            return new ChangeIpBinding(root);

        }

        static ChangeIpBinding bind(final Window window) {
            ChangeIpBinding viewBinding = inflate(LayoutInflater.from(window.getContext()));
            window.setContentView(viewBinding.root);
            return viewBinding;
        }
    }

}
