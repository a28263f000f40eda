/*
 * Describes a scrolling tag-print screen as a tree of view binders, each created with a layout
 * resource id. A preview group holds the tag preview text. A settings group holds rows for size,
 * header, footer, direction, quantity print mode, weight, price and print range, plus a test print
 * button. The binders are public fields, so callers reach a row directly, for example
 * settingsLayout.headerLayout.
 */
package com.ixsalia.print.usage.tag;

import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixsalia.diamond.R;
import com.ixsalia.ui.container.LeftEditHolder;
import com.ixsalia.ui.container.LeftRightTextHolder;
import com.ixsalia.ui.container.LeftToggleHolder;
import com.ixsalia.ui.container.ViewBinder;

public class TagPrintView extends ViewBinder<ScrollView> {
    /**
     * Both groups are built as field initializers, so they exist before the constructor body runs;
     * their ids come from the diamond module's resources.
     */
    public PreviewLayout previewLayout = new PreviewLayout(R.id.layout_preview);
    public SettingsLayout settingsLayout = new SettingsLayout(R.id.layout_settings);


    public TagPrintView(int resId) {
        super(resId);
    }


    public static class PreviewLayout extends ViewBinder<RelativeLayout> {
        public ViewBinder<TextView> previewText = new ViewBinder<>(R.id.tv_preview);// tag preview


        public PreviewLayout(int resId) {
            super(resId);
        }
    }


    public static class SettingsLayout extends ViewBinder<RelativeLayout> {
        public LeftRightTextHolder sizeLayout = new LeftRightTextHolder(R.id.layout_size);  // tag size
        public LeftEditHolder headerLayout = new LeftEditHolder(R.id.layout_header);        // header text
        public LeftEditHolder footerLayout = new LeftEditHolder(R.id.layout_footer);        // footer text
        /**
         * Toggle row for print direction, grouped with the header and footer edit rows above it.
         */
        public LeftToggleHolder directionLayout = new LeftToggleHolder(R.id.layout_direction);

        public LeftRightTextHolder printModeLayout = new LeftRightTextHolder(R.id.layout_print_mode);// qty print mode
        public LeftToggleHolder weightLayout = new LeftToggleHolder(R.id.layout_weight);// weight  show/not show
        public LeftToggleHolder priceLayout = new LeftToggleHolder(R.id.layout_price);// price show/not show

        /**
         * Text row that shows the chosen print range.
         */
        public LeftRightTextHolder printRangeLayout = new LeftRightTextHolder(R.id.layout_print_range);

        /**
         * This id is taken from com.ixsalia.db.R rather than the diamond R imported above, so it
         * must exist in that module's resources.
         */
        public ViewBinder<Button> testPrintButton = new ViewBinder<>(com.ixsalia.db.R.id.btn_test_print);

        public SettingsLayout(int resId) {
            super(resId);
        }
    }
}
