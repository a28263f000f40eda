/*
 * Mediates between the kitchen print settings editor and its stored settings. load() reads a
 * KitchenPrintSettings from the store and pushes every field to the view, and each setter then
 * edits that in-memory copy. Range-checked setters reject bad values by returning false with
 * nothing changed, while accepted changes are mirrored to the view and followed by a rebuilt
 * preview. Nothing is persisted until save(), and hasChanges() compares against a fresh load.
 * load() must run before any setter, updateView, hasChanges or save, because settings starts null.
 */
package com.ixsalia.print.usage.kitchen;

import android.content.Context;

import com.ixsalia.pos.model.orders.SettleOrderDetail;
import com.ixsalia.print.PrintCore;
import com.ixsalia.print.PrintCore.PrintDataProvider;
import com.ixsalia.print.PrintCore.PrintDataProvider.Result;
import com.ixsalia.print.PrintCore.PrintDataProvider.Request;
import com.ixsalia.print.model.PrintJob;
import com.ixsalia.print.model.PrinterManager;
import com.ixsalia.print.printtype.PrintType;
import com.ixsalia.print.settings.PrintSettings;
import com.ixsalia.print.settings.PrintSettingsManager;
import com.ixsalia.print.usage.kitchen.settings.KitchenPrintSettings;
import com.ixsalia.print.usage.kitchen.settings.KitchenSettingsStore;

import java.util.List;

public class KitchenSettingsPresenter {
  /**
   * Null until load(). This is the working copy that every setter mutates and that save() writes.
   */
  private KitchenPrintSettings settings;
  private Context context;
  private KitchenSettingsView view;
  private KitchenSettingsStore store;

  public KitchenSettingsPresenter(Context context, KitchenSettingsView view) {
    this.context = context;
    this.view = view;

    // The store comes from a shared getInstance accessor, and PrintSettingsManager is initialized
    // here before any load or print.
    store = KitchenSettingsStore.getInstance(this.context);
    PrinterManager printerManager = PrinterManager.INSTANCE;
    PrintSettingsManager.init(this.context);
  }

  /**
   * Pattern shared by the range-checked setters: validate with the static KitchenPrintSettings
   * check, update settings, mirror to the view, then rebuild the preview. An invalid n returns
   * false and leaves settings, view and preview as they were.
   */
  public boolean setCopies(int n) {
    if (KitchenPrintSettings.isValidCopies(n)) {
      settings.setCopies(n);
      view.setCopies(n);
      refreshPreview();
      return true;
    }
    return false;
  }

  /**
   * Pushes every field to the view, then renders the preview from the store at the current width;
   * load() calls it so the view reflects what was just read.
   */
  public void updateView() {
    view.setWidth(settings.getWidth());
    view.setCopies(settings.getCopies());
    view.setTopLines(settings.getTopLines());
    view.setBottom(settings.getBottom());
    view.setBottomLines(settings.getBottomLines());
    view.setFontSize(settings.getFontSize());
    view.setSplitProducts(settings.isSplitProducts());
    view.setProductOneQty(settings.getProductOneQty());
    view.setShowPrice(settings.isShowPrice());
    view.setShowAmount(settings.isShowAmount());
    view.setOrder(settings.getOrder());
    view.showPreview(store.getPreview(settings), settings.getWidth());
  }

  /**
   * Boolean setters have no validation and always return true.
   */
  public boolean setSplitProducts(boolean split) {
    settings.setSplitProducts(split);
    view.setSplitProducts(split);
    refreshPreview();
    return true;
  }

  public boolean setTopLines(int n) {
    if (KitchenPrintSettings.isValidTopLine(n)) {
      settings.setTopLines(n);
      view.setTopLines(n);
      refreshPreview();
      return true;
    }
    return false;
  }

  public boolean setWidth(int w) {
    if (KitchenPrintSettings.isValidWidth(w)) {
      settings.setWidth(w);
      view.setWidth(w);
      refreshPreview();
      return true;
    }
    return false;
  }

  public void load() {
    settings = store.load();
    updateView();
  }

  /**
   * Updates the settings and the preview, but not the view's footer field.
   */
  public boolean setBottom(String bottom) {
    settings.setBottom(bottom);
    refreshPreview();
    return true;
  }

  public boolean setOrder(int order) {
    if (KitchenPrintSettings.isValidOrder(order)) {
      settings.setOrder(order);
      view.setOrder(order);
      refreshPreview();
      return true;
    }
    return false;
  }

  /**
   * Rebuilds the whole preview from the current settings on each change instead of patching it.
   */
  private void refreshPreview() {
    view.showPreview(store.getPreview(settings), settings.getWidth());
  }

  public boolean setShowAmount(boolean showAmount) {
    settings.setShowAmount(showAmount);
    view.setShowAmount(showAmount);
    refreshPreview();
    return true;
  }

  // Prints the sample order using the settings currently being edited.
  public void printTest() {
    PrintCore printCore = new PrintCore(context);
    // The anonymous PrintType's data provider ignores its request and returns the in-memory
    // settings, so the test print reflects unsaved edits.
    printCore.addPrintType(new PrintType(context) {
      @Override
      public PrintDataProvider getDataProvider() {
        return new PrintDataProvider() {
          @Override
          public Result provide(Request input) throws Exception {
            return new Result(settings);
          }
        };
      }
    });
    try {
      // Builds jobs for the built-in example order under three kitchen keys. Any exception from
      // building or printing is logged and swallowed, so the caller gets no failure signal.
      final List<PrintJob> jobs = printCore.getPrintJobs(SettleOrderDetail.EXAMPLE, "kitchen_port", "kitchen_total", "kitchen_slip_by_category");
      PrinterManager.INSTANCE.print(jobs);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public boolean setBottomLines(int n) {
    if (KitchenPrintSettings.isValidBottomLine(n)) {
      settings.setBottomLines(n);
      view.setBottomLines(n);
      refreshPreview();
      return true;
    }
    return false;
  }

  /**
   * Reads the store again on each call and relies on KitchenPrintSettings.equals. Returns true as
   * soon as any saved field differs from the working copy.
   */
  public boolean hasChanges() {
    final KitchenPrintSettings saved = store.load();
    return !settings.equals(saved);
  }

  /**
   * Persists the working copy; after this, hasChanges() returns false as long as the store reads
   * back an equal value.
   */
  public void save() {
    store.save((PrintSettings) settings);
  }

  public boolean setProductOneQty(boolean productOneQty) {
    settings.setProductOneQty(productOneQty);
    view.setProductOneQty(productOneQty);
    refreshPreview();
    return true;
  }

  public boolean setShowPrice(boolean showPrice) {
    settings.setShowPrice(showPrice);
    view.setShowPrice(showPrice);
    refreshPreview();
    return true;
  }

  public boolean setFontSize(int fontSize) {
    if (KitchenPrintSettings.isValidFontSize(fontSize)) {
      settings.setFontSize(fontSize);
      view.setFontSize(fontSize);
      refreshPreview();
      return true;
    }
    return false;
  }
}
