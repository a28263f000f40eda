/*
 * Handles the product sell-off flow in the product pool. A numeric dialog edits a product's or
 * specification's quantity. Confirming or cancelling writes the quantity and sell-off flag to
 * local databases, updates the cart in the root view model and queues a sync record. When the item
 * is not yet sold off, a background server request refreshes its stock and writes it locally.
 * indexOfProduct finds the cart row that both dialog callbacks update or remove.
 */
package com.ixsalia.main.module.productpool;

import android.annotation.SuppressLint;
import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.DbQueryHelper;
import com.ixsalia.db.entity.AttributePriceRuleSetting;
import com.ixsalia.db.entity.PosActivityProductEntity;
import com.ixsalia.db.entity.ProductEntity;
import com.ixsalia.db.productext.ChargeRecordDb;
import com.ixsalia.db.productext.ProductExtDb;
import com.ixsalia.db.sync.DbSyncHelper;
import com.ixsalia.db.sync.DbSyncHelper2;
import com.ixsalia.diamond.R;
import com.ixsalia.main.PosActivityRootViewModel;
import com.ixsalia.main.module.productcart.ProductCartBinder;
import com.ixsalia.pos.NumberInputDialog;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.ui.dialog.SelectDialog;
import com.ixsalia.ui.dialog.SelectDialog2;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.network.HttpClient2;
import com.ixsalia.util.network.model.LqkResponse;
import com.ixsalia.util.numeral.JsonUtil;
import app.jaldevia.TrackLogger;
import app.task.TaskExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ProductPoolHelper {


    /**
     * 同步商品库存
     */
    public static void syncProductStock(Activity activity, final ProductEntity product) {
        // Runs on the TaskExecutor rather than the calling thread, so the product's quantity
        // changes some time after this method returns.
        TaskExecutor.getInstance().execute(() -> {
            try {
                JSONObject json = new JSONObject();
                json.put("shop_id", DbQueryHelper.INSTANCE.getDbHelper().getShopId());
                json.put("user_name", DbQueryHelper.INSTANCE.getDbHelper().getUserName());
                json.put("password", DbQueryHelper.INSTANCE.getDbHelper().getPassword());
                json.put("version", "1");
                json.put("productID", product.ID);
                LqkResponse result = HttpClient2.INSTANCE.postEncrypted(
                        json.toString(),
                        ServerUrls.INSTANCE.searchOneProductInfo(),
                        1
                );

                // 日志中不记录密码
                JSONObject logRequest = new JSONObject(json.toString());
                logRequest.put("password", "******");
                TrackLogger.INSTANCE.trackInfoLog("requestStock", (Object) ("request:" + logRequest.toString() + " ; response:" + result));
                // The stock is written only on a successful response. A failed response appears
                // only in the log entry above.
                if (result.isResult()) {
                    final Map data = JsonUtil.jsonToMap(result.getMessage());
                    final double stockQty = CommonUtil.toDouble(data.get("nStockQty"));
                    product.setQuantity(stockQty);
                    ChargeRecordDb db = new ChargeRecordDb(activity);
                    // Stores the server stock as the product's local quantity and returns an ID,
                    // which is only logged here.
                    final String strUUID = db.updateQuantity(product.ID, product.name, stockQty);
                    db.close();
                    TrackLogger.INSTANCE.trackInfoLog("updateQtyWithoutDoc result ", (Object) strUUID);
                }
            } catch (Exception e) {
                // Any error, whether JSON, network or database, is logged and swallowed, and the
                // caller is never told.
                TrackLogger.INSTANCE.trackInfoLog("requestStock Exception ", (Object) e.toString());
            }
        });
    }


    /**
     * 弹出沽清小键盘
     *
     * @param sellOffProduct 选中的规格商品，可为空
     */
    public static void showSellOffDialog(FragmentActivity activity, PosActivityRootViewModel posRoot, ProductEntity product, ProductEntity sellOffProduct) {
        String title = product.name;
        // The specification name is appended unless the product is a cart entity. For example,
        // "Tea" with specification "Large" gives the title "Tea-Large".
        if (sellOffProduct != null && !(product instanceof PosActivityProductEntity)) {
            title += "-" + sellOffProduct.name;
        }
        NumberInputDialog dialog = new NumberInputDialog(activity,
                8194 /* InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL */,
                title);
        double value = 0.0;
        // A given specification takes precedence over the product. The dialog is preset with the
        // current quantity only when the target is already sold off. Otherwise the preset stays
        // 0.0 and a background stock refresh starts, so the refreshed quantity is later read as
        // oldQty on confirm.
        if (sellOffProduct != null) {
            if (sellOffProduct.isSellOff) {
                dialog.setConfirmText(activity.getString(R.string.pos_sell_off_diglog_sure_button_title));
                dialog.setCancelText(activity.getString(R.string.pos_sell_off_diglog_cancel_button_title));
                value = sellOffProduct.quantity;
            } else {
                syncProductStock(activity, sellOffProduct);
            }
        } else {
            if (product.isSellOff) {
                dialog.setConfirmText(activity.getString(R.string.pos_sell_off_diglog_sure_button_title));
                dialog.setCancelText(activity.getString(R.string.pos_sell_off_diglog_cancel_button_title));
                value = product.quantity;
            } else {
                syncProductStock(activity, product);
            }
        }
        dialog.setPresetValue(String.valueOf(value));
        dialog.setListener(new NumberInputDialog.NumberInputListener() {
            @Override
            @SuppressLint("WrongConstant")
            public void onInput(String value) {
                // Double.parseDouble throws on text that is not a number, so the dialog must
                // return numeric text.
                double dq = Double.parseDouble(value);
                long productId;
                double oldQty;
                ProductEntity sellEntity;
                // The specification is the target when present, otherwise the product itself. Its
                // quantity before the edit is passed as oldQty alongside the new value.
                if (sellOffProduct != null) {
                    sellEntity = sellOffProduct;
                    productId = sellOffProduct.ID;
                    oldQty = sellOffProduct.quantity;
                } else {
                    sellEntity = product;
                    productId = product.ID;
                    oldQty = product.quantity;
                }
                ChargeRecordDb db = new ChargeRecordDb(activity);
                final String strUUID = db.updateQuantity(productId, sellEntity.name, dq, oldQty);
                db.close();
                // Inverts the target's current flag, so an item that was not sold off is saved
                // with true.
                boolean isSellOff = !sellEntity.isSellOff;
                ProductExtDb pedb = new ProductExtDb(activity);
                // The result decides the sync kind further down: 0 gives 1, and any other value
                // gives 2.
                int intResult = pedb.saveRecord("" + productId, 0.0, 1, isSellOff);
                pedb.close();

                // The parent product always takes the new quantity and the sold-off flag, even
                // when a specification was edited.
                product.setQuantity(dq);
                product.setSellOff(true);
                // The cart is refreshed before indexOfProduct so that the lookup sees the current
                // rows.
                posRoot.refreshCart();
                int indexOfCartItem = indexOfProduct(product, posRoot);
                if (sellOffProduct != null) {
                    sellOffProduct.setSellOff(true);
                    posRoot.productCart.updateProduct(product, sellOffProduct.ID, dq);
                }
                // An existing row is replaced by a cart entity built with the shop's current
                // attribute price rules, then selected. Otherwise the product is added with an
                // empty list and the specification ID, or 0L when there is none.
                if (indexOfCartItem >= 0) {
                    posRoot.productCart.updateProduct(new PosActivityProductEntity(product, new AttributePriceRuleSetting(AppConfiguration.getShopSettingsHolder().getSettings())), indexOfCartItem, dq);
                    posRoot.productCart.selectItem(indexOfCartItem);
                } else {
                    posRoot.productCart.addProduct(product, new ArrayList<>(), sellOffProduct != null ? sellOffProduct.ID : 0L);
                }
                posRoot.productCart.refreshView();
                // Queues the product change with the ID returned by the quantity update, so the
                // sync carries that quantity record.
                DbSyncHelper.INSTANCE.enqueueDbInfo(DbSyncHelper2.INSTANCE.createProductInfo("" + productId, 2, null, Integer.valueOf(intResult == 0 ? 1 : 2), strUUID, Integer.valueOf(1)), true);
            }

            @Override
            public void onCancel() {
                // Cancelling does nothing unless the product or the chosen specification is
                // currently sold off.
                if (!product.isSellOff && (sellOffProduct == null || !sellOffProduct.isSellOff)) {
                    return;
                }
                long productId = sellOffProduct != null ? sellOffProduct.ID : product.ID;
                ProductExtDb pedb = new ProductExtDb(activity);
                // Saves the record with 0 and false, which clears the sell-off state set on
                // confirm.
                int intResult = pedb.saveRecord("" + productId, 0.0, 0, false);
                pedb.close();
                if (sellOffProduct != null) {
                    sellOffProduct.setSellOff(false);
                }
                product.setSellOff(false);
                posRoot.refreshCart();
                int indexOfCartItem = indexOfProduct(product, posRoot);
                // Removes the row found by indexOfProduct, which is -1 when no row matches.
                posRoot.productCart.removeProduct(indexOfCartItem, activity);
                // Selects the last remaining row. An empty cart yields -1.
                posRoot.productCart.selectItem(posRoot.productCart.items.getList().size() - 1);
                posRoot.productCart.refreshView();
                // Same sync as on confirm, but with a null ID because no quantity record was
                // written.
                DbSyncHelper.INSTANCE.enqueueDbInfo(DbSyncHelper2.INSTANCE.createProductInfo("" + productId, 2, null, Integer.valueOf(intResult == 0 ? 1 : 2), null, Integer.valueOf(1)), true);
            }
        });
        dialog.show();
    }

    /**
     * 弹出规格选择框，选中规格后显示沽清小键盘
     */
    public static void showSpecificationDialog(FragmentActivity activity, PosActivityRootViewModel posRoot, ProductEntity product) {
        ArrayList<ProductEntity> specificationEntities = product.getSpecificationEntities();
        // Each choice in the list opens the sell-off dialog with the chosen specification as the
        // target.
        new SelectDialog<>(activity, specificationEntities, new SelectDialog.SelectListener<ProductEntity>() {
            @Override
            public void onSelected(SelectDialog2 dialog, int position, ProductEntity entity) {
                ProductPoolHelper.showSellOffDialog(activity, posRoot, product, entity);
            }
        }).show();
    }


    /**
     * Returns the index of the last cart row that matches the product, or -1 when none does.
     */
    public static int indexOfProduct(ProductEntity product, PosActivityRootViewModel posRoot) {
        int indexOfCartItem = -1;
        // Iterates over a copy, so the loop works on a snapshot of the cart list.
        List<?> cartItems = new ArrayList<>(posRoot.productCart.items.getList());
        for (int i = 0; i < cartItems.size(); i++) {
            // Every cart item is cast to ProductCartItem, so the list must hold only that type.
            ProductEntity dbProduct = ((ProductCartBinder.CartItem.ProductCartItem) cartItems.get(i)).product;
            // The searched product decides the rule, not the cart row. For example, ID 7 with
            // specification 3 against rows [7/1, 7/3] returns 1.
            if (product.getSpecificationEntities() != null && !product.getSpecificationEntities().isEmpty()) {
                //规格商品：按商品ID和规格ID匹配
                if (dbProduct.ID == product.ID && dbProduct.getSpecificationId() == product.getSpecificationId()) {
                    // There is no break, so a later duplicate overrides an earlier match.
                    indexOfCartItem = i;
                }
            } else {
                //单个商品：按商品ID匹配
                if (dbProduct.ID == product.ID) {
                    indexOfCartItem = i;
                }
            }
        }
        return indexOfCartItem;
    }

}
