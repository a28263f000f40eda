/*
 * Callbacks the SMS settings presenter drives: the load outcome, one setter per settings field,
 * template display, and the network check it consults before applying results.
 */
package com.ixsalia.member.setting.sms;

import com.ixsalia.member.setting.SettingView;

public interface SmsSettingView extends SettingView {

    void onLoadSuccess();
    
    void showLoadError();

    void setSendToMemberChecked(boolean sendToMember);

    void setSendToCustomerChecked(boolean sendToCustomer);

    void setAutoSendChecked(boolean autoSend);

    void setEnabledChecked(boolean enabled);

    void setTemplateIdValue(int templateId);

    void showTemplate(int templateId, String templateContent);

    @Override
    boolean isNetworkAvailable();

}
