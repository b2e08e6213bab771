/*
 * Collects one transport-fee claim for a dispatch task and posts it to the cost service, with the
 * same flow as the road-toll screen. The task and account type come from the Intent, and a
 * one-shot AMap fix fills the place field. Photos upload one at a time on worker threads, and
 * mhandler applies each reply. The save also runs on a worker thread and reports back through
 * mhandler. Here the txta600shuliang text is sent as accountReasonId, prodNum is sent empty, no
 * time is picked, and names are joined with StringUtls.ListToString.
 */
package com.example.user.tms1.casFeiyong;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.example.user.tms1.R;
import com.example.user.tms1.casModel.Task1;
import com.example.user.tms1.casutils.BaseTitleBarActivity;
import com.example.user.tms1.utils.AccessClass;
import com.example.user.tms1.utils.GDUtils;
import com.example.user.tms1.utils.OkhttpUtilsForCas;
import com.example.user.tms1.utils.StringUtls;
import com.wildma.pictureselector.PictureSelector;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增--交通费
 */

public class ChargeAddTrafficActivity extends BaseTitleBarActivity implements AMapLocationListener {
    /**
     * Dispatch task from the "task" extra; its number and cities fill the header and the request.
     */
    Task1 task1;
    /**
     * txta600shuliang must be non-empty to save, and saveData sends its text as accountReasonId.
     */
    TextView txtDianum, txtqujiang, txta600shuliang;
    EditText etxtjine, etxtdidian;
    Button btnaddimg, btnAdd;
    /**
     * From the "accountType" extra, -1 when absent; sent as accountTypeId.
     */
    int accountType;
    Bitmap bit;
    MyBitmap bitmap;
    GridView gvchargeradd;

    /**
     * Server file names from finished uploads, kept on the main thread. A long-press delete
     * removes the deleted picture's own name.
     */
    List<String> imgupname = new ArrayList<>();
    /**
     * Picked photos in grid order; grid positions index this list directly for the long-press
     * delete.
     */
    List<MyBitmap> lists = new ArrayList<>();
    /**
     * Provides the login name and the stored address shown before a location fix arrives.
     */
    AccessClass aClass = new AccessClass(this);


    AMapLocationClient locationClient;
    AMapLocationClientOption locationOption;


