/*
 * Lets the user view and edit a primary and an optional secondary DNS address, using
 * DnsSettingsManager for stored and pending values and SystemDnsProvider for the addresses the
 * device currently reports. On creation the two inputs are filled from the saved pair, or from the
 * system list when nothing is saved. The title bar's save button validates the inputs and stores
 * them. Its reset button clears the stored pair, restores the defaults and refills the inputs from
 * the system after a delay. Four buttons put fixed addresses into the inputs, and a result for
 * request code 1001 applies or discards the manager's pending pair.
 */
package com.ixsalia.setting.dns;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.ixsalia.diamond.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.container.ActivityTitleBar;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.NetworkUtils;
import com.ixsalia.util.helpers.ToastUtils;

import java.util.List;

import kotlin.Pair;

/**
 * 更换 DNS 设置页面
 */
public class ChangeDnsActivity extends ActivityRoot {

    /**
     * View references assigned in initViews; setListeners and loadSavedDns use them, so they are
     * null until initViews has run.
     */
    private ActivityTitleBar titleBar;
    private EditText primaryDnsInput;
    private EditText secondaryDnsInput;
    private Button recommendPrimaryButton1;
    private Button recommendPrimaryButton2;
    private Button recommendSecondaryButton1;
    private Button recommendSecondaryButton2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because a window feature cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_change_dns);
        this.titleBar = ActivityTitleBar.attachToActivity(this);
        CommonUtil.setupWindow(this);
        // initViews must run first, since setListeners and loadSavedDns both dereference the
        // fields it assigns.
        initViews();
        setListeners();
        loadSavedDns();

    }

    private void initViews() {
        titleBar.titleText.setText(R.string.pos_dns_change_title);
        titleBar.helpButton.setText(R.string.pos_dns_change_resume);
        titleBar.helpButton2.setText(R.string.pos_dns_change_save);
        titleBar.helpButton2.setVisibility(View.VISIBLE);

        primaryDnsInput = (EditText)findViewById(R.id.et_primary_dns);
        secondaryDnsInput = (EditText)findViewById(R.id.et_secondary_dns);
        
        recommendPrimaryButton1 = (Button)findViewById(R.id.btn_recommend_primary_1);
        recommendPrimaryButton2 = (Button)findViewById(R.id.btn_recommend_primary_2);
        recommendSecondaryButton1 = (Button)findViewById(R.id.btn_recommend_secondary_1);
        recommendSecondaryButton2 = (Button)findViewById(R.id.btn_recommend_secondary_2);
    }

    /**
     * 加载已保存的设置或系统默认DNS（已保存的优先）
     */
    private void loadSavedDns() {
        // Saved values take priority; the manager returns them as a pair whose parts may be null
        // or empty.
        Pair<String, String> savedDns = DnsSettingsManager.INSTANCE.getSavedDns(this);
        String savedPrimary = savedDns.getFirst();
        String savedSecondary = savedDns.getSecond();
        
        // Falls back to the system list only when both saved values are missing or empty. For
        // example, an empty saved primary with a saved secondary skips the fallback: only the
        // secondary input is filled and the primary input is left as it is.
        if ((savedPrimary == null || savedPrimary.isEmpty()) && 
            (savedSecondary == null || savedSecondary.isEmpty())) {
            List<String> systemDnsList = SystemDnsProvider.INSTANCE.getSystemDns(this);
            // A system list with one entry fills only the primary. An empty list leaves both
            // values null, so the checks below write nothing.
            savedPrimary = systemDnsList.size() > 0 ? systemDnsList.get(0) : null;
            savedSecondary = systemDnsList.size() > 1 ? systemDnsList.get(1) : null;
        }

        if (savedPrimary != null && !savedPrimary.isEmpty()) {
            primaryDnsInput.setText(savedPrimary);
        }
        if (savedSecondary != null && !savedSecondary.isEmpty()) {
            secondaryDnsInput.setText(savedSecondary);
        }
    }

    /**
     * Every handler here reports the tapped view to TrackViewHelper before it does anything else.
     */
    private void setListeners() {
        titleBar.backButton.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            onBackPressed();
        });

        titleBar.helpButton.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            // The stored pair is cleared before the defaults are restored, so a later loadSavedDns
            // finds nothing saved and falls back to the system list.
            DnsSettingsManager.INSTANCE.clearSavedDns(this);
            DnsSettingsManager.INSTANCE.restoreDefaultDns(this);
            // Delay reading the system DNS so the restored values can be filled into the inputs
            titleBar.helpButton.postDelayed(() -> {
                fillSystemDns();
            }, 500);
        });

        titleBar.helpButton2.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            String primaryDns = primaryDnsInput.getText().toString();
            String secondaryDns = secondaryDnsInput.getText().toString();
            
            // Invalid input returns with no message. The primary must be non-empty and a valid IP.
            // The secondary may be blank, but it must be valid if something is typed.
            if (TextUtils.isEmpty(primaryDns) || !NetworkUtils.isValidIp(primaryDns)) {
                return;
            }
            if (!TextUtils.isEmpty(secondaryDns) && !NetworkUtils.isValidIp(secondaryDns)) {
                return;
            }
            // The network is checked only after validation passes, so the no-network toast appears
            // only for input that could be saved.
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                ToastUtils.instance.showToast(this, getString(R.string.pos_um_save_no_network));
                return;
            }
            saveDns(primaryDns, secondaryDns);
            ToastUtils.instance.showToast(this, getString(R.string.save_success));
        });

        // Recommended DNS button click event
        recommendPrimaryButton1.setOnClickListener(v -> {
            // The recommend buttons only fill their input. Nothing is stored until the title-bar
            // save button is pressed.
            TrackViewHelper.trackViewOnClick(v);
            primaryDnsInput.setText("114.114.114.114");
        });
        recommendPrimaryButton2.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            primaryDnsInput.setText("114.114.115.115");
        });
        recommendSecondaryButton1.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            secondaryDnsInput.setText("223.5.5.5");
        });
        recommendSecondaryButton2.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            secondaryDnsInput.setText("119.29.29.29");
        });
    }

    private void saveDns(String primaryDns, String secondaryDns) {
        // An empty secondary is passed as null, so the manager receives no secondary rather than
        // an empty string.
        DnsSettingsManager.INSTANCE.saveDns(this, primaryDns, secondaryDns.isEmpty() ? null : secondaryDns);
    }

    private void fillSystemDns() {
        // Clear before use.
        primaryDnsInput.setText("");
        secondaryDnsInput.setText("");

        // Read the system DNS and fill it into the corresponding inputs.
        List<String> systemDnsList = SystemDnsProvider.INSTANCE.getSystemDns(this);
        // Clearing first matters when the system reports fewer than two servers. For example, a
        // one-entry list leaves the secondary blank instead of keeping whatever was typed there
        // before.
        if (systemDnsList.size() > 0) {
            primaryDnsInput.setText(systemDnsList.get(0));
        }
        if (systemDnsList.size() > 1) {
            secondaryDnsInput.setText(systemDnsList.get(1));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                // Read the pending DNS settings and apply them.
                Pair<String, String> cloudDns = DnsSettingsManager.INSTANCE.getPendingDns(this);
                String primaryDns = cloudDns.getFirst();
                // A missing secondary becomes an empty string for applyDns. The pending pair is
                // cleared after it has been applied, or straight away for any result other than
                // RESULT_OK.
                String secondaryDns = cloudDns.getSecond() != null ? cloudDns.getSecond() : "";
                if (primaryDns != null) {
                    DnsSettingsManager.INSTANCE.applyDns(this, primaryDns, secondaryDns);
                    DnsSettingsManager.INSTANCE.clearPendingDns(this);
                }
            } else {
                DnsSettingsManager.INSTANCE.clearPendingDns(this);
            }
        }
    }
}
