/*
 * Records a menu click as one track event named by the caller, without properties.
 */
package app.common.analytics;

import android.content.Context;

import com.ixsalia.track.TrackManager;

/**
 * 菜单操作埋点：把一次点击记成一条没有属性的事件。
 */
public class Analytics {

    public static void onEvent(Context context, String eventName) {
        TrackManager.INSTANCE.track(eventName, null);
    }
}
