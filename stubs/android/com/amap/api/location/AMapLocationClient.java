// Stand-in for the AMap location SDK (com.amap.api.location), which isn't served by the registry.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

/**
 * Gets the device position from Android's LocationManager (gps and network providers) and hands
 * it to the listener on the main looper, with the address from Geocoder when one is found.
 * With no provider, permission or fix it keeps waiting for updates and delivers nothing.
 */
public class AMapLocationClient {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context context;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable lastKnown = new Runnable() {
        @Override
        public void run() {
            Location best = null;
            for (String provider : PROVIDERS) {
                try {
                    if (locationManager.isProviderEnabled(provider)) {
                        Location location = locationManager.getLastKnownLocation(provider);
                        if (location != null && (best == null || location.getTime() > best.getTime())) {
                            best = location;
                        }
                    }
                } catch (SecurityException | IllegalArgumentException e) {
                    // No permission or no such provider: wait for updates instead.
                }
            }
            if (best != null) {
                deliver(best);
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        stopLocation();
        started = true;
        for (String provider : PROVIDERS) {
            try {
                locationManager.requestLocationUpdates(provider, option.getInterval(), 0, updates, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                // No permission or no such provider: nothing arrives from it.
            }
        }
        handler.post(lastKnown);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(lastKnown);
        locationManager.removeUpdates(updates);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void deliver(Location location) {
        if (!started) {
            return;
        }
        AMapLocation result = toAMapLocation(location);
        if (option.isOnceLocation()) {
            stopLocation();
        }
        if (listener != null) {
            listener.onLocationChanged(result);
        }
    }

    private AMapLocation toAMapLocation(Location location) {
        AMapLocation result = new AMapLocation(location);
        // In this stub the code is always 0 and the info is always "success", and no failed fix
        // ever reaches the listener; the AMap SDK instead calls the listener with a nonzero error
        // code and error info when locating fails, for example when permission is missing.
        result.setErrorCode(0);
        result.setErrorInfo("success");
        if (Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    if (address.getMaxAddressLineIndex() >= 0) {
                        result.setAddress(address.getAddressLine(0));
                    }
                    result.setProvince(address.getAdminArea());
                    result.setCity(address.getLocality());
                    result.setDistrict(address.getSubLocality());
                }
            } catch (IOException | IllegalArgumentException e) {
                // No address service: the address stays "".
            }
        }
        return result;
    }
}
