/*
 * View contract for showing the gift usage mode and the formatted rules summary.
 */
package com.ixsalia.member.setting.vipdiscounts;

import com.ixsalia.member.setting.SettingView;

/**
 * <p>
 * 赠送设置V
 * </p>
 */

public interface GiftSettingView extends SettingView {

    void setUsageMode(int mode);

    void setRulesText(String text);
}
