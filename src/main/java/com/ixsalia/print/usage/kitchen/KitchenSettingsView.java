/*
 * Display callbacks the presenter drives: one setter per kitchen print setting, plus showPreview,
 * which receives the rendered preview lines and the current width.
 */
package com.ixsalia.print.usage.kitchen;

import com.ixsalia.print.model.PrintContent;

import java.util.ArrayList;

public interface KitchenSettingsView {
  void setBottom(String bottom);

  void setWidth(int w);

  void setCopies(int n);

  void setTopLines(int lines);

  void setBottomLines(int lines);

  void setFontSize(int fontSize);

  void setSplitProducts(boolean enabled);

  void setProductOneQty(boolean enabled);

  void setShowPrice(boolean enabled);

  void setShowAmount(boolean enabled);

  void setOrder(int order);

  void showPreview(ArrayList<PrintContent> preview, int w);
}
