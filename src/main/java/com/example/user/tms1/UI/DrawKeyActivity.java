/*
 * Loads the key-handover record for the signed-in account and lets the user confirm that the keys
 * were taken. onCreate starts a worker thread that posts the guid and mobile to keyManager/getKey,
 * keeps the raw reply in Str_DrawKey and posts runnableUi to the main-thread handler. runnableUi
 * either shows the server error and closes after 3000 ms or calls FreshView to fill the labels and
 * the list. FreshView also builds sendVin, the comma-joined VINs that the confirm dialog sends to
 * keyManager/ok on another worker thread. That reply reaches mHandler as message 1, which restarts
 * the screen, or message 2, which shows an error.
 */
package com.example.user.tms1.UI;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.example.user.tms1.R;
import com.example.user.tms1.utils.AccessClass;
import com.example.user.tms1.utils.Adapter5;
import com.example.user.tms1.utils.OkhttpUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrawKeyActivity extends AppCompatActivity implements View.OnClickListener {
    //定义并初始化一个AccessClass对象
    public AccessClass aClass = new AccessClass(DrawKeyActivity.this);
    private BottomNavigationView mNavigationView;
    private ListView list;
    /**
     * Created in onCreate, so runnableUi posted from the worker thread runs on the main thread,
     * where views may be touched.
     */
    private Handler handler = null;   //申明主线程Handler变量
    /**
     * Written by the worker thread in Message_DrawKey and read only by code posted after the
     * write, so the UI side sees the finished reply.
     */
    private String Str_DrawKey;//声明全局Json字符串
    Adapter5 listItemAdapter; //声明 为自定义的适配器
    /**
     * Comma-joined VINs from the loaded list: A then B gives "A,B". It starts empty for each
     * activity instance and is sent as the vin field on confirm.
     */
    String sendVin = "";
    /**
     * Rows for Adapter5, each a map with the keys vin, takeTelphone and ID; FreshView appends to
     * it.
     */
    ArrayList<HashMap<String, Object>> listData = new ArrayList<>();

    //自定义运行，注意只有在运行时，其中的内容才会被处理。
    Runnable runnableUi = new Runnable() {

        @Override
        public void run() {
            try {
                JSONObject jobj = new JSONObject(Str_DrawKey);
                String st_flag = jobj.optString("flag");
                // Only "0" counts as failure; any other flag, including a missing one that
                // optString turns into "", goes on to FreshView.
                if (st_flag.equals("0")) {
                    String st_errorMessage = jobj.optString("errorMessage");
                    Toast.makeText(DrawKeyActivity.this, st_errorMessage, Toast.LENGTH_SHORT).show();
                    Handler mHandler = new Handler();
                    // The error toast stays up while the screen waits 3000 ms before closing.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 3000);
                } else {
                    FreshView();
                }
            } catch (JSONException e) {
                // A reply that is not JSON leaves nothing to confirm.
                findViewById(R.id.btn_entry).setEnabled(false);
                Toast.makeText(DrawKeyActivity.this, "加载出错了", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    };
    /**
     * Receives the results of enterDrawKye from its worker thread: what 1 means confirmed and what
     * 2 carries an error text in obj. Other codes are ignored. It is built when the activity
     * object is constructed, so it runs on that thread's looper.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ViewReLoad();
                    Toast.makeText(DrawKeyActivity.this, "您确认领取钥匙完成", Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    if (msg.obj != null) {
                        String err = msg.obj.toString();
                        // A null or empty obj falls back to the generic load-error text.
                        if (err.length() > 0) {
                            Toast.makeText(getApplicationContext(), err,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "加载出错了",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "加载出错了",
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }

        ;
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.draw_key_view);
        list = findViewById(R.id.list_drawKey);
        handler = new Handler();
        init();
        LoadData();

    }

    @Override
    public void onClick(View v) {
        // btn_cancel and btn_Back both just close the screen, as does the action-bar home arrow
        // handled below.
        if (v.getId() == R.id.btn_entry) {
            ListItemClick_enter();
        }
        if (v.getId() == R.id.btn_cancel) {
            ListItemClick_cancel();
        }
        if (v.getId() == R.id.btn_Back) {
            finish();
        }
    }

    //处理左上角的“返回按钮”
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void init() {
        findViewById(R.id.btn_entry).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_Back).setOnClickListener(this);
        ActionBar mActionBar = getSupportActionBar();
        // 让左上角的返回键显示出来
        if (mActionBar != null) {
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    // 加载数据
    private void LoadData() {
        //开一个线程执行
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread because Message_DrawKey makes a blocking network call.
                Message_DrawKey();
            }
        }).start();

    }

    //请求领取钥匙数据
    private void Message_DrawKey() {
        String mobile = aClass.getUserAccount();
        String url = "keyManager/getKey";
        // Built by string concatenation: guid g1 and mobile u1 give {"guid":"g1","mobile":"u1"}.
        String param = "{\"guid\":\"" + aClass.getGuid() + "\",\"mobile\":\"" + mobile + "\"}";
        Str_DrawKey = OkhttpUtils.okHttp_postFromParameters(url, param);
        // Posting here instead of calling FreshView directly keeps all view work on the main
        // thread.
        handler.post(runnableUi);
    }

    //填充控件函数
    private void FreshView() {
        try {
            JSONObject jobj = new JSONObject(Str_DrawKey);
            //数据json主体数据加载
            String carNumber = jobj.getJSONObject("entity").getString("carName");
            String driverName = jobj.getJSONObject("entity").getString("driverName");
            String drawTime = jobj.getJSONObject("entity").getString("handoverDate");
            String depot = jobj.getJSONObject("entity").getString("storageName");
            String connectUser = jobj.getJSONObject("entity").getString("outUser");
            //获取json内部“vins”列表
            JSONArray jsVins = jobj.getJSONObject("entity").getJSONArray("vins");
            //处理数据，为空时只显示标签
            depot = "库区：" + (depot == null || depot.equals("null") ? "" : depot);
            driverName = "司机：" + (driverName == null || driverName.equals("null") ? "" : driverName);
            carNumber = "板车号：" + (carNumber == null || carNumber.equals("null") ? "" : carNumber);
            connectUser = "交接人：" + (connectUser == null || connectUser.equals("null") ? "" : connectUser);
            drawTime = "时间：" + (drawTime == null || drawTime.equals("null") ? "" : drawTime);
            //获取控件资源并赋值
            TextView keyCN = findViewById(R.id.key_CarNumber);
            keyCN.setText(carNumber);
            TextView keyDN = findViewById(R.id.key_driverName);
            keyDN.setText(driverName);
            TextView keyDT = findViewById(R.id.key_drawTime);
            keyDT.setText(drawTime);
            TextView keyDepot = findViewById(R.id.key_depot);
            keyDepot.setText(depot);
            TextView keyCU = findViewById(R.id.key_connectUser);
            keyCU.setText(connectUser);
            // An empty vins array leaves the confirm button disabled, so nothing is sent with an
            // empty sendVin.
            if (jsVins.length() == 0) {
                findViewById(R.id.btn_entry).setEnabled(false);
                //示例：返回结构为空
                Log.v("返回结构为空", "返回结构为空");
            } else { //开始记录JSONObject内的数据
                for (int i = 0; i < jsVins.length(); i++) {
                    findViewById(R.id.btn_entry).setEnabled(true);
                    JSONObject jo = jsVins.getJSONObject(i);
                    String vin = jo.optString("vin");
                    String scanDate = jo.optString("outScanDate");
                    String ID = Integer.toString(i + 1);
                    //字符转换
                    HashMap<String, Object> map = new HashMap<>();
                    // A VIN is skipped only when it equals the whole current sendVin, so vins A, A
                    // give "A" but A, B, A give "A,B,A".
                    if (!sendVin.equals(vin)) {
                        if (!sendVin.equals("")) {
                            sendVin = sendVin + "," + vin;
                        } else sendVin = sendVin + vin;
                    }
                    vin = "vin：" + vin;
                    scanDate = "扫描时间：" + scanDate;
                    //记录在listData的map中
                    map.put("vin", vin);
                    // The scan-time label is stored under the key takeTelphone.
                    map.put("takeTelphone", scanDate);
                    //ID为列表项序号，从1开始
                    map.put("ID", ID);
                    listData.add(map);
                }
            }

        } catch (JSONException e) {
            findViewById(R.id.btn_entry).setEnabled(false);
            e.printStackTrace();
        }
        //建立map的值到ListView的绑定
        listItemAdapter = new Adapter5(DrawKeyActivity.this, listData);
        //增加list适配器
        list.setAdapter(listItemAdapter);
    }

    //设置确定按钮响应动作
    private void ListItemClick_enter() {
        AlertDialog.Builder builder = new AlertDialog.Builder(DrawKeyActivity.this);
        builder.setTitle("是否领取钥匙")
                .setIcon(R.mipmap.ic_launcher) // icon一般要同应用的icon一致
                .setMessage("点击  确定  后即视为钥匙已领取")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The confirmation request blocks on the network, so it runs on a new
                        // thread and reports back through mHandler.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                enterDrawKye();
                            }
                        }).start();
                    }
                })
                .setNegativeButton("取消", null);
        builder.create().show();
    }

    //设置取消按钮响应动作
    private void ListItemClick_cancel() {
        finish();
    }

    private void enterDrawKye() {
        String mobile = aClass.getUserAccount();
        String url = "keyManager/ok";
        // Sends every collected VIN in one comma-joined string, e.g.
        // {"guid":"g1","mobile":"u1","vin":"A,B"}.
        String param = "{\"guid\":\"" + aClass.getGuid() + "\",\"mobile\":\"" + mobile + "\",\"vin\":\"" + sendVin + "\"}";
        String response = OkhttpUtils.okHttp_postFromParameters(url, param);
        try {
            JSONObject jobj = new JSONObject(response);
            String flag = jobj.optString("flag");
            // As with loading, only flag "0" is failure; anything else, even a missing flag, sends
            // message 1.
            if (flag.equals("0")) {
                String error = jobj.optString("errorMessage");
                Message msg = mHandler.obtainMessage();
                msg.what = 2;
                msg.obj = error;
                mHandler.sendMessage(msg);
            } else {
                mHandler.sendEmptyMessage(1);

            }
        } catch (JSONException e) {
            // A reply that is not JSON is reported with OkhttpUtils.StrERROR rather than the reply
            // text.
            String err = OkhttpUtils.StrERROR;
            Message msg = mHandler.obtainMessage();
            msg.what = 2;
            msg.obj = err;
            mHandler.sendMessage(msg);
            e.printStackTrace();
        }
    }

    private void ViewReLoad() {
        // Finishing and then starting a new instance reruns onCreate, so the record is fetched
        // again with an empty sendVin and an empty listData.
        DrawKeyActivity.this.finish(); // 关闭当前的Activity
        Intent it = new Intent(this, DrawKeyActivity.class);
        startActivity(it);
    }


}
