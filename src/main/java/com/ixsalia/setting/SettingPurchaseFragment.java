/*
 * Purchase section of the settings page: it inflates its layout and wires the single purchase row
 * to PurchaseActivity, and onStart adds nothing beyond the base class.
 */
package com.ixsalia.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ixsalia.diamond.R;
import com.ixsalia.purchase.PurchaseActivity;
import com.ixsalia.ui.FragmentRoot;

public class SettingPurchaseFragment extends FragmentRoot {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.pos_setting_purchase, null);
        final View purchaseLayout=view.findViewById(R.id.pos_purchase_l);
        // The purchase row is found inside its container layout rather than directly on the root
        // view.
        purchaseLayout.findViewById(R.id.pos_purchase).setOnClickListener(new ActivityLaunchClickListener(getActivity(), PurchaseActivity.class, null));
        TextView categoryHintText = view.findViewById(R.id.function_hint_category_pos_purchase);
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
    }
}
