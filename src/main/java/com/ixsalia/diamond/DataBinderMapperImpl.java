/*
 * Resolves this module's data-binding layouts. getDataBinder turns an inflated root view plus its
 * R.layout id into the matching binding class, getLayoutId turns a root tag back into that layout
 * id, and convertBrIdToString names a binding variable id. Both directions rely on the same eight
 * layouts, keyed once by R.layout id in INTERNAL_LAYOUT_ID_LOOKUP and once by tag string in
 * InnerLayoutIdLookup. A layout added to one table must therefore be added to the other and to the
 * switch. Layouts from other modules are not resolved here; collectDependencies lists the mappers
 * that cover them.
 */
package com.ixsalia.diamond;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ixsalia.diamond.databinding.ActivityAccelerationPackageBindingImpl;
import com.ixsalia.diamond.databinding.ActivityDouyinShopBindBindingImpl;
import com.ixsalia.diamond.databinding.ActivityPaymentDetailBindingImpl;
import com.ixsalia.diamond.databinding.ActivityProductUnitListBindingImpl;
import com.ixsalia.diamond.databinding.NewScanOrderItemBindingImpl;
import com.ixsalia.diamond.databinding.NewsOpenTableListBindingImpl;
import com.ixsalia.diamond.databinding.PosActivityDyCouponDialogBindingImpl;
import com.ixsalia.diamond.databinding.ProductScanorderNewsItemBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids run from 1 to 8 and serve only as switch labels. None may be 0, because
   * getDataBinder treats 0 as a layout this mapper does not know.
   */
  private static final int LAYOUT_ACTIVITYACCELERATIONPACKAGE = 1;

  private static final int LAYOUT_ACTIVITYDOUYINSHOPBIND = 2;

  private static final int LAYOUT_ACTIVITYPAYMENTDETAIL = 3;

  private static final int LAYOUT_ACTIVITYPRODUCTUNITLIST = 4;

  private static final int LAYOUT_NEWSCANORDERITEM = 5;

  private static final int LAYOUT_NEWSOPENTABLELIST = 6;

  private static final int LAYOUT_POSACTIVITYDYCOUPONDIALOG = 7;

  private static final int LAYOUT_PRODUCTSCANORDERNEWSITEM = 8;

  /**
   * Maps each R.layout id to its local id. Capacity 8 matches the eight entries put below, and a
   * duplicate key would overwrite an entry rather than add one.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(8);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.ixsalia.diamond.R.layout.activity_acceleration_package, LAYOUT_ACTIVITYACCELERATIONPACKAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.ixsalia.diamond.R.layout.activity_douyin_shop_bind, LAYOUT_ACTIVITYDOUYINSHOPBIND);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.ixsalia.diamond.R.layout.activity_payment_detail, LAYOUT_ACTIVITYPAYMENTDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.ixsalia.diamond.R.layout.activity_product_unit_list, LAYOUT_ACTIVITYPRODUCTUNITLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.ixsalia.diamond.R.layout.new_scan_order_item, LAYOUT_NEWSCANORDERITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.ixsalia.diamond.R.layout.news_open_table_list, LAYOUT_NEWSOPENTABLELIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.ixsalia.diamond.R.layout.pos_activity_dy_coupon_dialog, LAYOUT_POSACTIVITYDYCOUPONDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.ixsalia.diamond.R.layout.product_scanorder_news_item, LAYOUT_PRODUCTSCANORDERNEWSITEM);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 for a missing key, so a layout id from another module yields 0
    // and falls through to the null return.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only known layouts need a tag, but for them the root view must carry one; a missing tag is
      // an error rather than a null result.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts exactly one tag, the layout name wrapped as layout/<name>_0. For
      // example, layoutId R.layout.activity_payment_detail gives local id 3, and only the tag
      // layout/activity_payment_detail_0 yields an ActivityPaymentDetailBindingImpl.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYACCELERATIONPACKAGE: {
          if ("layout/activity_acceleration_package_0".equals(tag)) {
            return new ActivityAccelerationPackageBindingImpl(component, view);
          }
          // A tag with the wrong value, such as another layout's tag, is reported with the
          // received tag in the message instead of returning a wrong binding.
          throw new IllegalArgumentException("The tag for activity_acceleration_package is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDOUYINSHOPBIND: {
          if ("layout/activity_douyin_shop_bind_0".equals(tag)) {
            return new ActivityDouyinShopBindBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_douyin_shop_bind is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPAYMENTDETAIL: {
          if ("layout/activity_payment_detail_0".equals(tag)) {
            return new ActivityPaymentDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_payment_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPRODUCTUNITLIST: {
          if ("layout/activity_product_unit_list_0".equals(tag)) {
            return new ActivityProductUnitListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_product_unit_list is invalid. Received: " + tag);
        }
        case  LAYOUT_NEWSCANORDERITEM: {
          if ("layout/new_scan_order_item_0".equals(tag)) {
            return new NewScanOrderItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for new_scan_order_item is invalid. Received: " + tag);
        }
        case  LAYOUT_NEWSOPENTABLELIST: {
          if ("layout/news_open_table_list_0".equals(tag)) {
            return new NewsOpenTableListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for news_open_table_list is invalid. Received: " + tag);
        }
        case  LAYOUT_POSACTIVITYDYCOUPONDIALOG: {
          if ("layout/pos_activity_dy_coupon_dialog_0".equals(tag)) {
            return new PosActivityDyCouponDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for pos_activity_dy_coupon_dialog is invalid. Received: " + tag);
        }
        case  LAYOUT_PRODUCTSCANORDERNEWSITEM: {
          if ("layout/product_scanorder_news_item_0".equals(tag)) {
            return new ProductScanorderNewsItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for product_scanorder_news_item is invalid. Received: " + tag);
        }
      }
    }
    // Null is returned only for layout ids absent from INTERNAL_LAYOUT_ID_LOOKUP; every known id
    // either returns a binding or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
      int layoutId) {
    // In the multi-root form, a null or empty array returns null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked. For a known layout an untagged first view throws,
      // and every path that does not throw returns null.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag maps to 0, the same value used for an unknown tag.
    if (tag == null) {
      return 0;
    }
    // The HashMap holds Integer values, so a miss gives null, which becomes 0 instead of being
    // unboxed. For example, layout/new_scan_order_item_0 gives R.layout.new_scan_order_item.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Returns null for ids outside 0 to 15. Id 4 gives onClickPresenter, the one variable that
    // ActivityPaymentDetailBindingImpl.setVariable accepts.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 9 matches the nine mappers added, and each call builds new instances.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(9);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.ixsalia.eleme.DataBinderMapperImpl());
    result.add(new com.ixsalia.infrastructure.DataBinderMapperImpl());
    result.add(new com.ixsalia.opentable.DataBinderMapperImpl());
    result.add(new com.ixsalia.payment.DataBinderMapperImpl());
    result.add(new com.ixsalia.promotion.DataBinderMapperImpl());
    result.add(new com.ixsalia.scan_order_module.DataBinderMapperImpl());
    result.add(new com.ixsalia.takeaway.DataBinderMapperImpl());
    result.add(new com.ixsalia.vip.DataBinderMapperImpl());
    return result;
  }

  /**
   * This holder class builds its table on the first use of convertBrIdToString, not when the outer
   * mapper loads.
   */
  private static class InnerBrLookup {
    /**
     * Index 0, _all, stands for every variable; indices 1 to 15 are single variable names.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(17);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "tableDialogViewModel");
      sKeys.put(2, "areaDialogViewModel");
      sKeys.put(3, "areaEntity");
      sKeys.put(4, "onClickPresenter");
      sKeys.put(5, "isSelectID");
      sKeys.put(6, "tableListViewModel");
      sKeys.put(7, "tableEntity");
      sKeys.put(8, "payViewModel");
      sKeys.put(9, "barcodeViewModel");
      sKeys.put(10, "isShow");
      sKeys.put(11, "promotionEntity");
      sKeys.put(12, "vipDocEntity");
      sKeys.put(13, "scanOrderProductEntity");
      sKeys.put(14, "openTableNewsViewModel");
      sKeys.put(15, "scanOrderInfoEntity");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * This table is the reverse of INTERNAL_LAYOUT_ID_LOOKUP, keyed by tag. Its keys are the same
     * strings getDataBinder compares, and like InnerBrLookup it is filled on first use.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(8);

    static {
      sKeys.put("layout/activity_acceleration_package_0", com.ixsalia.diamond.R.layout.activity_acceleration_package);
      sKeys.put("layout/activity_douyin_shop_bind_0", com.ixsalia.diamond.R.layout.activity_douyin_shop_bind);
      sKeys.put("layout/activity_payment_detail_0", com.ixsalia.diamond.R.layout.activity_payment_detail);
      sKeys.put("layout/activity_product_unit_list_0", com.ixsalia.diamond.R.layout.activity_product_unit_list);
      sKeys.put("layout/new_scan_order_item_0", com.ixsalia.diamond.R.layout.new_scan_order_item);
      sKeys.put("layout/news_open_table_list_0", com.ixsalia.diamond.R.layout.news_open_table_list);
      sKeys.put("layout/pos_activity_dy_coupon_dialog_0", com.ixsalia.diamond.R.layout.pos_activity_dy_coupon_dialog);
      sKeys.put("layout/product_scanorder_news_item_0", com.ixsalia.diamond.R.layout.product_scanorder_news_item);
    }
  }
}
