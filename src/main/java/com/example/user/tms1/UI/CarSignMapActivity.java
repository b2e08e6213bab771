/*
 * Shows a map centred on the device's own position with the location dot enabled. The MapView has
 * its own lifecycle, so every activity callback, from create with the saved bundle to destroy, is
 * forwarded to it.
 */
package com.example.user.tms1.UI;

import android.os.Bundle;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.example.user.tms1.R;
import com.example.user.tms1.casutils.BaseTitleBarActivity;

public class CarSignMapActivity extends BaseTitleBarActivity {
    MapView mMapView = null;
    AMap aMap;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_sign_map);
        initTitleBarView(true,"位置详情");
        mMapView = (MapView)findViewById(R.id.map);
        // The map view must receive the saved-state bundle before getMap is called.
        mMapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mMapView.getMap();
        }

        //小蓝点
        MyLocationStyle myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
        // Location updates for the dot are requested every 2000 ms.
        myLocationStyle.interval(2000);
        aMap.setMyLocationStyle(myLocationStyle);//设置定位蓝点的Style
        aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。

        // Zooms to level 15 without animation.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(15));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Forwarded after the activity's own onDestroy so the map releases its resources.
        mMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }
}
