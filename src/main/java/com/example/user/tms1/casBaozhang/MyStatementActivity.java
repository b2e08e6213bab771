/*
 * Shows the logged-in user's settlement statements in a list and submits the ticked ones for
 * reimbursement. getData posts the login name on a worker thread, parses the reply's ROOT array
 * into myStatementList with Gson, and sends what 2 to mhandler, which rebuilds the list in
 * showlist on the main thread. The adapter reports ticks, which are kept in myStatementmap. The
 * submit button runs tijiaoqian, which checks every ticked statement and, if all pass and no oil
 * tickets are owed, posts their ids in tijiao on a worker thread. A successful submit sends what
 * 4, which shows a toast and reloads the list.
 */
package com.example.user.tms1.casBaozhang;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.example.user.tms1.R;
import com.example.user.tms1.casutils.BaseTitleBarActivity;
import com.example.user.tms1.utils.AccessClass;
import com.example.user.tms1.utils.OkhttpUtilsForCas;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyStatementActivity extends BaseTitleBarActivity{

    /**
     * Supplies the login name sent with both the list query and the reimburse request.
     */
    public AccessClass aClass=new AccessClass(this);

    /**
     * Replaced whole by getData on a worker thread; showlist hands the new list to a new adapter,
     * and the tick map and click handlers index rows by position into it.
     */
    private List<MyStatement> myStatementList=new ArrayList<>();

    /**
     * Comma-joined ids of the statements that passed the checks, built on the main thread and read
     * by the submit thread; every id is followed by a comma, so ids 12 and 15 give "12,15,".
     */
    StringBuilder sb;
    Button btnstabaozhang;

    /**
     * Network calls run on plain threads, and their results come back here so that views and
     * toasts are only touched on the main thread. what 1 shows the bundled text ("出错了" if none), 2 rebuilds the
     * list, and 4 shows the bundled text and then reloads the list from the server.
     */
    private android.os.Handler mhandler = new android.os.Handler(){//用来刷新界面

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 1:
                    String errorText=msg.getData().getString("msg", "出错了");
                    Toast.makeText(getApplicationContext(),errorText,Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    showlist();
                    break;
                case 4:
                    String resultText=msg.getData().getString("msg");
                    Toast.makeText(getApplicationContext(),resultText,Toast.LENGTH_SHORT).show();
                    // The reload goes on a new thread because getData blocks on the network.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getData();
                        }
                    }).start();
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_statement);
        initTitleBarView(true,"结算单列表","历史记录");

        new Thread(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        }).start();

    }

    @Override
    public void onTitleBarRightClick() {
        Intent intent=new Intent(this,MyStatementDetailHisActivity.class);
        intent.putExtra("","");
        startActivity(intent);
    }

    private void getData(){
        // Blocks until the server answers, which is why each caller in this class runs it off the
        // main thread.
        String responseData= OkhttpUtilsForCas.okHttp_postFromParameters(
                "statementRestFul2App/queryStatement",
                new FormBody.Builder()
                        .add("loginName",aClass.getUserName())
                        .build()
        );
        JSONObject jsonObject=null;
        try {
            jsonObject=new JSONObject(responseData);
            String status=jsonObject.optString("status");
            // Read before the status check, so a reply with no ROOT array throws and lands in the
            // catch, which ends in the same default error text as a non-200 status.
            JSONArray jsonArray=jsonObject.getJSONArray("ROOT");
            if (!status.equals("200")){
                Message msg=new Message();
                msg.what=1;
                Bundle bundle=new Bundle();
                bundle.putString("msg","出错了");
                msg.setData(bundle);
                mhandler.sendMessage(msg);
            }else{
                Gson gson=new Gson();
                // The TypeToken keeps the element type so Gson builds MyStatement objects rather
                // than maps; the list is then shown through message 2 on the main thread.
                myStatementList=gson.fromJson(jsonArray.toString(),
                        new TypeToken<List<MyStatement>>(){}.getType());
                mhandler.sendEmptyMessage(2);
            }
        } catch (JSONException e) {
            // A what 1 with no bundle makes the handler fall back to "出错了".
            mhandler.sendEmptyMessage(1);
            e.printStackTrace();
        }
    }

    /**
     * Holds the ticked rows. The key is the row position (a boxed Integer) and the value is the
     * statement at that position. Adding the same position again just overwrites it. Emptied
     * whenever showlist binds a new list.
     */
    Map myStatementmap=new HashMap();

    private void showlist(){
        // A new adapter starts with every checkbox clear, so ticks of the old list are dropped.
        myStatementmap.clear();
        MyStatementAdapter myStatementAdapter=new MyStatementAdapter(this,R.layout.item_mystatement,myStatementList);
        ListView listView=(ListView)findViewById(R.id.lvstalist);
        listView.setAdapter(myStatementAdapter);
        myStatementAdapter.setOnItemBtnListener(new MyStatementAdapter.onItemBtnListener() {
            @Override
            public void onCheck(int position, int state) {
                if (state==0){//没有选中
                    // Keys are boxed positions, so remove(position) removes the key for this row
                    // rather than acting as an index.
                    myStatementmap.remove(position);
                }else {
                    myStatementmap.put(position,myStatementList.get(position));
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String statusName=myStatementList.get(i).getStatusName();
                // Statements not yet past supervisor review cannot be opened; the others are
                // passed whole to the detail screen, which reads them back with
                // getSerializableExtra.
                if (statusName.equals("新建")||statusName.equals("退回")||statusName.equals("待审核")){
                    Toast.makeText(getApplicationContext(),"主管未审核",Toast.LENGTH_SHORT).show();
                }else {
                    Intent intent=new Intent(MyStatementActivity.this,MyStatementDetailActivity.class);
                    intent.putExtra("mystatement",myStatementList.get(i));
                    startActivity(intent);
                }
            }
        });

        btnstabaozhang=(Button)findViewById(R.id.btnstabaozhang);
        btnstabaozhang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tijiaoqian();
            }
        });
    }



    public void tijiaoqian(){
        // Nothing ticked means nothing to submit.
        if (myStatementmap.size()==0){
            Toast.makeText(getApplicationContext(),"请选择数据",Toast.LENGTH_SHORT).show();
            return;
        }
        // HashMap key order is unspecified, so the ids in sb need not follow row order, and
        // whichever failing statement comes first decides the toast shown.
        Iterator iterator=myStatementmap.keySet().iterator();
        boolean jixu=true;//是否继续
        sb=new StringBuilder();
        double needOilTicket=0;
        while (iterator.hasNext()){
            int index=(int)iterator.next();
            MyStatement mystatement=(MyStatement)myStatementmap.get(index);
            String sname=mystatement.getStatusName();
            // Each ticked statement must be past these review steps, must not be unconfirmed, and
            // must have its paper tickets returned (anything but "1" from getListViewSelector);
            // the first one that fails stops the loop and the submit.
            if (sname.equals("新建")||sname.equals("退回")||sname.equals("待审核")||sname.equals("主管审核")){
                jixu=false;
                Toast.makeText(getApplicationContext(),"单据未确认",Toast.LENGTH_SHORT).show();
                break;
            }
            if(mystatement.getStatusName().equals("未确认")){
                jixu=false;
                Toast.makeText(getApplicationContext(),"您选择的数据中有未确认的单据",Toast.LENGTH_SHORT).show();
                break;
            }
            if (mystatement.getListViewSelector().equals("1")){
                jixu=false;
                Toast.makeText(getApplicationContext(),"您选择的数据中有纸版票据未交回的单据",Toast.LENGTH_SHORT).show();
                break;
            }else {
                String ntstr=mystatement.getNeedOilTicket();
                // needOilTicket arrives as text; a value Double.parseDouble can't read throws
                // NumberFormatException here. Example: owed amounts "0" and "2.5" sum to 2.5,
                // which blocks the submit below.
                needOilTicket+=Double.parseDouble(ntstr);
                sb.append(mystatement.getId());
                sb.append(",");
            }
        }
        if (jixu==false){
            return;
        }else {
            // Only a total of zero or less lets the ids go out; the submit runs on a new thread
            // because tijiao blocks on the network.
            if (needOilTicket<=0){

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        tijiao(sb.toString());
                    }
                }).start();
            }else {
                Toast.makeText(getApplicationContext(),"需要添加加油票",Toast.LENGTH_SHORT).show();
            }

        }
    }

    private void tijiao(String sb) {
        // Sends statusCode reimburse with the comma-joined ids and the login name in one request.
        String res =OkhttpUtilsForCas.okHttp_postFromParameters(
                "statementRestFul2App/updateStatementStatus",
                new FormBody.Builder()
                .add("statusCode","reimburse")
                .add("id",sb)
                        .add("loginName",aClass.getUserName())
                        .build()
        );


        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(res);
            String st = jsonObject.optString("status");
            if (!st.equals("200")) {
                Message msg = new Message();
                msg.what = 1;
                Bundle bundle = new Bundle();
                bundle.putString("msg", "出错了");
                msg.setData(bundle);
                mhandler.sendMessage(msg);
            } else {

                // what 4 shows the success text and then refetches the list from the server.
                Message msg = new Message();
                msg.what = 4;
                Bundle bundle = new Bundle();
                bundle.putString("msg", "提交成功！");
                msg.setData(bundle);
                mhandler.sendMessage(msg);
            }
        } catch (JSONException e) {
            mhandler.sendEmptyMessage(1);
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, including right after onCreate on first start,
        // so the list is fetched from here as well then.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        }).start();
    }
}
