/*
 * Shows one plan's details from the MyPlan object passed in the starting Intent; onCreate makes no
 * network request. onCreate reads the "MyPlan" extra and calls showView. showView binds ten
 * TextViews to labelled field values and wires a button that opens MyTaskPathActivity with the
 * plan number. The handler shows a confirmation toast for code 3.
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
import com.example.user.tms1.utils.OkhttpUtilsForCas;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPlanDetailActivity extends BaseTitleBarActivity {
    /**
     * Kept as fields but filled and used only inside showView through findViewById.
     */
    TextView danhao,times,timee,adds,adde,oilz,oilk,oiln,oilw,licheng;
    Button btnmyplantopath;
    MyPlan myPlan;
    /**
     * Code 3 toasts 确认成功!; any other code falls into default and is ignored.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    Toast.makeText(getApplicationContext(), "确认成功!", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };
    JSONObject myplandetail=new JSONObject();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_plan_detail);
        initTitleBarView(true,"计划单详情");
        // showView reads myPlan at once, so this screen relies on being started with the "MyPlan"
        // extra present.
        myPlan=(MyPlan)getIntent().getSerializableExtra("MyPlan");
        // Runs synchronously in onCreate because all the data is already in myPlan, so no thread
        // or handler is involved.
        showView();
    }
    /**
     * 联网部分
     */
    public void getData() {
        FormBody formBody = new FormBody.Builder()
                .add("PlanNum","")
                .build();
        String urlStrActivity = "statementRestFul2App/MyPlanDetail";
        String responseData = OkhttpUtilsForCas.okHttp_postFromParameters(urlStrActivity, formBody);
        try {
            JSONObject jsonObject = new JSONObject(responseData);
            String status = jsonObject.optString("status");
            JSONArray jsonArray = jsonObject.getJSONArray("ROOT");
            if (status.equals("200")) {
                myplandetail = jsonArray.getJSONObject(0);
                mhandler.sendEmptyMessage(2);
            } else {
                mhandler.sendEmptyMessage(1);
            }
        } catch (JSONException e) {
            mhandler.sendEmptyMessage(1);
            e.printStackTrace();
        }
    }

    /**
     * Finds every view first, then sets text; each line is a fixed label joined to a field, so a
     * null field shows as the text null, for example "总里程：null".
     */
    private void showView(){
        danhao=(TextView)findViewById(R.id.txtmyplannum);
        times=(TextView)findViewById(R.id.txtmyplanstarttime);
        timee=(TextView)findViewById(R.id.txtmyplanendtime);
        adds=(TextView)findViewById(R.id.txtmyplanstartadd);
        adde=(TextView)findViewById(R.id.txtmyplanendadd);
        oilz=(TextView)findViewById(R.id.txtmyplanoilz);
        oilk=(TextView)findViewById(R.id.txtmyplanoilk);
        oiln=(TextView)findViewById(R.id.txtmyplanoiln);
        oilw=(TextView)findViewById(R.id.txtmyplanoilw);
        licheng=(TextView)findViewById(R.id.txtmyplanlicheng);

        danhao.setText("计划单号:"+myPlan.getPlanNum());
        times.setText("任务开始时间："+myPlan.getStartTime());
        timee.setText("任务结束时间："+myPlan.getEndTime());
        adds.setText("起始地："+myPlan.getStartAdd());
        adde.setText("目的地："+myPlan.getEndAdd());
        oilz.setText("重驶油耗："+myPlan.getHeavyOilCft());
        oilk.setText("空驶油耗："+myPlan.getEmptyOilCft());
        oiln.setText("公司内油耗："+myPlan.getInsideOilPrice());
        oilw.setText("公司外油耗："+myPlan.getOutsideOilPrice());
        licheng.setText("总里程："+myPlan.getTotalMileage());
        btnmyplantopath=(Button)findViewById(R.id.btnmyplantopath);
        btnmyplantopath.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MyPlanDetailActivity.this,MyTaskPathActivity.class);
                // Only the plan number is forwarded, not the whole MyPlan.
                intent.putExtra("PlanNum",myPlan.getPlanNum());
                startActivity(intent);
            }
        });
    }
}
