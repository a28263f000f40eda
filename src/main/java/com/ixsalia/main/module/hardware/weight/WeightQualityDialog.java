/*
 * Dialog that lists the shop's unit weights for a product in a grid; tapping one passes its weight
 * to the listener and closes the dialog. The constructor builds the grid and adapter first, then
 * fills the shared list from MemberRankDao for the current shop id. showWithProductName opens the
 * dialog only with a non-empty name and at least one unit. getSingleUnitWeight returns the weight
 * directly when exactly one unit exists.
 */
package com.ixsalia.main.module.hardware.weight;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsalia.db.bpartnercharge.MemberRankDao;
import com.ixsalia.db.entity.UnitWeightEntity;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.diamond.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.dialog.BaseDialog;
import com.ixsalia.ui.recycleview.LineGridView;

import java.util.ArrayList;
import java.util.List;

public class WeightQualityDialog extends BaseDialog {
    private TextView productNameText;
    private UnitWeightAdapter unitWeightAdapter;
    private List<UnitWeightEntity> unitWeights;
    private OnUnitWeightSelectedListener selectListener;
    private final Context context;

    /**
     * initViews must run before loadUnitWeights, because it creates the list and adapter that
     * loadUnitWeights fills.
     */
    public WeightQualityDialog(Context context) {
        super(context, R.layout.dialog_weight_quality, com.ixsalia.db.R.style.pos_dialog);
        this.context = context;
        initViews();
        loadUnitWeights();
    }

    /**
     * Loaded units are appended to the same list object the adapter holds, so notifyDataSetChanged
     * is enough to show them.
     */
    private void loadUnitWeights() {
        final MemberRankDao memberRankDao = new MemberRankDao(context);
        final PreferenceManager2 sp = new PreferenceManager2(context);
        List<UnitWeightEntity> mUnitWeights = memberRankDao.getUnitWeights(sp.getShopId());
        unitWeights.addAll(mUnitWeights);
        unitWeightAdapter.notifyDataSetChanged();
    }

    private void initViews() {
        LineGridView dialogWeightQualityGv = (LineGridView) mView.findViewById(R.id.dialog_weight_quality_gv);
        productNameText = (TextView) mView.findViewById(R.id.dialog_weight_quality_product_name);
        unitWeights = new ArrayList<>();
        unitWeightAdapter = new UnitWeightAdapter(unitWeights);
        dialogWeightQualityGv.setAdapter(unitWeightAdapter);
        unitWeightAdapter.notifyDataSetChanged();
    }

    /**
     * Returns -1 both when the list is empty and when it has two or more units.
     */
    public double getSingleUnitWeight() {
        if (unitWeights.size() == 1) {
            return unitWeights.get(0).getUnitWeight();
        } else {
            return -1;
        }
    }

    public void setOnUnitWeightSelectedListener(OnUnitWeightSelectedListener listener) {
        this.selectListener = listener;
    }

    /**
     * Returns silently when the name is empty or no units were loaded, so the dialog is not shown
     * in those cases.
     */
    public void showWithProductName(String productName) {
        if (TextUtils.isEmpty(productName) || unitWeights.isEmpty()) {
            return;
        }
        productNameText.setText(productName);
        show();
    }

    public interface OnUnitWeightSelectedListener {
        void onUnitWeightSelected(double unitWeight);
    }

    /**
     * Shares the dialog's list by reference; every row reports item id 0.
     */
    private class UnitWeightAdapter extends BaseAdapter {
        private List<UnitWeightEntity> items;

        public UnitWeightAdapter(List<UnitWeightEntity> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public UnitWeightEntity getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            UnitWeightViewHolder holder;
            if (convertView != null) {
                holder = (UnitWeightViewHolder) convertView.getTag();
            } else {
                holder = new UnitWeightViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.diglog_item_unit_weight, null);
                holder.unitNameText = (TextView) convertView.findViewById(R.id.tv_unit_weight_name);
                holder.unitWeightText = (TextView) convertView.findViewById(R.id.tv_unit_weight_value);
                holder.itemBackground = (LinearLayout) convertView.findViewById(R.id.ll_item_bg);
                convertView.setTag(holder);
            }
            holder.itemBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TrackViewHelper.trackViewOnClick(view);
                    selectListener.onUnitWeightSelected(getItem(position).getUnitWeight());
                    dismiss();
                }
            });
            UnitWeightEntity unitWeight = getItem(position);
            holder.unitNameText.setText(unitWeight.getUnitName());
            // The double is concatenated with the unit suffix string; for example, 2.5 shows as
            // 2.5 followed by the suffix.
            holder.unitWeightText.setText(String.valueOf(unitWeight.getUnitWeight() + context.getString(R.string.dialog_create_unit_weight_unit)));
            return convertView;
        }

        class UnitWeightViewHolder {
            TextView unitNameText;
            TextView unitWeightText;
            LinearLayout itemBackground;
        }
    }
}
