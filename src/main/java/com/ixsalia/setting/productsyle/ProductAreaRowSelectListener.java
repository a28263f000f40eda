package com.ixsalia.setting.productsyle;

import com.ixsalia.ui.view.RowLayoutHelper;
import com.ixsalia.ui.view.RowLayoutView;

/**
 * Forwards a row toggle to ProductAreaStyleFragment.setShowVipPrice. Whether the change is allowed is
 * left to RowLayoutHelper.
 */
public final class ProductAreaRowSelectListener implements RowLayoutView.ToggleListener {
    private final ProductAreaStyleFragment fragment;

    public ProductAreaRowSelectListener(ProductAreaStyleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(RowLayoutView v, boolean isChecked) {
        fragment.setShowVipPrice(v, isChecked);
    }

    @Override
    public boolean onCheckedChanging(boolean checked) {
        return RowLayoutHelper.onCheckedChanging(this, checked);
    }
}
