/*
 * Lets the user pick and test a weighing scale on two tabs: a connect tab and a weigh tab. The
 * connect tab has three connection modes, each behind a toggle: USB scale (scaleSwitch), POS scale
 * (posScaleSwitch) and socket scale (socketSwitch). Turning one on switches the other two off,
 * both in the views and in the ScalePresenter, which holds the pending changes. The presenter
 * reports stored state through the ScaleCallback methods, and onScaleChanged repaints every row
 * from the database ScaleEntity plus the given ScaleSettings. A connection test saves first, then
 * attaches a one-shot listener to the shared ScaleConnectionModel singleton and starts the
 * matching connection; a 1.5 s timeout on mainHandler races the first weight, and the testPending
 * flag lets only the earlier of the two update the display.
 */
package com.ixsalia.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.entity.ScaleEntity;
import com.ixsalia.diamond.R;
import com.ixsalia.main.scale.ScaleConnectionModel;
import com.ixsalia.setting.scale.UsbScaleDeviceDialog;
import com.ixsalia.setting.scale.UsbScaleHelper;
import com.ixsalia.setting.scale.listener.ScaleCallback;
import com.ixsalia.setting.scale.listener.ScalePresenter;
import com.ixsalia.setting.scale.model.ScaleSettings;
import com.ixsalia.socket.SocketClient;
import com.ixsalia.socket.entity.SerialDeviceEntity;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.dialog.ArraySelectDialog;
import com.ixsalia.ui.dialog.ConfirmDialog;
import com.ixsalia.ui.dialog.SelectDialog2;
import com.ixsalia.ui.dialog.SpinnerDialog2;
import com.ixsalia.ui.togglebutton.IconFontToggleButton;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.SocketInfoUtil;
import com.ixsalia.util.ToggleClickListener;
import com.ixsalia.util.helpers.StringUtils;

import app.theme.ThemeHelper;

import java.util.List;

import me.raid.libserialport.serialport.SerialPortFinder;

/**
 * Receives presenter callbacks as the ScaleCallback passed to ScalePresenter in onCreate.
 */
public class ScaleSettingActivity extends ActivityRoot implements ScaleCallback {

  /**
   * Created in onCreate after the views and dialogs exist and before bindListeners, since almost
   * every listener and callback calls it.
   */
  private ScalePresenter presenter;

  private View connectMenu;
  private View weighMenu;
  private View connectPage;
  private View weighPage;

  // connect page
  private View switchLayout;  // usb scale
  private View posScaleSwitchLayout;    // pos scale
  private View posScaleWeightTypeLayout;
  private View usbDeviceIdLayout;
  private View serialPortLayout;
  private TextView weightScaleText;
  private TextView serialPortText;
  private TextView usbDeviceIdText;
  private TextView weightText;
  private TextView weightUnitText;
  private TextView testTipText;
  private TextView connectTestText;

  private IconFontToggleButton scaleSwitch;
  private IconFontToggleButton posScaleSwitch;
  private View posSocketSwitchLayout;
  private IconFontToggleButton socketSwitch;
  private View socketLayout;
  private TextView socketText;

  // weigh page
  private View continuousWeighingLayout;
  private View weightSettingLayout;
  private View weightConversionLayout;
  private View unitWeightLayout;
  private TextView weightConversionText;
  private IconFontToggleButton continuousWeighingSwitch;
  private IconFontToggleButton openWeightQuantitySwitch;

  private SpinnerDialog2<String> scaleCompanyDialog;
  private ArraySelectDialog conversionDialog;
  private UsbScaleDeviceDialog usbScaleDialog;
  private String[] scaleCompanyNames;
  private String[] conversionNames;
  /**
   * Carries only the test timeouts, so removeCallbacksAndMessages(null) cancels any pending
   * timeout without touching other work.
   */
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * Index-aligned with conversionNames: position 0 gives rate 1 and position 1 gives rate 2;
   * indexOfFactor maps a stored rate back to its position.
   */
  private final double[] conversionFactors = new double[]{1D, 2D};
  /**
   * Position currently shown in weightConversionText; it preselects the conversion dialog entry.
   */
  private int conversionIndex = 0;
  /**
   * True from startTesting until either the first weight or the timeout arrives; both paths check
   * and clear it, so a late second event is ignored; onDestroy clears it too.
   */
  private boolean testPending = false;


  /**
   * Resolves the color through the theme so the weight and its unit always share one color.
   */
  private void applyTestTextColor(int colorRes) {
    int color = ThemeHelper.getThemedColor(this, colorRes);
    weightText.setTextColor(color);
    weightUnitText.setTextColor(color);
  }

  /**
   * Index 0 shows the connect page; any other index shows the weigh page. The presenter is told
   * the index before the views change.
   */
  private void switchTab(int index) {
    presenter.ignoreCompanyType(index);
    boolean connectTab = index == 0;
    connectMenu.setSelected(connectTab);
    weighMenu.setSelected(!connectTab);
    connectPage.setVisibility(connectTab ? View.VISIBLE : View.GONE);
    weighPage.setVisibility(connectTab ? View.GONE : View.VISIBLE);
  }

