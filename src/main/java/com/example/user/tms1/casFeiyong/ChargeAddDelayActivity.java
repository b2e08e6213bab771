/*
 * Collects one charge entry against the dispatch task passed in the intent: quantity, amount,
 * place, a dealer field and any number of pictures. Each picked picture is added to lists, shown
 * in the grid and uploaded on a worker thread, and the server's reply is handed back through
 * mhandler as message 7. A one-shot location request fills the place field through message 5. The
 * add button checks the fields, then posts the form on a worker thread, and mhandler either closes
 * the screen or re-enables the button. lists and imgupname are shared between the grid, the upload
 * replies and the save.
 */
package com.example.user.tms1.casFeiyong;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.example.user.tms1.R;
import com.example.user.tms1.casModel.Task1;
import com.example.user.tms1.casutils.BaseTitleBarActivity;
import com.example.user.tms1.utils.AccessClass;
import com.example.user.tms1.utils.GDUtils;
import com.example.user.tms1.utils.OkhttpUtilsForCas;
import com.example.user.tms1.utils.StringUtls;
import com.wildma.pictureselector.PictureSelector;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeAddDelayActivity extends BaseTitleBarActivity implements AMapLocationListener {
    TextView txtqujiang,txtDianum;
    EditText etxta800dianhua,etxtshuliang,etxtjine,etxtdidian;
    Button btnAdd;
    /**
     * Holds -1 when the intent has no accountType extra, and is sent as text in accountTypeId.
     */
    int accountType;
    List<String> options1Items;

    /**
     * Server-side names of uploaded pictures, joined by StringUtls.ListToString into the fileName
     * form field at save time.
     */
    List<String> imgupname = new ArrayList<>();
    Button btnaddimg;
    GridView gvchargeradd;
    /**
     * The most recently decoded picture; uploadimg sends this field rather than the bitmap held by
     * the MyBitmap it names.
     */
    Bitmap bit;
    MyBitmap bitmap;
    /**
     * Pictures in grid order; the adapter shows them and a long-press removes one by its position
     * here.
     */
    List<MyBitmap> lists = new ArrayList<>();
    AMapLocationClient locationClient ;
    AMapLocationClientOption locationOption;
    AccessClass aClass = new AccessClass(ChargeAddDelayActivity.this);
    /**
     * Read from the "task" extra; its dispatch number and cities fill both the header and the
     * saved form.
     */
    Task1 task1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_add_delay);
        initTitleBarView(true,"新增");

        Intent intent = this.getIntent();
        task1 = (Task1) intent.getSerializableExtra("task");
        accountType = intent.getIntExtra("accountType", -1);

        // showView must run first, because the location fix later writes into etxtdidian, which
        // showView looks up.
        showView();
        getLoactionGD();
    }




    /**
     * Runs on the worker thread started by the add button and blocks until the server answers. A
     * status of "200" sends message 4, and anything else, including an unparseable reply, sends
     * message 3.
     */
    private void saveData() {
        FormBody formBody = new FormBody.Builder()
                .add("scheduleNo",task1.getDispatchno())
                .add("accountTypeId",String.valueOf(accountType))
                .add("loginName",aClass.getUserName())
                .add("prodNum",etxtshuliang.getText().toString().trim())
                .add("applymoney",etxtjine.getText().toString().trim())
                .add("location",etxtdidian.getText().toString().trim())
                .add("startecity",task1.getStartcity())
                .add("endcity",task1.getEndcity())
                .add("accountReasonId","")
                .add("other1",etxta800dianhua.getText().toString())
                .add("fileName",StringUtls.ListToString(imgupname))
                .build();
        String s = OkhttpUtilsForCas.okHttp_postFromParameters("costRestFul/addSubmit",formBody);
        try {
            JSONObject jsonObject = new JSONObject(s);
            // optString yields an empty string when status is absent, so such a reply takes the
            // failure branch.
            if (jsonObject.optString("status").equals("200")){
                mhandler.sendEmptyMessage(4);
            }else {
                mhandler.sendEmptyMessage(3);
            }
        }catch (JSONException e){
            // A malformed reply is treated like a rejected save, so message 3 re-enables the
            // button.
            mhandler.sendEmptyMessage(3);
            e.printStackTrace();
        }
    }

    /**
     * Binds the views and wires both buttons. The place field starts from aClass.getAddrs(), which
     * a later location fix may overwrite.
     */
    private void showView() {
        gvchargeradd=findViewById(R.id.gvchargea800);
        btnaddimg=findViewById(R.id.btna800img);
        btnaddimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPicture();
            }
        });
        etxta800dianhua=findViewById(R.id.txta800dianhua);
        etxtshuliang=findViewById(R.id.etxta800shuliang);
        etxtjine=findViewById(R.id.etxta800jine);
        etxtdidian=findViewById(R.id.etxta800didian);
        etxtdidian.setText(aClass.getAddrs());
        btnAdd=findViewById(R.id.btna800add);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and the first failure stops with its own toast. Trimming
                // makes a field of spaces count as empty.
                if (etxtshuliang.getText().toString().trim().isEmpty()){
                    Toast.makeText(getApplicationContext(),"数量不可以为空",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (etxta800dianhua.getText().toString().trim().isEmpty()){
                    Toast.makeText(getApplicationContext(),"经销商不可以为空",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (etxtjine.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(),"金额不可以为空",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (etxtdidian.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(),"地点不可以为空",Toast.LENGTH_SHORT).show();
                    return;
                }
                // The save waits while MyBitmap.uploading reports, for lists and imgupname, that a
                // picture has not yet had its upload answered.
                if (MyBitmap.uploading(lists, imgupname)) {
                    Toast.makeText(getApplicationContext(),"图片上传中，请稍候",Toast.LENGTH_SHORT).show();
                    return;
                }
                // The post blocks on the network, so it runs off the main thread. saveData reports
                // back only through mhandler. The button stays off until a failed save, so one tap
                // saves one charge.
                btnAdd.setEnabled(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        saveData();
                    }
                }).start();
            }
        });
        txtDianum=findViewById(R.id.txt800Dianum);
        // The header shows the dispatch number and, on two lines, the start and end city.
        txtDianum.setText(task1.getDispatchno());
        txtqujiang=findViewById(R.id.txt800qujiang);
        txtqujiang.setText(task1.getStartcity()+"\n"+task1.getEndcity());
    }


    /**
     * Builds a one-level picker with two fixed choices. The chosen text goes into a local variable
     * and is not stored.
     */
    private void showPickerView() {

        options1Items = new ArrayList<>();     //选项1
        options1Items.add("自提");
        options1Items.add("接车");

        if (options1Items.size() == 0) {
            return;
        }
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String cusName = options1Items.get(options1).toString();
            }
        })
                .setTitleText("请选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build();

        pvOptions.setPicker(options1Items);
        pvOptions.show();
    }

    /**
     * Created without a Looper argument, the handler binds to the thread that builds the activity,
     * which is the main thread, so view updates are made there.
     */
    private Handler mhandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the main thread. Message 1 redraws the picture grid, 3 and 4 follow a failed
            // and a saved charge, 5 carries a location fix and 7 an answered upload.
            switch (msg.what){
                case 1:
                    gridviewShowimg();
                    break;
                case 3:
                    Toast.makeText(getApplicationContext(), "保存失败！", Toast.LENGTH_SHORT).show();
                    btnAdd.setEnabled(true);
                    break;
                case 7:
                    // When MyBitmap.uploaded returns false, the grid is redrawn from lists so that
                    // what is shown matches the list.
                    if (!MyBitmap.uploaded((MyBitmap) msg.obj, lists, imgupname)) {
                        Toast.makeText(getApplicationContext(), "图片上传失败", Toast.LENGTH_SHORT).show();
                        gridviewShowimg();
                    }
                    break;
                case 4:
                    Toast.makeText(getApplicationContext(), "保存成功！", Toast.LENGTH_SHORT).show();
                    // Leaves the screen once the charge is saved, so the button is never
                    // re-enabled on success.
                    onBackPressed();
                    break;
                case 5:
                    AMapLocation amapLocation = (AMapLocation) msg.obj;
                    // GDUtils.getLocationStr2 turns the fix into text. On the marker result only a
                    // hint is set, so anything already typed stays.
                    String address = GDUtils.getLocationStr2(amapLocation, 1);
                    if (address.equals("666")){
                        etxtdidian.setHint("定位失败，请手动输入地址");
                    }else {
                        etxtdidian.setText(address);
                    }
                    break;
            }
        }
    };

    /**
     * Request code 21 must match the check in onActivityResult, or the picked picture is ignored.
     */
    public void selectPicture() {
        PictureSelector
                .create(this, 21)
                .selectPicture(false,200,200,1,1);
    }

    //选择照片上传
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 21) {
            // With no data nothing is added, so lists, the grid and the uploads stay unchanged.
            if(data != null) {
                String picturePath = data.getStringExtra("image_Path");
                bit = BitmapUtils.getImage(picturePath);
                MyBitmap bitmap = new MyBitmap(picturePath , bit);
                // The picture is appended before uploadimg runs, because uploadimg takes the last
                // entry of lists.
                lists.add(bitmap);
                mhandler.sendEmptyMessage(1);
                uploadimg();
            }
        }

    }
    /**
     * 定义控件展示
     */
    private void gridviewShowimg(){
        // A new adapter over lists is set on every redraw, and the long-press listener is attached
        // again each time.
        MyThumbnailAdapter adapter = new MyThumbnailAdapter(ChargeAddDelayActivity.this, lists);
        gvchargeradd.setAdapter(adapter);
        gvchargeradd.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                new AlertDialog.Builder(ChargeAddDelayActivity.this)
                        .setTitle("删除这个图片？")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg, int which) {
                                // The picture's own uploaded name leaves imgupname with it.
                                imgupname.remove(lists.remove(position).getName());
                                mhandler.sendEmptyMessage(1);
                            }
                        })
                        .setNegativeButton("取消",null)
                        .show();
                // Returning false leaves the long-press unconsumed, so the grid's normal item
                // click can still follow.
                return false;
            }
        });
    }

    /**
     * 上传照片
     */
    private void uploadimg(){
        // Captures the newest entry on the main thread before the worker starts. The upload sends
        // the field bit, which onActivityResult has just set to this picture's bitmap.
        final MyBitmap picture = lists.get(lists.size() - 1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String s = OkhttpUtilsForCas.okHttp_uploadMultiFiles("costRestFul/upload1", bit);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // The upload reply uses the key "state", unlike the "status" key checked in
                    // saveData. Only a "200" gives the picture its fileInfo name; otherwise the
                    // name is left as it was.
                    if (jsonObject.optString("state").equals("200")){
                        picture.setName(jsonObject.optString("fileInfo"));
                        Log.e("----",picture.getName());
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
                // imgupname and lists change on the main thread alone.
                mhandler.obtainMessage(7, picture).sendToTarget();
            }
        }).start();
    }
     //定位
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // A null fix is dropped. Any other fix is passed on as message 5, so the place field is
        // written on the main thread.
        if (amapLocation != null) {
            Message msg = mhandler.obtainMessage();
            msg.obj = amapLocation;
            msg.what = 5;
            mhandler.sendMessage(msg);
        }
    }
    /**
     * The listener and options are set before startLocation so that the first fix reaches
     * onLocationChanged. Battery-saving mode is chosen for the request.
     */
    public void getLoactionGD(){
        locationClient = new AMapLocationClient(this);
        locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        locationClient.setLocationListener(this);
        // A one-shot request delivers a single fix, after which the client stops locating.
        locationOption.setOnceLocation(true);
        locationClient.setLocationOption(locationOption);

        // 启动定位
        locationClient.startLocation();
    }
}
