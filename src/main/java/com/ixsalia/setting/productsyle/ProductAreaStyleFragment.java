/*
 * Edits how the product area is displayed: query mode, sort order, image and member-price
 * visibility, three text sizes, category line count, and the rows and columns of the product grid.
 * onCreateView inflates the layout and snapshots the stored configuration into savedSettings, with
 * a working copy in editedSettings. It then wires each row so that its dialog or switch writes
 * only to the working copy. saveChanges compares the two entities field by field, writes each
 * changed value to AppConfiguration and announces it. It then takes a new snapshot, which makes
 * isReady return false until the next edit. Picking a grid row or column count also resets the
 * product text size, and the picture row clears the image caches and starts a download.
 */
package com.ixsalia.setting.productsyle;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.binding.BindingWechatDialog;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.diamond.R;
import com.ixsalia.imageload.GlideCacheManager;
import com.ixsalia.imageload.ImageDownloadTask;
import com.ixsalia.pos.settings.SettingsSection;
import com.ixsalia.setting.productsyle.entity.ProductAreaStyleEntity;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.FragmentRoot;
import com.ixsalia.ui.container.ActivityTitleBar;
import com.ixsalia.ui.dialog.ArraySelectDialog;
import com.ixsalia.ui.dialog.SelectDialog2;
import com.ixsalia.ui.dialog.LoadingDialog;
import com.ixsalia.ui.view.RowLayoutView;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.HexColor;
import com.ixsalia.util.NetworkUtils;
import com.ixsalia.util.StringUtils;
import app.theme.ThemeHelper;

/**
 * Pos产品区风格设置页面
 */
public class ProductAreaStyleFragment extends FragmentRoot implements SettingsSection {
    /**
     * Snapshot of the stored values. saveChanges and isReady compare it against editedSettings,
     * and it is replaced by a copy of editedSettings after each save.
     */
    ProductAreaStyleEntity savedSettings;
    /**
     * Working copy changed by the dialogs and switches. Its values reach AppConfiguration only
     * through saveChanges.
     */
    ProductAreaStyleEntity editedSettings;


    /**
     * Each selection dialog is built on the first click of its row and then reused for later
     * clicks.
     */
    private SelectDialog2<CharSequence> productQueryDialog;
    private SelectDialog2<CharSequence> productSortDialog;
    private SelectDialog2<CharSequence> typeSortDialog;
    private SelectDialog2<CharSequence> rowLinesDialog;
    private SelectDialog2<CharSequence> columnLinesDialog;
    RowLayoutView sizeRowView;
    private SelectDialog2<CharSequence> sizeDialog;
    TextView sizeValueText;

    RowLayoutView typeSizeRowView;
    private SelectDialog2<CharSequence> typeSizeDialog;
    TextView typeSizeValueText;

    RowLayoutView priceSizeRowView;
    private SelectDialog2<CharSequence> priceSizeDialog;
    TextView priceSizeValueText;

    private BindingWechatDialog helpDialog;

    private View rootView;
    private String[] lineTypeValues = new String[]{"1", "2"};//每一行显示的商品分类行数
    LoadingDialog loadingDialog;
    /**
     * Current grid row count as text, defaulting to "4". setupViews overwrites it from the stored
     * grid value, and the row dialog updates it. The column dialog's callback reads it to build
     * the stored "rowsxcolumns" string, and columnLines is shared the same way in the other
     * direction.
     */
    private String rowLines = "" + 4;
    private String columnLines = "" + 4;
    private String[] rowColumnValues = new String[]{"4", "5", "6", "7"};//商品区行列数切换值数组