  /**
   * Builds the label arrays the rest of the class indexes by position, so the order of
   * scaleCompanyNames must match the scale company type numbers the presenter and ScaleEntity use.
   */
  private void initDialogs() {
    conversionNames = new String[]{
        getResources().getString(com.ixsalia.db.R.string.weight_conversion_description_kg),
        getResources().getString(com.ixsalia.db.R.string.weight_conversion_description_jin)
    };

    // Indexed by company type in onScaleChanged, onUsbScaleSelected and onScaleCompanySelected;
    // the first two check the bounds, so an out-of-range type leaves the label unchanged.
    scaleCompanyNames = new String[]{
        getResources().getString(R.string.scale_shangtong),
        getResources().getString(R.string.scale_qianfeng),
        getResources().getString(R.string.pos_barcode_type_da_hua),
        getResources().getString(R.string.pos_barcode_type_da_kai_feng),
        getResources().getString(R.string.pos_barcode_type_u_sheng),
        getResources().getString(R.string.pos_barcode_type_bai_lun_si),
        getResources().getString(R.string.scale_qihua),
        getResources().getString(R.string.scale_you_zhong_heng),
        getResources().getString(R.string.scale_ding_jian),
        getResources().getString(R.string.scale_ying_tuo)};

    // One dialog is built once and reused; the chosen position goes straight to
    // onScaleCompanySelected as the company type.
    scaleCompanyDialog = new SpinnerDialog2<>(
        getActivity(),
        scaleCompanyNames,
        which -> onScaleCompanySelected(which));

    conversionDialog = new ArraySelectDialog(
        getActivity(),
        conversionNames,
        new SelectDialog2.SelectListener<CharSequence>() {
          @Override
          public void onSelected(SelectDialog2 dialog, int position, CharSequence name) {
            // One position picks both the rate and the label, e.g. position 1 sends rate 2 to the
            // presenter and shows the second name.
            conversionIndex = position;
            presenter.setQuantityRate(conversionFactors[position]);
            weightConversionText.setText(conversionNames[position]);
          }
        });
    conversionDialog.setTitle(com.ixsalia.vip.R.string.Please_Select);
  }

  /**
   * Most lookups search inside connectPage or weighPage, so this must run after the content view
   * is set and those four containers are found.
   */
  private void bindViews() {
    connectMenu = findViewById(R.id.layout_scale_connect_menu);
    weighMenu = findViewById(R.id.layout_scale_weigh_menu);
    connectPage = findViewById(R.id.layout_scale_connect_page);
    weighPage = findViewById(R.id.layout_scale_weigh_page);

    switchLayout = connectPage.findViewById(R.id.switch_l);
    posScaleSwitchLayout = connectPage.findViewById(R.id.pos_scale_switch_l);
    posScaleWeightTypeLayout = connectPage.findViewById(R.id.pos_scale_switch_weight_type_l);
    usbDeviceIdLayout = connectPage.findViewById(R.id.layout_usb_device_id_l);
    serialPortLayout = connectPage.findViewById(R.id.layout_serialport_l);
    weightScaleText = connectPage.findViewById(R.id.tv_weight_scale_text);
    serialPortText = connectPage.findViewById(R.id.item_serialport_right);
    usbDeviceIdText = connectPage.findViewById(R.id.item_usb_device_id_right);
    weightText = connectPage.findViewById(R.id.weightTv);
    weightUnitText = connectPage.findViewById(R.id.weight_unit_tv);
    testTipText = connectPage.findViewById(R.id.tv_scale_test_tip);
    connectTestText = connectPage.findViewById(R.id.connectTestTv);
    scaleSwitch = switchLayout.findViewById(R.id.switch_icon);
    posScaleSwitch = connectPage.findViewById(R.id.v_pos_scale_switch_icon);
    posSocketSwitchLayout = connectPage.findViewById(R.id.pos_socket_switch_l);
    socketSwitch = connectPage.findViewById(R.id.v_pos_socket_switch_icon);
    socketLayout = connectPage.findViewById(R.id.layout_socket_l);
    socketText = connectPage.findViewById(R.id.item_socket_right);

    continuousWeighingLayout = weighPage.findViewById(R.id.ll_open_continuous_weighing_l);
    weightSettingLayout = weighPage.findViewById(R.id.ll_weight_setting);
    weightConversionLayout = weighPage.findViewById(R.id.weight_conversion_l);
    unitWeightLayout = weighPage.findViewById(R.id.unit_weight);
    weightConversionText = weighPage.findViewById(R.id.tv_weight_conversion);
    continuousWeighingSwitch = weighPage.findViewById(R.id.switch_continuous_weighing);
    openWeightQuantitySwitch = weighPage.findViewById(R.id.switch_open_weight_2_quantity);

    ((TextView) unitWeightLayout.findViewById(com.ixsalia.db.R.id.item_layout_tv_left)).setText(R.string.unit_weight);
  }

