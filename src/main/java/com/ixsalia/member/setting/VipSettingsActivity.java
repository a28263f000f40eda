/*
 * Switches the content pane among the member settings pages as the clerk taps the side menu,
 * keeping the tapped menu item highlighted. The title's save button goes to whichever page sits in
 * the content container at the time. On a fresh start the points page opens first.
 */
package com.ixsalia.member.setting;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.ixsalia.member.setting.credit.VipCreditSettingFragment;
import com.ixsalia.member.setting.marketing.MarketSettingFragment;
import com.ixsalia.member.setting.points.VipPointsSettingFragment;
import com.ixsalia.member.setting.vipdiscounts.VipGiftSettingFragment;
import com.ixsalia.pos.settings.SettingsSection;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.FragmentRoot;
import com.ixsalia.vip.R;

/**
 * The member settings: hosts the member settings pages (basic settings, levels, points, credit, gifts, recharge
 * rules, SMS marketing), one at a
 * time; the title's save button saves the page shown.
 */
public class VipSettingsActivity extends ActivityRoot {
    /**
     * The highlighted menu item; null until the first tap, so show has nothing to clear then.
     */
    private View selected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSetCustomTitle(R.layout.activity_vip_settings);
        setTitleTextView(R.string.member_settings_title);
        setTitleTextViewRight(R.string.save, v -> {
            TrackViewHelper.trackViewOnClick(v);
            // The page is looked up at the moment of the click, so save goes to the page in the
            // container now, not one remembered earlier.
            Fragment page = getSupportFragmentManager().findFragmentById(R.id.vip_settings_content);
            // A page of both kinds gets only SettingsSection's save; for a page of neither kind
            // the button does nothing beyond tracking.
            if (page instanceof SettingsSection) {
                ((SettingsSection) page).save();
            } else if (page instanceof FragmentRoot) {
                ((FragmentRoot) page).save();
            }
        });
        findViewById(R.id.vip_settings_basic).setOnClickListener(v -> show(v, VipBasicInfoFragment.newInstance()));
        findViewById(R.id.vip_settings_level).setOnClickListener(v -> show(v, VipLevelSettingFragment.newInstance()));
        findViewById(R.id.vip_settings_points).setOnClickListener(v -> show(v, new VipPointsSettingFragment()));
        findViewById(R.id.vip_settings_credit).setOnClickListener(v -> show(v, new VipCreditSettingFragment()));
        findViewById(R.id.vip_settings_gift).setOnClickListener(v -> show(v, new VipGiftSettingFragment()));
        findViewById(R.id.vip_settings_recharge).setOnClickListener(v -> show(v, new VipRechargeRuleFragment()));
        findViewById(R.id.vip_settings_marketing).setOnClickListener(v -> show(v, new MarketSettingFragment()));
        // On a restore the fragment manager brings back the last page itself, so the default is
        // placed only on a fresh start. performClick runs the listener, which also highlights the
        // item.
        if (savedInstanceState == null) {
            findViewById(R.id.vip_settings_points).performClick();
        }
    }

    private void show(View item, Fragment page) {
        TrackViewHelper.trackViewOnClick(item);
        if (selected != null) {
            selected.setSelected(false);
        }
        selected = item;
        item.setSelected(true);
        // replace drops the previous page, so the container holds at most one page.
        getSupportFragmentManager().beginTransaction().replace(R.id.vip_settings_content, page).commit();
    }
}
