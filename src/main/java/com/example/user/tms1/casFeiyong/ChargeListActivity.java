/*
 * Lists the charges of one fee type for a dispatch task and lets the user add or delete them.
 * onCreate reads the task and the fee code from the intent and builds the title bar, and each
 * onResume loads the list on a worker thread. Worker threads make the blocking requests and report
 * back through the handler, which shows toasts and rebuilds the list on the main thread. A row's
 * button deletes that charge and reloads the list, and the title bar's right button opens the add
 * screen that btnaddclick picks for the same code.
 */
package com.example.user.tms1.casFeiyong;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.example.user.tms1.R;
import com.example.user.tms1.UI.RoundTripActivity;
import com.example.user.tms1.casModel.Task1;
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

public class ChargeListActivity extends BaseTitleBarActivity {
    /**
     * Task taken from the "task" extra; its dispatch number is sent as scheduleno when the list is
     * loaded.
     */
    Task1 task1;
    /**
     * Fee-type code from the "accountType" extra, sent as accountTypeId with both requests; it
     * stays -1 when the extra is absent, which gives the generic title and no add screen.
     */
    int accountType = -1;//费用类型
    /**
     * Built without a Looper argument, so it runs on the thread that creates the activity (the
     * main thread); code 1 shows the error toast, 2 draws the list, 3 shows the delete toast and
     * reloads.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Toast.makeText(getApplicationContext(), "出错了！", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    showData();
                    break;
                case 3:
                    Toast.makeText(getApplicationContext(), "删除成功！", Toast.LENGTH_SHORT).show();
                    // The reload goes to a new thread because getData makes a blocking network
                    // call, which cannot run on the main thread.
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
    /**
     * Starts empty, is replaced wholesale by getData on a worker thread, then read on the main
     * thread by showData and its listeners.
     */
    private List<Charge> chargeList = new ArrayList<>();
    /**
     * Row chosen for deletion; set on the main thread just before the delete thread starts, and
     * read by deleData.
     */
    Charge delecharge = new Charge();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_list);
        Intent intent = getIntent();
        task1 = (Task1) intent.getSerializableExtra("task");
        accountType = intent.getIntExtra("accountType", -1);

        // showTitle reads accountType, so the extras must be read before this call; the right
        // label's taps arrive in onTitleBarRightClick.
        initTitleBarView(true, showTitle(), "新增");
    }

    @Override
    public void onTitleBarRightClick() {
        super.onTitleBarRightClick();
        btnaddclick();
    }

    //执行读取操作
    private void getData() {
        String dataPack = null;
        //获取数据
        FormBody.Builder params = new FormBody.Builder().add("scheduleno", task1.getDispatchno()).add("accountTypeId", String.valueOf(accountType)).add("page", String.valueOf(0));
        // Blocking request, so every caller runs getData on its own thread.
        dataPack = OkhttpUtilsForCas.okHttp_postFromParameters("costRestFul/chargeList", params.build());
        try {
            JSONObject jsonObject = new JSONObject(dataPack);
            // optString gives an empty string for a missing status, which counts as an error; ROOT
            // is read before the status check, so a reply without ROOT throws and reaches the
            // catch.
            String statusCode = jsonObject.optString("status");
            JSONArray jsonArray = jsonObject.getJSONArray("ROOT");
            if (!statusCode.equals("200")) {
                Message msg = new Message();
                msg.what = 1;
                Bundle b = new Bundle();// 存放数据
                b.putString("msg", "出错了");
                msg.setData(b);
                handler.sendMessage(msg);
            } else {
                // Gson maps each ROOT element onto a Charge, and message 2 then draws the new list
                // on the main thread.
                chargeList = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<Charge>>() {
                }.getType());
                handler.sendEmptyMessage(2);//成功
            }
        } catch (JSONException e) {
            // An unparseable reply shows the same error toast as a non-200 status.
            handler.sendEmptyMessage(1);
            e.printStackTrace();
        }


    }

    private void showData() {
        // A fresh adapter on each draw, so the view always shows the list that getData last
        // stored.
        final ChargeAdapter adapter = new ChargeAdapter(ChargeListActivity.this, R.layout.item_charge_list, chargeList);
        ListView chargeListView = (ListView) findViewById(R.id.lvchargelist);
        chargeListView.setAdapter(adapter);
        chargeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Limit and unit are joined with nothing between them; a limit of 200 with unit
                // "元" shows "提报额度：200元".
                Toast.makeText(getApplicationContext(), "提报额度：" + chargeList.get(position).getLimit() + chargeList.get(position).getUnit(), Toast.LENGTH_SHORT).show();
            }

        });
        adapter.setOnItemBtnListener(new ChargeAdapter.onItemBtnListener() {
            @Override
            public void onbtnClick(int position) {
                // The row is captured before the thread starts; position indexes the same
                // chargeList the adapter was given.
                delecharge = chargeList.get(position);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        deleData();
                    }
                }).start();
            }
        });
    }

    //执行删除操作
    private void deleData() {
        String dataPack = null;
        //获取数据
        FormBody.Builder params = new FormBody.Builder().add("id", delecharge.getId()).add("accountTypeId", String.valueOf(accountType));
        dataPack = OkhttpUtilsForCas.okHttp_postFromParameters("costRestFul/deleteCharge", params.build());
        try {
            JSONObject jsonObject = new JSONObject(dataPack);
            // Unlike getData, getString throws when status is missing, and the catch reports it as
            // an error.
            String statusCode = jsonObject.getString("status");
            if (!statusCode.equals("200")) {
                Message msg = new Message();
                msg.what = 1;
                Bundle b = new Bundle();// 存放数据
                b.putString("msg", "出错了");
                msg.setData(b);
                handler.sendMessage(msg);
            } else {
                // Message 3 shows the toast and reloads the list, so the deleted row disappears.
                handler.sendEmptyMessage(3);//成功
            }
        } catch (JSONException e) {
            handler.sendEmptyMessage(1);
            e.printStackTrace();
        }


    }

    /**
     * Each listed code opens its own add screen. Only these codes set a target class, and for
     * example 11 has a title but no branch here.
     */
    private void btnaddclick() {
        Intent intent = new Intent();
        // Separate ifs on distinct codes, so at most one sets the target class; code 4000 opens a
        // screen from another package.
        if (accountType == 10) {
            intent.setClass(this, ChargeCarCostActivity.class);//提车费
        }
        if (accountType == 20) {
            intent.setClass(this, ChargeParkingFeeActivity.class);//停车费
        }
        if (accountType == 30) {
            intent.setClass(this, ChargeCarWashCostsActivity.class);//洗车费
        }
        if (accountType == 40) {
            intent.setClass(this, ChargeCarChargesActivity.class);//交车费用
        }
        if (accountType == 50) {
            intent.setClass(this, ChargeCabFareActivity.class);//打车费
        }
        if (accountType == 60) {
            intent.setClass(this, ChargeCarPenaltyActivity.class);//罚款
        }
        if (accountType == 70) {
            intent.setClass(this, ChargeRoadTollActivity.class);//过路费
        }
        if (accountType == 80) {
            intent.setClass(this, ChargeAbnormalWaitingTimeActivity.class);//异常待时
        }
        if (accountType == 90) {
            intent.setClass(this, ChargeDetourActivity.class);//绕路费
        }
        if (accountType == 100) {
            intent.setClass(this, ChargeThroughBanActivity.class);//闯禁行买分
        }
        if (accountType == 200) {
            intent.setClass(this, ChargeLeadWayFeeActivity.class);//带路费
        }
        if (accountType == 300) {
            intent.setClass(this, ChargeAddRoadActivity.class);//公路补偿费
        }
        if (accountType == 400) {
            intent.setClass(this, ChargeAddeEyeActivity.class);//电子眼
        }
        if (accountType == 500) {
            intent.setClass(this, ChargeAddDetainFoodActivity.class);//扣车食宿
        }
        if (accountType == 600) {
            intent.setClass(this, ChargeAddTrafficActivity.class);//扣车交通费
        }
        if (accountType == 700) {
            intent.setClass(this, ChargeAddDetainParkActivity.class);//扣车停车时间
        }
        if (accountType == 800) {
            intent.setClass(this, ChargeAddDelayActivity.class);//甩单费
        }
        if (accountType == 900) {
            intent.setClass(this, ChargeAddVehicleSubsidyActivity.class);//进门费
        }
        if (accountType == 1000) {
            intent.setClass(this, ChargeAddOtherActivity.class);//其他费用
        }
        if (accountType == 2000) {
            intent.setClass(this, ChargeAddWaitTimeActivity.class);//业务点食宿
        }
        if (accountType == 3000) {
            intent.setClass(this, ChargeAddHighPlacesActivity.class);//高端多地
        }
        if (accountType == 4000) {
            intent.setClass(this, RoundTripActivity.class);//绕路费（往返）
        }
        // The task and code go along, so the add screen works under the same dispatch and fee
        // type.
        intent.putExtra("task", task1);
        intent.putExtra("accountType", accountType);
        // A code without a branch here has no add screen, and the tap opens nothing.
        if (intent.getComponent() != null) {
            startActivity(intent);//启动
        }
    }

    /**
     * The starting value is always overwritten: codes 90 and 4000 share one title, and any
     * unlisted code, including the default -1, gets the generic fallback.
     */
    private String showTitle() {
        String title = "绕路费";
        if (accountType == 10) {
            title = "提车费";
        } else if (accountType == 11) {
            title = "加油费";
        } else if (accountType == 20) {
            title = "停车费";
        } else if (accountType == 30) {
            title = "市场洗车费";
        } else if (accountType == 40) {
            title = "交车费用";
        } else if (accountType == 50) {
            title = "打车费";
        } else if (accountType == 60) {
            title = "罚款";
        } else if (accountType == 70) {
            title = "过路费";
        } else if (accountType == 80) {
            title = "异常待时";
        } else if (accountType == 90) {
            title = "绕路费";
        } else if (accountType == 100) {
            title = "闯禁行买分";
        } else if (accountType == 200) {
            title = "带路费";
        } else if (accountType == 300) {
            title = "公路补偿费";
        } else if (accountType == 400) {
            title = "电子眼";
        } else if (accountType == 500) {
            title = "扣车食宿";
        } else if (accountType == 600) {
            title = "扣车交通费";
        } else if (accountType == 700) {
            title = "扣车停车时间";
        } else if (accountType == 800) {
            title = "甩单费";
        } else if (accountType == 900) {
            title = "进门费";
        } else if (accountType == 1000) {
            title = "其他费用";
        } else if (accountType == 2000) {
            title = "业务点食宿";
        } else if (accountType == 3000) {
            title = "高端多地";
        } else if (accountType == 4000) {
            title = "绕路费";
        } else {
            title = "费用";
        }
        return title;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list reloads on every resume, so a charge added on an add screen appears when the
        // user comes back, and the first load happens here after onCreate.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        }).start();
    }
}
