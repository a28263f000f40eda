/*
 * Feeds a list view with the bound shops, one built-in single-text row per shop showing its name.
 */
package com.ixsalia.meituan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsalia.meituan.ShopAuthInfo;

import java.util.ArrayList;

/** The Meituan shops the shop is bound to, by name. */
public class MeituanListAdapter extends BaseAdapter {
    private ArrayList<ShopAuthInfo> shops;
    private final Context context;

    public MeituanListAdapter(ArrayList<ShopAuthInfo> shops, Context context) {
        this.shops = shops;
        this.context = context;
    }

    /**
     * Keeps the given list itself rather than a copy, so later changes to it show on the next
     * redraw.
     */
    public void setData(ArrayList<ShopAuthInfo> shops) {
        this.shops = shops;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return shops.size();
    }

    @Override
    public ShopAuthInfo getItem(int position) {
        return shops.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the ID, so an ID can point to a different shop after setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row can be cast to TextView because the rows here come only from
        // simple_list_item_1, whose root is a TextView.
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        row.setText(shops.get(position).shopName);
        return row;
    }
}
