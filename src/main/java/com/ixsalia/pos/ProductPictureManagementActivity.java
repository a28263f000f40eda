/*
 * Lists the shop's products, filtered by food category and product status, with each row showing
 * its name and image; the list is loaded once when the screen opens. loadProducts reads three
 * columns into ProductPicture rows. An ArrayAdapter with its own getView binds them to recycled
 * item views and hands each image to the product image loader.
 */
package com.ixsalia.pos;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsalia.db.bpartnercharge.ProductDao;
import com.ixsalia.diamond.R;
import com.ixsalia.product.ProductImageLoader;
import com.ixsalia.ui.ActivityRoot;

import java.util.ArrayList;

/** 商品图片管理：本店在售与售罄的商品（含套餐），每行商品的图片（本地缓存的图片，无则默认图）与名称。 */
public class ProductPictureManagementActivity extends ActivityRoot {

    /** A product row: id, name and its images (T_PRODUCT.sImage). */
    static final class ProductPicture {
        final long id;
        final String name;
        final String image;

        ProductPicture(long id, String name, String image) {
            this.id = id;
            this.name = name;
            this.image = image;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSetCustomTitle(R.layout.pos_product_picture_management);
        setTitleTextViewHideRightView(R.string.pos_setting_product_picture);
        ((ListView) findViewById(R.id.product_picture_list)).setAdapter(new ArrayAdapter<ProductPicture>(this, 0, loadProducts()) {
            // The resource 0 passed to the adapter is never used, because this override inflates
            // its own row layout. A recycled convertView is rebound in full, name and image, so it
            // shows no earlier product.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.pos_product_picture_item, parent, false);
                ProductPicture product = getItem(position);
                ((TextView) row.findViewById(R.id.product_picture_name)).setText(product.name);
                ProductImageLoader.INSTANCE.loadProductImage((ImageView) row.findViewById(R.id.product_picture), null,
                        product.image, product.id, true, false);
                return row;
            }
        });
    }

    private ArrayList<ProductPicture> loadProducts() {
        ArrayList<ProductPicture> products = new ArrayList<>();
        ProductDao dao = new ProductDao(this);
        // The column order here fixes the cursor indexes read below: 0 is the id, 1 the name, 2
        // the image.
        dao.setColumns("_id,sProductName,sImage");
        // The shop id is bound as a query argument, not spliced into the SQL; rows of other shops
        // are left out.
        dao.setWhere("(nFoodCategory=0 or nFoodCategory=2) and (nProductStatus=600001 or nProductStatus=600002) and nShopID=?",
                new String[]{dao.getShopId()});
        dao.setOrderBy("_id");
        // The cursor closes with the try block, and the finally closes the DAO even if the query
        // or a read throws.
        try (Cursor c = dao.query()) {
            while (c.moveToNext()) {
                products.add(new ProductPicture(c.getLong(0), c.getString(1), c.getString(2)));
            }
        } finally {
            dao.close();
        }
        return products;
    }
}
