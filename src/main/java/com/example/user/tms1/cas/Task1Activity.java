/*
 * Loads the current user's schedules from the server, lets the user tick rows and send one open
 * (status 11) or close (status 12) request for all ticked schedules, remove a single schedule, or
 * append one to a task number chosen in a picker. Each network call runs on a new thread and
 * reports back through mhandler, which redraws the list or shows a toast; a successful change
 * triggers another fetch. The fields sb, statue and type carry request parameters: each action
 * fills them on the UI thread before openfinishTask or taskAdd reads them on a worker thread. The
 * list is fetched in onCreate and again in every onResume.
 */
package com.example.user.tms1.cas;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.example.user.tms1.R;
import com.example.user.tms1.casModel.Task1;
import com.example.user.tms1.casModel.Task1Adapter;
import com.example.user.tms1.casutils.BaseTitleBarActivity;
import com.example.user.tms1.utils.AccessClass;
import com.example.user.tms1.utils.OkhttpUtilsForCas;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
* cas我的任务页面
* */
public class Task1Activity extends BaseTitleBarActivity {
	/**
	 * Replaced as a whole by getList on a worker thread; the adapter and every click callback
	 * index into it by row position.
	 */
	private List<Task1> taskList = new ArrayList<Task1>();
	/**
	 * Written by the scroll listener and read back by showlist, so a refetch does not jump the
	 * list back to the top.
	 */
	private int firstVisiblePosition;
	/**
	 * Keys are ticked row positions and values the Task1 at that position. LinkedHashMap keeps
	 * tick order, so batch schedule numbers are joined in the order rows were ticked. Emptied
	 * whenever showlist binds a new list.
	 */
	Map taskmap = new LinkedHashMap();
	/**
	 * Status code sent to updateScheduleStatus: "11" for open and for remove, "12" for close.
	 */
	private String statue;
	/**
	 * Schedule numbers to send: "A,B," (trailing comma) for batch open or close, or a single
	 * number without a comma for append or remove.
	 */
	StringBuilder sb=new StringBuilder();
	/**
	 * "remove" for removal, empty for open and close.
	 */
	private String type;
	/**
	 * Task number picked in the picker and sent by taskAdd.
	 */
	private String taskNum;
	private String zhuijiaSchnum;
	
