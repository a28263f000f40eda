/*
 * Shows the promotion types that can be created, in a three-column grid, above the list of
 * existing promotions. onCreate installs the layout and title bar, then initAdapters turns
 * parallel resource arrays into OrderItem entries and wires both lists. Tapping a type opens
 * PromotionCreateActivity to create a promotion of that type; tapping an existing promotion opens
 * it to view or edit, passing its id. onResume loads promotions again with a fresh
 * PromotionPresenter, and the list is replaced through showPromotionList, so it refreshes after
 * returning from the create screen.
 */
package com.ixsalia.promotion.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.promotion.entity.PromotionEntity;
import com.ixsalia.entity.OrderItem;
import com.ixsalia.promotion.R;
import com.ixsalia.promotion.adapter.PromotionIngListAdapter;
import com.ixsalia.promotion.adapter.PromotionTypeListAdapter;
import com.ixsalia.promotion.view.PromotionListView;
import com.ixsalia.promotion.presenter.PromotionPresenter;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.ViewUtils;
import com.ixsalia.ui.container.ActivityTitleBar;
import com.ixsalia.ui.container.IconTextHolder;
import com.ixsalia.ui.container.ViewBinder;
import com.ixsalia.util.helpers.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class PromotionListActivity extends ActivityRoot implements PromotionListView {
    PromotionListHolder holder;
    ActivityTitleBar titleBar;
    private Context context;

    //促销类型列表adapter
    private PromotionTypeListAdapter typeAdapter;
    private PromotionIngListAdapter ingAdapter;
    /**
     * Filled by initAdapters; item clicks on existing promotions also search it to find a type's
     * display name by id.
     */
    private ArrayList<OrderItem> typeList;
    /**
     * Starts empty and backs ingAdapter until showPromotionList swaps in new data.
     */
    private List<PromotionEntity> promotionList = new ArrayList<>();

    private PromotionPresenter presenter;

    private void initAdapters() {
        typeList = new ArrayList<>();
        String[] promotionTypeName = context.getResources().getStringArray(
                R.array.promotion_type_name);
        String[] promotionTypeCreate = context.getResources()
                .getStringArray(R.array.promotion_type_create);
        int[] promotionTypeId = context.getResources().getIntArray(
                R.array.promotion_type_id);
        TypedArray iconArray = context.getResources().obtainTypedArray(R.array.promotion_type_list_item_left_icon);
        // All four resource arrays are read with the same index i while the loop runs over the
        // names array, so the remark, id and icon arrays must be at least as long as the names.
        for (int i = 0; i < promotionTypeName.length; i++) {
            OrderItem.Builder orderItem = new OrderItem.Builder();
            orderItem.withName(promotionTypeName[i]);
            orderItem.withRemark(promotionTypeCreate[i]);
            // 图标资源id
            orderItem.withCode(iconArray.getResourceId(i, 0));
            orderItem.withType(promotionTypeId[i]);
            OrderItem item = orderItem.build();
            // 该模式下不显示充值赠送类型
            if (RootApplication.getDbHelper().getShopMode() == 1
                    && promotionTypeName[i].equals(context.getString(R.string.pos_promotion_recharge_gift_some))) {
                continue;
            }
            typeList.add(item);
        }
        // A TypedArray must be recycled after use; the loop no longer needs it here.
        iconArray.recycle();

        typeAdapter = new PromotionTypeListAdapter(typeList);
        typeAdapter.setEnableLoadMore(false);

        ingAdapter = new PromotionIngListAdapter(promotionList);
        ingAdapter.setEnableLoadMore(false);
        // 占位的title与blank
        View titleView = getLayoutInflater().inflate(R.layout.pos_promotion_ing_list_title, (ViewGroup) holder.listRecycler.getParent(), false);
        View blankView = getLayoutInflater().inflate(R.layout.pos_promotion_ing_list_blank, (ViewGroup) holder.listRecycler.getParent(), false);
        ingAdapter.addHeaderView(titleView);
        ingAdapter.setEmptyView(blankView);
        // Keeps the title header visible while the blank empty view is shown, instead of the empty
        // view alone.
        ingAdapter.setHeaderAndEmpty(true);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        holder.typeRecycler.setLayoutManager(layoutManager);
        holder.typeRecycler.setAdapter(typeAdapter);
        holder.listRecycler.setLayoutManager(new LinearLayoutManager(context));
        holder.listRecycler.setAdapter(ingAdapter);

        ingAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                // 查看/编辑促销活动
                boolean isSingleShop = RootApplication.getDbHelper().getShopMode() == 1;

                PromotionEntity entity = ingAdapter.getData().get(i);
                Intent intent = new Intent(PromotionListActivity.this, PromotionCreateActivity.class);
                int typeId = entity.getPromotionType();
                // Shop mode 1 with type 6 shows a toast and opens nothing.
                if (isSingleShop && typeId == 6) {
                    ToastUtils.INSTANCE.showResource(R.string.pos_mutiple_shop_not_allow_modify);
                } else {
                    intent.putExtra("promotionID", entity.getID());
                    intent.putExtra("typeId", typeId);
                    // There is no break, so if several types share the id the last name wins; a
                    // type dropped from typeList in initAdapters leaves typeName unset.
                    for (OrderItem type : typeList) {
                        if (type.getType() == typeId) intent.putExtra("typeName", type.getName());
                    }
                    startActivity(intent);
                }

            }
        });

    }


    private void loadPromotions() {
        // A new presenter per call; since onResume calls this, promotions reload each time the
        // activity comes to the front.
        presenter = new PromotionPresenter(this, this);
        presenter.loadPromotions();
    }

    private void setTypeClickListener() {
        typeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                // 点击新建促销活动
                OrderItem orderItem = typeAdapter.getData().get(i);
                Intent intent = new Intent(PromotionListActivity.this, PromotionCreateActivity.class);
                intent.putExtra("typeId", orderItem.getType());
                intent.putExtra("typeName", orderItem.getName());
                PromotionListActivity.this.startActivity(intent);
            }
        });
    }

    private void initView() {
        titleBar.titleText.setText(getString(R.string.pos_title_promotion));
        titleBar.helpButton.setVisibility(View.GONE);
        holder.listLayout.leftIcon.getView().setBackgroundColor(getResources().getColor(R.color.red_color_10500));
        holder.typeLayout.leftIcon.getView().setBackgroundColor(getResources().getColor(R.color.red_color_10500));
        holder.listLayout.text.getView().setText(R.string.pos_promotion_ing);
        holder.typeLayout.text.getView().setText(R.string.pos_promotion_type);
    }

    @Override
    public void setLoading(boolean loading) {

    }

    @Override
    public void showPromotionList(ArrayList<PromotionEntity> entities) {
        // Replaces the whole list rather than appending.
        ingAdapter.setNewData(entities);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any content is set, and PromotionListHolder.create sets the content view
        // next.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        holder = PromotionListHolder.create(this);
        titleBar = ActivityTitleBar.attachToActivity(this);
        // Must be assigned before initAdapters, which reads resources through it.
        context = this;
        initView();
        initAdapters();
        // Needs typeAdapter, so it runs after initAdapters has built it.
        setTypeClickListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadPromotions();
    }

    static class PromotionListHolder extends ViewBinder<ViewGroup> {

        public static final int LAYOUT = R.layout.activity_promotion_list;
        public IconTextHolder typeLayout = new IconTextHolder(R.id.layout_promotion_type);
        public IconTextHolder listLayout = new IconTextHolder(R.id.layout_promotion_list);
        RecyclerView typeRecycler, listRecycler;

        /**
         * The two recyclers are plain fields, looked up here directly; the IconTextHolder fields
         * are bound later by bindViews in create.
         */
        public PromotionListHolder(int flags, View contentView) {
            super(flags);
            typeRecycler = (RecyclerView) ViewUtils.findView(contentView, R.id.rcv_promotion_type);
            listRecycler = (RecyclerView) ViewUtils.findView(contentView, R.id.rcv_promotion_list);
        }

        /**
         * Inflates the layout, installs it as the activity's content view, then binds the holder
         * fields; the fields are usable only after this returns.
         */
        public static PromotionListHolder create(Activity activity) {
            View contentView = LayoutInflater.from(activity).inflate(LAYOUT, null);
            activity.setContentView(contentView);
            PromotionListHolder holder = new PromotionListHolder(android.R.id.content, contentView);
            holder.bindViews(contentView);
            return holder;
        }

    }
}
