/*
 * Shows a finished loading task fetched from the server and sends the driver's confirmation with
 * an evaluation. On create, a worker thread posts to loadingTask/finishLoading and stores the
 * reply in Str_done, then runnableUi, posted to the main thread, fills the text fields and the
 * evaluation spinner from it. Choosing an evaluation of three characters or fewer reveals a
 * checklist built from the same reply's eContents. Confirming the dialog runs EnterDone on another
 * worker thread, which posts to loadingTask/truckConfirm, and results come back through mHandler,
 * which shows a toast and closes the screen on success.
 */
package com.example.user.tms1.UI;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.example.user.tms1.R;
import com.example.user.tms1.utils.AccessClass;
import com.example.user.tms1.utils.List_FreightDone;
import com.example.user.tms1.utils.OkhttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreightDoneActivity extends AppCompatActivity implements  View.OnClickListener{
	private Handler handler = null;
	/**
	 * Supplies the stored account (mobile) and guid used in both request bodies.
	 */
	public AccessClass aClass = new AccessClass(this);
	private EditText othor;
	private Spinner spinner;
	private ArrayAdapter<String> arr_adapter;
	/**
	 * Str_done holds the raw server reply; Str_Id and Str_vehicleLaneNo are copied from it in
	 * FreightDoneActivity.FreshView, Str_evaluate is set by the spinner, and sendDone sends all
	 * three.
	 */
	private String Str_done,Str_evaluate,Str_Id,Str_vehicleLaneNo;
	private List<String> data_list;
	private ArrayList listData= new ArrayList();;
	private List_FreightDone listItemAdapter;
	private ListView list;
	private LinearLayout ListLin;//布局View
	/**
	 * True while the checklist is visible; EnterDone then requires at least one checked row or
	 * extra text before sending.
	 */
	private boolean showList=false;
	private String sendStr="";

	//创建Ui更新线程
	Runnable runnableUi = new Runnable() {
		@Override
		public void run() {
			//更新界面
			try {
				// Any flag other than "0" counts as success; a reply with no flag gives an empty
				// optString, which is not "0", so it also goes to FreshView.
				JSONObject jsonObject = new JSONObject(Str_done);
				if(!jsonObject.optString("flag").equals("0")) {
					FreshView();//更新界面
				}else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(FreightDoneActivity.this,jsonObject.optString("errorMessage"),Toast.LENGTH_SHORT).show();
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.freight_done_view);
		// Created on the main thread, so runnableUi posted from the loading thread runs where
		// views may be touched.
		handler=new Handler();
		init();//初始化列表
		// Runs after init so the views and spinner already exist when FreshView fills them.
		LoadData();//线程刷新

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View view) {
		if(view.getId()==R.id.btn_enter){
			EnterAction();//装车完毕提交
		}
		if(view.getId()==R.id.btn_cancel){
			CancelAction();//取消 退出界面
		}
		if(view.getId()==R.id.btn_Back){
			finish();
		}
	}
	private void init() {
		listData= new ArrayList();
		list = (ListView) findViewById(R.id.list_LookList);
		ListLin = (LinearLayout) findViewById(R.id.ListLiner);
		othor=(EditText)findViewById(R.id.done_number);
		spinner = (Spinner) findViewById(R.id.spinner_attention);
		findViewById(R.id.btn_enter).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.btn_Back).setOnClickListener(this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}
	private void LoadData(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message_Done();//获取服务器信息
				// Posted only after Message_Done returns, so Str_done is set when runnableUi reads
				// it.
				handler.post(runnableUi);//更新界面
			}

		}).start();
	}
	private void Message_Done(){
		String phone=aClass.getUserAccount();
		String param="{\"guid\":\""+aClass.getGuid()+"\",\"mobile\":\""+phone+"\"}";
		Str_done= OkhttpUtils.okHttp_postFromParameters("loadingTask/finishLoading",param);
	}
	private void FreshView(){
		try{
			JSONObject jsonObject = new JSONObject(Str_done);
			// Every value is read before any view is set, so one missing key throws before
			// anything is shown, and the catch below disables the Enter button.
			String createdate = jsonObject.getJSONObject("entity").getString("createdate");
			String id = jsonObject.getJSONObject("entity").getString("id");
			String carName = jsonObject.getJSONObject("entity").getString("carName");
			String truckLaneNo = jsonObject.getJSONObject("entity").getString("truckLaneNo");
			String vehicleLaneNo = jsonObject.getJSONObject("entity").getString("vehicleLaneNo");
			String carriersName = jsonObject.getJSONObject("entity").getString("carriersName");
			String truckDriverName = jsonObject.getJSONObject("entity").getString("truckDriverName");
			String keyNum = jsonObject.getJSONObject("entity").getString("keyNum");
			String outDate = jsonObject.getJSONObject("entity").getString("outDate");
			String carNum = jsonObject.getJSONObject("entity").getString("carNum");
			String driverName = jsonObject.getJSONObject("entity").getString("driverName");
			String driverTelphone = jsonObject.getJSONObject("entity").getString("driverTelphone");
			String realCarNum = jsonObject.getJSONObject("entity").getString("realCarNum");
			String remark = jsonObject.getJSONObject("entity").getString("remark");
			JSONArray jsonArray = jsonObject.getJSONObject("entity").getJSONArray("evaluates");
			// Kept in fields because sendDone needs them later, after the reply is parsed again
			// elsewhere.
			Str_Id=id;
			Str_vehicleLaneNo=vehicleLaneNo;
			((TextView) findViewById(R.id.done_time)).setText(createdate);
			((TextView) findViewById(R.id.done_carname)).setText(carName);//车
			((TextView) findViewById(R.id.done_carline)).setText(truckLaneNo);
			((TextView) findViewById(R.id.done_car_commercialline)).setText(vehicleLaneNo);
			((TextView) findViewById(R.id.done_car_responsibility_merchant)).setText(carriersName);//负责商
			((TextView) findViewById(R.id.done_loadingUser)).setText(truckDriverName);
			((TextView) findViewById(R.id.done_drawKey)).setText(keyNum);//提钥匙签字
			((TextView) findViewById(R.id.done_drawKeyTime)).setText(outDate);//提钥匙签字时间
			((TextView) findViewById(R.id.done_mustNumber)).setText(carNum);
			((TextView) findViewById(R.id.done_carName)).setText(driverName);//司机名称
			((TextView) findViewById(R.id.done_carIphone)).setText(driverTelphone);//联系电话
			((TextView) findViewById(R.id.done_carNumber)).setText(realCarNum);
			((TextView) findViewById(R.id.done_acction)).setText(remark);
			data_list=new ArrayList<>();
			// An empty evaluates array gives the spinner a single placeholder entry so it is never
			// empty.
			if(jsonArray.length()==0){
				data_list.add("数据字典维护");
				SpinnerView();//加载列表
			}else{
				for (int i = 0; i < jsonArray.length(); i++) {
					data_list.add(jsonArray.getString(i));
					// The adapter is rebuilt after every added item; after the last pass it holds
					// the whole list.
					SpinnerView();//加载列表
				}
			}
		}catch(JSONException e){
			findViewById(R.id.btn_enter).setEnabled(false);
			e.printStackTrace();
		}
	}
	private void showList(){
		// A fresh list and adapter replace the previous ones each time the checklist is revealed.
		listData= new ArrayList();
		try{
			JSONObject jsonObject = new JSONObject(Str_done);
			JSONArray jsonArray = jsonObject.getJSONObject("entity").getJSONArray("eContents");
			HashMap<String,Object> listItem = new HashMap<>();
			for (int i = 0; i < jsonArray.length(); i++) {
				String s=jsonArray.getString(i);
				listData.add(s);
			}
		}catch(JSONException e){
			// A reply without entity.eContents disables submission; the adapter is still set, with
			// whatever rows were read.
			findViewById(R.id.btn_enter).setEnabled(false);
			e.printStackTrace();
		}
		listItemAdapter=new List_FreightDone(FreightDoneActivity.this,listData);
		list.setAdapter(listItemAdapter);

	}

	private void SpinnerView() {
		//适配器
		arr_adapter= new ArrayAdapter<String>(FreightDoneActivity.this, android.R.layout.simple_spinner_item, data_list);
		//动态数组数据适配器
		arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(arr_adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				//获取选择项的值
				Str_evaluate = (String) adapterView.getItemAtPosition(i);
				// The choice is made by length alone: a two-character choice shows and fills the
				// checklist, while a four-character one hides it and clears showList.
				if(Str_evaluate.length()<=3){
					showList=true;
					ListLin.setVisibility(View.VISIBLE);
					showList();//加载列表
					// Called after showList sets the adapter, since the height is taken from the
					// adapter's rows.
					setListViewHeightBaseOnChild(list);
				}else{
					showList=false;
					ListLin.setVisibility(View.GONE);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				Toast.makeText(FreightDoneActivity.this, "你没有选择任何选项:", Toast.LENGTH_LONG).show();
			}
		});

	}
	/**
	 * Sets the ListView's height to the sum of every row's measured height plus the dividers
	 * between them, e.g. three rows of 50px with 2px dividers give 150 + 2 × 2 = 154px.
	 */
	private void setListViewHeightBaseOnChild(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	private void EnterAction(){
		AlertDialog.Builder builder = new AlertDialog.Builder(FreightDoneActivity.this);
		builder.setTitle("装车完毕")
				.setIcon(R.mipmap.ic_launcher)
				.setMessage("是否确认已装车完毕")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The submit request runs off the main thread; its outcome reaches the UI
						// only through mHandler.
						new Thread(new Runnable() {
							@Override
							public void run() {
								EnterDone();
							}
						}).start();
					}
				})
				.setNegativeButton("取消", null);
		builder.create().show();
	}
	private void CancelAction(){

		finish();
	}

	private void EnterDone(){
		// Cleared on every attempt so a retry does not append to the previous text.
		sendStr="";
		if(showList){
			HashMap state = listItemAdapter.state;
			String Othor=othor.getText().toString();
			// Rows whose index maps to a non-null entry in the adapter's state map are joined with
			// "&": if rows 0 and 2 are "A" and "C" and the extra text is "X", sendStr becomes
			// "A&C&X".
			for (int i=0;i<listItemAdapter.getCount();i++) {
				System.out.println("state.get(" + i + ")==" + state.get(i));
				if (state.get(i) != null) {
					String item = (String) listItemAdapter.getItem(i);//获得当前选中项
					if(sendStr.equals("")){
						sendStr=sendStr+item;
					}else{
						sendStr=sendStr+"&"+item;
					}
				}
			}
			if(!Othor.equals("")){
				if(sendStr.equals("")){
					sendStr=sendStr+Othor;
				}else{
					sendStr=sendStr+"&"+Othor;
				}
			}
			// Nothing checked and no extra text sends message 2, a prompt toast, and no request.
			if(sendStr.equals("")){
				mHandler.sendEmptyMessage(2);
			}else {
				sendDone();
			}
		}else{
			// With the checklist hidden, the evaluation is sent with an empty eContent.
			sendDone();
		}

	}
	private void sendDone(){
		String userAccount = aClass.getUserAccount();
		// JSONObject.quote escapes sendStr and adds its quotes; the other values are placed
		// between literal quotes as they are.
		String param="{\"guid\":\""+aClass.getGuid()+"\",\"mobile\":\""+userAccount
				+"\",\"id\":\""+Str_Id
				+"\",\"vehicleLaneNo\":\""+Str_vehicleLaneNo
				+"\",\"evaluate\":\""+Str_evaluate
				+"\",\"eContent\":"+JSONObject.quote(sendStr)+"}";
		String response= OkhttpUtils.okHttp_postFromParameters("loadingTask/truckConfirm",param);
		try {
			JSONObject jsonObject = new JSONObject(response);
			// A reply with flag "0" or one that fails to parse sends no message, so the screen
			// stays open with no feedback.
			if(!jsonObject.optString("flag").equals("0")) {
				mHandler.sendEmptyMessage(1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Built while the activity is constructed on the main thread, so messages sent from worker
	 * threads are handled there: 1 means success, 2 means nothing to send.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					ViewReLoad();//刷新界面
					Toast.makeText(FreightDoneActivity.this, "确认装车完毕", Toast.LENGTH_LONG).show();
					break;
				case 2:
					Toast.makeText(FreightDoneActivity.this, "请勾选不合格项或填写补充项", Toast.LENGTH_LONG).show();
					break;
			}
		}
	};
	/**
	 * Plays the confirmation sound, frees the player at once only if playback has not started,
	 * then closes the screen.
	 */
	private void ViewReLoad(){
		//设置播放的音频
		MediaPlayer mMediaPlayer = MediaPlayer.create(this, R.raw.zhuangchepingjiahou);
		//设置不循环播放
		mMediaPlayer.setLooping(false);
		//开始播放
		mMediaPlayer.start();
		//判断当前音频是否正在播放，如果没有在播放则回收资源
		if(!mMediaPlayer.isPlaying()){
			mMediaPlayer.release();
		}
		finish();
	}
}