  /**
   * Wires every row. The three mode toggles keep the connect tab's rows and backgrounds consistent
   * with the single active mode.
   */
  private void bindListeners() {
    connectMenu.setOnClickListener(v -> {
      TrackViewHelper.trackViewOnClick(v);
      switchTab(0);
    });
    weighMenu.setOnClickListener(v -> {
      TrackViewHelper.trackViewOnClick(v);
      switchTab(1);
    });

    // USB mode. Turning it on clears the socket and POS modes in both switch and presenter and
    // shows only the USB device row. Turning it off hides just that row; the other modes stay off.
    switchLayout.setOnClickListener(new ToggleClickListener(this, scaleSwitch) {
      @Override
      protected void onAfterToggle(View v, View iconFontToggleButton) {
        super.onAfterToggle(v, iconFontToggleButton);
        presenter.setOpenWeigh(scaleSwitch.isChecked());
        if (scaleSwitch.isChecked()) {
          socketSwitch.setChecked(false);
          presenter.setOpenSocketPosScale(false);
          socketLayout.setVisibility(View.GONE);
          posScaleSwitch.setChecked(false);
          presenter.setOpenPosScale(false);
          usbDeviceIdLayout.setVisibility(View.VISIBLE);
          posScaleWeightTypeLayout.setVisibility(View.GONE);
          serialPortLayout.setVisibility(View.GONE);
          // With no POS or socket mode, only the switch row's background changes, to the
          // single-item style.
          updateLayoutVisibility(false, false, false);
        } else {
          usbDeviceIdLayout.setVisibility(View.GONE);
        }
      }
    });

    // POS mode. Turning it on clears USB and socket modes and shows the company type row; whether
    // the serial port row appears depends on the company type.
    posScaleSwitchLayout.setOnClickListener(new ToggleClickListener(this, posScaleSwitch) {
      @Override
      protected void onAfterToggle(View v, View iconFontToggleButton) {
        super.onAfterToggle(v, iconFontToggleButton);
        presenter.setOpenPosScale(posScaleSwitch.isChecked());
        if (posScaleSwitch.isChecked()) {
          socketSwitch.setChecked(false);
          presenter.setOpenSocketPosScale(false);
          socketLayout.setVisibility(View.GONE);
          scaleSwitch.setChecked(false);
          presenter.setOpenWeigh(false);
          usbDeviceIdLayout.setVisibility(View.GONE);
          posScaleWeightTypeLayout.setVisibility(View.VISIBLE);
        } else {
          posScaleWeightTypeLayout.setVisibility(View.GONE);
        }

        // Uses the type already held by the presenter. For example, POS on with a serial type
        // shows the port row; POS off hides it whatever the type.
        boolean serialScale = presenter.isSerialScaleType(presenter.getScaleCompanyType());
        serialPortLayout.setVisibility(posScaleSwitch.isChecked() && serialScale ? View.VISIBLE : View.GONE);
        updateLayoutVisibility(posScaleSwitch.isChecked(), serialScale, socketSwitch.isChecked());
      }
    });

    // Socket mode. Turning it on clears USB and POS modes and shows the company type and socket
    // rows but never the serial port row; turning it off hides both rows.
    posSocketSwitchLayout.setOnClickListener(new ToggleClickListener(this, socketSwitch) {
      @Override
      protected void onAfterToggle(View v, View iconFontToggleButton) {
        super.onAfterToggle(v, iconFontToggleButton);
        presenter.setOpenSocketPosScale(socketSwitch.isChecked());
        if (socketSwitch.isChecked()) {
          scaleSwitch.setChecked(false);
          presenter.setOpenWeigh(false);
          usbDeviceIdLayout.setVisibility(View.GONE);
          posScaleSwitch.setChecked(false);
          presenter.setOpenPosScale(false);
          posScaleWeightTypeLayout.setVisibility(View.VISIBLE);
          serialPortLayout.setVisibility(View.GONE);
          socketLayout.setVisibility(View.VISIBLE);
          updateLayoutVisibility(false, false, true);
        } else {
          posScaleWeightTypeLayout.setVisibility(View.GONE);
          socketLayout.setVisibility(View.GONE);
        }
      }
    });

    // Port paths are listed again on each click, so newly attached ports appear. The current text
    // is matched exactly after trimming; with no match, or no ports, the selection stays -1.
    serialPortLayout.setOnClickListener(v -> {
      TrackViewHelper.trackViewOnClick(v);
      SerialPortFinder finder = new SerialPortFinder();
      String[] ports = finder.getAllDevicesPath();
      String current = serialPortText.getText().toString().trim();
      int selection = -1;
      for (int i = 0; i < ports.length; i++) {
        if (ports[i].equals(current)) {
          selection = i;
          break;
        }
      }
      SpinnerDialog2<String> dialog = new SpinnerDialog2<>(
          this,
          ports,
          new DocRecordWriter(this, ports));
      dialog.setSelectedIndex(selection);
      dialog.show();
    });

    // The company dialog is shared, so this check stops a second show while it is already open.
    posScaleWeightTypeLayout.setOnClickListener(v -> {
      TrackViewHelper.trackViewOnClick(v);
      if (!scaleCompanyDialog.isShowing()) {
        scaleCompanyDialog.show();
      }
    });

    usbDeviceIdLayout.setOnClickListener(v -> {
      TrackViewHelper.trackViewOnClick(v);
      showUsbScaleDialog();
    });

    // Passes true so a missing mode or missing setting shows a toast instead of failing silently.
    connectTestText.setOnClickListener(v -> {
      TrackViewHelper.trackViewOnClick(v);
      weighWithSelectedMode(true);
    });

    // The listener flips the switch; the extra toggle listener only forwards the new state to the
    // presenter.
    ToggleClickListener continuousWeighingToggleListener =
        new ToggleClickListener(this, continuousWeighingSwitch);
    continuousWeighingLayout.setOnClickListener(continuousWeighingToggleListener);
    continuousWeighingToggleListener.setToggleListener((v, isOpen) -> presenter.setContinuousWeighing(isOpen));

    ToggleClickListener weightQuantityToggleListener =
        new ToggleClickListener(this, openWeightQuantitySwitch);
    weightSettingLayout.setOnClickListener(weightQuantityToggleListener);
    // Shows the unit weight row only when this is on, and swaps this row's background so the two
    // rows read as one group.
    weightQuantityToggleListener.setToggleListener((v, isOpen) -> {
      presenter.setOpenWeight2Quantity(isOpen);
      unitWeightLayout.setVisibility(isOpen ? View.VISIBLE : View.GONE);
      ThemeHelper.setThemedBackground(
          getApplicationContext(),
          weightSettingLayout,
          isOpen
              ? com.ixsalia.db.R.drawable.pos_updown_main_state_item_background
              : com.ixsalia.db.R.drawable.pos_down_main_state_item_background);
    });

    // The unit weight row is always the last in its group, so its background is fixed here once.
    ThemeHelper.setThemedBackground(
        getApplicationContext(),
        unitWeightLayout,
        com.ixsalia.db.R.drawable.pos_down_main_state_item_background);
    // On return, onResume asks the presenter to show units again, so edits made there appear.
    unitWeightLayout.setOnClickListener(v -> {
      TrackViewHelper.trackViewOnClick(v);
      startActivity(new Intent(this, UnitWeightActivity.class));
    });

    // Binding with conversionIndex marks the current choice each time the dialog opens.
    weightConversionLayout.setOnClickListener(v -> {
      TrackViewHelper.trackViewOnClick(v);
      conversionDialog.bindTo(weightConversionText, conversionIndex);
      conversionDialog.show();
    });

    socketLayout.setOnClickListener(v -> {
      TrackViewHelper.trackViewOnClick(v);
      showSocketPicker();
    });

  }

