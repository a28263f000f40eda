/*
 * Lets the user pick a label print template from a four-column grid and returns that pick to the
 * caller as the activity result. The caller's "selectTagTemplatePosition" extra seeds the
 * adapter's selection. Each onResume reloads the list through LabelListPresenter, and this
 * activity acts as its LabelListView to show labels and toggle the loading view. Tapping a
 * template tile selects it, while its edit button or the add-new tile opens
 * NewTagTemplateEditActivity; back or the title-bar confirm returns the selected position and
 * template.
 */
package com.ixsalia.print.selflabel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.ixsalia.diamond.R;
import com.ixsalia.print.selflabel.adapter.TagTemplateListAdapter;
import com.ixsalia.print.selflabel.edit.LabelListPresenter;
import com.ixsalia.print.selflabel.view.LabelListView;
import com.ixsalia.template.PrintTemplate;
import com.ixsalia.template.TemplateListItem;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.recycleview.SpacesItemDecoration;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.helpers.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class TagTemplateListActivity extends ActivityRoot implements LabelListView {
    /**
     * 初始位置
     */
    private int initialPosition;
    private RecyclerView recyclerView;
    private TagTemplateListAdapter adapter;
    private View firstLoadView;
    /**
     * Needs recyclerView from initView and initialPosition from the intent, so onCreate runs it
     * after both.
     */
    private void setupRecyclerView() {
        adapter = new TagTemplateListAdapter(new ArrayList<>());
        adapter.setEnableLoadMore(false);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        recyclerView.addItemDecoration(new SpacesItemDecoration(24,0,10,0));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    // Only the edit button registered in the adapter's convert raises child
                    // clicks; the editor gets the tapped row's template under "tagTemplateEntity".
                    if (view.getId() == R.id.tv_edit_tmeplate) {
                        Intent intent = new Intent(TagTemplateListActivity.this, NewTagTemplateEditActivity.class);
                        intent.putExtra("tagTemplateEntity",TagTemplateListActivity.this.adapter.getData().get(position).template);
                        TagTemplateListActivity.this.startActivity(intent);
                    }
            }

            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Type 0 rows are saved templates and only change the selection; any other type is
                // the add-new tile, which opens the editor with no template extra.
                if (TagTemplateListActivity.this.adapter.getData().get(position).itemType == 0) {
                    TagTemplateListActivity.this.adapter.selectPosition(position);
                } else {
                    Intent intent = new Intent(TagTemplateListActivity.this, NewTagTemplateEditActivity.class);
                    TagTemplateListActivity.this.startActivity(intent);
                }
            }
        });
        // -1 means the caller passed no position, so the grid starts with nothing marked; a later
        // tile tap turns selection on anyway.
        adapter.setSelectable(initialPosition != -1);
        adapter.setSelectedPosition(initialPosition);
    }

    private void loadTemplates() {
        new LabelListPresenter(this, this).loadLabels();
    }


    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_temp_list);
        firstLoadView = findViewById(com.ixsalia.vip.R.id.first_load);
    }

    @Override
    public void showLabels(List<TemplateListItem> templates) {
        // The selection stays an index across reloads, so after the list changes it marks whatever
        // row now sits at that index.
        adapter.setNewData(templates);
    }

    @Override
    public void hideLoading() {
        firstLoadView.setVisibility(View.GONE);
    }

    @Override
    public void showLoading() {
        firstLoadView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Null unless selection is on and the index is still inside the list; then no result is
        // set and the caller receives the default RESULT_CANCELED.
        PrintTemplate template = adapter.getSelectedTemplate();
        if (template != null) {
            // The launching intent is reused as the result, so its other extras go back to the
            // caller too.
            Intent intent = getIntent();
            intent.putExtra("selectTagTemplatePosition", adapter.getSelectedPosition());
            intent.putExtra("tagTemplateEntity", template);
            setResult(Activity.RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSetCustomTitle(R.layout.activity_template_list);

        setTitleTextView(com.ixsalia.vip.R.string.pos_activity_title_tag_template_choose);
        // Confirm only closes when selection is on; the result itself is built in onBackPressed.
        setTitleTextViewRight(com.ixsalia.db.R.string.pos_confirm, v -> {
            TrackViewHelper.trackViewOnClick(v);
            if (adapter.isSelectable()) {
                onBackPressed();
            } else {
                ToastUtils.INSTANCE.showResource(com.ixsalia.vip.R.string.pos_please_select_template);
            }
        });
        CommonUtil.setupActivity(this);
        initialPosition = getIntent().getIntExtra("selectTagTemplatePosition", -1);
        initView();
        setupRecyclerView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume rather than once in onCreate shows templates changed or added
        // in the editor when the user comes back.
        loadTemplates();
    }
}
