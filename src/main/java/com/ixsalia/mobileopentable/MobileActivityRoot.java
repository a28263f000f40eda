/*
 * Base activity for the mobile screens. On creation it removes the title bar, fixes the screen to
 * portrait and applies the screen-density adjustment from LayoutUtils. Subclasses set their own
 * layout after calling super.onCreate.
 */
package com.ixsalia.mobileopentable;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatActivity;

public class MobileActivityRoot extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is added, so this comes before any
        // subclass calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation();
        LayoutUtils.applyScreenDensity(this);
    }

    /**
     * Lets a subclass request no title and set its layout in one call; it must still run before
     * any content exists.
     */
    protected void setContentViewSetNoTitle(@LayoutRes int layoutResID) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutResID);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        super.setRequestedOrientation(requestedOrientation);
    }

    public void setRequestedOrientation() {
        // Sensor portrait lets the screen flip upside down with the device; the other branch uses
        // fixed portrait.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);//竖屏，可随传感器翻转
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
        }
    }

    public MobileActivityRoot getActivity() {
        return this;
    }
}
