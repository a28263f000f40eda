/*
 * Stand-in for Baidu's location SDK (com.baidu.location), which no registry serves: the listener that
 * LocationClient calls with each fix.
 */
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);

    public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {
    }
}
