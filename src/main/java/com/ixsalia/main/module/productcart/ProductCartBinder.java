/*
 * Turns POS cart entries into list rows: a product entry uses view type 0 and a time header uses
 * view type 1, and each type maps to a row layout for the normal screen or the dual screen. A
 * ProductCartItem can be built from a pending order product by copying its fields into a
 * PosActivityProductEntity. createAdapter returns a BindAdapter whose binder fills a fresh holder
 * for each row on every bind. The binder keeps one TableTimeCalculator, created when the time row
 * at position 0 is bound, and the timed product row at position 1 reads it. That timed branch also
 * changes the product's quantity and re-emits the cart list into the view model.
 */
package com.ixsalia.main.module.productcart;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;

import com.blankj.utilcode.util.SpanUtils;
import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.entity.AttributePriceRuleSetting;
import com.ixsalia.db.entity.PosActivityProductEntity;
import com.ixsalia.db.entity.ProductEntity;
import com.ixsalia.db.product.ShopProvider;
import com.ixsalia.db.promotion.entity.ProductPromotionEntity;
import com.ixsalia.diamond.R;
import com.ixsalia.main.PosActivityRootViewModel;
import com.ixsalia.main.TableTimeCalculator;
import com.ixsalia.pos.hold.PendingFullOrderDetail;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.StringUtils2;
import com.ixsalia.util.log.Logger2;

import app.rx.bind.adapter.BindAdapter;

import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Logic for binding cart data on POS page.
 * It composes product entities from pending order items,
 * binds cart items to their views,
 * and may push the updated item list back to the view model.
 */
public final class ProductCartBinder {
    /**
     * Maps a view type to a row layout for the normal screen; key 0 is a product row and key 1 a
     * time row, the same values createViewTypeResolver returns.
     */
    public static final Map<Integer, Integer> layoutIds = new HashMap<>();
    /**
     * Same keys as layoutIds, with the dual-screen layouts; createAdapter picks one map per
     * adapter.
     */
    public static final Map<Integer, Integer> dualScreenLayoutIds = new HashMap<>();

    static {
        layoutIds.put(0, R.layout.pos_activity_selected_item);
        layoutIds.put(1, R.layout.item_layout_selected_item_timeline);

        dualScreenLayoutIds.put(0, R.layout.pos_dualscreen_selected_item);
        dualScreenLayoutIds.put(1, R.layout.item_dual_layout_selected_item_timeline);
    }

    /**
     * Base type of every cart entry; createViewTypeResolver handles only its two nested subclasses
     * and throws for any other one.
     */
    public abstract static class CartItem {
        /**
         * A time header row; the binder formats its time and, at position 0, may show how long the
         * table has run.
         */
        public static class TimeCartItem extends CartItem {
            public final Date time;

            public TimeCartItem(Date time) {
                this.time = time;
            }
        }

        public static class ProductCartItem extends CartItem {
            public final PosActivityProductEntity product;

            @Override
            public String toString() {
                // Only the product name is included, which keeps log output short.
                return "ItemProduct{" +
                        "product=" + product.name +
                        '}';
            }

            public ProductCartItem(PosActivityProductEntity product) {
                this.product = product;
            }

            /**
             * Overload resolution picks this constructor only for a boxed Boolean argument; a
             * primitive true or false picks the boolean constructor below, which uses
             * toProductEntity instead of toPendingProductEntity.
             */
            public ProductCartItem(PendingFullOrderDetail.Product product, Boolean isOpenTable) {
                this.product = toPendingProductEntity(product, isOpenTable);
            }

            /**
             * Equivalent to passing false below: oid is copied and the entity is marked as from a
             * pending order, though toProductEntity still marks it as open-table.
             */
            public ProductCartItem(PendingFullOrderDetail.Product product) {
                this.product = toProductEntity(product,false);
            }

            public ProductCartItem(PendingFullOrderDetail.Product product, boolean isOpenTable) {
                this.product = toProductEntity(product,isOpenTable);
            }
        }

