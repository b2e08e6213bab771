/*
 * Collects one abnormal waiting-time charge for the Task1 passed in the launching Intent and posts
 * it as a form to costRestFul/addSubmit. onCreate fills the header from the task and wires every
 * input in showView. It then starts one battery-saving location request, whose fix can replace the
 * preset address. Pictures come back through onActivityResult, show as thumbnails at once and
 * upload on their own threads, with lists and imgupname as the state the upload, delete and save
 * paths share. The save button checks the required fields and waits for pending uploads before
 * saveData runs on a worker thread.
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
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.example.user.tms1.R;
import com.example.user.tms1.casModel.Task1;
import com.example.user.tms1.casutils.BaseTitleBarActivity;
import com.example.user.tms1.utils.AccessClass;
import com.example.user.tms1.utils.GDUtils;
import com.example.user.tms1.utils.OkhttpUtilsForCas;
import com.example.user.tms1.utils.StringUtls;
import com.wildma.pictureselector.PictureSelector;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for adding an abnormal waiting-time charge to a dispatch task. Background work posts
 * results to mhandler: 1 redraws thumbnails, 4 means saved, 5 carries a location fix, 3 means the
 * save failed and 7 carries an answered upload.
 */
public class ChargeAbnormalWaitingTimeActivity extends BaseTitleBarActivity implements AMapLocationListener{
    /**
     * Supplies the dispatch number and the start and end cities to both the header and the posted
     * form; showView reads it at once, so the screen expects the "task" extra to be present.
     */
    Task1 task1;
    TextView txtDianum;
    TextView txtqujiang;
    TextView txta80kaishi;
    TextView txta80jieshu;
    EditText etxtshuliang;
    TextView txtyuanyin;
    EditText etxtjine;
    EditText etxtdidian;
    GridView gvchargeradd;
    Button btnaddimg;
    Button btnAdd;
    /**
     * Holds -1 when the Intent has no accountType extra, and is sent unchanged as accountTypeId.
     */
    int accountType;
    /**
     * Server-side names of uploaded pictures, joined by StringUtls.ListToString into the fileName
     * form field when saving.
     */
    List<String> imgupname=new ArrayList<>();
    /**
     * Supplies the login name for the form and the address that prefills the location field.
     */
    AccessClass aClass=new AccessClass(this);

