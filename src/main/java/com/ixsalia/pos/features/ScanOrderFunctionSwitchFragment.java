/*
 * Shows a single toggle row for the shop's auto-confirm setting, backed by AppConfiguration's shop
 * settings holder. The toggle starts with the stored value. Every change is written straight back,
 * so there is no separate save step. Tapping anywhere on the row forwards the tap to the toggle.
 */
package com.ixsalia.pos.features;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.diamond.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.FragmentRoot;
import com.ixsalia.ui.container.LeftToggleHolder;
import com.ixsalia.ui.container.ViewBinder;

import app.theme.ThemeHelper;

public class ScanOrderFunctionSwitchFragment extends FragmentRoot {
    SwitchViews views;
    public static class SwitchViews extends ViewBinder<ViewGroup> {
        public LeftToggleHolder autoConfirmItem = new LeftToggleHolder(R.id.layout_self_order_auto_confirm);

        public SwitchViews(int id) {
            super(id);
        }

        public static SwitchViews create(Fragment fragment) {
            View rootView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.fragment_scan_order_function_switch, null);
            // The layout is inflated without a parent, and bindViews then resolves the
            // auto-confirm row inside it.
            SwitchViews views = new SwitchViews(android.R.id.content);
            views.bindViews(rootView);
            return views;
        }
    }

    private void setupListeners() {
        views.autoConfirmItem.toggleButton.getView().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TrackViewHelper.trackViewOnCheckedChanged(buttonView, isChecked);
                AppConfiguration.getShopSettingsHolder().setAutoConfirm(isChecked);
            }
        });
        views.autoConfirmItem.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                // performClick flips the toggle, which fires the checked-change listener above.
                // Row taps and toggle taps therefore track and save the setting the same way.
                views.autoConfirmItem.toggleButton.getView().performClick();
            }
        });

    }

    private void setupViews() {
        views.autoConfirmItem.leftText.getView().setText(getString(R.string.auto_confirm));
        ThemeHelper.setThemedBackground(getActivity().getApplicationContext(), views.autoConfirmItem.getView(), com.ixsalia.db.R.drawable.pos_round_main_state_item_background);
        // The stored state is applied here, before setupListeners attaches the change listener.
        // That way loading the value neither fires tracking nor writes the same value back.
        views.autoConfirmItem.toggleButton.getView().setChecked(AppConfiguration.getShopSettingsHolder().isAutoConfirm());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        views = SwitchViews.create(this);
        setupViews();
        setupListeners();
        return views.getView();
    }
}
