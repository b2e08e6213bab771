// Stand-in for the AMap geofence SDK (com.amap.api.fence), which isn't served by the registry.
package com.amap.api.fence;

import java.util.List;

public interface GeoFenceListener {
    /** errorCode 0 means the fence was added. */
    void onGeoFenceCreateFinished(List<GeoFence> geoFenceList, int errorCode, String customId);
}
