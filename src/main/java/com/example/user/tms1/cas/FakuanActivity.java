/*
 * Shows a list of fine records chosen on another screen. The title bar's right button opens
 * FakuanSelectActivity for a result, and the list it returns is shown through FakuanAdapter.
 */
package com.example.user.tms1.cas;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.example.user.tms1.R;
import com.example.user.tms1.bean.FakuanBean;
import com.example.user.tms1.casutils.BaseTitleBarActivity;

import java.util.ArrayList;
import java.util.List;

public class FakuanActivity extends BaseTitleBarActivity {
   List<FakuanBean> fakuanBeans = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fakuan);
        initTitleBarView(true,"罚款费用","查询");
    }

    @Override
    public void onTitleBarRightClick() {
        super.onTitleBarRightClick();
        Intent intent = new Intent(this,FakuanSelectActivity.class);
        startActivityForResult(intent,7878);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 7878, so FakuanSelectActivity has to finish with result code 7878 and
        // put a serializable List of FakuanBean under fakuanBeans; the cast is unchecked.
        if (requestCode == 7878 && resultCode ==7878){
            fakuanBeans = new ArrayList<>();
            fakuanBeans = (List<FakuanBean>) data.getSerializableExtra("fakuanBeans");
            showdata();
        }
    }

    /**
     * Sets a new adapter over the current fakuanBeans each time a result arrives.
     */
    public void showdata(){
        FakuanAdapter fakuanAdapter = new FakuanAdapter(this,R.layout.item_fakuan_list,fakuanBeans);
        ListView listView = (ListView)findViewById(R.id.lvFKlist);
        listView.setAdapter(fakuanAdapter);

    }
}
