/*
 * Shows the shop's raw materials as text rows. loadRawMaterials queries ProductDao into
 * RawMaterialItem objects, and onCreate formats each one with the pos_rawmaterial_row string from
 * its name, quantity text and threshold text.
 */
package com.ixsalia.product;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixsalia.db.bpartnercharge.ProductDao;
import com.ixsalia.db.entity.RawMaterialItem;
import com.ixsalia.diamond.R;
import com.ixsalia.ui.ActivityRoot;

import java.util.ArrayList;

/** 原料管理（设置 → 商品，开启原料时）：本店在售与售罄的原料（nFoodCategory 1），每行名称、库存与预警值。 */
public class RawMaterialListActivity extends ActivityRoot {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSetCustomTitle(R.layout.pos_rawmaterial_list);
        setTitleTextViewHideRightView(R.string.pos_setting_product_rawmaterial);
        ArrayList<String> rows = new ArrayList<>();
        for (RawMaterialItem item : loadRawMaterials()) {
            rows.add(getString(R.string.pos_rawmaterial_row, item.getName(), item.getQuantityText(), item.getThresholdText()));
        }
        ((ListView) findViewById(R.id.rawmaterial_list)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    private ArrayList<RawMaterialItem> loadRawMaterials() {
        ArrayList<RawMaterialItem> items = new ArrayList<>();
        ProductDao dao = new ProductDao(this);
        // The column order here fixes the cursor indexes 0 to 5 read below, so both must change
        // together.
        dao.setColumns("_id,sProductName,nStockQty,fSpareField1,nProductUnit,sProductDescription");
        // Keeps only nFoodCategory 1 rows with status 600001 or 600002 of the current shop, whose
        // id is bound as a parameter.
        dao.setWhere("nFoodCategory=1 and (nProductStatus=600001 or nProductStatus=600002) and nShopID=?", new String[]{dao.getShopId()});
        dao.setOrderBy("_id");
        // The try-with-resources closes the cursor and the finally closes the DAO, also when
        // reading throws.
        try (Cursor c = dao.query()) {
            while (c.moveToNext()) {
                items.add(new RawMaterialItem(c.getLong(0), c.getString(1), c.getDouble(2), c.getDouble(3), c.getLong(4), c.getString(5)));
            }
        } finally {
            dao.close();
        }
        return items;
    }
}
