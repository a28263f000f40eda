/*
 * Shows one row that opens the product picture management screen. onCreateView builds the
 * container through create, which inflates the layout and binds the row holder. It then sets the
 * row's label texts and themed background and attaches a click listener. The container's root view
 * is returned as the fragment's view.
 */
package com.ixsalia.pos.industry.weiorder;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ixsalia.diamond.R;
import com.ixsalia.pos.ProductPictureManagementActivity;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.FragmentRoot;
import com.ixsalia.ui.container.LeftCenterRelativeHolder;
import com.ixsalia.ui.container.ViewBinder;

import app.theme.ThemeHelper;

/**
 * WeShop manage products
 */
public class WeshopProductManageFragment extends FragmentRoot {
    ProductManageContainer container;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container must be built before bindViews and bindClickListeners, because both read
        // its productManage holder.
        this.container = ProductManageContainer.create(this);
        bindViews();
        bindClickListeners();
        return this.container.getView();
    }

    private void bindViews() {
        container.productManage.leftText.getView().setText(getString(R.string.product_display_setting));
        container.productManage.centerText.getView().setText(getString(com.ixsalia.db.R.string.picture_and_hot_product));

        // Uses the application context to apply the themed round background to the row.
        ThemeHelper.setThemedBackground(getActivity().getApplicationContext(), container.productManage.getView(), com.ixsalia.db.R.drawable.pos_round_main_state_item_background);
    }

    private void bindClickListeners() {
        // Records the click for tracking, then opens ProductPictureManagementActivity.
        container.productManage.getView().setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            startActivity(new Intent(getActivity(), ProductPictureManagementActivity.class));
        });
    }

    public static class ProductManageContainer extends ViewBinder<ViewGroup> {
        public LeftCenterRelativeHolder productManage = new LeftCenterRelativeHolder(R.id.layout_product_manage);

        /**
         * The view argument goes unused here; create binds that view separately through bindViews.
         */
        public ProductManageContainer(int viewId, View view) {
            super(viewId);
        }

        public static ProductManageContainer create(Fragment fragment) {
            View view = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.fragment_weshop_product_manage, null);
            // A null result from inflating the product-manage layout is turned into an
            // IllegalStateException, so no container is built around a missing view.
            if(view == null) {
                throw new IllegalStateException("view cannot be null, inflate error");
            }
            ProductManageContainer container = new ProductManageContainer(android.R.id.content, view);
            container.bindViews(view);
            return container;
        }
    }
}
