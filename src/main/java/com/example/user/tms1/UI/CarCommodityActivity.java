/*
 * Fetches the list of cars for the logged-in driver and shows each one as a row in a ListView.
 * onCreate wires the back button and the action-bar up button to finish, then starts a background
 * thread. That thread posts a JSON body to the carEntrance endpoint and keeps the raw response in
 * Str_entry. If the response flag is not "0", it messages mHandler. On the main thread, the
 * handler parses goodCarList from the stored response into listData and attaches an Adapter4.
 */
package com.example.user.tms1.UI;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.example.user.tms1.R;
import com.example.user.tms1.utils.AccessClass;
import com.example.user.tms1.utils.Adapter4;
import com.example.user.tms1.utils.OkhttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarCommodityActivity extends AppCompatActivity {
    private Handler handler=null;
    public AccessClass aClass = new AccessClass(this);
    /**
     * Holds one map per car, filled by RenovateView. It is never cleared, so each call appends
     * more rows after the existing ones.
     */
    ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
    Adapter4 listItemAdapter;
    private ListView list;
    private String Str_entry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_commodity_activity);
        list = (ListView) findViewById(R.id.list);
        handler = new Handler();
        init();
        LoadData();

    }

    private void init() {


        ActionBar actionBar = getSupportActionBar();
        Button btn_Back = findViewById(R.id.btn_Back);
        btn_Back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CloseView();
            }
        });
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);//设置应用程序图标是否用作一个动作按钮

            actionBar.setDisplayHomeAsUpEnabled(true);//设置应该向用户呈现作为活动向上导航的应用程序图标。

        }
    }
    private void CloseView()
    {
        finish();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
            default:
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Message_Entry makes a blocking network call, so it runs on a new thread instead of the UI
     * thread.
     */
    private void LoadData(){
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                Message_Entry();
            }
        };
        new Thread(runnable).start();
    }

    private void Message_Entry(){
        String mobile=aClass.getUserAccount();
        // The body is built by string concatenation. The user account is sent both as
        // driverTelphone and as mobile, and the guid also comes from AccessClass.
        String json = "{"
                + "\"driverTelphone\":" + "\"" + mobile
                + "\",\"guid\":\"" + aClass.getGuid()
                + "\",\"mobile\":\"" +mobile
                + "\"}";
        String url="visualBoardZC/carEntrance";
        String response= OkhttpUtils.okHttp_postFromParameters(url,json);
        // The raw response is stored before the handler is messaged, because RenovateView reads it
        // from this field instead of receiving it in the message.
        Str_entry=response;
        try {
            JSONObject jsonObject = new JSONObject(response);
            String flag = jsonObject.optString("flag");
            // optString returns "" when flag is absent, and "" is not "0". So a missing flag also
            // triggers the list update. A flag of exactly "0" leaves the list without an adapter.
            if(!flag.equals("0")){
                mHandler.sendEmptyMessage(1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * The handler is created with the no-argument constructor while the activity object is built.
     * It is therefore tied to that thread's looper, the main thread, so RenovateView can touch
     * views from here.
     */
    private Handler mHandler=new Handler(){
        public void handleMessage(Message msg)
        {
            if(msg.what==1)
            {
                RenovateView();
            }
        }
    };
    /**
     * Parses the stored response again and reads entity.goodCarList. A missing entity or array
     * throws JSONException, which is printed; the adapter is still set with whatever listData
     * already holds.
     */
    private void RenovateView() {
        try {

            JSONObject jsonObject=new JSONObject(Str_entry);
            JSONObject entity =jsonObject.getJSONObject("entity");
            JSONArray jsonArray = entity.getJSONArray("goodCarList");
            // An empty array only logs. The adapter below is still attached, showing an empty
            // list.
            if (jsonArray.length()==0)
            {
                Log.v("111111","2222222");
            }
            else
            {
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject car = jsonArray.getJSONObject(i);

                    String takeUser =
                            car.optString("takeUser");
                    String takeAddress =
                            car.optString("takeAddress");
                    String dealerName =
                            car.optString("dealerName");
                    String carTypeName =
                            car.optString("carTypeName");
                    String carColor =
                            car.optString("carColor");
                    String takeTelphone =
                            car.optString("takeTelphone");
                    String vin =
                            car.optString("vin");
                    // Row numbers are 1-based: the first car (i = 0) gets ID "1", the third gets
                    // "3".
                    String rowNumber = Integer.toString(i + 1);
                    // For example, vin V1, type T and color red give "V1  T  red", joined with two
                    // spaces.
                    String vinText = vin + "  " + carTypeName + "  " + carColor;
                    HashMap<String, Object> map = new HashMap<>();
                    // The key is "taskUser" even though it holds takeUser and takeTelphone joined
                    // by two spaces.
                    map.put("taskUser", takeUser +"  "+takeTelphone);
                    map.put("takeAddress", takeAddress);
                    map.put("dealerName", dealerName);
                    map.put("carTypeName", carTypeName);
                    map.put("carColor", carColor);
                    map.put("takeTelphone", takeTelphone);
                    map.put("vin", vinText);
                    map.put("ID", rowNumber);
                    listData.add(map);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A new adapter is built over the shared listData each time this method runs.
        listItemAdapter =new Adapter4(CarCommodityActivity.this,listData);
        list.setAdapter(listItemAdapter);
    }
}
