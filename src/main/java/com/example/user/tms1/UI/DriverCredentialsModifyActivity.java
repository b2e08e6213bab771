/*
 * Shows a credential maintenance menu whose entries open the screens for updating a driver's
 * documents. The activity itself is the single click listener for the back button and the three
 * entries, and onClick routes each tap by view id. The ID card and driving licence entries open
 * the same UploadCardActivity and differ only in the intent action.
 */
package com.example.user.tms1.UI;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.user.tms1.MyBaseActivity;
import com.example.user.tms1.R;

public class DriverCredentialsModifyActivity extends MyBaseActivity implements View.OnClickListener {
    private FrameLayout backFl;
    private TextView titleTv;
    private FrameLayout idCardFl;
    private FrameLayout driverCardFl;
    private FrameLayout driverPaperFl;

    @Override
    public void initView() {
        backFl = (FrameLayout) findViewById(R.id.back_fl);
        titleTv = (TextView) findViewById(R.id.title_tv);
        idCardFl = (FrameLayout) findViewById(R.id.id_card_fl);
        driverCardFl = (FrameLayout) findViewById(R.id.driver_card_fl);
        driverPaperFl = (FrameLayout) findViewById(R.id.driver_papers_fl);
        titleTv.setText("证件信息维护");
    }

    @Override
    public void bindEvent() {
        backFl.setOnClickListener(this);
        idCardFl.setOnClickListener(this);
        driverCardFl.setOnClickListener(this);
        driverPaperFl.setOnClickListener(this);
    }

    /**
     * Dispatches on view id; ids not listed here do nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_fl:
                finish();
                break;
            case R.id.id_card_fl:
                Intent idCardIntent = new Intent(context, UploadCardActivity.class);
                // UploadCardActivity receives "id_card" here and "drive_card" below as its action;
                // these strings are the only way the two entries differ.
                idCardIntent.setAction("id_card");
                startActivity(idCardIntent);
                break;
            case R.id.driver_card_fl:
                Intent driverCardIntent = new Intent(context, UploadCardActivity.class);
                driverCardIntent.setAction("drive_card");
                startActivity(driverCardIntent);
                break;
            case R.id.driver_papers_fl:
                // The papers entry goes to the camera screen with no action or extras.
                startActivity(new Intent(context, CameraActivity.class));
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_driver_credentials_modify;
    }

    @Override
    public void initData() {

    }

}
