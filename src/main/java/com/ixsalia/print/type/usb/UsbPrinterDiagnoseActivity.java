/*
 * Screen that runs five USB printer diagnostic steps for one device, identified by vendor and
 * product id passed as Intent extras. onCreate inflates the layout, wraps its five step containers
 * and attaches the title bar, then reads the extras. Missing ids close the screen. Otherwise the
 * ids are added to the title, each step is created, bound to its view and added to a
 * DiagnoseRunner in order, and the runner is started. The runner is stopped and dropped when the
 * activity is destroyed.
 */
package com.ixsalia.print.type.usb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.ixsalia.print.diagnose.DiagnoseRunner;
import com.ixsalia.print.diagnose.DiagnoseStepView;
import com.ixsalia.print.type.usb.diagnose.UsbDuplicationCheck;
import com.ixsalia.print.type.usb.diagnose.UsbPermissionCheck;
import com.ixsalia.print.type.usb.diagnose.UsbSystemCheck;
import com.ixsalia.print.type.usb.diagnose.UsbAndroidCheck;
import com.ixsalia.print.type.usb.diagnose.UsbTransmitCheck;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.container.ActivityTitleBar;
import com.ixsalia.ui.ViewUtils;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.view.SystemServiceHelper;
import com.ixsalia.vip.R;

public class UsbPrinterDiagnoseActivity extends ActivityRoot {

    /**
     * -1 marks an id that was not supplied, and it is also the default used when reading the
     * Intent.
     */
    int vendorId = -1;
    int productId = -1;
    DiagnoseRunner runner;
    StepViews stepViews;
    ActivityTitleBar rootViews;

    @SuppressLint("SetTextI18n")
    private void readIntentAndStart() {
        // An extra that is absent from the Intent reads as -1 and finishes the activity; an
        // explicit -1 passed to createIntent does the same.
        vendorId = getIntent().getIntExtra("vendorId", -1);
        productId = getIntent().getIntExtra("productId", -1);
        if (vendorId == -1 || productId == -1) {
            finish();
        } else {
            // Extends the base title set in setupViews; for example, vendor 1234 and product 5678
            // turn the title into "<title>: 1234_5678".
            rootViews.titleText.setText(rootViews.titleText.getText() + ": " + String.valueOf(vendorId) + "_" + String.valueOf(productId));
            buildChecks();
            runner.start();
        }
    }

    private void buildChecks() {
        // Stops any earlier runner so that two runners never drive the same step views. On the
        // first call runner is still null.
        if (runner != null) {
            runner.stop();
            runner = null;
        }

        runner = new DiagnoseRunner();
        // The runner is told not to stop on failure. The later USB checks each search the device
        // list themselves, so they do not depend on an earlier step's result.
        runner.setStopOnFailure(false);
        {
            // Steps are added in display order: system detection, Android device list, duplicates,
            // permission, then a test print. Each step is bound to its view before it is added to
            // the runner.
            UsbSystemCheck check = new UsbSystemCheck(this, vendorId, productId);
            stepViews.stepOne.bind(check);
            runner.addStep(check);
        }
        {
            // Only this step receives the UsbManager through its constructor; the other steps look
            // the manager up themselves in run.
            UsbAndroidCheck check = new UsbAndroidCheck(this, (UsbManager) SystemServiceHelper.getSystemService(this, Context.USB_SERVICE), vendorId, productId);
            stepViews.stepTwo.bind(check);
            runner.addStep(check);
        }
        {
            UsbDuplicationCheck check = new UsbDuplicationCheck(this, vendorId, productId);
            stepViews.stepThree.bind(check);
            runner.addStep(check);
        }
        {
            UsbPermissionCheck check = new UsbPermissionCheck(this, vendorId, productId);
            stepViews.stepFour.bind(check);
            runner.addStep(check);

        }
        {
            UsbTransmitCheck check = new UsbTransmitCheck(this, vendorId, productId);
            stepViews.stepFive.bind(check);
            runner.addStep(check);

        }

    }

    /**
     * Builds the Intent this screen expects; readIntentAndStart reads back the same two extra
     * keys.
     */
    public static Intent createIntent(Context context, int vendorId, int productId) {
        Intent intent = new Intent(context, UsbPrinterDiagnoseActivity.class);
        intent.putExtra("vendorId", vendorId);
        intent.putExtra("productId", productId);
        return intent;
    }

    /**
     * Sets the base title that readIntentAndStart later extends, and hides both help buttons.
     */
    private void setupViews() {
        rootViews.titleText.setText(getString(R.string.diagnose_usb_printer_title));
        rootViews.helpButton2.setVisibility(View.GONE);
        rootViews.helpButton.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature to be called before content is set, so this must
        // stay ahead of StepViews.create, which calls setContentView.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        stepViews = StepViews.create(getWindow());
        rootViews = ActivityTitleBar.attachToActivity(this);

        // setupViews and readIntentAndStart run only after the title bar is attached, because both
        // write to rootViews.titleText.
        CommonUtil.initActivity(this);
        setupViews();
        setListeners();
        readIntentAndStart();
    }

    private void setListeners() {
    }

    @Override
    protected void onDestroy() {
        // Stops the runner started in readIntentAndStart. runner is null here when the ids were
        // missing and the activity finished early.
        if (runner != null) {
            runner.stop();
            runner = null;
        }
        super.onDestroy();
    }

    /**
     * Holds one DiagnoseStepView for each step container in the inflated layout, in the same order
     * the steps are added.
     */
    private static class StepViews {
        public DiagnoseStepView stepOne;
        public DiagnoseStepView stepTwo;
        public DiagnoseStepView stepThree;
        public DiagnoseStepView stepFour;
        public DiagnoseStepView stepFive;

        public StepViews(View view) {
            stepOne = new DiagnoseStepView(ViewUtils.findView(view, com.ixsalia.diamond.R.id.layout_step1));
            stepTwo = new DiagnoseStepView(ViewUtils.findView(view, com.ixsalia.diamond.R.id.layout_step2));
            stepThree = new DiagnoseStepView(ViewUtils.findView(view, com.ixsalia.diamond.R.id.layout_step3));
            stepFour = new DiagnoseStepView(ViewUtils.findView(view, com.ixsalia.diamond.R.id.layout_step4));
            stepFive = new DiagnoseStepView(ViewUtils.findView(view, com.ixsalia.diamond.R.id.layout_step5));
        }

        public static StepViews create(Window window) {
            // Inflates the layout without a parent, makes it the window content, then looks up the
            // five step containers in it.
            View view = View.inflate(window.getContext(), com.ixsalia.diamond.R.layout.activity_usb_printer_diagnose, null);
            window.setContentView(view);
            return new StepViews(view);
        }
    }
}
