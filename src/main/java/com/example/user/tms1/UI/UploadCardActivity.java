/*
 * Lets the user capture the front and back of an identity card or a driving licence, with the card
 * type chosen by the launching intent's action. initData sets every label to match that action.
 * Tapping either side's image or text opens ScanCardActivity with the same action under a request
 * code for that side. onActivityResult stores the returned "image" extra in imagePath, index 0 for
 * the front and 1 for the back.
 */
package com.example.user.tms1.UI;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.user.tms1.MyBaseActivity;
import com.example.user.tms1.R;

/**
 * 上传证件
 */

public class UploadCardActivity extends MyBaseActivity implements View.OnClickListener {
    private FrameLayout backFl;
    private TextView titleTv;
    private TextView frontCardTv;
    private TextView backCardTv;
    private TextView frontTv;
    private TextView backTv;
    private ImageView frontIv;
    private ImageView backIv;
    /**
     * Index 0 holds the front image path and index 1 the back; each stays null until a scan for
     * that side returns RESULT_OK, and a later scan overwrites it.
     */
    private String[] imagePath = new String[2];
    private TextView titleRight;
    private String action;

    @Override
    public void initView() {
        backFl = findViewById(R.id.back_fl);
        titleTv = findViewById(R.id.title_tv);
        frontCardTv = findViewById(R.id.card_front_tv);
        backCardTv = findViewById(R.id.card_back_tv);
        frontTv = findViewById(R.id.front_tv);
        backTv = findViewById(R.id.back_tv);
        frontIv = findViewById(R.id.front_iv);
        backIv = findViewById(R.id.back_iv);
        titleRight = findViewById(R.id.right_tv);
        titleRight.setVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {
        // The intent must carry an action, since switching on a null String throws
        // NullPointerException; an action matching neither constant leaves the layout's own
        // labels.
        action = getIntent().getAction();
        switch (action) {
            case ID_CARD:// 身份证
                titleTv.setText("上传身份证");
                frontCardTv.setText("身份证正面");
                backCardTv.setText("身份证背面");
                frontTv.setText("点击上传身份证正面");
                backTv.setText("点击上传身份证背面");
                break;
            case DRIVE_CARD:// 驾驶证
                titleTv.setText("上传驾驶证");
                frontCardTv.setText("驾驶证正面");
                backCardTv.setText("驾驶证背面");
                frontTv.setText("点击上传驾驶证正面");
                backTv.setText("点击上传驾驶证背面");
                break;
        }
    }

    @Override
    public void bindEvent() {
        backFl.setOnClickListener(this);
        frontIv.setOnClickListener(this);
        frontTv.setOnClickListener(this);
        backIv.setOnClickListener(this);
        backTv.setOnClickListener(this);
        titleRight.setOnClickListener(this);
    }

    /**
     * These request codes tell onActivityResult which side a returned scan belongs to; the image
     * and the text for each side share one code.
     */
    private static final int REQUEST_FRONT_SCAN = 1001;
    private static final int REQUEST_BACK_SCAN = 1002;

    public static final String ID_CARD = "id_card";// 身份证
    public static final String DRIVE_CARD = "drive_card";// 驾驶证

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_fl:
                finish();
                break;
            case R.id.front_iv:
                startActivityForResult(
                        new Intent(context, ScanCardActivity.class).setAction(action),
                        REQUEST_FRONT_SCAN);
                break;
            case R.id.back_iv:
                startActivityForResult(
                        new Intent(context, ScanCardActivity.class).setAction(action),
                        REQUEST_BACK_SCAN);
                break;
            case R.id.front_tv:
                startActivityForResult(
                        new Intent(context, ScanCardActivity.class).setAction(action),
                        REQUEST_FRONT_SCAN);
                break;
            case R.id.back_tv:
                startActivityForResult(
                        new Intent(context, ScanCardActivity.class).setAction(action),
                        REQUEST_BACK_SCAN);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed scans are ignored, so any path already stored for that side is kept.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_FRONT_SCAN:
                    // Reads the path from the "image" extra, assuming data is non-null whenever
                    // the result is RESULT_OK.
                    imagePath[0] = data.getStringExtra("image");
                    break;
                case REQUEST_BACK_SCAN:
                    imagePath[1] = data.getStringExtra("image");
                    break;
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_upload_card;
    }
}
