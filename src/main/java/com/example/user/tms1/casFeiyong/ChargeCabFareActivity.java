/*
 * Records one charge of this kind against the dispatch task passed in the intent: a reason picked
 * from a fixed list, an amount, a place and at least one uploaded picture. Pictures and the final
 * form go to the server on worker threads, and mhandler is the only way their results come back,
 * so lists, imgupname and the views change on the main thread alone. Each picture is uploaded as
 * soon as it is picked, and its returned name is joined into the form's fileName field when the
 * user saves. A one-shot location fix started in onCreate may overwrite the place field that
 * showView first fills from the stored address.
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
import com.example.user.tms1.utils.StringUtil;
import com.wildma.pictureselector.PictureSelector;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增50
 */
public class ChargeCabFareActivity extends BaseTitleBarActivity implements AMapLocationListener {

    /**
     * Shows one thumbnail per entry of lists; gridviewShowimg replaces its adapter on every
     * redraw.
     */
    GridView gvchargeradd;
    /**
     * Bitmap of the most recent pick, set in onActivityResult just before uploadimg starts the
     * thread that reads it.
     */
    Bitmap bit;
    Button btnaddimg;
    TextView txta50yuanyin;
    EditText etxtjine;
    EditText etxtdidian;
    Button btnAdd;
    TextView txtqujiang, txtDianum;
    MyBitmap bitmap;

    //------------------------------------------------------------------//

    List<String> options1Items;

    /**
     * Comes from the "task" intent extra; showView and saveData read its dispatch number and
     * cities, so it must be set before showView runs.
     */
    Task1 task1;
    /**
     * The uploaded names of the pictures in lists, kept on the main thread; deleting a picture
     * from the grid takes out its own name.
     */
    List<String> imgupname = new ArrayList<>();//上传返回的服务器图片名称
    /**
     * -1 until an upload succeeds, then 1. A failed upload takes its picture off the grid, so it
     * leaves this as it is. Saving is refused while it is negative.
     */
    private int imageUploadSuccess = -1;        // 图片上传 标识
    /**
     * Stays -1 when the intent has no "accountType" extra, and is sent as accountTypeId in that
     * form.
     */
    int accountType;    //费用类型
    /**
     * Supplies the login name for the form and the stored address that first fills the place
     * field.
     */
    AccessClass aClass = new AccessClass(this);

//-----高德定位---------------

    AMapLocationClient locationClient;
    AMapLocationClientOption locationOption;
    //-----------------------------
    List<MyBitmap> lists = new ArrayList<>();

