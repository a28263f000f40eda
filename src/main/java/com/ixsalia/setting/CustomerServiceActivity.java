/*
 * Shows a customer-service screen with a custom title bar, a QR image and a tip line. The nested
 * holder inflates the layout into the window and binds the two views. onCreate then fills them,
 * choosing the image by the app variant read from the database helper.
 */
package com.ixsalia.setting;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.diamond.R;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.ViewUtils;
import com.ixsalia.ui.container.ActivityTitleBar;

public class CustomerServiceActivity extends ActivityRoot {
    private CustomerServiceViews serviceViews;
    private ActivityTitleBar titleBar;

    private static class CustomerServiceViews {
        public ImageView qrImage;
        public TextView tipText;

        public CustomerServiceViews(View rootView) {
            qrImage = (ImageView) ViewUtils.findView(rootView, com.ixsalia.vip.R.id.iv);
            tipText = (TextView) ViewUtils.findView(rootView, com.ixsalia.db.R.id.tv);
        }

        public static CustomerServiceViews inflateInto(Window window) {
            View root = View.inflate(window.getContext(), R.layout.activity_customer_service, null);
            window.setContentView(root);
            return new CustomerServiceViews(root);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom-title feature has to be requested before any content is set, so this comes
        // before inflateInto.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        serviceViews = CustomerServiceViews.inflateInto(getWindow());
        // Attached after the content is set so it can find the title views; both help buttons are
        // then hidden.
        titleBar = ActivityTitleBar.attachToActivity(this);
        titleBar.helpButton.setVisibility(View.GONE);
        titleBar.helpButton2.setVisibility(View.GONE);
        titleBar.titleText.setText(R.string.customer_service_title);
        serviceViews.tipText.setText(R.string.customer_service_qrcode_tip);
        // Variant "2" gets its own QR drawable; every other value falls back to the default image.
        if (RootApplication.getDbHelper().getAppVariant().equals("2")) {
            serviceViews.qrImage.setImageResource(R.drawable.customer_service_ade);
        } else {
            serviceViews.qrImage.setImageResource(R.drawable.customer_service);
        }
    }
}
