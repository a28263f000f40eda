/*
 * Lets the user edit receipt print settings and see a text preview, acting as the view for a
 * ReceiptPresenter that holds the settings. onCreate builds the screen and asks the presenter to
 * load settings; the ReceiptSettingsView setters turn setting codes into row text, and only after
 * that are the listeners attached. Row clicks open spinner dialogs whose selections are turned
 * into setting codes and sent straight to the presenter, while title, footer and unit-price edits
 * are forwarded as they happen. Logo and QR code images come from the camera or a picker, are
 * written to fixed files under external storage and cropped, then handed to the presenter by path
 * over two rounds of onActivityResult. Saving stores the settings, and leaving with unsaved
 * changes asks first.
 */
package com.ixsalia.print.usage.receipt;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.theme.ThemeHelper;

import com.ixsalia.print.PrintTextBuilder;
import com.ixsalia.print.model.PrintContent;
import com.ixsalia.print.util.PrintPaperHelper;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.container.AbstractActivity;
import com.ixsalia.ui.cropper.CropImageActivity;
import com.ixsalia.ui.dialog.ConfirmDialog;
import com.ixsalia.ui.dialog.DialogCallbacks;
import com.ixsalia.ui.dialog.SpinnerDialog2;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.file.FileUtils;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.vip.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Implements ReceiptSettingsView so the presenter, constructed with this activity, can update rows
 * and the preview; all rows, the preview text view and the dialogs are reached through
 * viewBindings.
 */
public class ReceiptPreviewActivity extends AbstractActivity implements ReceiptSettingsView {
    /**
     * Binds the row widgets under the window content view; bindViews in onCreate must run before
     * any setter or listener touches a row, since all of them go through its settings and preview
     * fields.
     */
    private ReceiptPreviewPage viewBindings = new ReceiptPreviewPage(android.R.id.content);
    /**
     * Null until onCreate creates it; every dialog callback and listener calls it, so none of them
     * may run before onCreate.
     */
    private ReceiptPresenter presenter = null;

    /**
     * Checked by the title text watcher: while true, title edits are not forwarded to the
     * presenter.
     */
    private boolean updatingTitle = false;
    /**
     * Read once from CommonUtil in onCreate; decides whether the logo and QR code dialogs list a
     * camera option and whether selected indices are shifted past it.
     */
    private boolean hasCamera = false;
    /**
     * Target file for the current image: set when a capture or pick is handled, then reused by the
     * crop request and the final presenter call, so it must stay unchanged from launching the
     * camera or picker until the crop result arrives.
     */
    private String imagePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView or the framework throws; the custom
        // title layout is then installed after the content is set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(com.ixsalia.diamond.R.layout.activity_receipt_preview);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, com.ixsalia.db.R.layout.ui_titlebar);

        // Computed before any dialog can open, so every option list and index shift in this
        // activity sees the same value.
        hasCamera = CommonUtil.isCameraAvailable();

        CommonUtil.initialize(this);

        // Resolves the content root by the id given to ReceiptPreviewPage and binds all rows from
        // it.
        viewBindings.bindViews(findViewById(viewBindings.getLayoutId()));
        presenter = new ReceiptPresenter(this, this);
        // Loading runs before setListeners, so row values written during this call do not reach
        // the text watchers or the unit-price listener and are not sent back to the presenter as
        // edits.
        presenter.loadSettings();

