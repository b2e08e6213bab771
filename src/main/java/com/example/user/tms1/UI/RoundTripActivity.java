/*
 * Records a detour charge for a dispatch task. The screen shows the task's start and end cities,
 * loads the possible detour routes for that pair from the server, and lets the user pick a reason,
 * enter mileage and the original route, and attach photos. Everything is then posted as one cost
 * record. Network calls run on plain background threads and report back to mHandler by message
 * code. Each photo is uploaded as soon as it is picked, and saving is refused while
 * MyBitmap.uploading reports a pending upload.
 */
package com.example.user.tms1.UI;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.example.user.tms1.MyBaseActivity;
import com.example.user.tms1.R;
import com.example.user.tms1.bean.RoundResponseEntity;
import com.example.user.tms1.casFeiyong.BitmapUtils;
import com.example.user.tms1.casFeiyong.MyBitmap;
import com.example.user.tms1.casFeiyong.MyThumbnailAdapter;
import com.example.user.tms1.casModel.Task1;
import com.example.user.tms1.utils.AccessClass;
import com.example.user.tms1.utils.OkhttpUtilsForCas;
import com.example.user.tms1.utils.StringUtls;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.wildma.pictureselector.PictureSelector;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绕路费界面
 */
public class RoundTripActivity extends MyBaseActivity implements View.OnClickListener {

    /**
     * Set by the reason spinner's listener. Spinner reports its first item once the adapter is
     * laid out, so this holds the first reason even if the user never opens the list.
     */
    private String selectedReason;  //选择的原因
    private EditText etAlternateRoutesMileage;      //绕行路线的公里
    private TextView tvPlaceOfDeparture;    //出发地
    private TextView tvDestination;     //目的地
    private TextView etReasonDescription;       //原因描述
    private EditText tvOriginalRoute;       //原线路
    /**
     * Route names in the same order as roundList, so one spinner position indexes both lists.
     */
    private List<String> alternateRoutesListData;       //遍历后获得的 绕行路线
    private List<RoundResponseEntity.DataListBean> roundList;
    /**
     * Stays empty when no route list arrived, and is then sent as an empty other2.
     */
    private String selectedAroundLine = "";  //被选中的绕行路线

    /**
     * Server file names of uploaded photos. On save they are joined into the fileName field, and a
     * name leaves this list when its photo is deleted from the grid.
     */
    private List<String> imgUpName = new ArrayList<>();     //上传图片成功后返回的名字
    private AccessClass aClass = new AccessClass(this);     //依赖类

    private Task1 task1;    //跳转到本界面携带的参数实体类
    /**
     * Picked photos in grid order. A photo is added before its upload starts, so photos still
     * uploading are in here too.
     */
    List<MyBitmap> lists = new ArrayList<>();   //图片List
    private GridView gvCharge;      //网格视图
    /**
     * Most recently decoded photo. upLoadImg sends this field, not the bitmap of the MyBitmap it
     * captured.
     */
    Bitmap bit;     //需要上传的图片  位图
    /**
     * -1 when the launching intent carried no accountType; sent as accountTypeId.
     */
    private int accountType;    //账号类型

    //线程交互
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Shows whatever text the sender put in obj; getRouteList uses it for the no-route
                // notice.
                case 1:
                    Toast.makeText(RoundTripActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;

                case 2:
                    gridViewShowImg();      //显示图片
                    break;

                // Save failed, so the save button is turned back on and the user can retry.
                case 3:
                    Toast.makeText(RoundTripActivity.this, "保存失败！", Toast.LENGTH_SHORT).show();
                    findViewById(R.id.btn_add).setEnabled(true);
                    break;
                // Save succeeded, and the screen closes without setting a result.
                case 4:
                    Toast.makeText(RoundTripActivity.this, "保存成功！", Toast.LENGTH_SHORT).show();
                    finish();
                    break;

                case 5:
                    setAlternateRoutesSpinner();    //设置 绕行路线Spinner
                    break;

                case 7:     //图片上传有了回复
                    // msg.obj is the MyBitmap captured by upLoadImg. When MyBitmap.uploaded
                    // returns false, the grid is rebuilt from lists.
                    if (!MyBitmap.uploaded((MyBitmap) msg.obj, lists, imgUpName)) {
                        Toast.makeText(RoundTripActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
                        gridViewShowImg();
                    }
                    break;
            }
        }

