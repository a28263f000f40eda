package com.ixsalia.ui.container;

import android.view.View;

/**
 * A view binder whose holder is bound from its root view with init(root): each public container field finds its
 * view by its id under the root (ViewBinder.bindViews); getView() is the bound view.
 */
public class ViewContainer<V extends View> extends ViewBinder<V> {

    public ViewContainer(int viewId) {
        super(viewId);
    }

    public void init(View root) {
        bindViews(root);
    }
}
