package com.ixsalia.ui.listview;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Map;

/** The rows of a FormListView (each a map of column name to text); the screen's subclass makes each row's view. */
public abstract class FormListAdapter extends BaseAdapter {
    protected final Context context;
    protected final FormListView listView;
    public List<Map<String, String>> dataList;

    public FormListAdapter(Context context, List<Map<String, String>> dataList, FormListView listView) {
        this.context = context;
        this.dataList = dataList;
        this.listView = listView;
    }

    /** Shows these rows. */
    public void setList(List<Map<String, String>> list) {
        dataList = list;
        notifyDataSetChanged();
    }

    /** As setList: the name the report screens call it by. */
    public void updateList(List<Map<String, String>> list) {
        setList(list);
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
