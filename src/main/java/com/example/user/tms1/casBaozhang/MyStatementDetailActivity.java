/*
 * Shows the detail of one statement passed in from the list screen and lets the user confirm it or
 * open its accounting. getData posts the statement number on a worker thread, keeps the first
 * element of the reply's ROOT array in mystatementdetail, and sends what 2 so that showView fills
 * the labels on the main thread. The title bar's right button runs geQueren on a worker thread,
 * posting statusCode confirm with the statement id and login name; success sends what 3 for a
 * toast. Failures send what 1, which the handler ignores.
 */
package com.example.user.tms1.casBaozhang;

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
import com.example.user.tms1.utils.OkhttpUtilsForCas;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyStatementDetailActivity extends BaseTitleBarActivity {

    /**
     * Set from the intent extra in onCreate before any thread uses it; supplies the statement
     * number, the id and the owed oil ticket figure.
     */
    MyStatement myStatement;
    /**
     * Starts empty and is replaced by the first detail record once getData succeeds.
     */
    JSONObject mystatementdetail=new JSONObject();
    public AccessClass aClass=new AccessClass(this);

    TextView txtstadestatementNum,txtstadetruck,txtstadeprimaryDriver,
            txtstadestartTime,txtstadeendTime,
            txtstadecardNum,txtstadegexiang,txtstadeunfreeze,
            txtstadetotalCost,txtstadeinsideOil,txtstadehuaOil,
            txtstadeyouOil,freezeTv,haiOilTv,txtstadecash,txtstadeneedOilTicket;
    Button btnstadehesuan;

    private android.os.Handler mhandler = new android.os.Handler(){//用来刷新界面

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 2:
                    showView();
                    break;
                // After the toast, case 3 falls through into case 1, which does nothing.
                case 3:
                    Toast.makeText(getApplicationContext(),"确认成功!",Toast.LENGTH_SHORT).show();
                case 1:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_statement_detail);
        initTitleBarView(true,"结算单详情","确认");
        // Read before the worker thread starts, since getData needs its statement number.
        myStatement=(MyStatement)getIntent().getSerializableExtra("mystatement");


        new Thread(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        }).start();

        btnstadehesuan=(Button)findViewById(R.id.btnstadehesuan);
        btnstadehesuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // 核算

                Intent intent=new Intent(MyStatementDetailActivity.this,MyAccountActivity.class);
                // The accounting screen receives only the statement number.
                intent.putExtra("statementNum",myStatement.getStatementNum());
                startActivity(intent);
            }
        });

    }

    @Override
    public void onTitleBarRightClick() {
                 // Runs off the main thread because geQueren blocks on the network.
                 new Thread(new Runnable() {
                    @Override
                    public void run() {
                        geQueren();
                    }
                }).start();
    }

    public void getData(){
        String responseData= OkhttpUtilsForCas.okHttp_postFromParameters(
                "statementRestFul2App/queryStatementDetail",
                new FormBody.Builder()
                .add("statementNum",myStatement.getStatementNum())
                .build()
        );
        JSONObject jsonObject=null;
        try {
            jsonObject=new JSONObject(responseData);
            String status=jsonObject.optString("status");
            // Read before the status check, so a missing ROOT goes to the catch and sends what 1,
            // just like a non-200 reply.
            JSONArray jsonArray=jsonObject.getJSONArray("ROOT");
            if (!status.equals("200")){
               mhandler.sendEmptyMessage(1);
            }else{
                // Only the first record is used; an empty ROOT makes getJSONObject(0) throw, so
                // showView never runs and the labels keep their layout text.
                mystatementdetail=jsonArray.getJSONObject(0);
                mhandler.sendEmptyMessage(2);
            }
        } catch (JSONException e) {
            mhandler.sendEmptyMessage(1);
            e.printStackTrace();
        }
    }

    public void geQueren(){
        String responseData= OkhttpUtilsForCas.okHttp_postFromParameters(
                "statementRestFul2App/updateStatementStatus",
                new FormBody.Builder()
                        .add("id",myStatement.getId())
                        .add("statusCode","confirm")
                        .add("loginName",aClass.getUserName())
                        .build()
        );
        JSONObject jsonObject=null;
        try {
            jsonObject=new JSONObject(responseData);
            final String status=jsonObject.optString("status");
            if (!status.equals("200")){
                mhandler.sendEmptyMessage(1);
            }else{
                // what 3 only shows a toast; the detail on screen is not reloaded.
                mhandler.sendEmptyMessage(3);
            }
        } catch (JSONException e) {
            mhandler.sendEmptyMessage(1);
            e.printStackTrace();
        }
    }

    private void showView(){
        // Views are looked up each time the detail arrives, so this must run on the main thread
        // after setContentView.
        txtstadestatementNum=(TextView)findViewById(R.id.txtstadestatementNum);
        txtstadetruck=(TextView)findViewById(R.id.txtstadetruck);
        txtstadeprimaryDriver=(TextView)findViewById(R.id.txtstadeprimaryDriver);

        txtstadestartTime=(TextView)findViewById(R.id.txtstadestartTime);
        txtstadeendTime=(TextView)findViewById(R.id.txtstadeendTime);
        txtstadecardNum=(TextView)findViewById(R.id.txtstadecardNum);

        txtstadegexiang=(TextView)findViewById(R.id.txtstadegexiang);
        txtstadeunfreeze=(TextView)findViewById(R.id.txtstadeunfreeze);
        txtstadetotalCost=(TextView)findViewById(R.id.txtstadetotalCost);

        txtstadeinsideOil=(TextView)findViewById(R.id.txtstadeinsideOil);
        txtstadehuaOil=(TextView)findViewById(R.id.txtstadehuaOil);
        txtstadeyouOil=(TextView)findViewById(R.id.txtstadeyouOil);
        freezeTv = (TextView) findViewById(R.id.freeze_tv);
        haiOilTv=(TextView)findViewById(R.id.hai_oil_tv);

        txtstadecash=(TextView)findViewById(R.id.txtstadecash);
        txtstadeneedOilTicket=(TextView)findViewById(R.id.txtstadeneedOilTicket);


        // getString throws on the first missing key, which skips every label after it; those keep
        // their layout text.
        try {
            txtstadestatementNum.setText("结算单号："+mystatementdetail.getString("statementNum"));
            txtstadetruck.setText("板车号："+mystatementdetail.getString("truck"));
            txtstadeprimaryDriver.setText("主司机："+mystatementdetail.getString("primaryDriver")
                    +"    副司机："+mystatementdetail.getString("astDriver"));
            txtstadestartTime.setText("开始时间："+mystatementdetail.getString("startTime"));
            txtstadeendTime.setText("结束时间："+mystatementdetail.getString("endTime"));
            txtstadecardNum.setText("打卡账号："+mystatementdetail.getString("cardNum"));
            txtstadegexiang.setText("各项费用明细合计："+mystatementdetail.getString("gexiang"));
            txtstadeunfreeze.setText("解冻金额："+mystatementdetail.getString("unfreeze"));
            txtstadetotalCost.setText("费用合计："+mystatementdetail.getString("totalCost"));
            txtstadeinsideOil.setText("公司加油数量："+mystatementdetail.getString("insideOil"));
            txtstadehuaOil.setText("中石化加油数量："+mystatementdetail.getString("huaOil"));
            txtstadeyouOil.setText("一号卡加油数量："+mystatementdetail.getString("youOil"));
            txtstadecash.setText("结算金额："+mystatementdetail.getString("cash"));
            haiOilTv.setText("中海油加油数量:"+mystatementdetail.getString("haiOil"));
            // The owed oil ticket figure comes from the list item passed in the intent, not from
            // the detail reply.
            txtstadeneedOilTicket.setText("需补加油票："+myStatement.getNeedOilTicket());
            freezeTv.setText("冻结金额："+mystatementdetail.getString("freeze"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
