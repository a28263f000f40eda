package com.ixsalia.pos.settings;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsalia.diamond.R;
import com.ixsalia.ui.container.ViewBinder;

/**
 * The shop info step of the initial settings screen: the shop name row (an input) and the shop
 * type row (a value that opens the type picker).
 */
public class ShopInfoPanel extends ViewBinder<ViewGroup> {
    public InputRow shopNameRow = new InputRow(R.id.row_shop_name);
    public ValueRow shopTypeRow = new ValueRow(R.id.row_shop_type);

    public ShopInfoPanel(int layoutId) {
        super(layoutId);
    }

    /** A row with a text input. */
    public static class InputRow extends ViewBinder<ViewGroup> {
        public ViewBinder<EditText> input = new ViewBinder<EditText>(R.id.et_row_input);

        public InputRow(int layoutId) {
            super(layoutId);
        }
    }

    /** A row showing a picked value. */
    public static class ValueRow extends ViewBinder<ViewGroup> {
        public ViewBinder<TextView> value = new ViewBinder<TextView>(R.id.tv_row_value);

        public ValueRow(int layoutId) {
            super(layoutId);
        }
    }
}
