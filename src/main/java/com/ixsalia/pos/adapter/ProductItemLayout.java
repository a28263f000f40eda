/*
 * Grid cell view that, when inflated from XML with attributes, fills itself with a product item
 * layout and keeps references to its stock, status, name, price and add-product text views.
 */
package com.ixsalia.pos.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsalia.diamond.R;

public class ProductItemLayout extends RelativeLayout {


    /**
     * Skips inflation, so all five text view fields stay null when the view is built in code.
     */
    public ProductItemLayout(Context context) {
        super(context);
    }

    public ProductItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.pos_main_gridview_item_10323, this);
        tvStockQty = (TextView) findViewById(R.id.tvStockQty);
        tvProductStatus = (TextView) findViewById(R.id.tvProductStatus);
        tvProductName = (TextView) findViewById(R.id.tvProductName);
        tvPrice = (TextView) findViewById(R.id.tvPrice);
        tvAddProduct = (TextView) findViewById(R.id.tvAddProduct);
    }

    private TextView tvStockQty;
    private TextView tvProductStatus;
    private TextView tvProductName;
    private TextView tvPrice;
    private TextView tvAddProduct;


}