        /**
         * Lighter copy than toProductEntity: it skips the must, related, code and taste fields,
         * always copies oid and always sets the from-pending-order flag, and takes the open-table
         * flag from the argument. Its state is not read, so subclass constructors can call it
         * before their field is assigned.
         */
        PosActivityProductEntity toPendingProductEntity(PendingFullOrderDetail.Product pendingProduct, Boolean openTable) {
            // A new default-option price rule setting is built for each converted product.
            AttributePriceRuleSetting ruleSetting = new ShopProvider().withOption(new ShopProvider.DefaultOption()).build();
            // The pending category is cast to int, so any fractional part is dropped.
            PosActivityProductEntity productEntity = new PosActivityProductEntity(new ProductEntity(pendingProduct.id, pendingProduct.name, pendingProduct.name2,
                    pendingProduct.price, 0.0, 600001, pendingProduct.typeId, "", pendingProduct.memberPrice, "", (int) pendingProduct.category, 0.0), ruleSetting);
            // itemNo is copied only when present, so a null leaves the entity's own value.
            if (pendingProduct.itemNo != null) {
                productEntity.setsItemNo(pendingProduct.itemNo);
            }
            productEntity.setProductUnitEntity(pendingProduct.productUnitEntity);
            productEntity.setSpecificationId(pendingProduct.specificationId);
            productEntity.setProductDescription(pendingProduct.productDescription);
            productEntity.setScanorderItemId(pendingProduct.itemId);
            productEntity.setOrderStatus(pendingProduct.orderStatus);
            productEntity.setDateTime(pendingProduct.dateTime);
            productEntity.setOid(pendingProduct.oid);
            productEntity.setPack(pendingProduct.isPack);
            productEntity.setDeleteAll(pendingProduct.isDeleteAll);
            // Quantity and flags are set before calculationValueAmount, in the same order the
            // binder uses when it changes a timed quantity and recalculates.
            productEntity.setSalesVolumes(pendingProduct.qty);
            productEntity.setFromPendingOrder(true);
            productEntity.setOpenTable(openTable);
            productEntity.calculationValueAmount();
            productEntity.setTaxList(pendingProduct.taxList);
            return productEntity;
        }

        /**
         * Copies a pending order product into a cart entity, including required-item, relation and
         * taste-rule data; isOpenTable decides whether the order id and the pending-order flag are
         * kept.
         */
        public PosActivityProductEntity toProductEntity(PendingFullOrderDetail.Product pendingProduct, boolean isOpenTable) {
            AttributePriceRuleSetting ruleSetting = new ShopProvider().withOption(new ShopProvider.DefaultOption()).build();
            PosActivityProductEntity productEntity = new PosActivityProductEntity(new ProductEntity(pendingProduct.id, pendingProduct.name, pendingProduct.name2,
                    pendingProduct.price, 0.0, 600001, pendingProduct.typeId, "", pendingProduct.memberPrice, "", (int) pendingProduct.category, 0.0), ruleSetting);

            if (pendingProduct.itemNo != null) {
                productEntity.setsItemNo(pendingProduct.itemNo);
            }
            productEntity.setProductUnitEntity(pendingProduct.productUnitEntity);
            productEntity.setSpecificationId(pendingProduct.specificationId);
            productEntity.setProductDescription(pendingProduct.productDescription);
            productEntity.setMust(pendingProduct.must);
            productEntity.setMustType(pendingProduct.mustType);
            productEntity.setRelatedId(pendingProduct.relatedId);
            productEntity.code = pendingProduct.code;
            productEntity.setDeleteRelatedId(pendingProduct.deleteRelatedId);
            productEntity.setProductAttributeRuleEntities(pendingProduct.tastesEntities);

            productEntity.setScanorderItemId(pendingProduct.itemId);
            productEntity.setOrderStatus(pendingProduct.orderStatus);
            productEntity.setDateTime(pendingProduct.dateTime);
            // For an open table the oid stays unset and the pending-order flag stays false, so the
            // binder leaves the row enabled unless it is a meal-set product.
            if (!isOpenTable) {
                productEntity.setOid(pendingProduct.oid);
            }

            productEntity.setPack(pendingProduct.isPack);
            productEntity.setDeleteAll(pendingProduct.isDeleteAll);
            productEntity.setSalesVolumes(pendingProduct.qty);

            if (!isOpenTable) {
                productEntity.setFromPendingOrder(true);
            }
            // Set to true whatever isOpenTable is.
            productEntity.setOpenTable(true);
            productEntity.calculationValueAmount();
            productEntity.setTaxList(pendingProduct.taxList);
            // For category 3 the meal-set other amount is cleared after the amount is calculated.
            if (3 == productEntity.getCategory()) {
                productEntity.emptyMealSetProductOtherAmount();
            }
            return productEntity;
        }
    }

    /**
     * Created anew on every bind; the row views are looked up inside the ll_product child of the
     * bound view.
     */
    public static final class ProductItemHolder {
        public static final class ProductRowViews {
            public LinearLayout container;
            /**
             * product name text view
             */
            public TextView nameText;
            public TextView promotionText;
            public TextView attributeText;
            public TextView quantityText;
            public TextView amountText;

