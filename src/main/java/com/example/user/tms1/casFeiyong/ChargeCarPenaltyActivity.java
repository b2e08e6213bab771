/*
 * Records an expense charge for a dispatch task. The form takes a quantity, a time picked from a
 * dialog, an amount and a place, plus pictures that must upload before submit. The place starts
 * from the stored address and is replaced by one low-power location fix. Each picked picture shows
 * in the grid at once and uploads on its own thread, and mhandler brings every reply back to the
 * main thread, where flag tracks upload progress. The add button checks the fields and pending
 * uploads, then posts the form from a worker thread, and mhandler reports the result. onCreate
 * must read the task and accountType before showView uses them.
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
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.example.user.tms1.R;
import com.example.user.tms1.casModel.Task1;
import com.example.user.tms1.casutils.BaseTitleBarActivity;
import com.example.user.tms1.utils.AccessClass;
import com.example.user.tms1.utils.GDUtils;
import com.example.user.tms1.utils.OkhttpUtilsForCas;
import com.example.user.tms1.utils.StringUtil;
import com.wildma.pictureselector.PictureSelector;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AMapLocationListener so that the single fix started in getLoactionGD arrives in
 * onLocationChanged.
 */
public class ChargeCarPenaltyActivity extends BaseTitleBarActivity implements AMapLocationListener {

    /**
     * Server file names of the pictures in lists, appended on the main thread in the order uploads
     * finish. They are joined into the fileName form field.
     */
    List<String> imgupname = new ArrayList<>();

    //0：初始；1：图片上传中；3：图片已上传
    private int flag = 0;

