/*
 * Contract for a settings section: saving, a readiness check and binding to a title bar.
 */
package com.ixsalia.pos.settings;

import com.ixsalia.ui.container.ActivityTitleBar;

public interface SettingsSection {
    void save();

    void bindContainer(ActivityTitleBar actionView);

    boolean isReady();
}
