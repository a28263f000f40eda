/*
 * Fetches a QR image on a background thread and shows it through a QrCodeView. Before the work
 * starts it shows loading and clears the image. The background step saves the image for the URL
 * into the given path, sized at 250dp converted to pixels. On completion it hides loading and
 * decodes the saved file into a drawable. execute takes the URL first and the save path second.
 */
package com.ixsalia.binding;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.ixsalia.pos.ShopQrCodeUtil;
import com.ixsalia.util.barcode.qrcode.QrCodeHelper;
import com.ixsalia.util.device.DisplayUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class QrCodeTask extends AsyncTask<String,Void,Boolean> {
    private Context context;
    private QrCodeView callback;

    public QrCodeTask(Context context,QrCodeView qrCodeView) {
        this.context = context;
        this.callback = qrCodeView;
    }
    @Override
    protected Boolean doInBackground(String... strings) {
        String qrCodeUrl = strings[0];
        String directory = strings[1];
        // An empty or null URL skips the download and returns false, so onPostExecute only hides
        // loading.
        if (TextUtils.isEmpty(qrCodeUrl)) {
            return false;
        }
        return QrCodeHelper.INSTANCE.saveQrCodeFromUrl(qrCodeUrl, directory,   DisplayUtil.instance.dp2px(context,250.0F));
    }
    @Override
    protected void onPreExecute() {
        callback.showLoading();
        callback.setQrCode(null);
    }
    @Override
    protected void onPostExecute(Boolean result) {
        // When the view reports inactive, all UI work is skipped, including hiding loading.
        if(context==null||!callback.isActive()){
            return;
        }
        callback.hideLoading();
        if(result==true){
            // Reads the image back from ShopQrCodeUtil.getShopQrCodePath rather than from the
            // directory parameter, so callers must pass that same path.
            callback.setQrCode(new BitmapDrawable(context.getResources(),loadBitmap(ShopQrCodeUtil.getShopQrCodePath(context))));
        }

    }
    /**
     * Returns null for a null path, a missing file, or a failed open or close; if decodeStream
     * cannot decode the data it returns null as well.
     */
    @Nullable
    private Bitmap loadBitmap(String url) {
        Bitmap bm = null;
        if (url == null) return null;
        File image = new File(url);
        if (!image.exists())
            return null;
        InputStream is;
        try {
            is = new FileInputStream(image);
        } catch (IOException e) {
            return null;
        }
        try {
            bm = BitmapFactory.decodeStream(is);
        } catch (Throwable t) {
            try {
                is.close();
            } catch (Throwable ignored) {
            }
            // Decode errors, such as running out of memory, are rethrown after the stream is
            // closed, so they reach onPostExecute's caller.
            throw t;
        }
        try {
            is.close();
        } catch (IOException e) {
            return null;
        }

        return bm;

    }
}
