/*
 * Maps the print-tag screen's views to typed holders by resource ID. The holders form two groups:
 * a preview area that wraps the label view, and a settings panel with one holder per option row
 * plus a test-print button. Each nested group is a ViewBinder with its own root ID, and its
 * children are public fields. Callers reach a row by path, for example layout.settings.size.
 */
package com.ixsalia.print.usage.templatetag;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixsalia.diamond.R;
import com.ixsalia.template.LabelView;
import com.ixsalia.ui.container.LeftCenterTextHolder;
import com.ixsalia.ui.container.LeftEditHolder;
import com.ixsalia.ui.container.LeftRightTextHolder;
import com.ixsalia.ui.container.LeftToggleHolder;
import com.ixsalia.ui.container.ViewBinder;

public class PrintTagLayout extends ViewBinder<RelativeLayout> {
    /**
     * Both groups are created when the field initializers run, so they exist before the
     * constructor body. Only their root IDs are fixed at this point.
     */
    public PreviewLayout preview = new PreviewLayout(R.id.ll_preview);
    public SettingsLayout settings = new SettingsLayout(R.id.layout_settings);

    public PrintTagLayout(int rootViewId) {
        super(rootViewId);
    }
    
    public static class PreviewLayout extends ViewBinder<LinearLayout> {
        public ViewBinder<LabelView> labelView = new ViewBinder<>(R.id.tagLabelView);
        public PreviewLayout(int rootViewId) {
            super(rootViewId);
        }
    }
    
    public static class SettingsLayout extends ViewBinder<RelativeLayout> {
        /**
         * The holder type follows the control on each row. Text holders show a chosen value, edit
         * holders take typed input such as the footer, and toggle holders carry on/off options.
         */
        public LeftCenterTextHolder template = new LeftCenterTextHolder(R.id.layout_template);
        public LeftRightTextHolder size = new LeftRightTextHolder(R.id.layout_size);
        public LeftEditHolder header = new LeftEditHolder(R.id.layout_header);
        public LeftEditHolder footer = new LeftEditHolder(R.id.layout_footer);
        /**
         * Direction is a toggle because the presenter stores it as a boolean and maps it to a
         * rotate value of 1 or 0.
         */
        public LeftToggleHolder direction = new LeftToggleHolder(R.id.layout_direction);
        public LeftRightTextHolder printMode = new LeftRightTextHolder(R.id.layout_print_mode);
        public LeftToggleHolder weight = new LeftToggleHolder(R.id.layout_weight);
        public LeftToggleHolder price = new LeftToggleHolder(R.id.layout_price);
        public LeftToggleHolder time = new LeftToggleHolder(R.id.layout_time);
        /**
         * The print mode and print range rows are both plain text holders. PrintView receives
         * their labels crossed: range labels go to showPrintMode and mode labels go to
         * showPrintRange.
         */
        public LeftRightTextHolder printRange = new LeftRightTextHolder(R.id.layout_print_range);
        /**
         * The test-print button's ID comes from the com.ixsalia.db resources, not
         * com.ixsalia.diamond like the others.
         */
        public ViewBinder<Button> testPrintButton = new ViewBinder<>(com.ixsalia.db.R.id.btn_test_print);

        public SettingsLayout(int rootViewId) {
            super(rootViewId);
        }
    }
}
