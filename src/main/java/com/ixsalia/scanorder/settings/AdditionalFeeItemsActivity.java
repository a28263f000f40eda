/*
 * Shows the additional fee items, stored as a JSON array string in AppConfiguration, as a grid
 * sorted by amount that ends with an add tile. Tapping a tile opens AdditionalFeeDialog, and its
 * listener starts an add, update or delete AsyncTask. Each task validates on the UI thread, then
 * in the background writes a changed copy of feeItems to AppConfiguration and calls
 * CommonUtil.syncToServer. On success it applies the same change to feeItems and refreshes the
 * adapter. On failure it rewrites AppConfiguration from the untouched feeItems. feeItems and the
 * adapter share one list object.
 */
package com.ixsalia.scanorder.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.scan_order_module.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.dialog.LoadingDialog2;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.NetworkUtils;
import com.ixsalia.util.helpers.NumberFormatter;
import com.ixsalia.util.helpers.ToastUtils;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫码点餐设置 - 其他费用 - 列表
 */
public class AdditionalFeeItemsActivity extends ActivityRoot {

    public AutoGridView gridView;
    /**
     * This is the same list object the adapter holds. Tasks clone it in the background and change
     * it only in onPostExecute after a successful sync.
     */
    ArrayList<AdditionalFee> feeItems;