	/**
	 * Created on the main thread, so worker threads post here to touch the UI. Code 1 toasts the
	 * "msg" extra ("出错了" if none), 2 redraws the list, and 5 reports success and refetches.
	 */
	private Handler mhandler=new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
			case 1:
				String text=msg.getData().getString("msg", "出错了");
				Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();	
				break;
			case 2:
				showlist();
				break;
			case 5:
				Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
				new Thread(new Runnable() {			
					@Override
					public void run() {
						getList();
					}
				}).start();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Supplies the login name used by the list query.
	 */
	AccessClass accessClass=new AccessClass(Task1Activity.this);
	/**
	 * Distinct task numbers offered in the picker; selectDiog rebuilds it each time.
	 */
	List<String> options1Items=new ArrayList<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task1);	
		initTitleBarView(true,"我的任务","历史记录");
		//从服务器上获取列表
		new Thread(new Runnable() {			
			@Override
			public void run() {
				getList();
			}
		}).start();	
	}	
	//从服务器获取数据
	public void getList(){			
		// This is a blocking network call, so every caller runs it on a new thread, and the result
		// reaches the views only through mhandler.
		FormBody formBody=new FormBody.Builder().
			add("loginName",accessClass.getUserName())
			.add("type","50")
			.build();
		String respond =OkhttpUtilsForCas.okHttp_postFromParameters("scheduleRestful2app/scheduleinfo", formBody);
		try{
				JSONObject respondJson=new JSONObject(respond);
				String status=respondJson.optString("status");
				// ROOT is read before status is checked, so a reply without ROOT goes to the catch
				// and shows the default toast, whatever its status.
				JSONArray ROOT=respondJson.getJSONArray("ROOT");
			if(status.equals("200")){
				// Gson maps each ROOT element to a Task1; taskList is replaced only when status is
				// "200".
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
			// An empty message carries no "msg", so the handler falls back to "出错了".
			mhandler.sendEmptyMessage(1);
			e.printStackTrace();
		}
	}
	
	@Override
	public void onTitleBarRightClick() {
		super.onTitleBarRightClick();
		Intent intent=new Intent(this,TaskHisActivity.class);
		startActivity(intent);
	}
	//显示list
	public void showlist(){
		// A new adapter and new listeners are bound on every redraw. The scroll position saved by
		// the scroll listener is restored at the end.
		// The new adapter shows every box clear, so ticks of the old list are dropped.
		taskmap.clear();
		Task1Adapter adapter = new  Task1Adapter(Task1Activity.this, R.layout.item_task1, taskList);	
		final ListView listViewt = (ListView)findViewById(R.id.lvtasklist);
		listViewt.setAdapter(adapter);
		listViewt.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {	
					// The adapter is built over the same taskList, so the position maps straight
					// to a list index.
					Task1 task = taskList.get(position);
					Intent intent=new Intent(Task1Activity.this,Task_detailActivity.class);
					// putExtra with an object needs Task1 to be Serializable or Parcelable.
					intent.putExtra("task",task);		
					startActivity(intent);				
			}
		});
		adapter.setOnItemBtnListener(new Task1Adapter.onItemBtnListener(){
			@Override
			public void onCheck(int position,int falge) {
				// 0 means the box was cleared; ticking the same row again overwrites the same key,
				// so no duplicate entry appears.
				if(falge==0){
					taskmap.remove(position);
				}else{
					taskmap.put(position, taskList.get(position));
				}	
			}

			@Override
			public void onZhuijiaClick(int position) {
				Task1 task1=taskList.get(position);
				// Checks run in order: an existing task number, then status "10", then "12". Only
				// a schedule without a task number and with another status, such as "11", reaches
				// the picker.
				if(task1.getTaskNum()!=null&&!task1.getTaskNum().isEmpty()){
					Toast.makeText(getApplicationContext()," 调度单:"+task1.getDispatchno()+" 已分配任务号，不允许重复分配!", Toast.LENGTH_SHORT).show();
				}else if(task1.getStatus().equals("10")){
					Toast.makeText(getApplicationContext()," 调度单:"+task1.getDispatchno()+"处于未开启状态，不允许追加!", Toast.LENGTH_SHORT).show();
				}else if(task1.getStatus().equals("12")){
					Toast.makeText(getApplicationContext()," 调度单:"+task1.getDispatchno()+" 处于关闭状态，不允许追加!", Toast.LENGTH_SHORT).show();
				}
				else {
					// sb is reset to this one schedule number without a comma, so the later append
					// sends only this schedule.
					sb.delete(0,sb.length());
					sb.append(task1.getSchedulenum());
					selectDiog();
				}
				
			}

			@Override
			public void onYichuClick(int position) {
				Task1 task1=taskList.get(position);
				sb.delete(0,sb.length());
				sb.append(task1.getSchedulenum());
				// Removal reuses the status request, with type "remove" and status "11".
				type="remove";
				statue="11";
				openfinishTask();
			}});
			//当ListView滚动时保存条目
		listViewt.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The position is recorded only when the scroll state changes, not on every
				// onScroll.
				firstVisiblePosition=listViewt.getFirstVisiblePosition();
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		//重新跳转该条目
		listViewt.setSelection(firstVisiblePosition);
	}
	//任务开启
	public void ListItemClick1(View view){
		// Set when a ticked schedule blocks the whole batch from opening.
		boolean falge=false;
		sb=new StringBuilder();
		if(taskmap.size()==0){
			Toast.makeText(getApplicationContext(),"请选择要开启的任务",Toast.LENGTH_SHORT).show();
			return ;
		}
		// Rows are read in tick order. The first row with status "11" or "12" stops the batch with
		// a toast and an empty sb. Otherwise ticks on A and then B build "A,B,".
		Iterator it=taskmap.keySet().iterator();
		while(it.hasNext()){
			Task1 task1=(Task1) taskmap.get(it.next());
			if(task1.getStatus().equals("11")){
				falge=true;
				Toast.makeText(getApplicationContext()," 调度单:"+task1.getDispatchno()+" 处于开启状态，不需要重复开启!", Toast.LENGTH_SHORT).show();
				sb.delete(0,sb.length());
				break;
			}else if(task1.getStatus().equals("12")){
				falge=true;
				Toast.makeText(getApplicationContext()," 调度单:"+task1.getDispatchno()+" 处于关闭状态，不需要重复开启!", Toast.LENGTH_SHORT).show();
				sb.delete(0,sb.length());
				break;
			}
			sb.append(task1.getSchedulenum());
			sb.append(",");			
		}
		// The request goes out only when no row blocked the batch.
		if(falge==false){
			statue="11";
			type="";
			openfinishTask();
		}
	}
	/*任务关闭*/
	public void ListItemClick2(View view){
		boolean back = false;
		// Set once any ticked row reached by the loop has isEnd "1".
		boolean whatcity = false;
		sb=new StringBuilder();
		if(taskmap.size()==0){
			Toast.makeText(getApplicationContext(),"请选择要关闭的任务",Toast.LENGTH_SHORT).show();
			return ;
		}
		Iterator it=taskmap.keySet().iterator();
		while(it.hasNext()){
			Task1 task1=(Task1) taskmap.get(it.next());
			// Status "10" or "12" stops the batch, as in ListItemClick1.
			if(task1.getStatus().equals("10")){
				back=true;
				Toast.makeText(getApplicationContext()," 调度单:"+task1.getDispatchno()+"  处于未开启状态，不允许直接关闭!", Toast.LENGTH_SHORT).show();
				sb.delete(0,sb.length());
				break;
			}else if(task1.getStatus().equals("12")){
				back=true;
				Toast.makeText(getApplicationContext()," 调度单:"+task1.getDispatchno()+" 处于关闭状态，不需要重复关闭!", Toast.LENGTH_SHORT).show();
				sb.delete(0,sb.length());
				break;
			}
			sb.append(task1.getSchedulenum());
			sb.append(",");
			// isEnd is checked only on rows reached before a break.
			if(task1.getIsEnd().equals("1")){
				whatcity=true;
			}
		}
		// Closing needs a row with isEnd "1" and no blocking row. If a blocking row comes before
		// any row with isEnd "1", both the blocking toast and the time toast appear.
		if(whatcity==true){
			if(back==false){
				statue="12";
				type="";
				openfinishTask();
			}
		}else{
			Toast.makeText(getApplicationContext(), "请在一个单据上录入任务开始和任务结束时间!", Toast.LENGTH_SHORT).show();
		}	
	}
	/*任务开启，关闭*/
	private void openfinishTask(){
		new Thread(new Runnable() {			
			@Override
			public void run() {
				String strurl="scheduleRestful2app/updateScheduleStatus";
				// sb, statue and type are read when the thread runs, after the caller has set
				// them.
				FormBody formBody=new FormBody.Builder()
				.add("schedulenums", sb.toString())
				.add("status",statue)
				.add("type",type)
				.build();
				String respond =OkhttpUtilsForCas.okHttp_postFromParameters(strurl,formBody);
				try {
					JSONObject respondJson=new JSONObject(respond);
					// getString throws when status is missing, which leads to the error toast. A
					// "200" reply with success false gives code 1 and its default text.
					String status=respondJson.getString("status");
					if(status.equals("200")){
						boolean result=respondJson.getBoolean("success");
						if(result==true){
							// Code 5 refetches, and the redraw clears all ticks.
							mhandler.sendEmptyMessage(5);
						}else{				
							mhandler.sendEmptyMessage(1);
						} 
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
		}).start();
	}
	//调出选择的dioaolg框
	private void selectDiog(){
		options1Items=new ArrayList<>();
		// Keying a HashMap by task number removes duplicates. Rows with T1, T1 and T2 give the
		// options T1 and T2, in hash order rather than list order.
		Map map=new HashMap<>();
		for (Task1 task1 : taskList) {
			if(task1.getTaskNum()!=null&&!task1.getTaskNum().isEmpty()){
				map.put(task1.getTaskNum(), "0");
			}
		}
		Set set=map.keySet();
		for (Object object : set) {
			options1Items.add((String) object);
		}
		showPickerView();
	}
		//显示选择dioalog
	private void showPickerView() {
		// If no row has a task number, no picker opens and no message is shown.
		if(options1Items.size()==0){
			return;
		}		
		OptionsPickerView pvOptions=new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int options2,
					int options3, View v) {	
				// options1 is the index of the chosen entry in options1Items.
				taskNum=options1Items.get(options1).toString();
				taskAdd();
			}
		}).setTitleText("请选择").setDividerColor(Color.BLACK).setTextColorCenter(Color.BLACK).setContentTextSize(20).build();
		pvOptions.setPicker(options1Items);
		pvOptions.show();
	}
	/*追加*/
	private void taskAdd(){
		new Thread(new Runnable() {
		@Override
		public void run() {
			String strurl="scheduleRestful2app/addTask";
			// Sends the single schedule number set by onZhuijiaClick, status "12" and the picked
			// task number.
			FormBody formBody=new FormBody.Builder()
			.add("schedulenums", sb.toString())
			.add("status","12")
			.add("taskNum",taskNum)
			.build();
			String respond =OkhttpUtilsForCas.okHttp_postFromParameters(strurl,formBody);
			Log.i("dddd",respond);
			try {
				JSONObject respondJson=new JSONObject(respond);
				String status=respondJson.getString("status");
				if(status.equals("200")){
					boolean result=respondJson.getBoolean("success");
					if(result==true){
						mhandler.sendEmptyMessage(5);
					}else{				
						mhandler.sendEmptyMessage(1);
					} 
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
	}).start();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// On first launch onCreate and onResume both run, so two list requests go out.
		new Thread(new Runnable() {			
			@Override
			public void run() {
				getList();
			}
		}).start();		
	}	
}
