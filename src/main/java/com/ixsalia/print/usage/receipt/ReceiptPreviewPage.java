/*
 * Maps the receipt settings screen's layout onto a tree of view binders, each built from a
 * resource id. A scrolling root holds a preview area with one text view, and a settings area with
 * one row per option plus a test print button. Each Row pairs a shared left label id with the
 * value view id given to it, typed by that value's widget class.
 */
package com.ixsalia.print.usage.receipt;

import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixsalia.diamond.R;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixsalia.ui.container.ViewBinder;
import com.ixsalia.ui.togglebutton.IconFontToggleButton;

public class ReceiptPreviewPage extends ViewBinder<ScrollView> {
    /**
     * Public, so screen code reaches nested views through chained fields such as
     * settings.widthRow.value.
     */
    public PreviewLayout preview = new PreviewLayout(R.id.layout_preview);

    public SettingsLayout settings = new SettingsLayout(R.id.layout_settings);

    public ReceiptPreviewPage(int resId) {
        super(resId);
    }

    public static class PreviewLayout extends ViewBinder<RelativeLayout> {
        public ViewBinder<TextView> text = new ViewBinder<TextView>(R.id.tv_preview);

        public PreviewLayout(int resId) {
            super(resId);
        }
    }

    public static class SettingsLayout extends ViewBinder<RelativeLayout> {
        /**
         * Most rows reuse item_layout_tv_right as their value id, so the row id is the only id
         * that differs between, for example, widthRow and copiesRow.
         */
        public Row<TextView> topLineRow = new Row<>(R.id.layout_top_lines, R.id.item_layout_tv_right);

        public Row<TextView> widthRow = new Row<>(R.id.layout_width, R.id.item_layout_tv_right);

        public Row<TextView> copiesRow = new Row<>(R.id.layout_copies, R.id.item_layout_tv_right);

        public Row<TextView> delayRow = new Row<>(R.id.layout_delay, R.id.item_layout_tv_right);

        public Row<TextView> logoRow = new Row<>(R.id.layout_logo, R.id.item_layout_tv_right);

        /**
         * The title and footer rows take typed text, so their value is an EditText with a
         * different value id.
         */
        public Row<EditText> titleRow = new Row<>(R.id.layout_header, R.id.item_layout_et_right);

        public Row<TextView> titleSizeRow = new Row<>(R.id.layout_title_size, R.id.item_layout_tv_right);

        public Row<TextView> fontSizeRow = new Row<>(R.id.layout_font_size, R.id.item_layout_tv_right);

        /**
         * The unit price row holds a toggle, and IconFontToggleButton has to extend TextView to
         * meet Row's type bound.
         */
        public Row<IconFontToggleButton> unitPriceRow = new Row<>(R.id.layout_show_unit_price, R.id.item_layout_cb_right);

        public Row<TextView> qrcodeRow = new Row<>(R.id.layout_qrcode, R.id.item_layout_tv_right);

        public Row<EditText> footerRow = new Row<>(R.id.layout_footer, R.id.item_layout_et_right);

        public Row<TextView> bottomLineRow = new Row<>(R.id.layout_bottom, R.id.item_layout_tv_right);

        public Row<TextView> columnRow = new Row<>(R.id.layout_column_name, R.id.item_layout_tv_right);

        /** The row that puts the default settings back (no value of its own). */
        public Row<TextView> resetRow = new Row<>(R.id.layout_reset, R.id.item_layout_tv_right);

        /**
         * This id comes from com.ixsalia.db.R, not the diamond R used by every other binder here;
         * keep the qualified name.
         */
        public ViewBinder<Button> testPrintButton = new ViewBinder<Button>(com.ixsalia.db.R.id.btn_test_print);

        public SettingsLayout(int resId) {
            super(resId);
        }
    }

    /**
     * One settings row, as the screen reads it: its label, its value view (a text, an edit text or
     * a toggle) and the row itself.
     */
    public static class Row<V extends TextView> extends ViewBinder<ViewGroup> {
        /**
         * Every row reads its label from the same child id.
         */
        public ViewBinder<TextView> label = new ViewBinder<>(R.id.item_layout_tv_left);
        public ViewBinder<V> value;

        public Row(int resId, int valueId) {
            super(resId);
            // The value binder is built here rather than at the field because its id arrives as a
            // constructor argument.
            value = new ViewBinder<>(valueId);
        }

        /**
         * Exposes the inherited getView result typed as a ViewGroup, for code that works on the
         * whole row rather than on its label or value.
         */
        public ViewGroup getRoot() {
            return getView();
        }
    }
}