    /**
     * A null setting gives an empty list. Any JSONException, including one from malformed
     * top-level JSON, is logged and the method returns the items parsed before it; for example,
     * only the first item when the second element is bad.
     */
    private ArrayList<AdditionalFee> loadFeeItems() {
        ArrayList<AdditionalFee> feeItems = new ArrayList<>();
        try {
            if (AppConfiguration.getInstance().getAdditionalFees() == null) {
                return new ArrayList<>();
            }
            JSONArray feeItemJSONArray = new JSONArray(AppConfiguration.getInstance().getAdditionalFees());
            for (int i = 0; i < feeItemJSONArray.length(); i++) {
                // Using String.valueOf and then reparsing accepts each element whether it is a
                // nested JSON object or a string holding object JSON.
                feeItems.add(AdditionalFee.fromJson(new JSONObject(String.valueOf(feeItemJSONArray.get(i)))));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return feeItems;
    }

    /**
     * A null list gives an empty array. Items whose toJson returns null or throws are skipped, so
     * the array can be shorter than the list.
     */
    private JSONArray toJsonArray(ArrayList<AdditionalFee> list) {
        JSONArray array = new JSONArray();

        if (list == null) {
            return new JSONArray();
        }
        for (AdditionalFee item : list) {
            try {
                JSONObject itemJson = item.toJson();
                if (itemJson != null) {
                    array.put(itemJson);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    /**
     *填充控件
     */
    private void setupViews() {
        gridView = (AutoGridView) findViewById(R.id.gridview);
        // The list is loaded before the adapter is built because the adapter's constructor rejects
        // a null list.
        feeItems = loadFeeItems();
        adapter = new FeeItemAdapter(this, feeItems);
        gridView.setAdapter(adapter);
        // The overridden notifyDataSetChanged also sorts feeItems in place by amount before the
        // first draw.
        adapter.notifyDataSetChanged();
    }

    /**
     *重载返回按钮方法，返回时设置结果
     */
    @Override
    public void onBackPressed() {
        // RESULT_OK is returned with an empty Intent on every back press, whether or not any fee
        // changed.
        setResult(RESULT_OK, new Intent());
        super.onBackPressed();
    }

    /**
     *Activity生命周期的第一个方法，先调用父类方法
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**
         * 以下内容均为设置标题类容以及标题栏控件点击方法
         */
        setContentViewSetCustomTitle(R.layout.activity_additional_fee_items);
        setTitleTextViewHideRightView(this.getString(R.string.additional_fees));
        // The title back button goes through onBackPressed, so the result above is set on that
        // path too.
        findViewById(R.id.title_back)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TrackViewHelper.trackViewOnClick(view);
                    onBackPressed();
                }
            });
        // This call must follow setContentViewSetCustomTitle, since setupViews looks up
        // R.id.gridview in the inflated layout.
        setupViews();
    }

    /**
     * Assigned in setupViews; each task's onPostExecute calls its notifyDataSetChanged after a
     * successful change.
     */
    FeeItemAdapter adapter;

    /**
     * Shows one cell per fee followed by one add cell, so position items.size() is always the add
     * cell.
     */
    public class FeeItemAdapter extends BaseAdapter {
        Context context;
        List<AdditionalFee> items;

        public FeeItemAdapter(Context context, List<AdditionalFee> items) {
            this.context = context;
            this.items = items;
            // The check runs after assignment but before any use, so a null list fails at
            // construction rather than later in getCount.
            if (items == null) {
                throw new InvalidParameterException();
            }
        }

        @Override
        public int getCount() {
            // The extra slot is the add tile, so an empty list still shows one cell.
            return items.size() + 1;
        }

        @Override
        public AdditionalFee getItem(int i) {
            //最后一项为添加按钮
            if (i == items.size()) {
                return null;
            }
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ItemViewHolder viewHolder;
            // Recycled views keep their ItemViewHolder in the tag. Both bindFee and showAddButton
            // set the visibility of both parts, so a reused cell can switch between a fee and the
            // add tile.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_layout_additional_fees, null);
                viewHolder = new ItemViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ItemViewHolder) view.getTag();
            }
            if (i == items.size()) {
                viewHolder.showAddButton();
                viewHolder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TrackViewHelper.trackViewOnClick(view);
                        // Opens the dialog without a fee; dialogListener runs AddFeeTask when the
                        // dialog's getFee() is null.
                        showFeeItemDialog(null);
                    }
                });
            } else {
                viewHolder.bindFee(getItem(i));
                viewHolder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TrackViewHelper.trackViewOnClick(v);
                        // getItem(i) is looked up at click time, so it reads whichever fee sits at
                        // that position after the latest sort.
                        showFeeItemDialog(getItem(i));
                    }
                });
            }
            return view;
        }

        /**
         * Every refresh sorts items, and therefore feeItems, in place by ascending amount.
         * Collections.sort is stable, so amounts 5, 2, 2 become 2, 2, 5 with the two 2s in their
         * earlier order.
         */
        @Override
        public void notifyDataSetChanged() {
            Collections.sort(this.items, new Comparator<AdditionalFee>() {
                @Override
                public int compare(AdditionalFee n1, AdditionalFee n2) {
                    if (n1.getAmount() < n2.getAmount()) {
                        return -1;
                    } else if (n1.getAmount() > n2.getAmount()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
            super.notifyDataSetChanged();
        }

        /*
         * 由下面的内部类中的findViewById方法来设置item布局
         */
        public class ItemViewHolder {
            public View root;
            public View addView;
            public ViewGroup contentLayout;
            public TextView valueView;
            public TextView nameView;

            public ItemViewHolder(View view) {
                root = view;
                addView = view.findViewById(R.id.tv_add);
                contentLayout = (ViewGroup) view.findViewById(R.id.layout_content);
                valueView = (TextView) view.findViewById(R.id.tv_value);
                nameView = (TextView) view.findViewById(R.id.tv_name);
            }

            /**
             * Hides the add tile and shows the content. Type 1 appends the unit string after the
             * formatted amount, and type 0 shows the amount alone.
             */
            public void bindFee(AdditionalFee fee) {
                addView.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                if (fee.getType() == 1) {
                    valueView.setText(String.format(getString(R.string.fees), NumberFormatter.instance.formatObjectGrouped(AdditionalFeeItemsActivity.this, fee.getAmount(), true, false)) + getString(R.string.unit));
                } else if (fee.getType() == 0) {
                    valueView.setText(String.format(getString(R.string.fees), NumberFormatter.instance.formatObjectGrouped(AdditionalFeeItemsActivity.this, fee.getAmount(), true, false)));
                }
                nameView.setText(fee.getName());
            }

            public void showAddButton() {
                addView.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The dialog stays open while a task runs. Tasks dismiss it only after a successful sync, so a
     * failed change leaves it open for another try.
     */
    private AdditionalFeeDialog.FeeActionListener dialogListener = new AdditionalFeeDialog.FeeActionListener() {

        @Override
        public void onConfirm(AdditionalFeeDialog dialog, String name, double value, int type) {
            AdditionalFee content = dialog.getFee();
            if (content == null) {//第一次添加
                new AddFeeTask(dialog, name, value, type).execute();
            } else {
                new UpdateFeeTask(dialog, content, name, value, type).execute();
            }
        }

        @Override
        public void onCancel(AdditionalFeeDialog dialog) {
            dialog.dismiss();
        }

        @Override
        public void onDelete(AdditionalFeeDialog dialog) {
            AdditionalFee content = dialog.getFee();
            // Deleting works only for an existing fee; without a fee the delete request is
            // ignored.
            if (content != null) {
                new DeleteFeeTask(dialog, content).execute();
            }
        }
    };

    public void showFeeItemDialog(AdditionalFee fee) {
        // A new dialog is created for each tap, bound either to the tapped fee or to null for a
        // new item.
        AdditionalFeeDialog dialog = new AdditionalFeeDialog(this, fee);
        dialog.setListener(dialogListener);
        dialog.show();
    }

    /**
     *添加其他收费项目，增加一个线程
     */
    private class AddFeeTask extends AsyncTask<Void, Void, Boolean> {
        private Dialog dialog;

        String name;
        double value;
        int type;
        /**
         * Set by validate on the UI thread in onPreExecute. When it is false, doInBackground skips
         * all work and onPostExecute only dismisses the loading dialog, leaving the fee dialog
         * open.
         */
        boolean valid = false;

        AddFeeTask(Dialog dialog, String name, double value, int type) {
            this.dialog = dialog;
            this.name = name;
            this.type = type;
            this.value = value;
        }

        /**
         *验证名称的重复性以及网络情况
         */
        private boolean validate() {
            // Names are compared exactly with String.equals, so Tea and tea do not count as
            // duplicates.
            boolean duplicate = false;
            for (AdditionalFee fee : feeItems) {
                if (fee.getName().equals(name)) {//看输入的名称是否存在
                    duplicate = true;
                    break;
                }
            }
            if (duplicate) {//重复返回提示消息框
                ToastUtils.instance.showResource(R.string.duplicate_name);
                return false;
            }
            if (!NetworkUtils.isNetworkAvailable(AdditionalFeeItemsActivity.this)) {//网络情况返回提示框
                ToastUtils.instance.showResource(R.string.please_check_network);
                return false;
            }
            return true;
        }

        /**
         *请求UI线程，弹弹出进度框，进行验证
         */
        @Override
        protected void onPreExecute() {
            // Loading is shown before validation so that the unconditional dismiss in
            // onPostExecute always has a matching show.
            LoadingDialog2.showLoading(getActivity());
            valid = validate();
        }

        /**
         *另开一个新的线程来执行代码
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            if (!valid) {
                return false;
            }
            // A shallow copy keeps feeItems unchanged until the sync result is known. The
            // candidate list is written to AppConfiguration before syncToServer runs.
            ArrayList<AdditionalFee> temp = (ArrayList<AdditionalFee>) feeItems.clone();
            temp.add(new AdditionalFee(type, name, value));
            AppConfiguration.getInstance().setAdditionalFees(toJsonArray(temp).toString());
            return CommonUtil.syncToServer();
        }

        /**
         *根据结果更新界面，失败时恢复原配置
         */
        @Override
        protected void onPostExecute(Boolean success) {
            LoadingDialog2.dismissLoading(getActivity());
            if (valid) {
                if (success) {
                    ToastUtils.instance.showResource(R.string.add_success);
                    // A fresh AdditionalFee built from the same values is appended, and
                    // notifyDataSetChanged then sorts it into place by amount.
                    feeItems.add(new AdditionalFee(type, name, value));
                    adapter.notifyDataSetChanged();
                    dialog.dismiss();
                } else {
                    AppConfiguration appConfiguration = AppConfiguration.getInstance();
                    // Rollback: the stored setting returns to the list shown on screen.
                    appConfiguration.setAdditionalFees(toJsonArray(feeItems).toString());
                    ToastUtils.instance.showResource(R.string.add_failed);
                }
            }
        }
    }

    /**
     *修改收费项目，创建一个线程
     */
    private class UpdateFeeTask extends AsyncTask<Void, Void, Boolean> {
        private Dialog dialog;

        /**
         * This is the fee object from feeItems being edited. validate skips it by identity, so
         * saving an item under its own name is not a duplicate, but taking another item's name is.
         */
        AdditionalFee original;
        String name;
        double value;
        int type;
        boolean valid = false;

        UpdateFeeTask(Dialog dialog, AdditionalFee original, String name, double value, int type) {
            this.dialog = dialog;
            this.original = original;
            this.name = name;
            this.value = value;
            this.type = type;
        }

        /*
         *验证名字与网络情况
         */
        private boolean validate() {
            boolean duplicate = false;
            for (AdditionalFee fee : feeItems) {
                if (fee != original) {
                    if (fee.getName().equals(name)) {
                        duplicate = true;
                        break;
                    }
                }
            }
            if (duplicate) {
                ToastUtils.instance.showResource(R.string.duplicate_name);
                return false;
            }
            if (!NetworkUtils.isNetworkAvailable(AdditionalFeeItemsActivity.this)) {
                ToastUtils.instance.showResource(R.string.please_check_network);
                return false;
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            LoadingDialog2.showLoading(getActivity());
            valid = validate();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            if (!valid) {
                // When validation has failed, this null is never unboxed, because onPostExecute
                // checks valid first.
                return null;
            }
            ArrayList<AdditionalFee> temp = (ArrayList<AdditionalFee>) feeItems.clone();
            AdditionalFee target = null;
            for (AdditionalFee fee : temp) {
                // The loop has no break, so target ends as the last element equal to original.
                if (original.equals(fee)) {
                    target = fee;
                }
            }
            if (target != null) {
                // The edit goes into a copy of the fee, so the fee on screen only changes after the
                // sync succeeds.
                try {
                    AdditionalFee copy = AdditionalFee.fromJson(target.toJson());
                    // lastIndexOf finds that same last equal element, so the copy replaces the
                    // element the loop chose.
                    temp.set(temp.lastIndexOf(target), copy);
                    target = copy;
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A failed round trip is reported as a failed sync, so onPostExecute rewrites
                    // the setting from feeItems.
                    return false;
                }
                // Only the copy changes here; original in feeItems is untouched.
                target.setName(name);
                target.setAmount(value);
                target.setType(type);
                AppConfiguration.getInstance().setAdditionalFees(toJsonArray(temp).toString());
                return CommonUtil.syncToServer();
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            LoadingDialog2.dismissLoading(getActivity());
            if (valid) {
                if (success) {
                    ToastUtils.instance.showResource(R.string.upload_success);
                    // The fee on screen changes only now, and it is then re-sorted because its
                    // amount may have moved.
                    original.setAmount(value);
                    original.setName(name);
                    original.setType(type);
                    adapter.notifyDataSetChanged();
                    dialog.dismiss();
                } else {
                    AppConfiguration appConfiguration = AppConfiguration.getInstance();
                    // Restores the setting from feeItems, which still holds the old values of
                    // original.
                    appConfiguration.setAdditionalFees(toJsonArray(feeItems).toString());
                    ToastUtils.instance.showResource(R.string.upload_failed);
                }
            }
        }
    }


    /**
     * Removes one fee after a network check. Unlike the other tasks it has no name check, and it
     * shows and dismisses the loading dialog only when valid, which keeps the two calls paired.
     */
    private class DeleteFeeTask extends AsyncTask<Void, Void, Boolean> {
        private Dialog dialog;

        AdditionalFee item;
        boolean valid = false;

        DeleteFeeTask(Dialog dialog, AdditionalFee item) {
            this.dialog = dialog;
            this.item = item;
        }

        private boolean validate() {
            if (!NetworkUtils.isNetworkAvailable(AdditionalFeeItemsActivity.this)) {
                ToastUtils.instance.showResource(R.string.please_check_network);
                return false;
            }
            return true;
        }

        @Override
        protected void onPreExecute() {

            valid = validate();
            if (valid) {
                LoadingDialog2.showLoading(getActivity());
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            if (!valid) {
                return null;
            }
            ArrayList<AdditionalFee> temp = (ArrayList<AdditionalFee>) feeItems.clone();
            AdditionalFee target = null;
            for (AdditionalFee fee : temp) {
                if (fee.equals(item)) {
                    target = fee;
                }
            }
            if (target != null) {
                // temp.remove drops the first element equal to target, which is also equal to
                // item.
                temp.remove(target);
                AppConfiguration.getInstance().setAdditionalFees(toJsonArray(temp).toString());
                return CommonUtil.syncToServer();
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (valid) {
                LoadingDialog2.dismissLoading(getActivity());
                if (success) {
                    ToastUtils.instance.showResource(R.string.delete_success);
                    // ArrayList.remove(Object) drops the first element equal to item, and the list
                    // is then re-sorted and redrawn.
                    feeItems.remove(item);
                    adapter.notifyDataSetChanged();
                    dialog.dismiss();
                } else {
                    AppConfiguration appConfiguration = AppConfiguration.getInstance();
                    appConfiguration.setAdditionalFees(toJsonArray(feeItems).toString());
                    ToastUtils.instance.showResource(R.string.delete_failed);
                }
            }
        }
    }


}