        ;
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_rouand_trip;
    }

    @Override
    public void initView() {
        Intent intent = getIntent();
        // The Task1 extra is required. Its cities and schedule number fill the header, and its
        // dispatch number and cities are sent on save.
        task1 = (Task1) intent.getSerializableExtra("task");    //获取跳转到本界面携带的参数
        accountType = intent.getIntExtra("accountType", -1);    //账号类型

        TextView title_tv = (TextView) findViewById(R.id.title_tv);
        Button btn_add = (Button) findViewById(R.id.btn_add);   //保存按钮
        TextView tv_scheduler_order = (TextView) findViewById(R.id.tv_scheduler_order);     //调度单号
        tvPlaceOfDeparture = (TextView) findViewById(R.id.tv_place_of_departure);           //出发地
        tvDestination = (TextView) findViewById(R.id.tv_destination);                       //目的地
        tvOriginalRoute = (EditText) findViewById(R.id.tv_original_route);                  //原线路
        etAlternateRoutesMileage = (EditText) findViewById(R.id.et_alternate_routes_mileage);   //绕行路线公里
        etReasonDescription = (TextView) findViewById(R.id.et_reason_description);         //原因描述
        gvCharge = (GridView) findViewById(R.id.gv_charge);                                //网格GIidView
        Button btn_add_img = (Button) findViewById(R.id.btn_add_img);
        btn_add_img.setOnClickListener(this);

        FrameLayout back_fl = (FrameLayout) findViewById(R.id.back_fl);     //返回的帧布局
        title_tv.setText("绕路费");
        //绑定数据
        tv_scheduler_order.setText(task1.getSchedulenum() + "");        //调度单号
        tvPlaceOfDeparture.setText(task1.getStartcity());           //出发地
        tvDestination.setText(task1.getEndcity());                  //目的地

        back_fl.setOnClickListener(this);
        btn_add.setOnClickListener(this);

        setRoundReasonSpinner();    //设置绕行原因的Spinner
    }

    @Override
    public void bindEvent() {
    }


    /**
     * 设置绕行原因的Spinner
     */
    private void setRoundReasonSpinner() {
        final Spinner sp_round_reason = (Spinner) findViewById(R.id.sp_round_reason);
        //获取让string数组
        final String[] stringArray = getResources().getStringArray(R.array.roundReason);
        ArrayAdapter arrayAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, stringArray);

        //设置一个样式
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_round_reason.setAdapter(arrayAdapter);

        sp_round_reason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            //选中Spinner时回调
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same resource array the adapter was built from, so the
                // two arrays line up.
                String[] roundReason = getResources().getStringArray(R.array.roundReason);
                selectedReason = roundReason[position];
                //选择“其他”时显示原因描述
                if (selectedReason.equals("其他")) {
                    etReasonDescription.setVisibility(View.VISIBLE);
                } else {
                    // Only "其他" sends the description; the hidden field is cleared so it starts
                    // empty when "其他" is chosen again.
                    etReasonDescription.setText("");
                    etReasonDescription.setVisibility(View.GONE);
                }
            }

            //没有Spinner被选中时回调
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * 根据出发和到达地点 去查询绕行路线
     */
    private void getRouteList() {
        // Runs on the background thread started in initData, because the POST blocks until the
        // server replies.
        String url = "roundaboutRestFul/getEntityList";
        // The body is built by concatenation. For example, departure A and destination B give
        // {"startPointName":"A","endPointName":"B"}.
        String data = "{" +
                "\"startPointName\":\"" + tvPlaceOfDeparture.getText() + "\"" +
                ",\"endPointName\":\"" + tvDestination.getText() + "\"" +
                "}";
        String response = OkhttpUtilsForCas.okHttp_postJsonParameters(url, data);      //POST 请求

        RoundResponseEntity roundResponseEntity = null;
        try {
            // A parse failure leaves roundResponseEntity null and only prints the stack trace.
            roundResponseEntity = new Gson().fromJson(response, RoundResponseEntity.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        // A reply that is not JSON (such as "网络错误"), an empty one, a null list and an empty list
        // all end in the same "no route" toast, and the route spinner is never filled.
        if (roundResponseEntity != null && roundResponseEntity.getDataList() != null) {
            // Fresh lists replace any earlier ones, and both are complete before message 5, so the
            // spinner never sees partial data.
            roundList = new ArrayList<>();
            roundList.addAll(roundResponseEntity.getDataList());
            alternateRoutesListData = new ArrayList<>();
            for (int i = 0; i < roundList.size(); i++) {
                String aroundLine = roundList.get(i).getAroundLine();
                alternateRoutesListData.add(aroundLine);
            }
            if (roundList.size() > 0) {
                mHandler.sendEmptyMessage(5);   //设置 绕行路线Spinner
            } else {
                Message message = mHandler.obtainMessage();
                message.obj = "绕行路线不可选择";
                message.what = 1;
                mHandler.sendMessage(message);
            }
        } else {
            Message message = mHandler.obtainMessage();
            message.obj = "绕行路线不可选择";
            message.what = 1;
            mHandler.sendMessage(message);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_fl:      //返回按钮
                finish();
                break;

            case R.id.btn_add:      //保存按钮
                // While MyBitmap.uploading is true, the save is skipped and the button stays
                // enabled.
                if (MyBitmap.uploading(lists, imgUpName)) {
                    Toast.makeText(RoundTripActivity.this, "图片上传中，请稍候", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Saving blocks on the network, so it runs off the main thread and reports back
                // with message 3 or 4. The button stays off until a failed save, so one tap saves
                // one charge.
                v.setEnabled(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        saveData();
                    }
                }).start();
                break;

            case R.id.btn_add_img:      //添加图片按钮
                selectPicture();
                break;
        }
    }


    /**
     * 设置绕行路线这个Spinner
     */
    private void setAlternateRoutesSpinner() {
        //获取让string数组
        String[] routes = new String[alternateRoutesListData.size()];
        String[] stringArray = alternateRoutesListData.toArray(routes);

        Spinner sp_alternate_routes = (Spinner) findViewById(R.id.sp_alternate_routes);
        ArrayAdapter arrayAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, stringArray);

        //设置一个样式
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_alternate_routes.setAdapter(arrayAdapter);

        sp_alternate_routes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            //选中Spinner时回调
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads roundList at the same position. Setting the adapter fires this for item 0,
                // so the first route is preselected.
                selectedAroundLine = roundList.get(position).getAroundLine();
            }

            //没有Spinner被选中时回调
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }


    /**
     * 存数据
     */
    private void saveData() {
        // Runs off the main thread after the save button is tapped. Field values are read from the
        // views at this moment.
        String url = "costRestFul/addSubmit";
        // prodNum carries the detour mileage, other1 the original route and other2 the chosen
        // detour; applymoney is always "0" and location empty. For the reason "其他" the typed
        // description goes into accountReasonId, otherwise the reason text itself.
        FormBody requestBody = new FormBody.Builder()
                .add("scheduleNo", task1.getDispatchno())      //调度单号
                .add("accountTypeId", String.valueOf(accountType))  //账户类型
                .add("loginName", aClass.getUserName())       //登录者名字
                .add("prodNum", etAlternateRoutesMileage.getText().toString().trim())
                .add("other1", tvOriginalRoute.getText().toString().trim())
                .add("other2", selectedAroundLine)
                .add("applymoney", "0")
                .add("location", "")
                .add("startecity", task1.getStartcity())
                .add("endcity", task1.getEndcity())
                .add("accountReasonId", "其他".equals(selectedReason) ? etReasonDescription.getText().toString().trim() : selectedReason)
                .add("fileName", StringUtls.ListToString(imgUpName))     //上传图片后请求返回的名字
                .build();
        String response = OkhttpUtilsForCas.okHttp_postFromParameters(url, requestBody);
        try {
            // A reply that is not a JSON object throws JSONException here and is treated as a
            // failed save.
            JSONObject jsonObject = new JSONObject(response);
            //根据后台返回来的状态码，做出不同的处理
            if (jsonObject.optString("status").equals("200")) {     //成功
                mHandler.sendEmptyMessage(4);
            } else {        //失败
                mHandler.sendEmptyMessage(3);
            }
        } catch (JSONException e) {
            mHandler.sendEmptyMessage(3);
            e.printStackTrace();
        }
    }

    @Override
    public void initData() {
        // The route query blocks on the network, so it gets its own thread; results come back as
        // message 5 or 1.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getRouteList();     //查询绕行线路
            }
        }).start();
    }

    /**
     * 选择图片
     */
    public void selectPicture() {
        // Request code 21 is matched in onActivityResult.
        PictureSelector
                .create(this, 21)
                .selectPicture(false, 200, 200, 1, 1); //参数1 表示是否需要裁剪，参数 2,3=裁剪的宽高，参数4,5 裁剪比例
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 21) {
            // Without a returned intent nothing is added and no upload starts.
            if (data != null) {
                String picturePath = data.getStringExtra("image_Path");
                // The decoded bitmap is kept in bit for upLoadImg, as well as in the new MyBitmap.
                bit = BitmapUtils.getImage(picturePath);
                MyBitmap myBitmap = new MyBitmap(picturePath, bit);
                lists.add(myBitmap);
                // The thumbnail appears before the upload finishes, and the returned file name joins
                // imgUpName in message 7.
                mHandler.sendEmptyMessage(2);
                upLoadImg();    //上传图片
            }
        }
    }

    /**
     * 网格视图显示图片
     */
    private void gridViewShowImg() {
        // Each call builds a new adapter over lists, so a refresh rebuilds the grid from the
        // current list.
        final MyThumbnailAdapter adapter = new MyThumbnailAdapter(this, lists);
        gvCharge.setAdapter(adapter);

        //移除图片
        gvCharge.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, long id) {
                // position is fixed when the dialog opens, and the deletion uses it once the user
                // confirms.
                new AlertDialog.Builder(RoundTripActivity.this).setTitle("删除这个图片？")//设置对话框标题
                        .setIcon(android.R.drawable.ic_dialog_info)//设置对话框图标
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The image's own uploaded name leaves imgUpName with it.
                                imgUpName.remove(lists.remove(position).getName());
                                mHandler.sendEmptyMessage(2);
                            }
                        })
                        .setNegativeButton("取消", null).show();//在按键响应事件中显示此对话框
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    /**
     * 上传图片
     */
    private void upLoadImg() {
        // Captures the just-added photo before the thread starts, so the reply is tied to this
        // entry even if more photos are added meanwhile.
        final MyBitmap picture = lists.get(lists.size() - 1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "costRestFul/upload1";
                // Sends the bitmap held in the field bit, read when this thread runs.
                String json = OkhttpUtilsForCas.okHttp_uploadMultiFiles(url, bit);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // The upload reply is checked under "state", not "status"; without a 200 the
                    // image gets no name and message 7 takes it off the grid.
                    if (jsonObject.optString("state").equals("200")) {
                        // fileInfo becomes the photo's name, the value later kept in imgUpName.
                        picture.setName(jsonObject.optString("fileInfo"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // imgUpName and lists change on the main thread alone.
                mHandler.obtainMessage(7, picture).sendToTarget();
            }
        }).start();
    }

}
