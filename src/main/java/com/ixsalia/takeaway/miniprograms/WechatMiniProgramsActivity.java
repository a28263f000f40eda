/*
 * Lets the user turn the mini-programs setting on or off, shows a takeaway and a scan-order
 * wxacode image, and exports the takeaway one to a USB drive or by mail. The switch state is kept
 * in AppConfiguration, and turning it on asks WxacodeManager for the codes. The manager reports
 * back through the WechatMiniProgramsView methods: loading an image from a URL, setting a bitmap
 * directly, showing progress and toggling the refresh area. Downloaded images are saved to a
 * per-type path through the manager and shown in the ImageViews. USB export writes the bitmap
 * currently shown, while mail export attaches the saved file from a worker thread.
 */
package com.ixsalia.takeaway.miniprograms;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.print.util.ThreadUtil;
import com.ixsalia.takeaway.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.ProgressBarCircularIndeterminate;
import com.ixsalia.ui.ViewUtils;
import com.ixsalia.ui.container.ActivityTitleBar;
import com.ixsalia.ui.container.LeftCenterRightTextHolder;
import com.ixsalia.ui.container.LeftCenterToggleHolder;
import com.ixsalia.ui.container.ViewBinder;
import com.ixsalia.ui.dialog.LoadingDialog2;
import com.ixsalia.ui.dialog.SpinnerDialog2;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.NetworkUtils;
import com.ixsalia.util.helpers.SoftInputUtils;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.mail.MailSender;
import com.ixsalia.util.view.ShareUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 微信外卖小程序
 *
 */

