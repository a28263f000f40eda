/*
 * Lets the user edit two shopping cart display settings, same-product display and the cart's
 * product name text size, and write them to the shop settings. loadSettings reads the stored
 * values into originalSetting and makes editingSetting a copy; the switch row and the size picker
 * change only editingSetting. isReady reports whether the two differ, and the hosting activity
 * uses that to decide whether to prompt. saveSettings writes only the changed fields and then
 * resets originalSetting, so isReady turns false until the next edit.
 */
package com.ixsalia.setting.productsyle;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.diamond.R;
import com.ixsalia.pos.settings.SettingsSection;
import com.ixsalia.setting.productsyle.entity.ShoppingCartAreaStyleEntity;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.FragmentRoot;
import com.ixsalia.ui.container.ActivityTitleBar;
import com.ixsalia.ui.dialog.ArraySelectDialog;
import com.ixsalia.ui.dialog.SelectDialog2;
import com.ixsalia.ui.view.RowLayoutView;
import com.ixsalia.util.CommonUtil;
import app.theme.ThemeHelper;

public class ShoppingCartAreaStyleFragment extends FragmentRoot implements SettingsSection {

    private View rootView;

    /**
     * originalSetting mirrors what is stored, and editingSetting collects unsaved edits. They must
     * be separate objects; otherwise an edit would change both and isReady would never see a
     * difference.
     */
    private ShoppingCartAreaStyleEntity originalSetting;
    private ShoppingCartAreaStyleEntity editingSetting;

    RowLayoutView productNameSizeRow;
    TextView productNameSizeText;
    private SelectDialog2 sizeDialog;
    /**
     * Choices shown in the size picker. They are compared as strings with the stored text size.
     */
    private String[] sizeOptions = new String[]{"14", "16", "18", "20", "22",};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_shopping_cart_area_style, container, false);
        // Must run before initViews, which reads originalSetting to set the rows' starting states.
        loadSettings();
        initViews();

        return rootView;
    }

    private void loadSettings() {
        originalSetting = new ShoppingCartAreaStyleEntity(
                false,
                AppConfiguration.ShopSettingsHolder().isSameProductBranchDisplay(),
                AppConfiguration.ShopSettingsHolder().getCartProductNameTextSize()
        );

        editingSetting = originalSetting.copy();
    }

    private void saveSettings() {
        // Each field is written only when it changed, so saving an unchanged size sends no
        // broadcast.
        if (originalSetting.isSameProductBranchDisplay() != editingSetting.isSameProductBranchDisplay()) {
            AppConfiguration.ShopSettingsHolder().setSameProductBranchDisplay(editingSetting.isSameProductBranchDisplay());
        }
        if (!originalSetting.getProductNameTextSize().equals(editingSetting.getProductNameTextSize())) {
            AppConfiguration.ShopSettingsHolder().setCartProductNameTextSize(editingSetting.getProductNameTextSize());
            getActivity().sendBroadcast(new Intent("CHANGE_CART_PRODUCT_NAME_SIZE"));
        }

        // Resetting the baseline after writing makes isReady false, so leaving right after a save
        // does not prompt.
        originalSetting = editingSetting.copy();
        CommonUtil.showToast(R.string.successfully_saved);
    }

    private void initViews() {
        RowLayoutView sameProductBranchDisplayRow = findView(R.id.same_product_branch_display_l);
        // The switch starts from the stored value. Toggles reach onSameProductBranchChecked
        // through ShoppingCartRowCheckListener.
        sameProductBranchDisplayRow.bindListener(originalSetting.isSameProductBranchDisplay(), new ShoppingCartRowCheckListener(this));



        productNameSizeRow = findView(R.id.l_product_name_text_size);
        productNameSizeRow.getRightTextView().setTextColor(ThemeHelper.getThemedColor(
                getActivity(), com.ixsalia.db.R.color.edit_text_color
        ));

        productNameSizeText = productNameSizeRow.getRightTextView();
        final String ptexSize = originalSetting.getProductNameTextSize();
        // Stores the index of the stored size in the text view's tag; for example, a stored 18
        // gives tag 2. A stored size that is not in sizeOptions leaves the tag unset.
        for (int i = 0; i < sizeOptions.length; i++) {
            if (ptexSize.equals(sizeOptions[i])) {
                productNameSizeText.setTag(i);
                break;
            }
        }
        productNameSizeText.setText(ptexSize);

        // The row's tag holds the text view, so the click handler can reach it through v.getTag().
        productNameSizeRow.setTag(productNameSizeText);
        productNameSizeRow.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            // The dialog is built on the first click and reused after that, so later clicks reopen
            // the same instance.
            if (null == sizeDialog) {
                sizeDialog = new ArraySelectDialog(getActivity(), sizeOptions, (dialog, position, item) -> {
                    // A choice only updates editingSetting; nothing is stored until a save.
                    editingSetting.setProductNameTextSize(item.toString());
                });
                sizeDialog.bindTo((TextView) v.getTag(), -1);
                sizeDialog.setTitle(com.ixsalia.vip.R.string.Please_Select);
            }

            sizeDialog.show();
        });


    }

    private <T> T findView(int id) {
        return (T) rootView.findViewById(id);
    }

    @Override
    public boolean isReady() {
        // True while editingSetting does not equal originalSetting, meaning there are edits not
        // yet written. The activity shows its save prompt only in that case.
        return !this.originalSetting.equals(this.editingSetting);
    }

    @Override
    public void save() {
        saveSettings();
        getActivity().finish();
    }

    @Override
    public void bindContainer(ActivityTitleBar container) {
        saveSettings();
    }

    public void onSameProductBranchChecked(RowLayoutView v, boolean isChecked) {
        editingSetting.setSameProductBranchDisplay(isChecked);
    }
}