    /**
     * Worker threads post these codes so that all UI work runs on the main thread: 1 redraws the
     * grid, 7 carries an answered upload and 2 follows a successful one, 4 closes the page after a
     * save, 6 tells a failed save, 5 carries a location fix.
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
                    imageUploadSuccess = 1;
                    break;
                case 7:
                    // A false result means the picture's upload failed; the grid is then rebuilt
                    // from lists so the view matches what is left.
                    if (!MyBitmap.uploaded((MyBitmap) msg.obj, lists, imgupname)) {
                        Toast.makeText(getApplicationContext(), "图片上传失败", Toast.LENGTH_SHORT).show();
                        gridviewShowimg();
                    }
                    break;
                case 4:
                    Toast.makeText(getApplicationContext(), "保存成功！", Toast.LENGTH_SHORT).show();
                    // Closes this page once the server accepts the charge.
                    onBackPressed();
                    break;
                case 6:
                    Toast.makeText(getApplicationContext(), "保存失败！", Toast.LENGTH_SHORT).show();
                    // Turns the save button back on so the user can try again with the same input.
                    btnAdd.setEnabled(true);
                    break;
                case 5:
                    AMapLocation amapLocation = (AMapLocation) msg.obj;
                    String strLoc = GDUtils.getLocationStr2(amapLocation, 1);
                    // GDUtils returns "666" for a fix it cannot turn into an address; the field
                    // then keeps its text and only gains a hint asking for the address to be typed
                    // in.
                    if (strLoc.equals("666")) {
                        etxtdidian.setHint("定位失败，请手动输入地址");
                    } else {
                        // Replaces the stored address that showView put in the field.
                        etxtdidian.setText(strLoc);
                    }
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_charge_add50);
        initTitleBarView(true, "新增");
        Intent it = getIntent();
        // Read before showView, which fills the header from this task.
        task1 = (Task1) it.getSerializableExtra("task");
        accountType = it.getIntExtra("accountType", -1);
        // Location starts only after the views exist, because a fix writes into etxtdidian.
        showView();
        getLoactionGD();
    }

    /**
     * Runs on a worker thread because the post blocks. It reports back only through mhandler: 4 on
     * success, 6 otherwise.
     */
    private void saveData() {
        // prodNum is always empty for this charge type, and accountReasonId carries the picked
        // reason label as shown.
        FormBody.Builder formBuilder = new FormBody.Builder()
                .add("scheduleNo", task1.getDispatchno())
                .add("accountTypeId", String.valueOf(accountType))
                .add("loginName", aClass.getUserName())
                .add("prodNum", "")
                .add("applymoney", etxtjine.getText().toString().trim())
                .add("location", etxtdidian.getText().toString().trim())
                .add("startecity", task1.getStartcity())
                .add("endcity", task1.getEndcity())
                .add("accountReasonId", txta50yuanyin.getText().toString())
                .add("fileName", StringUtil.listToString(imgupname));
        FormBody body = formBuilder.build();

        // Blocks until the server answers, which is why saveData must not run on the main thread.
        String responJson = OkhttpUtilsForCas.okHttp_postFromParameters("costRestFul/addSubmit", body);
        try {
            JSONObject object = new JSONObject(responJson);
            // optString gives an empty string for a missing key, so a reply without status counts
            // as a failed save.
            String status = object.optString("status");
            if (status.equals("200")) {
                mhandler.sendEmptyMessage(4);
            } else {
                mhandler.sendEmptyMessage(6);
            }
        } catch (JSONException e) {
            mhandler.sendEmptyMessage(6);
            e.printStackTrace();
        }
    }

