/*
 * Looks up the user's past schedules by optional time range and start and end city, and lists the
 * results. The query button starts getData on a new thread. getData reads the filter fields, posts
 * them with type "history", and hands the result to mhandler, which shows the list or a no-data
 * toast. The time fields are filled from a date picker opened by selectdate.
 */
package com.example.user.tms1.cas;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.example.user.tms1.R;
import com.example.user.tms1.casModel.Task1;
import com.example.user.tms1.casModel.TaskHisAdapter;
import com.example.user.tms1.casutils.BaseTitleBarActivity;
import com.example.user.tms1.utils.AccessClass;
import com.example.user.tms1.utils.OkhttpUtilsForCas;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskHisActivity extends BaseTitleBarActivity {
	Button btntaskselect;
	/**
	 * Start and end time text; each is sent exactly as shown, or empty if never picked.
	 */
	TextView tvtimes,tvtimee;
	/**
	 * edadds is sent as startcity and edadde as endcity.
	 */
	EditText edadde,edadds;
	/**
	 * Replaced by getData on a worker thread and then shown by the handler.
	 */
	List<Task1> taskList=new ArrayList<>();
	AccessClass accessClass=new AccessClass(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_his);	
		initTitleBarView(true,"历史任务");
		btntaskselect = (Button) findViewById(R.id.btntaskselect);
		btntaskselect.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
					// The request blocks, so it runs off the main thread.
					new Thread(new Runnable() {				
						@Override
						public void run() {
							getData();
						}
					}).start();
			}
		});
		tvtimes = (TextView) findViewById(R.id.tvtasktimes);
		tvtimes.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				selectdate("kaishi");
			}
		});
		tvtimee = (TextView) findViewById(R.id.tvtasktimee);
		tvtimee.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				selectdate("end");
			}
		});
		edadde=(EditText)findViewById(R.id.ettaskadde);
		edadds=(EditText)findViewById(R.id.ettaskadds);
	}
	//显示选择时间的DIOALOG
		private  void selectdate(final String dateType){
			// "kaishi" fills the start time; any other value fills the end time.
			TimePickerView pvTime = new TimePickerBuilder(TaskHisActivity.this, new OnTimeSelectListener() {	
				@Override
				public void onTimeSelect(Date date, View v) {				
					// Under SimpleDateFormat, three y letters still print the full year.
					SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
					if(dateType.equals("kaishi")){
						tvtimes.setText(sdf.format(date));
					}else{
						tvtimee.setText(sdf.format(date));
					}
				}
			}).setType(new boolean[]{true, true, true, true, true,false}).build();
			Calendar calendar = Calendar.getInstance();
				// The picker opens preset to the current time.
				pvTime.setDate(calendar);				
				pvTime.show();
		}
		//从服务器获取历史任务数据
		private void getData(){
			// All filters are sent as trimmed text, so a field left empty is sent as an empty
			// string.
			FormBody formBody=new FormBody.Builder()
			.add("loginName",accessClass.getUserName())
			.add("starttime",tvtimes.getText().toString().trim())
			.add("endtime",tvtimee.getText().toString().trim())
			.add("startcity",edadds.getText().toString().trim())
			.add("endcity",edadde.getText().toString().trim())
			.add("type","history")
			.build();
			String respond =OkhttpUtilsForCas.okHttp_postFromParameters("scheduleRestful2app/scheduleinfo", formBody);
			try{
				JSONObject respondJson=new JSONObject(respond);
				String status=respondJson.optString("status");
				// As in Task1Activity, a reply without ROOT goes to the catch before status is
				// checked.
				JSONArray ROOT=respondJson.getJSONArray("ROOT");
				if(status.equals("200")){
					taskList=new Gson().fromJson(ROOT.toString(), new TypeToken<List<Task1>>(){}.getType());
					mhandler.sendEmptyMessage(2);
				}else{		
					Message message=new Message();
					message.what=1;
					Bundle bundle=new Bundle();
					bundle.putString("msg", "出错了");
					message.setData(bundle);
					mhandler.sendMessage(message);
				}
			}catch(JSONException e){
				mhandler.sendEmptyMessage(1);
				e.printStackTrace();
			}
		}
		private Handler mhandler=new Handler(){
			public void handleMessage(Message msg){
				switch (msg.what) {
				case 1:
					String text=msg.getData().getString("msg", "出错了");
					Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();	
					break;
				case 2:
					// An empty result only shows a toast, so the previous list stays on screen.
					if(taskList.size()>0){
						showlist();
					}else{
						Toast.makeText(getApplicationContext(), "未查询到数据！", Toast.LENGTH_SHORT).show();	
					}			
					break;
				default:
					break;
				}
			}
		};
		//显示list
		void showlist(){
			// Each successful query binds a new adapter over the latest taskList.
			TaskHisAdapter adapter=new TaskHisAdapter(TaskHisActivity.this, R.layout.item_taskhis, taskList);
			ListView listView=(ListView)findViewById(R.id.lvtaskhislist);
			listView.setAdapter(adapter);
		}
}
