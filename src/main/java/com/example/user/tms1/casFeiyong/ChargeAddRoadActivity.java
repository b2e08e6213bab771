/*
 * Collects one road or bridge toll claim for a dispatch task and posts it to the cost service.
 * onCreate reads the task and account type from the Intent, wires the form in showView, then
 * starts a one-shot AMap location fix whose result fills the place field. Each picked photo is
 * appended to lists, shown in the grid and uploaded on its own worker thread, and the reply comes
 * back to mhandler as message 7. The add button checks the fields, waits for pending uploads and
 * requires an uploaded name. It then runs saveData on a worker thread, whose outcome returns to
 * mhandler as message 4 or 3.
 */
package com.example.user.tms1.casFeiyong;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.example.user.tms1.R;
import com.example.user.tms1.casModel.Task1;
import com.example.user.tms1.casutils.BaseTitleBarActivity;
import com.example.user.tms1.utils.AccessClass;
import com.example.user.tms1.utils.GDUtils;
import com.example.user.tms1.utils.OkhttpUtilsForCas;
import com.example.user.tms1.utils.StringUtil;
import com.wildma.pictureselector.PictureSelector;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 费用申请--新增--过路费过桥费
 */

public class ChargeAddRoadActivity extends BaseTitleBarActivity implements AMapLocationListener {
    /**
     * Dispatch task from the "task" extra; its dispatch number and start and end cities fill the
     * header views and the save request.
     */
    Task1 task1;
    TextView txtDianum, txta300shijian, txtqujiang;
    EditText etxtshuliang, etxtjine, etxtdidian;
    Button btnaddimg, btnAdd;
    GridView gvchargeradd;
    Bitmap bit;
    MyBitmap bitmap;
    /**
     * Account type id from the "accountType" extra, -1 when the extra is absent; saveData sends it
     * as accountTypeId.
     */
    int accountType;

    /**
     * Server file names returned by uploads, kept on the main thread. A long-press delete removes
     * the deleted picture's own name.
     */
    List<String> imgupname = new ArrayList<>();
    /**
     * Supplies the login name for the save request and the stored address shown in the place field
     * before any location fix arrives.
     */
    AccessClass aClass = new AccessClass(this);
    /**
     * Picked photos in grid order; a grid position indexes this list directly, which the
     * long-press delete relies on.
     */
    List<MyBitmap> lists = new ArrayList<>();


    /**
     * Created in getLoactionGD with this activity as its listener.
     */
    AMapLocationClient locationClient;
    AMapLocationClientOption locationOption;


