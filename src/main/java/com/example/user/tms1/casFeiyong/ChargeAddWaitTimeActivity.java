/*
 * Collects a waiting-time charge for one dispatch task and posts it to the cost service. The task
 * and charge type come from the starting Intent. The user picks start and end times, which fill
 * the hours in the quantity field, enters a reason and attaches pictures. Each picture is shown at
 * once, uploaded on its own worker thread and settled on the main thread through mhandler, and
 * only mhandler's messages change lists and imgupname. Submission is refused while an upload is
 * pending; otherwise it runs off the main thread and reports back through the same handler.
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

/**
 * 新增等待时间
 */
public class ChargeAddWaitTimeActivity extends BaseTitleBarActivity implements AMapLocationListener {
    /**
     * Dispatch task passed in under the extra "task". Its dispatch number and cities label the
     * screen and go into the submitted form.
     */
    Task1 task1;
    /**
     * Charge type id from the extra "accountType", or -1 when the extra is absent. It is sent
     * unchanged as accountTypeId.
     */
    int accountType;
    TextView txta2000kaishi,txta2000jieshu,txtDianum,txtqujiang;
    EditText etxtshuliang,txtyuanyin;
    Button btnaddimg,btnAdd;
    GridView gvchargeradd;
    /**
     * Reason choices for showPickerView, rebuilt on each call.
     */
    List<String> options1Items;
    AccessClass aClass = new AccessClass(this);
    /**
     * Server-side names of pictures whose upload succeeded. They are joined into fileName on
     * submit and change only on the main thread.
     */
    List<String> imgupname = new ArrayList<>();//上传时的图片名称
    /**
     * Every picture the user has kept, in display order. Positions here match grid positions,
     * which the long-press delete relies on.
     */
    List<MyBitmap> lists = new ArrayList<>();//图片容器
    /**
     * Bitmap of the most recently chosen picture. uploadimg reads this field from its worker
     * thread, not from the bean.
     */
    Bitmap bit;
    MyBitmap bitmap;
    /**
     * Location client and its options, built by getLoactionGD; results arrive in
     * onLocationChanged.
     */
    AMapLocationClient locationClient;
    AMapLocationClientOption locationOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_add_wait_time);
        initTitleBarView(true,"新增");
        Intent intent = getIntent();
        task1 = (Task1) intent.getSerializableExtra("task");
        accountType = intent.getIntExtra("accountType",-1);
        // showView must run after task1 is read, because it labels the screen from the task
        // straight away.
        showView();
    }
    /**
     * 保存
     */
    private void saveData(){
        // Runs on the worker thread started by the add button. The reason text is sent both as
        // location and as accountReasonId, applymoney is the fixed string 0, and the times go as
        // the text shown in the two time fields.
        FormBody formBody = new FormBody.Builder()
                .add("scheduleNo", task1.getDispatchno())
                .add("accountTypeId", String.valueOf(accountType))
                .add("loginName", aClass.getUserName())
                .add("prodNum","")
                .add("other1","")
                .add("applymoney","0")
                .add("location",txtyuanyin.getText().toString().trim())
                .add("startecity",task1.getStartcity())
                .add("endcity",task1.getEndcity())
                .add("startdate",txta2000kaishi.getText().toString())
                .add("enddate",txta2000jieshu.getText().toString())
                .add("accountReasonId",txtyuanyin.getText().toString().trim())
                .add("fileName",StringUtls.ListToString(imgupname))
                .build();
        // Blocking POST. The reply is expected to be JSON with a status field.
        String comm = OkhttpUtilsForCas.okHttp_postFromParameters("costRestFul/addSubmit",formBody);
        try {
            JSONObject jsonObject = new JSONObject(comm);
            // Only the string "200" in status counts as success (message 4). Any other value, or a
            // reply that is not valid JSON, becomes message 3, which re-enables the add button.
            if(jsonObject.optString("status").equals("200")) mhandler.sendEmptyMessage(4);
            else mhandler.sendEmptyMessage(3);
        } catch (JSONException e) {
            mhandler.sendEmptyMessage(3);
            e.printStackTrace();
        }

    }
    /**
     * Binds the views and their listeners. It is called once from onCreate, after task1 is set.
     */
    private void showView() {
        txta2000kaishi = (TextView)findViewById(R.id.txta2000kaishi);
        txta2000kaishi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectdate("kaishi");
            }
        });
        txta2000jieshu = (TextView)findViewById(R.id.txta2000jieshu);
        txta2000jieshu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectdate("jieshu");
            }
        });
        gvchargeradd = (GridView)findViewById(R.id.gvchargea2000);
        btnaddimg = (Button)findViewById(R.id.btna2000img);
        btnaddimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPicture();
            }
        });
        txtyuanyin = (EditText)findViewById(R.id.txta2000yuanyin);
        etxtshuliang = (EditText)findViewById(R.id.etxta2000shuliang);
        btnAdd = (Button)findViewById(R.id.btna2000add);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in screen order and stop at the first empty field, so each tap
                // shows at most one toast.
                if(txta2000kaishi.getText().toString().trim().isEmpty()){
                    Toast.makeText(getApplicationContext(), "开始时间不可以为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(txta2000jieshu.getText().toString().trim().isEmpty()){
                    Toast.makeText(getApplicationContext(), "结束时间不可以为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(etxtshuliang.getText().toString().trim().isEmpty()){
                    Toast.makeText(getApplicationContext(), "数量不可以为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(txtyuanyin.getText().toString().trim().isEmpty()){
                    Toast.makeText(getApplicationContext(), "原因不可以为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // While MyBitmap.uploading reports pictures still pending, the tap is refused and
                // the button stays enabled, so the user can try again later.
                if (MyBitmap.uploading(lists, imgupname)) {
                    Toast.makeText(getApplicationContext(), "图片上传中，请稍候", Toast.LENGTH_SHORT).show();
                    return;
                }
                    // saveData makes a blocking HTTP call, which Android does not allow on the
                    // main thread. Results come back through mhandler. The button stays off until
                    // a failed save, so one tap saves one charge.
                    btnAdd.setEnabled(false);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            saveData();
                        }
                    }).start();

            }
        });
        txtDianum = (TextView)findViewById(R.id.txt2000Dianum);
        txtDianum.setText(task1.getDispatchno());
        txtqujiang = (TextView)findViewById(R.id.txt2000qujiang);
        // Start and end cities are shown on two lines.
        txtqujiang.setText(task1.getStartcity()+"\n"+task1.getEndcity());
    }
    /**
     * Opens a picker for a start time (type "kaishi") or an end time (any other type). Choosing a
     * start time only sets the start field. Choosing an end time needs a start time, refuses one
     * before it, and writes the elapsed hours into the quantity field.
     */
    private void selectdate(final String type){
        TimePickerView pv = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // Formatting drops the seconds, and the end time is parsed back from its own
                // formatted text. Both times are therefore whole minutes, and the hours come out
                // in steps of 1/60.
                SimpleDateFormat format = new SimpleDateFormat("yyy-MM-dd HH:mm");
                if(type.equals("kaishi")) {
                    txta2000kaishi.setText(format.format(date));
                }else {
                    // An empty start field blocks the end choice, and the end field keeps its old
                    // value.
                    if(txta2000kaishi.getText().toString()==null||txta2000kaishi.getText().toString().trim().isEmpty()){
                        Toast.makeText(getApplicationContext(), "请选择开始时间", Toast.LENGTH_SHORT).show();
                    }else {
                        try {
                            String str = format.format(date);
                            Date sDate = format.parse(txta2000kaishi.getText().toString().trim());
                            Date eDate = format.parse(str);
                             // Equal times pass and give 0.00 hours. An end time before the start
                             // leaves both the end field and the quantity field unchanged.
                             if(sDate.getTime()>eDate.getTime()){
                                 Toast.makeText(getApplicationContext(), "开始时间不能大于结束时间", Toast.LENGTH_SHORT).show();
                                 return;
                             }
                            // Example: a start of 08:15 and an end of 10:45 on the same day differ
                            // by 9,000,000 ms. Dividing by 3,600,000 gives 2.5, which is shown as
                            // 2.50.
                            double hours = (eDate.getTime()-sDate.getTime())/1.0/(60*60*1000);
                                // The 0.00 pattern rounds to two places, so 20 minutes gives 0.33.
                                DecimalFormat df=new DecimalFormat("0.00");
                                etxtshuliang.setText(df.format(hours));
                                txta2000jieshu.setText(str);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).setType(new boolean[]{true, true, true, true, true, false})
                .build();
        // The picker opens at the current time. Its setType shows year through minute and hides
        // seconds.
        pv.setDate(Calendar.getInstance());
        pv.show();
    }
    /**
     * Offers a fixed list of eight reasons. The text of the chosen entry replaces whatever the
     * reason field holds.
     */
    private void showPickerView() {// 弹出选择器
        options1Items = new ArrayList<>();
        options1Items.add("天津等待");
        options1Items.add("轿运车救援");
        options1Items.add("异常交车");
        options1Items.add("错点交车");
        options1Items.add("商品车质损");
        options1Items.add("异常天气");
        options1Items.add("堵车");
        options1Items.add("轿运车维修");
        if (options1Items.size()==0){
            return;
        }
        // setPicker gives only one level, so only options1 matters. It indexes options1Items
        // directly.
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String str = options1Items.get(options1).toString();
                txtyuanyin.setText(str);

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
     * Request code 21 must match the check in onActivityResult, which is how the chosen picture is
     * recognised.
     */
    public void selectPicture(){
        PictureSelector
                .create(ChargeAddWaitTimeActivity.this, 21)
                .selectPicture(false,20000,20000,1,1);
    }
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //选择图片回传
        if (requestCode == 21) {
            // A null Intent changes nothing.
            if (data != null) {
                String picturePath = data.getStringExtra("image_Path");
                // bit must be set before uploadimg starts, because the upload thread reads this
                // field.
                bit =  BitmapUtils.getImage(picturePath);
                MyBitmap bean = new MyBitmap(picturePath, bit);
                // The thumbnail is listed and shown at once. Its server name joins imgupname only
                // when the upload later succeeds; a failed upload takes the thumbnail off again.
                lists.add(bean);
                mhandler.sendEmptyMessage(1);
                // uploadimg takes the last element of lists, so it must follow the add above.
                uploadimg();
            }
        }

    }
    //加载图片
    private void gridviewShowimg() {
        MyThumbnailAdapter adapter = new MyThumbnailAdapter(ChargeAddWaitTimeActivity.this, lists);
        gvchargeradd.setAdapter(adapter);
        gvchargeradd.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                new AlertDialog.Builder(ChargeAddWaitTimeActivity.this)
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
     * Uploads the picture just added. The target bean is captured here on the main thread, so a
     * later pick cannot change which picture the reply is attached to.
     */
    private void uploadimg(){
        final MyBitmap picture = lists.get(lists.size() - 1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocking multipart upload of the bitmap held in the bit field.
                String comm = OkhttpUtilsForCas.okHttp_uploadMultiFiles("costRestFul/upload1",bit);
                //返回服务器名称
                try {
                    JSONObject jsonObject = new JSONObject(comm);
                    // A file counts as uploaded only when state is the string "200". Its server
                    // name, taken from fileInfo, is then kept with the picture for submission.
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
        // Each non-null location is handed to the main thread as message 5, with the location in
        // obj; null results are dropped.
        if (null != aMapLocation) {
            Message msg = mhandler.obtainMessage();
            msg.obj = aMapLocation;
            msg.what = 5;
            mhandler.sendMessage(msg);
        }
    }

    /**
     * Requests a single battery-saving location fix. The options and the listener are both in
     * place before startLocation runs.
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
     * Created during construction on the main thread, so it runs there. Message 1 refreshes the
     * grid, 3 tells a failed save, 4 confirms the save and closes the screen, 5 carries a location
     * and 7 an answered upload.
     */
    private Handler mhandler = new Handler(){
        @Override
        public void handleMessage( Message msg) {
            super.handleMessage(msg);
            switch (msg.what)
            {
                // Sent after a picture is chosen and after a confirmed delete.
                case 1 :
                    gridviewShowimg();
                    break;
                case 3:
                    Toast.makeText(getApplicationContext(), "保存失败！", Toast.LENGTH_SHORT).show();
                    btnAdd.setEnabled(true);
                    break;
                case 7:
                    // The bean from the upload thread is checked against lists and imgupname here.
                    // A false result means the upload failed, and the grid is redrawn.
                    if (!MyBitmap.uploaded((MyBitmap) msg.obj, lists, imgupname)) {
                        Toast.makeText(getApplicationContext(), "图片上传失败", Toast.LENGTH_SHORT).show();
                        gridviewShowimg();
                    }
                    break;
                case 4:
                    Toast.makeText(getApplicationContext(), "保存成功！", Toast.LENGTH_SHORT).show();
                    // Leaves the screen after a successful save.
                    onBackPressed();
                    break;
                case 5:
                    AMapLocation aMapLocation = (AMapLocation) msg.obj;
                    String loction2 = GDUtils.getLocationStr2(aMapLocation, 1);
                    loction2.equals("666");
                    break;

            }
        }
    };
}
