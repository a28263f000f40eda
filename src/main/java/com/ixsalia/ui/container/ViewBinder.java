package com.ixsalia.ui.container;

import android.content.Context;
import android.view.View;

import java.lang.reflect.Field;

/**
 * Rootview 视图中 view 控件的 binder:
 * 子类以 ViewBinder 字段声明子控件的 id, 绑定时按 id 在根视图中查找并递归绑定
 */
public class ViewBinder<V extends View> {
    protected final int layoutId;
    protected V boundView;

    public ViewBinder(int layoutId) {
        this.layoutId = layoutId;
    }

    /**
     * Only public fields, inherited ones included, are walked; private and package fields holding
     * binders are left to bindDeclaredViews. A nested holder whose id is missing gets a null root
     * and throws on its own child lookups.
     */
    public void bindViews(View rootView) {
        // The cast is unchecked, so a wrong view type shows up only where getView() is used.
        this.boundView = (V) rootView;
        for (Field binder : this.getClass().getFields()) {
            Object value = null;
            try {
                // A public field of a private nested binder: ART reads it as it is, the JVM only
                // once it is made accessible.
                binder.setAccessible(true);
                value = binder.get(this);
            } catch (IllegalAccessException e) {
            }
            // Null fields and fields that are not binders are ignored.
            if (value instanceof ViewBinder) {
                ViewBinder viewBinder = (ViewBinder) value;
                // 所有 binder 绑定 view
                viewBinder.bindViews(boundView.findViewById(viewBinder.getLayoutId()));
            }
        }
    }

    /**
     * declared view binder fields
     */
    public void bindDeclaredViews(View rootView) {
        this.boundView = (V) rootView;
        // getDeclaredFields covers every field of the concrete class but none of its superclasses.
        // setAccessible lets private fields be read.
        for (Field binder : this.getClass().getDeclaredFields()) {
            Object value = null;
            try {
                binder.setAccessible(true);
                value = binder.get(this);
            } catch (IllegalAccessException e) {
            }
            if (value instanceof ViewBinder) {
                ViewBinder viewBinder = (ViewBinder) value;
                // 所有 binder 绑定 view
                viewBinder.bindDeclaredViews(boundView.findViewById(viewBinder.getLayoutId()));
            }
        }
    }

    public V getView() {
        return boundView;
    }

    /**
     * Valid only after binding. Before that boundView is null and this throws.
     */
    public Context getContext() {
        return boundView.getContext();
    }

    public int getLayoutId() {
        return layoutId;
    }
}
