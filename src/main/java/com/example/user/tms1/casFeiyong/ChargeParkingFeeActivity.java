/*
 * Screen for entering one parking-fee charge against a dispatch task passed in through the intent,
 * with optional receipt pictures. Form fields are filled through option pickers, through a
 * date-time picker that also derives the duration in hours, and through a one-shot AMap location
 * fix for the place. Each chosen picture is added to lists, shown in the grid and uploaded on its
 * own thread, and the server file names gathered in imgupname are sent with the form. Saving,
 * uploading and location all report back through mhandler, which updates the views on the main
 * thread.
 */
package com.example.user.tms1.casFeiyong;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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

public class ChargeParkingFeeActivity extends BaseTitleBarActivity implements AMapLocationListener{
    TextView txtDianum;//调度单号
    TextView txtqujiang;//去向
    TextView txta20kaishi,txta20jieshu,txta20leixing;//开始时间，结束时间，类型
    EditText etxtshuliang,etxtjine,etxtdidian;//数量，金额，地点
    Button btnaddimg,btnAdd;//添加图片，添加
    GridView gvchargeradd;//用来显示图片
    TextView txtyuanyin;
    Bitmap bit;
    List<String> imgupname = new ArrayList<>();//上传文件的名称
    /**
     * Supplies the login name sent with the charge and a stored address that pre-fills the place
     * field.
     */
    AccessClass aClass = new AccessClass(ChargeParkingFeeActivity.this);
    Task1 task1;
    /**
     * Sent as accountTypeId; it is -1 when the intent carries no "accountType" extra.
     */
    int accountType;
    /**
     * Picker labels, rebuilt each time a picker opens; the selected index is read back from the
     * same list.
     */
    List<String> options1Items,options1Items2;
    /**
     * Chosen pictures in selection order; the thumbnail adapter reads this list and long-press
     * deletes remove from it by position.
     */
    List<MyBitmap> lists = new ArrayList<>();
    MyBitmap bitmap;
    /**
     * Created in getLoactionGD and set to report a single fix to onLocationChanged.
     */
    AMapLocationClient locationClient;
    AMapLocationClientOption locationOption;
    /**
     * Created on the main thread, so its messages are handled there. Codes: 1 redraws the
     * thumbnails, 3 tells a failed save, 4 confirms the save and closes the screen, 5 applies a
     * location fix and 7 follows an answered upload.
     */
    private Handler mhandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    gridviewShowimg();
                    break;
                case 3:
                    Toast.makeText(getApplicationContext(), "保存失败！", Toast.LENGTH_SHORT).show();
                    // Re-enabling lets the user tap save again after a failed attempt.
                    btnAdd.setEnabled(true);
                    break;
                case 7:
                    if (!MyBitmap.uploaded((MyBitmap) msg.obj, lists, imgupname)) {
                        Toast.makeText(getApplicationContext(), "图片上传失败", Toast.LENGTH_SHORT).show();
                        gridviewShowimg();
                    }
                    break;
                case 4:
                    Toast.makeText(getApplicationContext(), "保存成功！", Toast.LENGTH_SHORT).show();
                    // Leaves the screen only after the server has accepted the charge.
                    onBackPressed();
                    break;
                case 5:
                    AMapLocation mapLocation = (AMapLocation) msg.obj;
                    String addrs = GDUtils.getLocationStr2(mapLocation, 1);
                    // A "666" result keeps whatever address is already in the field and only
                    // changes the hint.
                    if (addrs.equals("666")) {
                        etxtdidian.setHint("定位失败，请手动输入地址");

                    } else {
                        etxtdidian.setText(addrs);

                    }
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_add20);
        initTitleBarView(true, "新增");
        Intent intent = getIntent();
        // The intent must carry "task": showView reads its dispatch number and cities right away
        // and saveData reads them again.
        task1 = (Task1) intent.getSerializableExtra("task");
        accountType=intent.getIntExtra("accountType",-1);
        showView();
        // Started after showView, so etxtdidian already exists when the fix arrives through
        // message 5.
        getLoactionGD();
    }

    private void saveData() {
        // fileName joins the server file names of the shown pictures, in upload-completion order.
        FormBody 	formBody = new FormBody.Builder()
                .add("scheduleNo",task1.getDispatchno())
                .add("accountTypeId",String.valueOf(accountType))
                .add("loginName",aClass.getUserName())
                .add("prodNum","")
                .add("other1",txta20leixing.getText().toString().trim())//车辆类别
                .add("applymoney",etxtjine.getText().toString().trim())
                .add("location", etxtdidian.getText().toString().trim())
                .add("startecity",task1.getStartcity())
                .add("endcity",task1.getEndcity())
                .add("startdate",txta20kaishi.getText().toString())
                .add("enddate",txta20jieshu.getText().toString())
                .add("accountReasonId",txtyuanyin.getText().toString())
                .add("fileName", StringUtls.ListToString(imgupname))
                .build();
        String url="costRestFul/addSubmit";
        // Runs on the worker thread started by the save button, so this blocking call stays off
        // the UI thread.
        String json= OkhttpUtilsForCas.okHttp_postFromParameters(url,formBody);
        JSONObject object;
        try {
            object=new JSONObject(json);
            // Only a "status" of "200" counts as saved; any other status, or a reply that is not
            // valid JSON, sends 3 and so re-enables the button.
            if (object.optString("status").equals("200")) {
                mhandler.sendEmptyMessage(4);
            } else {
                mhandler.sendEmptyMessage(3);
            }
        } catch (JSONException e) {
            mhandler.sendEmptyMessage(3);
            e.printStackTrace();
        }
    }
    private void showView(){
        txta20leixing = (TextView) findViewById(R.id.txta20leixing);
        txta20leixing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPickerView2();
            }
        });
        txta20kaishi = (TextView) findViewById(R.id.txta20kaishi);
        txta20kaishi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectdate("kaishi");
            }
        });
        txta20jieshu = (TextView) findViewById(R.id.txta20jieshu);
        txta20jieshu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectdate("jieshu");
            }
        });
        gvchargeradd = (GridView) findViewById(R.id.gvchargea20);
        btnaddimg = (Button) findViewById(R.id.btna20img);
        btnaddimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPicture();
            }
        });
        txtyuanyin = (TextView) findViewById(R.id.txta20yuanyin);
        etxtshuliang = (EditText) findViewById(R.id.etxta20shuliang);
        etxtjine = (EditText) findViewById(R.id.etxta20jine);
        etxtdidian = (EditText) findViewById(R.id.etxta20didian);
        // The stored address shows first; a successful location fix later overwrites it.
        etxtdidian.setText(aClass.getAddrs());
        btnAdd = (Button) findViewById(R.id.btna20add);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and only the first empty field is reported; the duration
                // field is editable but is also filled when an end time is picked.
                if(txtyuanyin.getText().toString().trim().isEmpty()){
                    Toast.makeText(getApplicationContext(),"原因不可以为空",Toast.LENGTH_SHORT).show();
                }else if(etxtshuliang.getText().toString().trim().isEmpty()){
                    Toast.makeText(getApplicationContext(),"停车时长不可以为空",Toast.LENGTH_SHORT).show();
                }else if(etxtjine.getText().toString().trim().isEmpty()){
                    Toast.makeText(getApplicationContext(),"金额不可以为空",Toast.LENGTH_SHORT).show();
                }else if(etxtdidian.getText().toString().trim().isEmpty()){
                    Toast.makeText(getApplicationContext(),"地点不可以为空",Toast.LENGTH_SHORT).show();
                }else if(txta20leixing.getText().toString().trim().isEmpty()){
                    Toast.makeText(getApplicationContext(),"类型不可以为空",Toast.LENGTH_SHORT).show();
                }else if(txta20kaishi.getText().toString().trim().isEmpty()){
                    Toast.makeText(getApplicationContext(),"开始时间不可以为空",Toast.LENGTH_SHORT).show();
                }else if(txta20jieshu.getText().toString().trim().isEmpty()){
                    Toast.makeText(getApplicationContext(),"结束时间不可以为空",Toast.LENGTH_SHORT).show();
                }else if(MyBitmap.uploading(lists, imgupname)){
                    Toast.makeText(getApplicationContext(),"图片上传中，请稍候",Toast.LENGTH_SHORT).show();
                }else {
                    // The save goes to a background thread so the network call does not block the
                    // UI thread. The button stays off until a failed save, so one tap saves one
                    // charge.
                    btnAdd.setEnabled(false);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            saveData();
                        }
                    }).start();
                }
            }
        });
        txtyuanyin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPickerView();
            }
        });
        txtDianum = (TextView) findViewById(R.id.txt20Dianum);
        txtDianum.setText(task1.getDispatchno());
        txtqujiang = (TextView) findViewById(R.id.txt20qujiang);
        txtqujiang.setText(task1.getStartcity()+"\n"+task1.getEndcity());//去向
    }
    //选择日期
    private void selectdate(final String type) {
        // The picker shows year, month, day, hour and minute without seconds, and one picker
        // serves both fields, told apart by the type string.
        TimePickerView tp = new TimePickerBuilder(ChargeParkingFeeActivity.this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The pattern also serves for parsing the start time back, so both times compare
                // at minute precision.
                SimpleDateFormat format = new SimpleDateFormat("yyy-MM-dd HH:mm");
                if(type.equals("kaishi")){
                    txta20kaishi.setText(format.format(date));
                }else {
                    // An end time needs a start time first; without one the end field and duration
                    // stay as they were.
                    if(txta20kaishi.getText().toString()==null||txta20kaishi.getText().toString().trim().isEmpty()){
                        Toast.makeText(getApplicationContext(),"请选择开始时间",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    try {
                        String s = format.format(date);
                        Date d1 = format.parse(txta20kaishi.getText().toString().trim());
                        Date d2 = format.parse(s);
                        // An end earlier than the start is rejected and nothing is written; an
                        // equal time passes and gives a duration of 0.00.
                        if(d1.getTime()>d2.getTime()){
                            Toast.makeText(getApplicationContext(),"开始时间不能大于结束时间",Toast.LENGTH_SHORT).show();
                            return;
                        }else {
                            // Example: start 08:00 and end 10:30 on the same day differ by
                            // 9,000,000 ms, and 9,000,000 / 3,600,000 gives 2.5, shown as "2.50".
                            // Picking a new start later does not recompute this value.
                            double dis = d2.getTime() - d1.getTime();
                            double hours = dis / (60 * 60 * 1000);
                            DecimalFormat decimalFormat = new DecimalFormat("0.00");
                            etxtshuliang.setText(decimalFormat.format(hours));
                            txta20jieshu.setText(s);
                        }

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
            }
        }).setType(new boolean[]{true,true,true,true,true,false}).build();

        // The picker opens on the current time rather than on any value already chosen.
        tp.setDate(Calendar.getInstance());
        tp.show();
    }
    private void showPickerView() {//原因
        options1Items= new ArrayList<>();
        options1Items.add("任务等待");
        options1Items.add("装卸车");
        options1Items.add("扣车");
        if(options1Items.size()==0)
            return;
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = options1Items.get(options1).toString();
                // The label itself, not its index, is what saveData sends as accountReasonId.
                txtyuanyin.setText(tx);
            }
        })
                .setTitleText("请选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .build();
        pvOptions.setPicker(options1Items);
        pvOptions.show();
    }

    private void showPickerView2() {//类型
        options1Items2= new ArrayList<>();
        options1Items2.add("商品车");
        options1Items2.add("轿运车");
        if(options1Items2.size()==0)
            return;
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = options1Items2.get(options1).toString();
                // This label is what saveData sends as other1.
                txta20leixing.setText(tx);
            }
        })
                .setTitleText("请选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .build();
        pvOptions.setPicker(options1Items2);
        pvOptions.show();
    }
    /**
     * 图片选择器
     */
    public void selectPicture() {
        // Request code 21 is the code onActivityResult checks to recognise this picker's result.
        PictureSelector
                .create(ChargeParkingFeeActivity.this,21)
                .selectPicture(false,200,200,1,1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 21) {
            // With no data returned, nothing is added and no upload starts.
            if(data!=null){
                String picturePath = data.getStringExtra("image_Path");
                bit = BitmapUtils.getImage(picturePath);
                MyBitmap bitmap=new MyBitmap(picturePath,bit);
                // The picture must be added before uploadimg runs, because uploadimg takes the
                // last entry of lists as the one to name.
                lists.add(bitmap);
                // Redraw goes through the handler like every other thumbnail refresh, so the grid
                // shows the picture before its upload ends.
                mhandler.sendEmptyMessage(1);
            uploadimg();//上传图片
                return;
            }
        }
    }
    private void gridviewShowimg(){
        // A new adapter is built on each redraw, and the long-press listener is bound again with
        // it.
        MyThumbnailAdapter myThumbnailAdapter = new MyThumbnailAdapter(ChargeParkingFeeActivity.this, lists);
        gvchargeradd.setAdapter(myThumbnailAdapter);
        gvchargeradd.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The position captured here indexes lists, so it matches the grid only while the
                // adapter built from the same list is showing.
                new AlertDialog.Builder(ChargeParkingFeeActivity.this)
                        .setTitle("删除这个图片？")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The picture's own uploaded name leaves imgupname with it.
                                imgupname.remove(lists.remove(position).getName());
                                // Redraws the grid so positions line up with lists again after the
                                // removal.
                                mhandler.sendEmptyMessage(1);
                            }
                        })
                        .setNegativeButton("取消", null).show();
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }
    private void uploadimg(){//上传图片
        // Taken on the main thread before the worker starts, so a picture picked later cannot
        // receive this upload's file name.
        final MyBitmap picture = lists.get(lists.size() - 1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sends the bitmap held in bit, which onActivityResult sets just before calling
                // this method.
                String json= OkhttpUtilsForCas.okHttp_uploadMultiFiles("costRestFul/upload1",bit);
                JSONObject object= null;
                try {
                    object = new JSONObject(json);
                    // Upload success is read from "state", while saveData checks "status". Only
                    // successful uploads give the picture a server file name; message 7 takes a
                    // picture without one off the grid.
                    if(object.optString("state").equals("200")){
                        // The server's "fileInfo" value becomes the picture's name; failed or
                        // unreadable replies leave it unset.
                        picture.setName(object.optString("fileInfo"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // imgupname and lists change on the main thread alone.
                mhandler.obtainMessage(7, picture).sendToTarget();
            }
        }).start();
    }
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Null fixes are dropped; others go to the handler as message 5 because the address field
        // must be changed on the main thread.
        if (aMapLocation != null) {
            Message message = mhandler.obtainMessage();
            message.obj = aMapLocation;
            message.what = 5;
            mhandler.sendMessage(message);
        }
    }
    public void getLoactionGD() {
        locationClient = new AMapLocationClient(this);
        locationOption = new AMapLocationClientOption();
        // Battery-saving mode is used, and with once-location set the client stops after
        // delivering one fix.
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        // The listener and options are set before startLocation, so the single fix reaches this
        // activity.
        locationClient.setLocationListener(this);
        locationOption.setOnceLocation(true);
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }
}
