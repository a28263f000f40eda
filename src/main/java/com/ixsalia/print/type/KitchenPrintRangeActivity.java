/*
 * Edits a list of product type IDs, called the ignore list, for kitchen printing and returns the
 * edited list to the caller. The caller builds the launching intent with createIntent, which puts
 * the IDs under the PRODUCT_TYPE_IGNORE_LIST extra. onCreate reads that extra, loads the product
 * types through ProductTypeDao and passes both to ProductTypeAdapter, where a row is marked
 * checked when its ID is in the list. Saving, or the dialog's onCancel callback, puts the
 * adapter's checked IDs back under the same extra with RESULT_OK. The caller then reads them with
 * getIgnoreListFromIntent.
 */
package com.ixsalia.print.type;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsalia.db.R;
import com.ixsalia.db.bpartnercharge.ProductTypeDao;
import com.ixsalia.db.entity.ProductTypeEntity;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.dialog.ConfirmDialog;
import com.ixsalia.ui.togglebutton.IconFontToggleButton;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.ToggleClickListener;
import com.ixsalia.util.view.ViewBackgroundUtil;

import app.theme.ThemeHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/*
 * @功能：厨打选择显示产品类型界面
 */
public class KitchenPrintRangeActivity extends ActivityRoot {
    /**
     * The title bar's help button is reused as the Save button: setupViews relabels it and binds
     * it to saveSelection.
     */
    private Button helpButton;

    /**
     * Owns the per-row checked state. hasChanges and both result paths read it, so setupViews must
     * create it before any of them run.
     */
    ProductTypeAdapter adapter;

    /**
     * Replaced in loadIgnoreList by the extra's value. The intent must carry that extra, which
     * createIntent always adds; without it this becomes null and both the adapter constructor and
     * hasChanges depend on it.
     */
    private ArrayList<Long> ignoreList = new ArrayList<>();

    private void loadIgnoreList() {
        ignoreList = (ArrayList<Long>) getIntent().getSerializableExtra("PRODUCT_TYPE_IGNORE_LIST");
    }

    private void saveSelection() {
        // Returns the current checked IDs with RESULT_OK and closes, even when nothing changed.
        finishWithResult(adapter.getCheckedIds());
    }

