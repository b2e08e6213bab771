/*
 * Records one charge of this kind against the dispatch task passed in the intent: a quantity, an
 * amount, a place and any number of pictures, none required. Each picked picture is uploaded at
 * once on a worker thread, and the form is posted on another. mhandler is the only way their
 * results reach the main thread, where lists, imgupname, flag and the views change. The flag field
 * tracks whether an upload is still out and gates both the tap check and the save thread. A
 * one-shot location fix started in onCreate may overwrite the place field that showView first
 * fills from the stored address.
 */
package com.example.user.tms1.casFeiyong;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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

import androidx.appcompat.app.AlertDialog;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增40
 */
public class ChargeCarChargesActivity extends BaseTitleBarActivity implements AMapLocationListener {

    /**
     * Shows one thumbnail per entry of lists; each redraw gives it a new adapter.
     */
    GridView gvchargeradd;
    /**
     * Bitmap of the latest pick, set in onActivityResult and read by the upload thread.
     */
    Bitmap bit;
    Button btnaddimg;

    EditText etxtshuliang, etxtjine, etxtdidian;
    Button btnAdd;
    TextView txtqujiang, txtDianum;
    MyBitmap bitmap;

    //------------------------------------------------------------------//

    List<String> options1Items;

    /**
     * Taken from the "task" intent extra before showView, which reads its dispatch number and
     * cities, as saveData does.
     */
    Task1 task1;
    /**
     * The uploaded names of the pictures in lists, kept on the main thread; a deletion takes out
     * the picture's own name.
     */
    List<String> imgupname = new ArrayList<>();//上传返回的服务器图片名称
    /**
     * 0 until an upload succeeds, then 3, set by handler case 2. 1 from a pick until its upload
     * answers; a failed upload sets it back by handler case 7. The save thread calls saveData
     * only for 0 and 3.
     */
    private int flag = 0;
    /**
     * Falls back to -1 when the intent has no "accountType" extra and is sent as accountTypeId.
     */
    int accountType;    //费用类型

    /**
     * Provides the login name for the form and the stored address put in the place field first.
     */
    AccessClass aClass = new AccessClass(this);

//-----高德定位---------------

    AMapLocationClient locationClient;
    /**
     * Set for one battery-saving fix in getLoactionGD.
     */
    AMapLocationClientOption locationOption;
    //-----------------------------
    List<MyBitmap> lists = new ArrayList<>();

