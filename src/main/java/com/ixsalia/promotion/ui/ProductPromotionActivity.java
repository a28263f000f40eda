package com.ixsalia.promotion.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixsalia.db.entity.ProductEntity;
import com.ixsalia.db.productext.ChargeRecordDb;
import com.ixsalia.promotion.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.util.helpers.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 选择促销的商品: the shop's products (as the product list shows them), tapped to mark ("productIds"
 * marks those on opening). Save returns the marked ones' ids ("productIds") and their names joined
 * ("productName"), as the promotion form's product rows show them.
 */
public class ProductPromotionActivity extends ActivityRoot {
    private final ArrayList<ProductEntity> products = new ArrayList<>();
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSetCustomTitle(R.layout.pos_product_list);
        setTitleTextView(R.string.pos_please_select_product);
        setTitleTextViewRight(R.string.save, v -> {
            TrackViewHelper.trackViewOnClick(v);
            save();
        });
        ChargeRecordDb dao = new ChargeRecordDb(this);
        products.addAll(dao.searchProducts("", false));
        dao.close();
        ArrayList<String> names = new ArrayList<>();
        for (ProductEntity product : products) {
            names.add(product.getName());
        }
        list = findViewById(R.id.product_list);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        long[] marked = getIntent().getLongArrayExtra("productIds");
        for (int i = 0; marked != null && i < products.size(); i++) {
            for (long id : marked) {
                if (products.get(i).getID() == id) list.setItemChecked(i, true);
            }
        }
    }

    /** At least one product must be marked, otherwise a toast is shown and the screen stays open. */
    private void save() {
        SparseBooleanArray checked = list.getCheckedItemPositions();
        ArrayList<String> names = new ArrayList<>();
        long[] ids = new long[products.size()];
        for (int i = 0; i < products.size(); i++) {
            if (checked.get(i)) {
                ids[names.size()] = products.get(i).getID();
                names.add(products.get(i).getName());
            }
        }
        if (names.isEmpty()) {
            ToastUtils.INSTANCE.showResource(R.string.pos_please_select_product);
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("productIds", Arrays.copyOf(ids, names.size()));
        intent.putExtra("productName", TextUtils.join(",", names));
        setResult(RESULT_OK, intent);
        finish();
    }
}
