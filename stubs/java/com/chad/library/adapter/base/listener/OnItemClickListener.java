/*
 * Stand-in for BaseRecyclerViewAdapterHelper's listener.OnItemClickListener, which no registry serves: a touch
 * listener for a RecyclerView whose adapter is a BaseQuickAdapter; a tap on an item calls onSimpleItemClick
 * with the tapped child view where it is one that the item registered with addOnClickListener, else the item
 * view (a tapped child goes through onItemChildClick, which hands it on to onSimpleItemClick unless overridden);
 * a long press calls onItemLongClick. Own code.
 */
package com.chad.library.adapter.base.listener;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public abstract class OnItemClickListener implements RecyclerView.OnItemTouchListener {

    private GestureDetector gestureDetector;

    public abstract void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position);

    public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
    }

    /**
     * Unlike the library's OnItemClickListener, whose onItemChildClick does nothing by default, a
     * tap on a registered child view here still reaches onSimpleItemClick. It passes the child as
     * view rather than the item view.
     */
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        onSimpleItemClick(adapter, view, position);
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent ev) {
                    return tap(rv, ev);
                }

                @Override
                public void onLongPress(MotionEvent ev) {
                    View item = rv.findChildViewUnder(ev.getX(), ev.getY());
                    if (item != null && rv.getAdapter() instanceof BaseQuickAdapter) {
                        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) rv.getAdapter();
                        int position = rv.getChildViewHolder(item).getAdapterPosition() - adapter.getHeaderLayoutCount();
                        if (position >= 0) {
                            onItemLongClick(adapter, item, position);
                        }
                    }
                }
            });
        }
        gestureDetector.onTouchEvent(e);
        return false;
    }

    private boolean tap(RecyclerView rv, MotionEvent e) {
        View item = rv.findChildViewUnder(e.getX(), e.getY());
        if (item == null || !(rv.getAdapter() instanceof BaseQuickAdapter)) {
            return false;
        }
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) rv.getAdapter();
        RecyclerView.ViewHolder holder = rv.getChildViewHolder(item);
        int position = holder.getAdapterPosition() - adapter.getHeaderLayoutCount();
        if (position < 0) {
            return false;
        }
        View target = item;
        if (holder instanceof BaseViewHolder) {
            Rect rect = new Rect();
            for (int id : ((BaseViewHolder) holder).getChildClickViewIds()) {
                View child = item.findViewById(id);
                if (child != null && child.isShown() && child.getGlobalVisibleRect(rect)
                        && rect.contains((int) e.getRawX(), (int) e.getRawY())) {
                    target = child;
                    break;
                }
            }
        }
        if (target != item) {
            onItemChildClick(adapter, target, position);
        } else {
            onSimpleItemClick(adapter, target, position);
        }
        return true;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
