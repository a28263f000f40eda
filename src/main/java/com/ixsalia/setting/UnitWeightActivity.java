/*
 * Lists the current shop's unit-weight entries in a grid and lets the user add, edit or delete
 * them through a dialog. onCreate builds the grid and an adapter over one shared list, then loads
 * rows from MemberRankDao off the main thread and appends them. Dialog callbacks start add, update
 * or delete AsyncTasks; add and update first check for duplicates on the main thread. Each task
 * writes through the DAO in the background, then changes the shared list and refreshes the
 * adapter, which re-sorts that list and adds a trailing "create" cell. On destroy, two tables are
 * queued for a server sync.
 */
package com.ixsalia.setting;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import app.sync.service.SyncService;

import com.ixsalia.db.bpartnercharge.MemberRankDao;
import com.ixsalia.db.entity.UnitWeightEntity;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.db.sync.SyncTableNames;
import com.ixsalia.diamond.R;
import com.ixsalia.network.NetworkTaskExecutor;
import com.ixsalia.pos.industry.weiorder.UnitWeightDialog;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.dialog.LoadingDialog2;
import com.ixsalia.util.objects.ObjectEquality;
import com.ixsalia.util.helpers.NumberFormatUtils;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.log.Logger2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.FutureTask;

public class UnitWeightActivity extends ActivityRoot {
    private static final String TAG = UnitWeightActivity.class.getSimpleName();


    TextView emptyView;
    GridView gridView;
    /**
     * Shared by reference with the adapter, so every change here must be followed by
     * adapter.notifyDataSetChanged(), which also sorts this list in place.
     */
    List<UnitWeightEntity> unitWeights;
    UnitWeightAdapter adapter;

    /**
     * A dialog opened with a null entity is a create dialog, and one with an entity is an edit
     * dialog; the save and delete callbacks branch on that.
     */
    private UnitWeightDialog.OnActionListener dialogListener = new UnitWeightDialog.OnActionListener() {
        @Override
        public void onSave(UnitWeightDialog dialog, double unitWeightValue, String unitName) {
            UnitWeightEntity unitWeight = dialog.getUnitWeight();
            if (unitWeight == null) {
                // unitWeight is null on this branch; the add task builds the new entity itself in
                // the background.
                new AddUnitWeightTask(dialog, unitWeight, unitName, unitWeightValue).execute();
            } else {
                new UpdateUnitWeightTask(dialog, unitWeight, unitName, unitWeightValue).execute();
            }
        }

        @Override
        public void onCancel(UnitWeightDialog dialog) {
            dialog.dismiss();
        }

        @Override
        public void onDelete(UnitWeightDialog dialog) {
            UnitWeightEntity unitWeight = dialog.getUnitWeight();
            // A create dialog has no entity, so delete is ignored there.
            if (unitWeight != null) {
                //删除
                new DeleteUnitWeightTask(dialog, unitWeight).execute();
            }
        }
    };


    /**
     * Runs the query inside a Runnable posted to the decor view, so it starts only after the
     * current main-thread work finishes. The DAO read runs on the io scheduler and the result is
     * handled on the main thread. Results are appended, not swapped in, so the list must be empty
     * beforehand to avoid repeated rows.
     */
    private void loadUnitWeights() {
        //加了延迟触发
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {

                Observable.create(new ObservableOnSubscribe<List<UnitWeightEntity>>() {
                    @Override
                    public void subscribe(@NonNull ObservableEmitter<List<UnitWeightEntity>> emitter) throws Exception {
                        // Reads every row for the shop id held in preferences and emits them as
                        // one list.
                        emitter.onNext(new MemberRankDao(UnitWeightActivity.this).getUnitWeights(new PreferenceManager2(UnitWeightActivity.this).getShopId()));
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<List<UnitWeightEntity>>() {
                            @Override
                            public void accept(@NonNull List<UnitWeightEntity> uws) throws Exception {
                                unitWeights.addAll(uws);
                                // The adapter's override sorts the list before the grid redraws.
                                adapter.notifyDataSetChanged();
                            }
                        });
            }
        });
    }

