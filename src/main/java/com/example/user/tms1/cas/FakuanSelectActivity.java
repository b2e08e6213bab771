/*
 * Builds a search form for fine and fee records and returns the matching records to the screen
 * that opened it. The user picks start and end dates with a date picker, an approval status and a
 * fee type from option pickers, and may type a truck number. Pressing the search button checks the
 * dates and then runs getData on a worker thread. getData posts the fields to
 * "costRestFul/fineList" and parses the "ROOT" array into FakuanBean objects. The outcome reaches
 * the UI thread through mhandler, while selectdateby and fakuantype carry picker choices from the
 * click handlers into selectdate and getData.
 */
package com.example.user.tms1.cas;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.example.user.tms1.R;
import com.example.user.tms1.bean.FakuanBean;
import com.example.user.tms1.casutils.BaseTitleBarActivity;
import com.example.user.tms1.utils.OkhttpUtilsForCas;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FakuanSelectActivity extends BaseTitleBarActivity {

    TextView txtFKBeginTime;
    TextView txtFKEndTime;
    TextView txtFKstate;
    TextView txtFKtype;
    EditText txtFKCar;
    Button btnFK;
    /**
     * Server code of the chosen fee type, set by showPickerView2. It stays empty until a type is
     * picked and is then sent as "costtype" as it is.
     */
    String fakuantype = "";

    /**
     * Replaced by getData with the parsed list before message 1 is sent, then cast to Serializable
     * when it is put into the result Intent.
     */
    List fakuanBeans = new ArrayList();
    List<String> options1Items;
    List<String> options2Items;
    /**
     * Parallel to options2Items, so the label at index i maps to the code at the same index i.
     */
    List<String> options2Items1;

    /**
     * "ok" means the begin-date field opened the picker; any other value, here "okok", means the
     * end-date field. It is read later in the picker callback.
     */
    String selectdateby;

    /**
     * Created on the main thread, so getData can post to it from its worker thread. Message 1
     * means results are ready; message 2 means an empty "ROOT" array or a JSON parse failure.
     */
    Handler mhandler = new Handler()

    {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Intent intent = new Intent(FakuanSelectActivity.this, FakuanActivity.class);
                    intent.putExtra("fakuanBeans", (java.io.Serializable) fakuanBeans);
                    // Returns the list under the extra "fakuanBeans" with result code 7878, then
                    // closes this screen.
                    FakuanSelectActivity.this.setResult(7878, intent);
                    FakuanSelectActivity.this.finish();
                    break;
                case 2:
                    Toast.makeText(getApplicationContext(), "无数据", Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        ;
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fakuan_select);
        initTitleBarView(true, "罚款费用搜索");
        showView();
    }

    private void showView() {
        txtFKBeginTime = findViewById(R.id.txtFKBeginTime);
        txtFKBeginTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectdateby = "ok";
                selectdate();
            }
        });
        txtFKEndTime = findViewById(R.id.txtFKEndTime);
        txtFKEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectdateby = "okok";
                selectdate();
            }
        });
        txtFKCar = (EditText) findViewById(R.id.txtFKCar);
        txtFKstate = (TextView) findViewById(R.id.txtFKstate);
        txtFKstate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPickerView();
            }
        });
        txtFKtype = (TextView) findViewById(R.id.txtFKtype);
        txtFKtype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPickerView2();
            }
        });

        btnFK = (Button) findViewById(R.id.btnFK);
        btnFK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search is refused if either date is empty, if start is after end, or if the
                // span is over 60 days.
                String starttime = txtFKBeginTime.getText().toString().trim();
                String endtime = txtFKEndTime.getText().toString().trim();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    if (starttime.equals("") || endtime.equals("")) {
                        Toast.makeText(getApplicationContext(), "开始日期或结束日期不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (!starttime.equals("") && !endtime.equals("")) {
                        Date enddate = sdf.parse(endtime);
                        Date startdate = sdf.parse(starttime);
                        // Equal dates pass, so a single-day search is allowed.
                        if (startdate.getTime() > enddate.getTime()) {
                            Toast.makeText(FakuanSelectActivity.this.getApplicationContext(), "开始日期大于结束日期了", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // For example, 2024-01-01 to 2024-03-01 is 60 days and passes, while
                        // 2024-03-02 as the end would give 61 and is refused.
                        int days = differentDays(startdate, enddate);
                        if (days > 60) {
                            Toast.makeText(getApplicationContext(), "开始与结束日期差值不能超2个月", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // The network call must not run on the UI thread, so getData runs on its own
                // thread and reads the view texts from there.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getData();
                    }
                }).start();
            }
        });


    }

    /**
     * Counts calendar days from date1 to date2 using only year and day-of-year, so the time of day
     * is ignored. Within one year it subtracts the day-of-year values. Across years it adds 365 or
     * 366 for each year from the start year up to, but not including, the end year, then adds the
     * day-of-year difference. For example, 2023-12-31 (day 365) to 2024-01-02 (day 2) gives 365 +
     * (2 - 365) = 2. The result is negative when date2 is before date1.
     */
    public int differentDays(Date date1, Date date2) {
        int year;
        // 创建日期Calendar实例
        Calendar d1 = Calendar.getInstance();
        // 设置日期起始时间
        d1.setTime(date1);
        Calendar d2 = Calendar.getInstance();
        d2.setTime(date2);
        int betweenYears = 0;
        int s_day_y = d1.get(Calendar.DAY_OF_YEAR);
        int e_day_y = d2.get(Calendar.DAY_OF_YEAR);
        int s_year_y = d1.get(Calendar.YEAR);
        int e_year_y = d2.get(Calendar.YEAR);
        if (s_year_y == e_year_y) {
            betweenYears = e_day_y - s_day_y;
            return betweenYears;
        } else {
            for (year = s_year_y; year < e_year_y; year++) {
                // Gregorian leap rule: 2024 and 2000 are leap years, 1900 is not.
                if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
                    betweenYears = betweenYears + 366;
                else
                    betweenYears = betweenYears + 365;
            }

        }

        betweenYears = betweenYears + (e_day_y - s_day_y);
        return betweenYears;
    }

    //时间选择器
    private void selectdate(){
        // The setType flags enable year, month and day only; hour, minute and second are hidden.
        TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd");
                // selectdateby decides which field receives the picked date.
                if (selectdateby.equals("ok")) {
                    txtFKBeginTime.setText(sdf.format(date));
                } else {
                    txtFKEndTime.setText(sdf.format(date));
                }

            }
        }).setType(new boolean[]{true, true, true, false, false, false}).build();
        // The picker opens on the current date.
        pvTime.setDate(Calendar.getInstance());//如果不设置的话，默认是系统时间
        pvTime.show();
    }

    //第一个类型列表选择器
    private void showPickerView() {// 弹出选择器
        //选项1
        options1Items = new ArrayList<String>();
        options1Items.add("法制未审批");
        options1Items.add("法制冻结");
        options1Items.add("报账员解冻");

        if (options1Items.size() == 0) {
            return;
        }
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {//返回的分别是三个级别的选中位置
                // options1 is the selected row index; only the first level is used.
                String tx1 = options1Items.get(options1).toString();
                txtFKstate.setText(tx1);
            }
        }).setTitleText("请选择")
                .setDividerColor(Color.BLACK)//设置分割线的颜色
                .setTextColorCenter(Color.BLACK)//设置选中项的颜色
                .setContentTextSize(20)
                .build();
        pvOptions.setPicker(options1Items);//一级选择器
        pvOptions.show();
    }

    //第二个类型列表选择器
    private void showPickerView2() {// 弹出选择器
        //选项1
        options2Items = new ArrayList<String>();
        options2Items.add("普通罚款");
        options2Items.add("小费");
        options2Items.add("带路费");
        options2Items.add("公路补偿费");
        options2Items.add("电子眼罚款");
        //选项2
        options2Items1 = new ArrayList<String>();
        options2Items1.add("fine");
        options2Items1.add("fee");
        options2Items1.add("leading");
        options2Items1.add("road");
        options2Items1.add("electricEye");
        if (options2Items.size() == 0) {
            return;
        }
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {//返回的分别是三个级别的选中位置
                // The label goes to the text field, and the code at the same index goes to
                // fakuantype for the request.
                String tx1 = options2Items.get(options1).toString();
                txtFKtype.setText(tx1);
                fakuantype = options2Items1.get(options1).toString();
            }
        }).setTitleText("请选择")
                .setDividerColor(Color.BLACK)//设置分割线的颜色
                .setTextColorCenter(Color.BLACK)//设置选中项的颜色
                .setContentTextSize(20)
                .build();
        pvOptions.setPicker(options2Items);//一级选择器
        pvOptions.show();
    }

    /**
     * Runs on the worker thread started by the search button. It posts the current field texts,
     * and fields left untouched are sent as empty strings. The parsed list is stored in
     * fakuanBeans before message 1 is sent, so the handler reads the new list.
     */
    private void getData() {


        FormBody formBody = new FormBody.Builder()
                .add("queryBeginTime", txtFKBeginTime.getText().toString())
                .add("queryEndTime", txtFKEndTime.getText().toString())
                .add("truckNum", txtFKCar.getText().toString())
                .add("approver", txtFKstate.getText().toString())
                .add("costtype", fakuantype)
                .build();

        String responseData = OkhttpUtilsForCas.okHttp_postFromParameters("costRestFul/fineList",formBody);


        try {
            // A missing "ROOT" key or malformed JSON throws JSONException, which is handled the
            // same way as an empty result.
            JSONObject alljsonObject = new JSONObject(responseData);
            //解析数组获取KEY
            JSONArray alljsonArray = alljsonObject.getJSONArray("ROOT");

            if (alljsonArray.length() > 0) {
                Gson gson = new Gson();
                fakuanBeans = gson.fromJson(alljsonArray.toString(), new TypeToken<List<FakuanBean>>() {
                }.getType());
                mhandler.sendEmptyMessage(1);
            } else {
                // An empty array sends message 2 with a bundle; the handler only uses what and
                // shows its toast.
                Message msg = new Message();
                msg.what = 2;
                Bundle bundle = new Bundle();
                bundle.putString("msg", "没有数据");
                msg.setData(bundle);
                mhandler.sendMessage(msg);
            }
        } catch (JSONException e) {
            mhandler.sendEmptyMessage(2);
            e.printStackTrace();
        }
    }


}
