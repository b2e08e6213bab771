/*
 * Shows the dispatch number and route of the task passed under "task", then lists expense type
 * names from a string array. Tapping a row opens ChargeListActivity with the same task and the
 * code at that row's position in accountTypes.
 */
package com.example.user.tms1.cas;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.user.tms1.R;
import com.example.user.tms1.casFeiyong.ChargeListActivity;
import com.example.user.tms1.casModel.Task1;
import com.example.user.tms1.casutils.BaseTitleBarActivity;

/**
 * 费用提报：显示任务，按费用类型进入费用列表（ChargeListActivity）。
 * 由 Task_detailActivity 带 "task" 启动。
 */
public class ReimbursementActivity extends BaseTitleBarActivity {

    /**
     * Read once in onCreate and passed on unchanged to every ChargeListActivity this screen opens.
     */
    Task1 task1;
    //费用类型代码，与 charge_type_names 一一对应（ChargeListActivity 按代码打开新增界面）
    int[] accountTypes = {10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 200, 300, 400, 500, 600, 700, 800, 900, 1000, 2000, 3000, 4000};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reimbursement);
        initTitleBarView(true, "费用提报");
        // The intent must carry a Task1 under "task", or the next lines throw on null.
        task1 = (Task1) getIntent().getSerializableExtra("task");
        TextView txtdispatchno = (TextView) findViewById(R.id.txtreimdispatchno);
        TextView txtroute = (TextView) findViewById(R.id.txtreimroute);
        txtdispatchno.setText(task1.getDispatchno());
        // For example, start "A" and end "B" show "A—B". A null city is concatenated as the text
        // "null".
        txtroute.setText(task1.getStartcity() + "—" + task1.getEndcity());

        ListView lvtypes = (ListView) findViewById(R.id.lvreimtypes);
        lvtypes.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.charge_type_names)));
        lvtypes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ReimbursementActivity.this, ChargeListActivity.class);
                intent.putExtra("task", task1);
                // The row position indexes accountTypes directly, so the eleventh row (position
                // 10) sends 200. The array and charge_type_names must stay the same length and
                // order.
                intent.putExtra("accountType", accountTypes[position]);
                startActivity(intent);
            }
        });
    }
}