    /**
     * Worker threads post codes here so that the UI changes run on the main thread: 1 redraws the
     * grid, 2 marks an upload as done, 7 carries an answered upload, 3 tells a failed save, 4
     * closes the page after a save, 5 carries a location fix.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    gridviewShowimg();
                    break;
                case 2:
                    Toast.makeText(getApplicationContext(), "图片已加载", Toast.LENGTH_SHORT).show();
                    // Only marks that some upload succeeded; picture names are kept in imgupname
                    // by the handling of message 7.
                    flag = 3;
                    break;
                case 7:
                    if (!MyBitmap.uploaded((MyBitmap) msg.obj, lists, imgupname)) {
                        Toast.makeText(getApplicationContext(), "图片上传失败", Toast.LENGTH_SHORT).show();
                        // After a failed upload, flag goes back to 0 if no picture has a name,
                        // otherwise to 3; for example, one kept upload and one failed upload gives
                        // 3.
                        flag = imgupname.isEmpty() ? 0 : 3;
                        gridviewShowimg();
                    }
                    break;
                case 3:
                    Toast.makeText(getApplicationContext(), "保存失败！", Toast.LENGTH_SHORT).show();
                    // Turns the save button back on so the same input can be sent again.
                    btnAdd.setEnabled(true);
                    break;

                case 4:
                    Toast.makeText(getApplicationContext(), "保存成功！", Toast.LENGTH_SHORT).show();
                    // Leaves the page once the server has accepted the charge.
                    onBackPressed();
                    break;
                case 5:
                    AMapLocation amapLocation = (AMapLocation) msg.obj;
                    String strLoc = GDUtils.getLocationStr2(amapLocation, 1);
                    // GDUtils returns "666" when the fix gives no usable address; the field keeps
                    // its text and gets a hint to type the address.
                    if (strLoc.equals("666")) {
                        etxtdidian.setHint("定位失败，请手动输入地址");
                    } else {
                        // Overrides the stored address that showView wrote into the field.
                        etxtdidian.setText(strLoc);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_charge_add40);
        initTitleBarView(true, "新增");
        Intent it = getIntent();
        task1 = (Task1) it.getSerializableExtra("task");
        accountType = it.getIntExtra("accountType", -1);
        // Views are bound before the location request, since a fix writes into etxtdidian.
        showView();
        getLoactionGD();
    }


    private void saveData() {

        // Unlike the reason-based form, this one sends the typed quantity as prodNum and an empty
        // accountReasonId.
        FormBody.Builder formBuilder = new FormBody.Builder()
                .add("scheduleNo",   task1.getDispatchno() )
                .add("accountTypeId", String.valueOf(accountType))
                .add("loginName", aClass.getUserName() )
                .add("prodNum", etxtshuliang.getText().toString().trim())
                .add("applymoney", etxtjine.getText().toString().trim())
                .add("location", etxtdidian.getText().toString().trim() )
                .add("startecity", task1.getStartcity())
                .add("endcity", task1.getEndcity())
                .add("accountReasonId", "")
                .add("fileName", StringUtls.ListToString(imgupname));
        FormBody body = formBuilder.build();

        // A blocking post, so saveData runs on the thread started by the save button.
        String responJson = OkhttpUtilsForCas.okHttp_postFromParameters("costRestFul/addSubmit", body);
        try {
            JSONObject object = new JSONObject(responJson);
            // A missing status reads as an empty string and is treated as a failed save.
            String status = object.optString("status");
            if (status.equals("200")) {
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
        gvchargeradd = (GridView) findViewById(R.id.gvchargea40);
        btnaddimg = (Button) findViewById(R.id.btna40img);
        btnaddimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPicture();
            }
        });
        etxtshuliang = (EditText) findViewById(R.id.etxta40shuliang);
        etxtjine = (EditText) findViewById(R.id.etxta40jine);
        etxtdidian = (EditText) findViewById(R.id.etxta40didian);
        etxtdidian.setText(aClass.getAddrs());
        btnAdd = (Button) findViewById(R.id.btna40add);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and only the first failing one shows its toast; no check
                // requires a picture here.
                if (etxtshuliang.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "数量不可以为空", Toast.LENGTH_SHORT).show();
                } else if (etxtjine.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "金额不可以为空", Toast.LENGTH_SHORT).show();
                } else if (etxtdidian.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "地点不可以为空", Toast.LENGTH_SHORT).show();
                } else if (flag == 1 || MyBitmap.uploading(lists, imgupname)) {
                    Toast.makeText(getApplicationContext(), "图片上传中，请稍候", Toast.LENGTH_SHORT).show();
                } else {
                    // The button stays off until a failed save, so one tap saves one charge.
                    btnAdd.setEnabled(false);
                    // The post runs off the main thread and reports back as message 4 or 3.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {

                            // 未选图片或图片已加载时都保存
                            switch (flag) {
                                case 0:
                                case 3:
                                    saveData();
                            }

                        }
                    }).start();

                }
            }
        });
        txtDianum = (TextView) findViewById(R.id.txt40Dianum);
        txtDianum.setText(task1.getDispatchno());
        txtqujiang = (TextView) findViewById(R.id.txt40qujiang);
        // Start and end city are shown on two lines in one view.
        txtqujiang.setText(task1.getStartcity() + "\n" + task1.getEndcity());
    }


    /**
     * Builds a one-level picker over two fixed labels, rebuilt each time it is shown.
     */
    private void showPickerView() {// 弹出选择器
        options1Items = new ArrayList<>();
        options1Items.add("自提");
        options1Items.add("接车");
        if (options1Items.size() == 0) {
            return;
        }

        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                options1Items.get(options1).toString();

            }
        })
                .setTitleText("请选择")//标题
                .setDividerColor(Color.BLACK)//设置分割线的颜色
                .setTextColorCenter(Color.BLACK)//设置选中项的颜色
                .setContentTextSize(20)
                .build();
        pvOptions.setPicker(options1Items);//一级选择器
        pvOptions.show();
    }

    /**
     * 启动图片选择器
     * 来自开源框架
     */
    public void selectPicture() {

        // Request code 21 is the one onActivityResult matches to take the picked image.
        PictureSelector.create(this, 21)
                .selectPicture(false, 200, 200, 1, 1);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a result with no data, adds nothing.
        if (requestCode == 21) {
            if (data != null) {
                // 结果回调
                String path = data.getStringExtra("image_Path");
                // Set before uploadimg so its worker thread sends this bitmap.
                bit = BitmapUtils.getImage(path);


                MyBitmap alistitem = new MyBitmap(path, bit);


                // Appended last, so uploadimg's lists.size() - 1 finds this item.
                lists.add(alistitem);
                // The thumbnail appears before the upload answers; a failed upload takes it off
                // again.
                mhandler.sendEmptyMessage(1);

                // Blocks saving until the upload answers and handler case 2 or 7 sets flag again.
                flag = 1;

                // Runs after the add on the main thread, so the item it takes is the one just
                // picked.
                uploadimg();
            }
        }
    }

    private void gridviewShowimg() {
        // A new adapter over lists is set on each redraw instead of notifying the old one.
        MyThumbnailAdapter adapter = new MyThumbnailAdapter(ChargeCarChargesActivity.this, lists);
        gvchargeradd.setAdapter(adapter);

        // The listener is set again on each redraw, so position always refers to the current
        // lists.
        gvchargeradd.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                new AlertDialog.Builder(ChargeCarChargesActivity.this)
                        .setTitle("删除这个图片？")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                                // The picture's own uploaded name leaves imgupname with it.
                                imgupname.remove(lists.remove(position).getName());
                                // Redraws the grid so positions line up with lists after the
                                // removal.
                                mhandler.sendEmptyMessage(1);
                            }
                        })
                        .setNegativeButton("取消", null).show();
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    private void uploadimg() {
        // Taken on the main thread before the worker starts, so this reply names this picture even
        // if more are picked meanwhile.
        final MyBitmap picture = lists.get(lists.size() - 1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sends the bit field as it stands when this line runs on the worker thread.
                String responJson = OkhttpUtilsForCas.okHttp_uploadMultiFiles("costRestFul/upload1", bit);
                try {
                    JSONObject object = new JSONObject(responJson);
                    // Upload replies use "state", while save replies use "status".
                    String state = object.optString("state");
                    if (state.equals("200")) {
                        picture.setName(object.optString("fileInfo"));
                        // Sent before message 7, so flag is already 3 when the answered picture is
                        // handled.
                        mhandler.sendEmptyMessage(2);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // imgupname and lists change on the main thread alone.
                mhandler.obtainMessage(7, picture).sendToTarget();
            }
        }).start();
    }
    //-------------高德定位----------------------------------

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // A null fix posts nothing and the place field keeps its current text.
        if (amapLocation != null) {
            Message msg = mhandler.obtainMessage();
            msg.obj = amapLocation;
            msg.what = 5;
            mhandler.sendMessage(msg);
        }
    }


    public void getLoactionGD() {
        // One battery-saving fix, reported to onLocationChanged on this activity.
        locationClient = new AMapLocationClient(this);

        locationOption = new AMapLocationClientOption();
        //设置定位模式为低功耗模式Battery_Saving
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        // The listener is in place before startLocation so the single fix reaches it.
        locationClient.setLocationListener(this);//监听
        locationOption.setOnceLocation(true);
        //给定位客户端对象设置定位参数
        locationClient.setLocationOption(locationOption);

        //启动定位
        locationClient.startLocation();
    }

}