  /**
   * Returning true keeps the activity open while the dialog decides. Confirm leaves without saving
   * and cancel saves first; the extra button does nothing. With no pending changes the parent
   * class decides.
   */
  @Override
  public boolean beforeCloseActivity() {
    if (presenter != null && presenter.hasChanges()) {
      ConfirmDialog dialog = new ConfirmDialog(this, 1,
          new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
              finish();
            }

            @Override
            public void onCancel() {
              // saveAndFinish stays on screen when saving fails.
              saveAndFinish();
            }

            @Override
            public void onExtra() {
            }
          }
      );
      dialog.setTitle(getString(com.ixsalia.db.R.string.pos_quit_save_hint_dialog_title));
      dialog.setLinkedMessage((CharSequence) getString(com.ixsalia.db.R.string.pos_quit_save_hint_dialog_msg));
      dialog.setRightButtonText((CharSequence) getString(com.ixsalia.db.R.string.pos_quit_save_hint_dialog_sure));
      dialog.setButtonLabel(getString(com.ixsalia.db.R.string.pos_quit_save_hint_dialog_cancel));
      dialog.show();
      return true;
    }
    return super.beforeCloseActivity();
  }

  /**
   * Order matters: views and label arrays first, then the presenter, which gets this activity as
   * its callback, then the listeners that call the presenter, and last the default tab.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentViewSetCustomTitle(R.layout.activity_scale_setting);
    setTitleTextView(R.string.weigh_setting);
    bindViews();
    initDialogs();
    presenter = new ScalePresenter(this, this);
    presenter.init();
    bindListeners();
    switchTab(0);
    // The right title button saves only when the presenter reports changes; otherwise it just
    // closes.
    setTitleTextViewRight(com.ixsalia.db.R.string.auth_submitButton, view -> {
      TrackViewHelper.trackViewOnClick(view);
      if (presenter.hasChanges()) {
        saveAndFinish();
      } else {
        finish();
      }
    });
  }

  /**
   * ScaleConnectionModel is a singleton that outlives this screen, so its listener is detached and
   * pending timeouts dropped, and no test result reaches a destroyed activity.
   */
  @Override
  protected void onDestroy() {
    testPending = false;
    mainHandler.removeCallbacksAndMessages(null);
    ScaleConnectionModel.INSTANCE.setListener(null);
    super.onDestroy();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Refreshes units each time the screen returns, e.g. from UnitWeightActivity.
    presenter.showUnits();
  }

  /**
   * Checks the modes in a fixed order, USB then POS then socket, and runs the first test whose
   * switch is on. Without any mode on, it shows a toast only when asked to.
   */
  private void weighWithSelectedMode(boolean showValidationTip) {
    if (scaleSwitch.isChecked()) {
      testPosScale(showValidationTip);
    } else if (posScaleSwitch.isChecked()) {
      testSocketScale(showValidationTip);
    } else if (socketSwitch.isChecked()) {
      testSocketDeviceScale(showValidationTip);
    } else if (showValidationTip) {
      CommonUtil.showToast((CharSequence) getString(R.string.weigh_no));
    }
  }

  /**
   * Cancels any earlier timeout before raising the flag, so a timeout left from a previous test
   * cannot end this one.
   */
  private void startTesting() {
    applyTestTextColor(com.ixsalia.db.R.color.main_text_color);
    testTipText.setTextColor(ThemeHelper.getThemedColor(this, com.ixsalia.db.R.color.main_text_color));
    testTipText.setText(R.string.scale_test_default_tip);
    weightText.setText("");
    weightUnitText.setVisibility(View.VISIBLE);
    mainHandler.removeCallbacksAndMessages(null);
    testPending = true;
  }

  /**
   * Passes 3 as the decimal count to CommonUtil.formatDecimal and restores the default colors and
   * tip.
   */
  private void showTestWeight(double value) {
    applyTestTextColor(com.ixsalia.db.R.color.main_text_color);
    testTipText.setTextColor(ThemeHelper.getThemedColor(this, com.ixsalia.db.R.color.main_text_color));
    weightText.setText(CommonUtil.formatDecimal(value, 3));
    weightUnitText.setVisibility(View.VISIBLE);
    testTipText.setText(R.string.scale_test_default_tip);
  }

  /**
   * Red state for a missing device; unlike the other red states it hides the unit, because the
   * placeholder value is not a weight.
   */
  private void showDisconnectedTip() {
    applyTestTextColor(com.ixsalia.db.R.color.pos_text_red);
    testTipText.setTextColor(ThemeHelper.getThemedColor(this, com.ixsalia.db.R.color.pos_text_red));
    weightText.setText(R.string.scale_test_disconnected_value);
    weightUnitText.setVisibility(View.GONE);
    testTipText.setText(R.string.scale_test_disconnected_tip);
  }

  /**
   * Red state when the device answers the connection check but sends no weight before the timeout.
   */
  private void showNoDataTip() {
    applyTestTextColor(com.ixsalia.db.R.color.pos_text_red);
    testTipText.setTextColor(ThemeHelper.getThemedColor(this, com.ixsalia.db.R.color.pos_text_red));
    weightText.setText("XX.XXX");
    weightUnitText.setVisibility(View.VISIBLE);
    testTipText.setText(R.string.scale_test_no_data_tip);
  }

  /**
   * Red state used by both socket-based tests when no weight arrives in time.
   */
  private void showChangePortTip() {
    applyTestTextColor(com.ixsalia.db.R.color.pos_text_red);
    testTipText.setTextColor(ThemeHelper.getThemedColor(this, com.ixsalia.db.R.color.pos_text_red));
    weightText.setText("XX.XXX");
    weightUnitText.setVisibility(View.VISIBLE);
    testTipText.setText(R.string.scale_test_change_port_tip);
  }

  /**
   * USB scale test. It needs a non-blank model in the current settings and checks that the device
   * is attached before saving, so an unplugged scale is reported without saving anything.
   */
  private void testPosScale(boolean showValidationTip) {
    if (presenter.getCurrentSettings() == null || StringUtils.isBlank(presenter.getCurrentSettings().model)) {
      if (showValidationTip) {
        CommonUtil.showToast((CharSequence) getString(R.string.weigh_no));
      }
      return;
    }

    if (!UsbScaleHelper.isScaleConnected(this, presenter.getCurrentSettings().model)) {
      showDisconnectedTip();
      return;
    }

    // A failed save ends the test before any listener or timeout is registered.
    if (!presenter.save(true)) {
      return;
    }

    startTesting();
    // Acts only once: the first weight clears the flag, cancels the timeout and detaches itself
    // before displaying.
    ScaleConnectionModel.INSTANCE.setListener(new ScaleConnectionModel.WeightListener() {
      @Override
      public void onWeightChanged(double weightValue) {
        if (!testPending) {
          return;
        }
        testPending = false;
        mainHandler.removeCallbacksAndMessages(null);
        ScaleConnectionModel.INSTANCE.setListener(null);
        showTestWeight(weightValue);
      }

      @Override
      public void onWeightError(double errorWeight) {
      }

      @Override
      public void onReconnected() {
      }
    });
    ScaleConnectionModel.INSTANCE.startScale("ScaleSettingActivity-testCommunicationScale");
    // no weight received in time: tell a missing device from a silent one
    mainHandler.postDelayed(() -> {
      if (!testPending) {
        return;
      }
      testPending = false;
      ScaleConnectionModel.INSTANCE.setListener(null);
      // The connection is checked again at timeout, e.g. a scale still attached after 1.5 s with
      // no weight gives the no-data tip, while one unplugged meanwhile gives the disconnected tip.
      if (UsbScaleHelper.isScaleConnected(this, presenter.getCurrentSettings().model)) {
        showNoDataTip();
      } else {
        showDisconnectedTip();
      }
    }, 1500L);
  }

  /**
   * POS scale test. A name is required only for serial company types; other types go straight to
   * saving.
   */
  private void testSocketScale(boolean showValidationTip) {
    if (presenter.isSerialScaleType(presenter.getScaleCompanyType())
        && (presenter.getCurrentSettings() == null || StringUtils.isBlank(presenter.getCurrentSettings().name))) {
      if (showValidationTip) {
        CommonUtil.showToastRes(R.string.pos_scale_socket_alias_can_not_be_empty);
      }
      return;
    }

    if (!presenter.save(true)) {
      return;
    }

    startTesting();
    ScaleConnectionModel.INSTANCE.setListener(new ScaleConnectionModel.WeightListener() {
      @Override
      public void onWeightChanged(double weightValue) {
        if (!testPending) {
          return;
        }
        testPending = false;
        mainHandler.removeCallbacksAndMessages(null);
        ScaleConnectionModel.INSTANCE.setListener(null);
        showTestWeight(weightValue);
      }

      @Override
      public void onWeightError(double errorWeight) {
      }

      @Override
      public void onReconnected() {
      }
    });
    // Same one-shot listener and timeout pattern as the USB test, but this starts the integrated
    // scale, and a timeout always gives the change-port tip.
    ScaleConnectionModel.INSTANCE.openIntegratedScale();
    mainHandler.postDelayed(() -> {
      if (!testPending) {
        return;
      }
      testPending = false;
      ScaleConnectionModel.INSTANCE.setListener(null);
      showChangePortTip();
    }, 1500L);
  }

  /**
   * Socket scale test. The port is required only when a socket device is set; with no device
   * chosen the test still saves and starts.
   */
  private void testSocketDeviceScale(boolean showValidationTip) {
    if (!StringUtils.isBlank(presenter.getScaleSocketDevice())
        && (presenter.getCurrentSettings() == null || StringUtils.isBlank(presenter.getCurrentSettings().port))) {
      if (showValidationTip) {
        CommonUtil.showToastRes(R.string.pos_scale_socket_alias_can_not_be_empty);
      }
      return;
    }

    if (!presenter.save(true)) {
      return;
    }

    startTesting();
    ScaleConnectionModel.INSTANCE.setListener(new ScaleConnectionModel.WeightListener() {
      @Override
      public void onWeightChanged(double weightValue) {
        if (!testPending) {
          return;
        }
        testPending = false;
        mainHandler.removeCallbacksAndMessages(null);
        ScaleConnectionModel.INSTANCE.setListener(null);
        showTestWeight(weightValue);
      }

      @Override
      public void onWeightError(double errorWeight) {
      }

      @Override
      public void onReconnected() {
      }
    });
    // Opens the socket scale and runs the same 1.5 s race between the first weight and the
    // change-port tip.
    ScaleConnectionModel.INSTANCE.openSocketScale();
    mainHandler.postDelayed(() -> {
      if (!testPending) {
        return;
      }
      testPending = false;
      ScaleConnectionModel.INSTANCE.setListener(null);
      showChangePortTip();
    }, 1500L);
  }

  /**
   * Closes only when saving succeeds; otherwise the user stays on this screen.
   */
  private void saveAndFinish() {
    if (!presenter.save(true)) {
      return;
    }
    finish();
  }

  /**
   * Compares with exact double equality; an unknown factor falls back to 0. For example 2.0 gives
   * 1, while 1.5 gives 0, which shows the first label.
   */
  private int indexOfFactor(double factor) {
    for (int i = 0; i < conversionFactors.length; i++) {
      if (conversionFactors[i] == factor) {
        return i;
      }
    }
    return 0;
  }

  /**
   * Both branches store the type and update its label. Only outside socket mode does it recompute
   * the serial port row and the backgrounds, since socket mode never shows that row.
   */
  public void onScaleCompanySelected(int position) {
    if (socketSwitch.isChecked()) {
      presenter.setScaleCompanyType(position);
      weightScaleText.setText(scaleCompanyNames[position]);
    } else {
      presenter.setScaleCompanyType(position);
      weightScaleText.setText(scaleCompanyNames[position]);
      boolean serialScale = presenter.isSerialScaleType(position);
      // For example, picking a serial type while POS is on shows the port row; picking a
      // non-serial type hides it.
      serialPortLayout.setVisibility(posScaleSwitch.isChecked() && serialScale ? View.VISIBLE : View.GONE);
      updateLayoutVisibility(posScaleSwitch.isChecked(), serialScale, socketSwitch.isChecked());
    }
  }

  @Override
  public void onIdentifierSelected(String identifier) {
    ((TextView) unitWeightLayout.findViewById(com.ixsalia.db.R.id.item_layout_tv_center)).setText(identifier);
  }

  /**
   * Null settings leave the screen as it is. Mode switches, port, identifier, company type and
   * socket alias come from the stored ScaleEntity, while the weigh-tab toggles and the conversion
   * come from the given settings.
   */
  @Override
  public void onScaleChanged(ScaleSettings settings, boolean resetTestView) {
    if (settings == null) {
      return;
    }

    ScaleEntity scaleEntity = RootApplication.getDbHelper().getScaleEntity();
    scaleSwitch.setChecked(scaleEntity.isOpenWeigh());
    socketSwitch.setChecked(scaleEntity.isOpenSocketPosScale());
    posScaleSwitch.setChecked(scaleEntity.isOpenPosScale());
    serialPortText.setText(scaleEntity.getScaleCompanyAddress());
    // An empty identifier shows a prompt text instead of a blank value.
    usbDeviceIdText.setText(TextUtils.isEmpty(scaleEntity.getIdentifier()) ? "请选择" : scaleEntity.getIdentifier());
    // Guards the array index, so an unknown stored type keeps the previous label.
    if (scaleEntity.getScaleCompanyType() >= 0 && scaleEntity.getScaleCompanyType() < scaleCompanyNames.length) {
      weightScaleText.setText(scaleCompanyNames[scaleEntity.getScaleCompanyType()]);
    }

    boolean posScale = scaleEntity.isOpenPosScale();
    boolean socketScale = scaleEntity.isOpenSocketPosScale();
    boolean serialScale = presenter.isSerialScaleType(scaleEntity.getScaleCompanyType());
    // The company type row is shown whenever any of the three modes is on.
    posScaleWeightTypeLayout.setVisibility(posScale || scaleEntity.isOpenWeigh() || socketScale ? View.VISIBLE : View.GONE);
    usbDeviceIdLayout.setVisibility(scaleEntity.isOpenWeigh() ? View.VISIBLE : View.GONE);
    serialPortLayout.setVisibility(posScale && serialScale ? View.VISIBLE : View.GONE);
    updateLayoutVisibility(posScale, serialScale, socketScale);

    // Continuous weighing follows settings.stable and the weight-to-quantity switch follows
    // settings.keepAlive, which also controls the unit weight row and this row's background.
    continuousWeighingSwitch.setChecked(settings.stable);
    openWeightQuantitySwitch.setChecked(settings.keepAlive);
    unitWeightLayout.setVisibility(settings.keepAlive ? View.VISIBLE : View.GONE);
    ThemeHelper.setThemedBackground(
        getApplicationContext(),
        weightSettingLayout,
        settings.keepAlive
            ? com.ixsalia.db.R.drawable.pos_updown_main_state_item_background
            : com.ixsalia.db.R.drawable.pos_down_main_state_item_background);

    // The tag keeps the same index on the text view alongside the label.
    conversionIndex = indexOfFactor(settings.weightUnitFactor);
    weightConversionText.setText(conversionNames[conversionIndex]);
    weightConversionText.setTag(Integer.valueOf(conversionIndex));

    socketLayout.setVisibility(scaleEntity.isOpenSocketPosScale() ? View.VISIBLE : View.GONE);
    socketText.setText(scaleEntity.getScaleSocketAlias());
    // When socket info is disabled, the socket switch row is hidden; nothing in this class shows
    // it again.
    if (!SocketInfoUtil.getSocketInfo().isEnable()) {
      posSocketSwitchLayout.setVisibility(View.GONE);
    }

    // Every repaint resets the test area and asks the presenter to show units.
    resetTestView();
    presenter.showUnits();
  }

  /**
   * Neutral test state with a zero placeholder weight and the default tip.
   */
  private void resetTestView() {
    applyTestTextColor(com.ixsalia.db.R.color.main_text_color);
    testTipText.setTextColor(ThemeHelper.getThemedColor(this, com.ixsalia.db.R.color.main_text_color));
    testTipText.setText(R.string.scale_test_default_tip);
    weightText.setText("00.000");
    weightUnitText.setVisibility(View.VISIBLE);
  }

  /**
   * The list is the same one the picker's names were built from, so which indexes the chosen
   * SerialDeviceEntity directly; both device and alias go to the presenter.
   */
  public void onSocketSelected(List devices, int which) {
    SerialDeviceEntity selectedDevice = (SerialDeviceEntity) devices.get(which);
    presenter.setScaleSocketDevice(selectedDevice.getDevice());
    presenter.setScaleSocketAlias(selectedDevice.getAlias());
    socketText.setText(selectedDevice.getAlias());
  }

  /**
   * Shows the chosen path and stores it as the company address.
   */
  public void onSerialPortSelected(String[] ports, int which) {
    serialPortText.setText(ports[which]);
    presenter.setScaleCompanyAddress(ports[which]);
  }

  /**
   * Picks backgrounds so each row group looks joined: the "updown" drawable for a row with rows
   * below it and the "down" drawable for the last row. With neither POS nor socket mode only the
   * switch row is changed. For example, POS on with a non-serial type makes the type row the last
   * one.
   */
  private void updateLayoutVisibility(boolean posScale, boolean serialScale, boolean socketScale) {
    if (!posScale && !socketScale) {
      setBackgroundRes(posScaleSwitchLayout, com.ixsalia.db.R.drawable.pos_down_main_state_item_background);
    } else {
      setBackgroundRes(posScaleSwitchLayout, com.ixsalia.db.R.drawable.pos_updown_main_state_item_background);
      setBackgroundRes(posScaleWeightTypeLayout, socketScale || serialScale
          ? com.ixsalia.db.R.drawable.pos_updown_main_state_item_background
          : com.ixsalia.db.R.drawable.pos_down_main_state_item_background);
      // When a socket or serial type adds rows below, the serial port row takes the last-row
      // style.
      if (socketScale || serialScale) {
        setBackgroundRes(serialPortLayout, com.ixsalia.db.R.drawable.pos_down_main_state_item_background);
      }
    }
  }

  private void setBackgroundRes(View view, int resId) {
    // Resolves the drawable through the theme so backgrounds follow the active theme.
    view.setBackground(ThemeHelper.getThemedDrawable(this, resId));
  }

  /**
   * The lambda captures the same devices list the names came from, so the chosen index maps back
   * to its entry.
   */
  private void showSocketPicker() {
    List devices = SocketClient.INSTANCE.getAllConnectedDevices(2);
    SpinnerDialog2<String> dialog = new SpinnerDialog2<>(
        this,
        SocketClient.INSTANCE.toStringArray(devices),
        which -> onSocketSelected(devices, which));
    dialog.show();
  }

  /**
   * Needs current settings for the model filter. Any open dialog is dismissed before a new one
   * replaces the field, so one is never left showing untracked.
   */
  private void showUsbScaleDialog() {
    if (presenter.getCurrentSettings() == null) {
      return;
    }
    if (usbScaleDialog != null && usbScaleDialog.isShowing()) {
      usbScaleDialog.dismiss();
    }
    usbScaleDialog = new UsbScaleDeviceDialog(this, presenter.getCurrentSettings().model, this::onUsbScaleSelected);
    usbScaleDialog.show();
  }

  /**
   * Connects to the chosen device first; on failure it shows a toast and returns false without
   * touching the settings.
   */
  private boolean onUsbScaleSelected(UsbScaleHelper.UsbScaleDevice usbScaleDevice) {
    boolean connect = ScaleConnectionModel.INSTANCE.startScale("ScaleSettingActivity-selectUsbScale", usbScaleDevice.getDevice());
    if (!connect) {
      CommonUtil.showToast((CharSequence) "连接失败");
      return false;
    }

    // Once connected, switches to USB mode, stores the identifier and the device's company type,
    // and leaves socket mode as it is.
    presenter.setIdentifier(usbScaleDevice.getIdentifier());
    presenter.setOpenWeigh(true);
    presenter.setOpenPosScale(false);
    presenter.setScaleCompanyType(usbScaleDevice.getScaleCompanyType());

    scaleSwitch.setChecked(true);
    posScaleSwitch.setChecked(false);

    usbDeviceIdText.setText(usbScaleDevice.getIdentifier());
    usbDeviceIdLayout.setVisibility(View.VISIBLE);
    posScaleWeightTypeLayout.setVisibility(View.VISIBLE);
    serialPortLayout.setVisibility(View.GONE);
    if (usbScaleDevice.getScaleCompanyType() >= 0 && usbScaleDevice.getScaleCompanyType() < scaleCompanyNames.length) {
      weightScaleText.setText(scaleCompanyNames[usbScaleDevice.getScaleCompanyType()]);
    }
    updateLayoutVisibility(false, false, false);
    // The result is that of saving, so the method reports false when the save fails even though
    // the connection started.
    return presenter.save(true);
  }
}