    /**
     * Gives the login name for every post and the starting address for the place field.
     */
    AccessClass aClass = new AccessClass(this);
    TextView txta60shijian, txtDianum, txtqujiang;
    EditText etxtshuliang, etxtdidian, etxtjine;
    GridView gvchargeradd;
    Button btnAdd, btnaddimg;
    /**
     * Thumbnails shown in the grid. A long-press delete removes the picture here and its own
     * uploaded name from imgupname.
     */
    List<MyBitmap> lists = new ArrayList<>();
    MyBitmap bitmap;
    AMapLocationClient locationClient;
    AMapLocationClientOption locationOption;
    /**
     * Holds the most recently picked picture. onActivityResult sets it, and the upload thread
     * started right after reads it.
     */
    Bitmap bit;
    Task1 task1;
    /**
     * Stays -1 when the launching intent has no accountType extra, and is sent as accountTypeId.
     */
    int accountType;//费用科目

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_add60);
        initTitleBarView(true, "新增");
        //接收
        Intent intent = getIntent();
        // The task must be present, because showView and both form builders read its dispatch
        // number and cities without a null check.
        task1 = (Task1) intent.getSerializableExtra("task");
        accountType = intent.getIntExtra("accountType", -1);


        // The views must be found before the location request starts, since its result is written
        // into etxtdidian through message 5.
        showView();
        //GD地图定位
        getLoactionGD();

    }

    /**
     * 保存
     */
    private void saveData() {
        // Reads the trimmed fields and the task, posts them, and maps the reply. A status of "200"
        // sends message 4 and closes the page. Any other status or an unparsable reply sends
        // message 3, which re-enables the button. The submit thread runs this when flag is 3,
        // which happens after an upload succeeds.
        FormBody formBody = new FormBody.Builder()
                .add("scheduleNo", task1.getDispatchno())
                .add("accountTypeId", String.valueOf(accountType))
                .add("loginName", aClass.getUserName())
                .add("other1", etxtshuliang.getText().toString().trim())//数量
                .add("other2", txta60shijian.getText().toString().trim())//时间
                .add("applymoney", etxtjine.getText().toString().trim())//申请的金额
                .add("location", etxtdidian.getText().toString().trim())//地点
                .add("startecity", task1.getStartcity())
                .add("endcity", task1.getEndcity())
                .add("accountReasonId", "")//原因，此处为空
                .add("fileName", StringUtil.listToString(imgupname))//图片文件名
                .build();
        // Blocking network call, so this method must run off the main thread, as the submit thread
        // does.
        String s = OkhttpUtilsForCas.okHttp_postFromParameters("costRestFul/addSubmit", formBody);
        try {
            JSONObject jsonObject = new JSONObject(s);
            // optString gives an empty string for a missing key, so a reply without a status
            // counts as a failure.
            if (jsonObject.optString("status").equals("200")) {
                mhandler.sendEmptyMessage(4);
            } else {
                mhandler.sendEmptyMessage(3);
            }
        } catch (JSONException e) {
            mhandler.sendEmptyMessage(3);
            e.printStackTrace();
        }


    }

    private void showView() {
        gvchargeradd = findViewById(R.id.gvchargea60);
        btnaddimg = findViewById(R.id.btna60img);
        btnaddimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPicture();
            }
        });
        //选择时间
        txta60shijian = findViewById(R.id.txta60shijian);
        txta60shijian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectdate();
            }
        });

        etxtshuliang = findViewById(R.id.etxta60shuliang);
        etxtjine = findViewById(R.id.etxta60jine);
        etxtdidian = findViewById(R.id.etxta60didian);
        // Gives a starting value that a successful location fix overwrites in message 5.
        etxtdidian.setText(aClass.getAddrs());
        btnAdd = findViewById(R.id.btna60add);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks run in form order, and only the first empty field is reported before
                // returning.
                if (etxtshuliang.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "数量不可以为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (txta60shijian.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "时间不可以为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (etxtjine.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "金额不可以为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (etxtdidian.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "地点不可以为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // flag is 1 from the moment a picture is picked until its reply arrives.
                // MyBitmap.uploading also checks the shown pictures against the uploaded names.
                if (flag == 1 || MyBitmap.uploading(lists, imgupname)) {
                    Toast.makeText(getApplicationContext(), "图片上传中，请稍候", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Submit is refused with a request for an attachment when StringUtil.listToString
                // gives null for the uploaded names.
                if (StringUtil.listToString(imgupname) == null) {
                    Toast.makeText(getApplicationContext(), "请上传附件", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Posting happens off the main thread, and results come back as mhandler messages.
                // The button stays off until a failed save, so one tap saves one charge.
                btnAdd.setEnabled(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Both branches post the same form. With flag 0 comintData runs, and with
                        // flag 3 saveData runs. For example, one picture that uploaded makes
                        // message 2 set flag to 3, so saveData posts.
                        switch (flag) {
                            case 0:
                                comintData();
                                break;

                            case 3:
                                saveData();
                                break;

                        }

                    }
                }).start();
            }
        });
        //对应的任务单号，起讫地
        txtDianum = (TextView) findViewById(R.id.txt60Dianum);
        // Shows the dispatch number, and the start and end cities on two lines.
        txtDianum.setText(task1.getDispatchno());
        txtqujiang = findViewById(R.id.txt60qujiang);
        txtqujiang.setText(task1.getStartcity() + "\n" + task1.getEndcity());

    }

    /**
     * 提交
     */
    private void comintData() {

        // Builds and posts the same form as saveData and handles the reply the same way. The
        // submit thread uses it when flag is 0.
        FormBody formBody = new FormBody.Builder()
                .add("scheduleNo", task1.getDispatchno())
                .add("accountTypeId", String.valueOf(accountType))
                .add("loginName", aClass.getUserName())
                .add("other1", etxtshuliang.getText().toString().trim())//数量
                .add("other2", txta60shijian.getText().toString().trim())//时间
                .add("applymoney", etxtjine.getText().toString().trim())//申请的金额
                .add("location", etxtdidian.getText().toString().trim())//地点
                .add("startecity", task1.getStartcity())
                .add("endcity", task1.getEndcity())
                .add("accountReasonId", "")//原因，此处为空
                .add("fileName", StringUtil.listToString(imgupname))//图片文件名
                .build();
        String s = OkhttpUtilsForCas.okHttp_postFromParameters("costRestFul/addSubmit", formBody);
        try {
            JSONObject jsonObject = new JSONObject(s);
            if (jsonObject.optString("status").equals("200")) {
                mhandler.sendEmptyMessage(4);
            } else {
                mhandler.sendEmptyMessage(3);
            }
        } catch (JSONException e) {
            mhandler.sendEmptyMessage(3);
            e.printStackTrace();
        }
    }

    /**
     * 选择日期
     */
    private void selectdate() {
        // The six setType flags show year, month, day, hour and minute and hide seconds, matching
        // the minute-precision pattern below.
        TimePickerView pvTime = new TimePickerBuilder(ChargeCarPenaltyActivity.this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                //选择时间后期望是显示出来
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyy-MM-dd HH:mm");
                // In SimpleDateFormat only a two-letter year pattern truncates, so "yyy" prints
                // the full year.
                String ss = simpleDateFormat.format(date);
                txta60shijian.setText(ss);
            }
        })
                .setType(new boolean[]{true, true, true, true, true, false})
                .build();
        // Opens the picker at the current time.
        pvTime.setDate(Calendar.getInstance());
        pvTime.show();
    }

    public void selectPicture() {
        // Request code 21 is the one onActivityResult matches.
        PictureSelector
                .create(this, 21)
                .selectPicture(false, 200, 200, 1, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 21 is handled, and a null data intent adds no picture.
        if (requestCode == 21) {
            if (data != null) {
                String stringExtra = data.getStringExtra("image_Path");
                bit = BitmapUtils.getImage(stringExtra);

                MyBitmap myBitmap = new MyBitmap(stringExtra, bit);
                // The thumbnail is added before the upload, so it shows at once. imgupname only
                // grows when the upload succeeds; a failed upload takes the thumbnail off again.
                lists.add(myBitmap);
                mhandler.sendEmptyMessage(1);
                // Blocks submit until the reply for this picture is handled.
                flag = 1;
                uploadimg();
            }
        }
    }

    /**
     * 上传图片后 在gridview上显示
     * 添加_长按删除
     */
    private void gridviewShowimg() {
        // Builds a new adapter over the same lists each time, so every refresh redraws all
        // thumbnails and sets the long-press listener again.
        MyThumbnailAdapter adapter = new MyThumbnailAdapter(this, lists);
        gvchargeradd.setAdapter(adapter);
        gvchargeradd.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                new AlertDialog.Builder(ChargeCarPenaltyActivity.this)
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
                        .setNegativeButton("取消", null).show();
                return false;
            }
        });
    }

    private void uploadimg() {
        // Takes the picture just appended in onActivityResult and holds it before the thread
        // starts. A later pick therefore cannot change which entry receives this upload's name.
        final MyBitmap picture = lists.get(lists.size() - 1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocking multipart upload of the picture in bit, kept off the main thread.
                String s = OkhttpUtilsForCas.okHttp_uploadMultiFiles("costRestFul/upload1", bit);

                try {
                    JSONObject jsono = new JSONObject(s);
                    // Upload replies use the key "state". On "200" the server name from fileInfo
                    // stays with the picture, and message 2 sets flag to 3.
                    if (jsono.optString("state").equals("200")) {
                        picture.setName(jsono.optString("fileInfo"));
                        mhandler.sendEmptyMessage(2);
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
     * Created on the main thread, so its messages run there. Codes: 1 refreshes the grid, 2 marks
     * an upload done, 7 carries an answered upload, 3 means the save failed, 4 means saved, 5
     * carries a location result.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    gridviewShowimg();
                    break;
                case 2:
                    Toast.makeText(getApplicationContext(), "图片已加载", Toast.LENGTH_SHORT).show();
                    flag = 3;
                    break;
                case 7:
                    // MyBitmap.uploaded settles the answered picture against lists and imgupname.
                    // When it reports failure, flag goes back to 0 if no name is left, and to 3
                    // otherwise. For example, with one picture uploaded and a second one failed,
                    // imgupname still holds one name, so flag becomes 3 and submit uses saveData.
                    if (!MyBitmap.uploaded((MyBitmap) msg.obj, lists, imgupname)) {
                        Toast.makeText(getApplicationContext(), "图片上传失败", Toast.LENGTH_SHORT).show();
                        flag = imgupname.isEmpty() ? 0 : 3;
                        gridviewShowimg();
                    }
                    break;
                case 3:
                    Toast.makeText(getApplicationContext(), "保存失败！", Toast.LENGTH_SHORT).show();
                    btnAdd.setEnabled(true);
                    break;
                case 4:
                    Toast.makeText(getApplicationContext(), "保存成功！", Toast.LENGTH_SHORT).show();
                    //保存完后关闭此页面
                    onBackPressed();
                    break;
                case 5:
                    AMapLocation aMapLocation = (AMapLocation) msg.obj;
                    String s = GDUtils.getLocationStr2(aMapLocation, 1);
                    // When GDUtils returns "666", only the hint changes, and any text already in
                    // the place field is kept.
                    if (s.equals("666")) {
                        etxtdidian.setHint("定位失败，请手动输入地址");
                        return;
                    }
                    etxtdidian.setText(s);
                    break;

            }
        }
    };

    //GD地图定位回调
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A null fix is ignored. A real fix goes to mhandler as message 5, so the place field is
        // set in handleMessage.
        if (aMapLocation != null) {
            Message msg = mhandler.obtainMessage();
            msg.obj = aMapLocation;
            msg.what = 5;
            mhandler.sendMessage(msg);
        }

    }

    /**
     * Requests one fix in battery-saving mode. The options must be set on the client before
     * startLocation.
     */
    public void getLoactionGD() {
        //初始化AMapLocationClient
        locationClient = new AMapLocationClient(this);
        //初始化AMapLocationClientOption对象
        locationOption = new AMapLocationClientOption();
        //设置定位模式为低功耗
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        //设置定位监听
        locationClient.setLocationListener(this);
        //设置为单次定位
        locationOption.setOnceLocation(true);
        //设置定位参数
        locationClient.setLocationOption(locationOption);
        //启动定位
        locationClient.startLocation();
    }
}
