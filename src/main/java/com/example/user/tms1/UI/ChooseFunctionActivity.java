/*
 * Main menu shown after login. It routes each tile tap to another screen and shows extra tiles for
 * one driver type. On start it also asks the server for the driver's task and starts or notifies
 * the location service. onCreate reads driverType from the intent, wires the listeners, then posts
 * dispatch/task. A non-empty dataList starts MyLocalService, or broadcasts TaskStartLocal to it if
 * it is already running. Back moves the task to the background, and logout clears the login flags,
 * stops the service and kills the process.
 */
package com.example.user.tms1.UI;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.example.user.tms1.MyLocalService;
import com.example.user.tms1.R;
import com.example.user.tms1.bean.TaskBean;
import com.example.user.tms1.cas.ContactsListActivity;
import com.example.user.tms1.cas.CredentialsActivity;
import com.example.user.tms1.cas.EventActivity;
import com.example.user.tms1.cas.FakuanActivity;
import com.example.user.tms1.cas.NoticeActivity;
import com.example.user.tms1.cas.Task1Activity;
import com.example.user.tms1.cas.WageActivity;
import com.example.user.tms1.casBaozhang.MyStatementActivity;
import com.example.user.tms1.utils.AccessClass;
import com.example.user.tms1.utils.AppUtils;
import com.example.user.tms1.utils.CallBack;
import com.example.user.tms1.utils.OkhttpUtils;
import com.example.user.tms1.zxing.activity.CaptureActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.List;

public class ChooseFunctionActivity extends AppCompatActivity implements View.OnClickListener {
	private static String TAG = "Ts----";

