/*
 * Records an expense charge for a dispatch task with a phone number, quantity, amount and place,
 * plus attached pictures. The place starts from the stored address and is replaced by one
 * low-power location fix. Each picked picture shows in the grid at once and uploads on its own
 * thread, and mhandler brings every reply back to the main thread. Submit checks the fields and
 * waits only for pending uploads, so it asks for no picture. It then posts the form from a worker
 * thread, and mhandler reports the result. onCreate must read the task and accountType before
 * showView uses them.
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
 * 洗车费用
 */
public class ChargeCarWashCostsActivity extends BaseTitleBarActivity implements AMapLocationListener {

    /**
     * Gives the login name for the post and the starting address for the place field.
     */
    AccessClass aClass = new AccessClass(this);
    TextView  txtDianum, txtqujiang;
    /**
     * etxta30dianhua holds the phone number, found under R.id.txta30dianhua and sent as other1.
     */
    EditText etxta30dianhua,etxtshuliang, etxtdidian, etxtjine;
    GridView gvchargeradd;
    Button btnAdd, btnaddimg;
    /**
     * Thumbnails for the grid. A long-press delete removes the picture here and its own uploaded
     * name from imgupname.
     */
    List<MyBitmap> lists = new ArrayList<>();
    MyBitmap bitmap;
    AMapLocationClient locationClient;
    AMapLocationClientOption locationOption;
    /**
     * Holds the most recently picked picture. onActivityResult sets it, and the upload thread
     * started right after reads it.
     */
    Bitmap bit;
    Task1 task1;
    int accountType;//费用科目

