/*
 * Builds the product-management settings screen, which has two rows. The first row opens product
 * picture management. The second row summarises the configured additional fees and opens their
 * editor. onCreateView inflates the views first, then fills in the row texts and backgrounds, then
 * attaches click handlers, because both later steps need the views to exist. The fee summary comes
 * from a JSON string held in the shop settings. It is rebuilt the same way when the fee editor
 * returns. When extra settings are enabled, the fee row is hidden.
 */
package com.ixsalia.scanorder.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.pos.ProductPictureManagementActivity;
import com.ixsalia.scan_order_module.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.FragmentRoot;
import com.ixsalia.ui.container.LeftCenterRelativeHolder;
import com.ixsalia.ui.container.ViewBinder;

import app.theme.ThemeHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品展示设置、附加费设置
 *
 */
public class ProductManageFragment extends FragmentRoot {
    /**
     * Assigned in onCreateView and null before then, so the helper methods below may only run
     * after it.
     */
    ProductManageViews views;

    /**
     * Parses the stored fee JSON array. A null stored value gives an empty list. If the array text
     * itself is malformed, the stack trace is printed and an empty list comes back. If a later
     * element fails to parse, the fees parsed before it are kept and returned.
     */
    private ArrayList<AdditionalFee> loadAdditionalFeeItems() {
        ArrayList<AdditionalFee> result = new ArrayList<>();
        try {
            if (AppConfiguration.ShopSettingsHolder().getAdditionalFeeItemsJson() != null) {
                JSONArray jsonArray = new JSONArray(AppConfiguration.ShopSettingsHolder().getAdditionalFeeItemsJson());
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each element is turned back into text and parsed again as an object. This
                    // means an element stored either as a nested JSON object or as a string
                    // holding one is accepted.
                    result.add(AdditionalFee.fromJson(new JSONObject(String.valueOf(jsonArray.get(i)))));
                }
            } else {
                return new ArrayList<>();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    private void bindClickListeners() {
        views.productLayout.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackViewHelper.trackViewOnClick(view);
                Intent intent = new Intent(getActivity(), ProductPictureManagementActivity.class);
                startActivity(intent);
            }
        });
        views.additionalFeesLayout.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackViewHelper.trackViewOnClick(view);
                //跳至附加项设置页面
                Intent intent = new Intent(getActivity(), AdditionalFeeItemsActivity.class);
                // Request code 1 is not checked on return; onActivityResult refreshes the summary
                // for any result.
                startActivityForResult(intent, 1);
            }
        });
    }

    private void showSettingSummaries() {
        views.productLayout.leftText.getView().setText(getString(R.string.product_display_setting));
        views.productLayout.centerText.getView().setText(getString(R.string.picture_and_hot_product));
        ThemeHelper.setThemedBackground(getActivity().getApplicationContext(),
                views.productLayout.getView(),
                R.drawable.pos_up_main_state_item_background);
        // With extra settings on, the fee row is only hidden; its label, background and summary
        // are left unset.
        if (AppConfiguration.ShopSettingsHolder().isExtraSettingsEnabled()) {
            views.additionalFeesLayout.getView().setVisibility(View.GONE);
        } else {
            views.additionalFeesLayout.leftText.getView().setText(getString(R.string.additional_fees_setting));
            ThemeHelper.setThemedBackground(getActivity().getApplicationContext(),
                    views.additionalFeesLayout.getView(),
                    R.drawable.pos_down_main_state_item_background);
            //附加项设置
            ArrayList<AdditionalFee> additionalItems = loadAdditionalFeeItems();
            // Joins fee names with a full-width comma and no leading separator. For example, fees
            // named A and B give "A，B", and no fees give an empty summary.
            StringBuffer additionalItemNames = new StringBuffer();
            for (int i = 0; i < additionalItems.size(); i++) {
                if (i == 0) {
                    additionalItemNames.append(additionalItems.get(i).getName());
                } else {
                    additionalItemNames.append("，");
                    additionalItemNames.append(additionalItems.get(i).getName());
                }
            }
            views.additionalFeesLayout.centerText.getView().setText(additionalItemNames.toString());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Re-reads the stored fees whatever the request or result code. Backing out of the editor
        // without saving still redraws the summary from the current settings.
        super.onActivityResult(requestCode, resultCode, data);
        //附加项设置
        ArrayList<AdditionalFee> additionalItems = loadAdditionalFeeItems();
        StringBuffer additionalItemNames = new StringBuffer();
        for (int i = 0; i < additionalItems.size(); i++) {
            if (i == 0) {
                additionalItemNames.append(additionalItems.get(i).getName());
            } else {
                additionalItemNames.append("，");
                additionalItemNames.append(additionalItems.get(i).getName());
            }
        }
        views.additionalFeesLayout.centerText.getView().setText(additionalItemNames.toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views must be bound before showSettingSummaries and bindClickListeners dereference
        // their holders.
        views = ProductManageViews.create(this);
        showSettingSummaries();
        bindClickListeners();

        return views.getView();
    }


    /**
     * Groups the inflated layout with the two row holders, which bindViews resolves by their
     * resource ids.
     */
    public static class ProductManageViews extends ViewBinder<ViewGroup> {
        public static final int LAYOUT = R.layout.fragment_product_manage;

        public LeftCenterRelativeHolder productLayout = new LeftCenterRelativeHolder(R.id.layout_product_manage);
        public LeftCenterRelativeHolder additionalFeesLayout = new LeftCenterRelativeHolder(R.id.layout_additional_fees);

        public ProductManageViews(int containerId, View view) {
            super(containerId);
        }

        public static ProductManageViews create(Fragment fragment){
            // Inflated with no parent, so the root's XML layout parameters are not applied until
            // the fragment's container attaches it.
            View view = LayoutInflater.from(fragment.getActivity()).inflate(LAYOUT, null);

            if(view == null){
                throw new IllegalStateException("view cannot be null, inflate error");
            }

            ProductManageViews viewBinder = new ProductManageViews(android.R.id.content, view);
            viewBinder.bindViews(view);
            return viewBinder;
        }
    }
}
