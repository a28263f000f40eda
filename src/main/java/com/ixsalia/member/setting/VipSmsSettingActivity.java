/*
 * Mirrors the shop's SMS notice settings and passes each switch change to SmsSettingPresenter. The
 * presenter loads the settings from the server, pushes them back into the check boxes and the
 * template text, and sends them on save. The screen holds none of the values; it shows them and
 * reports progress and errors.
 */
package com.ixsalia.member.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixsalia.member.setting.sms.SmsSettingPresenter;
import com.ixsalia.member.setting.sms.SmsSettingView;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.util.NetworkUtils;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.vip.R;

/**
 * The member SMS notice settings (SmsSettingPresenter's view): the switches of the shop's SMS
 * notices and the template chosen, loaded from the server; the title's save button sends them.
 */
public class VipSmsSettingActivity extends ActivityRoot implements SmsSettingView {
    private SmsSettingPresenter presenter;
    private CheckBox enabled;
    private CheckBox autoSend;
    private CheckBox sendToMember;
    private CheckBox sendToCustomer;
    private TextView template;
    private View progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSetCustomTitle(R.layout.activity_vip_sms_setting);
        setTitleTextView(R.string.member_sms_setting_title);
        enabled = findViewById(R.id.sms_enabled);
        autoSend = findViewById(R.id.sms_auto_send);
        sendToMember = findViewById(R.id.sms_send_to_member);
        sendToCustomer = findViewById(R.id.sms_send_to_customer);
        template = findViewById(R.id.sms_template);
        progress = findViewById(R.id.sms_progress);
        // Listeners are attached before loadSettings, so when the presenter sets a box to a loaded
        // value that changes its state, the listener fires and the same value goes back to the
        // presenter.
        presenter = new SmsSettingPresenter(this, this);
        enabled.setOnCheckedChangeListener((b, on) -> presenter.setEnabled(on));
        autoSend.setOnCheckedChangeListener((b, on) -> presenter.setAutoSend(on));
        sendToMember.setOnCheckedChangeListener((b, on) -> presenter.setSendToMember(on));
        sendToCustomer.setOnCheckedChangeListener((b, on) -> presenter.setSendToCustomer(on));
        setTitleTextViewRight(R.string.save, v -> {
            TrackViewHelper.trackViewOnClick(v);
            presenter.saveSettings();
        });
        // Called last, after every view and listener is in place, because the presenter's replies
        // write into them.
        presenter.loadSettings();
    }

    @Override public void onLoadSuccess() { }
    @Override public void showLoadError() { ToastUtils.INSTANCE.showResource(R.string.pos_query_vipsms_setting_fail); }
    @Override public void setSendToMemberChecked(boolean on) { sendToMember.setChecked(on); }
    @Override public void setSendToCustomerChecked(boolean on) { sendToCustomer.setChecked(on); }
    @Override public void setAutoSendChecked(boolean on) { autoSend.setChecked(on); }
    @Override public void setEnabledChecked(boolean on) { enabled.setChecked(on); }
    /**
     * The template id stays with the presenter; the screen shows only the text.
     */
    @Override public void setTemplateIdValue(int templateId) { }
    /**
     * templateType is not shown; only the content goes into the text view.
     */
    @Override public void showTemplate(int templateType, String templateContent) { template.setText(templateContent); }
    /**
     * Answers from the device's current connection state for this context.
     */
    @Override public boolean isNetworkAvailable() { return NetworkUtils.isNetworkConnected(this); }
    /**
     * hideProgress, dismissProgress and onRefresh only toggle the same progress view, so either
     * hide call undoes a show.
     */
    @Override public void hideProgress() { progress.setVisibility(View.GONE); }
    @Override public void showProgress() { progress.setVisibility(View.VISIBLE); }
    @Override public void dismissProgress() { progress.setVisibility(View.GONE); }
    @Override public void showError(String message) { ToastUtils.INSTANCE.show(this, message); }
    @Override public void onRefresh() { progress.setVisibility(View.VISIBLE); }
}
