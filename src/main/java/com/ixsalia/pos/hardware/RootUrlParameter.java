/*
 * Reads the debug flag and the server type from LQKVersion once, when the class is loaded.
 */
package com.ixsalia.pos.hardware;

import com.ixsalia.basic.LQKVersion;

public class RootUrlParameter {
    public @interface ServerType {
    }

    public static final boolean debugVersion = LQKVersion.isDebugVersion();
    @ServerType
    public static final int serverType;

    static {
        LQKVersion.isDebugVersion();
        serverType = LQKVersion.getServerType();
    }
}
