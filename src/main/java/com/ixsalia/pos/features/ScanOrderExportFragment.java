/*
 * Produces printable scan-to-order QR code images for a range of table numbers and exports them as
 * JPEG files to a storage path (direct file writes or a USB mass-storage device) or as attachments
 * of one mail. onCreateView inflates the layout, binds views, attaches listeners and runs
 * initData, which loads the shop mode, name and id, decodes the frame template, shows a preview
 * for table 1 and probes storage paths. Every image comes from createQrBitmap; exportQrCodes and
 * ExportMailThread repeat it over the inclusive begin..end range on a background thread and post a
 * Boolean outcome to handler. shopMode 1 switches to a single-code variant with hidden range steps
 * and different titles and file names.
 */
package com.ixsalia.pos.features;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.pay.config.AppConfig;

import com.github.mjdev.libaums.fs.UsbFile;
import com.github.mjdev.libaums.fs.UsbFileOutputStream;
import com.ixsalia.basic.RootApplication;
import com.ixsalia.binding.BrowserHelper;
import com.ixsalia.diamond.R;
import com.ixsalia.db.bpartnercharge.MemberRankDao;
import com.ixsalia.models.ShopModel;
import com.ixsalia.pos.hardware.RootUrlParameter;
import com.ixsalia.pos.industry.weiorder.OrderScanExportCallback;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.FragmentRoot;
import com.ixsalia.ui.container.UiContainer;
import com.ixsalia.ui.dialog.HintDialog;
import com.ixsalia.ui.dialog.ListPopupDialog;
import com.ixsalia.ui.dialog.ProgressDialogHelper;
import com.ixsalia.util.DensityUtil;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.util.file.ExternalStorageHelper;
import com.ixsalia.util.file.UsbFileHelper;
import com.ixsalia.util.QrCodeUtil;
import com.ixsalia.util.helpers.SoftInputUtils;
import com.ixsalia.util.mail.MailSender;