    private void showUnsavedChangesDialog() {
        // onConfirm closes without calling setResult, so the caller gets RESULT_CANCELED and no
        // data. onCancel returns the checked IDs the same way saveSelection does. onExtra does
        // nothing.
        ConfirmDialog confirmDialog = new ConfirmDialog(this, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                finish();
            }

            @Override
            public void onCancel() {
                finishWithResult(adapter.getCheckedIds());

                finish();
            }

            @Override
            public void onExtra() {

            }
        });
        confirmDialog.setTitle(getString(R.string.pos_quit_save_hint_dialog_title));
        confirmDialog.setLinkedMessage((CharSequence) getString(R.string.pos_quit_save_hint_dialog_msg));
        confirmDialog.setRightButtonText((CharSequence) getString(R.string.pos_quit_save_hint_dialog_sure));
        confirmDialog.setButtonLabel(getString(R.string.pos_quit_save_hint_dialog_cancel));
        confirmDialog.show();
    }

    private void setResultIgnoreList(List<Long> ignoreList) {
        Intent intent = new Intent();
        // Copies into a new ArrayList so the extra is always a Serializable ArrayList, whatever
        // List type is passed, which matches the cast in getIgnoreListFromIntent.
        intent.putExtra("PRODUCT_TYPE_IGNORE_LIST", new ArrayList<>(ignoreList));
        setResult(RESULT_OK, intent);
    }

    private void finishWithResult(List<Long> ignoreList) {
        setResultIgnoreList(ignoreList);
        finish();
    }

    private void setupViews() {
        helpButton = findViewById(R.id.ui_titlebar_help_btn);
        findViewById(R.id.ui_titlebar_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                if (hasChanges()) {
                    showUnsavedChangesDialog();
                } else {
                    finish();
                }
            }
        });
        helpButton.setText(getString(R.string.save));
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                saveSelection();
            }
        });
        ((TextView) findViewById(R.id.ui_titlebar_txt)).setText(com.ixsalia.vip.R.string.kitchen_print_range_title);
        ListView lvKitchenPrint = findViewById(com.ixsalia.diamond.R.id.lvKitchenPrint);
        lvKitchenPrint.setEmptyView(findViewById(android.R.id.empty));

        // A 24 px spacer (setMinimumHeight takes pixels) as header and another as footer.
        // Adapter positions in getView start at the first product type, not the header.
        View pading = new View(this);
        pading.setMinimumHeight(24);
        lvKitchenPrint.addHeaderView(pading);
        View footerPading = new View(this);
        footerPading.setMinimumHeight(24);
        lvKitchenPrint.addFooterView(footerPading);

        // The order of this list sets the row order and therefore the order of the IDs that
        // getCheckedIds returns.
        ArrayList<ProductTypeEntity> productTypes = new ProductTypeDao(KitchenPrintRangeActivity.this).loadProductTypes(true, false);
        adapter = new ProductTypeAdapter(this, productTypes, ignoreList);
        lvKitchenPrint.setAdapter(adapter);
    }

    /**
     * List.equals is order-sensitive. Received [7, 3] against rows ordered 3 then 7, both checked,
     * counts as changed. IDs in the received list that match no loaded product type are missing
     * from getCheckedIds, so they also count as a change.
     */
    boolean hasChanges() {
        List<Long> checked = adapter.getCheckedIds();
        return !ignoreList.equals(checked);
    }

    @Override
    public void onBackPressed() {
        if (hasChanges()) {
            showUnsavedChangesDialog();
        } else {
            super.onBackPressed();

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content is added. setFeatureInt then fills the custom title area with ui_titlebar.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);


        setContentView(com.ixsalia.diamond.R.layout.activity_kitchen_print_range);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.ui_titlebar);

        CommonUtil.initActivity(this);

        // Must run before setupViews, which builds the adapter from ignoreList.
        loadIgnoreList();

        setupViews();

    }

    public static Intent createIntent(Context context, Collection<Long> ignoreList) {
        final Intent intent = new Intent(context, KitchenPrintRangeActivity.class);
        intent.putExtra("PRODUCT_TYPE_IGNORE_LIST", new ArrayList<>(ignoreList));
        return intent;
    }

    /**
     * data must be the result of a RESULT_OK finish. The discard path sets no result data.
     */
    public static List<Long> getIgnoreListFromIntent(Intent data) {
        return (ArrayList<Long>) data.getSerializableExtra("PRODUCT_TYPE_IGNORE_LIST");
    }

    /**
     * Builds one ProductTypeItem per product type in the constructor. Rows and their order never
     * change afterward; clicks only flip the checked flags.
     */
    public static class ProductTypeAdapter extends BaseAdapter {

        public static class ProductTypeItem {
            /**
             * True when the entity's ID is in the ignore list. The row's toggle shows the opposite
             * state.
             */
            boolean checked = false;
            final ProductTypeEntity entity;

            public ProductTypeItem(ProductTypeEntity entity) {
                this.entity = entity;
            }
        }

        public class RowViewHolder {
            ViewGroup container;
            TextView nameView;
            IconFontToggleButton toggle;
        }
        private final List<ProductTypeItem> items = new ArrayList<>();

        private Context context;

        /**
         * Each row starts checked exactly when ignoreList contains its ID. contains compares with
         * equals, so IDs match by value.
         */
        ProductTypeAdapter(Context context, List<ProductTypeEntity> productTypes, List<Long> ignoreList) {
            this.context = context;

            for (ProductTypeEntity entity : productTypes) {
                ProductTypeItem e = (new ProductTypeItem(entity));
                if (ignoreList.contains(entity.ID)) {
                    e.checked = true;
                } else {
                    e.checked = false;
                }
                items.add(e);
            }
        }

        /**
         * Builds a new list on each call, in row order. For example, rows with IDs 3, 5 and 7,
         * where 3 and 7 are checked, give [3, 7].
         */
        List<Long> getCheckedIds() {
            ArrayList<Long> ids = new ArrayList<>();
            for (ProductTypeItem entity : items) {
                if (entity.checked) {
                    ids.add(entity.entity.ID);
                }
            }
            return ids;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public ProductTypeItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the row position, not the entity ID.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowViewHolder rowViewHolder;
            // The first inflation stores a RowViewHolder as the view's tag, so recycled rows skip
            // the findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(com.ixsalia.diamond.R.layout.item_kitchen_print_range, null);
                rowViewHolder = new RowViewHolder();
                rowViewHolder.container = (ViewGroup) convertView.findViewById(com.ixsalia.diamond.R.id.item_container);
                rowViewHolder.nameView = (TextView) convertView.findViewById(com.ixsalia.diamond.R.id.tvProductType);
                rowViewHolder.toggle = (IconFontToggleButton) convertView.findViewById(com.ixsalia.diamond.R.id.openProductType);
                convertView.setTag(rowViewHolder);
            } else {
                rowViewHolder = (RowViewHolder) convertView.getTag();
            }
            bindRowBackground(rowViewHolder, position);
            final ProductTypeItem item = getItem(position);
            rowViewHolder.nameView.setText(item.entity.name);

            // Inverted: a row in the ignore list shows its toggle off, and a row not in the list
            // shows it on.
            rowViewHolder.toggle.setChecked(!item.checked);

            // A fresh listener is set on every bind, because a recycled row may now show a
            // different item. onAfterToggle stores the inverse of the toggle's new state into the
            // captured item, keeping the same inversion.
            rowViewHolder.container.setOnClickListener(new ToggleClickListener(context, rowViewHolder.toggle) {
                @Override
                protected void onAfterToggle(View v, View toggle) {
                    if (toggle instanceof IconFontToggleButton) {
                        item.checked = !((IconFontToggleButton) toggle).isChecked();
                    }
                }
            });

            return convertView;
        }

        /**
         * Picks the shape by position so the rows form one grouped block. A single row gets the
         * round shape. Otherwise the first row gets the top shape, the last row the bottom shape,
         * and the rest the middle shape; with 3 rows that is up, updown, down.
         */
        private void bindRowBackground(final RowViewHolder rowViewHolder, int position) {
            Drawable drawable;
            if (getCount() == 1) {
                drawable = ThemeHelper.getThemedDrawable(context, R.drawable.pos_round_main_state_item_background);
            } else if (position == 0) {
                drawable = ThemeHelper.getThemedDrawable(context, R.drawable.pos_up_main_state_item_background);
            } else if (position == getCount() - 1) {
                drawable = ThemeHelper.getThemedDrawable(context, R.drawable.pos_down_main_state_item_background);
            } else {
                drawable = ThemeHelper.getThemedDrawable(context, R.drawable.pos_updown_main_state_item_background);
            }
            // setBackground can replace the view's padding with the drawable's padding, so the
            // padding is saved first and put back afterward.
            int[] savePadding = ViewBackgroundUtil.savePadding(rowViewHolder.container);
            rowViewHolder.container.setBackground(drawable);
            ViewBackgroundUtil.restorePadding(rowViewHolder.container, savePadding);
            // Every row after the first gets a -1 top margin, so it overlaps the row above by one
            // pixel. If the params are null or not LinearLayout.LayoutParams, the exception is
            // ignored and the margin stays as it was.
            try {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rowViewHolder.container.getLayoutParams();
                lp.setMargins(0, position != 0 ? -1 : 0, 0, 0);
            } catch (Exception e) {
            }
        }
    }
}
