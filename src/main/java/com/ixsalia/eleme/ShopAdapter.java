/*
 * BaseAdapter that shows each ShopItem as a CheckBox row and reports tick changes by position to a
 * ShopSelectListener; update swaps in a new list and redraws.
 */
package com.ixsalia.eleme;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import java.util.ArrayList;

/** The list of the shop's Eleme shops, each with a tick for sending its orders to this till. */
class ShopAdapter extends BaseAdapter {

    interface ShopSelectListener {
        void onShopChecked(int position, boolean select);
    }

    private ArrayList<ShopItem> shops;
    private final Context context;
    private final ShopSelectListener listener;

    ShopAdapter(ArrayList<ShopItem> shops, Context context, ShopSelectListener listener) {
        this.shops = shops;
        this.context = context;
        this.listener = listener;
    }

    void update(ArrayList<ShopItem> shops) {
        this.shops = shops;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list.
        return shops == null ? 0 : shops.size();
    }

    @Override
    public ShopItem getItem(int position) {
        return shops.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The shop's own id serves as the item id.
        return shops.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The root of the row layout must be a CheckBox, or the cast fails.
        CheckBox row = (CheckBox) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_eleme_shop, parent, false));
        ShopItem shop = shops.get(position);
        // Dropping the old listener before setChecked keeps a recycled row from firing
        // onShopChecked for its previous position while it is being rebound.
        row.setOnCheckedChangeListener(null);
        row.setText(shop.name);
        row.setChecked(shop.selected);
        // The listener gets only the position, so the caller must map it through the list that was
        // set last.
        row.setOnCheckedChangeListener((button, checked) -> listener.onShopChecked(position, checked));
        return row;
    }
}
