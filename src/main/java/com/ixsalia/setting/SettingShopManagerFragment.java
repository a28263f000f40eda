/*
 * Builds the shop-management settings screen: once the layout is inflated, the shop-info row opens
 * ShopInfoSettingsActivity and the user-management row opens UserManagement, each through an
 * ActivityLaunchClickListener bound to the hosting activity.
 */
package com.ixsalia.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.ixsalia.auth.UserManagement;
import com.ixsalia.diamond.R;
import com.ixsalia.pos.settings.ShopInfoSettingsActivity;
import com.ixsalia.ui.FragmentRoot;

/**
 * 门店管理
 *
 */
public class SettingShopManagerFragment extends FragmentRoot {

    /**
     * Looks up the rows inside the given layout, so it has to run after inflation and before the
     * view is returned.
     */
    private void setupClickListeners(View layout) {
        layout.findViewById(R.id.shop_info).setOnClickListener(new ActivityLaunchClickListener(getActivity(), ShopInfoSettingsActivity.class));
        layout.findViewById(R.id.user_management).setOnClickListener(new ActivityLaunchClickListener(getActivity(), UserManagement.class));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the root is returned unattached and the fragment framework
        // adds it to the container.
        View layout = inflater.inflate(R.layout.pos_setting_shop_manager, null);
        setupClickListeners(layout);
        return layout;
    }
}