    /**
     * Size choices shared by the product, category and price text-size dialogs. The setup loops
     * map a stored size to its index in this array.
     */
    private String[] sizeValues = new String[]{"10", "12", "14", "16", "18", "20", "22", "24"};
    /**
     * Does nothing if showLoadingDialog has never created the dialog.
     */
    final void dismissLoadingDialog() {
        // 取消对话框
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Reads every product-area value from AppConfiguration into savedSettings.
     */
    private void loadSettings() {
        // 加载当前设置
        savedSettings = new ProductAreaStyleEntity(
            AppConfiguration.getInstance().getQueryProductType(),
            AppConfiguration.getInstance().getProductSortType(),
            AppConfiguration.getInstance().isShowProductImage(),
            AppConfiguration.getInstance().isShowProductVipPrice(),
            AppConfiguration.getInstance().getProductTextSize(),
            AppConfiguration.getInstance().getProductTypeTextSize(),
            AppConfiguration.getInstance().getProductPriceTextSize(),
            AppConfiguration.getInstance().getFirstCategoryLines(),
            AppConfiguration.getInstance().getProductNumberLines()
        );
        // The copy keeps edits from changing the snapshot that isReady and saveChanges compare
        // against.
        editedSettings = savedSettings.copy();
    }
    /**
     * Writes only the fields that differ from the snapshot, so a save with no edits touches no
     * storage and sends no broadcasts.
     */
    private void saveChanges() {

        // A query type change is broadcast with the new value as the queryProductType extra.
        if (savedSettings.getQueryProductType() != editedSettings.getQueryProductType()) {
            AppConfiguration.getInstance().setQueryProductType(editedSettings.getQueryProductType());
            Intent intent = new Intent("pos_activity_change_query_product");
            intent.putExtra("queryProductType", editedSettings.getQueryProductType());
            getActivity().sendBroadcast(intent);
        }
        // The single sort index is written as both the sort type and the sort field.
        if (savedSettings.getProductSortIndex() != editedSettings.getProductSortIndex()) {
            AppConfiguration.getInstance().setProductSortType(editedSettings.getProductSortIndex());
            AppConfiguration.getInstance().setProductSortField(editedSettings.getProductSortIndex());
            getActivity().sendBroadcast(new Intent("pos_activity_change_data_product"));
        }
        if (savedSettings.isShowProductImage() != editedSettings.isShowProductImage()) {
            AppConfiguration.getInstance().setShowProductImage(editedSettings.isShowProductImage());
            // The image flag is also copied into RootApplication's cached flag before the
            // broadcast goes out.
            RootApplication.setCachedFlag(editedSettings.isShowProductImage());

            getActivity().sendBroadcast(new Intent("CHANGE_SHOW_PRODUCT_IMAGE"));
        }
        if (savedSettings.isShowProductVipPrice() != editedSettings.isShowProductVipPrice()) {
            AppConfiguration.getInstance().setShowProductVipPrice(editedSettings.isShowProductVipPrice());
            CommonUtil.notifySettingChanged(getActivity(), "CHANGE_PRODUCT_VIP_PRICE_SHOW", Boolean.valueOf(editedSettings.isShowProductVipPrice()));
        }

        // The text sizes and the grid value are strings, so they are compared with equals. For
        // example, "16" against "16" counts as unchanged.
        if (!savedSettings.getProductTextSize().equals(editedSettings.getProductTextSize())) {
            AppConfiguration.getInstance().setProductTextSize(editedSettings.getProductTextSize());
            getActivity().sendBroadcast(new Intent("CHANGE_PRODUCT_SIZE"));
        }
        if (!savedSettings.getProductTypeTextSize().equals(editedSettings.getProductTypeTextSize())) {
            AppConfiguration.getInstance().setProductTypeTextSize(editedSettings.getProductTypeTextSize());
            getActivity().sendBroadcast(new Intent("CHANGE_PRODUCT_TYPE_SIZE"));
        }
        if (!savedSettings.getProductPriceTextSize().equals(editedSettings.getProductPriceTextSize())) {
            AppConfiguration.getInstance().setProductPriceTextSize(editedSettings.getProductPriceTextSize());
            getActivity().sendBroadcast(new Intent("CHANGE_PRODUCT_PRICE_SIZE"));
        }

        if (savedSettings.getFirstCategoryLines() != editedSettings.getFirstCategoryLines()) {
            AppConfiguration.getInstance().setFirstCategoryLines(editedSettings.getFirstCategoryLines());
            // This broadcast is skipped when the fragment is not attached to an activity.
            if (getActivity() != null) {
                getActivity().sendBroadcast(new Intent("pos_activity_change_data_producttype"));
            }
        }

        if (!savedSettings.getProductNumberLines().equals(editedSettings.getProductNumberLines())) {
            AppConfiguration.getInstance().setProductNumberLines(editedSettings.getProductNumberLines());
            if (getActivity() != null) {
                getActivity().sendBroadcast(new Intent("CHANGE_PRODUCT_AREA_STYLE"));
            }
        }

        // Taking a new snapshot makes isReady return false, and the next save compares against
        // what was just written.
        savedSettings = editedSettings.copy();
        CommonUtil.showToastById(R.string.successfully_saved);
    }

    /**
     * Reads both entities, so loadSettings must have run first. The query and sort rows start from
     * editedSettings and the other rows from savedSettings; at this point the two hold equal
     * values.
     */
    private void setupViews() {
        //商品查询设置
        RowLayoutView productQueryLl = findView(com.ixsalia.vip.R.id.product_query_l);
        productQueryLl.getCenterText().setTextColor(
            ThemeHelper.getThemedColor(getActivity(), com.ixsalia.db.R.color.edit_text_color));
        int queryIndex = editedSettings.getQueryProductType();
        // The stored query type is an index into the product_query_type array, so it must lie
        // within that array's bounds. The same index is also kept as the center tag.
        productQueryLl.setCenterTextValue(getResources().getTextArray(R.array.product_query_type)[queryIndex]);
        productQueryLl.setCenterTag(queryIndex);

        // Each row stores its value text view as its own tag. The click handler reads it back
        // through v.getTag() to bind the dialog.
        productQueryLl.setTag(productQueryLl.getCenterText());
        productQueryLl.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            if (productQueryDialog == null) {
                // The callback records the chosen position as the new query type. Nothing is
                // persisted until saveChanges runs.
                productQueryDialog = new ArraySelectDialog(getActivity(), R.array.product_query_type, (dialog, position, text) -> editedSettings.setQueryProductType(position));
                productQueryDialog.bindTo((TextView) v.getTag(), -1);
            }
            productQueryDialog.show();
        });

