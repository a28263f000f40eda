/*
 * Edit screen for the shop's name, address and contact, serving as the view for
 * WeshopShopInfoPresenter. onCreate builds the layout and title bar, creates the presenter and has
 * it load the stored info; the showShopName, showShopAddress and showShopContact callbacks fill
 * the three edit fields, and the other callbacks do nothing here. Saving, from the title button or
 * the quit dialog, passes each field to the presenter, stops with a toast at the first one it
 * rejects, and then runs the presenter's validate and save. Back asks for confirmation when the
 * presenter reports unsaved changes.
 */
package com.ixsalia.pos.industry.weiorder;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ixsalia.diamond.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.container.ActivityTitleBar;
import com.ixsalia.ui.container.LeftEditHolder;
import com.ixsalia.ui.container.ViewBinder;
import com.ixsalia.ui.dialog.ConfirmDialog;
import com.ixsalia.util.helpers.ToastUtils;

public class WeshopInfoActivity extends ActivityRoot implements WeshopShopInfoView {

    InfoContainer infoContainer;
    ActivityTitleBar titleBar;
    
    WeshopShopInfoPresenter presenter;

    @Override
    public void showLoading() {

    }

    @Override
    public void onLoadFailed() {

    }

    @Override
    public void showOpenShop(boolean isOpenShop) {

    }

    @Override
    public void hideSaveProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showSaveProgress() {

    }

    @Override
    public void showShopName(String shopName) {
        infoContainer.nameRow.editText.getView().setText(shopName);
    }

    @Override
    public void showShopAddress(String shopAddress) {
        infoContainer.addressRow.editText.getView().setText(shopAddress);
    }

    @Override
    public void showShopContact(String shopContact) {
        infoContainer.contactRow.editText.getView().setText(shopContact);
    }

    @Override
    public void showShopInfo(String shopInfo) {

    }

    @Override
    public void showBusinessHours(String businessHours) {

    }

    @Override
    public void showCoverFigureUrl(String coverFigureUrl) {

    }

    @Override
    public void onLoadSuccess() {

    }

    @Override
    public void showError(String errorMsg) {

    }

    /**
     * Reports the view as inactive once the activity is finishing.
     */
    @Override
    public boolean isViewActive() {
        return !isFinishing();
    }

    private void populateLabels() {
        titleBar.titleText.setText(getString(R.string.pos_shop_setting));
        // The title bar's help button is relabelled and used as the save button.
        titleBar.helpButton.setText(getString(com.ixsalia.db.R.string.save));
        titleBar.helpButton2.setVisibility(View.GONE);
        infoContainer.nameRow.leftText.getView().setText(getString(R.string.pos_shop_info_name));
        infoContainer.addressRow.leftText.getView().setText(getString(R.string.pos_shop_info_address));
        infoContainer.contactRow.leftText.getView().setText(getString(R.string.pos_shop_info_contact));
        infoContainer.previewTitle.getView().setText(getString(R.string.weshop_info_preview_title));

    }

    private void setListeners() {
        titleBar.helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                onSaveClicked();
            }
        });
        titleBar.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                onBackPressed();
            }
        });
    }

    private void onSaveClicked() {
        save();
    }

    @Override
    public void onBackPressed() {
        // The presenter decides whether the fields differ from what was loaded; with no changes
        // the screen closes at once.
        if (presenter.hasChanges()) {
            showQuitDialog();
        } else {
            super.onBackPressed();
        }
    }

    private void showQuitDialog() {
        // onConfirm leaves without saving; onCancel saves first and closes only if save returned
        // true, so a rejected field keeps the screen open with its toast showing.
        ConfirmDialog confrimDialog = new ConfirmDialog(this, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                finish();
            }

            @Override
            public void onCancel() {
                if (save()) {
                    finish();
                }
            }

            @Override
            public void onExtra() {
            }
        });
        confrimDialog.setTitle(getString(com.ixsalia.db.R.string.pos_quit_save_hint_dialog_title));
        confrimDialog.setLinkedMessage(getString(com.ixsalia.db.R.string.pos_quit_save_hint_dialog_msg));
        confrimDialog.setRightButtonText(getString(com.ixsalia.db.R.string.pos_quit_save_hint_dialog_sure));
        confrimDialog.setButtonLabel(getString(com.ixsalia.db.R.string.pos_quit_save_hint_dialog_cancel));
        confrimDialog.show();
    }

    /**
     * Checks run in the order name, address, contact, and the first rejected field returns false,
     * so later fields are not passed on. A failed validate returns false without a toast of its
     * own here.
     */
    private boolean save() {
        if (!(presenter.saveShopName(infoContainer.nameRow.editText.getView().getText().toString()))) {
            ToastUtils.instance.showResource(R.string.shop_name_null);
            return false;
        }
        if (!(presenter.saveShopAddress(infoContainer.addressRow.editText.getView().getText().toString()))) {
            ToastUtils.instance.showResource(R.string.shop_detailed_address_null);
            return false;
        }
        if (!(presenter.saveShopContact(infoContainer.contactRow.editText.getView().getText().toString()))) {
            ToastUtils.instance.showResource(R.string.shop_contact_null);
            return false;
        }
        if (!presenter.validate()) {
            return false;
        }
        presenter.save();
        // True reflects only the checks above; presenter.save returns no value to inspect.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        // create calls setContentView, which must come after requestWindowFeature. The title bar
        // is attached afterwards, once the content is in place.
        infoContainer = InfoContainer.create(this);
        titleBar = ActivityTitleBar.attachToActivity(this);
        presenter = new WeshopShopInfoPresenter(this);
        // the saved shop info is loaded first: the save* setters edit the loaded copy
        presenter.load(this);
        populateLabels();
        setListeners();
    }

    public static class InfoContainer extends ViewBinder<ViewGroup> {

        public LeftEditHolder nameRow = new LeftEditHolder(R.id.layout_shop_name);
        public LeftEditHolder contactRow = new LeftEditHolder(R.id.layout_contact);
        public LeftEditHolder addressRow = new LeftEditHolder(R.id.layout_address);
        public ViewBinder<TextView> previewTitle = new ViewBinder<>(R.id.tv_preview_title);

        public InfoContainer(int id) {
            super(id);
        }

        public static InfoContainer create(Activity activity) {
            View view = LayoutInflater.from(activity).inflate(R.layout.activity_weshop_info, null);
            // Sets the inflated view as the activity content before its child views are bound.
            activity.setContentView(view);
            InfoContainer container = new InfoContainer(android.R.id.content);
            container.bindViews(view);
            return container;
        }
    }
}
