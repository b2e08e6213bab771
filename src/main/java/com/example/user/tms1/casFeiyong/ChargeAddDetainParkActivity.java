/*
 * Collects one expense entry for the dispatch task passed in the intent: a start and end time
 * whose gap fills the quantity field in hours, a reason, an amount, a place, and any number of
 * photos. The place starts from stored data and is then replaced by a one-shot AMap fix. Each
 * photo picked through PictureSelector is added to lists and uploaded at once on its own thread,
 * and the names those uploads return are kept in imgupname and sent as the form's fileName field.
 * The add button checks each required field and the upload state, then posts the form to
 * costRestFul/addSubmit on a worker thread. Background work and the location callback report only
 * through mhandler, which updates views and both lists on the main thread.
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
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增
 */
public class ChargeAddDetainParkActivity extends BaseTitleBarActivity implements AMapLocationListener {
    Button btnaddimg, btnAdd;
    /**
     * Most recently picked picture, decoded by BitmapUtils in onActivityResult; uploadimg sends
     * the value this field holds when its thread runs.
     */
    Bitmap bit;
    MyBitmap bitmap;
    TextView txtDianum, txtqujiang;
    TextView txta700kaishi, txta700jieshu;
    EditText etxtshuliang, etxtjine, txtyuanyin, etxtdidian;
    List<String> options1Items;
    /**
     * Server file names of uploaded pictures; they are joined into the fileName form field on
     * save, and a name is removed when its picture is deleted from the grid.
     */
    List<String> imgupname = new ArrayList<>();
    GridView gvchargeradd;
    /**
     * Supplies the login name for the form and the stored address that prefills the place field.
     */
    AccessClass aClass = new AccessClass(ChargeAddDetainParkActivity.this);
    Task1 task1;
    /**
     * Expense type id from the intent, or -1 when the caller passed none; it is sent as text in
     * accountTypeId.
     */
    int accountType;
    /**
     * Picked pictures in the order chosen; the grid adapter is built over this list, so a grid
     * position is a position here.
     */
    List<MyBitmap> lists = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_add_detain_park);
        initTitleBarView(true, "新增");
        Intent intent = getIntent();
        // The task supplies the dispatch number and both cities shown in the header and sent with
        // the form, and showView reads it, so it has to be set before showView runs.
        task1 = (Task1) intent.getSerializableExtra("task");
        accountType = intent.getIntExtra("accountType", -1);
        showView();
        // Starts a single location request; until it answers, the place field keeps the address
        // from aClass.
        getLoactionGD();
    }

    AMapLocationClient locationClient;
    AMapLocationClientOption locationOption;

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // The fix is handed to mhandler as message 5, so the place field is only touched on the
        // main thread.
        if (aMapLocation != null) {
            Message msg = mhandler.obtainMessage();
            msg.obj = aMapLocation;
            msg.what = 5;
            mhandler.sendMessage(msg);
        }
    }

    public void getLoactionGD() {
        //初始化定位
        locationClient = new AMapLocationClient(this);
        //初始化定位参数
        locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        //设置定位监听
        locationClient.setLocationListener(this);
        //定位一次
        locationOption.setOnceLocation(true);
        locationClient.setLocationOption(locationOption);
        // With setOnceLocation(true), the client stops after one result, so onLocationChanged is
        // expected once per call of this method.
        locationClient.startLocation();
    }

    /**
     * Runs on the worker thread started by the add button and blocks on the HTTP post. Dispatch
     * number and cities come from task1, the time texts are sent exactly as the picker formatted
     * them, the reason text goes in accountReasonId, and prodNum is sent empty.
     */
    private void saveData() {
        RequestBody formdata = new FormBody.Builder()
                .add("scheduleNo", task1.getDispatchno())
                .add("accountTypeId", String.valueOf(accountType))
                .add("loginName", aClass.getUserName())
                .add("prodNum", "")
                .add("applymoney", etxtjine.getText().toString().trim())
                .add("location", etxtdidian.getText().toString().trim())
                .add("startecity", task1.getStartcity())
                .add("endcity", task1.getEndcity())
                .add("startdate", txta700kaishi.getText().toString())
                .add("enddate", txta700jieshu.getText().toString())
                .add("accountReasonId", txtyuanyin.getText().toString())
                .add("fileName", StringUtls.ListToString(imgupname))
                .build();
        // Status "200" in the JSON reply sends message 4 (saved); any other status, or a reply
        // that is not JSON, sends message 3, which shows the failure and re-enables the button.
        String s = OkhttpUtilsForCas.okHttp_postFromParameters("costRestFul/addSubmit", formdata);
        try {
            JSONObject jsobj = new JSONObject(s);
            String status = jsobj.optString("status");
            if (status.equals("200")) {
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
        // Both time labels open the same picker, and the type string tells selectdate which label
        // to fill.
        txta700kaishi = findViewById(R.id.txta700kaishi);
        txta700kaishi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectdate("kaishi");
            }
        });
        txta700jieshu = findViewById(R.id.txta700jieshu);
        txta700jieshu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectdate("jieshu");
            }
        });
        gvchargeradd = findViewById(R.id.gvchargea700);
        btnaddimg = findViewById(R.id.btna700img);
        btnaddimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPicture();
            }
        });
        txtyuanyin = findViewById(R.id.txta700yuanyin);
        etxtjine = findViewById(R.id.etxta700jine);
        etxtshuliang = findViewById(R.id.etxta700shuliang);
        etxtdidian = findViewById(R.id.etxta700didian);
        // Prefill from the stored address; a successful location fix in message 5 later overwrites
        // it.
        etxtdidian.setText(aClass.getAddrs());
        btnAdd = findViewById(R.id.btna700add);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order and stop at the first failure, so one tap shows at most
                // one toast.
                if (txta700kaishi.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "开始时间不可以为空", Toast.LENGTH_SHORT).show();
                } else if (txta700jieshu.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "结束时间不可以为空", Toast.LENGTH_SHORT).show();
                } else if (etxtshuliang.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "数量不可以为空", Toast.LENGTH_SHORT).show();
                } else if (txtyuanyin.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "原因不可以为空", Toast.LENGTH_SHORT).show();
                } else if (etxtjine.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "金额不可以为空", Toast.LENGTH_SHORT).show();
                } else if (etxtdidian.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "地点不可以为空", Toast.LENGTH_SHORT).show();
                } else if (MyBitmap.uploading(lists, imgupname)) {
                    Toast.makeText(getApplicationContext(), "图片上传中，请稍候", Toast.LENGTH_SHORT).show();
                } else {
                    // The HTTP call blocks, so it runs off the main thread. The outcome comes back
                    // through the handler. The button stays off until a failed save, so one tap
                    // saves one charge.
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
        txtDianum = findViewById(R.id.txt700Dianum);
        // The header shows the dispatch number, with the two cities on separate lines.
        txtDianum.setText(task1.getDispatchno());
        txtqujiang = findViewById(R.id.txt700qujiang);
        txtqujiang.setText(task1.getStartcity() + "\n" + task1.getEndcity());
    }

    //选择时间
    private void selectdate(final String type) {
        // The setType array hides only the seconds column, matching the minute-level pattern used
        // when a time is picked.
        TimePickerView pvTime = new TimePickerBuilder(ChargeAddDetainParkActivity.this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The pattern drops seconds, so times round-trip through the label text at minute
                // precision.
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyy-MM-dd HH:mm");
                // A start pick only sets its label; the order check and the hours value happen
                // only on an end pick.
                if (type.equals("kaishi")) {
                    txta700kaishi.setText(sdf1.format(date));
                } else {
                    // Without a start time the end pick is refused, and the end label and quantity
                    // stay as they were.
                    if (txta700kaishi.getText().toString() == null || txta700kaishi.getText().toString().trim().isEmpty()) {
                        Toast.makeText(getApplicationContext(), "请选择开始时间", Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            String s = sdf1.format(date);
                            // Both times pass through the same format and parse, so the comparison
                            // below works in whole minutes.
                            Date date1 = sdf1.parse(txta700kaishi.getText().toString().trim());
                            Date date2 = sdf1.parse(s);
                            // An end before the start is refused with nothing changed; equal times
                            // are allowed and give "0.00".
                            if (date1.getTime() > date2.getTime()) {
                                Toast.makeText(getApplicationContext(), "开始时间不能大于结束时间", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            long diff = date2.getTime() - date1.getTime();//时间相差毫秒
                            // Example: start 08:00 and end 10:30 on the same day give 9,000,000
                            // ms, and 9,000,000 / 3,600,000 = 2.5 hours, shown as "2.50" in the
                            // quantity field.
                            double hour = diff / (double) (1000 * 60 * 60);
                            DecimalFormat df = new DecimalFormat("0.00");
                            String format1 = df.format(hour);
                            etxtshuliang.setText(format1);
                            // The end label is set only after the hours have been written.
                            txta700jieshu.setText(s);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).setType(new boolean[]{true, true, true, true, true, false}).build();
        // The picker opens at the current time on each show, not at the time already in the label.
        pvTime.setDate(Calendar.getInstance());
        pvTime.show();
    }

    //选择原因
    private void showPickerView() {
        // 条件选择器
        options1Items = new ArrayList<>();
        // Fixed reason list; the chosen text, not an index, is written to the reason field and
        // sent as accountReasonId.
        options1Items.add("天津等待");
        options1Items.add("轿运车救援");
        options1Items.add("异常交车");
        options1Items.add("错点交车");
        options1Items.add("商品车质损");
        options1Items.add("异常天气");
        options1Items.add("堵车");
        options1Items.add("轿运车维修");
        if (options1Items.size() == 0) return;
        //选项选择器
        OptionsPickerView pvOptions = new OptionsPickerBuilder(ChargeAddDetainParkActivity.this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // options1 is the row index into options1Items; the picker has one column, so
                // option2 and options3 are not used.
                String s = options1Items.get(options1).toString();
                txtyuanyin.setText(s);
            }
        }).setTitleText("请选择").setDividerColor(Color.BLACK).setTextColorCenter(Color.BLACK).setContentTextSize(20).build();
        pvOptions.setPicker(options1Items);//添加数据
        pvOptions.show();
    }

    /**
     * Request code 21 is the one onActivityResult matches to take the picked file's path.
     */
    public void selectPicture() {
        PictureSelector
                .create(ChargeAddDetainParkActivity.this, 21)
                .selectPicture(false, 7000, 7000, 1, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 21) {
            // With a null intent nothing is added and no upload starts.
            if (data != null) {
                String path = data.getStringExtra("image_Path");
                bit = BitmapUtils.getImage(path);
                MyBitmap bitmap = new MyBitmap(path, bit);
                lists.add(bitmap);
                // Message 1 redraws the grid with the new picture before its upload answers, and
                // uploadimg relies on that picture being the last entry in lists.
                mhandler.sendEmptyMessage(1);
                uploadimg();
            }
        }
    }

    private void gridviewShowimg() {
        // A new adapter is built on each refresh, so the grid reflects lists as it is at that
        // moment.
        MyThumbnailAdapter myadapter = new MyThumbnailAdapter(this, lists);
        gvchargeradd.setAdapter(myadapter);
        gvchargeradd.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                new AlertDialog.Builder(ChargeAddDetainParkActivity.this)
                        .setTitle("删除这个图片？")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The picture's own uploaded name leaves imgupname with it.
                                imgupname.remove(lists.remove(position).getName());
                                // Message 1 rebuilds the adapter, so later positions match the
                                // shortened list.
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
     * Created on the main thread, so its messages run there. It handles 1 to refresh the grid, 3
     * and 4 after a failed and a saved form, 5 for a location fix and 7 for an answered upload.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    gridviewShowimg();
                    break;
                case 3:
                    Toast.makeText(getApplicationContext(), "保存失败！", Toast.LENGTH_SHORT).show();
                    btnAdd.setEnabled(true);
                    break;
                case 7:
                    // MyBitmap.uploaded gets the picture and both lists; when it returns false,
                    // the failure toast shows and the grid is rebuilt from lists.
                    if (!MyBitmap.uploaded((MyBitmap) msg.obj, lists, imgupname)) {
                        Toast.makeText(getApplicationContext(), "图片上传失败", Toast.LENGTH_SHORT).show();
                        gridviewShowimg();
                    }
                    break;
                case 4:
                    Toast.makeText(getApplicationContext(), "保存成功！", Toast.LENGTH_SHORT).show();
                    // After a successful save the screen closes as if back were pressed.
                    onBackPressed();
                    break;
                case 5:
                    AMapLocation aMapLocation = (AMapLocation) msg.obj;
                    String s = GDUtils.getLocationStr2(aMapLocation, 1);
                    // On the "666" result only a hint is set, so any address already in the field
                    // stays.
                    if (s.equals("666")) {
                        etxtdidian.setHint("定位失败，请手动输入地址");
                    } else {
                        etxtdidian.setText(s);
                    }
                    break;
            }
        }
    };

    private void uploadimg() {
        // Called right after the add in onActivityResult on the main thread, so the last entry is
        // the picture just picked.
        final MyBitmap picture = lists.get(lists.size() - 1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocking multipart upload of the bitmap in bit; the reply is parsed as JSON
                // below.
                String upload1 = OkhttpUtilsForCas.okHttp_uploadMultiFiles("costRestFul/upload1", bit);
                try {
                    JSONObject jsobj = new JSONObject(upload1);
                    String state = jsobj.optString("state");
                    if (state.equals("200")) {
                        // Only a reply whose state is "200" names the picture. The key here is
                        // "state", while the save reply uses "status".
                        picture.setName(jsobj.optString("fileInfo"));
                        Log.e("--imgupname--", picture.getName());
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON leaves the picture unnamed, but it still reaches
                    // the handler below as message 7.
                    e.printStackTrace();
                }
                // imgupname and lists change on the main thread alone.
                mhandler.obtainMessage(7, picture).sendToTarget();
            }
        }).start();
    }
}
