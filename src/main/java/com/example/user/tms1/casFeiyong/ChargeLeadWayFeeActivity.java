/*
 * Collects a lead-way fee for one dispatch task (a time taken from a date picker, an amount, a
 * place and pictures) and posts it as one form to costRestFul/addSubmit. onCreate draws the form
 * and then asks for one location fix. The place field starts with aClass.getAddrs(), and the fix,
 * arriving as message 5, replaces it with the address from GDUtils.getLocationStr2 unless that
 * call returns "666". Pictures from request code 21 go into lists and the grid and are uploaded
 * one per thread, with each reply returning as message 7. Worker threads report only through
 * mhandler on the main thread, and saving waits until MyBitmap.uploading reports false.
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
import com.example.user.tms1.utils.StringUtls;
import com.wildma.pictureselector.PictureSelector;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeLeadWayFeeActivity extends BaseTitleBarActivity implements AMapLocationListener{
    Button btnAdd, btnaddimg;
    GridView gvchargeradd;
    EditText etxtjine, etxtdidian;
    TextView txtDianum, txtqujiang, txta200shijian;

    MyBitmap bitmap;
    /**
     * Names that saveData joins with StringUtls.ListToString into the fileName field; deleting a
     * picture removes the entry equal to that picture's getName.
     */
    List<String> imgupname = new ArrayList<>();
    AccessClass aClass = new AccessClass(this);
    /**
     * Pictures in grid order; the grid's long-press position indexes this list directly.
     */
    List<MyBitmap> lists = new ArrayList<>();
    Task1 task1;
    /**
     * Most recently picked bitmap, which is what uploadimg sends.
     */
    Bitmap bit;
    /**
     * Charge type from the launching intent, -1 when the extra is absent, sent as accountTypeId.
     */
    int accountType;
    AMapLocationClient locationClient;
    AMapLocationClientOption locationOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_add_leading);
        initTitleBarView(true, "新增");
        Intent intent = getIntent();
        // task1 is read without a null check by showView and saveData, so the intent must carry
        // it.
        task1 = (Task1) intent.getSerializableExtra("task");
        accountType = intent.getIntExtra("accountType", -1);
        showView();
        // showView runs first so that etxtdidian is assigned before the handler can apply a fix to
        // it.
        getLoactionGD();
    }


    /**
     * Called only from the worker thread the save button starts, because it waits for the reply
     * string. other1 carries the picked time text, applymoney the amount as typed and location the
     * place field, and accountReasonId is sent empty. A status of exactly "200" sends code 4, and
     * anything else, including a reply that is not JSON, sends code 3.
     */
    private void saveData() {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("scheduleNo", task1.getDispatchno())
                .add("accountTypeId", String.valueOf(accountType))
                .add("loginName", aClass.getUserName())
                .add("other1", txta200shijian.getText().toString().trim())
                .add("applymoney", etxtjine.getText().toString().trim())
                .add("location", etxtdidian.getText().toString().trim())
                .add("startecity", task1.getStartcity())
                .add("endcity", task1.getEndcity())
                .add("accountReasonId", "")
                .add("fileName", StringUtls.ListToString(imgupname));
        String result = OkhttpUtilsForCas.okHttp_postFromParameters("costRestFul/addSubmit", builder.build());
        try {
            JSONObject jsonobj = new JSONObject(result);
            // optString gives "" for a missing key, so a reply without status is treated as a
            // failed save.
            if (jsonobj.optString("status").equals("200")) {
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
     * Created on the main thread, so its handler code runs there. Codes: 1 redraws the thumbnails,
     * 3 tells a failed save, 4 confirms success and closes, 5 carries a location result and 7 an
     * answered upload.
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
                    // msg.obj is the MyBitmap the upload thread captured; a false result redraws
                    // the grid from lists as that call left it.
                    if (!MyBitmap.uploaded((MyBitmap) msg.obj, lists, imgupname)) {
                        Toast.makeText(getApplicationContext(), "图片上传失败", Toast.LENGTH_SHORT).show();
                        gridviewShowimg();
                    }
                    break;
                case 4:
                    Toast.makeText(getApplicationContext(), "保存成功！", Toast.LENGTH_SHORT).show();
                    // The save button stays disabled, since the form closes after a success.
                    onBackPressed();
                    break;
                case 5:
                    AMapLocation loc = (AMapLocation) msg.obj;
                    String address = GDUtils.getLocationStr2(loc, 1);
                    // On "666" the field keeps whatever text it has and only its hint changes; any
                    // other string overwrites the field, including text the user has already
                    // typed.
                    if (address.equals("666")) {
                        etxtdidian.setHint("定位失败，请手动输入地址");
                    } else {
                        etxtdidian.setText(address);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void showView() {
        gvchargeradd = (GridView) findViewById(R.id.gvchargea200);
        btnaddimg = (Button) findViewById(R.id.btna200img);
        btnaddimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPicture();
            }
        });
        // The time is set only through the picker; tapping the text opens it.
        txta200shijian = (TextView) findViewById(R.id.txta200shijian);
        txta200shijian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectdate();
            }
        });
        etxtjine = (EditText) findViewById(R.id.etxta200jine);
        etxtdidian = (EditText) findViewById(R.id.etxta200didian);
        // Preset so that the place is filled before the fix arrives, or if no usable address comes
        // back.
        etxtdidian.setText(aClass.getAddrs());
        btnAdd = (Button) findViewById(R.id.btna200add);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in the order time, amount, place, then pending uploads, and only the
                // first failure is shown; with time and place both empty, only the time message
                // appears.
                if (txta200shijian.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "时间不可以为空", Toast.LENGTH_SHORT).show();
                } else if (etxtjine.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "金额不可以为空", Toast.LENGTH_SHORT).show();
                } else if (etxtdidian.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "地点不可以为空", Toast.LENGTH_SHORT).show();
                } else if (MyBitmap.uploading(lists, imgupname)) {
                    Toast.makeText(getApplicationContext(), "图片上传中，请稍候", Toast.LENGTH_SHORT).show();
                } else {
                    // The button stays off until a failed save, so one tap saves one charge.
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
        txtDianum = (TextView) findViewById(R.id.txt200Dianum);
        // Header shows the dispatch number and, below it, start and end city on two lines.
        txtDianum.setText(task1.getDispatchno());
        txtqujiang = (TextView) findViewById(R.id.txt200qujiang);
        txtqujiang.setText(task1.getStartcity() + "\n" + task1.getEndcity());

    }
    /**
     * The picker shows year, month, day, hour and minute with seconds off, which matches the
     * minute-level pattern used to write the chosen time into txta200shijian.
     */
    private void selectdate() {
        TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                SimpleDateFormat myfmt2 = new SimpleDateFormat("yyy-MM-dd HH:mm");
                txta200shijian.setText(myfmt2.format(date));
            }
        }).setType(new boolean[]{true, true, true, true, true, false})
                .build();

        // Opens on the current moment so the usual choice needs no scrolling.
        pvTime.setDate(Calendar.getInstance());
        pvTime.show();
    }

    public void selectPicture() {
        // Request code 21 is what onActivityResult matches to recognise the picker's result.
        PictureSelector
                .create(this, 21)
                .selectPicture(false, 200, 200, 1, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a non-null data intent decides that a picture arrived; resultCode is not consulted.
        if (requestCode == 21) {
            if (data != null) {
                String path = data.getStringExtra("image_Path");
                bit = BitmapUtils.getImage(path);
                MyBitmap myBitmap = new MyBitmap(path, bit);
                // The picture must be appended before uploadimg runs, because uploadimg takes the
                // last entry of lists.
                lists.add(myBitmap);
                mhandler.sendEmptyMessage(1);
                uploadimg();
            }
        }
    }

    /**
     * A fresh adapter over lists is built on every redraw, and the long-press listener is set
     * again each time.
     */
    private void gridviewShowimg() {
        MyThumbnailAdapter mAdapter = new MyThumbnailAdapter(ChargeLeadWayFeeActivity.this, lists);
        gvchargeradd.setAdapter(mAdapter);

        gvchargeradd.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {
                // Deletion needs confirmation; the captured position i indexes lists when the
                // dialog is confirmed.
                new AlertDialog.Builder(ChargeLeadWayFeeActivity.this).setTitle("删除这个图片？")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 点击确定按钮后的操作
                                // The picture's own uploaded name leaves imgupname with it.
                                imgupname.remove(lists.remove(i).getName());
                                mhandler.sendEmptyMessage(1);
                            }
                        }).setNegativeButton("取消", null).show();
                // Returning false reports the long press as not consumed.
                return false;
            }
        });
    }

    /**
     * Must be called right after a picture is appended. The picture is chosen on the calling
     * thread, the network call runs on a new thread, and the result returns as message 7 with the
     * picture in obj.
     */
    private void uploadimg() {
        // Captured before the thread starts so a picture added later cannot change which entry
        // this reply belongs to.
        final MyBitmap picture = lists.get(lists.size() - 1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String upresult = OkhttpUtilsForCas.okHttp_uploadMultiFiles("costRestFul/upload1", bit);
                try {
                    JSONObject jsonobj = new JSONObject(upresult);

                    // The upload reply uses the key "state", not "status". A reply without "200"
                    // leaves the picture without a name, and message 7 takes it off the grid.
                    if (jsonobj.optString("state").equals("200")) {
                        picture.setName(jsonobj.optString("fileInfo"));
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
        // Non-null fixes are forwarded as message 5 so that the place field is written on the main
        // thread.
        if (aMapLocation != null) {
            Message message = mhandler.obtainMessage();
            message.obj = aMapLocation;
            message.what = 5;
            mhandler.sendMessage(message);
        }
    }

    /**
     * Called once from onCreate; asks for a single low-power fix delivered to onLocationChanged.
     */
    public void getLoactionGD() {
        //初始化定位
        locationClient = new AMapLocationClient(this);
        //初始化AMapLocationClientOption对象
        locationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Battery_Saving，低功耗模式。
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        locationClient.setLocationListener(this);
        // Set before the option object is passed to setLocationOption, so the one-shot setting is
        // part of what the client receives.
        locationOption.setOnceLocation(true);
        //设置定位参数
        locationClient.setLocationOption(locationOption);
        //启动定位
        locationClient.startLocation();
    }
}
