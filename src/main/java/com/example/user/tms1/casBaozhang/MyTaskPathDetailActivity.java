/*
 * Shows the fields of one task path, each as a fixed Chinese label followed by its value. onCreate
 * takes the MyTaskPath that MyTaskPathActivity passed under "mytaskpath" and then calls showView.
 * showView looks up the eleven TextViews and fills them; sort is not shown on this screen.
 */
package com.example.user.tms1.casBaozhang;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.example.user.tms1.R;
import com.example.user.tms1.casutils.BaseTitleBarActivity;

public class MyTaskPathDetailActivity extends BaseTitleBarActivity {

    MyTaskPath mytaskpath;

    TextView txtmytaskpathadds;
    TextView txtmytaskpathadde;
    TextView txtmytaskpathlicb;
    TextView txtmytaskpathlicr;
    TextView txtmytaskpathlicd;
    TextView txtmytaskpathlicz;
    TextView txtmytaskpathlicn;
    TextView txtmytaskpathlicw;
    TextView txtmytaskpathchex;
    TextView txtmytaskpathtais;
    TextView txtmytaskpathzks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_task_path_detail);

        initTitleBarView(true, "任务路径详情");

        Intent intent=getIntent();
        // The cast holds only for a MyTaskPath sent under this key. showView dereferences the
        // result without a null check, so the launching intent must carry it.
        mytaskpath=(MyTaskPath)intent.getSerializableExtra("mytaskpath");
        // Runs after setContentView, which the findViewById calls in showView depend on.
        showView();


    }

    private void showView() {
        txtmytaskpathadds=(TextView)findViewById(R.id.txtmytaskpathadds);
        txtmytaskpathadde=(TextView)findViewById(R.id.txtmytaskpathadde);
        txtmytaskpathlicb=(TextView)findViewById(R.id.txtmytaskpathlicb);
        txtmytaskpathlicr=(TextView)findViewById(R.id.txtmytaskpathlicr);
        txtmytaskpathlicd=(TextView)findViewById(R.id.txtmytaskpathlicd);
        txtmytaskpathlicz=(TextView)findViewById(R.id.txtmytaskpathlicz);
        txtmytaskpathlicn=(TextView)findViewById(R.id.txtmytaskpathlicn);
        txtmytaskpathlicw=(TextView)findViewById(R.id.txtmytaskpathlicw);
        txtmytaskpathchex=(TextView)findViewById(R.id.txtmytaskpathchex);
        txtmytaskpathtais=(TextView)findViewById(R.id.txtmytaskpathtais);
        txtmytaskpathzks=(TextView)findViewById(R.id.txtmytaskpathzks);
        // String concatenation turns a null field into the text "null", so a missing StartAddname
        // shows as 起始地：null.
        txtmytaskpathadds.setText("起始地："+mytaskpath.getStartAddname());
        txtmytaskpathadde.setText("目的地："+mytaskpath.getEndAddname());
        txtmytaskpathlicb.setText("标准里程："+mytaskpath.getStandardMileage());
        txtmytaskpathlicr.setText("绕路里程："+mytaskpath.getDetourMileage());
        txtmytaskpathlicd.setText("多地里程："+mytaskpath.getManyMileage());
        txtmytaskpathlicz.setText("总里程："+mytaskpath.getTotalMileage());
        txtmytaskpathlicn.setText("公司内加油行驶里程："+mytaskpath.getInsideMileage());
        txtmytaskpathlicw.setText("公司外加油行驶里程："+mytaskpath.getOutsideMileage());
        txtmytaskpathchex.setText("车型："+mytaskpath.getCarType());
        txtmytaskpathtais.setText("台数："+mytaskpath.getCarCount());
        txtmytaskpathzks.setText("重空驶："+mytaskpath.getHeavyEmpty());
    }
}
