package com.ixsalia.ui;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import androidx.annotation.NonNull;

import com.ixsalia.infrastructure.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * ListPopupWindow of single-line text rows with a fixed width and height.
 */
public class ArrayPopupWindow extends ListPopupWindow {
    /**
     * 使用数组初始化 ListPopupWindow 的内容
     *
     * @param context  Context
     * @param data     数据
     * @param width    宽度
     * @param maxHeight 高度
     */
    public ArrayPopupWindow(Context context, @NonNull String[] data, int width, int maxHeight) {
        this(context, Arrays.asList(data), width, maxHeight);
    }

    @Override
    public void show() {
        super.show();
        if (getListView()!=null){
            // The list view exists only after super.show(), so the scroll bar is hidden
            // afterwards.
            getListView().setVerticalScrollBarEnabled(false);
        }
    }

    /**
     * 使用集合初始化 ListPopupWindow 的内容
     *
     * @param context  Context
     * @param data     集合
     * @param width    宽度
     * @param inheight 高度
     */
    public ArrayPopupWindow(Context context, @NonNull Collection<? extends CharSequence> data, int width, int inheight) {
        super(context);
        setWidth(width);
        setHeight(inheight);
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_more));
        // Copied into a growable list, so the adapter never works on the caller's collection or on
        // a fixed-size Arrays.asList list.
        List<CharSequence> tempData = new ArrayList<>();
        tempData.addAll(data);
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(context, R.layout.item_layout_simple_text, tempData);
        setAdapter(adapter);
    }
}
