/*
 * Adds the callback through which loaded points settings reach the screen.
 */
package com.ixsalia.member.setting.points;

import com.ixsalia.member.setting.SettingView;

public interface PointsSettingView extends SettingView{

    void onSettingsLoaded(PointsSettings settings);
}
