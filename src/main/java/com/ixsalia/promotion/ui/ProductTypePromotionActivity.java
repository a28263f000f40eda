/*
 * Lets the user mark which product types a promotion applies to, then returns the choice to the
 * caller. onCreate reads the types chosen earlier from the "selectData" extra, builds the list and
 * a quit dialog, and then asks ProductTypeLoader to load types. Loaded types come back through
 * setProductTypes, which appends them to the adapter. Tapping a row flips its isSupportPromotion
 * flag, and save() returns the flagged types as the result; back opens the quit dialog instead of
 * leaving at once.
 */
package com.ixsalia.promotion.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.ixsalia.basic.LQKVersion;
import com.ixsalia.db.entity.ProductTypeEntity;
import com.ixsalia.promotion.R;
import com.ixsalia.promotion.adapter.PromotionProductTypeAdapter;
import com.ixsalia.promotion.view.ProductTypeListView;
import com.ixsalia.promotion.presenter.ProductTypeLoader;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.dialog.ConfirmDialog;
import com.ixsalia.util.StartActivityClickListener;
import com.ixsalia.util.helpers.ToastUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * note: 选择促销的商品类型
 */
public class ProductTypePromotionActivity extends ActivityRoot implements ProductTypeListView {

    private RecyclerView recyclerView;
    /**
     * Backing list handed to the adapter in initView; loaded types are added to the adapter later
     * through setProductTypes.
     */
    private List<ProductTypeEntity> productTypes = new ArrayList<>();
    /**
     * Types chosen earlier, read from the launching intent; both the adapter (addTypes) and the
     * loader receive it.
     */
    private List<ProductTypeEntity> selectedTypes;
    private PromotionProductTypeAdapter productTypeAdapter;
    private ProductTypeLoader presenter;
    private ConfirmDialog quitDialog;

    private void loadData() {
        // The loader is created on first use only, so later calls reuse the same instance.
        if (presenter == null) {
            presenter = new ProductTypeLoader(this, this);
        }
        presenter.loadProductTypes(selectedTypes);
    }

    private void setupQuitDialog() {
        // Confirm leaves without setting a result; cancel runs save(), which keeps the screen open
        // when no type is flagged.
        quitDialog = new ConfirmDialog(this, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                finish();
            }

            @Override
            public void onCancel() {
                save();
            }

            @Override
            public void onExtra() {
            }
        });
        quitDialog.setTitle(getString(R.string.pos_quit_save_hint_dialog_title));
        quitDialog.setLinkedMessage(getString(R.string.pos_quit_save_hint_dialog_msg));
        quitDialog.setRightButtonText(getString(R.string.pos_quit_save_hint_dialog_sure));
        quitDialog.setButtonLabel(getString(R.string.pos_quit_save_hint_dialog_cancel));
    }

    private void initView() {
        recyclerView = findViewById(R.id.body);
        //创建没有数据的时候显示的view
        View noDataView = getActivity().getLayoutInflater().inflate(R.layout.promotion_product_type_nodata, null, false);
        // Tapping the empty view opens the activity that LQKVersion resolves for "productList".
        // The version names no product list screen here (none is in the build): the view then opens nothing.
        Class<?> productList = LQKVersion.getActivityClass("productList");
        if (productList != null) {
            noDataView.findViewById(R.id.nodata).setOnClickListener(new StartActivityClickListener(this, productList));
        }
        //初始化适配器
        productTypeAdapter = new PromotionProductTypeAdapter(productTypes);
        productTypeAdapter.setEnableLoadMore(false);
        productTypeAdapter.setEmptyView(noDataView);
        productTypeAdapter.addTypes(selectedTypes);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(productTypeAdapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds 10 px above the first row only when the adapter has no header, so the gap
                // sits above the list content.
                if (parent.getChildAdapterPosition(view) == 0&&productTypeAdapter.getHeaderLayoutCount()==0) {
                    outRect.top = 10;
                }
            }
        });
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                // Flips the row's flag in place and redraws only that row; save() reads the flags
                // back through getSupportedTypes.
                ProductTypeEntity productTypeEntity = productTypeAdapter.getData().get(i);
                if (productTypeEntity != null) {
                    //取非
                    productTypeEntity.isSupportPromotion = !productTypeEntity.isSupportPromotion;
                    productTypeAdapter.notifyItemChanged(i);
                }
            }
        });
    }

    private void save() {
        ArrayList<ProductTypeEntity> result = productTypeAdapter.getSupportedTypes();
        // selectAll compares the flagged count with getItemCount(): with 5 rows and all 5 flagged
        // it is true and the name is the no-limit text; with 3 of 5 flagged the name is the
        // formatted text filled with 3.
        int pos = result.size();
        boolean selectAll = pos == productTypeAdapter.getItemCount();
        // With nothing flagged a toast is shown and no result is set, so the activity stays open.
        if (pos == 0) {
            ToastUtils.INSTANCE.showResource(R.string.pos_must_select_one_product_type);
            return;
        }
        String name = selectAll ? getString(R.string.pos_people_type_not_limit) : String.format(getString(R.string.pos_promotion_selected_n_product_type), pos);
        // 返回支持的商品类型列表
        Intent intent = new Intent();
        intent.putExtra("typeName", name);
        intent.putExtra("selectAll", selectAll);
        intent.putParcelableArrayListExtra("selectData", result);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void setProductTypes(List<ProductTypeEntity> types) {
        // Appends rather than replaces, so each delivered batch is added after what the adapter
        // already holds.
        productTypeAdapter.addData((Collection) types);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSetCustomTitle(R.layout.activity_product_type_promotion);
        setTitleTextView(R.string.pos_promotion_type_setting);
        setTitleTextViewRight(R.string.save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                save();
            }
        });
        // Must be read before initView, which passes it to addTypes; the getter returns null when
        // the caller sent no such extra.
        selectedTypes = getIntent().getParcelableArrayListExtra("selectData");
        initView();
        setupQuitDialog();
        loadData();
    }

    @Override
    public void onBackPressed() {
        // quitDialog is set in onCreate, so once created, back prompts through the dialog rather
        // than closing directly.
        if (quitDialog != null) {
            quitDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