    AMapLocationClient locationClient;
    AMapLocationClientOption locationOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_add80);
        initTitleBarView(true,"新增");
        Intent intent=getIntent();
        task1= (Task1) intent.getSerializableExtra("task");
        accountType = intent.getIntExtra("accountType", -1);
        // showView must run before the location request, because the fix arrives as message 5,
        // which writes into etxtdidian.
        showView();
        getLoactionGD();
    }
    public void getLoactionGD(){
        //初始化定位
        locationClient = new AMapLocationClient(this);
        //初始化定位参数
        locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        //设置定位监听
        locationClient.setLocationListener(this);
        //只定位一次。
        locationOption.setOnceLocation(true);
        locationClient.setLocationOption(locationOption);
        //启动定位
        locationClient.startLocation();
    }
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // A null callback is dropped; any non-null one, even a failed fix, goes to the handler,
        // where GDUtils turns it into text.
        if (amapLocation != null) {
            Message message=mhandler.obtainMessage();
            message.obj=amapLocation;
            message.what=5;
            mhandler.sendMessage(message);

        }
    }
    /**
     * Runs on the worker thread started by the save button and blocks on the POST. The amount text
     * goes as prodNum with applymoney fixed at 0, the reason text as accountReasonId, and the two
     * picked times in the picker's format. A reply whose status is 200 posts 4; any other status
     * or unparsable JSON posts 3, which re-enables the button.
     */
    private void saveData() {
        String result= OkhttpUtilsForCas.okHttp_postFromParameters("costRestFul/addSubmit",
                new FormBody.Builder().add("scheduleNo",task1.getDispatchno()).add("accountTypeId",""+accountType)
                        .add("loginName",aClass.getUserName()).add("prodNum",etxtjine.getText().toString().trim())
                        .add("applymoney","0").add("location",etxtdidian.getText().toString().trim())
                        .add("startecity",task1.getStartcity()).add("endcity",task1.getEndcity())
                        .add("startdate",txta80kaishi.getText().toString())
                        .add("enddate",txta80jieshu.getText().toString())
                        .add("accountReasonId",txtyuanyin.getText().toString())
                        .add("fileName", StringUtls.ListToString(imgupname)).build());
        try {
            JSONObject jsonObject=new JSONObject(result);
            if(jsonObject.optString("status").equals("200")){
                mhandler.sendEmptyMessage(4);
            }else mhandler.sendEmptyMessage(3);
        } catch (JSONException e) {
            mhandler.sendEmptyMessage(3);
            e.printStackTrace();
        }
    }

    /**
     * Finds and wires the views. The header shows the dispatch number and the start and end cities
     * on two lines. etxtdidian starts with the address from aClass until a location fix replaces
     * it.
     */
    private void showView() {
        txta80kaishi=findViewById(R.id.txta80kaishi);
        txta80kaishi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One picker serves both time fields: only the string kaishi marks the start time,
                // and any other value is treated as the end time.
                selectdate("kaishi");
            }
        });
        txta80jieshu=findViewById(R.id.txta80jieshu);
        txta80jieshu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectdate("jieshu");
            }
        });
        gvchargeradd=findViewById(R.id.gvchargea80);
        btnaddimg=findViewById(R.id.btna80img);
        btnaddimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPicture();
            }
        });
        txtyuanyin=findViewById(R.id.txta80yuanyin);
        etxtshuliang=findViewById(R.id.etxta80shuliang);
        etxtjine=findViewById(R.id.etxta80renshu);
        etxtdidian=findViewById(R.id.etxta80didian);
        etxtdidian.setText(aClass.getAddrs());
        btnAdd=findViewById(R.id.btna80add);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            EditText etxtshuliang;
            @Override
            public void onClick(View v) {
                // The checks run in this order and stop at the first empty field; the hours field
                // is not checked.
                if(txtyuanyin.getText().toString().trim().isEmpty()){
                    Toast.makeText(getApplicationContext(), "原因不可以为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(txta80kaishi.getText().toString().trim().isEmpty()){
                    Toast.makeText(getApplicationContext(), "开始时间不可以为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(txta80jieshu.getText().toString().trim().isEmpty()){
                    Toast.makeText(getApplicationContext(), "结束时间不可以为空", Toast.LENGTH_SHORT).show();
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
                // When MyBitmap.uploading reports a pending upload, nothing is saved and the user
                // must tap again once it finishes.
                if (MyBitmap.uploading(lists, imgupname)) {
                    Toast.makeText(getApplicationContext(), "图片上传中，请稍候", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The button stays off until a failed save, so one tap saves one charge.
                btnAdd.setEnabled(false);
                // The network call stays off the main thread; its outcome comes back through
                // mhandler as 3 or 4.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        saveData();
                    }
                }).start();
            }
        });
        txtyuanyin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPickerView();
            }
        });
        //调度号
        txtDianum=findViewById(R.id.txt80Dianum);
        txtDianum.setText(task1.getDispatchno());
        txtqujiang=findViewById(R.id.txt80qujiang);
        txtqujiang.setText(task1.getStartcity()+"\n"+task1.getEndcity());
    }
    //运营时间
    private void selectdate(final String which) {
        //时间选择器
        TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The same formatter fills the field and parses it back, so start and end are
                // compared at minute precision.
                SimpleDateFormat simpleDateFormat= new SimpleDateFormat("yyy-MM-dd HH:mm");
                if(which.equals("kaishi")){  //开始时间
                    txta80kaishi.setText(simpleDateFormat.format(date));
                }else {  //结束时间
                    // An end time picked before any start time is refused, and both fields stay
                    // unchanged.
                    if(txta80kaishi.getText().toString()==null||txta80kaishi.getText().toString().trim().isEmpty()){
                        Toast.makeText(getApplicationContext(), "请选择开始时间", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    try {
                        String endtime= simpleDateFormat.format(date);
                        Date date1=simpleDateFormat.parse(txta80kaishi.getText().toString().trim());
                        Date date2=simpleDateFormat.parse(endtime);
                        // Equal times pass and give 0.00 hours. Only a start later than the end is
                        // rejected, which leaves the end field as it was.
                        if(date1.getTime()>date2.getTime()){
                            Toast.makeText(getApplicationContext(), "开始时间不能大于结束时间", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The hours between the two, as a double so nothing is truncated: 08:00 to
                        // 10:30 is 9,000,000 ms, and dividing by 3,600,000 gives 2.5, shown as
                        // 2.50.
                        double millisecond=date2.getTime()-date1.getTime();
                        double x=millisecond/(1000*60*60);
                        DecimalFormat decimalFormat = new DecimalFormat("0.00"); //保留两位
                        etxtshuliang.setText(decimalFormat.format(x));
                        // The end field is set only after the hours are computed, so a
                        // ParseException leaves both the end field and the hours untouched.
                        txta80jieshu.setText(endtime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).setType(new boolean[]{true, true, true, true, true, false})
                .build();
        // The picker opens at the current time, not at the field's previous value.
        pvTime.setDate(Calendar.getInstance());
        pvTime.show();
    }
    List<String> options1Items;
    //原因
    private void showPickerView() {
        // The reason list is rebuilt on each open, and the picked index points into this same
        // list, so the chosen text is written straight into txtyuanyin.
        options1Items=new ArrayList<>();
        options1Items.add("天津等待");
        options1Items.add("轿运车救援");
        options1Items.add("异常交车");
        options1Items.add("错点交车");
        options1Items.add("商品车质损");
        options1Items.add("异常天气");
        options1Items.add("堵车");
        options1Items.add("轿运车维修");
        if (options1Items.size() == 0) return;

        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx1 = options1Items.get(options1).toString();

                txtyuanyin.setText(tx1);
            }
        })
                .setTitleText("请选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build();
        pvOptions.setPicker(options1Items);//一级选择器
        pvOptions.show();

    }
    public void selectPicture(){
        // Request code 21 ties the picture picker's result back to the check in onActivityResult.
        int requestCode = 21;
        PictureSelector.create(this,requestCode).selectPicture(false,800,800,1,1);
    }
    /**
     * Last picked bitmap; uploadimg's thread uploads whatever this field holds when it runs.
     */
    Bitmap bit;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 21) {
            // A cancelled pick with no data does nothing; otherwise the image at image_Path is
            // loaded and wrapped together with its path.
            if (data != null) {
                String outputPath = data.getStringExtra("image_Path");
                bit=BitmapUtils.getImage(outputPath);
                MyBitmap bitmap =new MyBitmap(outputPath, bit);
                lists.add(bitmap);
                // The thumbnail appears at once. Its server name is only added to imgupname later,
                // when the upload succeeds; a failed upload takes the thumbnail off again.
                mhandler.sendEmptyMessage(1);
                uploadimg();
            }
        }
    }
    List<MyBitmap> lists =new ArrayList<>();
    MyBitmap bitmap;
    /**
     * Builds a new adapter over lists on each call, so every change to lists shows once this runs.
     * A long press on a thumbnail offers to delete it.
     */
    private void gridviewShowimg() {
        MyThumbnailAdapter adapter=new MyThumbnailAdapter(this,lists);
        gvchargeradd.setAdapter(adapter);
        gvchargeradd.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int postion, long l) {
                new AlertDialog.Builder(ChargeAbnormalWaitingTimeActivity.this).setTitle("删除这个图片？").setIcon(android.R.drawable.ic_dialog_info)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The picture's own uploaded name leaves imgupname with it.
                                imgupname.remove(lists.remove(postion).getName());
                                mhandler.sendEmptyMessage(1);
                            }
                        }).setNegativeButton("取消",null).show();
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }
    private void uploadimg(){
        // Taken on the main thread right after onActivityResult appended it, so the thread works
        // on that picture even if more are added meanwhile.
        final MyBitmap picture = lists.get(lists.size() - 1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String s=OkhttpUtilsForCas.okHttp_uploadMultiFiles("costRestFul/upload1",bit);
                try {
                    JSONObject jsonObject=new JSONObject(s);
                    // The upload reply is read from state, not status as in saveData. Any other
                    // reply, or bad JSON, skips setName; message 7 is still sent.
                    if(jsonObject.optString("state").equals("200")){
                        picture.setName(jsonObject.optString("fileInfo"));
                        Log.e("--imgupname--",picture.getName());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // imgupname and lists change on the main thread alone.
                mhandler.obtainMessage(7, picture).sendToTarget();
            }
        }).start();
    }
    private Handler mhandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    gridviewShowimg();
                    break;
                case 3:
                    Toast.makeText(getApplicationContext(), "保存失败！", Toast.LENGTH_SHORT).show();
                    btnAdd.setEnabled(true);
                    break;
                case 7:
                    // MyBitmap.uploaded settles the answered picture against lists and imgupname.
                    // When it returns false, the toast shows and the grid is rebuilt from lists.
                    if (!MyBitmap.uploaded((MyBitmap) msg.obj, lists, imgupname)) {
                        Toast.makeText(getApplicationContext(), "图片上传失败", Toast.LENGTH_SHORT).show();
                        gridviewShowimg();
                    }
                    break;
                case 4:
                    Toast.makeText(getApplicationContext(), "保存成功！", Toast.LENGTH_SHORT).show();
                    // Success closes the screen through onBackPressed, so the button is never
                    // re-enabled on this path.
                    onBackPressed();
                    break;
                case 5:
                    // GDUtils turns the fix into text. The reply 666 changes only the hint and
                    // keeps any preset or typed address; any other reply overwrites the field.
                    String str=GDUtils.getLocationStr2((AMapLocation) msg.obj,1);
                    if(str.equals("666")){
                        etxtdidian.setHint("定位失败，请手动输入地址");
                    }else
                        etxtdidian.setText(str);
                    break;
            }
        }
    };
}
