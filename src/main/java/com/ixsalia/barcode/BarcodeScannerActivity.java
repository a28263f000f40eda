/*
 * Shows a camera barcode scanner. The first code it decodes is written as text through
 * RootApplication.getDbHelper().setScanResult, and then the screen finishes without setting an
 * activity result. The camera runs only between onResume and onPause, and a button toggles the
 * torch.
 */
package com.ixsalia.barcode;

import android.os.Bundle;
import android.view.View;

import com.google.zxing.Result;
import com.ixsalia.basic.RootApplication;
import com.ixsalia.infrastructure.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class BarcodeScannerActivity extends ActivityRoot {

    private ZXingScannerView scannerView;
    private boolean flashOn;
    private ZXingScannerView.ResultHandler resultListener = new ZXingScannerView.ResultHandler() {
        @Override
        public void handleResult(Result result) {
            // The preview is resumed before the text is stored and the screen closes, because the
            // scanner view stops delivering frames after a result until this is called.
            scannerView.resumeCameraPreview(resultListener);
            RootApplication.getDbHelper().setScanResult(result.getText());
            finish();
        }
    };

    private void toggleFlash() {
        // flashOn tracks the torch state itself and starts false, so the first tap turns the torch
        // on.
        flashOn = !flashOn;
        scannerView.setFlash(flashOn);
    }

    @Override
    public void onCreate(Bundle saved) {
        super.onCreate(saved);
        setContentViewSetNoTitle(R.layout.activity_barcode_scanner);
        scannerView = (ZXingScannerView) findViewById(R.id.scannerView);
        scannerView.setResultHandler(resultListener);
        findViewById(R.id.light).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                toggleFlash();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        scannerView.stopCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is set again on every resume, before the camera starts, so a result arriving
        // after a pause still reaches resultListener.
        scannerView.setResultHandler(resultListener);
        scannerView.startCamera();
    }
}
