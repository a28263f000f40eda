package app.pay.tracking;

import android.content.Context;

import com.ixsalia.track.TrackManager;

import org.json.JSONObject;

/**
 * Records a press of a named button (the product dialog's save buttons) as a "ButtonClick" track
 * event with the button's label and the screen it was pressed on.
 */
public final class ButtonTracker {
    private ButtonTracker() {
    }

    public static void trackButton(Context context, String button) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("button", button);
            properties.put("page", context == null ? "" : context.getClass().getSimpleName());
            TrackManager.INSTANCE.track("ButtonClick", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