        initViews();
        setListeners();
    }

    @Override
    public void setPrintButtonEnabled(boolean enabled) {
        viewBindings.settings.unitPriceRow.value.getView().setChecked(enabled);
    }

    @Override
    public void setFooter(String string) {
        setViewText(viewBindings.settings.footerRow.value, string);
    }

    @Override
    public void setLogoContent(int logo, String content) {
        setViewText(viewBindings.settings.columnRow.value, content);
    }

    @Override
    public void setBottomLines(int bottomLines) {
        // Shows the count as is; counts chosen in the bottom-line dialog range from 1 to 20.
        setViewText(viewBindings.settings.bottomLineRow.value, bottomLines);
    }

    @Override
    public void setDelay(int delay) {
        // Formatted with formatDelay, so values outside 0 to 3 leave the row empty.
        setViewText(viewBindings.settings.delayRow.value, formatDelay(delay));
    }

    /**
     * Maps a delay code to row text: 0 gives the no-delay label, 1 to 3 give the number and the
     * seconds unit, for example 2 becomes "2 " followed by the unit_second string, and any other
     * value gives an empty string. showDelayDialog builds its items from codes 0 to 3, so a dialog
     * index equals the code.
     */
    private String formatDelay(int delay) {
        String value;
        switch (delay) {
            case 0:
                value = getString(R.string.printer_usage_no_delay);
                break;
            case 1:
            case 2:
            case 3:
                value = String.format("%d %s", delay, getString(R.string.unit_second));
                break;
            default:
                value = "";
                break;
        }
        return value;
    }

    @Override
    public void setTitleFontSize(int fontSize) {
        // Only codes 1 and 2 change the row; any other value leaves the previous text in place.
        if (fontSize == 1) {
            setViewText(viewBindings.settings.titleSizeRow.value, getString(R.string.printer_font_size_small));
        } else if (fontSize == 2) {
            setViewText(viewBindings.settings.titleSizeRow.value, getString(R.string.printer_font_size_large));
        }
    }

    @Override
    public void setCopies(int copies) {
        setViewText(viewBindings.settings.copiesRow.value, copies);
    }

    @Override
    public void setTopLines(int topLines) {
        setViewText(viewBindings.settings.topLineRow.value, topLines);
    }

    @Override
    public void setQrCodeType(int type) {
        // Codes are 0 none, 1 store, 2 custom and 3 advertisement; other values leave the row
        // unchanged. Code 2 is what onActivityResult sends after a cropped QR image, and code 3
        // what onLogoOptionSelected sends for its third entry.
        switch (type) {
            case 0:
                setViewText(viewBindings.settings.qrcodeRow.value, getString(R.string.printer_usage_image_none));
                break;
            case 1:
                setViewText(viewBindings.settings.qrcodeRow.value, getString(R.string.printer_usage_image_store));
                break;
            case 2:
                setViewText(viewBindings.settings.qrcodeRow.value, getString(R.string.printer_usage_image_custom));
                break;
            case 3:
                setViewText(viewBindings.settings.qrcodeRow.value, getString(R.string.printer_usage_image_advertisement));
                break;
        }
    }

    @Override
    public void setLogo(int type) {
        // Same codes as the QR row without advertisement: 0 none, 1 store, 2 custom. Code 2
        // follows a cropped logo in onActivityResult, and other values leave the row unchanged.
        switch (type) {
            case 0:
                setViewText(viewBindings.settings.logoRow.value, getString(R.string.printer_usage_image_none));
                break;
            case 1:
                setViewText(viewBindings.settings.logoRow.value, getString(R.string.printer_usage_image_store));
                break;
            case 2:
                setViewText(viewBindings.settings.logoRow.value, getString(R.string.printer_usage_image_custom));
                break;
        }
    }

    @Override
    public void setWidth(int width) {
        // For example 58 is shown as "58mm", the same text the width dialog lists for that choice.
        setViewText(viewBindings.settings.widthRow.value, String.format("%dmm", width));
    }

    @Override
    public void setProductFontSize(int fontSize) {
        // Code 1 is labelled normal here and code 2 large, matching the two entries of
        // showFontSizeDialog.
        if (fontSize == 1) {
            setViewText(viewBindings.settings.fontSizeRow.value, getString(com.ixsalia.diamond.R.string.printer_font_size_normal));
        } else if (fontSize == 2) {
            setViewText(viewBindings.settings.fontSizeRow.value, getString(R.string.printer_font_size_large));
        }
    }

    @Override
    public void printReceipt(PrintContent printContent, int copies) {
        // Renders the content and copy count to text with PrintTextBuilder.buildPreview and shows
        // it in the preview pane; this method itself sends nothing to a printer.
        setViewText(viewBindings.preview.text, PrintTextBuilder.buildPreview(this, printContent, copies));
    }

    @Override
    public void setHeader(String string) {
        // The header text goes into the editable title row, whose text watcher forwards edits to
        // presenter.setTitle.
        setViewText(viewBindings.settings.titleRow.value, string);
    }

    private void initViews() {
        TextView headerView = (TextView) findViewById(com.ixsalia.db.R.id.ui_titlebar_txt);
        headerView.setText(R.string.printer_usage_receipt);

        // The title bar's help button becomes Save: it saves, shows the success toast from save,
        // and closes without the unsaved-changes prompt.
        Button headerRightButton = (Button) findViewById(com.ixsalia.db.R.id.ui_titlebar_help_btn);
        headerRightButton.setText(getString(R.string.print_usage_save));
        headerRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                save();
                finish();
            }
        });
        // Back goes through onBackPressed so the unsaved-changes check applies to this button too.
        findViewById(com.ixsalia.db.R.id.ui_titlebar_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackViewHelper.trackViewOnClick(view);
                onBackPressed();
            }
        });

        // Each row gets a themed background from one of three drawable variants, up, updown or
        // down, chosen individually per row in this list.
        ThemeHelper.setThemedBackground(getApplicationContext(), viewBindings.settings.widthRow.getRoot(), com.ixsalia.db.R.drawable.pos_up_main_state_item_background);
        ThemeHelper.setThemedBackground(getApplicationContext(), viewBindings.settings.copiesRow.getRoot(), com.ixsalia.db.R.drawable.pos_updown_main_state_item_background);
        ThemeHelper.setThemedBackground(getApplicationContext(), viewBindings.settings.delayRow.getRoot(), com.ixsalia.db.R.drawable.pos_updown_main_state_item_background);
        ThemeHelper.setThemedBackground(getApplicationContext(), viewBindings.settings.topLineRow.getRoot(), com.ixsalia.db.R.drawable.pos_down_main_state_item_background);
        ThemeHelper.setThemedBackground(getApplicationContext(), viewBindings.settings.logoRow.getRoot(), com.ixsalia.db.R.drawable.pos_up_main_state_item_background);
        ThemeHelper.setThemedBackground(getApplicationContext(), viewBindings.settings.titleRow.getRoot(), com.ixsalia.db.R.drawable.pos_updown_main_state_item_background);
        ThemeHelper.setThemedBackground(getApplicationContext(), viewBindings.settings.titleSizeRow.getRoot(), com.ixsalia.db.R.drawable.pos_down_main_state_item_background);
        ThemeHelper.setThemedBackground(getApplicationContext(), viewBindings.settings.fontSizeRow.getRoot(), com.ixsalia.db.R.drawable.pos_up_main_state_item_background);
        ThemeHelper.setThemedBackground(getApplicationContext(), viewBindings.settings.unitPriceRow.getRoot(), com.ixsalia.db.R.drawable.pos_down_main_state_item_background);
        ThemeHelper.setThemedBackground(getApplicationContext(), viewBindings.settings.columnRow.getRoot(), com.ixsalia.db.R.drawable.pos_updown_main_state_item_background);
        ThemeHelper.setThemedBackground(getApplicationContext(), viewBindings.settings.qrcodeRow.getRoot(), com.ixsalia.db.R.drawable.pos_up_main_state_item_background);
        ThemeHelper.setThemedBackground(getApplicationContext(), viewBindings.settings.footerRow.getRoot(), com.ixsalia.db.R.drawable.pos_updown_main_state_item_background);
        ThemeHelper.setThemedBackground(getApplicationContext(), viewBindings.settings.bottomLineRow.getRoot(), com.ixsalia.db.R.drawable.pos_down_main_state_item_background);

        setViewText(viewBindings.settings.widthRow.label, getString(R.string.printer_usage_size));
        setViewText(viewBindings.settings.copiesRow.label, getString(R.string.printer_usage_copies));
        setViewText(viewBindings.settings.topLineRow.label, getString(com.ixsalia.diamond.R.string.printer_usage_top_line));
        setViewText(viewBindings.settings.titleRow.label, getString(R.string.printer_usage_title));
        setViewText(viewBindings.settings.titleSizeRow.label, getString(R.string.printer_usage_title_size));
        setViewText(viewBindings.settings.fontSizeRow.label, getString(R.string.printer_usage_font_size));
        setViewText(viewBindings.settings.columnRow.label, getString(com.ixsalia.diamond.R.string.printer_column_name));
        setViewText(viewBindings.settings.unitPriceRow.label, getString(com.ixsalia.diamond.R.string.receipt_preview_show_unit_price_label));
        setViewText(viewBindings.settings.logoRow.label, getString(R.string.printer_usage_logo));
        setViewText(viewBindings.settings.qrcodeRow.label, getString(R.string.printer_usage_qrcode));
        setViewText(viewBindings.settings.footerRow.label, getString(R.string.printer_usage_bottom));
        setViewText(viewBindings.settings.bottomLineRow.label, getString(R.string.printer_usage_bottom_line));
        setViewText(viewBindings.settings.delayRow.label, getString(R.string.printer_usage_delay));

        // Digits only and at most one character, so 0 to 9, the same range the copies dialog
        // offers; the whole row is then hidden with GONE.
        viewBindings.settings.copiesRow.value.getView().setInputType(InputType.TYPE_CLASS_NUMBER);
        viewBindings.settings.copiesRow.value.getView().setFilters(new InputFilter[] { new InputFilter.LengthFilter(1) });
        viewBindings.settings.copiesRow.getRoot().setVisibility(View.GONE);
    }

    /**
     * Asks the camera app to write straight to a fixed file on external storage, and records that
     * path in imagePath for onActivityResult. Request code 2 uses the QR code file, any other the logo file. If no
     * camera app exists, a toast is shown and no result arrives.
     */
    private void startCameraCapture(int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // onActivityResult does not rebuild the path for request codes 1 and 2 and crops whatever
        // is stored here, so a later capture or pick overwrites the target of an earlier one.
        imagePath = Environment.getExternalStorageDirectory() + (requestCode == 2 ? "/posdata/qrcode" : "/posdata/logo");
        File f = new File(imagePath);
        try {
            // A file URI is passed as EXTRA_OUTPUT so the camera writes the full image to that
            // path instead of returning it in the result Intent; if building it fails, the capture
            // still starts without the extra.
            Uri u = Uri.fromFile(f);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            ToastUtils.instance.showText("找不到相机应用");
        }
    }

    /**
     * Opens an image chooser for request code 3 (logo) or 4 (QR code), which onActivityResult uses
     * to choose the file the image is copied to. From KitKat on it uses ACTION_GET_CONTENT limited
     * to openable images; older versions use ACTION_PICK on the media store. A launch failure is
     * only logged, so the user gets no result and no message.
     */
    private void pickImage(int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Offers 1 to 20; the presenter receives index + 1, so index 0 sets one bottom line and index
     * 19 sets 20, and zero cannot be chosen here.
     */
    private void showBottomLineDialog() {
        final SpinnerDialog2<String> spinnerDialog = new SpinnerDialog2<>(this, new String[] {
                "1",
                "2",
                "3",
                "4",
                "5",
                "6",
                "7",
                "8",
                "9",
                "10",
                "11",
                "12",
                "13",
                "14",
                "15",
                "16",
                "17",
                "18",
                "19",
                "20",
        }, new SpinnerDialog2.SpinnerDialogListener() {
            @Override
            public void onItemSelected(int index) {
                presenter.setBottomLines(index + 1);
            }

            @Override
            public void onConfirm(boolean confirmed) {
                // Confirmation is passed to DialogCallbacks with this listener; the presenter call
                // happens in onItemSelected, not here, and the other dialogs follow the same
                // split.
                DialogCallbacks.dispatchResult(this, confirmed);
            }
        }, true);
        spinnerDialog.setTitleText(getString(R.string.printer_usage_bottom_line));
        spinnerDialog.show();
    }

    /**
     * Lists the presenter's columnNames as is and sends the selected index unchanged to
     * setColumnIndex, so both refer to the same order.
     */
    private void showPackageSelector() {
        final SpinnerDialog2<String> spinnerDialog = new SpinnerDialog2<>(this, presenter.columnNames,
                new SpinnerDialog2.SpinnerDialogListener() {
                    @Override
                    public void onItemSelected(int index) {
                        presenter.setColumnIndex(index);
                    }

                    @Override
                    public void onConfirm(boolean confirmed) {
                        DialogCallbacks.dispatchResult(this, confirmed);
                    }
                }, true);
        spinnerDialog.setTitleText(getString(com.ixsalia.diamond.R.string.package_selector_hint));
        spinnerDialog.show();
    }

    /**
     * Items 0 to 9 sit at their own indices, so the selected index is the copy count.
     */
    private void showCopiesDialog() {
        final SpinnerDialog2<String> spinnerDialog = new SpinnerDialog2<>(this, new String[] {
                "0",
                "1",
                "2",
                "3",
                "4",
                "5",
                "6",
                "7",
                "8",
                "9",
        }, new SpinnerDialog2.SpinnerDialogListener() {
            @Override
            public void onItemSelected(int index) {
                presenter.setCopies(index);
            }

            @Override
            public void onConfirm(boolean confirmed) {
                DialogCallbacks.dispatchResult(this, confirmed);
            }
        }, true);
        spinnerDialog.setTitleText(getString(R.string.printer_usage_copies));
        spinnerDialog.show();
    }

    /**
     * Items come from formatDelay(0) to formatDelay(3), so the selected index is the delay code;
     * for example index 3 sets code 3, shown as 3 with the seconds unit.
     */
    private void showDelayDialog() {
        final SpinnerDialog2<String> spinnerDialog = new SpinnerDialog2<>(this, new String[] {
                formatDelay(0),
                formatDelay(1),
                formatDelay(2),
                formatDelay(3),
        }, new SpinnerDialog2.SpinnerDialogListener() {
            @Override
            public void onItemSelected(int index) {
                presenter.setDelay(index);
            }

            @Override
            public void onConfirm(boolean confirmed) {
                DialogCallbacks.dispatchResult(this, confirmed);
            }
        }, true);
        spinnerDialog.setTitleText(getString(R.string.printer_usage_delay));
        spinnerDialog.show();
    }

    private void showFontSizeDialog() {
        final SpinnerDialog2<String> spinnerDialog = new SpinnerDialog2<>(this, new String[] {
                getString(com.ixsalia.diamond.R.string.printer_font_size_normal),
                getString(R.string.printer_font_size_large),
        }, new SpinnerDialog2.SpinnerDialogListener() {
            @Override
            public void onItemSelected(int index) {
                // Index 0 becomes code 1 and index 1 code 2, the codes setProductFontSize labels
                // normal and large.
                switch (index) {
                    case 0:
                        presenter.setFontSize(1);
                        break;
                    case 1:
                        presenter.setFontSize(2);
                        break;
                }
            }

            @Override
            public void onConfirm(boolean confirmed) {
                DialogCallbacks.dispatchResult(this, confirmed);
            }
        }, true);
        spinnerDialog.setTitleText(getString(R.string.printer_usage_font_size_dialog));
        spinnerDialog.show();
    }

    /**
     * The camera entry is listed only when hasCamera is true. None clears the logo with code 0,
     * camera captures with request code 1 and gallery picks with request code 3; both image paths
     * end in onActivityResult, which sets the cropped file as a custom logo.
     */
    private void showLogoDialog() {
        final SpinnerDialog2<String> spinnerDialog;
        if (hasCamera) {
            spinnerDialog = new SpinnerDialog2<>(this, new String[]{
                            getString(R.string.printer_usage_image_none),
                            getString(R.string.printer_usage_image_camera),
                            getString(R.string.printer_usage_image_gallery),
                    }, new SpinnerDialog2.SpinnerDialogListener() {
                        @Override
                        public void onItemSelected(int index) {
                            if (!hasCamera && index >= 1) index++;
                            // With a camera the three items map straight to cases 0 to 2, for
                            // example index 2 is the gallery.
                            switch (index) {
                                case 0:
                                    presenter.setLogo(0, null);
                                    break;
                                case 1:
                                    startCameraCapture(1);
                                    break;
                                case 2:
                                    pickImage(3);
                                    break;
                            }
                        }

                        @Override
                        public void onConfirm(boolean confirmed) {
                            DialogCallbacks.dispatchResult(this, confirmed);
                        }
                    }, true);
        } else {
            spinnerDialog = new SpinnerDialog2<>(this, new String[]{
                            getString(R.string.printer_usage_image_none),
                            getString(R.string.printer_usage_image_gallery),
                    }, new SpinnerDialog2.SpinnerDialogListener() {
                        @Override
                        public void onItemSelected(int index) {
                            // without a camera the camera option is missing, so later indices shift by one
                            if (!hasCamera && index >= 1) index++;
                            // Example: without a camera the gallery item has index 1, shifted to
                            // 2, so pickImage(3) runs and case 1 is not reached from this list.
                            switch (index) {
                                case 0:
                                    presenter.setLogo(0, null);
                                    break;
                                case 1:
                                    startCameraCapture(1);
                                    break;
                                case 2:
                                    pickImage(3);
                                    break;
                            }
                        }

                        @Override
                        public void onConfirm(boolean confirmed) {
                            DialogCallbacks.dispatchResult(this, confirmed);
                        }
                    }, true);
        }
        spinnerDialog.setTitleText(getString(R.string.printer_usage_logo_dialog_title));
        spinnerDialog.show();
    }

    /**
     * Builds one of four lists from two flags: advertising availability adds an advertisement
     * entry after store, and a camera adds a camera entry before gallery. Lists with advertisement
     * go to SettingsActivityDialogListener and the others to PreviewActivityDialogListener; their
     * item orders match onLogoOptionSelected and onQrcodeOptionSelected respectively.
     */
    private void showQrcodeDialog() {
        SpinnerDialog2<String> spinnerDialog;
        if (presenter.advertisementAvailable) {
            if(hasCamera) {
                spinnerDialog = new SpinnerDialog2<>(this, new String[]{
                                getString(R.string.printer_usage_image_none),
                                getString(R.string.printer_usage_image_store),
                                getString(R.string.printer_usage_image_advertisement),
                                getString(R.string.printer_usage_image_camera),
                                getString(R.string.printer_usage_image_gallery),
                        },
                        new SettingsActivityDialogListener(this), true);
            } else {
                spinnerDialog = new SpinnerDialog2<>(this, new String[]{
                                getString(R.string.printer_usage_image_none),
                                getString(R.string.printer_usage_image_store),
                                getString(R.string.printer_usage_image_advertisement),
                                getString(R.string.printer_usage_image_gallery),
                        },
                        new SettingsActivityDialogListener(this), true);
            }
        } else {
            if (hasCamera) {
                spinnerDialog = new SpinnerDialog2<>(this, new String[]{
                        getString(R.string.printer_usage_image_none),
                        getString(R.string.printer_usage_image_store),
                        getString(R.string.printer_usage_image_camera),
                        getString(R.string.printer_usage_image_gallery),
                }, new PreviewActivityDialogListener(this), true);
            } else {
                spinnerDialog = new SpinnerDialog2<>(this, new String[]{
                        getString(R.string.printer_usage_image_none),
                        getString(R.string.printer_usage_image_store),
                        getString(R.string.printer_usage_image_gallery),
                }, new PreviewActivityDialogListener(this), true);
            }
        }
        spinnerDialog.setTitleText(getString(R.string.printer_usage_qrcode_dialog_title));
        spinnerDialog.show();
    }

    /**
     * Maps indices from the lists without advertisement: none and store set QR codes 0 and 1
     * directly, camera captures with request code 2 and gallery picks with request code 4. Example
     * without a camera: gallery is index 2, shifted to 3, so pickImage(4) runs.
     */
    public void onQrcodeOptionSelected(int index){
        // without a camera the camera option is missing, so later indices shift by one
        if (!hasCamera && index >= 2) index++;
        switch (index) {
            case 0:
                presenter.setQrcode(0, null);
                break;
            case 1:
                presenter.setQrcode(1, null);
                break;
            case 2:
                startCameraCapture(2);
                break;
            case 3:
                pickImage(4);
                break;
        }
    }

    /**
     * Maps indices from the lists that include advertisement and updates the QR code setting:
     * none, store and advertisement set QR codes 0, 1 and 3, camera uses request code 2 and
     * gallery request code 4. Example without a camera: gallery is index 3, shifted to 4.
     */
    public void onLogoOptionSelected(int index){
        // without a camera the camera option is missing, so later indices shift by one
        if (!hasCamera && index >= 3) index++;
        switch (index) {
            case 0:
                presenter.setQrcode(0, null);
                break;
            case 1:
                presenter.setQrcode(1, null);
                break;
            case 2:
                presenter.setQrcode(3, null);
                break;
            case 3:
                startCameraCapture(2);
                break;
            case 4:
                pickImage(4);
                break;
        }
    }

    private void showTitleSizeDialog() {
        final SpinnerDialog2<String> spinnerDialog = new SpinnerDialog2<>(this, new String[] {
                getString(R.string.printer_font_size_small),
                getString(R.string.printer_font_size_large),
        }, new SpinnerDialog2.SpinnerDialogListener() {
            @Override
            public void onItemSelected(int index) {
                // The presenter gets codes 1 (small) and 2 (large); setTitleFontSize shows the same
                // codes with the same labels on this row.
                switch (index) {
                    case 0:
                        presenter.setTitleSize(1);
                        break;
                    case 1:
                        presenter.setTitleSize(2);
                        break;
                }
            }

            @Override
            public void onConfirm(boolean confirmed) {
                DialogCallbacks.dispatchResult(this, confirmed);
            }
        }, true);
        spinnerDialog.setTitleText(getString(R.string.printer_usage_title_size));
        spinnerDialog.show();
    }

    /**
     * Offers 0 to 20 top lines and the index is the value, unlike the bottom-line dialog, which
     * starts at 1.
     */
    private void showTopLineDialog() {
        final SpinnerDialog2<String> spinnerDialog = new SpinnerDialog2<>(this, new String[] {
                "0",
                "1",
                "2",
                "3",
                "4",
                "5",
                "6",
                "7",
                "8",
                "9",
                "10",
                "11",
                "12",
                "13",
                "14",
                "15",
                "16",
                "17",
                "18",
                "19",
                "20",
        }, new SpinnerDialog2.SpinnerDialogListener() {
            @Override
            public void onItemSelected(int index) {
                presenter.setTopLines(index);
            }

            @Override
            public void onConfirm(boolean confirmed) {
                DialogCallbacks.dispatchResult(this, confirmed);
            }
        }, true);
        spinnerDialog.setTitleText(getString(com.ixsalia.diamond.R.string.printer_usage_top_line));
        spinnerDialog.show();
    }

    private void resetPreview() {
        presenter.resetPreview();
    }

    /**
     * Whether 52mm paper is offered depends on PrintPaperHelper's config: with it the items are
     * 52, 58 and 80 mm, without it 58 and 80. The same index therefore means different widths, for
     * example index 1 gives 58 with narrow paper and 80 without, and the switch below must follow
     * the list chosen here.
     */
    private void showWidthDialog() {
        final boolean isMm = PrintPaperHelper.instance.config.supportsNarrowPaper();
        final SpinnerDialog2<String> spinnerDialog = new SpinnerDialog2<>(this,
                isMm ? new String[]{ 52 + "mm", "58mm", "80mm", }
                        : new String[]{"58mm", "80mm",},
                new SpinnerDialog2.SpinnerDialogListener() {
                    @Override
                    public void onItemSelected(int index) {
                        if (isMm) {
                            switch (index) {
                                case 0:
                                    presenter.setWidth(52);
                                    break;
                                case 1:
                                    presenter.setWidth(58);
                                    break;
                                case 2:
                                    presenter.setWidth(80);
                                    break;
                            }
                        } else {
                            switch (index) {
                                case 0:
                                    presenter.setWidth(58);
                                    break;
                                case 1:
                                    presenter.setWidth(80);
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onConfirm(boolean confirmed) {
                        DialogCallbacks.dispatchResult(this, confirmed);
                    }
                }, true);
        spinnerDialog.setTitleText(getString(com.ixsalia.eleme.R.string.printer_usage_width_dialog_title));
        spinnerDialog.show();
    }

    /**
     * Shown only when the presenter reports changes. onConfirm leaves without saving, onCancel
     * saves and shows the save toast before leaving, and onExtra does nothing.
     */
    private void showQuitDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog(this, new ConfirmDialog.ConfirmListener() {

            @Override
            public void onConfirm() {
                finish();
            }

            @Override
            public void onExtra() {
            }

            @Override
            public void onCancel() {
                save();
                finish();
            }
        });

        confirmDialog.setTitle(getString(com.ixsalia.db.R.string.pos_quit_save_hint_dialog_title));
        confirmDialog.setLinkedMessage((CharSequence) getString(com.ixsalia.db.R.string.pos_quit_save_hint_dialog_msg));
        confirmDialog.setRightButtonText((CharSequence) getString(com.ixsalia.db.R.string.pos_quit_save_hint_dialog_sure));
        confirmDialog.setButtonLabel(getString(com.ixsalia.db.R.string.pos_quit_save_hint_dialog_cancel));

        confirmDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Without unsaved changes the default back handling runs; with changes the activity stays
        // open until a quit dialog callback finishes it.
        if (presenter.hasChanges()) {
            showQuitDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The success toast follows presenter.save with no check of its outcome; used by the Save
     * button and by the quit dialog's cancel path.
     */
    private void save() {
        presenter.save();
        ToastUtils.instance.showResource(com.ixsalia.diamond.R.string.pos_toast_save_suc);
    }

    /**
     * Every click listener records the click through TrackViewHelper before acting. Called after
     * presenter.loadSettings in onCreate, so initial values are not replayed into the presenter.
     */
    private void setListeners() {
        viewBindings.settings.widthRow.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackViewHelper.trackViewOnClick(view);
                showWidthDialog();
            }
        });
        viewBindings.settings.topLineRow.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackViewHelper.trackViewOnClick(view);
                showTopLineDialog();
            }
        });
        viewBindings.settings.resetRow.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackViewHelper.trackViewOnClick(view);
                resetPreview();
            }
        });
        viewBindings.settings.logoRow.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackViewHelper.trackViewOnClick(view);
                showLogoDialog();
            }
        });
        // Forwards each completed title edit to presenter.setTitle unless updatingTitle is true.
        viewBindings.settings.titleRow.value.getView().addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!updatingTitle) presenter.setTitle(s.toString());
            }
        });
        viewBindings.settings.titleSizeRow.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackViewHelper.trackViewOnClick(view);
                showTitleSizeDialog();
            }
        });
        viewBindings.settings.fontSizeRow.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackViewHelper.trackViewOnClick(view);
                showFontSizeDialog();
            }
        });
        viewBindings.settings.columnRow.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackViewHelper.trackViewOnClick(view);
                showPackageSelector();
            }
        });
        // Also fires when setPrintButtonEnabled changes the checked state, so a state set through
        // that setter is reported back to setShowUnitPrice with the same value.
        viewBindings.settings.unitPriceRow.value.getView().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TrackViewHelper.trackViewOnCheckedChanged(buttonView, isChecked);
                presenter.setShowUnitPrice(isChecked);
            }
        });
        viewBindings.settings.qrcodeRow.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackViewHelper.trackViewOnClick(view);
                showQrcodeDialog();
            }
        });
        // Unlike the title watcher this one has no guard flag, so every change to the footer text
        // reaches presenter.setFooter.
        viewBindings.settings.footerRow.value.getView().addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                presenter.setFooter(s.toString());
            }
        });
        viewBindings.settings.bottomLineRow.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackViewHelper.trackViewOnClick(view);
                showBottomLineDialog();
            }
        });
        viewBindings.settings.copiesRow.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackViewHelper.trackViewOnClick(view);
                showCopiesDialog();
            }
        });
        viewBindings.settings.delayRow.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                showDelayDialog();
            }
        });
    }

    /**
     * Handles two rounds per image. First round, RESULT_OK: gallery results (request codes 3 and
     * 4) are copied into the fixed logo or QR code file, camera results (1 and 2) are already at
     * imagePath, and either way the crop screen starts on imagePath with the same request code.
     * Second round, result code 13: the request code decides whether the cropped file becomes the
     * custom logo (1, 3) or the custom QR code (2, 4).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if(requestCode != 1 && requestCode != 2) {
                InputStream inputStream = null;
                // The picked image is read through the content resolver, so content URIs from
                // either picker variant can be opened.
                Uri uri = data.getData();
                try {
                    inputStream = getContentResolver().openInputStream(uri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return;
                }
                // Code 3 comes from the logo dialog and 4 from the QR code dialogs, so each copy
                // goes to the same file the camera path would use for that target.
                if (requestCode == 3) {
                    imagePath = Environment.getExternalStorageDirectory() + "/posdata/logo";
                } else if (requestCode == 4) {
                    imagePath = Environment.getExternalStorageDirectory() + "/posdata/qrcode";
                }
                // When the URI cannot be opened no crop is started; the copy is skipped when no
                // stream was returned.
                if (inputStream != null) {
                    FileUtils.instance.writeStreamByPath(imagePath, inputStream);
                }
            }
            // Reusing requestCode carries the logo or QR target through the crop, so the second
            // round can tell them apart.
            startActivityForResult(CropImageActivity.createIntent(this, imagePath, false), requestCode);
        } else if (resultCode == 13) {
            // result returned by the crop screen
            if (data.getAction() == null && data.getExtras() == null) {
                return;
            }
            // A crop that does not report success leaves the presenter unchanged.
            if (!data.getBooleanExtra("PHOTO_CROP_RESULT", false)) {
                return;
            }
            // Code 2 is the custom type for both logo and QR code; for example a gallery pick for
            // the QR code (request 4) ends in setQrcode(2, path).
            switch (requestCode) {
                case 1:
                case 3:
                    presenter.setLogo(2, imagePath);
                    break;
                case 2:
                case 4:
                    presenter.setQrcode(2, imagePath);
                    break;
            }
        }
    }
}
