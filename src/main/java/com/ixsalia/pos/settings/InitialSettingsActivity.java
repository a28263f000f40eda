/*
 * Runs a first-launch shop setup wizard that steps a ViewFlipper through shop info, address and
 * settlement-approach pages while a ShopSetupPresenter holds the entered values. The activity is
 * the presenter's ShopSetupView: pickers and text fields push choices into the presenter, and its
 * show* methods write values back into the bound views. validateStep gates each forward move
 * unless skipSteps is set. On the final page, multi-device shops first upload offline members on a
 * background executor and report back through a main-thread Handler before runByMode runs;
 * onSuccess then marks setup done and opens the main activity.
 */
package com.ixsalia.pos.settings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.constants.DbConstants;
import com.ixsalia.diamond.R;
import com.ixsalia.models.AddressProvider;
import com.ixsalia.models.AddressProvider.City;
import com.ixsalia.models.AddressProvider.Country;
import com.ixsalia.models.AddressProvider.District;
import com.ixsalia.models.AddressProvider.Province;
import com.ixsalia.network.NetworkTaskExecutor;
import com.ixsalia.pos.shop.ShopModeNames;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.container.ViewBinder;
import com.ixsalia.ui.dialog.ConfirmDialog;
import com.ixsalia.ui.dialog.LoadingDialog;
import com.ixsalia.ui.dialog.SpinnerDialog2;
import com.ixsalia.ui.textView.IconFontTextView;
import com.ixsalia.ui.togglebutton.IconFontToggleButton;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.log.Logger2;
import com.ixsalia.util.ActivityUtils;
import com.ixsalia.db.sync.SyncManager;
import app.theme.ThemeHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.FutureTask;

/**
 * 初始化设置界面Activity
 */
public class InitialSettingsActivity extends ActivityRoot implements ShopSetupView {
    HashMap<String, Object> mProductCacheMap = new HashMap<String, Object>();
    TextView tvTitle;
    ShopSetupPresenter shopSetupPresenter;
    /**
     * Index of the page on screen; goNext and goPrevious change it in the same call as the
     * flipper, so it stays equal to getDisplayedChild, and showStep and validateStep switch on it.
     */
    int currentStep = 0;
    ViewGroup backButton;
    /**
     * Root of the view-binding tree, keyed on android.R.id.content; onCreate binds it once, and
     * every getView call in this class runs after that binding.
     */
    StepViews views = new StepViews(android.R.id.content);

    /**
     * Non-cancelable progress dialog, shown and hidden only through handler messages 3 and 4.
     */
    private LoadingDialog loadingDialog;
    /**
     * 重试上传离线会员的对话框
     */
    private ConfirmDialog retryDialog;

    /**
     * 如果设置成跳过所有步骤就为true
     */
    private boolean skipSteps;


