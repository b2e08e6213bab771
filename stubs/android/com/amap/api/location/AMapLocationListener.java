// Stand-in for the AMap location SDK (com.amap.api.location), which isn't served by the registry.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
