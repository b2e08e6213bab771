/*
 * Lets the user file a food-and-lodging detention charge against the task passed in the intent,
 * and posts it to the server. The picker that sets the times also fills the quantity field with
 * the hours between them. The place starts as a saved address and is replaced by a one-shot
 * location fix. Each picked picture is compressed, shown in the grid and uploaded on its own
 * thread. Network work runs on background threads that report back only through mhandler messages,
 * so views and both picture lists change on the main thread. Submission first checks that every
 * text field is filled and that no upload is still pending.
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

//新增滞留费（吃住）
public class ChargeAddDetainFoodActivity extends BaseTitleBarActivity implements AMapLocationListener{
    /**
     * The two time fields are written only by the time picker, in the yyy-MM-dd HH:mm pattern that
     * selectdate parses back; the other two show the task's dispatch number and its start and end
     * cities.
     */
    TextView txta500kaishi,txta500jieshu,txtDianum,txtqujiang;
    EditText txtyuanyin,etxtshuliang,etxtxingming,etxtdidian;
    Button btnaddimg,btnAdd;
    GridView gvchargeradd;

    MyBitmap  bitmap;
    /**
     * Server-side names of uploaded pictures, joined into the fileName form field on save; a
     * picture's name leaves this list when its grid item is deleted.
     */
    List<String> imgupname=new ArrayList<>();
    /**
     * Required: showView and saveData read it without a null check.
     */
    Task1 task1;
    /**
     * Falls back to -1 when the intent carries no accountType; sent as accountTypeId.
     */
    int accountType;
    /**
     * Supplies the login name sent with the charge and the address that prefills the place field.
     */
    AccessClass aClass = new AccessClass(this);


    /**
     * Configured in getLoactionGD for a single fix; results arrive in onLocationChanged.
     */
    AMapLocationClient locationClient;
    AMapLocationClientOption  locationOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_add_detain_food);
        initTitleBarView(true,"新增");
        Intent intent=getIntent();
        task1=(Task1) intent.getSerializableExtra("task");
        accountType=intent.getIntExtra("accountType",-1);

        // showView runs before getLoactionGD so the place field is bound and prefilled before a
        // location result can overwrite it.
        showView();
        getLoactionGD();
    }
    /**
     * Runs on the worker thread started by the Add button. It changes no views itself and reports
     * only through message 4 (status "200") or message 3 (any other status or an unparsable
     * reply), and message 3 re-enables the button.
     */
    private void saveData(){
        // applymoney is always sent as "0", and accountReasonId carries the reason text itself
        // rather than an id.
        FormBody.Builder newBuilder =new FormBody.Builder()
                .add("scheduleNo",task1.getDispatchno())
                .add("accountTypeId",String.valueOf(accountType))
                .add("loginName",aClass.getUserName())
                .add("prodNum",etxtshuliang.getText().toString().trim())
                .add("other1",etxtxingming.getText().toString().trim())
                .add("applymoney","0")
                .add("location",etxtdidian.getText().toString().trim())
                .add("startecity",task1.getStartcity())
                .add("endcity",task1.getEndcity())
                .add("startdate",txta500kaishi.getText().toString())
                .add("enddate",txta500jieshu.getText().toString())
                .add("accountReasonId",txtyuanyin.getText().toString())
                .add("fileName",StringUtls.ListToString(imgupname));//需要的是字符串

        String jsonData= OkhttpUtilsForCas.okHttp_postFromParameters("costRestFul/addSubmit",newBuilder.build());

        try{
            JSONObject jobjData=new JSONObject(jsonData);
            String state=jobjData.optString("status");
            // Success here is keyed on "status", while the upload reply in uploadimg is read under
            // "state".
            if(state.equals("200")){
                mhandler.sendEmptyMessage(4);
            }else{
                mhandler.sendEmptyMessage(3);
            }
        }catch (JSONException e){
            mhandler.sendEmptyMessage(3);
            e.printStackTrace();
        }
    }
    /**
     * Pictures in the order they were picked, backing the grid; a picture gets a name once its
     * upload succeeds.
     */
    List<MyBitmap> lists = new ArrayList<>();
    private void showView(){

        txta500kaishi=(TextView)findViewById(R.id.txta500kaishi);
        txta500kaishi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectdate("kaishi");
            }
        });

        txta500jieshu=(TextView)findViewById(R.id.txta500jieshu);
        txta500jieshu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectdate("jieshu");
            }
        });

        gvchargeradd=(GridView)findViewById(R.id.gvchargea500);
        btnaddimg=(Button)findViewById(R.id.btna500img);
        btnaddimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPicture();
            }
        });


        txtyuanyin=(EditText)findViewById(R.id.txta500yuanyin);
        etxtshuliang=(EditText)findViewById(R.id.etxta500shuliang);
        etxtxingming=(EditText)findViewById(R.id.txta500xingming);
        etxtdidian=(EditText)findViewById(R.id.etxta500didian);

        // The saved address is only the starting value; a successful location fix (message 5)
        // replaces it.
        etxtdidian.setText(aClass.getAddrs());


        btnAdd=(Button)findViewById(R.id.btna500add);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //保存数据，上传数据到后台
                if (txta500kaishi.getText().toString().trim().isEmpty()){
                    Toast.makeText(getApplicationContext(),"开始时间不可以为空",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (txta500jieshu.getText().toString().trim().isEmpty()){
                    Toast.makeText(getApplicationContext(),"结束不可以为空",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (txtyuanyin.getText().toString().trim().isEmpty()){
                    Toast.makeText(getApplicationContext(),"原因不可以为空",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (etxtshuliang.getText().toString().trim().isEmpty()){
                    Toast.makeText(getApplicationContext(),"数量不可以为空",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (etxtxingming.getText().toString().trim().isEmpty()){
                    Toast.makeText(getApplicationContext(),"姓名不可以为空",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (etxtdidian.getText().toString().trim().isEmpty()){
                    Toast.makeText(getApplicationContext(),"地点不可以为空",Toast.LENGTH_SHORT).show();
                    return;
                }
                // Blocks submission while MyBitmap.uploading reports an upload still pending for
                // lists and imgupname; the user has to tap again later.
                if (MyBitmap.uploading(lists, imgupname)) {
                    Toast.makeText(getApplicationContext(),"图片上传中，请稍候",Toast.LENGTH_SHORT).show();
                    return;
                }
                // The button stays off until a failed save, so one tap saves one charge.
                btnAdd.setEnabled(false);
                // The blocking post in saveData runs off the main thread and answers through
                // mhandler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        saveData();
                    }
                }).start();
            }
        });

        txtDianum=(TextView)findViewById(R.id.txt500Dianum);
        txtDianum.setText(task1.getDispatchno());

        txtqujiang=(TextView)findViewById(R.id.txt500qujiang);
        txtqujiang.setText(task1.getStartcity()+"\n"+task1.getEndcity());


    }
    /**
     * Picking a start writes only the start field. Picking an end requires a start, rejects an end
     * earlier than the start, and otherwise writes both the end and the hour count. Changing the
     * start afterwards leaves the end and the hours as they were.
     */
    private void selectdate(final String dateType){

        TimePickerView pvTime=new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Both times are parsed back with this same pattern, so the picker's minute
                // resolution is also the resolution of the hour count.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyy-MM-dd HH:mm");
                if(dateType.equals("kaishi")){
                    txta500kaishi.setText(simpleDateFormat.format(date));
                }else{
                    //在这里进行计算，上班时间
                    if(txta500kaishi.getText().toString() == null || txta500kaishi.getText().toString().trim().isEmpty()){
                        Toast.makeText(getApplicationContext(),"请选择开始时间",Toast.LENGTH_SHORT).show();
                    }else{

                        try{
                            String jssj=simpleDateFormat.format(date);
                            String kssj=txta500kaishi.getText().toString().trim();
                            Date cal1=simpleDateFormat.parse(kssj);
                            Date cal2=simpleDateFormat.parse(jssj);
                            // Equal times pass and give 0.00 hours; a rejected end leaves the end
                            // field and the quantity untouched.
                            if(cal1.getTime()>cal2.getTime()){
                                Toast.makeText(getApplicationContext(),"开始时间不能大于结束时间",Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // 计算时间差 (其值为毫秒)
                            long value=  cal2.getTime()-cal1.getTime();
                             // 传入2个时间格式的变量来计算小时，其中hour为最后结果
                            double hour=(value)/(1000 *60*60.0);

                            // Example: a start of 08:00 and an end of 13:30 on the same day differ
                            // by 19,800,000 ms, which divided by 3,600,000 gives 5.5, written as
                            // "5.50".
                            DecimalFormat decimalFormat = new DecimalFormat("0.00");
                            etxtshuliang.setText(decimalFormat.format(hour));//小时
                            txta500jieshu.setText(jssj);
                        }catch (ParseException e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).setType(new boolean[]{true,true,true,true,true,false}).build();
        // The picker opens at the current time and, per the setType mask, offers year through
        // minute with seconds hidden.
        pvTime.setDate(Calendar.getInstance());
        pvTime.show();
    }

    List<String> options1Items;
    /**
     * Offers a fixed list of eight reasons and writes the chosen one into the reason field, which
     * saveData sends as accountReasonId.
     */
    private void showPickerView(){
        options1Items = new ArrayList<>();
        options1Items.add("天津等待");
        options1Items.add("轿运车救援");
        options1Items.add("异常交车");
        options1Items.add("错点交车");
        options1Items.add("商品车质损");
        options1Items.add("异常天气");
        options1Items.add("堵车");
        options1Items.add("轿运车维修");

        // The list is filled just above, so this return is never taken.
        if(options1Items.size()==0){
            return;
        }
        //弹出选择器
        OptionsPickerView pvOptions=new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                String opt1tx=options1Items.get(options1).toString();
                txtyuanyin.setText(opt1tx);
            }
        }).setTitleText("请选择").setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20).build();
        pvOptions.setPicker(options1Items);
        pvOptions.show();
    }

    //选择照片，单张选择
    public void selectPicture() {
        // Request code 21 is what onActivityResult checks to recognise this result.
        PictureSelector
                .create(ChargeAddDetainFoodActivity.this, 21)
                .selectPicture(false, 5000, 5000, 1, 1);
    }
    /**
     * The most recently compressed picture; it is the bitmap that uploadimg's thread sends.
     */
    Bitmap bit;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with other request codes, or with null data, add nothing.
        if (requestCode == 21) {
            if (data != null) {
                String imgpath=data.getStringExtra("image_Path");
                bit= BitmapUtils.getImage(imgpath);//压缩
                MyBitmap bitmap =new MyBitmap(imgpath,bit);

                // The new picture goes last in lists, which is where uploadimg picks it up.
                lists.add(bitmap);
                // The thumbnail appears before the upload finishes; a failed upload takes it off
                // again (message 7).
                mhandler.sendEmptyMessage(1);
                uploadimg();
            }
        }
    }

    /**
     * Builds a new adapter over lists on every call, so a change to lists shows only after message
     * 1 or a failed upload reply. Each call also re-attaches the long-press delete.
     */
    private void  gridviewShowimg(){
        MyThumbnailAdapter adapter = new MyThumbnailAdapter(ChargeAddDetainFoodActivity.this, lists);
        gvchargeradd.setAdapter(adapter);
        gvchargeradd.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                // The delete uses the position captured when the long press happened.
                new AlertDialog.Builder(ChargeAddDetainFoodActivity.this).setTitle("删除这个图片？")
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


                // Returning false leaves the long press unconsumed by this listener.
                return false;
            }
        });
    }
    /**
     * Posts the picture and, on success, stores the reply's fileInfo as its name. Whatever the
     * outcome, message 7 hands the picture back to the main thread, where MyBitmap.uploaded judges
     * the result.
     */
    private void uploadimg(){
        // Captured on the main thread before the worker starts, so the reply is matched to the
        // picture just added even if more are picked before this upload ends.
        final MyBitmap picture = lists.get(lists.size() - 1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                //上传文件
                String jsonData= OkhttpUtilsForCas.okHttp_uploadMultiFiles("costRestFul/upload1",bit);
                try {
                    JSONObject jsonState =new JSONObject(jsonData);
                    String state=jsonState.optString("state");
                    if(state.equals("200")){
                        // The picture gets its name only when the upload reply has "state" equal to
                        // "200". Any other reply, or unparsable JSON, leaves it without one.
                        picture.setName(jsonState.optString("fileInfo"));
                        Log.e("--------",picture.getName());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // imgupname and lists change on the main thread alone.
                mhandler.obtainMessage(7, picture).sendToTarget();
            }
        }).start();
    }

    /**
     * Forwards any non-null fix to mhandler as message 5 so the place field is set on the main
     * thread.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            Message msg=mhandler.obtainMessage();
            msg.obj=aMapLocation;
            msg.what=5;
            mhandler.sendMessage(msg);
        }
    }
    /**
     * Battery-saving mode combined with setOnceLocation(true) requests a single fix, delivered to
     * onLocationChanged through this activity as the listener.
     */
    public void getLoactionGD() {
        //初始化client
        locationClient = new AMapLocationClient(this);
        //设置定位参数
        locationOption = new AMapLocationClientOption();
        // 设置定位模式为低功耗模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        // 设置定位监听
        locationClient.setLocationListener(this);
        //设置定位一次
        locationOption.setOnceLocation(true);
        locationClient.setLocationOption(locationOption);
        //启动定位
        locationClient.startLocation();
    }
    /**
     * Created with the activity on the main thread, so its messages run there. Only codes 1, 3, 4,
     * 5 and 7 are handled; any other code is ignored.
     */
    private Handler mhandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1://gridview 存放图片
                    gridviewShowimg();
                    break;
                case 3://提交数据，操作失败
                    Toast.makeText(getApplicationContext(),"保存失败！",Toast.LENGTH_SHORT).show();
                    // Re-enabling the button on failure is what lets the user retry; on success it
                    // stays off and the screen closes.
                    btnAdd.setEnabled(true);
                    break;
                case 7://图片上传的回复
                    // MyBitmap.uploaded settles the reply against lists and imgupname; on a false
                    // result the user is told and the grid is rebuilt from lists.
                    if (!MyBitmap.uploaded((MyBitmap) msg.obj, lists, imgupname)) {
                        Toast.makeText(getApplicationContext(),"图片上传失败",Toast.LENGTH_SHORT).show();
                        gridviewShowimg();
                    }
                    break;
                case 4://提交数据，操作成功
                    Toast.makeText(getApplicationContext(),"保存成功！",Toast.LENGTH_SHORT).show();
                    // Closes the form once the charge has been saved.
                    onBackPressed();
                    break;

                case 5://地图定位
                    AMapLocation aMapLocation= (AMapLocation) msg.obj;
                    String location= GDUtils.getLocationStr2(aMapLocation,1);
                    // A result of "666" from GDUtils.getLocationStr2 takes the failure branch,
                    // where only the hint changes and the prefilled address stays in the field.
                    if(location.equals("666")){
                        etxtdidian.setHint("定位失败，请手动输入地址");
                    }else{
                        etxtdidian.setText(location);
                    }
                    break;
            }
        }
    };
}
