/*
 * Lets the user add, edit and delete discount rules, each a threshold and a discount, shown in a
 * grid whose last cell is an add button. The list arrives in the "couponList" intent extra and is
 * kept in coupons, the same list the adapter shows, and it is handed back as the result under that
 * key when the user leaves. Tapping a cell opens a CouponEditDialog. Its listener sends a save to
 * SaveCouponTask when the dialog has no coupon and to UpdateCouponTask otherwise, and sends a
 * delete to DeleteCouponTask. Each task checks its input on the UI thread, saves a changed clone
 * of the list through PaySettingsStore in the background, and only on a "success" reply applies
 * the same change to the shown list and refreshes the grid.
 */
package com.ixsalia.pos.industry.weiorder;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.ixsalia.diamond.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.dialog.LoadingDialog2;
import com.ixsalia.ui.textView.IconFontTextView;
import com.ixsalia.util.NetworkUtils;
import com.ixsalia.util.helpers.NumberFormatter;
import com.ixsalia.util.helpers.ToastUtils;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WeshopCouponsActivity extends ActivityRoot {
    GridView gridView;
    TextView emptyView;
    /**
     * The same instance is held by the adapter and returned as the result, so every change made
     * here shows in the grid and reaches the caller. The tasks change it only in onPostExecute, on
     * the UI thread.
     */
    ArrayList<DiscountRule> coupons;
    CouponAdapter adapter;
    private CouponEditDialog.CouponDialogListener dialogListener = new CouponEditDialog.CouponDialogListener() {

        @Override
        public void onSave(CouponEditDialog dialog, double threshold, double discount) {
            DiscountRule coupon = dialog.getCoupon();
            if (coupon == null) {
                new SaveCouponTask(dialog, threshold, discount).execute();
            } else {
                new UpdateCouponTask(dialog, coupon, threshold, discount).execute();
            }
        }

        @Override
        public void onDelete(CouponEditDialog dialog) {
            DiscountRule coupon = dialog.getCoupon();
            if (coupon != null) {
                new DeleteCouponTask(dialog, coupon).execute();
            }
        }

        @Override
        public void onCancel(CouponEditDialog dialog) {
            dialog.dismiss();
        }
    };

    /**
     * A missing extra yields an empty list rather than null, because the CouponAdapter constructor
     * throws on null.
     */
    public ArrayList<DiscountRule> getCouponsFromIntent() {
        Intent intent = getIntent();
        ArrayList<DiscountRule> rules = (ArrayList<DiscountRule>) intent.getSerializableExtra("couponList");
        if (rules == null) {
            return new ArrayList<>();
        }
        return rules;
    }

    public void showEditDialog(DiscountRule coupon) {
        CouponEditDialog dialog = new CouponEditDialog(this, coupon);
        dialog.setListener(dialogListener);
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // save sets the result before super.onBackPressed finishes the activity; a result set
        // after finishing would not reach the caller.
        save();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSetCustomTitle(R.layout.activity_weshop_coupons);
        setTitleTextViewHideRightView(getString(R.string.weshop_coupons_title));
        findViewById(com.ixsalia.db.R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                // The title back button goes through onBackPressed so the result is set on this
                // path too.
                onBackPressed();
            }
        });
        gridView = (GridView) findViewById(R.id.gridview);
        emptyView = (TextView) findViewById(com.ixsalia.vip.R.id.tv_empty);
        gridView.setEmptyView(emptyView);
        coupons = getCouponsFromIntent();
        adapter = new CouponAdapter(this, coupons);
        gridView.setAdapter(adapter);
        // The overridden notifyDataSetChanged sorts, so this call puts the incoming list in
        // threshold order before the first draw.
        adapter.notifyDataSetChanged();
    }

    /**
     * Always returns true; it packs the current list, including edits already confirmed by the
     * server.
     */
    boolean save() {
        Intent intent = new Intent();
        intent.putExtra("couponList", coupons);
        setResult(RESULT_OK, intent);
        return true;
    }

    public class CouponAdapter extends BaseAdapter {
        List<DiscountRule> coupons;
        Context context;

        /**
         * Fields are assigned before the null check, but a null list still aborts construction
         * with InvalidParameterException.
         */
        public CouponAdapter(Context context, List<DiscountRule> coupons) {
            this.context = context;
            this.coupons = coupons;
            if (coupons == null) {
                throw new InvalidParameterException();
            }
        }

        // The last cell is the "add coupon" button.
        @Override
        public int getCount() {
            // With 3 rules this reports 4 cells, and position 3 is the add cell.
            return coupons.size() + 1;
        }

        @Override
        public DiscountRule getItem(int position) {
            // The add cell has no rule, so its position maps to null.
            if (position == coupons.size()) {
                return null;
            }
            return coupons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A recycled view may have been either an add cell or a rule cell, so each branch
            // below sets both visibilities and a new click listener.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_layout_coupon, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (position == coupons.size()) {
                holder.showAddState();
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TrackViewHelper.trackViewOnClick(v);
                        showEditDialog(null);
                    }
                });
            } else {
                holder.bind(getItem(position));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TrackViewHelper.trackViewOnClick(v);
                        // The item is looked up when the cell is clicked, from the list as it is
                        // at that moment.
                        showEditDialog(getItem(position));
                    }
                });
            }
            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            // Sorts the shared list in place by ascending threshold before every refresh, so new
            // and edited rules move to their place; thresholds 100, 50, 200 become 50, 100, 200.
            // Equal thresholds compare as 0, but the save and update checks reject duplicates.
            Collections.sort(coupons, new Comparator<DiscountRule>() {
                @Override
                public int compare(DiscountRule o1, DiscountRule o2) {
                    if (o1.threshold < o2.threshold) {
                        return -1;
                    } else if (o1.threshold > o2.threshold) {
                        return 1;
                    }
                    return 0;
                }
            });
            super.notifyDataSetChanged();
        }

        public class ViewHolder {

            public View itemView;
            public IconFontTextView addIcon;
            public ViewGroup contentLayout;
            public TextView valueText;

            public ViewHolder(View itemView) {
                this.itemView = itemView;
                addIcon = (IconFontTextView) itemView.findViewById(R.id.tv_add);
                contentLayout = (ViewGroup) itemView.findViewById(R.id.layout_content);
                valueText = (TextView) itemView.findViewById(R.id.tv_value);
            }

            /**
             * Hides the add icon, shows the content and fills the value string with the grouped
             * threshold and discount.
             */
            public void bind(DiscountRule coupon) {
                addIcon.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                valueText.setText(
                        String.format(getString(com.ixsalia.db.R.string.weshop_coupon_value),
                                NumberFormatter.instance.formatObjectGrouped(WeshopCouponsActivity.this, coupon.getThreshold(), false, false),
                                NumberFormatter.instance.formatObjectGrouped(WeshopCouponsActivity.this, coupon.getDiscount(), false, false)));
            }

            public void showAddState() {
                addIcon.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
            }
        }
    }

    private class SaveCouponTask extends AsyncTask<Void, Void, String> {
        private Dialog dialog;
        double threshold;
        double discount;
        /**
         * Written in onPreExecute and read in doInBackground and onPostExecute; AsyncTask finishes
         * onPreExecute before doInBackground starts.
         */
        boolean valid = false;

        SaveCouponTask(Dialog dialog, double threshold, double discount) {
            this.dialog = dialog;
            this.threshold = threshold;
            this.discount = discount;
        }

        private boolean validateInput() {
            // The discount must be strictly below the threshold: threshold 100 with discount 100
            // is rejected, while 100 with 20 passes.
            if (discount >= threshold) {
                ToastUtils.instance.show3(WeshopCouponsActivity.this, getString(R.string.weshop_coupon_invalid_value));
                return false;
            }
            boolean exist = false;
            for (DiscountRule coupon : WeshopCouponsActivity.this.coupons) {
                // Exact double comparison keeps at most one rule per threshold value.
                if (coupon.getThreshold() == threshold) {
                    exist = true;
                    break;
                }
            }
            if (exist) {
                ToastUtils.instance.show3(WeshopCouponsActivity.this, getString(R.string.weshop_coupon_duplicate));
                return false;
            }
            if (!NetworkUtils.isNetworkAvailable(WeshopCouponsActivity.this)) {
                ToastUtils.instance.show3(WeshopCouponsActivity.this, getString(com.ixsalia.db.R.string.please_check_network));
                return false;
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            // The loading dialog is shown before validation, and onPostExecute dismisses it
            // whether or not the input was valid.
            LoadingDialog2.showLoading(WeshopCouponsActivity.this);
            valid = validateInput();
        }

        @Override
        protected String doInBackground(Void... voids) {
            if (valid) {
                // ArrayList.clone is shallow, so the rule objects are shared, but the shown list
                // stays unchanged until the server accepts the new one.
                ArrayList<DiscountRule> list = (ArrayList<DiscountRule>) coupons.clone();
                list.add(new DiscountRule(threshold, discount));
                return PaySettingsStore.getInstance(WeshopCouponsActivity.this).saveCoupons(list);
            }
            // An invalid input skips the save; onPostExecute also checks valid and shows nothing
            // more, since validateInput already showed a toast.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            LoadingDialog2.dismissLoading(WeshopCouponsActivity.this);
            if (valid) {
                if ("success".equals(s)) {
                    ToastUtils.instance.show3(WeshopCouponsActivity.this, getString(R.string.weshop_coupon_add_success));
                    // The shown list gets its own new instance, built from the same values that
                    // were sent.
                    coupons.add(new DiscountRule(threshold, discount));
                    adapter.notifyDataSetChanged();
                    // The dialog closes only on success, so after a failure the user can correct
                    // the values and try again.
                    dialog.dismiss();
                } else {
                    ToastUtils.instance.show3(WeshopCouponsActivity.this, getString(R.string.weshop_coupon_add_failed));
                }
            }
        }
    }
    private class UpdateCouponTask extends AsyncTask<Void, Void, String> {
        private Dialog dialog;
        DiscountRule coupon;
        double threshold;
        double discount;
        boolean valid = false;

        UpdateCouponTask(Dialog dialog, DiscountRule coupon, double threshold, double discount) {
            this.dialog = dialog;
            this.coupon = coupon;
            this.threshold = threshold;
            this.discount = discount;
        }

        private boolean validateInput() {
            if (discount >= threshold) {
                ToastUtils.instance.show3(WeshopCouponsActivity.this, getString(R.string.weshop_coupon_invalid_value));
                return false;
            }
            boolean exist = false;
            for (DiscountRule coupon : WeshopCouponsActivity.this.coupons) {
                // The identity check skips the rule being edited, so changing only its discount
                // passes; editing 100/20 into 100/30 is not flagged as a duplicate.
                if (coupon != this.coupon && coupon.getThreshold() == threshold) {
                    exist = true;
                    break;
                }
            }
            if (exist) {
                ToastUtils.instance.show3(WeshopCouponsActivity.this, getString(R.string.weshop_coupon_duplicate));
                return false;
            }
            if (!NetworkUtils.isNetworkAvailable(WeshopCouponsActivity.this)) {
                ToastUtils.instance.show3(WeshopCouponsActivity.this, getString(com.ixsalia.db.R.string.please_check_network));
                return false;
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            LoadingDialog2.showLoading(WeshopCouponsActivity.this);
            valid = validateInput();
        }

        @Override
        protected String doInBackground(Void... voids) {
            if (valid) {
                ArrayList<DiscountRule> list = (ArrayList<DiscountRule>) coupons.clone();
                DiscountRule update = null;
                // Keeps the last element equal to the edited rule, and lastIndexOf then finds that
                // element's index for the replacement.
                for (DiscountRule rule : list) {
                    if (coupon.equals(rule)) {
                        update = rule;
                    }
                }
                // If no matching rule is found, null is returned and onPostExecute shows the
                // failure toast.
                if (update != null) {
                    list.set(list.lastIndexOf(update), new DiscountRule(threshold, discount));
                    return PaySettingsStore.getInstance(WeshopCouponsActivity.this).saveCoupons(list);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            LoadingDialog2.dismissLoading(WeshopCouponsActivity.this);
            if (valid) {
                if ("success".equals(s)) {
                    ToastUtils.instance.show3(WeshopCouponsActivity.this, getString(R.string.weshop_settings_upload_success));
                    // The rule object in the shown list is changed in place, and the refresh below
                    // re-sorts it by its new threshold.
                    coupon.setThreshold(threshold);
                    coupon.setDiscount(discount);
                    adapter.notifyDataSetChanged();
                    dialog.dismiss();
                } else {
                    ToastUtils.instance.show3(WeshopCouponsActivity.this, getString(R.string.weshop_settings_upload_failed));
                }
            }
        }
    }

    /**
     * Unlike the other two tasks, this one validates before showing the loading dialog and
     * dismisses it only when valid, so the show and dismiss calls stay paired.
     */
    private class DeleteCouponTask extends AsyncTask<Void, Void, String> {
        private Dialog dialog;
        DiscountRule coupon;
        boolean valid = false;

        DeleteCouponTask(Dialog dialog, DiscountRule coupon) {
            this.dialog = dialog;
            this.coupon = coupon;
        }

        private boolean validateInput() {
            if (!NetworkUtils.isNetworkAvailable(WeshopCouponsActivity.this)) {
                ToastUtils.instance.show3(WeshopCouponsActivity.this, getString(com.ixsalia.db.R.string.please_check_network));
                return false;
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            valid = validateInput();
            if (valid) {
                LoadingDialog2.showLoading(WeshopCouponsActivity.this);
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            if (valid) {
                ArrayList<DiscountRule> list = (ArrayList<DiscountRule>) coupons.clone();
                DiscountRule update = null;
                for (DiscountRule rule : list) {
                    if (rule.equals(coupon)) {
                        update = rule;
                    }
                }
                if (update != null) {
                    // remove(Object) drops the first element equal to the found rule.
                    list.remove(update);
                    return PaySettingsStore.getInstance(WeshopCouponsActivity.this).saveCoupons(list);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            if (valid) {
                LoadingDialog2.dismissLoading(WeshopCouponsActivity.this);
                if ("success".equals(s)) {
                    ToastUtils.instance.show3(WeshopCouponsActivity.this, getString(R.string.weshop_settings_delete_success));
                    // Also removes by equals, taking out the first matching rule from the shown
                    // list.
                    coupons.remove(coupon);
                    adapter.notifyDataSetChanged();
                    dialog.dismiss();
                } else {
                    ToastUtils.instance.show3(WeshopCouponsActivity.this, getString(R.string.weshop_settings_delete_failed));
                }
            }
        }
    }
}