    private BottomNavigationView mNavigationView;
    public AccessClass aClass = new AccessClass(this);
	/**
	 * Read from the launching intent; init calls equals on it, so a launch without the driverType
	 * extra throws NullPointerException there.
	 */
	private String driverType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choosefunction_view);
		Intent intent = getIntent();
		driverType = intent.getStringExtra("driverType");
		init();
		startLocalService();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Logs the screen size in pixels; it has no effect on the layout.
		Log.e(TAG, "Ts display is"+dm.widthPixels+"*"+dm.heightPixels);
	}

	private void init() {
		findViewById(R.id.btn_Myfunction).setOnClickListener(this);
		findViewById(R.id.btn_Mytrail).setOnClickListener(this);
		findViewById(R.id.btn_Car_entrance).setOnClickListener(this);
		findViewById(R.id.btn_Receive_key).setOnClickListener(this);
		findViewById(R.id.btn_Loading_done).setOnClickListener(this);
		findViewById(R.id.btn_user).setOnClickListener(this);
		findViewById(R.id.btn_outLogin).setOnClickListener(this);
		findViewById(R.id.btn_changePW).setOnClickListener(this);
		findViewById(R.id.diao_pai_ll).setOnClickListener(this);
		findViewById(R.id.error_report_ll).setOnClickListener(this);
		findViewById(R.id.ll_pass_card).setOnClickListener(this);
		findViewById(R.id.ll_pass_card_own).setOnClickListener(this);
		// Only for this driver type are the three extra rows shown, the two mission rows hidden
		// and the extra buttons given listeners; for other types those buttons never reach
		// onClick.
		if (driverType.equals("自有司机")) {
			LinearLayout ll1 = (LinearLayout) findViewById(R.id.liner_layout_01);
			LinearLayout ll2 = (LinearLayout) findViewById(R.id.liner_layout_02);
			LinearLayout ll3 = (LinearLayout) findViewById(R.id.liner_layout_05);
			ll1.setVisibility(View.VISIBLE);
			ll2.setVisibility(View.VISIBLE);
			ll3.setVisibility(View.VISIBLE);
			findViewById(R.id.mission_ll).setVisibility(View.GONE);
			findViewById(R.id.my_mission_ll).setVisibility(View.GONE);


			findViewById(R.id.btnCostReport).setOnClickListener(this);
			findViewById(R.id.btnEvent).setOnClickListener(this);
			findViewById(R.id.btnAccount).setOnClickListener(this);
			findViewById(R.id.btnNotice).setOnClickListener(this);
			findViewById(R.id.btnWages).setOnClickListener(this);
			findViewById(R.id.btnAddresslist).setOnClickListener(this);
			findViewById(R.id.btnFakuan).setOnClickListener(this);
			findViewById(R.id.btnZhengjian).setOnClickListener(this);
			findViewById(R.id.ll_add_round_trip).setOnClickListener(this);
		}

	}

	@Override
	public void onClick(View v) {
		// The checks are independent ifs without else; each compares a different id, so at most
		// one branch runs for a given view.
		if (v.getId() == R.id.ll_add_round_trip) {
			Intent intent = new Intent(this, CaptureActivity.class);
			// Tells the scanner screen, through the ActivityName extra, which screen requested it.
			intent.putExtra("ActivityName", "PassCardActivity");
			startActivity(intent);
		}
		if (v.getId() == R.id.ll_pass_card || v.getId() == R.id.ll_pass_card_own) {
			startActivity(new Intent(this,PassCardActivity.class));
		}
		if (v.getId() == R.id.btn_Myfunction) {
			startActivity(new Intent(this,MyMissionActivity.class)); //我的任务按钮
		}
		if (v.getId() == R.id.btn_Mytrail) {
			startActivity(new Intent(this,MyTrajectoryActivity.class)); //我的足迹按钮
		}
		if (v.getId() == R.id.btn_Car_entrance) {  //进厂报道按钮
			startActivity(new Intent(this,CarEntryActivity.class));
		}
		if (v.getId() == R.id.btn_Receive_key) {
			startActivity(new Intent(this,DrawKeyActivity2.class));
		}
		if (v.getId() == R.id.btn_Loading_done) {
			startActivity(new Intent(this,FreightDoneActivity.class)); //中转发运 按钮
		}
		if (v.getId() == R.id.btn_user) { //个人信息 按钮
			startActivity(new Intent(this,InformaticaActivity.class));
		}

		if (v.getId() == R.id.btn_outLogin) {
			ExieLogin();   //退出登录
		}
		if (v.getId() == R.id.btn_changePW) {
			startActivity(new Intent(this,FragmentPassWordActivity.class));  //修改密码
		}

		if (v.getId() == R.id.btnCostReport) {
			startActivity(new Intent(this,Task1Activity.class));
		}
		if (v.getId() == R.id.btnEvent) {
			startActivity(new Intent(this,EventActivity.class));
		}
		if (v.getId() == R.id.btnAccount) {
			startActivity(new Intent(this,MyStatementActivity.class));
		}
		if (v.getId() == R.id.btnNotice) {
			startActivity(new Intent(this,NoticeActivity.class));
		}
		if (v.getId() == R.id.btnWages) {
			startActivity(new Intent(this,WageActivity.class));
		}
		if (v.getId() == R.id.btnAddresslist) {
			startActivity(new Intent(this,ContactsListActivity.class));
		}
		if (v.getId() == R.id.diao_pai_ll) {
			startActivity(new Intent(this, TakeCarDispatchActivity.class));
		}
		if (v.getId() == R.id.error_report_ll) {
			startActivity(new Intent(this, ErrorReportActivity.class));
		}
		if (v.getId() == R.id.btnFakuan) {
			startActivity(new Intent(this, FakuanActivity.class));
		}
		if (v.getId() == R.id.btnZhengjian) {
			startActivity(new Intent(this, CredentialsActivity.class));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sends the whole task to the background instead of finishing, so this menu and the
		// process stay alive; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void ExieLogin(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("退出登录") .setIcon(R.mipmap.ic_launcher).setMessage("是否确认退出？") .setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Both flags are saved as the string "false", so the next launch asks for
						// the password instead of logging in automatically.
						aClass.saveUserAutoLogin("false");//退出登录后，允许用户切换为手动输入密码登录
						aClass.saveUserReLogin("false");
						// The service is looked up by its class-name string and stopped only if it
						// is running.
						if(AppUtils.isServiceWork(ChooseFunctionActivity.this,"com.example.user.tms1.MyLocalService")){
							stopService(new Intent(ChooseFunctionActivity.this,MyLocalService.class));
						}

						//获取Pid
						int pid = android.os.Process.myPid();
						//结束进程
						android.os.Process.killProcess(pid);
						// Runs after killProcess as a second way to end the process; nothing after
						// the logout reaches the UI again.
						System.exit(0);
					}
				}).setNegativeButton("取消",null);
				//创建对话框
				AlertDialog MyDialog = builder.create();
				MyDialog.show();//让浮动框显示出来
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Despite its name, the method first posts the task request; the service starts only from the
	 * success callback.
	 */
	private void startLocalService(){
		String account = aClass.getUserAccount();
		String url = "dispatch/task";
		String param = "{\"driverTelphone\":\""+account+"\",\"guid\":\""+aClass.getGuid()+"\",\"mobile\":\""+account+"\"}";
		OkhttpUtils.postFromParameters(url, param,TaskBean.class, new CallBack<TaskBean>() {
			@Override
			public void onStart() {

			}

			@Override
			public void onEnd() {

			}

			@Override
			public void onSuccess(TaskBean bean) {
				//获取dataList中的信息
				//当Data都为null 是还没有领取车钥匙  Data有数据则是领取了车钥匙，跳转状态也分情况
				List<TaskBean.DataListBean> dataList = bean.getDataList();
				if (dataList != null && dataList.size() > 0){   // size的调用一定要保证 dataList不为空
					//已领取车钥匙  启动定位
					if(AppUtils.isServiceWork(ChooseFunctionActivity.this,"com.example.user.tms1.MyLocalService")) {
						sendBroadcast(new Intent("com.example.user.tms1.TaskStartLocal"));
					}else{
						// A null or empty dataList skips this branch, so no location tracking
						// starts without a task.
						startService(new Intent(ChooseFunctionActivity.this,MyLocalService.class));
					}
				}
			}

			@Override
			public void onFailed(Exception e) {

			}
		});

	}
}