            /**
             * The view passed in must be a LinearLayout or the cast throws; the ids come from two
             * different R classes, so both layouts must define them.
             */
            public ProductRowViews(View view) {
                container = (LinearLayout) view;
                nameText = (TextView) view.findViewById(com.ixsalia.db.R.id.product_name);
                promotionText = (TextView) view.findViewById(R.id.tv_promotion_info);
                attributeText = (TextView) view.findViewById(com.ixsalia.db.R.id.attribute_name);
                quantityText = (TextView) view.findViewById(R.id.product_quantity);
                amountText = (TextView) view.findViewById(R.id.product_amount);
            }
        }

        public ProductRowViews row;

        public ProductItemHolder(View view) {
            RelativeLayout productView = (RelativeLayout) view;
            row = new ProductRowViews(view.findViewById(R.id.ll_product));
        }
    }

    /**
     * Holds the views of a time row; bind creates a new one each time.
     */
    public static final class TimeItemHolder {
        /**
         * container that holds time text view
         */
        public LinearLayout container;
        /**
         * text view of time
         */
        public TextView timeText;
        public View lineView;
        public TextView periodText;


        /**
         * The root of the time row layout must be a LinearLayout, since it is cast directly.
         */
        public TimeItemHolder(View view) {
            container = (LinearLayout) view;
            timeText = (TextView) container.findViewById(R.id.select_product_time);
            lineView = container.findViewById(R.id.ll_line);
            periodText = container.findViewById(R.id.tv_select_product_time_period);
        }
    }

