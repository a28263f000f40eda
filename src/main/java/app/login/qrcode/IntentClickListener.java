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
        // True from interceptIntent ends the click here; the default handleIntent does nothing.
        if (interceptIntent(intent)){
            return;
        }
        handleIntent(intent);
    }

    /**
     * 当前是否拦截该intent
     * @return 为true，则拦截
     */
    protected boolean interceptIntent(Intent intent) {
        throw null;
    }

    /**
     * 当该intent不需要拦截的时候，
     * 该方法对intent进行处理
     */
    protected void handleIntent(Intent intent) {

    }
}
