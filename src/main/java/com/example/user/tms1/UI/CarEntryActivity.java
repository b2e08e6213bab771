/*
 * Shows the driver's current truck-entrance task and lets them sign in at the warehouse. onCreate
 * wires the buttons, then LoadData runs the carEntrance request on a worker thread, stores the raw
 * JSON reply in Str_entry and posts runnableUi to the main-thread Handler. runnableUi either
 * toasts the server's errorMessage or hands the same string to RenovateView. RenovateView parses
 * the entity into fields, fills the text views and collects goods-car rows. Tapping the sign-in
 * button calls the clock endpoint, and a valid reply opens CarSignActivity with a CarSignBean and
 * the fence coordinates.
 */
package com.example.user.tms1.UI;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.example.user.tms1.R;
import com.example.user.tms1.bean.CarSignBean;
import com.example.user.tms1.bean.TimeBean;
import com.example.user.tms1.utils.AccessClass;
import com.example.user.tms1.utils.Adapter4;
import com.example.user.tms1.utils.CallBack;
import com.example.user.tms1.utils.OkhttpUtils;
import com.example.user.tms1.utils.StoreLocal;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarEntryActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Raw JSON reply of the carEntrance request. The worker thread in Message_Entry writes it, and
     * the main thread reads it only after runnableUi is posted, so the post orders the write
     * before every read.
     */
    private String Str_entry;
    /**
     * Created in onCreate on the main thread, so runnableUi, posted from the worker thread, and
     * the delayed finish calls in toCarSign all run on the UI thread.
     */
    private Handler handler = null;
    private long systemTime = 0;
    /**
     * Holds one map per element of entity.goodCarList, built in RenovateView; rows are only
     * appended, never cleared.
     */
    ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
    Adapter4 listItemAdapter;
    private ListView list;
    public AccessClass aClass = new AccessClass(this);

    /**
     * The fields from here to vehicleLaneNo stay null until RenovateView parses a successful
     * reply; toCarSign checks storageNameStr and taskNo to tell whether that has happened.
     */
    private String carNameStr;
    private String enterPlantRewuireDateStr;
    private String storageNameStr;
    private String truckLaneNoStr;
    private String vehicleLaneNoStr;
    /**
     * Chosen from storageNameStr in RenovateView; a storage name outside the switch cases leaves
     * it unchanged.
     */
    private StoreLocal local;
    private String taskNo;
    private String driverName;
    private String transBy;
    private String enterPlanSendDate;
    private String truckInDate;
    private String vehicleLaneNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_entry_layout);
        handler = new Handler();
        // init must run first because it assigns carSignBtn, which RenovateView and toCarSign use
        // later.
        init();
        //加载数据
        LoadData();
    }

    @Override
    public void onClick(View v) {
        if(v.getId()== R.id.btn_commodity){
            startActivity(new Intent(this, CarCommodityActivity.class));
        }
        if (v.getId() == R.id.btn_Back){
            finish();
        }
        if (v.getId() == R.id.car_sign_btn) {
            // The button stays unclickable until the clock request reports onEnd (or toCarSign
            // sends nothing), so repeated taps do not send duplicate sign-in requests.
            carSignBtn.setClickable(false);
            toCarSign();
        }

    }

    private Button carSignBtn;

    private void init() {
        findViewById(R.id.btn_commodity).setOnClickListener(this);
        findViewById(R.id.btn_Back).setOnClickListener(this);
        carSignBtn = (Button) findViewById(R.id.car_sign_btn); //到位签到按钮
        carSignBtn.setOnClickListener(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // 打开了App左上角显示的返回键（UP button）
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
    //读取数据
    private void LoadData(){
        new Thread(new Runnable() {    //开启线程
            @Override
            public void run() {
                Message_Entry();
                // Posted only after Message_Entry returns, so the UI step sees whatever reply
                // string the request stored.
                handler.post(runnableUi);
            }
        }).start();
    }

    Runnable runnableUi = new Runnable() {
        @Override
        public void run() {
            try {
                // If the reply is not valid JSON, the JSONException is caught below and only
                // printed, and the screen stays without data.
                JSONObject jsonObject = new JSONObject(Str_entry);
                // optString yields an empty string for a missing flag, so only an explicit "0"
                // takes the error branch; any other value, including no flag, goes to
                // RenovateView.
                if (jsonObject.optString("flag").equals("0")) {
                    Toast.makeText(getApplicationContext(), jsonObject.get("errorMessage").toString(), Toast.LENGTH_SHORT).show();
                } else {
                    RenovateView();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    private void Message_Entry() {
        String account = aClass.getUserAccount();
        String url = "visualBoardZC/carEntrance";
        // The account is sent twice, as driverTelphone and as mobile, together with the guid from
        // AccessClass.
        String param = "{\"driverTelphone\":\""+account+"\",\"guid\":\""+aClass.getGuid()+"\",\"mobile\":\""+account+"\"}" ;
        // Runs on the worker thread; the call returns the reply body as a string, which runnableUi
        // then parses.
        Str_entry = OkhttpUtils.okHttp_postFromParameters(url,param);
    }
    private void RenovateView() {
        try {
            JSONObject jsonObject = new JSONObject(Str_entry);
            // Each getString here throws if its key is missing from entity, which jumps to the
            // catch before any view is filled.
            carNameStr = jsonObject.getJSONObject("entity").getString("carName");
           String driverNameStr = jsonObject.getJSONObject("entity").getString("driverName");
            enterPlantRewuireDateStr = jsonObject.getJSONObject("entity").getString("enterPlantRequireDate");
            storageNameStr = jsonObject.getJSONObject("entity").getString("storageName");
            String addressStr = jsonObject.getJSONObject("entity").getString("address");
            truckLaneNoStr = jsonObject.getJSONObject("entity").getString("truckLaneNo");
            vehicleLaneNoStr = jsonObject.getJSONObject("entity").getString("vehicleLaneNo");
            String carQuantityStr = jsonObject.getJSONObject("entity").getString("carQuantity");
            String telphoneStr = jsonObject.getJSONObject("entity").getString("telphone");
            String mattersStr = jsonObject.getJSONObject("entity").getString("matters");


            // These values are kept in fields because toCarSign copies them into the CarSignBean
            // sent to CarSignActivity.
            taskNo = jsonObject.getJSONObject("entity").getString("taskNo");   //任务单号
            driverName = jsonObject.getJSONObject("entity").getString("driverName");
            transBy = jsonObject.getJSONObject("entity").getString("carriersName");
            enterPlanSendDate = jsonObject.getJSONObject("entity").getString("enterPlantSendDate");
            truckInDate = jsonObject.getJSONObject("entity").getString("truckInDate");
            vehicleLaneNo = jsonObject.getJSONObject("entity").getString("vehicleLaneNo");

            JSONArray goodCarArr = jsonObject.getJSONObject("entity").getJSONArray("goodCarList");
            String shipTaskDepot = "装运任务库区：" + storageNameStr;
            String shipAddress = "库区地址：" + addressStr;
            String trafficLane = "板车道：" + truckLaneNoStr;
            String commodityLane = "商品车道：" + vehicleLaneNoStr;
            String commodityCarNum = "商品车台数：" + carQuantityStr;
            String officeTelephone = "办公室电话：" + telphoneStr;
            // With no storage name, the sign-in button is hidden and the method returns before any
            // text view or list row is filled.
            if (storageNameStr == null || storageNameStr.isEmpty()) {
                carSignBtn.setVisibility(View.GONE);
                return;
            } else {
                carSignBtn.setVisibility(View.VISIBLE);
            }

            // Maps the storage name to a StoreLocal constant; for example, a name equal to the
            // first case sets local to BAO_DING_SECOND.
            switch (storageNameStr) {
                case "保定二期":
                    local = StoreLocal.BAO_DING_SECOND;
                    break;
                case "保定成品库":
                    local = StoreLocal.BAO_DING_FIRST;
                    break;
                case "徐水三期成品库":
                    local = StoreLocal.XU_SHUI_THIRD;
                    break;
                case "华汽成品库":
                    local = StoreLocal.HUA_QI;
                    break;
                case "徐水成品库":
                    local = StoreLocal.XU_SHUI_FIRST;
                    break;
                case "天津成品库":
                    local = StoreLocal.TIANJIN;
                    break;
            }
            String CarNumber = "板车号：" + carNameStr;
            // This local variable shadows the driverName field, so the field keeps the bare name
            // that toCarSign passes to CarSignBean.
            String driverName = "司机姓名：" + driverNameStr;
            String require_entryTime = "要求到位时间：" + enterPlantRewuireDateStr;

            TextView CarNumberText = findViewById(R.id.CarNumber);
            CarNumberText.setText(CarNumber);
            TextView driverNameText = findViewById(R.id.driverName);
            driverNameText.setText(driverName);
            TextView entryTimeText = findViewById(R.id.require_entryTime);
            entryTimeText.setText(require_entryTime);
            TextView ship_task_depotText = findViewById(R.id.ship_task_depot);
            ship_task_depotText.setText(shipTaskDepot);
            TextView ship_addressText = findViewById(R.id.ship_address);
            ship_addressText.setText(shipAddress);
            TextView traffic_laneText = findViewById(R.id.traffic_lane);
            traffic_laneText.setText(trafficLane);
            TextView commodity_laneText = findViewById(R.id.commodity_lane);
            commodity_laneText.setText(commodityLane);
            TextView commodity_carNumText = findViewById(R.id.commodity_carNum);
            commodity_carNumText.setText(commodityCarNum);
            TextView office_telephoneText = findViewById(R.id.office_telephone);
            office_telephoneText.setText(officeTelephone);

            TextView neddAttentionText = findViewById(R.id.neddAttention);
            neddAttentionText.setText(mattersStr);
            // Lets a long matters text scroll inside its TextView instead of being cut off.
            neddAttentionText.setMovementMethod(ScrollingMovementMethod.getInstance());

            // 匹配货物明细
            if (goodCarArr.length() == 0) {
                Log.v("111111", "2222222");
            } else {
                for (int i = 0; i < goodCarArr.length(); i++) {
                    //通过下标读取JSONObject数据
                    JSONObject curObj = goodCarArr.getJSONObject(i);
                    // OPT函数当数据丢失或者转换失败时提供一个安全的返回值，Json数据解析防止数据丢失或者转换失败
                    String takeUser = curObj.optString("takeUser");
                    // optString returns an empty string for a missing key, so a partial element
                    // still yields a row instead of throwing.
                    String takeAddress = curObj.optString("takeAddress");
                    String dealerName = curObj.optString("dealerName");
                    String carTypeName = curObj.optString("carTypeName");
                    String carColor = curObj.optString("carColor");
                    String takeTelphone = curObj.optString("takeTelphone");
                    String vin = curObj.optString("vin");
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    // The takeUser value is stored under the key "taskUser", not "takeUser".
                    map.put("taskUser", takeUser);
                    map.put("takeAddress", takeAddress);
                    map.put("dealerName", dealerName);
                    map.put("carTypeName", carTypeName);
                    map.put("carColor",carColor);
                    map.put("takeTelphone", takeTelphone);
                    map.put("vin", vin);
                    listData.add(map);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 打开了App左上角显示的返回键（UP button）
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the Up arrow enabled in init; it finishes the activity the same way
        // the back button does.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Posts the clock request with guid, mobile and storage name; the callback decides whether the
     * sign-in screen opens.
     */
    private void toCarSign() {
        // No request is sent, so the button is made clickable again here.
        if (storageNameStr == null || storageNameStr.equals("")) {
            carSignBtn.setClickable(true);
            return;
        }
        // Needs RenovateView to have run, since storageNameStr comes from the parsed entity.
        String param = "{\"guid\": \"" + aClass.getGuid() + "\",\"mobile\": \"" + aClass.getUserAccount() + "\",\"storageName\": \"" + storageNameStr + "\"}";
        Log.d("CarEntryActivity", param);
        OkhttpUtils.postFromParameters("visualBoardZC/clock", param, TimeBean.class, new CallBack<TimeBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onEnd() {
                // Re-enables the sign-in button that onClick disabled before the request.
                carSignBtn.setClickable(true);
            }

            @Override
            public void onSuccess(TimeBean bean) {
                // Only flag 1 with a non-zero server time and a loaded taskNo opens
                // CarSignActivity; every other outcome shows a toast.
                if (bean.getFlag() == 1) {
                    // A zero server time is treated as bad data: a toast is shown and the activity
                    // finishes 1000 ms later through the handler.
                    if (bean.getEntity().getCurrentTimeMillis() == 0) {
                        Toast.makeText(CarEntryActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 1000);
                        return;
                    }
                    // taskNo is still null before RenovateView has parsed a reply, so a tap that
                    // early only shows a loading toast.
                    if (taskNo == null || taskNo.equals("")) {
                        Toast.makeText(getApplicationContext(), "加载数据..", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent = new Intent(CarEntryActivity.this, CarSignActivity.class);
                    CarSignBean csbean = new CarSignBean();
                    csbean.setCarName(carNameStr);
                    csbean.setCarriersName(transBy);
                    csbean.setDriverName(driverName);
                    csbean.setEnterPlantRequireDate(enterPlantRewuireDateStr);
                    csbean.setEnterPlantSendDate(enterPlanSendDate);
                    csbean.setGuid(aClass.getGuid());
                    csbean.setMobile(aClass.getUserAccount());
                    csbean.setStorageName(storageNameStr);
                    csbean.setTaskNo(taskNo);
                    csbean.setTruckLaneNo(truckLaneNoStr);
                    csbean.setVehicleLaneNo(vehicleLaneNo);
                    // The fence centre and radius come from the clock reply and travel as extras
                    // next to the bean.
                    intent.putExtra("latitude",bean.getEntity().getLatitude());
                    intent.putExtra("longitude",bean.getEntity().getLongitude());
                    intent.putExtra("radius",bean.getEntity().getRadius());
                    intent.putExtra("csbean", csbean);
                    startActivity(intent);
                } else {
                    // Any flag other than 1 gets the same toast and delayed finish as the
                    // zero-time case.
                    Toast.makeText(CarEntryActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1000);
                }
            }

            @Override
            public void onFailed(Exception e) {

            }
        });
    }
}
