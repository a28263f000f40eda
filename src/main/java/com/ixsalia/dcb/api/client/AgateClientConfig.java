/*
 * Supplies a ClientConfig that is always enabled and names one fixed controller class, both held
 * in static fields that nothing here changes.
 */
package com.ixsalia.dcb.api.client;

import lib.agate.dcb.api.config.ClientConfig;

public class AgateClientConfig implements ClientConfig {

    private static boolean enabled = true;

    private static String controllerClassName = "com.ixsalia.agate.controller.ClientGet";

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String getControllerClassName() {
        return controllerClassName;
    }
}
