/*
 * Loads the progress entries of one event and lists them, and tapping an entry opens its comment
 * text. onCreate takes the event id from the idd extra and runs getData on a new thread. getData
 * posts the id, parses the ROOT array into eventprocessList and reports through the Handler, which
 * shows the list or a toast on the main thread.
 */
package com.example.user.tms1.cas;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.user.tms1.R;
import com.example.user.tms1.casModel.EventProessAdapter;
import com.example.user.tms1.casModel.Eventprocess;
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

public class EventprocessActivity extends BaseTitleBarActivity {

    TextView txteventprocess,txteventprocesstiem;
    private String idd;
    List<Eventprocess> eventprocessList = new ArrayList<>();
    /**
     * what 2 shows the list; what 1 toasts the msg string from the message's bundle, which getData
     * sets when ROOT is empty.
     */
    private Handler mhandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 2:
                    showData();
                    break;
                case 1:
                    Bundle bundle = msg.getData();
                    String m = bundle.getString("msg");
                    Toast.makeText(getApplicationContext(),m,Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eventprocess);
        initTitleBarView(true,"事件进度");
        txteventprocess = (TextView) findViewById(R.id.txteventprocess);
        txteventprocesstiem = (TextView) findViewById(R.id.txteventprocesstime);
        Intent intent = getIntent();
        // The event id that EventListActivity put in idd; it is sent to the server as
        // acci_info_id.
        idd = intent.getStringExtra("idd");

        new Thread(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        }).start();
    }

    /**
     * A non-empty ROOT array is parsed into eventprocessList before message 2 is sent. An empty
     * one, for example ROOT of [], gives length 0 and sends message 1 with a no-data text.
     * getJSONArray throws when ROOT is missing, which sends message 1 with no text in its bundle.
     */
    private void getData(){
        String res = OkhttpUtilsForCas.okHttp_postFromParameters("eventInfoDetailRestful/showEventDetailForApp",new FormBody.Builder()
        .add("acci_info_id",idd).build());
        try {
            JSONObject jsonObject = new JSONObject(res);
            JSONArray jsonArray = jsonObject.getJSONArray("ROOT");
            if (jsonArray.length()>0){
                eventprocessList = new Gson().fromJson(jsonArray.toString(),new TypeToken<List<Eventprocess>>(){}.getType());
                mhandler.sendEmptyMessage(2);
            }else {
                Message message = new Message();
                message.what = 1;
                Bundle bundle = new Bundle();
                bundle.putString("msg","没有数据");
                message.setData(bundle);
                mhandler.sendMessage(message);
            }

        } catch (JSONException e) {
            mhandler.sendEmptyMessage(1);
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread after message 2; each tap passes the tapped entry's acci_comments to
     * EventProcessDetailActivity.
     */
    private void showData(){
        EventProessAdapter eventProessAdapter = new EventProessAdapter(this,R.layout.item_eventprocess,eventprocessList);
        ListView listView = (ListView)findViewById(R.id.lveventprocess);
        listView.setAdapter(eventProessAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(EventprocessActivity.this,EventProcessDetailActivity.class);
                intent.putExtra("acci_comments",eventprocessList.get(position).getAcci_comments());
                startActivity(intent);
            }
        });
    }
}
