// Stand-in for the AMap geofence SDK (com.amap.api.fence), which isn't served by the registry.
package com.amap.api.fence;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.location.DPoint;

/** A round fence: centre and radius in metres. */
public class GeoFence implements Parcelable {

    /**
     * These fields are package-private and have no getters, so only this package can read a fence;
     * the AMap GeoFence exposes them through public getters such as getFenceId and getCustomId.
     */
    String fenceId;
    String customId;
    DPoint center;
    float radius;

    GeoFence(String fenceId, String customId, DPoint center, float radius) {
        this.fenceId = fenceId;
        this.customId = customId;
        this.center = center;
        this.radius = radius;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fenceId);
        dest.writeString(customId);
        dest.writeDouble(center.getLatitude());
        dest.writeDouble(center.getLongitude());
        dest.writeFloat(radius);
    }

    public static final Creator<GeoFence> CREATOR = new Creator<GeoFence>() {
        @Override
        public GeoFence createFromParcel(Parcel in) {
            String fenceId = in.readString();
            String customId = in.readString();
            DPoint center = new DPoint();
            center.setLatitude(in.readDouble());
            center.setLongitude(in.readDouble());
            return new GeoFence(fenceId, customId, center, in.readFloat());
        }

        @Override
        public GeoFence[] newArray(int size) {
            return new GeoFence[size];
        }
    };
}
