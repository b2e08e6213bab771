/*
 * Shows the dispatch entries of one task and, when an entry is tapped, the vehicles under it in a
 * dialog. The Task1 passed in as the "task" extra supplies the ticket id. getData posts that id on
 * a worker thread, and the parsed list reaches showview through the main-thread handler as message
 * 2. A tap stores the chosen Dispatchno, and getdetaildetail posts the ticket id with its name and
 * person, fills taskDetailList and triggers selectDiolog as message 3. The two buttons pass the
 * same Task1 on to the reimbursement and location screens.
 */
package com.example.user.tms1.cas;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.example.user.tms1.R;
import com.example.user.tms1.casModel.Dispatchno;
import com.example.user.tms1.casModel.DispatchnoAdapter;
import com.example.user.tms1.casModel.Task1;
import com.example.user.tms1.casModel.TaskDetail;
import com.example.user.tms1.casutils.BaseTitleBarActivity;
import com.example.user.tms1.utils.OkhttpUtilsForCas;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Task_detailActivity extends BaseTitleBarActivity {

    ListView listView;
    String dispathchnonum;
    Task1 chuandi;
    Button btnfeiyong;
    Button btnweizhi;
    Dispatchno dispatchno;
    List<Dispatchno> mList;
    // 2: dispatch list loaded, 3: vehicle details loaded
    private Handler mhandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    showview();
                    break;
                case 3:
                    selectDiolog();
                    break;

            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_detail);
        initTitleBarView(true,"任务详情");
        // The extra must be present, because the ticket id and both button handlers read chuandi
        // directly.
        chuandi= (Task1) getIntent().getSerializableExtra("task");
         dispathchnonum=chuandi.getDispatchno();
        listView= (ListView) findViewById(R.id.lvtaskdetail);
        btnfeiyong= (Button) findViewById(R.id.btnfeiyong);
        btnfeiyong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a task whose status is exactly "11" opens the reimbursement screen; any
                // other status shows a toast with the status name and stays here.
                if (!chuandi.getStatus().equals("11")){
                    Toast.makeText(getApplicationContext(),"调度单已处于-"+chuandi.getStatusName()+"-状态，不能录入位置信息",Toast.LENGTH_SHORT).show();
                }else{
                Intent intent=new Intent(Task_detailActivity.this,ReimbursementActivity.class);
                intent.putExtra("task",chuandi);
                startActivity(intent);}
            }
        });
            btnweizhi= (Button) findViewById(R.id.btnweizhi);
        btnweizhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Task_detailActivity.this,LocationListActivity.class);
                intent.putExtra("task",chuandi);
                startActivity(intent);
            }
        });

        // The post blocks, so it runs off the main thread, and its result comes back only through
        // mhandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        }).start();
    }
    public void getData(){
        FormBody formBody=new FormBody.Builder()
                .add("ticketid",dispathchnonum)
                .build();
        String json= OkhttpUtilsForCas.okHttp_postFromParameters("scheduleRestful2app/dearinfo",formBody);
        try {
            JSONObject mjson=new JSONObject(json);
            String status=mjson.optString("status");
            // ROOT is read before the status check, so a reply lacking it throws, and the catch
            // sends 1 just as a non-200 status does.
            JSONArray root=mjson.getJSONArray("ROOT");
            if (!status.equals("200")){
                mhandler.sendEmptyMessage(1);
            }else {
                Gson gson=new Gson();
                // mList is written on the worker thread and read by showview and the item listener
                // only after message 2 arrives on the main thread.
                mList=gson.fromJson(root.toString(),new TypeToken<List<Dispatchno>>(){}.getType());
                mhandler.sendEmptyMessage(2);
            }
        } catch (JSONException e) {
            mhandler.sendEmptyMessage(1);
            e.printStackTrace();
        }
    }
    public void showview(){
        DispatchnoAdapter dispatchnoAdapter=new DispatchnoAdapter(Task_detailActivity.this,mList);
        listView.setAdapter(dispatchnoAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The choice is kept in a field because getdetaildetail reads its name and
                    // person on the worker thread started next.
                    dispatchno=mList.get(position);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getdetaildetail();
                    }
                }).start();
            }
        });
    }
    /**
     * The list starts empty and is replaced wholesale on each successful detail reply; it is never
     * appended to.
     */
    List<TaskDetail> taskDetailList=new ArrayList<>();
    private void getdetaildetail(){
        FormBody formBody=new FormBody.Builder()
                .add("ticketid",dispathchnonum)
                .add("dearid",dispatchno.getName())
                .add("person",dispatchno.getPerson()).build();
        String json=OkhttpUtilsForCas.okHttp_postFromParameters("scheduleRestful2app/selectdetail",formBody);
        try {
            JSONObject mjson=new JSONObject(json);
            String status=mjson.optString("status");
            if (!status.equals("200")){
                mhandler.sendEmptyMessage(1);
            }else {
                JSONArray root=mjson.getJSONArray("ROOT");
                Gson gson=new Gson();
                taskDetailList=gson.fromJson(root.toString(),new TypeToken<List<TaskDetail>>(){}.getType());
                mhandler.sendEmptyMessage(3);
            }
        } catch (JSONException e) {
            mhandler.sendEmptyMessage(1);
            e.printStackTrace();
        }
    }
    private void selectDiolog() {
        String[] list=new String[taskDetailList.size()];
        for (int i=0;i<taskDetailList.size();i++){
            // Each row joins VIN, colour and style with an em dash, e.g. "V1—white—sedan".
            list[i]=taskDetailList.get(i).getVin()+"—"+taskDetailList.get(i).getColor()+"—"+taskDetailList.get(i).getStyle();
        }
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("商品车详情：VIN-颜色-类别");
        // A null listener makes the rows display only, and tapping one just closes the dialog.
        builder.setItems(list,null);
        builder.create().show();
    }
}
