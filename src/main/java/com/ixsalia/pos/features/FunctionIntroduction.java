/*
 * Lets the user choose between two scan-order numbering modes, stored through MemberRankDao as 0
 * (corresponding table number row) or 1 (auto-number row). The saved mode is read when the view is
 * created and shown by activating one row and deactivating the other. Each tap saves its mode and
 * updates the rows. The DAO stays open from view creation until onDestroy closes it.
 */
package com.ixsalia.pos.features;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixsalia.db.bpartnercharge.MemberRankDao;
import com.ixsalia.diamond.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.FragmentRoot;
import com.ixsalia.ui.ViewUtils;

/**
 * 扫码点餐模式设置
 */
@Deprecated
public class FunctionIntroduction extends FragmentRoot {
    /** 对应桌台编号 */
    private View correspondingTableNumberView;
    /** 自动编号 */
    private View autoNumberView;

    MemberRankDao settings = null;

    /**
     * Set only from storage in initSettings; taps save a new mode without updating this field.
     */
    private int mode = 0;

    private void initSettings() {
        // onCreateView can run more than once for one fragment instance, so any DAO opened earlier
        // is closed before a new one replaces it.
        if (settings != null) {
            settings.close();
        }
        settings = new MemberRankDao(getActivity().getApplication());
        mode = settings.loadMode(0);
        // Any stored value other than 0 activates the auto-number row.
        selectMode(mode == 0);
    }

    private void bindListeners() {
        correspondingTableNumberView.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            selectMode(true);
            settings.saveMode(0);
        });
        autoNumberView.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            settings.saveMode(1);
            selectMode(false);
        });
    }

    private void bindViews(View root) {
        correspondingTableNumberView = ViewUtils.findView(root, R.id.rl_corresponding_table_number);
        autoNumberView = ViewUtils.findView(root, R.id.rl_auto_number);
    }

    private void selectMode(boolean isMode0) {
        correspondingTableNumberView.setActivated(isMode0);
        autoNumberView.setActivated(!isMode0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.scan_order_introduction, null);
        bindViews(root);
        initSettings();
        bindListeners();
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (settings != null) {
            settings.close();
        }
    }
}
