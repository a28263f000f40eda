/*
 * Binds the kitchen printer settings screen, a ScrollView whose id comes from the constructor, to
 * two nested RelativeLayout panels: a preview panel holding one text view, and a settings panel
 * with value rows, an editable footer row, option toggles and a test print button. Every child id
 * is fixed in a field initializer, so only the root id varies between instances.
 */
package com.ixsalia.print.usage.kitchen;

import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixsalia.diamond.R;
import com.ixsalia.ui.container.LeftEditHolder;
import com.ixsalia.ui.container.LeftRightTextHolder;
import com.ixsalia.ui.container.LeftToggleHolder;
import com.ixsalia.ui.container.ViewBinder;

public class KitchenPrintLayout extends ViewBinder<ScrollView> {
  /**
   * Both panel ids are fixed resource ids, unlike the root id passed to the constructor.
   */
  public PreviewLayout preview = new PreviewLayout(R.id.layout_preview);
  public SettingsLayout settings = new SettingsLayout(R.id.layout_settings);

  public KitchenPrintLayout(int id) {
    super(id);
  }

  public static class PreviewLayout extends ViewBinder<RelativeLayout> {
    public ViewBinder<TextView> previewText = new ViewBinder<>(R.id.tv_preview);

    public PreviewLayout(int id) {
      super(id);
    }
  }

  public static class SettingsLayout extends ViewBinder<RelativeLayout> {
    public LeftRightTextHolder widthField = new LeftRightTextHolder(R.id.layout_width);
    public LeftRightTextHolder copiesField = new LeftRightTextHolder(R.id.layout_copies);
    public LeftRightTextHolder topLinesField = new LeftRightTextHolder(R.id.layout_top_lines);
    /**
     * The footer is the only editable row; the other value rows are left and right text pairs.
     */
    public LeftEditHolder footerField = new LeftEditHolder(R.id.layout_footer);
    public LeftRightTextHolder bottomLinesField = new LeftRightTextHolder(R.id.layout_bottom_lines);
    public LeftRightTextHolder fontSizeField = new LeftRightTextHolder(R.id.layout_font_size);
    public LeftToggleHolder productOneQuantityCheck = new LeftToggleHolder(R.id.printer_product_one_quantity);
    public LeftToggleHolder showPriceCheck = new LeftToggleHolder(R.id.printer_show_price);
    public LeftToggleHolder showAmountCheck = new LeftToggleHolder(R.id.printer_show_amount);
    public LeftToggleHolder splitProductsCheck = new LeftToggleHolder(R.id.layout_split);
    public LeftRightTextHolder printOrderField = new LeftRightTextHolder(R.id.layout_print_order);
    /**
     * This id is taken from the com.ixsalia.db resource class rather than this module's own R.
     */
    public ViewBinder<Button> testPrintButton = new ViewBinder<>(com.ixsalia.db.R.id.btn_test_print);

    public SettingsLayout(int id) {
      super(id);
    }
  }
}
