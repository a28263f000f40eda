/*
 * Settings section whose only content is a button that opens DiscountMarketActivity. onCreateView
 * builds the view through MarketSettingHolder and then wires the click. The SettingsSection
 * methods bindContainer and save do nothing, and isReady always returns false.
 */
package com.ixsalia.member.setting.marketing;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.pos.settings.SettingsSection;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.FragmentRoot;
import com.ixsalia.ui.ViewUtils;
import com.ixsalia.ui.container.ViewBinder;
import com.ixsalia.ui.container.ActivityTitleBar;
import com.ixsalia.vip.R;

public class MarketSettingFragment extends FragmentRoot implements SettingsSection {


    MarketSettingHolder holder;

    private void initListeners() {
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackViewHelper.trackViewOnClick(view);
                // For account type "1" the click is tracked but opens nothing.
                if ("1".equals(RootApplication.getSettings().getAccountType())) {
                    return;
                }
                startActivity(new Intent(getActivity(),DiscountMarketActivity.class));
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The holder must exist before initListeners reads its button.
        holder = MarketSettingHolder.create(this);
        initListeners();
        return holder.getView();
    }

    @Override
    public boolean isReady() {
      return false;
    }

    @Override
    public void bindContainer(ActivityTitleBar container) {}

    @Override
    public void save(){

    }

    /**
     * Holds the inflated view's button for the fragment.
     */
    public static class MarketSettingHolder extends ViewBinder<ViewGroup> {
        View button;
        public static final int layout = R.layout.fragment_vip_market_setting;

        /**
         * 构造函数
         *
         * @param v  layout
         */
        public MarketSettingHolder(int id, View v) {
            super(id);
            button = ViewUtils.findView(v,R.id.btn_marketting);
        }

        public static MarketSettingHolder create(Fragment fragment){
            // Inflated with no parent; onCreateView hands the resulting view to the fragment.
            View view = LayoutInflater.from(fragment.getActivity()).inflate(layout,null);
            // android.R.id.content is passed as the binder id, and the button is found on the
            // inflated view before bindViews runs.
            MarketSettingHolder holder = new MarketSettingHolder(android.R.id.content,view);
            holder.bindViews(view);
            return holder;
        }
    }
}
