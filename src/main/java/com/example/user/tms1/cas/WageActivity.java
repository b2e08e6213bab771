/*
 * Shows one month's salary breakdown for the account that AccessClass reports and lets the user
 * pick another month. months holds the month as text. onCreate sets it to the current month, and
 * getData, on a worker thread, normalizes it, posts it with the account, and stores the returned
 * salaryinfo object in jsons. The main-thread handler then fills the text views from jsons
 * (message 2) or blanks them with a toast (message 1). After a successful load, three buttons open
 * the reward and penalty reasons and the two trip lists for the loaded month.
 */
package com.example.user.tms1.cas;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.example.user.tms1.R;
import com.example.user.tms1.casutils.BaseTitleBarActivity;
import com.example.user.tms1.utils.AccessClass;
import com.example.user.tms1.utils.BasisTimesUtils;
import com.example.user.tms1.utils.OkhttpUtilsForCas;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class WageActivity extends BaseTitleBarActivity{
    TextView txtselectdata;
    TextView txtbasicsalary;
    TextView txtworktime;
    TextView txtworkdays;
    TextView txtperfectattendence;
    TextView txtpayablewage;
    TextView txtkilloallowance;
    TextView txtbusinessallowance;
    TextView txtloadupallowance;
    TextView txtoilallowance;
    TextView txtabnormalallowance;
    TextView txtotherbonus;
    TextView txtbonus;
    TextView txtfine;
    TextView payamount;
    TextView txtinsurancefund;
    TextView txtincometax;
    TextView txtlunch;
    TextView txtwithhoding;
    TextView txtmembershipdues;
    TextView txtnetincome;
    /**
     * months is shared by the UI thread, which sets it on start and after each pick, and by
     * getData on the worker thread, which rewrites it in zero-padded form.
     */
    String months;
    Button btnjiangcheng;
    Button btnchuche;
    Button btnhuihuo;
    /**
     * This holds the last salaryinfo object received; the button listeners read it when clicked,
     * not when they are bound.
     */
    JSONObject jsons;
    /**
     * The handler is built during construction on the main thread, so messages from getData run
     * here on the UI thread; message 1 covers both a non-200 code and an unparsable reply.
     */
    private Handler mhandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    Toast.makeText(getApplicationContext(),"未查询到数据",Toast.LENGTH_SHORT).show();
                    clearData();
                    break;
                case 2:
                    showdata();
                    break;
            }
        }
    };
    AccessClass accessClass=new AccessClass(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wage);
    initTitleBarView(true,"工资明细");
        txtselectdata= (TextView) findViewById(R.id.txtselectdata);
        txtselectdata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showYearMonthPicker();
            }
        });
        // The views must be looked up before the first reply arrives, because clearData and
        // showdata use them without checks.
        getLables();
        // The default is the device's current year and month, with a two-digit month.
        SimpleDateFormat format=new SimpleDateFormat("yyyy-MM");
        Date date=new Date();
        months=format.format(date);
        txtselectdata.setText(months);
        new Thread(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        }).start();
    }
    /**
     * Looks up the twenty salary views once, and clearData and showdata reuse these references.
     */
    public void getLables(){
        txtbasicsalary= (TextView) findViewById(R.id.txtbasicsalary);
        txtworktime= (TextView) findViewById(R.id.txtworktime);
        txtworkdays= (TextView) findViewById(R.id.txtworkdays);
        txtperfectattendence= (TextView) findViewById(R.id.txtperfectattendence);
        txtpayablewage= (TextView) findViewById(R.id.txtpayablewage);
        txtkilloallowance= (TextView) findViewById(R.id.txtkilloallowance);
        txtbusinessallowance= (TextView) findViewById(R.id.txtbusinessallowance);
        txtloadupallowance= (TextView) findViewById(R.id.txtloadupallowance);
        txtoilallowance= (TextView) findViewById(R.id.txtoilallowance);
        txtabnormalallowance= (TextView) findViewById(R.id.txtabnormalallowance);
        txtotherbonus= (TextView) findViewById(R.id.txtotherbonus);
        txtbonus= (TextView) findViewById(R.id.txtbonus);
        txtfine= (TextView) findViewById(R.id.txtfine);
        payamount= (TextView) findViewById(R.id.payamount);
        txtinsurancefund= (TextView) findViewById(R.id.txtinsurancefund);
        txtincometax= (TextView) findViewById(R.id.txtincometax);
        txtlunch= (TextView) findViewById(R.id.txtlunch);
        txtwithhoding= (TextView) findViewById(R.id.txtwithhoding);
        txtmembershipdues= (TextView) findViewById(R.id.txtmembershipdues);
        txtnetincome= (TextView) findViewById(R.id.txtnetincome);
    }
    /**
     * Blanks the same twenty views, so a failed query does not leave the previous month's figures
     * on screen.
     */
    public void clearData(){
        txtbasicsalary.setText("");
        txtworktime.setText("");
        txtworkdays.setText("");
        txtperfectattendence.setText("");
        txtpayablewage.setText("");
        txtkilloallowance.setText("");
        txtbusinessallowance.setText("");
        txtloadupallowance.setText("");
        txtoilallowance.setText("");
        txtabnormalallowance.setText("");
        txtotherbonus.setText("");
        txtbonus.setText("");
        txtfine.setText("");
        payamount.setText("");
        txtinsurancefund.setText("");
        txtincometax.setText("");
        txtlunch.setText("");
        txtwithhoding.setText("");
        txtmembershipdues.setText("");
        txtnetincome.setText("");
    }
    private void getData(){
        // normalize e.g. "2024-3" to "2024-03"
        SimpleDateFormat format=new SimpleDateFormat("yyyy-MM");
        // If months cannot be parsed, the exception is only logged and the text is sent unchanged.
        try {
            Date date=format.parse(months);
            months=format.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        FormBody formBody=new FormBody.Builder()
                .add("monthid",months)
                .add("phoneno",accessClass.getUserAccount())
                .build();
        String jsonStr= OkhttpUtilsForCas.okHttp_postFromParameters("empBillRestFul/querysalary",formBody);
        try {
            JSONObject json=new JSONObject(jsonStr);
            // This endpoint reports success in "code", not "status"; any other value, including a
            // missing key, counts as no data.
            String status=json.optString("code");
            if (!status.equals("200")){
                mhandler.sendEmptyMessage(1);
            }else {
                // getJSONObject throws when salaryinfo is absent, and the catch turns that into
                // message 1.
                jsons=json.getJSONObject("salaryinfo");
                mhandler.sendEmptyMessage(2);
            }
        } catch (JSONException e) {
            mhandler.sendEmptyMessage(1);
            e.printStackTrace();
        }
    }
    private void showYearMonthPicker() {
        Calendar calendar = Calendar.getInstance();
        BasisTimesUtils.OnDatePickerListener listener = new BasisTimesUtils.OnDatePickerListener() {
            @Override
            public void onConfirm(int year, int month, int day) {
                // The month is stored unpadded, so month 3 gives text ending in "-3"; getData pads
                // it before sending, while the label keeps the unpadded text.
                months=year+"-"+month;
                txtselectdata.setText(year+"-"+month);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getData();
                    }
                }).start();
            }

            @Override
            public void onCancel() {

            }
        };
        // The dialog opens on today, with Calendar's zero-based month shifted up by one so that it
        // runs 1–12.
        BasisTimesUtils.showDatePickerDialog(this, true, "请选择日期", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DAY_OF_MONTH), listener).setDayGone();
    }

    private void showdata() {
        // Runs after every successful load and rebinds all three buttons; until the first success,
        // this class sets no click listeners on them.
        btnjiangcheng= (Button) findViewById(R.id.btnjiangcheng);
        btnjiangcheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent=new Intent(WageActivity.this,WagedetailActivity.class);
                    // Passes the two reason texts as the "jiangli" and "chufa" extras that
                    // WagedetailActivity reads.
                    intent.putExtra("jiangli",jsons.getString("bonusreason"));
                    intent.putExtra("chufa",jsons.getString("finereason"));
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        btnchuche= (Button) findViewById(R.id.btnchuche);
        btnchuche.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent=new Intent(WageActivity.this,WagefinishActivity.class);
                    // The month is taken from the reply's monthid, not from months, so the list
                    // matches the figures shown.
                    intent.putExtra("monthid",jsons.getString("monthid"));
                    // Type "A" here and "B" on the next button decide which list
                    // WagefinishActivity loads and how it titles its screen.
                    intent.putExtra("types","A");
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        btnhuihuo= (Button) findViewById(R.id.btnhuihuo);
        btnhuihuo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent=new Intent(WageActivity.this,WagefinishActivity.class);
                    intent.putExtra("monthid",jsons.getString("monthid"));
                    intent.putExtra("types","B");
                startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // One try covers all twenty fields, so the first missing key stops the filling and leaves
        // the later views with their previous text.
        try {
            txtbasicsalary.setText(jsons.getString("basicsalary"));
            txtworktime.setText(jsons.getString("worktime"));
            txtworkdays.setText(jsons.getString("workdays"));
            txtperfectattendence.setText(jsons.getString("perfectattendence"));
            txtpayablewage.setText(jsons.getString("payablewage"));
            txtkilloallowance.setText(jsons.getString("killoallowance"));
            txtbusinessallowance.setText(jsons.getString("businessallowance"));
            txtloadupallowance.setText(jsons.getString("loadupallowance"));
            txtoilallowance.setText(jsons.getString("oilallowance"));
            txtabnormalallowance.setText(jsons.getString("abnormalallowance"));
            txtotherbonus.setText(jsons.getString("otherbonus"));
            txtbonus.setText(jsons.getString("bonus"));
            txtfine.setText(jsons.getString("fine"));
            payamount.setText(jsons.getString("payamount"));
            txtinsurancefund.setText(jsons.getString("insurancefund"));
            txtincometax.setText(jsons.getString("incometax"));
            txtlunch.setText(jsons.getString("lunch"));
            txtwithhoding.setText(jsons.getString("withhoding"));
            txtmembershipdues.setText(jsons.getString("membershipdues"));
            txtnetincome.setText(jsons.getString("netincome"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
