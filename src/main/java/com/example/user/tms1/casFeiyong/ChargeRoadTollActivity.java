/*
 * Collects a charge for the dispatch task passed in the intent, with a quantity, an amount and the
 * uploaded picture names, and posts it to costRestFul/addSubmit. Each picked picture is added to
 * lists, shown in the grid and uploaded on its own thread. The result comes back to mhandler,
 * which changes lists, imgupname and flag on the main thread. The save button checks the fields,
 * waits while an upload is pending, then posts the form on a worker thread. mhandler then leaves
 * the screen on success or re-enables the button on failure. getLoactionGD can request one AMap
 * fix, which reaches mhandler as message 5.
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

public class ChargeRoadTollActivity extends BaseTitleBarActivity implements AMapLocationListener {
    /**
     * Submission gate. It is 0 before any image is picked, 1 while a picked image is uploading, and
     * 3 after an upload reports success; a failed upload sets 3 if another image is uploaded, else
     * 0. The save thread only posts in states 0 and 3.
     */
    private int flag=0;
    /**
     * aClass supplies the login name sent as loginName with each save.
     */
    AccessClass aClass=new AccessClass(this);
    /**
     * saveData joins these names into the form's fileName field, and the save button refuses to
     * post when StringUtil.listToString returns null for them.
     */
    List<String> imgupname=new ArrayList<>();
    /**
     * The upload thread sends this field, not the picture held by the MyBitmap it names, so it
     * holds the most recently decoded picture.
     */
    Bitmap bit;
    MyBitmap bitmap;
    GridView gvchargeradd;
    Button btnaddimg;
    Button btnAdd;
    TextView txtDianum;
    TextView txtqujiang;
    TextView txta70shuliang;
    /**
     * Read from the "task" extra; it supplies the dispatch number and the start and end cities,
     * both for the header views and for the form.
     */
    Task1 task1;
    EditText etxtjine;
    /**
     * Read from the "accountType" extra, -1 when the extra is absent, and sent as accountTypeId.
     */
    int  accountType;
    /**
     * Created on the main thread, so worker threads post here to show toasts, refresh the grid and
     * leave the screen. Codes: 1 redraws the grid, 2 follows an uploaded image, 3 tells a failed
     * save, 4 a saved one, 5 carries a location fix and 7 follows every answered upload.
     */
    private Handler mhandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 5:
                    GDUtils.getLocationStr2((AMapLocation) msg.obj, 1).equals("666");
                    break;
                case 1:
                    gridviewShowimg();
                    break;
                case 2:
                    Toast.makeText(getApplicationContext(), "图片已加载", Toast.LENGTH_SHORT).show();
                    // The upload thread sends message 2 before message 7, so flag is already 3
                    // when message 7 for the same picture is checked.
                    flag=3;
                    break;
                case 3:
                    Toast.makeText(getApplicationContext(), "保存失败！", Toast.LENGTH_SHORT).show();
                    btnAdd.setEnabled(true);
                    break;
                case 7:
                    if (!MyBitmap.uploaded((MyBitmap) msg.obj, lists, imgupname)) {
                        Toast.makeText(getApplicationContext(), "图片上传失败", Toast.LENGTH_SHORT).show();
                        flag = imgupname.isEmpty() ? 0 : 3;
                        // Redraws from lists after the failed picture has been handled, so the
                        // grid matches what remains.
                        gridviewShowimg();
                    }
                    break;
                case 4:
                    Toast.makeText(getApplicationContext(), "保存成功！", Toast.LENGTH_SHORT).show();
                    // Leaves the screen only after the server accepts the charge.
                    onBackPressed();
                    break;
            }
        }
    };
    /**
     * Grid thumbnails. A long-press delete removes the picture and its own uploaded name from
     * imgupname.
     */
    List<MyBitmap> lists=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_add70);
        initTitleBarView(true,"新增");
        Intent intent=getIntent();
        // showView reads task1 straight away, so the launching screen has to put a Task1 under the
        // "task" extra.
        task1 = (Task1) intent.getSerializableExtra("task");
        accountType=intent.getIntExtra("accountType",-1);
        showView();
    }
    /**
     * Runs on the save thread because okHttp_postFromParameters is called synchronously and its
     * reply is parsed on the next lines; all UI work goes back through mhandler.
     */
    private void saveData(){
        // accountReasonId is sent empty, and prodNum and applymoney are the trimmed texts that the
        // button already checked for emptiness.
        FormBody.Builder form_body=new FormBody.Builder()
                .add("scheduleNo",task1.getDispatchno())
                .add("accountTypeId",String.valueOf(accountType))
                .add("loginName",aClass.getUserName())
                .add("prodNum",txta70shuliang.getText().toString().trim())
                .add("applymoney",etxtjine.getText().toString().trim())
                .add("startecity",task1.getStartcity())
                .add("endcity",task1.getEndcity())
                .add("accountReasonId","")
                .add("fileName",StringUtil.listToString(imgupname));
        String url="costRestFul/addSubmit";
        String result= OkhttpUtilsForCas.okHttp_postFromParameters(url,form_body.build());
        try {
            JSONObject jsonObject=new JSONObject(result);
            // optString gives "" for a missing key, so only an explicit "200" status counts as
            // saved; anything else sends message 3.
            if (jsonObject.optString("status").equals("200")){
                mhandler.sendEmptyMessage(4);
            }else {
                mhandler.sendEmptyMessage(3);
            }
        } catch (JSONException e) {
            // An unparsable reply is treated as a failed save, so message 3 re-enables the button
            // for a retry.
            mhandler.sendEmptyMessage(3);
            e.printStackTrace();
        }
    }

    private void showView() {
        gvchargeradd=(GridView)findViewById(R.id.gvchargea70);
        btnaddimg=(Button)findViewById(R.id.btna70img);
        btnaddimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPicture();
            }
        });
        txta70shuliang=(EditText)findViewById(R.id.txta70shuliang);
        etxtjine=(EditText)findViewById(R.id.etxta70jine);
        btnAdd=(Button)findViewById(R.id.btna70add);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and stop at the first failure with a toast: quantity,
                // amount, pending upload, then attachment names.
                if (txta70shuliang.getText().toString().trim().isEmpty()){
                    Toast.makeText(getApplicationContext(), "数量不可以为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (etxtjine.getText().toString().trim().isEmpty()){
                    Toast.makeText(getApplicationContext(), "金额不可以为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // flag 1 also covers an image deleted while its upload is pending.
                if (flag==1 || MyBitmap.uploading(lists, imgupname)){
                    Toast.makeText(getApplicationContext(), "图片上传中，请稍候", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (StringUtil.listToString(imgupname)==null){
                    Toast.makeText(getApplicationContext(), "请上传附件", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The button stays off until a failed save, so one tap saves one charge.
                btnAdd.setEnabled(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        switch (flag){
                            case 0:
                                saveData();
                                break;
                            case 3:
                                saveData();
                                break;
                        }
                    }
                }).start();
            }
        });
        txtDianum=(TextView)findViewById(R.id.txt70Dianum);
        // The header shows the dispatch number that saveData also sends as scheduleNo.
        txtDianum.setText(task1.getDispatchno());
        txtqujiang=(TextView)findViewById(R.id.txt70qujiang);
        // Start city and end city are shown on two lines.
        txtqujiang.setText(task1.getStartcity()+"\n"+task1.getEndcity());
    }
    //选择系统图片Request Code
    public void selectPicture() {
        //可自定义压缩图片宽高
        PictureSelector.create(this, 21)
                .selectPicture(false, 200, 200, 1, 1);
    }
    //调用系统图片后
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request code 21, the code selectPicture gives PictureSelector, is handled; a null
        // data ends handling with nothing added.
        super.onActivityResult(requestCode, resultCode, data);
        //结果回调Request Code
        if (requestCode == 21) {
            if (data != null) {
                // The picker returns the chosen file's path in the "image_Path" extra.
                String path = data.getStringExtra("image_Path");
                // bit is a field that the upload thread reads, so it must be assigned before
                // uploadimg starts. flag 1 holds saves back until the upload answers.
                flag=1;
                bit = BitmapUtils.getImage(path);
                // lists.add has to come before uploadimg, because uploadimg takes the last entry
                // of lists as the picture to name.
                MyBitmap bitmap = new MyBitmap(path, bit);
                lists.add(bitmap);
                // Message 1 redraws the grid so the new thumbnail shows while its upload runs.
                mhandler.sendEmptyMessage(1);
                uploadimg();
            }
        }
    }
    //缩略图显示
    private void gridviewShowimg(){
        // A fresh adapter over lists is set on each redraw, so positions in the long-press
        // listener match the current lists.
        MyThumbnailAdapter myThumbnailAdapter = new MyThumbnailAdapter(this, lists);
        gvchargeradd.setAdapter(myThumbnailAdapter);
        gvchargeradd.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            //删除图片
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                new AlertDialog.Builder(ChargeRoadTollActivity.this)
                        .setTitle("删除这个图片？")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The picture's own uploaded name leaves imgupname with it.
                                imgupname.remove(lists.remove(position).getName());
                                // Rebuilding the adapter after the removal keeps later long-press
                                // positions in step with lists.
                                mhandler.sendEmptyMessage(1);
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }
    //上传图片
    private void uploadimg(){
        // The picture is chosen on the main thread before the thread starts, so it is the entry
        // that onActivityResult has just added.
        final MyBitmap picture = lists.get(lists.size() - 1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This response uses the key "state", not "status". Only "200" names the picture
                // with fileInfo; any other answer takes it off in message 7, which resets flag.
                String url="costRestFul/upload1";
                // The blocking multipart upload runs here, off the main thread, and sends the
                // field bit.
                String upresult= OkhttpUtilsForCas.okHttp_uploadMultiFiles(url,bit);
                JSONObject jsonObject= null;
                try {
                    jsonObject = new JSONObject(upresult);
                    if (jsonObject.optString("state").equals("200")){
                        // The returned fileInfo becomes the picture's name, which the delete
                        // dialog later removes from imgupname.
                        picture.setName(jsonObject.optString("fileInfo"));
                        mhandler.sendEmptyMessage(2);
                    }
                } catch (JSONException e) {
                    // A parse failure leaves the picture unnamed and still reaches message 7,
                    // which then reports the failure.
                    e.printStackTrace();
                }
                // imgupname and lists change on the main thread alone.
                mhandler.obtainMessage(7, picture).sendToTarget();
            }
        }).start();
    }
    //定位
    AMapLocationClientOption locationOption=null;
    /**
     * Created by getLoactionGD and kept in fields for its single request.
     */
    AMapLocationClient locationClient=null;
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation!=null){
            // The fix is passed to mhandler as message 5 so that it is handled on the main thread.
            Message msg=mhandler.obtainMessage();
            msg.obj=aMapLocation;
            msg.what=5;
            mhandler.sendMessage(msg);
        }
    }
    /**
     * Sets up one battery-saving fix with this activity as listener; setOnceLocation(true) makes
     * the client stop after a single result.
     */
    public void getLoactionGD() {

        locationClient = new AMapLocationClient(this);
        locationOption = new AMapLocationClientOption();
        // 设置定位模式为低功耗模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        // 设置定位监听
        locationClient.setLocationListener(this);
        // 设置定位参数
        locationOption.setOnceLocation(true);
        // The options are handed to the client only after they are filled, and before
        // startLocation, so the request uses them.
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();
    }

}
