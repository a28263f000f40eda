/*
 * Loads the shop row when the view is created and fills the two inputs from it; save() writes the
 * trimmed inputs back into that same row object and passes it to ShopDao. The screen holding this
 * tab must call save(), since nothing here saves on its own. If no shop row exists, the inputs
 * stay empty and save() does nothing.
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

/** The shop information screen's basic tab: the shop's name and address, saved into the shop row. */
public class ShopBasicInfoFragment extends Fragment {

    /**
     * Kept from onCreateView until save, so only the name and address differ from the row as it
     * was loaded.
     */
    private ShopDao.ShopData shop;
    private EditText nameInput;
    private EditText addressInput;

    public static ShopBasicInfoFragment newInstance() {
        return new ShopBasicInfoFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop_basic_info, container, false);
        nameInput = view.findViewById(R.id.shop_basic_name);
        addressInput = view.findViewById(R.id.shop_basic_address);
        shop = new ShopDao(requireContext()).findShopData();
        if (shop != null) {
            nameInput.setText(shop.name);
            addressInput.setText(shop.address);
        }
        return view;
    }

    /** Saves the typed name and address; a shop needs a name. */
    public void save() {
        // Also null when save() is called before the view exists, so this check returns before the
        // null inputs are read.
        if (shop == null) {
            return;
        }
        String name = nameInput.getText().toString().trim();
        // Checked after trimming, so a name of only spaces counts as empty and nothing is written.
        if (name.isEmpty()) {
            ToastUtils.INSTANCE.showResource(R.string.shop_name_null);
            return;
        }
        shop.name = name;
        shop.address = addressInput.getText().toString().trim();
        // A failed save shows no message.
        if (new ShopDao(requireContext()).save(shop)) {
            ToastUtils.INSTANCE.showResource(com.ixsalia.db.R.string.pos_save_success);
        }
    }
}
