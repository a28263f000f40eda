/*
 * A full-screen payment dialog that shows the amount due, then a QR code to scan, then a success
 * or error icon in the same image slot. showPayInfo is the only method here that shows the dialog,
 * so it comes first. showQrCode and showResult then only switch which content is visible. The
 * cancel label dismisses the dialog at any stage, and every public step hides the progress bar.
 */
package com.ixsalia.pos.acceleration;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsalia.diamond.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ProgressBarCircularIndeterminate;
import com.ixsalia.ui.dialog.BaseDialog;
import com.ixsalia.util.barcode.qrcode.QrCodeHelper;
import com.ixsalia.util.helpers.NumberFormatter;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.numeral.SpanUtil;

import app.theme.ThemeHelper;

public class QrCodePayDialog extends BaseDialog {
    private ImageView qrCodeImage;
    private TextView actualPayText;
    private TextView titleText;
    private TextView cancelText;
    private ProgressBarCircularIndeterminate progressBar;
    private Context context;

    public QrCodePayDialog(Context context) {
        super(context, R.layout.acceleration_qrcode_pay_dialog, com.ixsalia.db.R.style.dialog_fullscreenTranslucent);
        this.context = context;
        // Views must be looked up before listeners are attached, because bindListeners
        // dereferences cancelText.
        bindViews();
        bindListeners();
    }

    private void setAmountText(String amount) {
        // Builds an HTML template of label, colored placeholder and money unit, with the color
        // read from the current theme. For amount "12.50", String.format fills %1$s, giving the
        // label, then 12.50 in the caveat color, then the unit.
        String format = context.getString(com.ixsalia.eleme.R.string.dual_screen_alipay_qrcode_actual_pay) + "<font color=\""
                + SpanUtil.HexColor.fromColor(ThemeHelper.getThemedColor(getContext().getApplicationContext(),
                com.ixsalia.db.R.color.caveat_text_color)).toString() + "\">%1$s</font>"
                + context.getString(com.ixsalia.db.R.string.money_unit);
        actualPayText.setText(Html.fromHtml(String.format(format, amount)));
    }

    private void bindViews() {
        actualPayText = (TextView) mView.findViewById(com.ixsalia.vip.R.id.tv_pay_actual);
        titleText = (TextView) mView.findViewById(com.ixsalia.vip.R.id.title);
        titleText.setText(com.ixsalia.db.R.string.alipay_scan_qrcode);
        cancelText = (TextView) mView.findViewById(com.ixsalia.db.R.id.tv_cancel);
        progressBar = (ProgressBarCircularIndeterminate) mView.findViewById(com.ixsalia.db.R.id.ivPreProgress);
        qrCodeImage = (ImageView) findViewById(com.ixsalia.vip.R.id.iv_qrcode);
    }

    private void bindListeners() {
        cancelText.setOnClickListener(view -> {
            TrackViewHelper.trackViewOnClick(view);
            dismiss();
        });
    }

    public void showPayInfo(AccelerationPackageEntity packageEntity) {
        // The dialog is shown before the amount text is set. The QR image stays hidden until
        // showQrCode supplies a bitmap.
        super.show();
        setAmountText(NumberFormatter.instance.formatDouble(packageEntity.getAmount()));
        progressBar.setVisibility(View.GONE);
        qrCodeImage.setVisibility(View.GONE);
    }

    public void showQrCode(String content) {
        progressBar.setVisibility(View.GONE);
        qrCodeImage.setVisibility(View.VISIBLE);
        try {
            // If encoding fails the image view stays visible with whatever drawable it already
            // had.
            Bitmap bitmap = QrCodeHelper.INSTANCE.encodeQrCode(content, 300);
            qrCodeImage.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showResult(boolean success, String errorMessage) {
        progressBar.setVisibility(View.GONE);
        qrCodeImage.setVisibility(View.VISIBLE);
        // Both icons reuse the QR image view and replace the code. Only failure touches the amount
        // line: a blank message falls back to the generic failure string, so the amount is
        // overwritten in either failure case.
        if (success) {
            qrCodeImage.setImageResource(com.ixsalia.vip.R.drawable.icon_success);
        } else {
            qrCodeImage.setImageResource(com.ixsalia.vip.R.drawable.icon_error);
            if (StringUtils.isBlank(errorMessage)) {
                actualPayText.setText(com.ixsalia.db.R.string.pos_alipay_pay_fails);
            } else {
                actualPayText.setText(errorMessage);
            }
        }
    }
}