    /**
     * Runs on the main thread. The background save and the location callback post here so that
     * only this thread touches views. Message 1 rebuilds the thumbnail grid, 5 fills the address,
     * 3 reports a failed save, 4 reports a saved claim and leaves the screen, and 7 carries an
     * answered upload.
     */
    @SuppressLint("HandlerLeak")
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Rebuilds the whole grid from lists, after both an added and a deleted picture.
                case 1:
                    gridviewShowimg();
                    break;
                case 3:
                    // Re-enabling the button is what allows a retry after a failed save.
                    Toast.makeText(getApplicationContext(), "保存失败！", Toast.LENGTH_SHORT).show();
                    btnAdd.setEnabled(true);
                    break;
                case 7:
                    // MyBitmap.uploaded receives the answered picture along with both lists; when
                    // it returns false the upload is treated as failed, so a toast shows and the
                    // grid is rebuilt from lists as they now stand.
                    if (!MyBitmap.uploaded((MyBitmap) msg.obj, lists, imgupname)) {
                        Toast.makeText(getApplicationContext(), "图片上传失败", Toast.LENGTH_SHORT).show();
                        gridviewShowimg();
                    }
                    break;
                case 5:
                    // The fix is formatted by GDUtils.getLocationStr2 in mode 1; the result "666"
                    // is treated as a failed fix, which keeps the stored address and only changes
                    // the hint.
                    String locDa = GDUtils.getLocationStr2((AMapLocation) msg.obj, 1);
                    if (locDa.equals("666")) {
                        etxtdidian.setHint("定位失败，请手动输入地址");
                    } else {
                        etxtdidian.setText(locDa);
                    }
                    break;
                case 4:
                    Toast.makeText(getApplicationContext(), "保存成功！", Toast.LENGTH_SHORT).show();
                    // Leaving through onBackPressed closes the form once the server has accepted
                    // the claim.
                    onBackPressed();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_add_road);
        initTitleBarView(true, "新增");
        Intent intent = getIntent();
        task1 = (Task1) intent.getSerializableExtra("task");
        accountType = intent.getIntExtra("accountType", -1);
        // showView must run first, since the location result is written into etxtdidian, which
        // showView looks up.
        showView();
        getLoactionGD();
    }


    /**
     * Runs on a worker thread. Sends the typed quantity as other1, the picked time as other2, the
     * amount, place, task cities and the uploaded names joined by StringUtil.listToString;
     * accountReasonId goes empty. A "status" of "200" posts message 4, any other value posts 3.
     */
    private void saveData() {

        RequestBody body = new FormBody.Builder()
                .add("scheduleNo", task1.getDispatchno())
                .add("accountTypeId", String.valueOf(accountType))
                .add("loginName", aClass.getUserName())
                .add("other1", etxtshuliang.getText().toString().trim())
                .add("other2", txta300shijian.getText().toString().trim())
                .add("applymoney", etxtjine.getText().toString().trim())
                .add("location", etxtdidian.getText().toString().trim())
                .add("startecity", task1.getStartcity())
                .add("endcity", task1.getEndcity())
                .add("accountReasonId", "")
                .add("fileName", StringUtil.listToString(imgupname))
                .build();
        // Blocking HTTP post, which is why saveData never runs on the main thread.
        String strjson = OkhttpUtilsForCas.okHttp_postFromParameters("costRestFul/addSubmit", body);
        try {
            // A reply that is not a JSON object lands in the catch below and is reported as a
            // failed save, which also re-enables the button.
            JSONObject jsonObject = new JSONObject(strjson);
            String ret = jsonObject.optString("status");
            if (ret.equals("200")) {
                mhandler.sendEmptyMessage(4);
            } else {
                mhandler.sendEmptyMessage(3);
            }

        } catch (JSONException e) {
            mhandler.sendEmptyMessage(3);
            e.printStackTrace();
        }
    }

    private void showView() {
        gvchargeradd = findViewById(R.id.gvchargea300);
        btnaddimg = findViewById(R.id.btna300img);
        btnaddimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPicture();
            }
        });
        txta300shijian = findViewById(R.id.txta300shijian);
        txta300shijian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectdate();

            }
        });
        etxtshuliang = findViewById(R.id.etxta300shuliang);
        etxtjine = findViewById(R.id.etxta300jine);
        etxtdidian = findViewById(R.id.etxta300didian);
        etxtdidian.setText(aClass.getAddrs());
        btnAdd = findViewById(R.id.btna300add);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and the first empty field stops the save with its own toast;
                // trim means a field holding only spaces counts as empty.
                if (etxtshuliang.getText().toString().trim().isEmpty()) {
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
                // A save is refused while any picture still waits for its upload reply, so
                // fileName cannot miss a name that is about to arrive.
                if (MyBitmap.uploading(lists, imgupname)) {
                    Toast.makeText(getApplicationContext(), "图片上传中，请稍候", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A null result from listToString means no uploaded name is held, so a claim
                // without an attachment is never sent.
                if (StringUtil.listToString(imgupname) == null) {
                    Toast.makeText(getApplicationContext(), "请上传附件", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Run off the main thread because saveData performs a blocking HTTP request. The
                // button stays off until a failed save, so one tap saves one charge.
                btnAdd.setEnabled(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        saveData();
                    }
                }).start();
            }
        });
        txtDianum = findViewById(R.id.txt300Dianum);
        txtDianum.setText(task1.getDispatchno());
        txtqujiang = findViewById(R.id.txt300qujiang);
        // Start and end cities are shown on two lines in one view.
        txtqujiang.setText(task1.getStartcity() + "\n" + task1.getEndcity());
    }

    /**
     * Opens a picker for year, month, day, hour and minute, with the sixth flag (seconds) off,
     * preset to the current time. The chosen time is written into txta300shijian as text, and
     * saveData sends that text as other2.
     */
    private void selectdate() {
        TimePickerView pvTime = new TimePickerBuilder(ChargeAddRoadActivity.this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyy-MM-dd HH:mm");
                txta300shijian.setText(simpleDateFormat.format(date));
            }
        }).setType(new boolean[]{true, true, true, true, true, false}).build();
        pvTime.setDate(Calendar.getInstance());
        pvTime.show();
    }

    //调拍照功能
    public void selectPicture() {
        // Request code 21 is the one onActivityResult checks for the picked picture.
        PictureSelector.create(ChargeAddRoadActivity.this, 21).selectPicture(false,
                200, 200, 1, 1);
    }

    //返回图片路径
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are ignored, and a null data Intent adds nothing, so no entry
        // appears in the grid.
        if (requestCode == 21) {
            if (data != null) {
                String picturePath = data.getStringExtra("image_Path");
                // bit keeps the most recently decoded bitmap; uploadimg uploads this field, so it
                // must be set before uploadimg is called.
                bit = BitmapUtils.getImage(picturePath);
                MyBitmap mbit = new MyBitmap(picturePath, bit);
                lists.add(mbit);
                // The grid shows the picture at once. Its server name joins imgupname only when
                // the upload succeeds; a failed upload takes the picture off again.
                mhandler.sendEmptyMessage(1);
                uploadimg();
            }
        }
    }

    /**
     * Creates a new adapter over lists on each call and attaches the long-press listener again, so
     * the grid always mirrors the current list.
     */
    private void gridviewShowimg() {
        MyThumbnailAdapter adapterimage = new MyThumbnailAdapter(ChargeAddRoadActivity.this, lists);
        gvchargeradd.setAdapter(adapterimage);
        gvchargeradd.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> adapterView, View view, final int position, long l) {
                // Deletion happens only after the user confirms; "取消" closes the dialog and
                // changes nothing.
                new AlertDialog.Builder(ChargeAddRoadActivity.this)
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
        // Takes the last entry, the one onActivityResult has just appended, and captures it before
        // the thread starts, so the reply is tied to this picture even if another is picked
        // meanwhile.
        final MyBitmap picture = lists.get(lists.size() - 1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocking multipart upload to costRestFul/upload1, made on this worker thread.
                String strjson = OkhttpUtilsForCas.okHttp_uploadMultiFiles("costRestFul/upload1", bit);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(strjson);
                    // Upload replies use the key "state", unlike "status" in saveData. A non-200
                    // state leaves the picture without a name.
                    String ret = jsonObject.optString("state");
                    if (ret.equals("200")) {
                        String filename = jsonObject.optString("fileInfo");
                        picture.setName(filename);
                    }

                } catch (JSONException e) {
                    // A reply that cannot be parsed leaves the picture without a name, and message
                    // 7 still reports it below.
                    e.printStackTrace();
                }
                // imgupname and lists change on the main thread alone.
                mhandler.obtainMessage(7, picture).sendToTarget();
            }
        }).start();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Called by the AMap client; the fix is handed to mhandler as message 5 so the view is set
        // on the main thread, and a null fix is dropped.
        if (null != aMapLocation) {
            Message msg = mhandler.obtainMessage();
            msg.obj = aMapLocation;
            msg.what = 5;
            mhandler.sendMessage(msg);
        }
    }

    /**
     * Sets up a single battery-saving location request with this activity as the listener and
     * starts it at once.
     */
    public void getLoactionGD() {
        locationClient = new AMapLocationClient(this);
        locationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Battery_Saving
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        locationClient.setLocationListener(this);
        // With one-shot mode the client delivers a single fix, so onLocationChanged fills the
        // place field once and a typed address is not overwritten later.
        locationOption.setOnceLocation(true);
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }
}
