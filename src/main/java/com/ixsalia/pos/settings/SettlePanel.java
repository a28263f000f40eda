/*
 * Pairs a row container binder with a check box binder for each of the three settle approaches,
 * each found by its view id; the panel only binds views and holds no selection logic of its own.
 */
package com.ixsalia.pos.settings;

import android.view.ViewGroup;
import android.widget.CheckBox;

import com.ixsalia.diamond.R;
import com.ixsalia.ui.container.ViewBinder;

/**
 * The settle approach step of the initial settings screen: three approach rows, each with its
 * check mark.
 */
public class SettlePanel extends ViewBinder<ViewGroup> {
    /**
     * The check box binders below follow the same numbering, so approachN goes with
     * approachNCheck; a caller handling a row must update the matching check box itself.
     */
    public ViewBinder<ViewGroup> approach1 = new ViewBinder<ViewGroup>(R.id.ll_settle_approach1);
    public ViewBinder<ViewGroup> approach2 = new ViewBinder<ViewGroup>(R.id.ll_settle_approach2);
    public ViewBinder<ViewGroup> approach3 = new ViewBinder<ViewGroup>(R.id.ll_settle_approach3);
    public ViewBinder<CheckBox> approach1Check = new ViewBinder<CheckBox>(R.id.cb_settle_approach1);
    public ViewBinder<CheckBox> approach2Check = new ViewBinder<CheckBox>(R.id.cb_settle_approach2);
    public ViewBinder<CheckBox> approach3Check = new ViewBinder<CheckBox>(R.id.cb_settle_approach3);

    public SettlePanel(int layoutId) {
        super(layoutId);
    }
}
