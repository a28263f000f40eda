/*
 * Shows a five-step network diagnosis for the printer IP passed in the "ip" intent extra. onCreate
 * inflates the step layout into the window, attaches the title bar and then reads the IP; a
 * missing IP closes the screen. Otherwise it builds a DiagnoseProcess with IP, connectivity,
 * gateway, ping and port checks, binds each check to its own step view and starts the process.
 * When the process completes and the IP step reports status 3, a change-IP hint is shown as a
 * toast. onDestroy stops any running process.
 */
package com.ixsalia.print.type.net;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.ixsalia.db.R;
import com.ixsalia.print.diagnose.DiagnoseProcess;
import com.ixsalia.print.diagnose.DiagnoseStep;
import com.ixsalia.print.diagnose.DiagnoseStepView;
import com.ixsalia.print.type.net.diagnose.NetConnectivityCheck;
import com.ixsalia.print.type.net.diagnose.NetGatewayCheck;
import com.ixsalia.print.type.net.diagnose.NetIpCheck;
import com.ixsalia.print.type.net.diagnose.NetPingCheck;
import com.ixsalia.print.type.net.diagnose.NetPortCheck;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.ViewUtils;
import com.ixsalia.ui.container.ActivityTitleBar;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.helpers.ToastUtils;
import app.theme.ThemeHelper;

public class NetPrinterDiagnoseActivity extends ActivityRoot {

    ActivityTitleBar uiContainer;
    StepViews stepViews;

    String printerIp;

    /**
     * Holds the current diagnosis process; setupSteps replaces it and onDestroy stops it and sets
     * it to null.
     */
    DiagnoseProcess diagnoseJob;

    private void loadIpFromIntent() {
        Intent intent = getIntent();
        String ip = intent.getStringExtra("ip");
        // This appends the IP to the title set in setupViews, so setupViews has to run before this
        // method.
        uiContainer.titleText.setText(uiContainer.titleText.getText() + ": " + ip);
        if (ip == null) {
            finish();
        } else {
            printerIp = ip;
            // setupSteps creates diagnoseJob, so it must run before start() is called on it.
            setupSteps();
            //发起网络诊断
            diagnoseJob.start();
        }
    }

    private void setupSteps() {
        // Stops any earlier process so that only one diagnosis runs for this screen.
        if (diagnoseJob != null) {
            diagnoseJob.stop();
            diagnoseJob = null;
        }

        diagnoseJob = new DiagnoseProcess();
        DiagnoseStep ipStep = new NetIpCheck(this, printerIp);
        // Only the first step view (up drawable) and the last (down drawable) get a themed
        // background here; the middle three keep the one from the layout.
        stepViews.step1.itemView.setBackground(ThemeHelper.getThemedDrawable(getApplicationContext(), R.drawable.pos_up_main_state_item_background));
        stepViews.step1.bind(ipStep);
        // Steps are added in the order IP, connectivity, gateway, ping, port, and the same order
        // is used for step1 to step5.
        diagnoseJob.addStep(ipStep);

        NetConnectivityCheck connectivityStep = new NetConnectivityCheck(this);
        stepViews.step2.bind(connectivityStep);
        diagnoseJob.addStep(connectivityStep);

        NetGatewayCheck gatewayStep = new NetGatewayCheck(this);
        stepViews.step3.bind(gatewayStep);
        diagnoseJob.addStep(gatewayStep);

        NetPingCheck pingStep = new NetPingCheck(this, printerIp);
        stepViews.step4.bind(pingStep);
        diagnoseJob.addStep(pingStep);

        NetPortCheck portStep = new NetPortCheck(this, printerIp);
        stepViews.step5.itemView.setBackground(ThemeHelper.getThemedDrawable(getApplicationContext(), R.drawable.pos_down_main_state_item_background));
        stepViews.step5.bind(portStep);
        diagnoseJob.addStep(portStep);

        //诊断完成后，给出提示
        diagnoseJob.setListener(new DiagnoseProcess.Listener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onComplete() {
                // ipStep is captured from setupSteps, so this checks the result of this run's IP
                // check.
                if (ipStep.getResult().status == 3) {
                    ToastUtils.instance.showResource(com.ixsalia.vip.R.string.change_ip_hint);
                }
            }
        });
    }

    /**
     * Opens this screen for the given IP, which loadIpFromIntent reads back from the "ip" extra.
     */
    public static void start(Context context, String ip) {
        Intent intent = new Intent(context, NetPrinterDiagnoseActivity.class);
        intent.putExtra("ip", ip);
        context.startActivity(intent);
    }

    private static class StepViews {
        DiagnoseStepView step1;
        DiagnoseStepView step2;
        DiagnoseStepView step3;
        DiagnoseStepView step4;
        DiagnoseStepView step5;

        /**
         * Inflates the layout, makes it the window's content and wraps its five step containers.
         */
        public static StepViews inflate(Window window) {
            View parent = View.inflate(window.getContext(), com.ixsalia.diamond.R.layout.activity_net_printer_diagnose, null);
            window.setContentView(parent);
            return new StepViews(parent);
        }

        public StepViews(View parent) {
            step1 = new DiagnoseStepView(ViewUtils.findView(parent, com.ixsalia.diamond.R.id.layout_step1));
            step2 = new DiagnoseStepView(ViewUtils.findView(parent, com.ixsalia.diamond.R.id.layout_step2));
            step3 = new DiagnoseStepView(ViewUtils.findView(parent, com.ixsalia.diamond.R.id.layout_step3));
            step4 = new DiagnoseStepView(ViewUtils.findView(parent, com.ixsalia.diamond.R.id.layout_step4));
            step5 = new DiagnoseStepView(ViewUtils.findView(parent, com.ixsalia.diamond.R.id.layout_step5));
        }
    }

    private void setupViews() {
        uiContainer.titleText.setText(getString(com.ixsalia.vip.R.string.diagnose_net_printer_title));
        uiContainer.helpButton.setVisibility(View.GONE);
        uiContainer.helpButton2.setVisibility(View.GONE);

    }

    private void setListeners() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before content is set, so this runs
        // before StepViews.inflate.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        stepViews = StepViews.inflate(getWindow());
        // uiContainer is set here, and setupViews and loadIpFromIntent both use it, so it must
        // come before them.
        uiContainer = ActivityTitleBar.attachToActivity(this);
        CommonUtil.init(this);
        setupViews();
        setListeners();

        // This runs last because it needs both stepViews and uiContainer, and it starts the
        // diagnosis.
        loadIpFromIntent();
    }

    @Override
    protected void onDestroy() {
        // Stops and releases any running diagnosis before the activity is torn down.
        if (diagnoseJob != null) {
            diagnoseJob.stop();
            diagnoseJob = null;
        }
        super.onDestroy();
    }
}
