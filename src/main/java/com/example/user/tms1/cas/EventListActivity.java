/*
 * Fetches the user's events of one type and lists them, with links to each event's report text and
 * progress. onCreate reads the type from the typee extra and starts a thread that calls getData.
 * getData posts the user name and type, parses the ROOT array into eventList and sends message 2,
 * and the Handler then calls showData on the main thread. eventList is the state shared between
 * that thread and the list's click handlers.
 */
package com.example.user.tms1.cas;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.user.tms1.R;
import com.example.user.tms1.casModel.EventList;
import com.example.user.tms1.casModel.EventListAdapter;
import com.example.user.tms1.casutils.BaseTitleBarActivity;
import com.example.user.tms1.utils.AccessClass;
import com.example.user.tms1.utils.OkhttpUtilsForCas;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventListActivity extends BaseTitleBarActivity {

    List<EventList> eventList = new ArrayList<>();
    String typee;
    AccessClass accessClass = new AccessClass(this);
    /**
     * Only what 2 has a case; it builds the list once getData has filled eventList.
     */
    private Handler mhandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 2:
                    showData();
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_list);

        Intent intent = getIntent();
        // The caller must supply typee, as EventActivity does; "1" gives the first title and any
        // other value gives the second.
        typee = intent.getStringExtra("typee");
        if (typee.equals("1")){
            initTitleBarView(true,"质损事故列表");
        }else {
            initTitleBarView(true,"扣车故列表");
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        }).start();

    }

    /**
     * Runs on the background thread. getJSONArray throws if ROOT is absent, before status is
     * checked, so such a reply lands in the catch. With ROOT present, a status other than "200"
     * sends message 1 with a text in the bundle, and "200" parses the list.
     */
    private void getData(){
        FormBody.Builder builder = new FormBody.Builder()
                .add("name",accessClass.getUserName())
                .add("acci_type_id",typee);
        String res = OkhttpUtilsForCas.okHttp_postFromParameters("eventInfoRestful/showEventsForApp",builder.build());
        try {
            JSONObject jsonObject = new JSONObject(res);
            String status = jsonObject.optString("status");
            JSONArray jsonArray = jsonObject.getJSONArray("ROOT");
            if (!status.equals("200")){
                Message message = new Message();
                message.what = 1;
                Bundle bundle = new Bundle();
                bundle.putString("msg","出错了");
                message.setData(bundle);
                mhandler.sendMessage(message);
            }else {
                // Gson maps each ROOT element to an EventList. The field is replaced here, off the
                // main thread, and only then is message 2 sent, so showData sees the new list.
                eventList = new Gson().fromJson(jsonArray.toString(),new TypeToken<List<EventList>>(){}.getType());
                mhandler.sendEmptyMessage(2);
            }

        } catch (JSONException e) {
            mhandler.sendEmptyMessage(1);
            e.printStackTrace();
        }
    }

    /**
     * Builds a new adapter each time it runs. A row tap and the adapter's report button both open
     * EventDetailActivity with that row's acci_comment, and the progress button opens
     * EventprocessActivity.
     */
    private void showData(){
        EventListAdapter eventListAdapter = new EventListAdapter(this,R.layout.item_eventlist,eventList);
          ListView listViewEvent = (ListView)findViewById(R.id.lveventlist);
          listViewEvent.setAdapter(eventListAdapter);
          listViewEvent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
              @Override
              public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                  Intent intent = new Intent(EventListActivity.this,EventDetailActivity.class);
                  intent.putExtra("acciComment",eventList.get(position).getAcci_comment());
                  startActivity(intent);
              }
          });

        eventListAdapter.setOnItemBtnListener(new EventListAdapter.onItemBtnListener() {
            @Override
            public void onshangbaoClick(int position) {
                Intent intent = new Intent(EventListActivity.this,EventDetailActivity.class);
                intent.putExtra("acciComment",eventList.get(position).getAcci_comment());
                startActivity(intent);
            }

            @Override
            public void onJinduClick(int position) {
                Intent intent = new Intent(EventListActivity.this,EventprocessActivity.class);
                // EventprocessActivity reads idd with getStringExtra, which yields null unless the
                // value put here is a String.
                intent.putExtra("idd",eventList.get(position).getId());
                startActivity(intent);
            }
        });
    }

    }
