/*
 * Stand-in for Baidu's geofence SDK (com.baidu.geofence), which no registry serves. The code only
 * removes fences and never adds one through this client, so removal has nothing to drop.
 */
package com.baidu.geofence;

public class GeoFenceClient {
    public void removeGeoFence() {
        // no fence was added through this client
    }
}