import core.thread.pool.ThreadPoolManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public class ScanOrderExportFragment extends FragmentRoot implements OrderScanExportCallback {

    ////////////////////////////// views //////////////////////////////

    /**
     * 导出显示控件，导出进度
     */
    View ivExportProgress;
    /**
     * 导出按钮
     */
    RelativeLayout rlExport;
    /**
     * 导出方式
     */
    TextView btnExport;
    /**
     * 导出文件保存位置
     */
    private TextView tv_path;
    /**
     * Shown by setExportType(0) when no path is known and hidden by setExportType(1) once a path
     * is set.
     */
    private View arrow;
    /**
     * 二维码示例图
     */
    private ImageView iv_qrcode;
    private RelativeLayout numberPlatePurchaseLayout;
    private View rootView;
    /**
     * Template decoded once in initData; its width, height and config size every generated image,
     * so createQrBitmap cannot run before initData.
     */
    private Bitmap frameBitmap;

    /**
     * 桌位起始号数
     */
    EditText etBeginTableNumber;
    /**
     * 桌位终止号数
     */
    EditText etEndTableNumber;

    ////////////////////////////// other fields //////////////////////////////

    /**
     * 即将导出的二维码，在生成过程用到的店铺名
     */
    private String shopName;
    /**
     * 即将导出的二维码，在生成过程用到的shopId
     */
    private String shopId;
    /**
     * Assigned to the activity in initData; getFileName, getTableTitle and the path dialogs read
     * it, so they depend on initData having run.
     */
    Context mContext;

    /**
     * usb设备路径
     */
    String usbPath;

    /**
     * Created in showExportDialog; showMailDialog anchors its popup to this dialog's anchor view,
     * so that dialog must have been created first.
     */
    ListPopupDialog exportDialog;

    /**
     * Refreshed by getDevice, showUsbPathDialog and showExportDialog; each call replaces the
     * previous list.
     */
    ArrayList<String> storagePaths;

    // 存储卷名称与路径的对应表
    protected HashMap<String, String> storageVolumeMap = null;

    /**
     * Rebuilt on every requestPermissions call; only whether it is empty decides if a request is
     * made.
     */
    private ArrayList<String> missingPermissions = new ArrayList<>();

    /**
     * Requested together as a whole array even when only one of them is missing.
     */
    private String[] PERMISSIONS = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private int PERMISSION_REQUEST_CODE = 100;

    /**
     * 导出界面列表选中项
     */
    int selectedType = 0;
    /**
     * 0 means no external path was found and 1 means usbPath holds a chosen path; only
     * setExportType writes it.
     */
    private int exportType = 0;
    /**
     * Loaded from MemberRankDao in initData; 1 selects single-code mode and the value is also
     * embedded in each QR code URL.
     */
    private int shopMode = 0;
    /**
     * Created lazily on the first tap of the purchase entry and reused afterwards.
     */
    private BrowserHelper browserHelper;

    private View.OnClickListener exportClickListener = new ExportClickListener(this);

    /**
     * Worker threads post their Boolean result here as message.obj.
     */
    Handler handler = new ExportHandler(this);

    ///////////////////////////// usb dialog /////////////////////////////

    ListPopupDialog.OnItemSelectListener pathSelectListener = new PathSelectListener(this);

    /**
     * usb 盘导出
     *
     * @param begin 开始桌号
     * @param end   结束桌号
     */
    final void showUsbPathDialog(final int begin, final int end) {
        // A detached fragment has no activity to query storage with, so the export is silently
        // skipped.
        if (getActivity() == null) return;
        //判断保存路经是否存在
        storagePaths = ExternalStorageHelper.INSTANCE.getAllExternalPaths(getActivity(), true);
        // With exactly one path there is nothing to choose, so the export starts at once and
        // usbPath is updated.
        if (storagePaths.size() == 1) {
            //只有一个路径，直接导出
            usbPath = storagePaths.get(0);
            exportQrCodes(usbPath, begin, end);
        } else {
            //弹窗选项出来
            String[] strings = new String[storagePaths.size()];
            for (int i = 0; i < storagePaths.size(); i++) {
                strings[i] = storagePaths.get(i);
            }
            //弹出对话框让用户选择usb路经
            final ListPopupDialog dialog = new ListPopupDialog(mContext, strings, new PathSelectDialogListener(this, strings, begin, end));
            dialog.setWidth(500);
            //设置默认选中位置
            dialog.setSelectedPosition(selectedType);
            dialog.setOnCancelListener(new PathDialogCancelListener(this));
            dialog.show();
        }
    }

    ////////////////////////////// other methods //////////////////////////////

    private View findViewById(int resourceId) {
        // Searches only inside the inflated layout, so it is valid only after onCreateView has set
        // rootView.
        return rootView.findViewById(resourceId);
    }

    /**
     * 是否为生成单个二维码
     */
    private boolean isSingleQr() {
        return shopMode == 1;
    }

    /**
     * 邮件导出弹窗
     *
     * @param etBeginTableNumber 起始号
     * @param end                终止号
     */
    final void showMailDialog(final int etBeginTableNumber, final int end) {
        // The address is entered in two parts, a local part and a domain suffix picked from a
        // list.
        if (getActivity() == null) return;
        // 这里写一个邮件提交框，分两个部分拼接
        View view = View.inflate(getActivity(), com.ixsalia.eleme.R.layout.pos_export_mail, null);
        final TextView address = (TextView) view.findViewById(com.ixsalia.eleme.R.id.address);
        final TextView domain = (TextView) view.findViewById(com.ixsalia.eleme.R.id.domain);
        final String[] mailArray;
        // The suffix list depends on the overseas flag; its first entry is the default domain for
        // a new address.
        if (AppConfig.getInstance().isOverseas()) {
            mailArray = new String[]{
                    "@yahoo.com",
                    "@hotmail.com",
                    "@gmail.com",
                    "@icloud.com",
                    "@163.com",
            };
        } else {
            mailArray = new String[]{
                    "@qq.com",
                    "@163.com",
                    "@aliyun.com",
                    "@sina.com",
                    "@sina.cn",
                    "@139.com",
                    "@sohu.com",
                    "@189.cn",
                    "@126.com",
                    "@tom.com",
                    "@foxmail.com",};
        }
        String[] savedMail = getIxsaliaPreferenceManager().getLastMailAddress();
        // A saved address comes back as [local part, domain], the split stored after a successful
        // send; without one the local part is cleared, focused and the keyboard is shown.
        if (savedMail != null) {
            address.setText(savedMail[0]);
            domain.setText(savedMail[1]);
            view.requestFocus();
        } else {
            address.setText("");
            address.requestFocus();
            domain.setText(mailArray[0]);
            SoftInputUtils.INSTANCE.showSoftInput(getActivity(), address);
        }
        // Tapping the domain text opens this list; the listener gets the domain view and the
        // suffix array.
        final ListPopupDialog dialog = new ListPopupDialog(getActivity(), mailArray, new MailAddressSelectListener(this, domain, mailArray));
        domain.setOnClickListener(new MailDomainClickListener(this, dialog));
        // Focusable popup; a background drawable is set so that touches outside it can dismiss it.
        final PopupWindow dismissPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        dismissPopup.setBackgroundDrawable(new ColorDrawable());
        //点击外部关闭
        dismissPopup.setOutsideTouchable(true);
        final TextView tvError = (TextView) view.findViewById(com.ixsalia.eleme.R.id.tvError);
        // The send listener receives both input views, the error view and the table range.
        view.findViewById(com.ixsalia.eleme.R.id.send).setOnClickListener(new MailSendClickListener(this, address, tvError, domain, etBeginTableNumber, end));
        view.findViewById(com.ixsalia.eleme.R.id.canal).setOnClickListener(new MailCancelClickListener(this, dismissPopup));
        Rect rect = new Rect();
        // The popup is positioned from the export dialog's anchor bounds; with Gravity.CENTER the
        // x and y values act as offsets from the centre.
        View anchor = exportDialog.getAnchorView();
        anchor.getGlobalVisibleRect(rect);
        int x = rect.right;
        int y = rect.top;
        // Clears any error left from an earlier attempt before showing.
        tvError.setText(null);
        dismissPopup.showAtLocation(anchor, Gravity.CENTER, x, y);
    }

    /**
     * Renders each table's image into the external cache directory, sends all of them in one mail
     * and posts the Boolean outcome to handler.
     */
    class ExportMailThread extends Thread {
        private String address;
        private int start;
        private int end;
        /**
         * Captured when the thread object is built on the calling thread, so run() keeps this
         * reference even if the fragment detaches later.
         */
        private final Activity activity = getActivity();

        ExportMailThread(String address, int start, int end) {
            super();
            this.address = address;
            this.start = start;
            this.end = end;
        }

        @Override
        public void run() {
            try {

                File cacheDir = activity == null ? null : activity.getExternalCacheDir();
                // Without a cache directory nothing is written and no result is posted; the
                // finally block still dismisses the progress dialog.
                if (cacheDir == null) {
                    return;
                }

                ArrayList<String> picList = new ArrayList<>();
                ArrayList<String> nameList = new ArrayList<>();
                // The range is inclusive: start 1 and end 10 yields ten images.
                for (int i = start; i <= end; i++) {
                    Bitmap bitmap = createQrBitmap(i);
                    try {

                        // The cache file name uses a fixed prefix; the name shown to the mail
                        // recipient comes from nameList instead.
                        String fileName = cacheDir.getAbsolutePath() + File.separator + "scan_order_" + i + ".jpg";

                        FileOutputStream fileOutputStream = new FileOutputStream(fileName);

                        // Closing in finally releases the stream even when compress or flush
                        // throws.
                        try {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                            fileOutputStream.flush();
                        } finally {
                            fileOutputStream.close();
                        }
                        // A table is added only after its file was written; an IOException skips
                        // that table and the loop continues.
                        picList.add(fileName);
                        // In single-code mode every attachment gets the same display name.
                        if (isSingleQr()) {
                            nameList.add(activity.getString(R.string.single_qr_code) + ".jpg");
                        } else {
                            nameList.add(activity.getString(com.ixsalia.vip.R.string.pos_table_number_title) + i + ".jpg");
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Arrays sized to the list so toArray fills them in place.
                String[] attachFiles = new String[picList.size()];
                String[] names = new String[picList.size()];
                Boolean success;
                String subject;
                if (isSingleQr()) {
                    subject = activity.getString(R.string.single_qr_code);
                } else {
                    subject = activity.getString(R.string.scan_order_export_mail_title);
                }
                success = MailSender.INSTANCE.sendMail(new String[]{address},
                        subject,
                        activity.getString(R.string.scan_order_export_mail_content),
                        picList.toArray(attachFiles),
                        nameList.toArray((names)));
                // Only a successful send stores the address for the next dialog.
                if (success) {
                    // 保存成功，记录当前地址到本地
                    getIxsaliaPreferenceManager().setLastMailAddress(address);
                }
                Message message = new Message();
                message.obj = success;
                handler.sendMessage(message);
            } finally {
                // Runs on every path out of run(), including the early return and exceptions.
                if (activity != null) {
                    ProgressDialogHelper.dismiss(activity);
                }
            }
        }
    }


    /**
     * 导出文件
     *
     * @param path  保存的路经
     * @param begin 起始号
     * @param end   结束号
     */
    final void exportQrCodes(final String path, final int begin, final int end) {
        //导出中UI控制
        ivExportProgress.setVisibility(View.VISIBLE);
        btnExport.setVisibility(View.GONE);
        ThreadPoolManager.getInstance().execute(() -> { // 线程
            boolean saveOk = false;
            try {
                // 判断是否保存在U盘路径
                if (UsbFileHelper.INSTANCE.shouldUseUsbAccess(RootApplication.getApplication(), path)) {

                    if (exportToUsb(path, begin, end)) {
                        saveOk = true;
                    }

                } else {

                    // Any exception ends the loop with saveOk still false; images written before
                    // the failure stay on disk.
                    for (int i = begin; i <= end; i++) {
                        saveQrImage(path, createQrBitmap(i), i);
                    }
                    saveOk = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The result is posted on both branches and after a caught exception.
            Message message = new Message();
            message.obj = saveOk;
            handler.sendMessage(message);
        });
    }

    /**
     * Writes the images to the root folder of the mass-storage device that matches the path and
     * returns true only if every table was written.
     */
    private boolean exportToUsb(String pszPath, int begin, int end) {
        boolean saveOk = false;
        UsbFile dirFile = null;
        UsbFile file = null;
        // No matching device means nothing is attempted and false is returned.
        com.github.mjdev.libaums.UsbMassStorageDevice device = UsbFileHelper.INSTANCE.findUsbDevice(pszPath);
        if (device == null) {
            return saveOk;
        }
        try {
            dirFile = UsbFileHelper.INSTANCE.getRootFolder(device);
            if (dirFile == null) {
                return saveOk;
            }
            // A failing table does not stop the loop; it only turns the overall result false.
            boolean allSaved = true;
            for (int i = begin; i <= end; i++) {
                OutputStream os = null;
                try {
                    // 查找此目录下是否已经存在相应名字的文件。
                    String fileName = getFileName() + i + ".jpg";
                    UsbFile tableNumberFile = null;
                    boolean fileExist = false;
                    // Scans the whole listing; if several entries share the name, the last one
                    // found is kept.
                    for (UsbFile temp : dirFile.listFiles()) {
                        if (temp.getName().equals(fileName)) {
                            tableNumberFile = temp;
                            fileExist = true;
                        }
                    }
                    // 如果改名字文件存在，就先删除掉。
                    if (fileExist) {
                        // Deleting first lets a repeated export replace an existing file of the
                        // same name.
                        tableNumberFile.delete();
                    }
                    // 新建该名字文件。
                    file = dirFile.createFile(fileName);
                    // 保存文件。
                    os = new UsbFileOutputStream(file);
                    createQrBitmap(i).compress(Bitmap.CompressFormat.JPEG, 100, os);
                } catch (Exception e) {
                    allSaved = false;
                    e.printStackTrace();
                } finally {
                    // 关闭OutputStream。
                    if (os != null) {
                        os.close();
                    }
                }
            }
            saveOk = allSaved;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The device is closed once it was found, whether writing succeeded or not.
            if (device != null) {
                device.close();
            }
        }
        return saveOk;
    }

    /**
     * 生成带二维码的Bitmap
     *
     * @param tableNumber 桌号
     * @return 生成的Bitmap
     */
    private Bitmap createQrBitmap(int tableNumber) {
        String shopId = this.shopId;
        String qrCodeUrl =
                String.format(ServerUrls.INSTANCE.consumerCodeRedirect(), shopId, "" + tableNumber, "" + shopMode);
        if (AppConfig.getInstance().isOverseas()) {
            //海外
            qrCodeUrl += "&en=1";
        }
        // Blank canvas with exactly the template's size and pixel config.
        Bitmap newBitmap = Bitmap.createBitmap(frameBitmap.getWidth(), frameBitmap.getHeight(), frameBitmap.getConfig());
        Canvas canvas = new Canvas(newBitmap);
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setDither(true);
        // The frame is drawn first with the default mode, so it forms the base layer.
        canvas.drawBitmap(frameBitmap, 0, 0, p);
        // MULTIPLY lets dark QR modules darken the frame while white areas leave the frame
        // visible.
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        Bitmap qrBitmap = null;
        try {
            qrBitmap = QrCodeUtil.INSTANCE.createQrCode(qrCodeUrl, 540);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The 540-pixel QR image is drawn with its top-left corner at (261, 320) in template
        // pixels.
        canvas.drawBitmap(qrBitmap, 261, 320, p);
        //写桌号数
        int centerX = frameBitmap.getWidth();
        p.setColor(0xffdf554a);
        p.setTextSize(80);
        p.setTypeface(Typeface.DEFAULT_BOLD);
        String str = getTableTitle(tableNumber);
        Paint.FontMetrics fm = p.getFontMetrics();
        // Baseline = 102 − (ascent + descent) / 2, which puts the vertical centre of the text line
        // at y = 102.
        float topY = 102 - fm.descent + (fm.descent - fm.ascent) / 2;
        float x = centerX / 2f;
        p.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(str, x, topY, p);
        //写店铺名字
        p.setTypeface(Typeface.DEFAULT);
        p.setTextSize(56);
        str = shopName;
        // The same centring formula around y = 920, using the fm values measured above.
        topY = 920 - fm.descent + (fm.descent - fm.ascent) / 2f;
        p.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(str, x, topY, p);
        return newBitmap;
    }

    @NotNull
    private String getFileName() {
        String fileName;

        if (isSingleQr()) {
            fileName = mContext.getString(R.string.single_qr_code);
        } else {
            fileName = mContext.getString(R.string.pos_dc_tableno);
        }
        return fileName;
    }

    /**
     * For example table 7 gives the table label, four spaces and "7"; single-code mode ignores the
     * number.
     */
    private String getTableTitle(int tableNumber) {
        String title = "";
        if (isSingleQr()) {
            title = mContext.getString(R.string.no_brand_is_required_for_order_scanning);
        } else {
            title = mContext.getString(R.string.pos_dc_tableno) + "    " + tableNumber;
        }
        return title;
    }

    /**
     * 设置导出类型：0未找到外部存储路径；1导出到usb设备路径
     *
     * @param type 导出方式
     */
    final void setExportType(int type) {

        exportType = type;
        switch (exportType) {
            case 0:
                // Clearing usbPath and the selection makes the next path dialog start from its
                // first entry.
                selectedType = 0;
                usbPath = "";
                tv_path.setText(usbPath);
                btnExport.setText(getString(R.string.pos_has_udisk));
                arrow.setVisibility(View.VISIBLE);
                break;
            case 1:
                // Relies on usbPath having been set by the caller before the switch to type 1.
                tv_path.setText(mContext.getString(R.string.pos_udisk_path) + usbPath);
                btnExport.setText(getString(R.string.pos_has_udisk));
                arrow.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 退出提示对话框
     */
    final void showQuitDialog() {
        // The listener decides what confirm and cancel do; this method only sets texts and shows
        // it.
        HintDialog quitDialog = new HintDialog(getActivity(), new QuitDialogListener(this));

        quitDialog.setTitle(getString(com.ixsalia.eleme.R.string.pos_quit_save_hint_dialog_title));
        quitDialog.setMessage(getString(R.string.pos_export_tip));
        quitDialog.setCancelText(getString(R.string.pos_pay_print_no_title));
        quitDialog.setConfirmText(getString(R.string.pos_pay_print_yes_title));
        quitDialog.show();
    }

    /**
     * The order matters: shopMode must be known before the range defaults and hideStepViews, and
     * mContext, frameBitmap and the shop info must be set before the preview calls createQrBitmap.
     */
    private void initData() {
        MemberRankDao mDb = new MemberRankDao(getActivity().getApplication());
        shopMode = mDb.loadMode(0);
        // The DAO is closed as soon as the mode is read.
        mDb.close();
        if (isSingleQr()) {
            hideStepViews();
            // Single-code mode exports the range 1..1; the normal default is 1..10.
            etEndTableNumber.setText("1");
        } else {
            etEndTableNumber.setText("10");
        }
        etBeginTableNumber.setText("1");
        mContext = getActivity();
        frameBitmap = BitmapFactory.decodeStream(getResources().openRawResource(com.ixsalia.vip.R.raw.scan_order_qrcode_frame));

        ShopModel.ShopInfo shopInfo = new ShopModel(mContext).getShopInfo();
        shopName = shopInfo.shopName;
        // The id is kept as a string because it is formatted into the QR URL.
        shopId = shopInfo._id + "";

        //调用二维码，显示桌号1的图
        Bitmap img = createQrBitmap(1);
        iv_qrcode.setImageBitmap(img);

        // 获取当前外设列表
        getDevice();

    }

    /**
     * Single-code mode hides the range steps and instructions, shows the warning and re-anchors
     * the layout so nothing is placed below the hidden views.
     */
    private void hideStepViews() {
        findViewById(R.id.step_one).setVisibility(View.GONE);
        findViewById(R.id.rlTableNumber).setVisibility(View.GONE);
        findViewById(R.id.step_two).setVisibility(View.GONE);
        findViewById(R.id.tv_instruction).setVisibility(View.GONE);
        findViewById(R.id.tv_warning).setVisibility(View.VISIBLE);
        if (AppConfig.getInstance().isNumberPlatePurchaseEnabled()) {
            // With the purchase entry enabled it sits 10 dp below the preview and the export
            // button below it; otherwise the button goes 20 dp below the preview.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) numberPlatePurchaseLayout.getLayoutParams();
            layoutParams.addRule(RelativeLayout.BELOW, com.ixsalia.vip.R.id.iv_qrcode);
            layoutParams.topMargin = DensityUtil.dp2px(getActivity(), 10f);
            RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) rlExport.getLayoutParams();
            lp2.addRule(RelativeLayout.BELOW, R.id.rl_number_plate_purchase);
        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlExport.getLayoutParams();
            layoutParams.addRule(RelativeLayout.BELOW, com.ixsalia.vip.R.id.iv_qrcode);
            layoutParams.topMargin = DensityUtil.dp2px(getActivity(), 20f);
        }
    }

    private void initViews() {
        ivExportProgress = findViewById(R.id.ivExportProgress);
        rlExport = (RelativeLayout) findViewById(R.id.rlExport);
        arrow = findViewById(com.ixsalia.vip.R.id.arrow);
        btnExport = (TextView) findViewById(R.id.btnExport);
        tv_path = (TextView) findViewById(R.id.tv_path);
        iv_qrcode = (ImageView) findViewById(com.ixsalia.vip.R.id.iv_qrcode);
        etBeginTableNumber = (EditText) findViewById(R.id.etBeginTableNumber);
        etEndTableNumber = (EditText) findViewById(R.id.etEndTableNumber);
        numberPlatePurchaseLayout = (RelativeLayout) findViewById(R.id.rl_number_plate_purchase);
        // The purchase entry stays hidden when the config flag is off.
        if(!AppConfig.getInstance().isNumberPlatePurchaseEnabled()){
            numberPlatePurchaseLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 保存二维码文件
     *
     * @param pszPath     保存的路经
     * @param bitmap      二维码图
     * @param tableNumber 桌号
     * @throws Exception e
     */
    private void saveQrImage(String pszPath, Bitmap bitmap, int tableNumber) throws Exception {
        String fileName = getFileName();

        // For example path /x, label L and table 3 give /x/L3.jpg.
        File wantToSavePath = new File(pszPath + "/" + fileName + tableNumber + ".jpg");
        // The stream is obtained through ExternalStorageHelper rather than a plain
        // FileOutputStream constructor.
        FileOutputStream stream = ExternalStorageHelper.INSTANCE.openOutputStream2(RootApplication.getApplication(), wantToSavePath);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        } finally {
            stream.close();
        }
    }

    /**
     * Startup probe: one path selects it automatically, several open a chooser, none sets export
     * type 0.
     */
    private void getDevice() {
        if (getActivity() == null) return;
        storagePaths = new ArrayList<>();
        //判断保存路经是否存在
        storagePaths = ExternalStorageHelper.INSTANCE.getAllExternalPaths(getActivity(), true);
        if (storagePaths.size() == 1) {
            usbPath = storagePaths.get(0);
            setExportType(1);
        } else if (storagePaths.size() >= 1) {
            //弹窗选项出来
            String[] strings = new String[storagePaths.size()];
            for (int i = 0; i < storagePaths.size(); i++) {
                strings[i] = storagePaths.get(i);
            }
            //弹出对话框让用户选择usb路经
            final ListPopupDialog dialog = new ListPopupDialog(mContext, strings, pathSelectListener);
            dialog.setWidth(500);
            //设置默认选中位置
            dialog.setSelectedPosition(selectedType);

            dialog.setOnCancelListener(new PathDialogCancelListener(this));
            dialog.show();
        } else {
            setExportType(0);
        }

    }

    final void showExportDialog(final int begin, final int end) {
        // Also requires isAdded, because getString and getResources below need an attached
        // fragment.
        if (getActivity() == null || !isAdded()) return;
        storagePaths = ExternalStorageHelper.INSTANCE.getAllExternalPaths(getActivity(), true);
        // Storage permissions and volume access are requested before the user picks an export
        // method.
        prepareStorage();
        exportDialog = new ListPopupDialog(getActivity(),
                new String[]{getString(com.ixsalia.eleme.R.string.pos_report_export_to_u),
                        getString(com.ixsalia.eleme.R.string.pos_report_export_to_mail)}
                , new ExportTypeSelectListener(this, begin, end)
                , false);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The dialog covers the screen with a side margin of a quarter of its width, e.g. 320 px
        // on a 1280 px wide display.
        exportDialog.setWidth(dm.widthPixels);
        exportDialog.setHeight(dm.heightPixels);
        exportDialog.setHorizontalMargin(dm.widthPixels / 4);

        exportDialog.show();

    }

    private void prepareStorage() {
        // Nothing is requested when the helper reports that media write access is already
        // available.
        if (!ExternalStorageHelper.INSTANCE.hasMediaRwContent()) {

            buildStorageMap(storagePaths);


            requestPermissions();

            // Volume access is asked only when the helper finds a writable SD card among the
            // paths.
            if (ExternalStorageHelper.INSTANCE.hasWritableSdCard(getActivity().getApplicationContext(), storagePaths)) {
                requestStorageAccess(storagePaths);
            }
        }
    }

    private void requestPermissions() {
        missingPermissions.clear();
        for (String par : PERMISSIONS) {

            if (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), par) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(par);
            }

        }
        if (missingPermissions.size() > 0) {
            // The full PERMISSIONS array is requested with code 100 once any one is missing.
            ActivityCompat.requestPermissions(getActivity(), PERMISSIONS, PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Maps each volume's last path segment to its full path, e.g. "/storage/ABCD-1234" becomes key
     * "ABCD-1234"; onActivityResult uses these keys to match granted URIs.
     */
    private void buildStorageMap(ArrayList<String> _storagePaths) {
        // Null or empty input leaves the previous map, possibly still null, unchanged.
        if (_storagePaths == null || _storagePaths.isEmpty()) {
            return;
        }
        storageVolumeMap = new HashMap<>();
        for (String _storagePath : _storagePaths) {
            // The primary external storage directory is left out of the map.
            if (Environment.getExternalStorageDirectory().getAbsolutePath().equals(_storagePath)) {
                continue;
            }
            String[] _parts = _storagePath.split("/");
            String tHashKey = _parts[_parts.length - 1];
            storageVolumeMap.put(tHashKey, _storagePath);
        }
    }

    private void requestStorageAccess(ArrayList<String> _storagePaths) {
        // StorageVolume.createAccessIntent exists only from API 24, so older releases return here.
        if (_storagePaths == null || _storagePaths.isEmpty() || ExternalStorageHelper.INSTANCE.hasMediaRwContent() || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        StorageManager sm = getActivity().getSystemService(StorageManager.class);
        for (String _storagePath : _storagePaths) {
            StorageVolume sv = sm.getStorageVolume(new File(_storagePath));
            if (sv != null) {
                try {
                    // A null directory asks for the whole volume; if no intent is returned, the
                    // generic document-tree picker is used instead.
                    Intent _intent = sv.createAccessIntent(null);
                    if (_intent == null) {
                        _intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    }
                    // One request per resolvable volume, all with code 8000, which
                    // onActivityResult handles.
                    startActivityForResult(_intent, 8000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean isExporting() {
        return ivExportProgress != null && ivExportProgress.getVisibility()
                == View.VISIBLE;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 8000) {
            if (data != null && data.getData() != null) {
                Uri _uri = data.getData();
                for (HashMap.Entry<String, String> entry : storageVolumeMap.entrySet()) {
                    if (_uri.toString().contains(entry.getKey())) {
                        // Only the read and write grant bits of the returned flags are passed to
                        // takePersistableUriPermission.
                        getActivity().getContentResolver().takePersistableUriPermission(_uri, data.getFlags() &
                                (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                        ExternalStorageHelper.INSTANCE.saveTreeUri(getContext(), entry.getValue(), _uri);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound before listeners and data, because initData writes into the views and
        // hideStepViews edits their layout params.
        rootView = inflater.inflate(R.layout.fragment_export_qrcode, container, false);
        initViews();
        setListeners();
        initData();

        return rootView;
    }

    private void setListeners() {
        rlExport.setOnClickListener(exportClickListener);
        numberPlatePurchaseLayout.setOnClickListener(v -> {
            // The click is recorded for tracking before the page opens.
            TrackViewHelper.trackViewOnClick(v);
            if (browserHelper == null) {
                browserHelper = new BrowserHelper(getActivity());
            }
            // Opens a fixed purchase page in the in-app browser helper, titled with a localized
            // string.
            browserHelper.open(0, "https://item.taobao.com/item.htm?spm=a2oq0.12575281.0.0.50111debvPiig8&ft=t&id=576450878663", getString(R.string.taobao_sweep));
        });
    }

    @Override
    public void save() {

    }

    @Override
    public void setContainer(UiContainer container) {

    }

}