    private void showView() {
        gvchargeradd = (GridView) findViewById(R.id.gvchargea50);
        btnaddimg = (Button) findViewById(R.id.btna50img);
        btnaddimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPicture();
            }
        });
        txta50yuanyin = (TextView) findViewById(R.id.txta50yuanyin);
        txta50yuanyin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPickerView();
            }
        });
        etxtjine = (EditText) findViewById(R.id.etxta50jine);
        etxtdidian = (EditText) findViewById(R.id.etxta50didian);
        etxtdidian.setText(aClass.getAddrs());
        btnAdd = (Button) findViewById(R.id.btna50add);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in this order and only the first failing one shows its toast, so an
                // empty reason is reported before an empty amount.
                if (txta50yuanyin.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "原因不可以为空", Toast.LENGTH_SHORT).show();
                } else if (etxtjine.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "金额不可以为空", Toast.LENGTH_SHORT).show();
                } else if (etxtdidian.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "地点不可以为空", Toast.LENGTH_SHORT).show();
                } else if (MyBitmap.uploading(lists, imgupname)) {
                    Toast.makeText(getApplicationContext(), "图片上传中，请稍候", Toast.LENGTH_SHORT).show();
                } else if (StringUtil.listToString(imgupname) == null) {
                    Toast.makeText(getApplicationContext(), "请上传附件", Toast.LENGTH_SHORT).show();
                } else if (imageUploadSuccess < 0) {
                    Toast.makeText(getApplicationContext(), "图片上传失败请退出当前页面后重试", Toast.LENGTH_SHORT).show();
                } else {
                    // The button stays off until a failed save, so one tap saves one charge.
                    btnAdd.setEnabled(false);
                    // The post runs off the main thread; its result returns as message 4 or 6.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            saveData();
                        }
                    }).start();
                }
            }
        });
        txtDianum = (TextView) findViewById(R.id.txt50Dianum);
        txtDianum.setText(task1.getDispatchno());
        txtqujiang = (TextView) findViewById(R.id.txt50qujiang);
        // Start and end city are shown on two lines in one view.
        txtqujiang.setText(task1.getStartcity() + "\n" + task1.getEndcity());
    }

    private void showPickerView() {// 弹出选择器
        // The list is rebuilt each time the picker opens and holds three fixed reasons.
        options1Items = new ArrayList<>();
        options1Items.add("交车");
        options1Items.add("处理扣车");
        options1Items.add("处理罚款");
        if (options1Items.size() == 0) {
            return;
        }

        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // options1 is the index of the chosen row in options1Items; its label becomes the
                // reason that save validates and sends.
                String tx = options1Items.get(options1).toString();
                txta50yuanyin.setText(tx);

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
                // Set before uploadimg, which uploads this field rather than the list item.
                bit = BitmapUtils.getImage(path);


                MyBitmap alistitem = new MyBitmap(path, bit);


                // Appended last, so uploadimg's lists.size() - 1 picks exactly this item.
                lists.add(alistitem);
                // The thumbnail is shown before the upload answers; a failed upload takes it off
                // again.
                mhandler.sendEmptyMessage(1);
                // Called on the main thread right after the add, before another pick can append a
                // new item.
                uploadimg();
            }
        }
    }

    private void gridviewShowimg() {
        // A new adapter over the same lists is built for each redraw instead of notifying an
        // existing one.
        MyThumbnailAdapter adapter = new MyThumbnailAdapter(ChargeCabFareActivity.this, lists);
        gvchargeradd.setAdapter(adapter);

        // The long-click listener is set again on each redraw; it reads position against the
        // current lists.
        gvchargeradd.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                new AlertDialog.Builder(ChargeCabFareActivity.this)
                        .setTitle("删除这个图片？")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                                // The picture's own uploaded name leaves imgupname with it.
                                imgupname.remove(lists.remove(position).getName());
                                // Redraws the grid after a deletion so the positions match lists
                                // again.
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
        // Captured on the main thread before the worker starts, so the reply is tied to this
        // picture even if more are picked meanwhile.
        final MyBitmap picture = lists.get(lists.size() - 1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sends the bit field, which holds the bitmap of the last pick at the time this
                // line runs.
                String responJson = OkhttpUtilsForCas.okHttp_uploadMultiFiles("costRestFul/upload1", bit);
                try {
                    JSONObject object = new JSONObject(responJson);
                    // Upload replies use the key "state", while the save reply uses "status".
                    String state = object.optString("state");
                    if (state.equals("200")) {
                        // The name stays unset when state is not "200" or the reply cannot be
                        // parsed.
                        picture.setName(object.optString("fileInfo"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // imgupname and lists change on the main thread alone; "图片已加载" comes once the
                // name is kept there.
                mhandler.obtainMessage(7, picture).sendToTarget();
                // Message 2 goes out after message 7, so the success toast and imageUploadSuccess
                // follow the handling of the answered picture.
                if (picture.getName() != null) {
                    mhandler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    //-------------高德定位----------------------------------

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // A null fix sends nothing, and the field keeps whatever address it already shows.
        if (amapLocation != null) {
            Message msg = mhandler.obtainMessage();
            msg.obj = amapLocation;
            msg.what = 5;
            mhandler.sendMessage(msg);
        }
    }


    public void getLoactionGD() {
        // Sets up a single battery-saving fix whose result arrives in onLocationChanged on this
        // activity.
        locationClient = new AMapLocationClient(this);
        locationOption = new AMapLocationClientOption();
        //设置定位模式为低功耗模式Battery_Saving
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        // The listener is set before startLocation so the one fix is not missed.
        locationClient.setLocationListener(this);//监听
        /**
         * 设置只定位一次
         */
        locationOption.setOnceLocation(true);
        //给定位客户端对象设置定位参数
        locationClient.setLocationOption(locationOption);

        //启动定位
        locationClient.startLocation();
    }
}
