/*
 * Member import screen that looks for an inserted USB drive, shows the path to import from, starts
 * the import through ImportPresenter and reports the result. The ImportView callbacks move the
 * screen between searching, drive status, path ready, loading and finished states. When the device
 * lacks media read-write access, the screen caches removable volume paths by name, asks for
 * storage permissions and may request access to each volume. onActivityResult then matches a
 * granted tree URI back to its volume path and saves it.
 */
package com.ixsalia.member.transfer;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.ProgressBarCircularIndeterminate;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.file.ExternalStorageHelper;
import com.ixsalia.util.numeral.SpanUtil;
import com.ixsalia.vip.R;

import app.pay.config.AppConfig;
import app.theme.ThemeHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 会员导入页面
 */
public class MemberImportActivity extends ActivityRoot implements ImportView, View.OnClickListener {

    private ProgressBarCircularIndeterminate loadingProgress;
    private TextView udiskStatus;
    private TextView resultText;
    private View okIcon;
    private View rightArrow;
    private TextView importPathText;
    private TextView importPathTitle;
    private FrameLayout lqkImportButton;
    private TextView lqkImportText;
    private ProgressBarCircularIndeterminate lqkImportProgress;
    private RelativeLayout statusLayout;
    private ImportPresenter importPresenter;
    private ImportLoadingDialog loadingDialog;
    private Context activityContext;
    private TextView downloadTemplate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The custom title feature must be requested before setContentView, and its layout is set
        // after it, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_member_import);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.pos_title);
        CommonUtil.prepareActivity(this);
        super.onCreate(savedInstanceState);
        activityContext = this;
        setTitleTextViewHideRightView(R.string.pos_product_import);
        initView();
        // The presenter is created after the views and before the listeners and storage checks,
        // because checkStorageAccess reads its usbPaths list.
        importPresenter = new ImportPresenter(this, this);
        bindClickListeners();
        importPresenter.startUdiskSearch();
        checkStorageAccess();
        System.out.println("list=" + CommonUtil.listVolumePaths(this, true));
    }

    /**
     * Both storage permissions are requested together whenever either one is missing.
     */
    private String[] requiredPermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Holds the trimmed path text captured at the last import click and passed to importLqk.
     */
    protected String lastPath = "";
    /**
     * Maps a volume's last path segment to its full path; it stays null until collectUsbPaths
     * receives a non-empty list.
     */
    protected HashMap<String, String> pathByName = null;
    private int permissionRequestCode = 100;
    private ArrayList<String> missingPermissions = new ArrayList<>();

    private void requestStoragePermissions() {
        missingPermissions.clear();

        for (String permission : requiredPermissions) {
            // Only denied permissions are collected here, but the request below asks for the whole
            // array with request code 100.
            if (ContextCompat.checkSelfPermission(getActivity().getApplicationContext()
                            , permission)
                    != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }

        if (missingPermissions.size() > 0) {
            ActivityCompat.requestPermissions(getActivity()
                    , requiredPermissions
                    , permissionRequestCode);
        }
    }

    private void checkStorageAccess() {
        // Everything here is skipped when the helper reports media read-write access. Otherwise
        // paths are cached first, so that a later access grant can be matched to its volume.
        if (!ExternalStorageHelper.instance.hasMediaRwContent()) {
            collectUsbPaths(importPresenter.usbPaths);
            requestStoragePermissions();
            if (ExternalStorageHelper.instance.hasWritableSdCard(getActivity().getApplicationContext(), importPresenter.usbPaths)) {
                requestStorageAccess(importPresenter.usbPaths);
            }

        }
    }

    /**
     * True marks the import button activated and unclickable, and false makes it clickable; in
     * both cases the result text and the import spinner are hidden.
     */
    private void setLoadingState(boolean isLoading) {
        resultText.setVisibility(View.GONE);
        lqkImportButton.setActivated(isLoading);
        lqkImportButton.setClickable(!isLoading);
        lqkImportProgress.setVisibility(View.GONE);
    }

    /**
     * Re-enables the import and template controls and shows the import label instead of its
     * spinner once an import finishes.
     */
    private void showImportReady() {
        lqkImportButton.setClickable(true);
        downloadTemplate.setClickable(true);
        lqkImportProgress.setVisibility(View.GONE);
        lqkImportText.setVisibility(View.VISIBLE);
    }

    private void bindClickListeners() {
        lqkImportButton.setOnClickListener(this);
        statusLayout.setOnClickListener(this);
        downloadTemplate.setOnClickListener(this);
    }

    private void initView() {
        loadingProgress = (ProgressBarCircularIndeterminate) findViewById(R.id.ivProgress);
        downloadTemplate = (TextView) findViewById(R.id.tv_download_template);
        // When the link setting is off, the divider is hidden and the template hint becomes three
        // space-separated parts coloured with the main, caveat and main text colours.
        if (!AppConfig.getSettings().isLinkVisible()) {
            findViewById(R.id.line).setVisibility(View.GONE);
            Spanned spanned = SpanUtil.formatColored("%s %s %s", new String[]{getString(R.string.computer_login), getString(R.string.download_link), getString(R.string.download_the_template_file)}, new SpanUtil.HexColor[]{SpanUtil.HexColor.fromColor(ThemeHelper.getThemedColor(getApplicationContext(), R.color.main_text_color)), SpanUtil.HexColor.fromColor(ThemeHelper.getThemedColor(getApplicationContext(), R.color.caveat_text_color)), SpanUtil.HexColor.fromColor(ThemeHelper.getThemedColor(getApplicationContext(), R.color.main_text_color))});
            downloadTemplate.setText(spanned);
        }
        resultText = (TextView) findViewById(R.id.tv_import_result);
        okIcon = findViewById(R.id.v_ok);
        rightArrow = findViewById(R.id.v_right_arrow);
        udiskStatus = (TextView) findViewById(R.id.tv_udisk_status);
        importPathText = (TextView) findViewById(R.id.tv_import_path);
        importPathTitle = (TextView) findViewById(R.id.tv_import_path_title);

        lqkImportText = (TextView) findViewById(R.id.tv_import_lqk);
        lqkImportButton = (FrameLayout) findViewById(R.id.frameLayout_import_lqk);
        lqkImportProgress = (ProgressBarCircularIndeterminate) findViewById(R.id.ivImportProgress_lqk);

        statusLayout = (RelativeLayout) findViewById(R.id.rl_status);
    }

    /**
     * 缓存插入设备的实际路径以及其对应的name
     */
    private void collectUsbPaths(ArrayList<String> usbPaths) {
        // Null or empty input returns early and leaves any earlier map in place.
        if (usbPaths == null || usbPaths.isEmpty()) {
            return;
        }
        pathByName = new HashMap<>();
        for (String path : usbPaths) {
            // The primary external storage directory is skipped, so only other volumes get an
            // entry.
            if (Environment.getExternalStorageDirectory().getAbsolutePath().equals(path)) {
                continue;
            }
            // The last segment is the key, e.g. a path /storage/ABCD-1234 is stored under
            // ABCD-1234. Volumes whose paths end in the same name overwrite each other.
            String[] part = path.split("/");
            pathByName.put(part[part.length - 1], path);
        }
    }

    private void requestStorageAccess(ArrayList<String> usbPaths) {
        if (usbPaths == null || usbPaths.isEmpty()) {
            return;
        }
        if (!ExternalStorageHelper.instance.hasMediaRwContent()) {
            // StorageManager.getStorageVolume(File) needs API 24, so older versions return without
            // requesting access.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                return;
            }
            StorageManager sm = getActivity().getSystemService(StorageManager.class);
            for (String path : usbPaths) {
                StorageVolume volume = sm.getStorageVolume(new File(path));
                // 不为空时申请访问权限
                if (volume != null) {
                    try {
                        // A null argument asks for the whole volume. When no intent is returned,
                        // the generic document tree picker is used instead.
                        Intent intent = volume.createAccessIntent(null);
                        if (intent == null) {
                            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                        }
                        // Request code 8000 is the one onActivityResult checks. One request is
                        // started per volume that resolves, and a failure on one volume is logged
                        // without stopping the loop.
                        startActivityForResult(intent, 8000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void showSearchingUdisk() {
        //显示搜索文字
        loadingProgress.setVisibility(View.VISIBLE);
        udiskStatus.setVisibility(View.VISIBLE);
        udiskStatus.setText(getString(R.string.pos_product_searching_for_udisk));
        //隐藏其他提示文字
        okIcon.setVisibility(View.GONE);
        rightArrow.setVisibility(View.GONE);
        importPathTitle.setVisibility(View.GONE);
        importPathText.setVisibility(View.GONE);
        //设置按钮为不可点击状态。
        setLoadingState(true);
    }

    /**
     * Shows a drive status message with the arrow and keeps the import button disabled; tapping
     * the status row starts another search.
     */
    @Override
    public void showUdiskStatus(String status) {
        loadingProgress.setVisibility(View.GONE);
        udiskStatus.setVisibility(View.VISIBLE);
        udiskStatus.setText(status);
        okIcon.setVisibility(View.GONE);
        rightArrow.setVisibility(View.VISIBLE);
        importPathTitle.setVisibility(View.GONE);
        importPathText.setVisibility(View.GONE);
        setLoadingState(true);
    }

    /**
     * A found path replaces the status with the OK icon and the path text, and
     * setLoadingState(false) makes the import button clickable.
     */
    @Override
    public void showImportPath(String path) {
        loadingProgress.setVisibility(View.GONE);
        udiskStatus.setVisibility(View.GONE);
        okIcon.setVisibility(View.VISIBLE);
        rightArrow.setVisibility(View.GONE);
        importPathTitle.setVisibility(View.VISIBLE);
        importPathText.setVisibility(View.VISIBLE);
        importPathText.setText(path);
        setLoadingState(false);
    }

    @Override
    public void showLoadingDialog() {
        // A new dialog is created on each call and kept, so that the success and failure callbacks
        // can dismiss it.
        loadingDialog = new ImportLoadingDialog(activityContext);
        loadingDialog.show();
        resultText.setVisibility(View.GONE);
        lqkImportButton.setClickable(false);
    }

    /**
     * Success and failure differ only in the broadcast sent here; both dismiss the dialog, show
     * the message and re-enable the controls.
     */
    @Override
    public void showImportSuccess(String success) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        //发广播，通知支付方式修改了
        activityContext.sendBroadcast(new Intent().setAction("pos_activity_change_data_paytype"));
        lqkImportProgress.setVisibility(View.GONE);
        resultText.setVisibility(View.VISIBLE);
        resultText.setText(success);
        showImportReady();
    }

    @Override
    public void showImportFailed(String failure) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        lqkImportProgress.setVisibility(View.GONE);
        resultText.setVisibility(View.VISIBLE);
        resultText.setText(failure);
        showImportReady();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request 8000 that carry a URI are handled, and pathByName must already
        // have been filled by collectUsbPaths.
        if (requestCode == 8000 && data != null && data.getData() != null) {
            final Uri uri = data.getData();
            for (Map.Entry<String, String> entry : pathByName.entrySet()) {
                // A volume matches when its name key occurs anywhere in the URI string, e.g. a
                // tree URI containing ABCD-1234 is saved for /storage/ABCD-1234.
                if (uri.toString().contains(entry.getKey())) {
                    if (Build.VERSION.SDK_INT >= 19) {
                        // Persisting the permission only accepts flags the grant actually carried,
                        // so the returned flags are masked to read and write. This API exists from
                        // level 19.
                        getContentResolver().takePersistableUriPermission(uri, data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                    }
                    ExternalStorageHelper.instance.saveTreeUri(this, entry.getValue(), uri);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        TrackViewHelper.trackViewOnClick(view);
        int viewId = view.getId();
        if (viewId == R.id.frameLayout_import_lqk) {
            // The import path is read from the label filled by showImportPath, trimmed, rather
            // than from a separate field.
            lastPath = importPathText.getText().toString().trim();
            importPresenter.importLqk(this, lastPath);
        } else if (viewId == R.id.rl_status) {
            importPresenter.startUdiskSearch();
        } else if (viewId == R.id.tv_download_template) {
            importPresenter.downloadTemplate();
        }
    }
}
