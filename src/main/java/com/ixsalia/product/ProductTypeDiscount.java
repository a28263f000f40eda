package com.ixsalia.product;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.ixsalia.db.bpartnercharge.ProductTypeDao;
import com.ixsalia.db.entity.ProductTypeEntity;
import com.ixsalia.diamond.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;

/**
 * Discount by product type: each of the shop's product types with whether its products take the
 * order's discount. A change is written at once (nSpareField4 of the type's row) and the product
 * screen is told to reload.
 */
public class ProductTypeDiscount extends ActivityRoot {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSetCustomTitle(R.layout.activity_product_type_discount);
        setTitleTextViewHideRightView(getString(R.string.product_type_discount_title));
        LinearLayout list = findViewById(R.id.product_type_discount_list);
        ProductTypeDao dao = new ProductTypeDao(this);
        for (ProductTypeEntity type : dao.loadProductTypes(true, true)) {
            CheckBox row = new CheckBox(this);
            row.setText(type.name);
            row.setChecked(type.isSupportDiscount);
            row.setOnClickListener(v -> {
                TrackViewHelper.trackViewOnClick(v);
                ProductTypeDao typeDao = new ProductTypeDao(this);
                typeDao.setSupportDiscount(type.ID, row.isChecked());
                typeDao.close();
                sendBroadcast(new android.content.Intent("pos_activity_change_data_product"));
            });
            list.addView(row);
        }
        dao.close();
    }
}
