package com.ixsalia.print.usage.receipt;

import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixsalia.diamond.R;
import com.ixsalia.ui.container.LeftEditHolder;
import com.ixsalia.ui.container.LeftToggleHolder;
import com.ixsalia.ui.container.LeftRightTextHolder;
import com.ixsalia.ui.container.ViewBinder;

/**
 * Binds the scroll view that holds two sibling panes, the preview and the settings, each found by
 * its resource id.
 */
public class ReceiptPreviewPage extends ViewBinder<ScrollView> {
    public PreviewLayout previewLayout = new PreviewLayout(R.id.layout_preview);

    public SettingsLayout settingsLayout = new SettingsLayout(R.id.layout_settings);

    public ReceiptPreviewPage(int resId) {
        super(resId);
    }

    public static class PreviewLayout extends ViewBinder<RelativeLayout> {
        public ViewBinder<TextView> previewText = new ViewBinder<TextView>(R.id.tv_preview);

        public PreviewLayout(int resId) {
            super(resId);
        }
    }

    public static class SettingsLayout extends ViewBinder<RelativeLayout> {
        public LeftRightTextHolder topLinesLayout = new LeftRightTextHolder(R.id.layout_top_lines);

        public LeftRightTextHolder widthLayout = new LeftRightTextHolder(R.id.layout_width);

        public LeftRightTextHolder copiesLayout = new LeftRightTextHolder(R.id.layout_copies);

        public LeftRightTextHolder delayLayout = new LeftRightTextHolder(R.id.layout_delay);

        public LeftRightTextHolder logoLayout = new LeftRightTextHolder(R.id.layout_logo);

        public LeftEditHolder headerLayout = new LeftEditHolder(R.id.layout_header);

        public LeftRightTextHolder titleSizeLayout = new LeftRightTextHolder(R.id.layout_title_size);

        public LeftRightTextHolder fontSizeLayout = new LeftRightTextHolder(R.id.layout_font_size);

        /**
         * This is the only on/off setting, so it takes a toggle holder; header and footer take
         * edit holders for free text, the rest use left/right text rows.
         */
        public LeftToggleHolder showUnitPriceLayout = new LeftToggleHolder(R.id.layout_show_unit_price);

        public LeftRightTextHolder qrcodeLayout = new LeftRightTextHolder(R.id.layout_qrcode);

        public LeftEditHolder footerLayout = new LeftEditHolder(R.id.layout_footer);

        public LeftRightTextHolder bottomLayout = new LeftRightTextHolder(R.id.layout_bottom);

        public LeftRightTextHolder columnNameLayout = new LeftRightTextHolder(R.id.layout_column_name);

        /**
         * This id comes from com.ixsalia.db.R, not the diamond R used by every other binder here;
         * keep the qualified name.
         */
        public ViewBinder<Button> testPrintButton = new ViewBinder<Button>(com.ixsalia.db.R.id.btn_test_print);

        public SettingsLayout(int resId) {
            super(resId);
        }
    }

}
