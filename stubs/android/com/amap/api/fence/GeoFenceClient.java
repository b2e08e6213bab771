// Stand-in for the AMap geofence SDK (com.amap.api.fence), which isn't served by the registry.
package com.amap.api.fence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.DPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Round fences watched with the device position that AMapLocationClient delivers. When the position enters (event 1) or
 * leaves (event 2) a fence and the activate action has that bit, the broadcast of
 * createPendingIntent is sent with the extras "event", "customId", "fenceid" and "fence".
 * A first fix outside a fence sends nothing, and the stayed event (4) is never sent.
 */
public class GeoFenceClient {

    private static final int GEOFENCE_IN = 1;
    private static final int GEOFENCE_OUT = 2;

    private final Context context;
    private final AMapLocationClient positions;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<GeoFence> fences = new ArrayList<>();
    private final List<Integer> states = new ArrayList<>();
    private int activateAction = GEOFENCE_IN;
    private GeoFenceListener listener;
    private String action;
    private boolean watching;

    public GeoFenceClient(Context context) {
        this.context = context;
        positions = new AMapLocationClient(context);
    }

    public int getActivateAction() {
        return activateAction;
    }

    /** Bits: 1 = in, 2 = out, 4 = stayed. */
    public void setActivateAction(int activateAction) {
        this.activateAction = activateAction;
    }

    public void setGeoFenceListener(GeoFenceListener listener) {
        this.listener = listener;
    }

    public void addGeoFence(DPoint center, float radius, final String customId) {
        GeoFence fence = new GeoFence(String.valueOf(fences.size() + 1), customId, center, radius);
        fences.add(fence);
        states.add(0);
        final List<GeoFence> created = new ArrayList<>();
        created.add(fence);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGeoFenceCreateFinished(created, 0, customId);
                }
            }
        });
        startWatching();
    }

    public PendingIntent createPendingIntent(String action) {
        this.action = action;
        startWatching();
        return PendingIntent.getBroadcast(context, 0, fenceIntent(), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** Removes every fence and stops watching the position. */
    public void removeGeoFence() {
        fences.clear();
        states.clear();
        watching = false;
        positions.stopLocation();
    }

    private Intent fenceIntent() {
        return new Intent(action).setPackage(context.getPackageName());
    }

    private void startWatching() {
        if (watching) {
            return;
        }
        watching = true;
        positions.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                check(location);
            }
        });
        positions.startLocation();
    }

    private void check(Location location) {
        // Until there is a pending intent no event can be sent, so the state is left unknown.
        if (action == null) {
            return;
        }
        for (int i = 0; i < fences.size(); i++) {
            GeoFence fence = fences.get(i);
            float[] distance = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                    fence.center.getLatitude(), fence.center.getLongitude(), distance);
            int state = distance[0] <= fence.radius ? GEOFENCE_IN : GEOFENCE_OUT;
            int old = states.get(i);
            states.set(i, state);
            if (state != old && (state == GEOFENCE_IN || old != 0) && (activateAction & state) != 0) {
                send(fence, state);
            }
        }
    }

    private void send(GeoFence fence, int event) {
        Bundle bundle = new Bundle();
        bundle.putInt("event", event);
        bundle.putString("customId", fence.customId);
        bundle.putString("fenceid", fence.fenceId);
        bundle.putParcelable("fence", fence);
        Intent intent = fenceIntent().putExtras(bundle);
        try {
            // The pending intent is immutable, so the extras go into it rather than into a fill-in.
            PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT).send();
        } catch (PendingIntent.CanceledException e) {
            // Cancelled by the app: nothing to deliver to.
        }
    }
}