    /**
     * Order matters: the custom title feature is requested before setContentView, views are bound
     * before the presenter is created and initialised so any show* call it makes finds bound
     * views, and listeners are attached before the automatic next click at the end.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_initial_settings);

        // Installs the shared title bar layout; the help, back and title lookups below find their
        // views inside it.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, com.ixsalia.db.R.layout.ui_titlebar);
        CommonUtil.initActivity(this);

        views.bindViews(findViewById(views.getLayoutId()));
        shopSetupPresenter = new ShopSetupPresenter(this);
        shopSetupPresenter.init(this);

        View btnHelp = findViewById(com.ixsalia.db.R.id.ui_titlebar_help_btn);
        btnHelp.setVisibility(View.GONE);
        backButton = (ViewGroup) findViewById(com.ixsalia.db.R.id.ui_titlebar_back_btn);

        tvTitle = (TextView) findViewById(com.ixsalia.db.R.id.ui_titlebar_txt);
        tvTitle.setText(getString(com.ixsalia.db.R.string.prev_step));

        initShopMode();

        initStepViews();

        // Starts on page 0, where showStep hides the back control and labels the next button.
        currentStep = 0;
        showStep(currentStep);

        setListeners();

        initDialogs();

        // Read after setListeners and showStep, because the click below goes through the listener
        // and goNext reads this flag.
        skipSteps = RootApplication.getDbHelper().isSkipSteps();

        // The simulated click runs goNext once: it either advances one page without validation or,
        // if page 0 is already the final page, starts submission. Later pages still need user
        // clicks.
        if (skipSteps) {
            views.nextButton.getView().performClick();
        }
    }

    /**
     * Builds the dialogs once so the handler can reuse them; retryDialog is the one shown after a
     * failed member upload.
     */
    private void initDialogs() {
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setCancelable(false);

        retryDialog = new ConfirmDialog(getActivity(), 1, null);
        retryDialog.setButtonLabel(getString(R.string.cancel));
        retryDialog.setRightButtonText(getString(com.ixsalia.db.R.string.pos_retry));
        retryDialog.setTitle(getString(com.ixsalia.db.R.string.pos_dialog_title_prompt));
        retryDialog.setLinkedMessage(getString(R.string.connect_network));

        ConfirmDialog openMemberService = new ConfirmDialog(getActivity(), 1, null);
        openMemberService.setTitle(getString(com.ixsalia.db.R.string.pos_dialog_title_prompt));
        openMemberService.setLinkedMessage(getString(R.string.member_online_switch_dialog_prompt));
        openMemberService.getPrimaryButton().setText(getString(com.ixsalia.db.R.string.pos_dialog_confirm_no));
        openMemberService.getRightButton().setText(R.string.member_online_switch_dialog_open);
    }

    @Override
    public void showError() {
        ToastUtils.instance.showResource(R.string.pos_toast_save_fail);
    }

