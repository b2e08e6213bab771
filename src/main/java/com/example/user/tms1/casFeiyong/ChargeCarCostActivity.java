/*
 * Collects one cost entry for a dispatch task, with optional photos, and submits it as a form
 * post. onCreate reads the task and an account type from the intent, binds the views, then asks
 * for a single location fix that fills the place field through the handler. Each picked photo is
 * appended to lists and uploaded on its own thread; the reply's file name reaches imgupname and
 * fileInfo on the main thread through message 7. A long press deletes a photo and its name. Saving
 * checks the fields in order, refuses while uploads are pending, then posts on a worker thread and
 * answers with message 4 or 3.
 */
package com.example.user.tms1.casFeiyong;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.wildma.pictureselector.PictureSelector;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeCarCostActivity extends BaseTitleBarActivity implements AMapLocationListener {
    /**
     * Pictures in grid order; a new pick is appended, so uploadimg takes the last element as the
     * one just chosen.
     */
    List<MyBitmap> lists = new ArrayList<>();
    /**
     * Bitmap decoded from the latest picked path; the upload thread sends this field.
     */
    Bitmap bit;
    MyBitmap bitmap;
    /**
     * Server file names of uploaded pictures, read and changed by MyBitmap's static helpers, the
     * delete dialog and the fileInfo refresh, all of which run on the main thread.
     */
    List<String> imgupname = new ArrayList<>();
    /**
     * Source of the login name sent with each save.
     */
    AccessClass aClass = new AccessClass(this);
    /**
     * Worker threads post here so that views are only touched in handleMessage. 1 redraws the grid
     * after a delete, 2 after an upload, 7 carries an answered upload, 3 tells a failed save, 4
     * reports a saved entry and leaves the screen, and 5 carries a location fix.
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
                    gridviewShowimg();
                    break;
                case 7:
                    if (!MyBitmap.uploaded((MyBitmap) msg.obj, lists, imgupname)) {
                        Toast.makeText(getApplicationContext(), "图片上传失败", Toast.LENGTH_SHORT).show();
                        gridviewShowimg();
                    }
                    // Recomputed after every upload answer, so fileInfo tracks the last name in
                    // imgupname: names [a, b] give b, and an empty list gives null.
                    fileInfo = imgupname.isEmpty() ? null : imgupname.get(imgupname.size() - 1);
                    break;
                case 3:
                    Toast.makeText(getApplicationContext(), "保存失败！", Toast.LENGTH_SHORT).show();
                    btnAdd.setEnabled(true);
                    break;
                case 4:
                    Toast.makeText(getApplicationContext(), "保存成功！", Toast.LENGTH_SHORT).show();
                    // Leaves the screen the same way the back key would, once the server has
                    // accepted the entry.
                    ChargeCarCostActivity.this.onBackPressed();
                    break;
                case 5:
                    AMapLocation aMapLocation = (AMapLocation) msg.obj;
                    // getLocationStr2 turns the fix into text; the string "666" is handled apart,
                    // leaving the field empty and only changing its hint to ask for manual entry.
                    String address = GDUtils.getLocationStr2(aMapLocation,1);
                    if(address.equals("666")){
                        etxtdidian.setHint("定位失败，请手动输入地址");
                    }else {
                        etxtdidian.setText(address);
                    }
                    break;
            }
        }

    };
    /**
     * Server name of the newest uploaded picture still in the grid, or null; saveData reads it on
     * the worker thread.
     */
    private String fileInfo;
    Task1 task1;
    GridView gvchargeradd;
    /**
     * Sent as accountTypeId; it is -1 when the intent has no such extra, so the form then carries
     * "-1".
     */
    int accountType;
    Button btnaddimg;
    Button btnAdd;
    TextView txtyuanyin;
    EditText etxtshuliang;
    EditText etxtjine;
    EditText etxtdidian;
    TextView txtDianum;
    TextView txtqujiang;
    AMapLocationClient locationClient;
    AMapLocationClientOption locationOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_add10);
        initTitleBarView(true, "新增");
        Intent intent = getIntent();
        // task1 supplies the dispatch number and the start and end cities to both the header views
        // and the form, so showView must run after it is read.
        task1 = (Task1) intent.getSerializableExtra("task");
        accountType=intent.getIntExtra("accountType",-1);
        showView();
        // Started after showView, because the fix is written into etxtdidian, which showView
        // binds.
        getLoactionGD();
    }



    private void saveData() {
        FormBody.Builder builder = new FormBody.Builder();
        // fileInfo holds only the name from the latest successful upload whose picture is still
        // shown. With none, the fileName field is left out of the form.
        if(fileInfo!=null) {
            builder.add("scheduleNo", task1.getDispatchno())
                    .add("accountTypeId",String.valueOf(accountType))
                    .add("loginName",aClass.getUserName())
                    .add("prodNum", etxtshuliang.getText().toString().trim())
                    .add("applymoney", etxtjine.getText().toString().trim())
                    .add("location", etxtdidian.getText().toString().trim())
                    .add("startecity", task1.getStartcity())
                    .add("endcity", task1.getEndcity())
                    .add("accountReasonId", txtyuanyin.getText().toString())
                    .add("fileName",fileInfo);
        }else{
            builder.add("scheduleNo", task1.getDispatchno())
                    .add("accountTypeId",String.valueOf(accountType))
                    .add("loginName",aClass.getUserName())
                    .add("prodNum", etxtshuliang.getText().toString().trim())
                    .add("applymoney", etxtjine.getText().toString().trim())
                    .add("location", etxtdidian.getText().toString().trim())
                    .add("startecity", task1.getStartcity())
                    .add("endcity", task1.getEndcity())
                    .add("accountReasonId", txtyuanyin.getText().toString());
        }
        // Blocking network call, which is why saveData runs on its own thread; success needs a
        // JSON reply whose status is "200".
        String s= OkhttpUtilsForCas.okHttp_postFromParameters("costRestFul/addSubmit",builder.build());
        try {
            JSONObject resobj=new JSONObject(s);
            // optString yields an empty string for a missing key, so a reply without status counts
            // as a failure and posts 3.
            if(resobj.optString("status").equals("200")){
                mhandler.sendEmptyMessage(4);
            }else{
                mhandler.sendEmptyMessage(3);
            }
        } catch (JSONException e) {
            // An unparsable reply also counts as a failed save, and message 3 turns the save
            // button back on.
            mhandler.sendEmptyMessage(3);
            e.printStackTrace();
        }
    }

    private void showView() {
        gvchargeradd = (GridView) findViewById(R.id.gvchargea10);
        btnaddimg = (Button) findViewById(R.id.btna10img);
        btnaddimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPicture();
            }
        });
        txtyuanyin = (TextView) findViewById(R.id.txta10yuanyin);
        etxtshuliang = (EditText) findViewById(R.id.etxta10shuliang);
        etxtjine = (EditText) findViewById(R.id.etxta10jine);
        etxtdidian = (EditText) findViewById(R.id.etxta10didian);
        btnAdd = (Button) findViewById(R.id.btna10add);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断信息是否填写完整
                if(txtyuanyin.getText().toString().trim().isEmpty()){
                    Toast.makeText(getApplicationContext(),"原因不可以为空",Toast.LENGTH_SHORT).show();
                }else if(etxtshuliang.getText().toString().trim().isEmpty()){
                    Toast.makeText(getApplicationContext(),"数量不可以为空",Toast.LENGTH_SHORT).show();
                }else if(etxtjine.getText().toString().trim().isEmpty()){
                    Toast.makeText(getApplicationContext(),"金额不可以为空",Toast.LENGTH_SHORT).show();
                }else if(etxtdidian.getText().toString().trim().isEmpty()){
                    Toast.makeText(getApplicationContext(),"地点不可以为空",Toast.LENGTH_SHORT).show();
                }else if (MyBitmap.uploading(lists, imgupname)) {
                    Toast.makeText(getApplicationContext(),"图片上传中，请稍候",Toast.LENGTH_SHORT).show();
                }else {
                    // The button stays off until a failed save, so one tap saves one charge.
                    btnAdd.setEnabled(false);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            saveData();
                        }
                    }).start();
                }
            }
        });
        txtyuanyin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPickerView();
            }
        });
        txtDianum=(TextView)findViewById(R.id.txt10Dianum);
        // The header shows the dispatch number, and the two cities on separate lines.
        txtDianum.setText(task1.getDispatchno());
        txtqujiang=(TextView)findViewById(R.id.txt10qujiang);
        txtqujiang.setText(task1.getStartcity()+"\n"+task1.getEndcity());
    }

    List<String> options1Items;
    private void showPickerView() {
        // Rebuilt on each open, so the picker index maps 0 to 自提 and 1 to 接车.
        options1Items = new ArrayList<>();
        options1Items.add("自提");
        options1Items.add("接车");

        if (options1Items.size() == 0) {
            return;
        }
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = options1Items.get(options1).toString();
                // The chosen text itself, not an id, is what saveData later sends as
                // accountReasonId.
                txtyuanyin.setText(tx);
            }
        })
                .setTitleText("请选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .build();
        pvOptions.setPicker(options1Items);
        pvOptions.show();
    }

    public void selectPicture() {
        // Request code 21 is the one onActivityResult checks for the picked path.
        PictureSelector.create(this, 21).selectPicture(false, 120, 200, 1, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 21:
                // A cancelled pick gives null data and adds nothing.
                if (data != null) {
                    String picturePath = data.getStringExtra("image_Path");
                    Log.e("-picturePath--",picturePath);
                    bit = BitmapUtils.getImage(picturePath);
                    MyBitmap mbit=new MyBitmap(picturePath,bit);
                    // Appending before uploadimg matters, since uploadimg takes the last element
                    // as the picture to name.
                    lists.add(mbit);
                    uploadimg();
                }
        }
    }

    private void gridviewShowimg() {
        // A fresh adapter over lists is set on each redraw, so the grid shows the list as it
        // stands after adds and deletes.
        MyThumbnailAdapter thumbnailAdapter = new MyThumbnailAdapter(this, lists);
        gvchargeradd.setAdapter(thumbnailAdapter);
        gvchargeradd.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                new AlertDialog.Builder(ChargeCarCostActivity.this).setTitle("删除这个图片？")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The image's own uploaded name leaves imgupname with it, and
                                // fileInfo falls back to the latest name left.
                                imgupname.remove(lists.remove(position).getName());
                                fileInfo = imgupname.isEmpty() ? null : imgupname.get(imgupname.size() - 1);
                                if (!imgupname.isEmpty()) {
                                    Log.e("--imgupname-",imgupname.get(0));
                                }
                                // Message 1 redraws the grid without the removed picture, so grid
                                // positions match lists again.
                                mhandler.sendEmptyMessage(1);
                            }

                        })
                        .setNegativeButton("取消", null)
                        .show();
                // Returning false leaves the long press unconsumed by this listener.
                return false;
            }
        });
    }
    private void uploadimg() {
        // Captured before the thread starts, so later picks that append to lists do not change
        // which picture this upload names.
        final MyBitmap picture = lists.get(lists.size() - 1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String postresstr;
                // Sent as a multipart upload; the reply is read as JSON carrying state and
                // fileInfo.
                postresstr = OkhttpUtilsForCas.okHttp_uploadMultiFiles("costRestFul/upload1", bit);
                try {
                    JSONObject jsondata = new JSONObject(postresstr);
                    String state = jsondata.optString("state");
                    // The upload reply reports success under "state", while the save reply uses
                    // "status". On any other state the picture keeps no name, and message 7 takes
                    // it off.
                    if (state.equals("200")) {
                        picture.setName(jsondata.optString("fileInfo"));
                        // Message 2 is queued before message 7 below, so the grid is redrawn with
                        // the named picture before its name is checked.
                        mhandler.sendEmptyMessage(2);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // imgupname, lists and fileInfo change on the main thread alone.
                mhandler.obtainMessage(7, picture).sendToTarget();
            }
        }).start();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Null fixes are dropped; any other fix goes to handleMessage as message 5, where the
        // address is set.
        if (aMapLocation != null) {
            Message L_msg = mhandler.obtainMessage();
            L_msg.obj = aMapLocation;
            L_msg.what = 5;
            mhandler.sendMessage(L_msg);
        }
    }

    public void getLoactionGD(){
        // Each call creates a new client, which reports to onLocationChanged through this activity
        // as listener.
        locationClient = new AMapLocationClient(this);
        //设置定位参数
        locationOption = new AMapLocationClientOption();
        // 设置定位模式为低功耗模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        // 设置定位监听
        locationClient.setLocationListener(this);
        //只定位一次。
        locationOption.setOnceLocation(true);
        // Every option is set on locationOption before it is handed to the client here, and
        // startLocation comes after, so the request uses them.
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();
    }
}
