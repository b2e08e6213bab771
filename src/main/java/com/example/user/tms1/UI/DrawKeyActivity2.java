/*
 * Runs a vehicle check screen: it loads a task's lane, vehicle and VIN data from the server, shows
 * the VINs in two lists, and lets the user mark a VIN as checked by typing its last six characters
 * or scanning it. Network calls run on worker threads, which report back only through mHandler
 * message codes; the UI thread then binds views or reloads. drawKayBean2 is the shared state: it
 * stays null until the first successful load, which decides whether a reply binds the whole screen
 * (code 1) or only refreshes the lists (code 4). A successful check (code 3) triggers a reload, so
 * the lists always reflect the server's view.
 */
package com.example.user.tms1.UI;

import android.Manifest;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.user.tms1.R;
import com.example.user.tms1.adapter.RealVehicleCheckedVinAdapter;
import com.example.user.tms1.casutils.BaseTitleBarActivity;
import com.example.user.tms1.utils.AccessClass;
import com.example.user.tms1.utils.OkhttpUtils;
import com.example.user.tms1.zxing.activity.CaptureActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DrawKeyActivity2 extends BaseTitleBarActivity {
    //主界面  初始化界面视图控件
    EditText dkedvin;//VIN码输入框
    Button dkbtnsm;//扫描按钮
    Button dkbtndh;//发运科电话按钮
    Button dkbtncx;//查询VIN码按钮
    TextView dkbanchedao,dkbanchehao,dkshangpinchedao,dktaishu;
    /**
     * Supplies the account number, guid and user name sent in every request body; it is built with
     * this activity as its argument.
     */
    public AccessClass aClass=new AccessClass(this);
    private MediaPlayer mMediaPlayer;
    private ListView lvHadCheckedVin;
    private ListView lvVinStatus;
    /**
     * Both adapters are created on the first bind and later only given new data; both lists show
     * the same VIN list from drawKayBean2.
     */
    private DrawKayAdapter lvStatusAdapter;
    private RealVehicleCheckedVinAdapter lvHadCheckedVinAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw_key2);
        initTitleBarView(true, "实车核对");

        showView();
        // OkhttpUtils returns the response as a String, so the call blocks; it runs off the UI
        // thread and hands results to mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        }).start();

    }

    /**
     * 网络获取数据
     */
    private void getData() {
        String phoneNum = aClass.getUserAccount();//注意登录成功后获取手机号
        StringBuilder sb = new StringBuilder();
        // The body is assembled by hand and comes out as {"guid":"<guid>","mobile":"<phone>"}.
        sb.append("{\"guid\":\"");
        sb.append(aClass.getGuid());
        sb.append("\",\"");
        sb.append("mobile\":\"");
        sb.append(phoneNum);
        sb.append("\"}");

        String postUrl = "visualBoardZC/goodCarCheck";
        String response = OkhttpUtils.okHttp_postFromParameters(postUrl,sb.toString());
        try {
            JSONObject object = new JSONObject(response);
            String flag = object.optString("flag");
            // Only flag "0" counts as an error here; any other value, including a missing flag
            // (optString gives ""), is treated as success.
            if (flag.equals("0")) {
                Message msg = mHandler.obtainMessage();
                msg.what = 2;
                msg.obj = object.optString("errorMessage");
                mHandler.sendMessage(msg);
            } else {
                // The first success sends 1 for a full bind; later reloads send 4, which refreshes
                // only the two lists, so the text views, the phone button and the completion sound
                // are set up only on the first load.
                if (drawKayBean2 == null) {
                    drawKayBean2 = new Gson().fromJson(object.getString("entity"), DrawKayBean2.class);
                    mHandler.sendEmptyMessage(1);
                } else {
                    drawKayBean2 = new Gson().fromJson(object.getString("entity"), DrawKayBean2.class);
                mHandler.sendEmptyMessage(4);
                }
            }
        } catch (JSONException e) {
            // Reached when the response is not parseable JSON or has no "entity"; the user sees
            // the shared OkhttpUtils error text.
            String strError=OkhttpUtils.StrERROR;
            Message msg = mHandler.obtainMessage();
            msg.what = 2;
            msg.obj = strError;
            mHandler.sendMessage(msg);
            e.printStackTrace();
        }
    }


    /**
     * Null until a load succeeds; written on worker threads and read by the handler and the click
     * listeners.
     */
    private DrawKayBean2 drawKayBean2;

    /**
     * Message codes: 1 binds everything, 2 shows a toast with msg.obj or a fallback text, 3 starts
     * a reload, and 4 refreshes the VIN status list and the checked list.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The no-argument Handler binds to the looper of the thread that builds the activity,
            // the main one, so these cases run on the UI thread.
            switch (msg.what) {
                case 1:
                    bindData();
                    break;
                case 2:
                    if (msg.obj != null) {
                        String errorText = msg.obj.toString();
                        // A missing errorMessage arrives as "" from optString, so this falls back
                        // to the generic text.
                        if (errorText.length() > 0) {
                            Toast.makeText(getApplicationContext(),errorText,Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(),"加载出错了",Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(),"加载出错了",Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 3:
                    // Reached after a VIN check succeeds; because drawKayBean2 is already set, the
                    // reload answers with code 4.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getData();
                        }
                    }).start();
                    break;
                case 4:
                    setVinStatusAdapterDataSet();
                    setVinCheckStatusAdapterDataSet();
                    break;
            }
        }
    };

    private void bindData() {
        if (drawKayBean2 == null) {
            Toast.makeText(getApplicationContext(),"没有数据",Toast.LENGTH_SHORT).show();
            return;
        }
        dkbanchehao.setText(drawKayBean2.getCarName());
        dkbanchedao.setText(drawKayBean2.getTruckLaneNo());
        dkshangpinchedao.setText(drawKayBean2.getVehicleLaneNo());
        dktaishu.setText(String.valueOf(drawKayBean2.getCarQuantity()));
        dkbtndh.setText("发运科电话"+":"+drawKayBean2.getTelphone());
        dkbtndh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The call is placed only when checkReadPermission returns true; the number is
                // read from drawKayBean2 at click time, so a later reload changes it.
                if(checkReadPermission(Manifest.permission.CALL_PHONE,REQUEST_CALL_PERMISSION)) {
                    Intent intent=new Intent(Intent.ACTION_CALL);
                    Uri uri=Uri.parse("tel:" + drawKayBean2.getTelphone());
                    intent.setData(uri);
                    startActivity(intent);
                }
            }
        });
        setVinStatusAdapterDataSet();
        setVinCheckStatusAdapterDataSet();
        // Any VIN with isChecked 0 stops the loop: flags [1, 1, 0] give "no" and no sound. An
        // empty VIN list stays "yes" and plays the sound.
        String allChecked="yes";
        for (DrawKayBean2.VinsBean vin: drawKayBean2.getVins()
             ) {
            if (vin.getIsChecked()==0){
                allChecked="no";
                break;
            }
        }
        if (allChecked.equals("yes")){
            mMediaPlayer = MediaPlayer.create(this, R.raw.shicheheduiover);
            mMediaPlayer.setLooping(false);
            mMediaPlayer.start();
            // Release here only if playback did not start, and drop it so onDestroy does not stop
            // a released player; a playing player is left for onDestroy to release.
            if (!mMediaPlayer.isPlaying()) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }
    }

    /**
     * The adapter's presence on the ListView marks whether this is the first call.
     */
    private void setVinStatusAdapterDataSet() {
        if (lvVinStatus.getAdapter() == null) {
            lvStatusAdapter = new DrawKayAdapter(this,R.layout.item_drawkey,drawKayBean2.getVins());
            lvVinStatus.setAdapter(lvStatusAdapter);
        } else {
            lvStatusAdapter.setData(drawKayBean2.getVins());
        }
    }

    private void setVinCheckStatusAdapterDataSet() {
        if (lvHadCheckedVin.getAdapter() == null) {
            lvHadCheckedVinAdapter = new RealVehicleCheckedVinAdapter(this,drawKayBean2.getVins());
            lvHadCheckedVin.setAdapter(lvHadCheckedVinAdapter);
        } else {
            lvHadCheckedVinAdapter.setData(drawKayBean2.getVins());
        }
    }


    private void showView() {
        dkedvin=(EditText)findViewById(R.id.dkedvin);//VIN码输入框
        dkbanchedao=(TextView)findViewById(R.id.dkbanchedao);//车道
        dkbanchehao=(TextView)findViewById(R.id.dkbanchehao);//车号
        dkshangpinchedao=(TextView)findViewById(R.id.dkshangpinchedao);//商品车道
        dktaishu=(TextView)findViewById(R.id.dktaishu);//待提台数
        dkbtnsm=(Button) findViewById(R.id.dkbtnsm);//扫描按钮
        dkbtnsm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores "false" through aClass, then opens the scanner with request code 0; its
                // result returns in onActivityResult.
                aClass.saveScanMore("false");
                Intent openCameraIntent = new Intent(DrawKeyActivity2.this, CaptureActivity.class);
                startActivityForResult(openCameraIntent,0);
            }
        });
        dkbtncx=(Button)findViewById(R.id.dkbtncx);//查询VIN码按钮
        dkbtncx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to check against until a load has succeeded.
                if (drawKayBean2 == null) {
                    Toast.makeText(getApplicationContext(),"没有数据",Toast.LENGTH_SHORT).show();
                    return;
                }
                String vinNum = dkedvin.getText().toString().trim();
                // Fewer than six characters is rejected; exactly six is treated as a suffix and
                // checked for ambiguity; longer input skips that check and goes straight to the
                // first match.
                if (vinNum.length() < 6) {
                    Toast.makeText(getApplicationContext(), "VIN输入后六位", Toast.LENGTH_SHORT).show();
                    return;
                } else if (vinNum.length() == 6) {
                    List<String> sameVins = new ArrayList<>();
                    for (DrawKayBean2.VinsBean realVehicleCheckedBean : drawKayBean2.getVins()) {
                        // Only unchecked VINs take part, so "123456" matching one checked and one
                        // unchecked VIN counts as a single match.
                        if (realVehicleCheckedBean.getIsChecked()==0&&realVehicleCheckedBean.getVin().contains(vinNum)) {
                            sameVins.add(realVehicleCheckedBean.getVin());
                        }
                    }
                    // Two or more unchecked VINs containing the six characters open a chooser
                    // instead of submitting; one or none falls through to the search below.
                    if (sameVins.size()>1){
                        showPopupWindow(sameVins);
                        return;
                    }
                }
                // Takes the first unchecked VIN containing the input; a VIN already checked never
                // matches and ends in the error toast.
                String targetVin = null;
                for (DrawKayBean2.VinsBean realVehicleCheckedBean : drawKayBean2.getVins()) {
                    if (realVehicleCheckedBean.getIsChecked()==0&&realVehicleCheckedBean.getVin().contains(vinNum)) {
                        targetVin = realVehicleCheckedBean.getVin();
                        break;
                    }
                }
                if (targetVin != null) {
                    selectVin(targetVin);
                    // The field is cleared as soon as the request thread starts, before the server
                    // answers.
                    dkedvin.setText("");
                } else {
                    Toast.makeText(getApplicationContext(), "输入的VIN错误", Toast.LENGTH_SHORT).show();
                }
            }
        });
        dkbtndh=(Button)findViewById(R.id.dkbtndh);//发运科电话按钮
        lvHadCheckedVin = (ListView) findViewById(R.id.lv_had_checked_vin);
        lvVinStatus = (ListView) findViewById(R.id.lv_vin_status);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is accepted; only a cancelled scan is ignored.
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");
            dkedvin.setText(scanResult);
            // Running the query listener makes a scanned VIN follow the same length and matching
            // rules as typed input.
            dkbtncx.performClick();
        }
    }

    private void selectVin(final String targetVin) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sends the user identity plus the task fields of drawKayBean2 and the chosen full
                // VIN.
                String phoneNum = aClass.getUserAccount();//注意登录成功后获取手机号
                StringBuilder sb = new StringBuilder();
                sb.append("{\"guid\":\"");
                sb.append(aClass.getGuid());
                sb.append("\",\"");
                sb.append("mobile\":\"");
                sb.append(phoneNum);
                //name
                sb.append("\",\"name\":\"");
                sb.append(aClass.getUserName());
                sb.append("\",\"storageName\":\"");
                sb.append(drawKayBean2.getStorageName());
                sb.append("\",\"truckLaneNo\":\"");
                sb.append(drawKayBean2.getTruckLaneNo());
                sb.append("\",\"vehicleLaneNo\":\"");
                sb.append(drawKayBean2.getVehicleLaneNo());
                sb.append("\",\"carName\":\"");
                sb.append(drawKayBean2.getCarName());
                sb.append("\",\"taskNo\":\"");
                sb.append(drawKayBean2.getTaskNo());
                sb.append("\",\"vin\":\"");
                sb.append(targetVin);
                sb.append("\"}");

                String postUrl = "visualBoardZC/goodCarCheckVin";
                String response = OkhttpUtils.okHttp_postFromParameters(postUrl,sb.toString());
                try {
                    JSONObject object = new JSONObject(response);
                    String flag = object.optString("flag");
                    // Here only flag "1" is success; anything else, including a missing flag, is
                    // shown as an error.
                    if (flag.equals("1")) {
                        mHandler.sendEmptyMessage(3);
                    } else {
                        Message msg = mHandler.obtainMessage();
                        msg.what = 2;
                        msg.obj = object.optString("errorMessage");
                        mHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    String strError= OkhttpUtils.StrERROR;
                    Message msg = mHandler.obtainMessage();
                    msg.what = 2;
                    msg.obj = strError;
                    mHandler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Lists the ambiguous VINs under the input field; tapping outside dismisses it.
     */
    public void showPopupWindow(List<String> sameVins) {
        View popupLayoutView = LayoutInflater.from(this).inflate(R.layout.layout_popunwindow_same_vin,null);
        final PopupWindow popupWindow = new PopupWindow(this);
        popupWindow.setContentView(popupLayoutView);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        ListView lvVinChoice = (ListView) popupLayoutView.findViewById(R.id.lv_vin_choice);
        ArrayAdapter<String> vinAdapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item,sameVins);
        lvVinChoice.setAdapter(vinAdapter);
        lvVinChoice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing only fills the field with the full VIN; the user presses query again,
                // and since that input is longer than six characters it bypasses the chooser.
                dkedvin.setText(sameVins.get(position));
                popupWindow.dismiss();
            }
        });

        popupWindow.showAsDropDown(dkedvin);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Non-null only when bindData started playback and it was still playing at that point.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();//释放资源
        }
    }
}
