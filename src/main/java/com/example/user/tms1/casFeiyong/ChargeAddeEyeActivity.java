/*
 * Collects a charge with a quantity, an amount and a place for one dispatch task and posts it to
 * the cost service. The place field starts from the stored address. A one-shot location fix then
 * replaces it, unless the lookup gives "666"; in that case the text stays and only a hint is
 * shown. Each picture is shown at once, uploaded on a worker thread and settled on the main thread
 * by mhandler, and only mhandler's messages change lists and imgupname. Submission needs every
 * field filled, no pending upload and a non-null joined file list, and then runs off the main
 * thread.
 */
package com.example.user.tms1.casFeiyong;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.example.user.tms1.R;
import com.example.user.tms1.casModel.Task1;
import com.example.user.tms1.casutils.BaseTitleBarActivity;
import com.example.user.tms1.utils.AccessClass;
import com.example.user.tms1.utils.GDUtils;
import com.example.user.tms1.utils.OkhttpUtilsForCas;
import com.example.user.tms1.utils.StringUtil;
import com.wildma.pictureselector.PictureSelector;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 耳目费
 */
public class ChargeAddeEyeActivity extends BaseTitleBarActivity implements AMapLocationListener{
    /**
     * Dispatch task from the extra "task". Its number and cities label the screen and fill the
     * form.
     */
    Task1 task1;
    TextView txtDianum,txtqujiang;
    EditText etxtshuliang,etxtjine,etxtdidian;
    Button btnaddimg,btnAdd;
    GridView gvchargeradd;
    /**
     * Server names of successfully uploaded pictures. They change only on the main thread and are
     * joined into fileName on submit.
     */
    List<String> imgupname = new ArrayList<>();//上传时的图片名称
    AccessClass aClass = new AccessClass(this);
    /**
     * Kept pictures in grid order; the long-press delete removes them by position.
     */
    List<MyBitmap> lists = new ArrayList<>();//图片容器
    /**
     * Most recently chosen bitmap, which the upload thread reads.
     */
    Bitmap bit;
    MyBitmap bitmap;
    /**
     * Charge type id from the extra "accountType", or -1 if the extra is absent.
     */
    int accountType;
    AMapLocationClient locationClient;
    AMapLocationClientOption locationOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_adde_eye);
        initTitleBarView(true,"新增");
        Intent intent = getIntent();
        task1 = (Task1) intent.getSerializableExtra("task");
        accountType = intent.getIntExtra("accountType",-1);
        showView();
        // Location starts after showView, so etxtdidian is already bound before message 5 can
        // write to it.
        getLoactionGD();
    }
    /**
     * 保存
     */
    private void saveData(){
        // Runs on the add button's worker thread. The quantity goes as other1, the amount as
        // applymoney and the place as location; accountReasonId is sent empty.
        FormBody formBody = new FormBody.Builder()
                .add("scheduleNo", task1.getDispatchno())
                .add("accountTypeId", String.valueOf(accountType))
                .add("loginName", aClass.getUserName())
                .add("other1",etxtshuliang.getText().toString().trim())
                .add("applymoney",etxtjine.getText().toString().trim())
                .add("location",etxtdidian.getText().toString().trim())
                .add("startecity",task1.getStartcity())
                .add("endcity",task1.getEndcity())
                .add("accountReasonId","")
                .add("fileName", StringUtil.listToString(imgupname))
                .build();
        String comm = OkhttpUtilsForCas.okHttp_postFromParameters("costRestFul/addSubmit",formBody);
        try {
            JSONObject jsonObject = new JSONObject(comm);
            // Only the string "200" in status counts as success. Other values and replies that are
            // not valid JSON become message 3.
            if(jsonObject.optString("status").equals("200")) mhandler.sendEmptyMessage(4);
            else mhandler.sendEmptyMessage(3);
        } catch (JSONException e) {
            mhandler.sendEmptyMessage(3);
            e.printStackTrace();
        }

    }

    /**
     * Binds the views and listeners. The place field is prefilled from aClass.getAddrs() before
     * any location result arrives.
     */
    private void showView() {
        gvchargeradd = (GridView)findViewById(R.id.gvchargea400);
        btnaddimg = (Button)findViewById(R.id.btna400img);
        btnaddimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPicture();
            }
        });
        etxtshuliang = (EditText)findViewById(R.id.etxta400shuliang);
        etxtjine = (EditText)findViewById(R.id.etxta400jine);
        etxtdidian = (EditText)findViewById(R.id.etxta400didian);
        etxtdidian.setText(aClass.getAddrs());
        btnAdd = (Button)findViewById(R.id.btna400add);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checks stop at the first empty field, so each tap shows one toast at most.
                if(etxtshuliang.getText().toString().trim().isEmpty()){
                    Toast.makeText(getApplicationContext(), "数量不可以为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(etxtjine.getText().toString().trim().isEmpty()){
                    Toast.makeText(getApplicationContext(), "金额不可以为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(etxtdidian.getText().toString().trim().isEmpty()){
                    Toast.makeText(getApplicationContext(), "地点不可以为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (MyBitmap.uploading(lists, imgupname)) {
                    Toast.makeText(getApplicationContext(), "图片上传中，请稍候", Toast.LENGTH_SHORT).show();
                    return;
                }
                // If StringUtil.listToString returns null for imgupname, the save is blocked and
                // the user is asked to attach a file.
                if(StringUtil.listToString(imgupname)==null){
                    Toast.makeText(getApplicationContext(), "请上传附件", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The blocking network call runs off the main thread. The outcome returns through
                // mhandler. The button stays off until a failed save, so one tap saves one charge.
                btnAdd.setEnabled(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        saveData();
                    }
                }).start();

            }
        });
        txtDianum = (TextView)findViewById(R.id.txt400Dianum);
        txtDianum.setText(task1.getDispatchno());
        txtqujiang = (TextView)findViewById(R.id.txt400qujiang);
        txtqujiang.setText(task1.getStartcity()+"\n"+task1.getEndcity());
    }
    /**
     * Request code 21 is matched in onActivityResult.
     */
    public void selectPicture(){
        PictureSelector
                .create(ChargeAddeEyeActivity.this, 21)
                .selectPicture(false,200,200,1,1);
    }
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //选择图片回传
        if (requestCode == 21) {
            if (data != null) {
                String picturePath = data.getStringExtra("image_Path");
                // bit must be set before uploadimg, because its thread reads this field.
                bit =  BitmapUtils.getImage(picturePath);
                MyBitmap bean = new MyBitmap(picturePath, bit);
                // The thumbnail shows immediately. Its name joins imgupname only after a
                // successful upload; a failed upload takes the thumbnail off again.
                lists.add(bean);
                mhandler.sendEmptyMessage(1);
                // uploadimg uses the last element of lists, so it must follow the add.
                uploadimg();
            }
        }

    }
    //加载图片
    private void gridviewShowimg() {
        MyThumbnailAdapter adapter = new MyThumbnailAdapter(ChargeAddeEyeActivity.this, lists);
        gvchargeradd.setAdapter(adapter);
        gvchargeradd.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                new AlertDialog.Builder(ChargeAddeEyeActivity.this)
                        .setTitle("删除这个图片？")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The picture's own uploaded name leaves imgupname with it.
                                imgupname.remove(lists.remove(position).getName());
                                mhandler.sendEmptyMessage(1);
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                return false;
            }
        });
    }
    /**
     * The bean is captured on the main thread, so the reply still belongs to this picture even if
     * another is picked meanwhile.
     */
    private void uploadimg(){
        final MyBitmap picture = lists.get(lists.size() - 1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String comm = OkhttpUtilsForCas.okHttp_uploadMultiFiles("costRestFul/upload1",bit);
                //返回服务器名称
                try {
                    JSONObject jsonObject = new JSONObject(comm);
                    // A file counts as uploaded only when state is "200". Only then is its server
                    // name from fileInfo kept with the picture.
                    if(jsonObject.optString("state").equals("200"))
                        picture.setName(jsonObject.optString("fileInfo"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // imgupname and lists change on the main thread alone.
                mhandler.obtainMessage(7, picture).sendToTarget();
            }
        }).start();
    }
    /**
     * 定位
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Each non-null result goes to the main thread as message 5.
        if (null != aMapLocation) {
            Message msg = mhandler.obtainMessage();
            msg.obj = aMapLocation;
            msg.what = 5;
            mhandler.sendMessage(msg);
        }
    }

    /**
     * Requests a single battery-saving fix. The options and the listener are in place before
     * startLocation runs.
     */
    public void getLoactionGD() {
        locationClient = new AMapLocationClient(this);
        locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
//        设置定位监听
        locationClient.setLocationListener(this);
//        设置为单次定位
        locationOption.setOnceLocation(true);
//        设置定位参数
        locationClient.setLocationOption(locationOption);
//        启动定位
        locationClient.startLocation();
    }

    /**
     * Runs on the main thread. Message 1 refreshes the grid, 3 tells a failed save, 4 confirms and
     * closes, 5 fills the place and 7 carries an answered upload.
     */
    private Handler mhandler = new Handler(){
        @Override
        public void handleMessage( Message msg) {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 1 :
                    gridviewShowimg();
                    break;
                case 3:
                    Toast.makeText(getApplicationContext(), "保存失败！", Toast.LENGTH_SHORT).show();
                    btnAdd.setEnabled(true);
                    break;
                case 7:
                    // A false result from MyBitmap.uploaded marks a failed upload, and the grid is
                    // redrawn.
                    if (!MyBitmap.uploaded((MyBitmap) msg.obj, lists, imgupname)) {
                        Toast.makeText(getApplicationContext(), "图片上传失败", Toast.LENGTH_SHORT).show();
                        gridviewShowimg();
                    }
                    break;
                case 4:
                    Toast.makeText(getApplicationContext(), "保存成功！", Toast.LENGTH_SHORT).show();
                    onBackPressed();
                    break;
                case 5:
                    AMapLocation aMapLocation = (AMapLocation) msg.obj;
                    String loction2 = GDUtils.getLocationStr2(aMapLocation, 1);
                    // A result of "666" is treated as a failed lookup. The current text, stored or
                    // typed, is kept and only the hint changes.
                    if(loction2.equals("666")){
                        etxtdidian.setHint("定位失败，请手动输入地址");
                    }else {
                        // Otherwise the located address overwrites whatever the field held,
                        // including text the user typed.
                        etxtdidian.setText(loction2);
                    }

                    break;

            }
        }
    };
}
