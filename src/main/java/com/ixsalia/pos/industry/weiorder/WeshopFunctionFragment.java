/*
 * Shows one auto-confirm switch row whose state is read from and written directly to
 * AppConfiguration. onCreateView inflates the layout through FunctionContainer, sets the row's
 * label, themed background and initial switch state, and only then attaches the listeners. A tap
 * anywhere on the row is forwarded to the switch, so both paths store the setting through the same
 * checked-change listener.
 */
package com.ixsalia.pos.industry.weiorder;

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

public class WeshopFunctionFragment extends FragmentRoot {
    FunctionContainer container;

    private void bindListeners() {
        container.autoConfirmItem.toggleButton.getView().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TrackViewHelper.trackViewOnCheckedChanged(buttonView, isChecked);
                // Stored immediately on each change; this screen has no separate save step.
                AppConfiguration.getInstance().setAutoConfirm(isChecked);
            }
        });
        container.autoConfirmItem.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                // performClick toggles the switch, which fires the listener above, so the setting
                // is written in a single place.
                container.autoConfirmItem.toggleButton.getView().performClick();
            }
        });
    }


    private void initViews() {
        container.autoConfirmItem.leftText.getView().setText(getString(R.string.auto_confirm));
        ThemeHelper.setThemedBackground(getActivity(), container.autoConfirmItem.getView(), com.ixsalia.db.R.drawable.pos_round_main_state_item_background);
        // The switch is set before bindListeners runs, so putting the stored value into it neither
        // writes it back nor records a tracked change.
        container.autoConfirmItem.toggleButton.getView().setChecked(AppConfiguration.getInstance().isAutoConfirm());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The container parameter of this method hides the field, so this.container is used to
        // store and return the binder.
        this.container = FunctionContainer.create(this);
        initViews();
        bindListeners();
        return this.container.getView();
    }

    /**
     * Binds the inflated layout; autoConfirmItem refers to the switch row by its id.
     */
    public static class FunctionContainer extends ViewBinder<ViewGroup> {
        public LeftToggleHolder autoConfirmItem = new LeftToggleHolder(R.id.layout_wechat_takeaway_auto_confirm);

        public FunctionContainer(int id) {
            super(id);
        }

        public static FunctionContainer create(Fragment fragment) {
            // Inflated with no parent; onCreateView returns the view and the fragment attaches it.
            View view = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.fragment_weshop_function, null);
            FunctionContainer container = new FunctionContainer(android.R.id.content);
            container.bindViews(view);
            return container;
        }
    }
}