    /**
     * Main-thread handler. Message 1 rebuilds the grid, 5 fills the address from a location fix,
     * 3 tells a failed save, 4 confirms the save and leaves the screen, and 7 carries an answered
     * upload.
     */
    @SuppressLint("HandlerLeak")
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    gridviewShowimg();
                    break;
                case 3:
                    Toast.makeText(getApplicationContext(), "保存失败！", Toast.LENGTH_SHORT).show();
                    // Turning the button back on lets the user retry after a failure.
                    btnAdd.setEnabled(true);
                    break;
                case 7:
                    // MyBitmap.uploaded takes the answered picture and both lists; a false result
                    // counts as a failed upload, so a toast shows and the grid is rebuilt.
                    if (!MyBitmap.uploaded((MyBitmap) msg.obj, lists, imgupname)) {
                        Toast.makeText(getApplicationContext(), "图片上传失败", Toast.LENGTH_SHORT).show();
                        gridviewShowimg();
                    }
                    break;
                case 5:
                    // Mode 1 formatting of the fix; "666" counts as failure, which leaves the
                    // stored address and only sets a hint.
                    String locDa = GDUtils.getLocationStr2((AMapLocation) msg.obj, 1);
                    if (locDa.equals("666")) {
                        etxtdidian.setHint("定位失败，请手动输入地址");
                    } else {
                        etxtdidian.setText(locDa);
                    }
                    break;
                case 4:
                    Toast.makeText(getApplicationContext(), "保存成功！", Toast.LENGTH_SHORT).show();
                    // onBackPressed closes the form once the server has accepted the claim.
                    onBackPressed();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_add_traffic);
        initTitleBarView(true, "新增");
        Intent intent = getIntent();
        task1 = (Task1) intent.getSerializableExtra("task");
        accountType = intent.getIntExtra("accountType", -1);
        // etxtdidian, which the location result fills, is looked up in showView, so showView comes
        // first.
        showView();
        getLoactionGD();
    }

    /**
     * Runs on a worker thread. Posts amount, place, task cities, the txta600shuliang text as
     * accountReasonId and the joined upload names to costRestFul/addSubmit. Status "200" posts
     * message 4, and any other status posts 3.
     */
    private void saveData() {

        RequestBody body = new FormBody.Builder()
                .add("scheduleNo", task1.getDispatchno())
                .add("accountTypeId", String.valueOf(accountType))
                .add("loginName", aClass.getUserName())
                .add("prodNum", "")
                .add("applymoney", etxtjine.getText().toString().trim())
                .add("location", etxtdidian.getText().toString().trim())
                .add("startecity", task1.getStartcity())
                .add("endcity", task1.getEndcity())
                .add("accountReasonId", txta600shuliang.getText().toString().trim())
                .add("fileName", StringUtls.ListToString(imgupname))
                .build();
        // Blocking post, the reason saveData runs off the main thread.
        String strjson = OkhttpUtilsForCas.okHttp_postFromParameters("costRestFul/addSubmit", body);
        try {
            // Non-JSON replies fall into the catch and are reported as a failed save, which
            // re-enables the button.
            JSONObject jsonObject = new JSONObject(strjson);
            String ret = jsonObject.optString("status");
            if (ret.equals("200")) {
                mhandler.sendEmptyMessage(4);
            }else{
                mhandler.sendEmptyMessage(3);
            }

        } catch (JSONException e) {
            mhandler.sendEmptyMessage(3);
            e.printStackTrace();
        }
    }

    private void showView() {
        gvchargeradd = findViewById(R.id.gvchargea600);
        btnaddimg = findViewById(R.id.btna600img);
        btnaddimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPicture();
            }
        });
        txta600shuliang = findViewById(R.id.txta600shuliang);
        etxtjine = findViewById(R.id.etxta600jine);
        etxtdidian = findViewById(R.id.txta600didian);
        etxtdidian.setText(aClass.getAddrs());
        btnAdd = findViewById(R.id.btna600add);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first empty field stops the save with its own toast; whitespace alone counts
                // as empty.
                if (txta600shuliang.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "数量不可以为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (etxtjine.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "金额不可以为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (etxtdidian.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "地点不可以为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A save waits until every picked picture has had its upload answered, so no
                // pending name is left out of fileName.
                if (MyBitmap.uploading(lists, imgupname)) {
                    Toast.makeText(getApplicationContext(), "图片上传中，请稍候", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Unlike the road form, no attachment check precedes the save; with no images
                // fileName is "". The button stays off until a failed save, so one tap saves one
                // charge.
                btnAdd.setEnabled(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        saveData();
                    }
                }).start();
            }
        });
        txtDianum = findViewById(R.id.txt600Dianum);
        txtDianum.setText(task1.getDispatchno());
        txtqujiang = findViewById(R.id.txt600qujiang);
        // Start and end cities share one view, one per line.
        txtqujiang.setText(task1.getStartcity() + "\n" + task1.getEndcity());
    }

    //调拍照功能
    public void selectPicture() {
        // Request code 21 matches the check in onActivityResult.
        PictureSelector.create(ChargeAddTrafficActivity.this, 21).selectPicture(false,
                200, 200, 1, 1);
    }


    //返回图片路径
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and a null data Intent are ignored, so nothing is added.
        if (requestCode == 21) {
            if (data != null) {
                String picturePath = data.getStringExtra("image_Path");
                // bit holds the latest decoded bitmap, the one uploadimg sends, so it is set
                // before uploadimg runs.
                bit = BitmapUtils.getImage(picturePath);
                MyBitmap mbit = new MyBitmap(picturePath, bit);
                lists.add(mbit);
                // Thumbnail first, then the upload. The file name is appended only after the
                // upload succeeds; a failed upload takes the thumbnail off again.
                mhandler.sendEmptyMessage(1);
                uploadimg();
            }
        }
    }

    private void gridviewShowimg() {
        // A fresh adapter over lists on each call keeps the grid in step with the list; the
        // long-press listener is attached again as well.
        MyThumbnailAdapter adapterimage = new MyThumbnailAdapter(ChargeAddTrafficActivity.this, lists);
        gvchargeradd.setAdapter(adapterimage);
        gvchargeradd.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> adapterView, View view, final int position, long l) {
                // Removal waits for confirmation; "取消" leaves both lists unchanged.
                new AlertDialog.Builder(ChargeAddTrafficActivity.this)
                        .setTitle("删除这个图片？")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The picture's own uploaded name leaves imgupname with it.
                                imgupname.remove(lists.remove(position).getName());
                                mhandler.sendEmptyMessage(1);
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                return false;
            }
        });
    }

    //上传图片到服务器
    private void uploadimg() {
        // The entry just appended by onActivityResult is captured now, so a reply always belongs
        // to this picture even if more are picked before it returns.
        final MyBitmap picture = lists.get(lists.size() - 1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocking multipart upload to costRestFul/upload1 on this worker thread.
                String strjson = OkhttpUtilsForCas.okHttp_uploadMultiFiles("costRestFul/upload1", bit);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(strjson);
                    // The upload reply uses "state", not "status". A non-200 state leaves the
                    // picture without a name.
                    String ret = jsonObject.optString("state");
                    if (ret.equals("200")) {
                        String filename = jsonObject.optString("fileInfo");
                        picture.setName(filename);
                        Log.e("--imgupname--", filename);
                    }

                } catch (JSONException e) {
                    // An unparseable reply leaves the name unset, and message 7 is still sent so
                    // the main thread can treat it as failed.
                    e.printStackTrace();
                }
                // imgupname and lists change on the main thread alone.
                mhandler.obtainMessage(7, picture).sendToTarget();
            }
        }).start();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // The fix goes to mhandler as message 5 so the view changes on the main thread, and a null
        // fix is ignored.
        if (null != aMapLocation) {
            Message msg = mhandler.obtainMessage();
            msg.obj = aMapLocation;
            msg.what = 5;
            mhandler.sendMessage(msg);
        }
    }

    /**
     * Requests one battery-saving location fix with this activity as the listener and starts it
     * right away.
     */
    public void getLoactionGD() {
        locationClient = new AMapLocationClient(this);
        locationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Battery_Saving
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        locationClient.setLocationListener(this);
        // One-shot mode gives a single callback, so a later fix never replaces an address the user
        // typed.
        locationOption.setOnceLocation(true);
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }
}