    /**
     * Makes the two rows act as a radio pair over the shop's multi-device flag. The stored flag
     * ticks its toggle and is written back unchanged. Tapping either row ticks that row's toggle,
     * unticks the other and stores the flag that goNext reads to decide whether offline members
     * are uploaded before submitting.
     */
    private void initShopMode() {
        View containerShopMode = findViewById(R.id.layout_shop_mode);
        View singleDeviceLayout = containerShopMode.findViewById(R.id.ll_shop_mode_single_device);
        View multiDevicesLayout = containerShopMode.findViewById(R.id.ll_shop_mode_multi_devices);
        final IconFontToggleButton singleDeviceBtn = (IconFontToggleButton) containerShopMode
                .findViewById(R.id.cb_shop_mode_single_device);
        final IconFontToggleButton multiDevicesBtn = (IconFontToggleButton) containerShopMode
                .findViewById(R.id.cb_shop_mode_multi_devices);

        if (AppConfiguration.getShopSettings().isMultiDevice()) {
            multiDevicesBtn.setChecked(true);
            AppConfiguration.getShopSettings().setMultiDevice(true);
        } else {
            singleDeviceBtn.setChecked(true);
            AppConfiguration.getShopSettings().setMultiDevice(false);
        }
        singleDeviceLayout.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            singleDeviceBtn.setChecked(true);
            multiDevicesBtn.setChecked(false);
            AppConfiguration.getShopSettings().setMultiDevice(false);
        });
        multiDevicesLayout.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            multiDevicesBtn.setChecked(true);
            singleDeviceBtn.setChecked(false);
            AppConfiguration.getShopSettings().setMultiDevice(true);
        });
    }

    /**
     * Applies themed backgrounds to the next button and input rows, and hides the settlement icon
     * and label in the header, so enableSettleStep later changes the enabled state of views that
     * are not visible.
     */
    private void initStepViews() {
        ThemeHelper.setThemedBackground(getApplicationContext(), views.nextButton.getView(),
                com.ixsalia.db.R.drawable.pos_round_fifth_state_item_background);
        ThemeHelper.setThemedBackground(getApplicationContext(), views.shopInfoPanel.shopNameRow.getView(),
                com.ixsalia.db.R.drawable.pos_up_main_state_item_background);
        ThemeHelper.setThemedBackground(getApplicationContext(), views.shopInfoPanel.shopTypeRow.getView(),
                com.ixsalia.db.R.drawable.pos_down_main_state_item_background);
        ThemeHelper.setThemedBackground(getApplicationContext(), views.addressPanel.detailedAddress.getView(),
                com.ixsalia.db.R.drawable.pos_down_main_state_item_background);

        views.nextButton.getView().setText(getString(com.ixsalia.db.R.string.next_step));
        views.addressPanel.detailedAddress.input.getView().setHint(getString(R.string.shop_adress_must_be_input));
        // 隐藏表头中的结算方式标签
        views.header.settleIcon.getView().setVisibility(View.GONE);
        views.header.settleLabel.getView().setVisibility(View.GONE);
    }

    /**
     * Every handler below first reports the click to TrackViewHelper, then does its work.
     */
    private void setListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);

                goPrevious();
            }
        });

        views.nextButton.getView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);

                goNext();
            }
        });

        views.shopInfoPanel.shopTypeRow.getView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);

                showShopTypePicker();

            }
        });

        views.addressPanel.regionRows.provinceRow.getView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);

                showProvincePicker();
            }
        });

        views.addressPanel.regionRows.cityRow.getView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);

                showCityPicker();

            }
        });

        views.addressPanel.regionRows.districtRow.getView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);

                showDistrictPicker();

            }
        });

        views.settlePanel.approach1.getView().setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            selectSettleApproach1();
        });

        views.settlePanel.approach2.getView().setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            selectSettleApproach2();
        });

        views.settlePanel.approach3.getView().setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            selectSettleApproach3();
        });
    }

    /**
     * Collects names in the map's values() order, which a HashMap does not fix; the picker turns a
     * chosen position back into a key through this same array, so display and lookup agree even
     * though the order may vary.
     */
    private String[] provinceNames(HashMap<String, AddressProvider.Province> provinces) {
        ArrayList<String> array = new ArrayList<String>();
        for (Province province : provinces.values()) {
            array.add(province.getName());
        }

        return array.toArray(new String[] {});
    }

    private String[] cityNames(HashMap<String, City> cities) {
        ArrayList<String> array = new ArrayList<String>();
        for (City city : cities.values()) {
            array.add(city.getName());
        }

        return array.toArray(new String[] {});
    }

    /**
     * Unlike the two helpers above, this collects each district's getCode(), which matches
     * showDistrict, since it also displays the code.
     */
    private String[] districtNames(HashMap<String, District> districts) {
        ArrayList<String> array = new ArrayList<String>();
        for (District district : districts.values()) {
            array.add(district.getCode());
        }

        return array.toArray(new String[] {});
    }

    /**
     * Checks the page with index i before goNext moves past it, showing a toast on the first
     * failure and focusing the offending field where there is one. Returns true when the page may
     * be left.
     */
    private boolean validateStep(int i) {
        switch (i) {
            case 0:
                // The name is trimmed before both checks: "  AB " becomes "AB", length 2, and
                // passes, while "A" passes the presenter but fails the length check.
                String shopName = views.shopInfoPanel.shopNameRow.input.getView().getText().toString().trim();
                if (!shopSetupPresenter.setShopName(shopName)) {
                    ToastUtils.instance.showResource(R.string.shop_name_null);
                    views.shopInfoPanel.shopNameRow.input.getView().requestFocus();

                    return false;
                } else {
                    if (shopName.length() < 2) {
                        ToastUtils.instance.showResource(R.string.shop_name_length);
                        views.shopInfoPanel.shopNameRow.input.getView().requestFocus();
                        return false;
                    }

                }
                // 0 means no type chosen; showShopTypePicker only ever sets 1 or 2.
                if (shopSetupPresenter.getShopType() == 0) {
                    ToastUtils.instance.showResource(R.string.shop_type_null);
                    return false;
                }
                // Step 0 breaks instead of returning, so, like step 1, it goes on to the address
                // checks below and passes only once province, city, district and detailed address
                // are all set.
                break;
            case 1:
                break;
            // Step 2 returns directly and skips the address checks; -1 is the unset mode, while
            // the selectSettleApproach methods only set 1, 2 or 3.
            case 2:
                if (shopSetupPresenter.getMode() == -1) {
                    ToastUtils.instance.showText("请选择结算方式");
                    return false;
                }
                return true;
            default:
                return true;
        }

        // Levels are checked from the top down, so the toast names the highest missing level. The
        // city and district pickers enforce the same order.
        if (shopSetupPresenter.getProvince() == null) {
            ToastUtils.instance.showResource(R.string.shop_province_null);
            return false;
        }

        if (shopSetupPresenter.getCity() == null) {
            ToastUtils.instance.showResource(R.string.shop_city_null);
            return false;
        }

        if (shopSetupPresenter.getDistrict() == null) {
            ToastUtils.instance.showResource(R.string.shop_district_null);
            return false;
        }

        // The detailed address is passed untrimmed; the presenter's boolean result alone decides
        // whether it is accepted.
        if (!shopSetupPresenter.setDetailedAddress(views.addressPanel.detailedAddress.input.getView().getText().toString())) {
            ToastUtils.instance.showResource(R.string.shop_detailed_address_null);
            views.addressPanel.detailedAddress.input.getView().requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Each settlement row maps to a fixed mode number (1, 2 or 3), the same numbers that showMode
     * and validateStep test.
     */
    private void selectSettleApproach2() {
        shopSetupPresenter.setMode(2);
    }

    private void selectSettleApproach3() {
        shopSetupPresenter.setMode(3);
    }

    private void selectSettleApproach1() {
        shopSetupPresenter.setMode(1);
    }

    /**
     * Labels come from ShopModeNames for types 1 and 2 in that order, so list position 0 stores
     * type 1 and position 1 stores type 2. For example, tapping the second entry calls
     * setShopType(2).
     */
    private void showShopTypePicker() {
        final String[] items = {ShopModeNames.getModeName(this, 1),
            ShopModeNames.getModeName(this, 2),};

        SpinnerDialog2<String> dialog = new SpinnerDialog2<String>(this, items, new SpinnerDialog2.SpinnerDialogListener() {

            @Override
            public void onItemSelected(int position) {
                switch (position) {
                    case 0:
                        shopSetupPresenter.setShopType(1);
                        break;
                    case 1:
                        shopSetupPresenter.setShopType(2);
                        break;
                }
            }
        });

        dialog.show();

    }

    /**
     * Refuses to open without a province, since cities come from the chosen province.
     */
    private void showCityPicker() {
        final Province province = shopSetupPresenter.getProvince();
        if (province == null) {
            ToastUtils.instance.showResource(R.string.shop_province_null);
            return;
        }

        final String[] cityNames = cityNames(province.getCities());
        SpinnerDialog2<String> dialog = new SpinnerDialog2<String>(this, cityNames, new SpinnerDialog2.SpinnerDialogListener() {

            @Override
            public void onItemSelected(int position) {
                // The position indexes the same array the dialog shows, and that string is then
                // the key into getCities(). The city is displayed first, then handed to the
                // presenter.
                String name = cityNames[position];
                City city = province.getCities().get(name);
                showCity(city);

                if (shopSetupPresenter != null) {
                    shopSetupPresenter.setCity(city);
                }
            }
        });

        dialog.show();
    }

    /**
     * Refuses to open without a city, since districts come from the chosen city.
     */
    private void showDistrictPicker() {
        final City city = shopSetupPresenter.getCity();
        if (city == null) {
            ToastUtils.instance.showResource(R.string.shop_city_null);
            return;
        }

        final String[] districtNames = districtNames(city.getDistricts());
        SpinnerDialog2<String> dialog = new SpinnerDialog2<String>(this, districtNames, new SpinnerDialog2.SpinnerDialogListener() {

            @Override
            public void onItemSelected(int position) {
                // The displayed string here is a district code, and it is used as the key into
                // getDistricts().
                String name = districtNames[position];
                District district = city.getDistricts().get(name);
                showDistrict(district);

                if (shopSetupPresenter != null) {
                    shopSetupPresenter.setDistrict(district);
                }
            }
        });

        dialog.show();
    }

    /**
     * Takes the province list from the AddressProvider instance each time the picker opens. No
     * earlier choice is needed.
     */
    private void showProvincePicker() {
        final Country country = AddressProvider.getInstance(this).getCountry();
        final String[] provinceNames = provinceNames(country.getProvinces());
        SpinnerDialog2<String> dialog = new SpinnerDialog2<String>(this, provinceNames, new SpinnerDialog2.SpinnerDialogListener() {

            @Override
            public void onItemSelected(int position) {
                String name = provinceNames[position];
                Province province = country.getProvinces().get(name);
                showProvince(province);

                if (shopSetupPresenter != null) {
                    shopSetupPresenter.setProvince(province);
                }
            }
        });

        dialog.show();

    }

    /**
     * Going back never validates, and values already entered stay in the presenter. On page 0 it
     * does nothing; otherwise the flipper and currentStep move back together.
     */
    private void goPrevious() {
        if (currentStep == 0) {
            return;
        }

        views.flipper.getView().showPrevious();
        currentStep -= 1;

        showStep(currentStep);
    }

    private void goNext() {
        // The page at childCount - 2 is the final step: with four flipper children, pages 0 to 2
        // are steps and page 2 triggers submission. goNext therefore never calls showNext to reach
        // the last child.
        if (views.flipper.getView().getDisplayedChild() == views.flipper.getView().getChildCount() - 2) {
            if (AppConfiguration.getShopSettings().isMultiDevice()){
                uploadOfflineMembers();
            } else {
                submit();
            }
        } else {
            // skipSteps bypasses validateStep, so a skipped wizard moves on even with empty
            // fields.
            if (skipSteps || validateStep(currentStep)) {
                views.flipper.getView().showNext();
                currentStep += 1;

                showStep(currentStep);
            }
        }
    }

    /**
     * Uploads members recorded offline before the multi-device shop setup is submitted. Message 3
     * shows the loading dialog, the sync runs on the network executor, and its outcome comes back
     * as message 0 or 1 to the handler, which continues on the main thread.
     */
    private void uploadOfflineMembers() {
        // Posted before the task is queued so the loading dialog is requested first; the handler's
        // isShowing guard makes a second request harmless.
        handler.obtainMessage(3).sendToTarget();
        try {
            final SyncManager sync = new SyncManager(getActivity());
            FutureTask<Void> futureTask = new FutureTask<Void>(new Runnable() {
                @Override
                public void run() {
                    // Runs on the executor's thread, so nothing here touches views; the result
                    // reaches the UI only through handler messages.
                    sync.getSyncProgessMessage().setSyncing(true);
                    sync.startTableSync(true, "t_string", DbConstants.MEMBER_UPLOAD_TYPE, System.currentTimeMillis());
                    boolean isUploadSuccess = sync.execute();
                    Logger2.instance.info("InitialSettingsActivity", " 离线会员改在线会员后数据上传 success=" + isUploadSuccess);
                    if (isUploadSuccess) {
                        // what 0 means success and 1 means failure. The boolean also rides in obj,
                        // but handleMessage reads only what.
                        handler.obtainMessage(0, isUploadSuccess).sendToTarget();
                    } else {
                        handler.obtainMessage(1, isUploadSuccess).sendToTarget();
                    }
                }
            }, null);

            NetworkTaskExecutor.getInstance().enqueue(futureTask);
        } catch (InterruptedException e) {
            // A call in the try block declares InterruptedException; when it is thrown, only the
            // stack trace is printed.
            e.printStackTrace();
        }
    }

    /**
     * Hands the collected values to the presenter's runByMode. Single-device shops reach it
     * straight from goNext; multi-device shops reach it only after a successful upload.
     */
    private void submit() {
        shopSetupPresenter.runByMode();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 上传成功
                case 0:
                    // The dismiss is queued as a message, so submit runs first while the loading
                    // dialog is still up, and the dialog closes once this message has been
                    // handled.
                    handler.obtainMessage(4).sendToTarget();
                    submit();
                    break;
                // 上传失败
                case 1:
                    handler.obtainMessage(4).sendToTarget();
                    // The loading dialog is hidden by the queued message, and the retry prompt is
                    // shown in its place.
                    retryDialog.show();
                    break;
                // 显示等待对话框
                case 3:
                    // The isShowing checks make repeated 3 or 4 messages have no effect.
                    if (!loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                    break;
                // 关闭等待对话框
                case 4:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Brings the chrome into line with page i: highlights its header label, sets back-control
     * visibility and chooses the next button's text. Pages beyond 2 leave the header as it was.
     */
    private void showStep(int i) {
        switch (i) {
            case 0:
                views.header.enableShopInfoStep();
                break;
            case 1:
                views.header.enableProvinceStep();
                break;
            case 2:
                views.header.enableSettleStep();
                break;
        }

        // Back stays hidden on page 0 and whenever skipSteps is set, so a skipped wizard cannot
        // step backwards.
        if (i == 0 || skipSteps) {
            backButton.setVisibility(View.GONE);
        } else {
            backButton.setVisibility(View.VISIBLE);
        }

        // Uses the same childCount - 2 rule as goNext, so the "done" label appears exactly on the
        // page whose click submits.
        if (i == views.flipper.getView().getChildCount() - 2) {
            views.nextButton.getView().setText(getString(R.string.init_settings_done));

        } else {
            views.nextButton.getView().setText(getString(com.ixsalia.db.R.string.next_step));
        }
    }



    /**
     * Stores 1 as the setup-done value, opens the main activity chosen by ActivityUtils, and
     * finishes this activity so it is not left on the back stack.
     */
    @Override
    public void onSuccess() {
        AppConfiguration.getShopSettings().setSetupDone(1);

        Class homeActivity = ActivityUtils.getMainActivityClass(this);

        Intent intent = new Intent(this, homeActivity);
        startActivity(intent);

        finish();
    }

    @Override
    public void showShopName(String name) {
        views.shopInfoPanel.shopNameRow.input.getView().setText(name);
    }

    /**
     * Only types 1 and 2 have labels; any other value leaves the row's text unchanged.
     */
    @Override
    public void showShopType(int type) {
        switch (type) {
            case 1:
                views.shopInfoPanel.shopTypeRow.value.getView().setText(com.ixsalia.db.R.string.shop_type_single);

                break;
            case 2:
                views.shopInfoPanel.shopTypeRow.value.getView().setText(com.ixsalia.db.R.string.shop_type_serial);
                break;
        }
    }

    /**
     * A null province clears the row to an empty string instead of failing.
     */
    @Override
    public void showProvince(Province province) {
        views.addressPanel.setProvinceName(province != null ? province.getName() : "");
    }

    @Override
    public void showCity(City city) {
        views.addressPanel.setCityName(city != null ? city.getName() : "");

    }

    @Override
    public void showDistrict(District district) {
        // Shows the district's code, the same value the district picker lists.
        views.addressPanel.setDistrictName(district != null ? district.getCode() : "");

    }

    @Override
    public void showDetailedAddress(String detailedAddress) {
        views.addressPanel.detailedAddress.input.getView().setText(detailedAddress);
    }


    /**
     * Acts as a radio group: modes 1, 2 and 3 activate and check their own row and clear the other
     * two, while any other mode, including the unset -1, leaves the panel unchanged.
     */
    @Override
    public void showMode(int mode) {
        if (mode == 2) {
            views.settlePanel.approach2.getView().setActivated(true);
            views.settlePanel.approach2Check.getView().setChecked(true);
            views.settlePanel.approach1.getView().setActivated(false);
            views.settlePanel.approach1Check.getView().setChecked(false);
            views.settlePanel.approach3.getView().setActivated(false);
            views.settlePanel.approach3Check.getView().setChecked(false);
        } else if (mode == 1) {
            views.settlePanel.approach2.getView().setActivated(false);
            views.settlePanel.approach2Check.getView().setChecked(false);
            views.settlePanel.approach1.getView().setActivated(true);
            views.settlePanel.approach1Check.getView().setChecked(true);
            views.settlePanel.approach3.getView().setActivated(false);
            views.settlePanel.approach3Check.getView().setChecked(false);
        } else if (mode == 3) {
            views.settlePanel.approach2.getView().setActivated(false);
            views.settlePanel.approach2Check.getView().setChecked(false);
            views.settlePanel.approach1.getView().setActivated(false);
            views.settlePanel.approach1Check.getView().setChecked(false);
            views.settlePanel.approach3.getView().setActivated(true);
            views.settlePanel.approach3Check.getView().setChecked(true);
        }
    }

    /**
     * These name-only variants set the row text straight from a string, with no model object.
     */
    @Override
    public void showProvinceName(String name) {
        views.addressPanel.setProvinceName(name);
    }

    @Override
    public void showCityName(String name) {
        views.addressPanel.setCityName(name);

    }

    @Override
    public void showDistrictName(String name) {
        views.addressPanel.setDistrictName(name);

    }



    /**
     * Groups every view the wizard uses under one binder, with each child keyed by its layout id.
     */
    static class StepViews extends ViewBinder<ViewGroup> {
        public HeaderViews header = new HeaderViews(R.id.layout_header);
        public ViewBinder<ViewFlipper> flipper = new ViewBinder<ViewFlipper>(R.id.flipper);
        public ShopInfoPanel shopInfoPanel = new ShopInfoPanel(R.id.layout_shop_info);
        public AddressPanel addressPanel = new AddressPanel(R.id.layout_shop_address);
        public SettlePanel settlePanel = new SettlePanel(R.id.layout_settle_approach);
        public ViewBinder<Button> nextButton = new ViewBinder<Button>(R.id.btn_next);



        public StepViews(int layoutResId) {
            super(layoutResId);
        }

        /**
         * Holds the three icon and label pairs of the step header. Each enable method turns on one
         * pair and turns off the other two, and showStep picks the method for the current page.
         */
        public static class HeaderViews extends ViewBinder<ViewGroup> {
            public ViewBinder<IconFontTextView> shopInfoIcon = new ViewBinder<IconFontTextView>(R.id.iv_label_shop_info);
            public ViewBinder<IconFontTextView> addressIcon = new ViewBinder<IconFontTextView>(R.id.iv_label_address);
            public ViewBinder<IconFontTextView> settleIcon = new ViewBinder<IconFontTextView>(R.id.iv_label_settle_approach);
            public ViewBinder<TextView> shopInfoLabel = new ViewBinder<TextView>(R.id.tv_label_shop_info);
            public ViewBinder<TextView> addressLabel = new ViewBinder<TextView>(R.id.tv_label_address);
            public ViewBinder<TextView> settleLabel = new ViewBinder<TextView>(R.id.tv_label_settle_approach);

            public HeaderViews(int layoutResId) {
                super(layoutResId);
            }

            /**
             * Only delegates to the base binder; the enable methods rely on the fields it binds.
             */
            @Override
            public void bindViews(View layout) {
                super.bindViews(layout);
            }

            /**
             * Highlights the address pair, which showStep uses for page 1.
             */
            public void enableProvinceStep() {
                addressIcon.getView().setEnabled(true);
                addressLabel.getView().setEnabled(true);
                shopInfoIcon.getView().setEnabled(false);
                shopInfoLabel.getView().setEnabled(false);
                settleIcon.getView().setEnabled(false);
                settleLabel.getView().setEnabled(false);
            }

            public void enableSettleStep() {
                settleIcon.getView().setEnabled(true);
                settleLabel.getView().setEnabled(true);
                addressIcon.getView().setEnabled(false);
                addressLabel.getView().setEnabled(false);
                shopInfoIcon.getView().setEnabled(false);
                shopInfoLabel.getView().setEnabled(false);
            }

            public void enableShopInfoStep() {
                shopInfoIcon.getView().setEnabled(true);
                shopInfoLabel.getView().setEnabled(true);
                addressIcon.getView().setEnabled(false);
                addressLabel.getView().setEnabled(false);
                settleIcon.getView().setEnabled(false);
                settleLabel.getView().setEnabled(false);
            }
        }
    }

}
