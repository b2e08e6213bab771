/*
 * Gets one low-power location fix from the AMap SDK, shows it and stores it. Location configures a
 * single-shot client with this activity as listener, and onLocationChanged forwards each non-null
 * result to mHandler. There the string built by GDUtils is split into address, longitude and
 * latitude, shown in the text view, and saved through AccessClass together with province, city and
 * district. The address is then posted to dispatch/openTask on a worker thread.
 */
package com.example.user.tms1.UI;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.example.user.tms1.R;
import com.example.user.tms1.utils.AccessClass;
import com.example.user.tms1.utils.GDUtils;
import com.example.user.tms1.utils.OkhttpUtils;

public class GDLactionActivity extends AppCompatActivity implements AMapLocationListener {

	public AccessClass aClass=new AccessClass(GDLactionActivity.this);

	private TextView textView;
	private String Addrs,Longitude,Latitude,province,city,district;
	private String[] strMsg;

	// 声明AMapLocationClient类对象
	private AMapLocationClient locationClient = null;
	// 声明AMapLocationClientOption对象
	private AMapLocationClientOption locationOption = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gd_location);
		textView = (TextView) findViewById(R.id.text_map);
		Location();
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		// 定位回调监听
		if(aMapLocation != null) {
			// The result is handed to mHandler so the view updates and toasts run in its
			// dispatchMessage.
			Message message = mHandler.obtainMessage();
			message.obj = aMapLocation;
			message.what =1;
			mHandler.sendMessage(message);
		}
	}

	Handler mHandler=new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
				case 1: {
					try {
						AMapLocation location = (AMapLocation) msg.obj;
						String locationStr = GDUtils.getLocationStr(location, 1);
						// At least three comma-separated parts are expected; fewer throw inside
						// the try and show the failure toast, after the success toast above has
						// already been queued.
						strMsg = locationStr.split(",");
						Toast.makeText(GDLactionActivity.this,"定位成功",Toast.LENGTH_LONG).show();
						textView.setText("地址：" + strMsg[0] + "\n经    度：" + strMsg[1] + "\n纬    度：" + strMsg[2]);
						Addrs=strMsg[0];
						Longitude=strMsg[1];
						Latitude=strMsg[2];
						province=location.getProvince();
						city=location.getCity();
						district=location.getDistrict();
						aClass.saveAddrs(Addrs);//保存定位信息
						aClass.saveLongitude(Longitude);//保存定位经度信息
						aClass.saveLatitude(Latitude);//保存定位纬度信息
						aClass.saveprovince(province);//保存省
						aClass.savecity(city);//保存城市
						aClass.savedistrict(district);//保存区域
						new Thread(new Runnable() {
							@Override
							public void run() {
								// The address text is sent as the taskNo value.
								String param="{\"taskNo\":\""+Addrs+"\"}";
								OkhttpUtils.okHttp_postFromParameters("dispatch/openTask",param);
							}
						}).start();
					} catch (Exception e) {
						Toast.makeText(GDLactionActivity.this,"定位失败",Toast.LENGTH_LONG).show();
					}
				}
				break;
			}
		}
	};

	public void Location(){
		try {
			//初始化定位
			locationClient = new AMapLocationClient(this);
			//初始化定位参数
			locationOption = new AMapLocationClientOption();
			//设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
			locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);//定位方式
			locationClient.setLocationListener(this);//设置定位回调监听
			// Single-shot mode means one fix and one callback per startLocation call.
			locationOption.setOnceLocation(true);
			//设置定位参数
			locationClient.setLocationOption(locationOption);
			// 启动定位
			locationClient.startLocation();
			// Message 0 matches no case in dispatchMessage, so it has no effect.
			mHandler.sendEmptyMessage(0);
		}catch (Exception e){
			Toast.makeText(GDLactionActivity.this,"定位失败",Toast.LENGTH_LONG).show();
		}
	}

}
