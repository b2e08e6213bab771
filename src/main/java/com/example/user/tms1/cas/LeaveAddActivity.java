/*
 * Leave application form with two date-time fields and a submit button. The start and end fields
 * are filled only through selectdate, which refuses an end time earlier than the start. Submit
 * requires both fields, then runs savedata on a worker thread, which posts starttime, endtime and
 * loginName to "driInFactoryRestFul/attendance_app". A status of "200" sends message 4, which
 * shows a success toast and finishes the screen. Any other status, or a JSON error, sends message
 * 3.
 */
package com.example.user.tms1.cas;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.example.user.tms1.R;
import com.example.user.tms1.casutils.BaseTitleBarActivity;
import com.example.user.tms1.utils.AccessClass;
import com.example.user.tms1.utils.OkhttpUtilsForCas;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaveAddActivity extends BaseTitleBarActivity {
    /**
     * Supplies the driver id sent as loginName.
     */
    AccessClass aClass = new AccessClass(LeaveAddActivity.this);
    TextView txtlvstart;    /*请假开始时间*/
    TextView txtvend;       /*请假结束时间*/
    Button lvbtnadd;        /*提交按钮*/


    //主线程消息处理
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 3 means the save failed; message 4 means it succeeded and closes the screen.
            switch (msg.what) {
                case 3:
                    Toast.makeText(getApplicationContext(), "出错了", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Toast.makeText(getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_add);
        initTitleBarView(true, "请假申请");

        txtlvstart = findViewById(R.id.txtlvstart);
        txtlvstart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectdate("kaishi");
            }
        });
        txtvend = findViewById(R.id.txtvend);
        txtvend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectdate("jieshu");
            }
        });
        lvbtnadd = findViewById(R.id.lvbtnadd);
        lvbtnadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be set before submitting; the start is checked first, so its
                // message wins when both are empty.
                if (txtlvstart.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "请选择开始时间", Toast.LENGTH_SHORT).show();
                    return;
                } else if (txtvend.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "请选择结束时间", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The network call runs off the UI thread, and savedata reads the view texts from
                // there.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        savedata();
                    }
                }).start();

            }
        });
    }

    private void savedata() {
        // The picker fields hold minute precision, so ":00" adds the seconds, for example "08:30"
        // becomes "08:30:00".
        String begintime = txtlvstart.getText().toString() + ":00";
        String endtime = txtvend.getText().toString() + ":00";
        FormBody formBody = new FormBody.Builder()
                .add("starttime", begintime)
                .add("endtime", endtime)
                .add("loginName", aClass.getDriverId())
                .build();
        String data = OkhttpUtilsForCas.okHttp_postFromParameters("driInFactoryRestFul/attendance_app",formBody);
        try {
            JSONObject jsonObject = new JSONObject(data);
            String status = jsonObject.optString("status");
            // Any status other than "200" counts as a failure.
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

    /**
     * A dateType of "kaishi" fills the start field; anything else fills the end field after
     * validation. The picker shows year through minute, without seconds.
     */
    private void selectdate(final String dateType) {
        //时间选择器
        TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd HH:mm");
                if (dateType.equals("kaishi")) {
                    txtlvstart.setText(sdf.format(date));
                } else {
                    // An end time cannot be chosen until a start time is set.
                    if (txtlvstart.getText().toString() == null || txtlvstart.getText().toString().trim().equals("")) {
                        Toast.makeText(getApplicationContext(), "请选择开始时间", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    try {
                        // The picked date is formatted and parsed back, so both sides are compared
                        // at minute precision with seconds dropped.
                        String startdate = sdf.format(date);
                        Date begindate = sdf.parse(txtlvstart.getText().toString().trim());
                        Date enddate = sdf.parse(startdate);
                        // Equal start and end times are accepted; only an end earlier than the
                        // start is refused and leaves the field unchanged.
                        if (begindate.getTime() > enddate.getTime()) {
                            Toast.makeText(getApplicationContext(), "开始时间不能大于结束时间", Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            txtvend.setText(startdate);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

            }
        }).setType(new boolean[]{true, true, true, true, true, false}).build();
        // The picker opens at the current date and time.
        pvTime.setDate(Calendar.getInstance());//如果不设置的话，默认是系统时间
        pvTime.show();

    }
}