        //产品分类设置
        RowLayoutView productTypeSortLl = findView(R.id.type_sort_l);
        productTypeSortLl.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            showSortHelpDialog();
        });

        //商品排序设置
        RowLayoutView productSortLl = findView(R.id.product_sort_l);
        productSortLl.getCenterText().setTextColor(
            ThemeHelper.getThemedColor(getActivity(), com.ixsalia.db.R.color.edit_text_color));
        int sortIndex = editedSettings.getProductSortIndex();
        productSortLl.setCenterTextValue(getResources().getTextArray(R.array.pos_mainsetting_product_sort)[sortIndex]);
        productSortLl.setCenterTag(sortIndex);

        productSortLl.setTag(productSortLl.getCenterText());
        productSortLl.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            if (productSortDialog == null) {
                productSortDialog = new ArraySelectDialog(getActivity(), R.array.pos_mainsetting_product_sort, (dialog, position, text) -> editedSettings.setProductSortIndex(position));
                productSortDialog.bindTo((TextView) v.getTag(), -1);
            }
            productSortDialog.show();
        });

        //商品图片下载
        RowLayoutView productDetailDownLoadLl = findView(R.id.pos_product_picture_download_l);
        productDetailDownLoadLl.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            // Without a network only a toast is shown. Otherwise the loading dialog appears, the
            // memory and disk image caches are cleared, and an ImageDownloadTask starts with a
            // callback that holds this fragment.
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                showLoadingDialog();
                GlideCacheManager.getInstance().clearMemory(RootApplication.getAppContext());
                GlideCacheManager.getInstance().clearDiskCache(RootApplication.getAppContext());
                ImageDownloadTask task = new ImageDownloadTask(new TemplateDownloadCallback(this));
                task.execute(new String[0]);
            } else {
                CommonUtil.showToast(getString(R.string.pos_login_error_tip_2));
            }
        });

        //是否显示图片
        RowLayoutView rl_show_product_images = findView(R.id.show_product_images_l);
        // The switch starts from the saved value. Tapping the row's center text is handled
        // separately and opens a ProductImageHintDialog.
        rl_show_product_images.bindListener(savedSettings.isShowProductImage(), new ProductAreaRowCheckListener(this));
        rl_show_product_images.getCenterText().setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            ProductImageHintDialog productImageHintDialog = new ProductImageHintDialog(getActivity());
            productImageHintDialog.show();
        });


        RowLayoutView rl_show_product_vip_price = findView(R.id.show_product_vip_price_l);
        rl_show_product_vip_price.bindListener(savedSettings.isShowProductVipPrice(), new ProductAreaRowSelectListener(this));

        sizeRowView = findView(R.id.l_product_text_size);
        sizeRowView.getRightTextView().setTextColor(
            ThemeHelper.getThemedColor(getActivity(), com.ixsalia.db.R.color.edit_text_color));

        sizeValueText = sizeRowView.getRightTextView();
        String size = savedSettings.getProductTextSize();
        // Finds the stored size in sizeValues and keeps its index as the text view's tag; for
        // example, "14" gives index 2. A size that is not in the list leaves the tag unset, but
        // the text still shows the stored value.
        for (int i = 0; i < sizeValues.length; i++) {
            if (size.equals(sizeValues[i])) {
                sizeValueText.setTag(i);
                break;
            }
        }
        sizeValueText.setText(size);
        sizeRowView.setTag(sizeValueText);
        sizeRowView.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            if (sizeDialog == null) {
                // The chosen text is stored, not its position, so sizes stay strings such as "18".
                sizeDialog = new ArraySelectDialog(getActivity(), sizeValues, (dialog, position, text) -> editedSettings.setProductTextSize(text.toString()));
                sizeDialog.bindTo((TextView) v.getTag(), -1);
                sizeDialog.setTitle(com.ixsalia.vip.R.string.Please_Select);
            }
            sizeDialog.show();
        });

        typeSizeRowView = findView(R.id.l_product_type_text_size);
        typeSizeRowView.getRightTextView().setTextColor(
            ThemeHelper.getThemedColor(getActivity(), com.ixsalia.db.R.color.edit_text_color));

        typeSizeValueText = typeSizeRowView.getRightTextView();
        String typeSize = savedSettings.getProductTypeTextSize();
        // Same index lookup as for the product size, against the same sizeValues array.
        for (int i = 0; i < sizeValues.length; i++) {
            if (typeSize.equals(sizeValues[i])) {
                typeSizeValueText.setTag(i);
                break;
            }
        }
        typeSizeValueText.setText(typeSize);
        typeSizeRowView.setTag(typeSizeValueText);
        typeSizeRowView.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            if (typeSizeDialog == null) {
                typeSizeDialog = new ArraySelectDialog(getActivity(), sizeValues, (dialog, position, text) -> editedSettings.setProductTypeTextSize(text.toString()));
                typeSizeDialog.bindTo((TextView) v.getTag(), -1);
                typeSizeDialog.setTitle(com.ixsalia.vip.R.string.Please_Select);
            }
            typeSizeDialog.show();
        });

        priceSizeRowView = findView(R.id.l_product_price_text_size);
        priceSizeRowView.getRightTextView().setTextColor(
            ThemeHelper.getThemedColor(getActivity(), com.ixsalia.db.R.color.edit_text_color));
        priceSizeValueText = priceSizeRowView.getRightTextView();
        String priceTypeSize = savedSettings.getProductPriceTextSize();
        for (int i = 0; i < sizeValues.length; i++) {
            if (priceTypeSize.equals(sizeValues[i])) {
                priceSizeValueText.setTag(i);
                break;
            }
        }
        priceSizeValueText.setText(priceTypeSize);
        priceSizeRowView.setTag(priceSizeValueText);
        priceSizeRowView.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            if (priceSizeDialog == null) {
                priceSizeDialog = new ArraySelectDialog(getActivity(), sizeValues, (dialog, position, text) -> editedSettings.setProductPriceTextSize(text.toString()));
                priceSizeDialog.bindTo((TextView) v.getTag(), -1);
                priceSizeDialog.setTitle(com.ixsalia.vip.R.string.Please_Select);
            }
            priceSizeDialog.show();
        });

        //产品分类行数设置
        RowLayoutView productTypeLineSortLl = findView(R.id.type_rows_l);
        productTypeLineSortLl.getRightTextView().setTextColor(
            ThemeHelper.getThemedColor(getActivity(), com.ixsalia.db.R.color.edit_text_color));

        // The integer line count is turned into text so it can match lineTypeValues; for example,
        // 2 sets the right tag to 1.
        String typeRows = savedSettings.getFirstCategoryLines() + "";
        for (int i = 0; i < lineTypeValues.length; i++) {
            if (typeRows.equals(lineTypeValues[i])) {
                productTypeLineSortLl.setRightTag(i);
                break;
            }
        }
        productTypeLineSortLl.setRightText(typeRows);
        productTypeLineSortLl.setTag(productTypeLineSortLl.getRightTextView());
        productTypeLineSortLl.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            if (typeSortDialog == null) {
                // The chosen text is parsed back to an int before it is stored, matching the int
                // comparison in saveChanges.
                typeSortDialog = new ArraySelectDialog(getActivity(), lineTypeValues, (dialog, position, text) -> editedSettings.setFirstCategoryLines(CommonUtil.parseInt(text.toString())));
                typeSortDialog.bindTo((TextView) v.getTag(), -1);
                typeSortDialog.setTitle(R.string.pos_cashier_product_type_lines);
            }
            typeSortDialog.show();
        });

        // The grid is stored as "rowsxcolumns". For example, "5x6" sets rowLines to "5" and
        // columnLines to "6". A value without "x" keeps the "4" defaults for both.
        String rowCol = "" + savedSettings.getProductNumberLines();
        if (!StringUtils.isEmpty(rowCol) && rowCol.contains("x")) {
            rowLines = rowCol.split("x")[0];
            columnLines = rowCol.split("x")[1];
        }
        RowLayoutView ll_product_row_lines = (RowLayoutView) findView(R.id.product_row_lines);
        ll_product_row_lines.getRightTextView().setTextColor(
            ThemeHelper.getThemedColor(getActivity(), com.ixsalia.db.R.color.edit_text_color));
        // A row count that is not in rowColumnValues sets no right tag.
        for (int i = 0; i < rowColumnValues.length; i++) {
            if (rowLines.equals(rowColumnValues[i])) {
                ll_product_row_lines.setRightTag(i);
                break;
            }
        }
        ll_product_row_lines.setRightText(rowLines + "");
        ll_product_row_lines.setTag(ll_product_row_lines.getRightTextView());
        ll_product_row_lines.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            if (rowLinesDialog == null) {
                rowLinesDialog = new ArraySelectDialog(getActivity(), rowColumnValues, (dialog, position, text) -> {
                    // Picking a different row count also resets the product text size: 4 gives
                    // "18", 5 and 6 give "16", and 7 gives "14". Re-picking the current count
                    // keeps any size the user chose. For example, with rows at "4" and columns at
                    // "5", picking "6" sets the size to "16" and the grid to "6x5".
                    if (!rowLines.equals(text.toString())) {
                        if (text.toString().equals("4")) {
                            editedSettings.setProductTextSize("18");
                        } else if (text.toString().equals("5")) {
                            editedSettings.setProductTextSize("16");
                        } else if (text.toString().equals("6")) {
                            editedSettings.setProductTextSize("16");
                        } else if (text.toString().equals("7")) {
                            editedSettings.setProductTextSize("14");
                        }
                    }
                    // Updating rowLines makes a later column pick combine with the new row count,
                    // and the size reset above compares against it next time.
                    rowLines = text.toString();

                    editedSettings.setProductNumberLines(text + "x" + columnLines);
                });
                rowLinesDialog.bindTo((TextView) v.getTag(), -1);
                rowLinesDialog.setTitle(R.string.product_row_lines);
            }
            rowLinesDialog.show();
        });

        RowLayoutView ll_product_column_lines = (RowLayoutView) findView(R.id.product_column_lines);
        ll_product_column_lines.getRightTextView().setTextColor(
            ThemeHelper.getThemedColor(getActivity(), com.ixsalia.db.R.color.edit_text_color));
        for (int i = 0; i < rowColumnValues.length; i++) {
            if (columnLines.equals(rowColumnValues[i])) {
                ll_product_column_lines.setRightTag(i);
                break;
            }
        }
        ll_product_column_lines.setRightText(columnLines + "");
        ll_product_column_lines.setTag(ll_product_column_lines.getRightTextView());
        ll_product_column_lines.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            if (columnLinesDialog == null) {
                columnLinesDialog = new ArraySelectDialog(getActivity(), rowColumnValues, (dialog, position, text) -> {
                    // Same size reset as for rows, keyed on the column pick, so whichever grid
                    // dialog was used last decides the size.
                    if (!columnLines.equals(text.toString())) {
                        if (text.toString().equals("4")) {
                            editedSettings.setProductTextSize("18");
                        } else if (text.toString().equals("5")) {
                            editedSettings.setProductTextSize("16");
                        } else if (text.toString().equals("6")) {
                            editedSettings.setProductTextSize("16");
                        } else if (text.toString().equals("7")) {
                            editedSettings.setProductTextSize("14");
                        }
                    }
                    columnLines = text.toString();
                    // Combined with the current rowLines; for example, rows "5" and a pick of "7"
                    // store "5x7".
                    editedSettings.setProductNumberLines(rowLines + "x" + text);
                });
                columnLinesDialog.bindTo((TextView) v.getTag(), -1);
                columnLinesDialog.setTitle(R.string.product_column_lines);
            }
            columnLinesDialog.show();
        });
    }


    /**
     * Created once and made cancelable. It is shown only when it is not already showing and the
     * activity is not finishing, so repeated taps do not open it twice.
     */
    private void showLoadingDialog() {
        // 显示等待对话框
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.setCancelable(true);
        }
        if (!loadingDialog.isShowing() && !getActivity().isFinishing()) {
            loadingDialog.configure(true, 0);
            loadingDialog.show();
        }
    }


    /**
     * 显示帮助对话框
     */
    private void showSortHelpDialog() {
        // Replaces the literal color="red" and color="black" attributes in the hint string with
        // the themed caveat and main text colors as hex, then shows the hint with a QR drawable.
        // Returns early while the dialog is showing; otherwise the single instance is reused.
        String infoStr = RootApplication.getAppResources().getString(R.string.to_change_type_sort_hint);
        infoStr = infoStr.replace("color=\"red\"", "color=\"" + HexColor.fromColor(
            ThemeHelper.getThemedColor(getContext(), com.ixsalia.db.R.color.caveat_text_color)) + "\"");
        infoStr = infoStr.replace("color=\"black\"", "color=\"" + HexColor.fromColor(
            ThemeHelper.getThemedColor(getContext(), com.ixsalia.db.R.color.main_text_color)) + "\"");

        if (helpDialog != null && helpDialog.isShowing()) {
            return;
        }
        if (helpDialog == null) {
            helpDialog = new BindingWechatDialog(getActivity());
        }

        helpDialog.showWithImageResource(0, com.ixsalia.db.R.drawable.assets_qr, getString(R.string.store_assistant_support_more_settings),  infoStr);
    }

    /**
     * The result type comes from the caller's assignment, so a wrong type fails with a
     * ClassCastException there. Needs rootView, which onCreateView sets.
     */
    @SuppressWarnings("unchecked")
    private <T> T findView(int id) {
        return (T) rootView.findViewById(id);
    }

    // 设置是否显示会员价
    public void setShowVipPrice(RowLayoutView view, boolean checked) {
        // Only the working copy changes; the view argument is not used.
        editedSettings.setShowProductVipPrice(checked);
    }

    // 设置是否显示图片
    public void setShowProductImages(RowLayoutView view, boolean checked) {
        // Only the working copy changes; the value is persisted and broadcast later by
        // saveChanges.
        editedSettings.setShowProductImage(checked);
    }

    /**
     * Binding to a container saves any pending changes; the title bar itself is not used.
     */
    @Override
    public void bindContainer(ActivityTitleBar titleBar) {
        saveChanges();
    }

    /**
     * True while the working copy differs from the snapshot, that is, while there are unsaved
     * edits. This relies on the entity's equals.
     */
    @Override
    public boolean isReady() {
        return !savedSettings.equals(editedSettings);
    }

    /**
     * Persists the changes, then finishes the host activity.
     */
    @Override
    public void save() {
        saveChanges();
        getActivity().finish();
    }

    /**
     * Order matters here: rootView must exist before findView is called, and loadSettings must
     * fill both entities before setupViews reads them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_product_area_style, container, false);

        loadSettings();
        // 初始化UI
        setupViews();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
