package app.login.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ixsalia.track.util.TrackViewHelper;

public class IntentClickListener implements View.OnClickListener {

    protected Activity activity;
    protected Intent intent;

    public IntentClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        TrackViewHelper.trackViewOnClick(v);
        // A fresh Intent is made on every click and kept in the field for subclasses.
        intent = new Intent();
        // False from canProceed ends the click here; the default onProceed does nothing.
        if (!canProceed(intent)){
            return;
        }
        onProceed(intent);
    }

    /**
     * 当前是否放行该intent
     * @return 为true，则放行
     */
    protected boolean canProceed(Intent intent) {
        throw null;
    }

    /**
     * 当该intent放行的时候，
     * 该方法对intent进行处理
     */
    protected void onProceed(Intent intent) {

    }
}