public class WechatMiniProgramsActivity extends ActivityRoot implements WechatMiniProgramsView {
    /**
     * Built in onCreate with this activity as its view, so its callbacks land in loadWxacode,
     * setWxacodeBitmap and the progress and refresh methods below.
     */
    WxacodeManager    wxacodeManager;
    WechatMiniProgramsLayout layout;
    ActivityTitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The custom title feature must be requested before the layout's inflate calls
        // setContentView, because Android rejects feature requests once content has been added.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        layout =  WechatMiniProgramsLayout.inflate(this);
        titleBar = ActivityTitleBar.attachToActivity(this);
        super.onCreate(savedInstanceState);
        // Created before setupViews, because setupViews may call requestWxacode when the switch is
        // already on.
        wxacodeManager = new WxacodeManager(getApplication(), this);
        setupViews();
        setListeners();
    }

    private void setupViews() {
        titleBar.titleText.setText(getString(R.string.open_mini_programs));
        titleBar.helpButton.setVisibility(View.VISIBLE);
        titleBar.helpButton.setText(R.string.tutorial);
        titleBar.helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackViewHelper.trackViewOnClick(view);
                ShareUtil.openUrl(WechatMiniProgramsActivity.this, ServerUrls.instance.messageDetail18(), getString(R.string.tutorial));
            }
        });

        layout.openSwitchView.leftText.getView().setText(getString(R.string.open_mini_programs));
        layout.takeawayTitleView.leftText.getView().setText(R.string.mini_programs_warning);
        layout.takeawayView.leftText.getView().setText(R.string.takeaway_mini_programs);
        layout.takeawayView.rightText.getView().setText(R.string.takeaway_mini_programs_title);
        layout.scanorderTitleView.leftText.getView().setText(R.string.scanorder_mini_programs);
        layout.scanorderTitleView.centerText.getView().setText(R.string.applicable_to_opentable);
        layout.scanorderTitleView.rightText.getView().setText(R.string.scanorder_mini_programs_title);
        layout.takeawayTitleView.getView().setBackgroundResource(R.drawable.shape_rounded_rectangle_up_click);
        layout.takeawayView.getView().setBackgroundResource(R.drawable.shape_rounded_rectangle_unupdown_click);

        layout.scanorderTitleView.getView().setBackgroundResource(R.drawable.shape_rounded_rectangle_unupdown_click);
        layout.takeawayWxacodeContainer.setBackgroundResource(R.drawable.shape_rounded_rectangle_unupdown_click);
        layout.scanorderWxacodeContainer.setBackgroundResource(R.drawable.shape_rounded_rectangle_down_click);
        layout.openSwitchView.getView().setBackgroundResource(R.drawable.shape_rounded_rectangle_only_click);

        // The saved state is applied here, before setListeners attaches the checked-change
        // listener, so this initial setChecked does not fire it and does not write the config or
        // request the codes a second time.
        layout.openSwitchView.toggleButton.getView().setChecked(AppConfiguration.getInstance().isMiniProgramsOpen());
        layout.settingContainer.setVisibility(AppConfiguration.getInstance().isMiniProgramsOpen() ? View.VISIBLE : View.GONE);

        // With the feature already on, the codes are fetched on every creation of the screen; with
        // it off, nothing is requested until the switch is turned on.
        if (AppConfiguration.getInstance().isMiniProgramsOpen()) {
            wxacodeManager.requestWxacode();
        }


    }

    private void setListeners() {
        layout.openSwitchView.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackViewHelper.trackViewOnClick(view);
                // Clicking the whole row flips the toggle via performClick, which then runs the
                // checked-change listener below, so both paths share one handler.
                layout.openSwitchView.toggleButton.getView().performClick();
            }
        });
        layout.openSwitchView.toggleButton.getView().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                TrackViewHelper.trackViewOnCheckedChanged(compoundButton, b);
                // The new state is persisted first, then the codes are requested only when
                // switching on; switching off just hides the settings and leaves the current
                // images in place.
                AppConfiguration.getInstance().setMiniProgramsOpen(b);
                if (b) {
                    wxacodeManager.requestWxacode();
                    layout.settingContainer.setVisibility(View.VISIBLE);
                } else {
                    layout.settingContainer.setVisibility(View.GONE);
                }
            }
        });
        layout.refreshContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackViewHelper.trackViewOnClick(view);
            }
        });

        layout.exportButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                // Kept in the exportDialog field because exportWxacodeByMail positions its popup
                // from this dialog's content view and WxacodeExportTask dismisses it after a
                // successful send.
                exportDialog = new SpinnerDialog2<>(getActivity(), new String[]{getString(R.string.pos_report_export_to_u), getString(R.string.pos_report_export_to_mail)}, new SpinnerDialog2.SpinnerDialogListener() {

                    @Override
                    public void onItemSelected(int position) {
                        switch (position) {
                            case 0: {//导出到U盘
                                boolean isSuc = false;
                                // Any non-empty list of drive paths counts as success here;
                                // saveWxacodeToUDisk checks the list again and writes only to the
                                // first entry.
                                if (CommonUtil.getUDiskPaths(getActivity(), true).size() != 0) {
                                    isSuc = true;
                                }
                                if (isSuc) {
                                    // This chooser always exports the takeaway code; the
                                    // scan-order type is never passed from here.
                                    if(saveWxacodeToUDisk(wxacodeManager.TYPE_TAKEAWAY)) {
                                        ToastUtils.instance.showText(getString(R.string.pos_report_export_u_suc));
                                    } else {
                                        ToastUtils.instance.showText(getString(R.string.pos_export_fail));
                                    }
                                    // The chooser closes after any write attempt, whether it
                                    // worked or not; when no drive is found it stays open so the
                                    // user can plug one in and retry.
                                    exportDialog.dismiss();
                                } else {
                                    ToastUtils.instance.showText(getString(R.string.pos_no_udisk_tip));
                                }
                                break;
                            }
                            case 1: {//导出到邮箱
                                exportWxacodeByMail(wxacodeManager.TYPE_TAKEAWAY);
                                break;
                            }
                        }

                    }
                }, false);
                exportDialog.show();
            }
        });
    }

    /**
     * Returns the result of Bitmap.compress, so false means either no drive, no image shown yet,
     * or an encoding or I/O failure. The file goes to the root of the first drive path and is
     * named from a string resource plus ".jpg". Because a new FileOutputStream truncates,
     * exporting twice overwrites the earlier file.
     */
    private boolean saveWxacodeToUDisk(int wxacodeType) {
        ArrayList<String> strPaths = CommonUtil.getUDiskPaths(getActivity(), true);
        if (strPaths.size() == 0) {
            return false;
        }
        FileOutputStream fos = null;
        String fileName;
        // 生成本地的二维码图片，只写入第一个U盘
        String filePath = strPaths.get(0);
        // This reads the image on screen, not the file saved by the manager, so it returns false
        // before any file is opened if the download has not finished yet.
        Bitmap bitmap = getWxacodeBitmap(wxacodeType);
        if (bitmap == null) {
            return false;
        }
        try {
            fileName = getString(wxacodeManager.TYPE_TAKEAWAY == wxacodeType ? R.string.pos_export_takeaway_wxacode_filename
                    : R.string.pos_export_scanorder_wxacode_filename) + ".jpg";
            fos = new FileOutputStream(filePath
                    + File.separator
                    + fileName);
            // JPEG at quality 100; any transparent pixels in the bitmap lose their alpha in this
            // format.
            boolean saveResult = bitmap.compress(
                    Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            return saveResult;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public Bitmap getWxacodeBitmap(int wxacodeType) {
        // Only an image filled with setImageBitmap, which wraps the bitmap in a BitmapDrawable,
        // yields a bitmap; any other drawable, or none, gives null. Any type other than the two
        // known ones gives null.
        if(wxacodeType == wxacodeManager.TYPE_TAKEAWAY) {
            return layout.takeawayWxacodeImage.getDrawable() instanceof BitmapDrawable
                    ? ((BitmapDrawable) layout.takeawayWxacodeImage.getDrawable()).getBitmap() : null;
        } else if(wxacodeType == wxacodeManager.TYPE_SCANORDER) {
            return layout.scanorderWxacodeImage.getDrawable() instanceof BitmapDrawable
                    ? ((BitmapDrawable) layout.scanorderWxacodeImage.getDrawable()).getBitmap() : null;
        }
        return null;
    }

    /**
     * Null until the export button is first clicked; exportWxacodeByMail is reached only from that
     * dialog's mail item, so it is set by then.
     */
    SpinnerDialog2 exportDialog = null;

    /**
     * 小程序码邮箱导出
     */
    private void exportWxacodeByMail(final int wxacodeType) {
        final View view = View.inflate(getActivity(), R.layout.pos_export_mail, null);
        final TextView addressTv = (TextView) view.findViewById(R.id.address);
        final TextView domainTv = (TextView) view.findViewById(R.id.domain);
        final String[] domain;
        //是否展示行业而进行不同的邮箱配置
        domain = getResources().getStringArray(getResources().getBoolean(R.bool.is_ShowingIndustry)
                ? R.array.pos_mail_address : R.array.pos_mail_address_foreign);
        // 邮箱记忆
        String[] saved = getIxsaliaPreferenceManager().getExportMailAddress();
        // A remembered address is read as two parts, index 0 for the local part and index 1 for
        // the domain. Focus then goes to the popup view, not the text field, so the keyboard is
        // shown only when the field starts out empty.
        if (saved != null) {
            addressTv.setText(saved[0]);
            domainTv.setText(saved[1]);
            view.requestFocus();
        } else {
            addressTv.setText("");
            addressTv.requestFocus();
            domainTv.setText(domain[0]);
            SoftInputUtils.instance.showSoftInput(getActivity(), addressTv);
        }

        // Selecting a domain only replaces the domain text; the typed local part is kept.
        final SpinnerDialog2 dialog = new SpinnerDialog2<>(getActivity(), domain, new SpinnerDialog2.SpinnerDialogListener() {

            @Override
            public void onItemSelected(int id) {
                domainTv.setText(domain[id]);
            }
        });
        domainTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                dialog.show();
            }
        });
        // A focusable popup, so its text field can take input. A background drawable set together
        // with outside-touchable lets a touch outside the popup close it.
        final PopupWindow pw = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pw.setBackgroundDrawable(new ColorDrawable());
        pw.setOutsideTouchable(true);

        final TextView errorTv = (TextView) view.findViewById(R.id.tvError);
        view.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                final String address = addressTv.getText().toString().trim();
                // The checks run in order: an empty address, then no network. Only when both pass
                // is the error cleared and the send started. The loading dialog shown here is
                // closed at the end of WxacodeExportTask.
                if (address.length() == 0) {
                    errorTv.setText(R.string.pos_report_export_mail_no_input);
                } else if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    errorTv.setText(R.string.pos_report_export_mail_no_network);
                } else {
                    errorTv.setText(null);
                    LoadingDialog2.showLoading(getActivity());
                    new WxacodeExportTask(address + domainTv.getText().toString(), wxacodeType).start();
                }
            }

        });

        view.findViewById(R.id.canal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                pw.dismiss();
            }
        });

        // The popup is placed at the right edge and top of the export chooser's visible area, in
        // window coordinates. For example, if the chooser covers x 100 to 500 and starts at y 200,
        // the popup's top-left corner is drawn at (500, 200).
        Rect rect = new Rect();
        View rv = exportDialog.getContentView();
        rv.getGlobalVisibleRect(rect);
        int w = rect.right;
        int h = rect.top;

        errorTv.setText(null);
        pw.showAtLocation(rv, Gravity.NO_GRAVITY, w, h);
    }

    /**
     * Sends one mail on a background thread so the network call does not block the UI. It attaches
     * the file at WxacodeManager.getWxacodePath for the type, which is the file written when the
     * image was loaded, not the bitmap shown on screen.
     */
    private class WxacodeExportTask extends Thread {
        private String address;
        private int wxacodeType;

        private WxacodeExportTask(String address, int wxacodeType) {
            this.address = address;
            this.wxacodeType = wxacodeType;
        }

        @Override
        public void run() {
            // Returns early without closing the loading dialog if the activity is already gone.
            if (getActivity() == null) {
                return;
            }
            String wxacodePath = WxacodeManager.getWxacodePath(RootApplication.getInstance2(), wxacodeType);

            // The subject and attachment name depend on the type, but the body text is the
            // takeaway string for both types. The attachment is renamed to the resource name plus
            // ".jpg", whatever the file on disk is called.
            boolean result = MailSender.instance.sendMail(new String[]{address}, getString(wxacodeManager.TYPE_TAKEAWAY == wxacodeType
                            ? R.string.pos_export_takeaway_wxacode_subject
                            : R.string.pos_export_scanorder_wxacode_subject),
                    getString(R.string.pos_export_takeaway_wxacode_content),
                    new String[]{wxacodePath}, new String[]{getString(wxacodeManager.TYPE_TAKEAWAY == wxacodeType
                            ? R.string.pos_export_takeaway_wxacode_filename
                            : R.string.pos_export_scanorder_wxacode_filename) + ".jpg"});
            if (result) {
                // The address is remembered only after a successful send, so a mistyped address
                // that fails is not offered again next time.
                getIxsaliaPreferenceManager().setExportMailAddress(address);
            }
            // The toast and the dialog dismissal are posted to the main thread, and the activity
            // is checked again there because it may have closed while the mail was sending.
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    if (result) {
                        ToastUtils.instance.showText(getString(R.string.pos_export_success));
                        exportDialog.dismiss();
                    } else {
                        ToastUtils.instance.showText(getString(R.string.pos_export_fail));
                    }
                }
            });
            if (getActivity() == null) {
                return;
            }
            // The loading dialog from the send click is closed for both outcomes. It is skipped
            // only if the activity has gone.
            LoadingDialog2.dismissLoading(getActivity());
        }
    }

    @Override
    public void loadWxacode(int wxacodeType, String wxacodeUrl) {
        // Glide decodes the URL straight to a Bitmap. When it is ready, the bitmap is first saved
        // to the type's path, which the mail export later attaches, and then shown. Any type other
        // than the two known ones is ignored.
        if(wxacodeType == WxacodeManager.TYPE_TAKEAWAY) {
            Glide.with(layout.takeawayWxacodeImage.getContext())
                    .asBitmap()
                    .load(wxacodeUrl)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                            wxacodeManager.saveWxacode(bitmap, WxacodeManager.getWxacodePath(RootApplication.getInstance2(), wxacodeType));
                            layout.takeawayWxacodeImage.setImageBitmap(bitmap);
                        }
                    });
        } else if(wxacodeType == WxacodeManager.TYPE_SCANORDER) {
            Glide.with(layout.takeawayWxacodeImage.getContext())
                    .asBitmap()
                    .load(wxacodeUrl)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                            wxacodeManager.saveWxacode(bitmap, WxacodeManager.getWxacodePath(RootApplication.getInstance2(), wxacodeType));
                            layout.scanorderWxacodeImage.setImageBitmap(bitmap);
                        }
                    });
        }
    }

    /**
     * Shows a bitmap handed over directly, skipping the download and save steps of loadWxacode.
     * Unknown types are ignored.
     */
    @Override
    public void setWxacodeBitmap(int wxacodeType, Bitmap bitmap) {
        if(wxacodeType == WxacodeManager.TYPE_TAKEAWAY) {
            layout.takeawayWxacodeImage.setImageBitmap(bitmap);
        } else if(wxacodeType == WxacodeManager.TYPE_SCANORDER) {
            layout.scanorderWxacodeImage.setImageBitmap(bitmap);
        }
    }

    @Override
    public void showProgress() {
        LoadingDialog2.showLoading(getActivity());
    }

    @Override
    public void hideProgress() {
        LoadingDialog2.dismissLoading(getActivity());
    }
    /**
     * Both refresh methods keep the scroll view visible and only toggle the refresh area below it.
     */
    @Override
    public void showRefresh() {
        layout.scrollView.setVisibility(View.VISIBLE);
        layout.refreshContainer.setVisibility(View.VISIBLE);
    }
    @Override
    public void hideRefresh() {
        layout.scrollView.setVisibility(View.VISIBLE);
        layout.refreshContainer.setVisibility(View.GONE);
    }

    /**
     * Holds this screen's views. The LeftCenter holders are created from ids, and bindViews is
     * called on them after construction. The plain views are looked up directly from the content
     * view in the constructor.
     */
    private static class WechatMiniProgramsLayout extends ViewBinder<ViewGroup> {

        /** 外卖小程序码 */
        public ImageView takeawayWxacodeImage;
        /** 扫码点单小程序码 */
        public ImageView scanorderWxacodeImage;
        /** 导出外卖小程序码 */
        public Button exportButton;
        /** 扫码点单小程序包裹层 */
        public ViewGroup scanorderWxacodeContainer;
        /** 外卖小程序包裹层 */
        public ViewGroup takeawayWxacodeContainer;
        /** 设置包裹层*/
        public ViewGroup settingContainer;
        /** 滚动层 */
        public ScrollView scrollView;
        /** 刷新包裹层 */
        public ViewGroup refreshContainer;
        /** 外卖小程序标题 */
        public LeftCenterRightTextHolder takeawayTitleView;
        /** 扫码点单小程序标题 */
        public LeftCenterRightTextHolder scanorderTitleView;
        /** 外卖小程序 */
        public LeftCenterRightTextHolder takeawayView;
        /** 微信点单开关 */
        public LeftCenterToggleHolder openSwitchView;

        public static final int LAYOUT_RES = R.layout.activity_wechat_mini_programs;

        /**
         * resId is the id passed to ViewBinder; inflate passes android.R.id.content, the window's
         * content frame.
         */
        public WechatMiniProgramsLayout(int resId, View contentView) {
            super(resId);
            takeawayTitleView = new LeftCenterRightTextHolder(R.id.layout_mini_programs_takeaway_title);
            scanorderTitleView = new LeftCenterRightTextHolder(R.id.layout_mini_programs_scanorder);
            takeawayView = new LeftCenterRightTextHolder(R.id.layout_mini_programs_takeaway);
            openSwitchView = new LeftCenterToggleHolder(R.id.layout_open_mini_programs_switch);

            takeawayWxacodeImage = (ImageView) ViewUtils.findView(contentView, R.id.iv_takeaway_wxacode);
            scanorderWxacodeImage = (ImageView) ViewUtils.findView(contentView, R.id.iv_scanorder_wxacode);
            exportButton = (Button) ViewUtils.findView(contentView, R.id.btn_takeaway_export);
            scanorderWxacodeContainer = (ViewGroup) ViewUtils.findView(contentView, R.id.ll_scanorder_wxacode);
            takeawayWxacodeContainer = (ViewGroup) ViewUtils.findView(contentView, R.id.ll_takeaway_wxacode);
            settingContainer = (ViewGroup) ViewUtils.findView(contentView, R.id.layout_mini_programs_setting);
            scrollView=(ScrollView) ViewUtils.findView(contentView, R.id.scrollview);

            ProgressBarCircularIndeterminate refreshProgress=(ProgressBarCircularIndeterminate) ViewUtils.findView(contentView, R.id.ivProgress);
            refreshContainer=(ViewGroup) ViewUtils.findView(contentView, R.id.llRefresh);

        }

        /**
         * Sets the inflated layout as the activity's content, so it must run after
         * requestWindowFeature and before any code that expects the content view. bindViews is
         * then called on the same view, after the constructor has created the holders.
         */
        public static WechatMiniProgramsLayout inflate(Activity activity) {
            View contentView = LayoutInflater.from(activity).inflate(LAYOUT_RES, null);
            activity.setContentView(contentView);

            WechatMiniProgramsLayout result = new WechatMiniProgramsLayout(android.R.id.content, contentView);
            result.bindViews(contentView);

            return result;
        }
    }
}
