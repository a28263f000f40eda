/*
 * Works like the basic tab, but for the contact phone and email. The shop row is loaded when the
 * view is created and fills both inputs; save() writes the trimmed text back into that same row
 * object and stores it through ShopDao. Nothing here calls save() on its own.
 */
package com.ixsalia.pos.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixsalia.db.bpartnercharge.ShopDao;
import com.ixsalia.diamond.R;
import com.ixsalia.util.helpers.ToastUtils;

/** The shop information screen's more tab: the shop's contact phone and email, saved into the shop row. */
public class ShopMoreInfoSettingsFragment extends Fragment {

    /**
     * Null if no shop row exists or the view was never created, and save() then does nothing.
     */
    private ShopDao.ShopData shop;
    private EditText contactInput;
    private EditText emailInput;

    public static ShopMoreInfoSettingsFragment newInstance() {
        return new ShopMoreInfoSettingsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop_more_info, container, false);
        contactInput = view.findViewById(R.id.shop_more_contact);
        emailInput = view.findViewById(R.id.shop_more_email);
        shop = new ShopDao(requireContext()).findShopData();
        if (shop != null) {
            contactInput.setText(shop.contact);
            emailInput.setText(shop.email);
        }
        return view;
    }

    public void save() {
        if (shop == null) {
            return;
        }
        // No field is required here, so either one can be saved empty.
        shop.contact = contactInput.getText().toString().trim();
        shop.email = emailInput.getText().toString().trim();
        // Only a successful save shows a toast; a failed one is silent.
        if (new ShopDao(requireContext()).save(shop)) {
            ToastUtils.INSTANCE.showResource(com.ixsalia.db.R.string.pos_save_success);
        }
    }
}