    /**
     * The list must exist before the adapter is built, because the adapter constructor throws
     * InvalidParameterException on null.
     */
    private void initView() {
        gridView = (GridView) findViewById(R.id.unit_weight_gridview);
        emptyView = (TextView) findViewById(com.ixsalia.vip.R.id.tv_empty);
        gridView.setEmptyView(emptyView);
        unitWeights = new ArrayList<>();
        adapter = new UnitWeightAdapter(UnitWeightActivity.this, unitWeights);
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * ====================================数据获取、展示、修改、删除==============================================================
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentViewSetCustomTitle(R.layout.activity_unit_weight);
        setTitleTextViewHideRightView(getString(R.string.unit_weight));

        initView();

        loadUnitWeights();
    }

    @Override
    protected void onDestroy() {
        // Queues a background sync of productDocTable (first flag false) and stringTable (first
        // flag true), each over the range 0 to now. The enqueue call itself can throw
        // InterruptedException, which is only printed.
        super.onDestroy();
        try {
            NetworkTaskExecutor.getInstance().enqueue(new FutureTask<>(new Runnable() {
                @Override
                public void run() {
                    SyncService networkService = new SyncService(getActivity());
                    networkService.getConfig().setEnabled(true);

                    boolean success = true;
                    // The ternary keeps success true only while every call returns true: if the
                    // first call returns false and the second true, success ends false.
                    success = networkService.syncTable(false, SyncTableNames.productDocTable, 0L, System.currentTimeMillis()) ? success : false;
                    success = networkService.syncTable(true, SyncTableNames.stringTable, 0L, System.currentTimeMillis()) ? success : false;
                    Logger2.instance.log(TAG, " 重量转数量服务器更新数据 success=" + success);
                }
            }, null));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pass null to open the create dialog, or an existing entity to edit it; the current entry
     * count is also handed to the dialog.
     */
    public void showUnitWeightDialog(UnitWeightEntity unitWeight) {
        UnitWeightDialog d = new UnitWeightDialog(UnitWeightActivity.this, unitWeight, unitWeights.size());
        d.setOnActionListener(dialogListener);
        d.show();
    }

    /**
     * Compares the new values with every loaded entry. An exactly equal weight (double ==) shows
     * the repeat-weight toast and stops the scan. An equal name shows the repeat-name toast but
     * keeps scanning, so two toasts can appear. Example: entries (1.5,"box") and (2.0,"bag") with
     * input (2.0,"box") give a name toast at the first entry, then a weight toast and a stop at
     * the second, and return true.
     */
    private boolean hasConflict(double unitWeightValue, String unitName) {
        boolean hasConflict = false;
        for (UnitWeightEntity uw : unitWeights) {
            if (uw.getUnitWeight() == unitWeightValue) {
                ToastUtils.instance.showToast(this, R.string.dialog_create_unit_weight_repeat);
                hasConflict = true;
                break;
            }
            if (ObjectEquality.areEqual(uw.getUnitName(), unitName)) {
                ToastUtils.instance.showToast(this, R.string.dialog_create_unit_name_repeat);
                hasConflict = true;
            }
        }
        return hasConflict;
    }

    /**
     * Works like hasConflict but skips the entry whose unit id equals the edited one, so an entry
     * never clashes with its own current values.
     */
    private boolean hasConflictExcluding(UnitWeightEntity excludingUnit, double unitWeightValue, String unitName) {
        boolean hasConflict = false;
        for (UnitWeightEntity uw : unitWeights) {
            if (uw.getUnitID() == excludingUnit.getUnitID()) {
                continue;
            }
            if (uw.getUnitWeight() == unitWeightValue) {
                ToastUtils.instance.showToast(this, R.string.dialog_create_unit_weight_repeat);
                hasConflict = true;
                break;
            }
            if (ObjectEquality.areEqual(uw.getUnitName() ,unitName)) {
                ToastUtils.instance.showToast(this, R.string.dialog_create_unit_name_repeat);
                hasConflict = true;
            }
        }
        return hasConflict;
    }


    /**
     * Shows the shared list plus one extra cell at the end that opens the create dialog.
     */
    public class UnitWeightAdapter extends BaseAdapter {
        Context context;
        List<UnitWeightEntity> unitWeights;

        public UnitWeightAdapter(Context context, List<UnitWeightEntity> unitWeights) {
            this.context = context;
            this.unitWeights = unitWeights;
            if (this.unitWeights == null) {
                throw new InvalidParameterException();
            }
        }

        @Override
        public int getCount() {
            // The extra slot is the create cell: with 3 entries there are 4 cells and position 3
            // is "+".
            return unitWeights.size() + 1;
        }

        @Override
        public UnitWeightEntity getItem(int position) {
            // The create cell has no entity, so it returns null; callers treat null as "create".
            if (position == unitWeights.size()) {
                return null;
            }
            return unitWeights.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View itemView, ViewGroup parent) {
            ItemViewHolder holder;
            if (itemView == null) {
                // Cells are reused through the tag-stored holder, and both cell kinds share one
                // layout. A recycled cell can switch between entry and create, so each bind resets
                // text, size and click listener.
                itemView = LayoutInflater.from(context).inflate(R.layout.item_unit_weight, null);
                holder = new ItemViewHolder(itemView);
                itemView.setTag(holder);
            } else {
                holder = (ItemViewHolder) itemView.getTag();
            }
            if (position == unitWeights.size()) {
                holder.bindCreateButton();
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TrackViewHelper.trackViewOnClick(view);
                        showUnitWeightDialog(null);
                    }
                });
            } else {
                holder.bindUnitWeight(getItem(position));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TrackViewHelper.trackViewOnClick(view);
                        showUnitWeightDialog(getItem(position));
                    }
                });
            }
            return itemView;
        }

        @Override
        public void notifyDataSetChanged() {
            // Sorts ascending by weight, then by unit id, so positions follow that order. Example:
            // (2.0,id 5), (1.0,id 9), (2.0,id 3) become (1.0,9), (2.0,3), (2.0,5).
            Collections.sort(unitWeights, new Comparator<UnitWeightEntity>() {
                @Override
                public int compare(UnitWeightEntity lhs, UnitWeightEntity rhs) {
                    int byWeight = Double.compare(lhs.getUnitWeight(), rhs.getUnitWeight());
                    if (byWeight != 0) {
                        return byWeight;
                    } else {
                        if (lhs.getUnitID() > rhs.getUnitID()) {
                            return 1;
                        } else if (lhs.getUnitID() < rhs.getUnitID()) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                }
            });
            super.notifyDataSetChanged();
        }

        public class ItemViewHolder {
            public View itemView;
            public TextView nameView;
            public TextView valueView;

            public ItemViewHolder(View itemView) {
                this.itemView = itemView;
                nameView = (TextView) itemView.findViewById(R.id.tv_unit_weight_name);
                ViewGroup mbg= (ViewGroup) itemView.findViewById(R.id.ll_item_bg);
                valueView = (TextView) itemView.findViewById(R.id.tv_unit_weight_value);
            }

            public void bindUnitWeight(UnitWeightEntity unitWeight) {
                // Without a name, the normalized weight plus its unit suffix goes in the name slot
                // and the value line is blanked. Otherwise the name is shown, with the weight
                // below it. The size 20 undoes the 54 set by bindCreateButton on a reused cell.
                if (TextUtils.isEmpty(unitWeight.getUnitName())) {
                    nameView.setTextSize(20);
                    nameView.setText(NumberFormatUtils.instance.normalize(String.valueOf(unitWeight.getUnitWeight())) + getString(R.string.dialog_create_unit_weight_unit));
                    valueView.setText("");
                } else {
                    nameView.setTextSize(20);
                    nameView.setText(unitWeight.getUnitName());
                    valueView.setText(NumberFormatUtils.instance.normalize(String.valueOf(unitWeight.getUnitWeight())) + getString(R.string.dialog_create_unit_weight_unit));
                }
            }

            public void bindCreateButton() {
                nameView.setText("+");
                nameView.setTextSize(54);
                valueView.setText(R.string.dialog_create_unit_weight_create);
            }
        }
    }

    /**
     * onPreExecute runs on the main thread, so the duplicate check and its toasts happen there and
     * set conflict. doInBackground skips the insert on conflict, and onPostExecute then only hides
     * the loading dialog, leaving the edit dialog open for correction.
     */
    private class AddUnitWeightTask extends AsyncTask<Void, Void, Boolean> {
        private Dialog dialog;
        UnitWeightEntity unitWeight;
        private double unitWeightValue;
        private String unitName;

        AddUnitWeightTask(Dialog dialog, UnitWeightEntity unitWeight, String unitName, double unitWeightValue) {
            this.dialog = dialog;
            this.unitWeight = unitWeight;
            this.unitName = unitName;
            this.unitWeightValue = unitWeightValue;
        }

        /**
         * Set in onPreExecute and read by the other two steps; AsyncTask runs them in that order.
         */
        boolean conflict = false;

        @Override
        protected void onPreExecute() {
            LoadingDialog2.showLoading(UnitWeightActivity.this);
            conflict = hasConflict(unitWeightValue, unitName);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (!conflict) {
                MemberRankDao memberRankDao = new MemberRankDao(UnitWeightActivity.this);
                // The entity built here supplies the id passed to the insert, and that same object
                // is added to the shared list on success.
                unitWeight = new UnitWeightEntity(unitWeightValue, unitName, System.currentTimeMillis());
                String shopId = new PreferenceManager2(UnitWeightActivity.this).getShopId();
                return memberRankDao.insertUnitWeight(unitWeight.getUnitName(), unitWeight.getUnitWeight(), unitWeight.getUnitID(), shopId);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean bln) {
            LoadingDialog2.dismissLoading(UnitWeightActivity.this);
            if (!conflict) {
                if (bln) {
                    ToastUtils.instance.showResource(R.string.weshop_coupon_add_success);
                    // The entity is added to the list only after the insert succeeds; the refresh
                    // places it in sorted order.
                    unitWeights.add(unitWeight);
                    adapter.notifyDataSetChanged();
                    dialog.dismiss();
                } else {
                    ToastUtils.instance.showResource(R.string.weshop_coupon_add_failed);
                }
            }
        }
    }

    private class UpdateUnitWeightTask extends AsyncTask<Void, Void, Boolean> {
        private Dialog dialog;
        UnitWeightEntity unitWeight;
        private double unitWeightValue;
        private String unitName;
        boolean conflict = false;

        UpdateUnitWeightTask(Dialog dialog, UnitWeightEntity unitWeight, String unitName, double unitWeightValue) {
            this.dialog = dialog;
            this.unitWeight = unitWeight;
            this.unitName = unitName;
            this.unitWeightValue = unitWeightValue;
        }

        @Override
        protected void onPreExecute() {
            LoadingDialog2.showLoading(UnitWeightActivity.this);
            // The duplicate check runs only when the weight or name changed; an unchanged save
            // skips it and still writes.
            if (unitWeight.getUnitWeight() != unitWeightValue || ! ObjectEquality.areEqual(unitWeight.getUnitName(), unitName)) {
                conflict = hasConflictExcluding(unitWeight, unitWeightValue, unitName);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (! conflict) {
                MemberRankDao memberRankDao = new MemberRankDao(UnitWeightActivity.this);
                // Updates by the existing unit id, so the entity in the list and the stored row
                // stay linked.
                return memberRankDao.updateUnitWeight(unitName, unitWeightValue, unitWeight.getUnitID(), new PreferenceManager2(UnitWeightActivity.this).getShopId());
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean bln) {
            LoadingDialog2.dismissLoading(UnitWeightActivity.this);
            if (! conflict) {
                if (bln) {
                    ToastUtils.instance.showResource(R.string.weshop_settings_upload_success);
                    // The shared list holds this same entity object, so setting its fields in
                    // place after a successful write updates the grid once it re-sorts.
                    unitWeight.setUnitName(unitName);
                    unitWeight.setUnitWeight(unitWeightValue);
                    adapter.notifyDataSetChanged();
                    dialog.dismiss();
                } else {
                    ToastUtils.instance.showResource(R.string.weshop_settings_upload_failed);
                }
            }
        }
    }

    /**
     * Deletes by unit id with no prior checks.
     */
    private class DeleteUnitWeightTask extends AsyncTask<Void, Void, Boolean> {
        private Dialog dialog;
        UnitWeightEntity unitWeight;

        DeleteUnitWeightTask(Dialog dialog, UnitWeightEntity unitWeight) {
            this.dialog = dialog;
            this.unitWeight = unitWeight;
        }

        @Override
        protected void onPreExecute() {
            LoadingDialog2.showLoading(UnitWeightActivity.this);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return  new MemberRankDao(UnitWeightActivity.this).deleteUnitWeight(unitWeight.getUnitID());
        }

        @Override
        protected void onPostExecute(Boolean bln) {
            LoadingDialog2.dismissLoading(UnitWeightActivity.this);
            if (bln) {
                ToastUtils.instance.showResource(R.string.weshop_settings_delete_success);
                // List.remove(Object) finds the entry through the entity's equals, or the
                // identical reference if equals is not overridden.
                unitWeights.remove(unitWeight);
                adapter.notifyDataSetChanged();
                dialog.dismiss();
            } else {
                ToastUtils.instance.showResource(R.string.weshop_settings_delete_failed);
            }
        }
    }
}
