/*
 * Passes each checked change of the cart's same-product display row to
 * ShoppingCartAreaStyleFragment.onSameProductBranchChecked, which records it as an unsaved edit.
 * Whether the change is allowed is left to RowLayoutHelper.
 */
package com.ixsalia.setting.productsyle;

import com.ixsalia.ui.view.RowLayoutHelper;
import com.ixsalia.ui.view.RowLayoutView;

public final class ShoppingCartRowCheckListener implements RowLayoutView.ToggleListener {
    private final ShoppingCartAreaStyleFragment fragment;

    public ShoppingCartRowCheckListener(ShoppingCartAreaStyleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(RowLayoutView v, boolean isChecked) {
        fragment.onSameProductBranchChecked(v, isChecked);
    }

    @Override
    public boolean onCheckedChanging(boolean checked) {
        return RowLayoutHelper.onCheckedChanging(this, checked);
    }
}
