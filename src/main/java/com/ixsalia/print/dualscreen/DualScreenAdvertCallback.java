/*
 * Handles the server reply to the advert on/off request sent from the settings screen. When a
 * reply arrives, it flips the activity's advertEnabled, stores the new value in shop settings and
 * advert preferences, and refreshes the toggles. It then swaps the fragment and drives the
 * presentation and the advert manager to match.
 */
package com.ixsalia.print.dualscreen;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.dualscreenadvert.AdvertManage;
import com.ixsalia.dualscreenadvert.network.LqkAdvertNetWorkResponse;
import com.ixsalia.dualscreenadvert.network.ResponseObserver;
import com.ixsalia.dualscreenadvert.utils.AdvertPreferences;

import org.jetbrains.annotations.NotNull;

class DualScreenAdvertCallback extends ResponseObserver<Object> {
    final DualScreenSettingsActivity activity;
    final AdvertManage advertManager;

    DualScreenAdvertCallback(DualScreenSettingsActivity activity, AdvertManage advertManager) {
        this.activity = activity;
        this.advertManager = advertManager;
    }

    @Override
    public void onResult(@NotNull LqkAdvertNetWorkResponse<Object> objectLqkAdvertNetWorkResponse) {
        // The request was sent with the old value, so this flip makes the stored state follow the
        // confirmed change.
        activity.advertEnabled = !activity.advertEnabled;
        AppConfiguration.ShopSettingsHolder().setPlayDualScreenAdvert(activity.advertEnabled);
        AdvertPreferences.INSTANCE.putBoolean("playDualScreenAdvert", activity.advertEnabled, true);
        activity.refreshToggles();
        if (activity.advertEnabled) {
            activity.replaceFragment(2);
            if (DualScreenPresentation.getInstance() != null) {
                DualScreenPresentation.AdvertController controller = DualScreenPresentation.getInstance().getController();
                controller.stopRotation();
                controller.showDefaultAdvert();
            }
            advertManager.resume();

        } else {
            if (DualScreenPresentation.getInstance() != null) {
                // The default advert time is read before the manager is stopped, and the helper is
                // closed as soon as the value is read.
                PreferenceManager2 preferenceManager = new PreferenceManager2(activity.getActivity());
                String defaultAdvertTime = preferenceManager.getDefaultAdvertTime();
                preferenceManager.close();

                advertManager.stop();
                DualScreenPresentation.getInstance().getController().showMainPageOnly();
                DualScreenPresentation.getInstance().getController().startAdvert(defaultAdvertTime);
                // An IllegalArgumentException from this call is only printed, so the fragment
                // switch below still runs.
                try {
                    advertManager.requireExperienceBusiness().stopTimer();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            } else {
                advertManager.stop();
            }
            activity.replaceFragment(1);
        }
    }
}