    /**
     * Server names of uploaded pictures, added in the order mhandler handles message 7.
     * StringUtls.ListToString joins them into the fileName field.
     */
    List<String> imgupname = new ArrayList<>();
    /**
     * Filled fresh on each showPickerView call.
     */
    List<String> options1Items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_add30);
        initTitleBarView(true, "新增");

        //接收
        Intent intent = getIntent();
        task1 = (Task1) intent.getSerializableExtra("task");
        // Stays -1 when the intent has no accountType extra, and is sent as accountTypeId.
        accountType = intent.getIntExtra("accountType",-1);

        // The views must exist before the location request starts, because message 5 writes into
        // etxtdidian.
        showView();
        //GD地图定位
        getLoactionGD();
    }


    /**
     * Posts the quantity as prodNum and the phone, untrimmed, as other1, with no time field. A
     * status of "200" sends message 4, which closes the page. Any other status or an unparsable
     * reply sends message 3, which re-enables the button.
     */
    private void saveData() {
        FormBody formBody = new FormBody.Builder()
                .add("scheduleNo",task1.getDispatchno())
                .add("accountTypeId",String.valueOf(accountType))
                .add("loginName",aClass.getUserName())
                .add("prodNum",etxtshuliang.getText().toString().trim())
                .add("applymoney",etxtjine.getText().toString().trim())//申请的金额
                .add("location",etxtdidian.getText().toString().trim())
                .add("startecity",task1.getStartcity())
                .add("endcity",task1.getEndcity())
                .add("accountReasonId","")
                .add("other1",etxta30dianhua.getText().toString())
                .add("fileName",StringUtls.ListToString(imgupname))//图片文件名
                .build();
        // Blocking network call, run from the submit thread.
        String s = OkhttpUtilsForCas.okHttp_postFromParameters("costRestFul/addSubmit", formBody);
        try {
            JSONObject jsonObject = new JSONObject(s);
            // optString gives an empty string for a missing key, so a reply without a status
            // counts as a failure.
            if (jsonObject.optString("status").equals("200"))
            {
                mhandler.sendEmptyMessage(4);
            }else {
                mhandler.sendEmptyMessage(3);
            }
        } catch (JSONException e) {
            mhandler.sendEmptyMessage(3);
            e.printStackTrace();
        }


    }

    private void showView() {
        gvchargeradd = findViewById(R.id.gvchargea30);
        btnaddimg = findViewById(R.id.btna30img);
        btnaddimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPicture();
            }
        });
        etxta30dianhua=findViewById(R.id.txta30dianhua);
        etxtshuliang = findViewById(R.id.etxta30shuliang);
        etxtjine = findViewById(R.id.etxta30jine);
        etxtdidian = findViewById(R.id.etxta30didian);
        // Starting value that a successful location fix overwrites.
        etxtdidian.setText(aClass.getAddrs());
        btnAdd = findViewById(R.id.btna30add);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks run phone, quantity, amount, place, and only the first empty field is
                // reported.
                if (etxta30dianhua.getText().toString().trim().isEmpty())
                {
                    Toast.makeText(getApplicationContext(),"电话不可以为空",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (etxtshuliang.getText().toString().trim().isEmpty())
                {
                    Toast.makeText(getApplicationContext(),"数量不可以为空",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (etxtjine.getText().toString().trim().isEmpty())
                {
                    Toast.makeText(getApplicationContext(),"金额不可以为空",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (etxtdidian.getText().toString().trim().isEmpty())
                {
                    Toast.makeText(getApplicationContext(),"地点不可以为空",Toast.LENGTH_SHORT).show();
                    return;
                }
                // Submit waits for the uploads of the pictures shown, so fileName carries all their
                // names. The button stays off until a failed save, so one tap saves one charge.
                if (MyBitmap.uploading(lists, imgupname)) {
                    Toast.makeText(getApplicationContext(),"图片上传中，请稍候",Toast.LENGTH_SHORT).show();
                    return;
                }
                // Disabled before the thread starts, so a quick second tap cannot start a second
                // post.
                btnAdd.setEnabled(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        saveData();
                    }
                }).start();
            }
        });
        //对应的任务单号，起讫地
        txtDianum = (TextView) findViewById(R.id.txt30Dianum);
        // Shows the dispatch number, and the start and end cities on two lines.
        txtDianum.setText(task1.getDispatchno());
        txtqujiang = findViewById(R.id.txt30qujiang);
        txtqujiang.setText(task1.getStartcity() + "\n" + task1.getEndcity());
    }

    /**
     * 选择 自提还是接车 选项
     */
    private void showPickerView() {// 弹出选项选择器

        // The list is rebuilt on each call, with the two choices at indexes 0 and 1.
        options1Items = new ArrayList<>();
        options1Items.add("自提");//0
        options1Items.add("接车");//1

        if (options1Items.size() == 0) {
            return;
        }

        // The callback gets the chosen position for each of three levels, and only the first level
        // is read.
        OptionsPickerView pvOptions = new OptionsPickerBuilder(ChargeCarWashCostsActivity.this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = options1Items.get(options1).toString();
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
        PictureSelector
                .create(this, 21)
                .selectPicture(false, 200, 200, 1, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 21 is handled, and a null data intent adds no picture.
        if (requestCode == 21) {
            if (data != null) {
                String stringExtra = data.getStringExtra("image_Path");
                bit = BitmapUtils.getImage(stringExtra);

                MyBitmap myBitmap = new MyBitmap(stringExtra, bit);
                // The thumbnail is added before the upload, so it shows at once. imgupname only
                // grows when the upload succeeds; a failed upload takes the thumbnail off again.
                lists.add(myBitmap);
                mhandler.sendEmptyMessage(1);
                // No flag is kept here, so a pending upload is seen only through
                // MyBitmap.uploading at submit time.
                uploadimg();

            }
        }
    }

    /**
     * 上传图片后 在gridview上显示
     * 添加_长按删除
     */
    private void gridviewShowimg() {
        // Builds a new adapter over the same lists each time, so every refresh redraws all
        // thumbnails and sets the long-press listener again.
        MyThumbnailAdapter adapter = new MyThumbnailAdapter(this, lists);
        gvchargeradd.setAdapter(adapter);
        gvchargeradd.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                new AlertDialog.Builder(ChargeCarWashCostsActivity.this)
                        .setTitle("删除这个图片？")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The picture's own uploaded name leaves imgupname with it.
                                imgupname.remove(lists.remove(position).getName());
                                mhandler.sendEmptyMessage(1);
                            }
                        })
                        .setNegativeButton("取消", null).show();
                return false;
            }
        });
    }

    private void uploadimg() {
        // Holds the picture just appended before the thread starts, so a later pick cannot change
        // which entry receives this upload's name.
        final MyBitmap picture = lists.get(lists.size() - 1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocking multipart upload of the picture in bit, kept off the main thread.
                String s = OkhttpUtilsForCas.okHttp_uploadMultiFiles("costRestFul/upload1", bit);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Upload replies use the key "state". Success keeps the name with the picture.
                    if (jsonObject.optString("state").equals("200"))
                    {
                        picture.setName(jsonObject.optString("fileInfo"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // imgupname and lists change on the main thread alone.
                mhandler.obtainMessage(7, picture).sendToTarget();
            }
        }).start();

    }

    /**
     * Created on the main thread, so its messages run there. Codes: 1 refreshes the grid, 3 means
     * the save failed, 4 means saved, 5 carries a location result, 7 an answered upload.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    gridviewShowimg();
                    break;
                case 3:
                    Toast.makeText(getApplicationContext(), "保存失败！", Toast.LENGTH_SHORT).show();
                    btnAdd.setEnabled(true);
                    break;
                case 7:
                    // MyBitmap.uploaded settles the answered picture against lists and imgupname.
                    // On failure the grid is redrawn from lists as it now stands.
                    if (!MyBitmap.uploaded((MyBitmap) msg.obj, lists, imgupname)) {
                        Toast.makeText(getApplicationContext(), "图片上传失败", Toast.LENGTH_SHORT).show();
                        gridviewShowimg();
                    }
                    break;
                case 4:
                    Toast.makeText(getApplicationContext(), "保存成功！", Toast.LENGTH_SHORT).show();
                    //保存完后关闭此页面
                    onBackPressed();
                    break;
                case 5:
                    AMapLocation aMapLocation = (AMapLocation) msg.obj;
                    String s = GDUtils.getLocationStr2(aMapLocation, 1);
                    // When GDUtils returns "666", only the hint changes, and any text already in
                    // the place field is kept.
                    if (s.equals("666")) {
                        etxtdidian.setHint("定位失败，请手动输入地址");
                        return;
                    }
                    etxtdidian.setText(s);
                    break;

            }
        }
    };

    //GD地图定位回调
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A null fix is ignored. A real fix goes to mhandler as message 5, so the place field is
        // set in handleMessage.
        if (aMapLocation != null) {
            Message msg = mhandler.obtainMessage();
            msg.obj = aMapLocation;
            msg.what = 5;
            mhandler.sendMessage(msg);
        }

    }

    /**
     * Requests one fix in battery-saving mode. The options must be set on the client before
     * startLocation.
     */
    public void getLoactionGD() {
        //初始化AMapLocationClient
        locationClient = new AMapLocationClient(this);
        //初始化AMapLocationClientOption对象
        locationOption = new AMapLocationClientOption();
        //设置定位模式为低功耗
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        //设置定位监听
        locationClient.setLocationListener(this);
        //设置为单次定位
        locationOption.setOnceLocation(true);
        //设置定位参数
        locationClient.setLocationOption(locationOption);
        //启动定位
        locationClient.startLocation();
    }
}