    /**
     * Builds the cart adapter: colored false forces fixed text and line colors, isDualScreen picks
     * the layout map, and the text size comes from shop settings. viewModel supplies the business
     * type, the quantity-only flag and the cart list that the timed row re-emits.
     */
    public static BindAdapter<CartItem> createAdapter(Context context, PosActivityRootViewModel viewModel, boolean colored, boolean isDualScreen) {
        final BindAdapter<CartItem> adapter = new BindAdapter<CartItem>(isDualScreen ? dualScreenLayoutIds : layoutIds, createViewTypeResolver(),
                new BindAdapter.ItemBinder<CartItem>() {
                    //Time calculator
                    TableTimeCalculator timeCalculator = null;

                    @Override
                    @Nullable
                    public Disposable bind(BindAdapter<CartItem> adapter, final int position, @NonNull View view, View rootView) {
                        // The item type decides which holder is built; the view was inflated from
                        // the layout chosen by createViewTypeResolver for this position.
                        CartItem item = adapter.getItem(position);
                        // Called on every bind before any string or color lookup on context.
                        CommonUtil.prepareContext(context);
                        if (item instanceof CartItem.ProductCartItem) {
                            ProductItemHolder holder = new ProductItemHolder(view);
                            // When not colored, fixed colors replace the layout's colors for the
                            // product row texts.
                            if (!colored) {
                                holder.row.attributeText.setTextColor(context.getResources().getColor(com.ixsalia.db.R.color.flame_pea));
                                holder.row.amountText.setTextColor(context.getResources().getColor(com.ixsalia.db.R.color.mine_shaft_103));
                                holder.row.nameText.setTextColor(context.getResources().getColor(com.ixsalia.db.R.color.mine_shaft_103));
                                holder.row.quantityText.setTextColor(context.getResources().getColor(com.ixsalia.db.R.color.mine_shaft_103));
                            }

                            // A size of zero or less keeps the layout's sizes and height.
                            final int textSize = adapter.getTextSize();
                            if (textSize > 0) {
                                // Minimum height grows 4 per text-size step around 56 at size 18;
                                // for example size 14 gives 56 - 4 * 4 = 40 and size 20 gives 56 +
                                // 2 * 4 = 64.
                                holder.row.container.setMinimumHeight(56 - (18 - textSize) * 4);
                                holder.row.attributeText.setTextSize(textSize);
                                holder.row.amountText.setTextSize(textSize);
                                holder.row.nameText.setTextSize(textSize);
                                holder.row.quantityText.setTextSize(textSize);
                            }

                            PosActivityProductEntity product = ((CartItem.ProductCartItem) item).product;
                            // Rows from a pending order or belonging to a meal set are disabled.
                            holder.row.container.setEnabled(!product.isFromPendingOrder() && !product.isProductOfMealSet());
                            // -1 means no icon is drawn before the name.
                            int promotionIcon = -1;
                            final ProductPromotionEntity productPromotionEntity = product.getPosActivityProductPromotionEntity();
                            // For discount or gift promotions the icon is prepended to the name
                            // instead of using promotionText.
                            if (null == productPromotionEntity) {
                                holder.row.promotionText.setVisibility(View.GONE);
                            } else if (productPromotionEntity.isDiscountProduct()
                                    || productPromotionEntity.isDiscountPriceProduct()) {
                                promotionIcon = R.drawable.ic_main_product_discount;
                            } else if (productPromotionEntity.isGiftProduct()) {
                                promotionIcon = R.drawable.ic_main_product_gift;
                            } else {
                                holder.row.promotionText.setVisibility(View.GONE);
                            }

                            // The name span is built on nameText; any icon goes first, then the
                            // name.
                            SpanUtils spanUtils = SpanUtils.with(holder.row.nameText);

                            if (-1 != promotionIcon) {
                                spanUtils.appendImage(AppCompatResources.getDrawable(RootApplication.getInstance2(), promotionIcon),
                                        2);
                            }

                            // The coupon tag is appended before the pack tag is placed, so "Cola"
                            // becomes "[pack]Cola[coupon]" when both apply.
                            String productName = product.nameOfListShow;
                            if (product.isDyProductNotMealsetProduct()) {
                                productName += "[" + context.getString(com.ixsalia.vip.R.string.pos_tag_dy_coupon) + "]";
                            }
                            if (product.isPack()) {
                                String packTag = context.getString(R.string.pos_activity_pack);
                                // Names holding the "|-" marker keep it at the front with the pack
                                // tag after it: "|-Cola" becomes "|-[pack]Cola". replace strips
                                // every "|-" in the name, not only the first.
                                if (productName.indexOf("|-") >= 0) {
                                    productName = "|-" + "[" + packTag + "]" + productName.replace("|-", "");
                                } else {
                                    productName = "[" + packTag + "]" + productName;
                                }
                            }
                            Logger2.instance.log("@dev", "bindView productName-->" + productName + "--position-->" + position);
                            spanUtils.append(productName);
                            // create() builds the spannable and, because the builder was started
                            // with nameText, sets it as that view's text.
                            spanUtils.create();

                            // The attribute line is hidden when the rule names render as an empty
                            // string.
                            if (product.getAttributeRuleNames().toString().length() == 0) {
                                holder.row.attributeText.setVisibility(View.GONE);
                            } else {
                                holder.row.attributeText.setVisibility(View.VISIBLE);
                                holder.row.attributeText.setText(product.getAttributeRuleNames().toString());
                            }
                            // getValue() is unboxed to int, so the business type must be set
                            // before rows bind. Types 1, 2, 5, 6 and 7 show the amount string as
                            // is; any other type passes it through CommonUtil.formatAmount.
                            int category = viewModel.businessType.getValue();
                            if ((category == 1)
                                    || (category == 2)
                                    || (category == 6)
                                    || (category == 7)
                                    || (category == 5)) {
                                holder.row.amountText.setText(product.getAmountString());
                            } else {
                                holder.row.amountText.setText(CommonUtil.formatAmount(product.getAmountString()));
                            }

                            // Quantity-only mode hides the quantity column and writes "x" plus the
                            // quantity into the amount column, replacing the amount set above.
                            if (viewModel.isShowQuantityOnly()) {
                                String qty = "x" + product.getQuantity();
                                holder.row.quantityText.setVisibility(View.GONE);
                                holder.row.amountText.setText(qty);
                            } else {
                                holder.row.quantityText.setVisibility(View.VISIBLE);
                                // Only the product with ID 6 at position 1 is treated as a timed
                                // charge: it shows its unit price with a unit suffix, takes its
                                // quantity from timeCalculator, recalculates the amount and
                                // re-emits the cart list.
                                if ((position == 1) && (6 == product.ID)) {
                                    Logger2.instance.log("@dev", " calculation rule " + product.getTypeID());
                                    Logger2.instance.log("@dev", "startTime=" + product.getDateTime());
                                    // getDateTime is used as epoch milliseconds; timeCalculator is
                                    // the one created when the time row at position 0 was bound.
                                    double qty = timeCalculator.calculateQuantity(new Date(product.getDateTime()), product.getTypeID());
                                    holder.row.amountText.setText(StringUtils2.numberFormatter.formatGrouped(Double.valueOf(product.getPrice())) + context.getString(R.string.table_cost_unit));
                                    holder.row.quantityText.setText("x" + qty);
                                    product.setSalesVolumes(qty);
                                    Logger2.instance.log("@dev", "bindView qty=" + qty);
                                    product.calculationValueAmount();
                                    List<CartItem> productEntities = viewModel.cart.items.getList();
                                    // The same list is accepted again so subscribers of cart.items
                                    // see the new quantity and amount.
                                    viewModel.cart.items.accept(productEntities);
                                } else {
                                    // An unparsable quantity string leaves the quantity at 0,
                                    // shown as "x0.0".
                                    double quantity = 0;
                                    try {
                                        quantity = Double.parseDouble(product.getSalesVolumesString());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // A negative quantity is shown as positive with the amount
                                    // replaced by the retreat label; "-2" shows "x2.0".
                                    if (quantity < 0) {
                                        quantity = 0 - quantity;
                                        holder.row.amountText.setText(context.getString(com.ixsalia.vip.R.string.pos_retreat_food));
                                    }
                                    String qty = "x" + quantity;
                                    holder.row.quantityText.setText(qty);
                                }
                            }
                        } else if (item instanceof CartItem.TimeCartItem) {
                            // Time row: fixed colors apply when not colored, then the time is
                            // formatted.
                            TimeItemHolder holder = new TimeItemHolder(view);
                            if (!colored) {
                                holder.lineView.setBackgroundColor(context.getResources().getColor(com.ixsalia.db.R.color.alto_102));
                                holder.timeText.setTextColor(context.getResources().getColor(com.ixsalia.db.R.color.mine_shaft_103));
                                holder.periodText.setTextColor(context.getResources().getColor(com.ixsalia.db.R.color.mine_shaft_103));
                            }
                            // A new formatter is made per bind, with its pattern read from a
                            // string resource.
                            SimpleDateFormat format = new SimpleDateFormat(context
                                    .getString(com.ixsalia.vip.R.string.pos_pos_SimpleDateFormatHHMM));
                            Date date = ((CartItem.TimeCartItem) item).time;
                            holder.timeText.setText(format.format(date));
                            // Position 0 starts a new TableTimeCalculator each time it is bound.
                            // The period text shows only when table timing and showing the time
                            // length are both enabled; the separator line is hidden in every case.
                            if (position == 0) {
                                holder.lineView.setVisibility(View.GONE);
                                timeCalculator = new TableTimeCalculator();
                                if (AppConfiguration.ShopSettingsHolder().isTableTimingEnabled()
                                        && AppConfiguration.ShopSettingsHolder().isShowTableTimeLength()) {
                                    // The raw Pair's two parts fill the two placeholders of the
                                    // time-length template.
                                    Pair timeRangePair = timeCalculator.getTimeLength(date);
                                    holder.periodText.setVisibility(View.VISIBLE);
                                    holder.periodText.setText(context.getString(R.string.tv_table_time_length_template, timeRangePair.first, timeRangePair.second));
                                } else {
                                    holder.periodText.setVisibility(View.GONE);
                                }
                            } else {
                                holder.lineView.setVisibility(View.GONE);
                                holder.periodText.setVisibility(View.GONE);
                            }
                        }
                        // No subscription is made, so the adapter has nothing to dispose.
                        return null;
                    }
                }) {
            // Only product rows are enabled in the list; time headers are never enabled.
            @Override
            public boolean isEnabled(int position) {
                return getItem(position) instanceof CartItem.ProductCartItem;
            }
        };

        // The cart text size setting must parse as an int, or the adapter is never returned; bind
        // reads it back through getTextSize.
        adapter.setTextSize(Integer.parseInt(AppConfiguration.ShopSettingsHolder().getCartTextSize()));
        return adapter;
    }

    /**
     * Returns 0 for a product entry and 1 for a time entry, the keys of both layout maps; any
     * other CartItem subclass throws IllegalArgumentException naming the position.
     */
    public static BindAdapter.ViewTypeResolver<CartItem> createViewTypeResolver() {
        return new BindAdapter.ViewTypeResolver<CartItem>() {
            @Override
            public int getItemViewType(BindAdapter<CartItem> byPositionFunc, int position) {
                CartItem cartItem = byPositionFunc.getItem(position);
                if (cartItem instanceof CartItem.ProductCartItem) {
                    return 0;
                }
                if (cartItem instanceof CartItem.TimeCartItem) {
                    return 1;
                }
                throw new IllegalArgumentException("unknown item type at position " + position);
            }
        };
    }
}
