/*
 * Collects a timed charge with an amount, a place and optional pictures for the dispatch task
 * passed in the intent, and posts it to costRestFul/addSubmit. On start the place field gets the
 * stored address and an AMap request for one fix is made. mhandler then writes the resulting
 * address into that field. Each picked picture is appended to lists, shown in the grid and
 * uploaded on its own thread, and message 7 brings the result back to mhandler. The save button
 * validates the fields, waits while MyBitmap.uploading reports a pending upload, then posts on a
 * worker thread. mhandler leaves on success or re-enables the button on failure.
 */
package com.example.user.tms1.casFeiyong;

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
import com.example.user.tms1.utils.StringUtls;
import com.wildma.pictureselector.PictureSelector;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeThroughBanActivity extends BaseTitleBarActivity implements AMapLocationListener {
    /**
     * aClass gives the login name for the form and the stored address that first fills the place
     * field.
     */
    AccessClass aClass=new AccessClass(this);
    /**
     * saveData joins these uploaded file names with StringUtls.ListToString into the fileName
     * field.
     */
    List<String> imgupname=new ArrayList<>();
    /**
     * Holds the most recently decoded picture; the upload thread sends this field, not the picture
     * of the MyBitmap it names.
     */
    Bitmap bit;
    MyBitmap bitmap;
    GridView gvchargeradd;
    Button btnaddimg;
    Button btnAdd;
    TextView txtDianum;
    TextView txtqujiang;
    TextView txta100shijian;
    EditText etxtdidian;
    EditText etxtjine;
    /**
     * Read from the "task" extra; showView and saveData take the dispatch number and start and end
     * cities from it.
     */
    Task1 task1;
    /**
     * Read from the "accountType" extra, -1 when absent, and sent as accountTypeId.
     */
    int accountType;
    /**
     * Main-thread handler. 5 fills the location, 1 refreshes thumbnails, 3 tells a failed save,
     * 4 confirms the save and leaves, and 7 follows an answered upload.
     */
    private Handler mhandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 5:
                    String address = GDUtils.getLocationStr2((AMapLocation) msg.obj, 1);
                    // On the "666" answer only the hint changes, and a hint shows only while the
                    // field is empty, so a stored address set in showView stays visible; any other
                    // answer replaces the field's text.
                    if (address.equals("666")){
                        etxtdidian.setHint("定位失败，请手动输入地址");
                    }else {
                        etxtdidian.setText(address);
                    }
                    break;
                case 1:
                    gridviewShowimg();
                    break;
                case 3:
                    Toast.makeText(getApplicationContext(), "保存失败！", Toast.LENGTH_SHORT).show();
                    // The form values are kept, so the user can retry with the same input.
                    btnAdd.setEnabled(true);
                    break;
                case 7:
                    if (!MyBitmap.uploaded((MyBitmap) msg.obj, lists, imgupname)) {
                        Toast.makeText(getApplicationContext(), "图片上传失败", Toast.LENGTH_SHORT).show();
                        // Redraws from lists after the failed picture has been handled, so the
                        // grid matches what remains.
                        gridviewShowimg();
                    }
                    break;
                case 4:
                    Toast.makeText(getApplicationContext(), "保存成功！", Toast.LENGTH_SHORT).show();
                    // Leaves the screen only after the server accepts the charge.
                    onBackPressed();
                    break;
            }
        }
    };
    /**
     * Thumbnails in pick order. uploadimg reads the last entry, and the delete dialog removes
     * entries by grid position.
     */
    List<MyBitmap> lists=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_add_fee);
        initTitleBarView(true,"新增");
        Intent intent=getIntent();
        // showView reads task1 straight away, so the launching screen has to supply a Task1 under
        // "task".
        task1 = (Task1) intent.getSerializableExtra("task");
        accountType=intent.getIntExtra("accountType",-1);
        showView();
        // A successful fix later overwrites the stored address that showView put in the place
        // field.
        getLoactionGD();
    }
    /**
     * Runs on the save thread because the post call blocks and its reply is parsed straight after;
     * UI work goes back through mhandler.
     */
    private void saveData(){

        // other1 carries the picked time text and location carries the place field;
        // accountReasonId is sent empty.
        FormBody.Builder formBody =new FormBody.Builder()
                .add("scheduleNo",task1.getDispatchno())
                .add("accountTypeId",String.valueOf(accountType))
                .add("loginName",aClass.getUserName())
                .add("other1",txta100shijian.getText().toString().trim())
                .add("applymoney",etxtjine.getText().toString().trim())
                .add("location",etxtdidian.getText().toString().trim())
                .add("startecity",task1.getStartcity())
                .add("endcity",task1.getEndcity())
                .add("accountReasonId","")
                .add("fileName",StringUtls.ListToString(imgupname));
        String url="costRestFul/addSubmit";
        String result =OkhttpUtilsForCas.okHttp_postFromParameters(url,formBody.build());
        try {
            JSONObject jsonObject = new JSONObject(result);
            // optString gives "" for a missing key, so only an explicit "200" status counts as
            // saved.
            if (jsonObject.optString("status").equals("200")){
                mhandler.sendEmptyMessage(4);
            }else {
                mhandler.sendEmptyMessage(3);
            }
        } catch (JSONException e) {
            // An unparsable reply is treated as a failed save, so the button is re-enabled.
            mhandler.sendEmptyMessage(3);
            e.printStackTrace();
        }
    }

    private void showView() {
        gvchargeradd=(GridView)findViewById(R.id.gvchargea100);
        btnaddimg=(Button)findViewById(R.id.btna100img);
        btnaddimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPicture();
            }
        });
        txta100shijian=(TextView)findViewById(R.id.txta100shijian);
        // Tapping the time field opens the date-time picker, whose choice is written back into it.
        txta100shijian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectdate();
            }
        });
        etxtjine=(EditText)findViewById(R.id.etxta100jine);
        etxtdidian=(EditText) findViewById(R.id.etxta100didian);
        // Pre-filled with the stored address, so the place has a value even if the location fix
        // fails.
        etxtdidian.setText(aClass.getAddrs());
        btnAdd=(Button)findViewById(R.id.btna100add);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Time, amount and location are required, but images are not; with no images
                // fileName is "".
                if (txta100shijian.getText().toString().trim().isEmpty()){
                    Toast.makeText(getApplicationContext(), "时间不可以为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (etxtjine.getText().toString().trim().isEmpty()){
                    Toast.makeText(getApplicationContext(), "金额不可以为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (etxtdidian.getText().toString().trim().isEmpty()){
                    Toast.makeText(getApplicationContext(), "地点不可以为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A pending upload is waited for, so every shown image's file name is in fileName.
                if (MyBitmap.uploading(lists, imgupname)) {
                    Toast.makeText(getApplicationContext(), "图片上传中，请稍候", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The button stays off until a failed save, so one tap saves one charge.
                btnAdd.setEnabled(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // No state check is done here, since pending uploads were checked on the
                        // main thread before this thread started.
                        saveData();
                    }
                }).start();
            }
        });
        txtDianum=(TextView)findViewById(R.id.txt100Dianum);
        txtDianum.setText(task1.getDispatchno());
        txtqujiang=(TextView)findViewById(R.id.txt100qujiang);
        // Start city and end city are shown on two lines.
        txtqujiang.setText(task1.getStartcity()+"\n"+task1.getEndcity());
    }
    private void selectdate() {
        TimePickerView pvTime = new TimePickerBuilder(ChargeThroughBanActivity.this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // SimpleDateFormat prints the full year for any year pattern other than two
                // letters, so "yyy" gives the same four-digit year as "yyyy", followed by month,
                // day, hour and minute.
                SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd HH:mm");
                String data=sdf.format(date);
                txta100shijian.setText(data);
            }
        }).setType(new boolean[]{true, true, true, true, true, false})//分别为年月日时分秒
                .build();
        // The picker opens at the current time.
        Calendar calendar = Calendar.getInstance();

        pvTime.setDate(calendar);
        pvTime.show();
    }
    /**
     * Passes request code 21, the only code that onActivityResult handles.
     */
    public void selectPicture() {
        //自定义压缩图片宽高
        PictureSelector.create(this, 21)
                .selectPicture(false, 200, 200, 1, 1);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //结果回调
        if (requestCode == 21) {
            // A null data, as when nothing comes back from the picker, ends handling with nothing
            // added.
            if (data != null) {
                // The picker returns the chosen file's path in the "image_Path" extra.
                String path = data.getStringExtra("image_Path");
                // bit is set before uploadimg starts, because the upload thread reads this field.
                bit = BitmapUtils.getImage(path);
                MyBitmap bitmap = new MyBitmap(path, bit);
                // lists.add has to come before uploadimg, which takes the last entry of lists.
                lists.add(bitmap);
                // Message 1 redraws the grid so the new thumbnail shows while its upload runs.
                mhandler.sendEmptyMessage(1);
                uploadimg();
            }
        }
    }
    //缩略图显示
    private void gridviewShowimg(){
        // A fresh adapter over lists is set on each redraw, so long-press positions match the
        // current lists.
        MyThumbnailAdapter myThumbnailAdapter = new MyThumbnailAdapter(this, lists);
        gvchargeradd.setAdapter(myThumbnailAdapter);
        gvchargeradd.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                new AlertDialog.Builder(ChargeThroughBanActivity.this)
                        .setTitle("删除这个图片？")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // position is the index captured when the long press happened; the
                                // picture's own uploaded name leaves imgupname with it.
                                imgupname.remove(lists.remove(position).getName());
                                // Rebuilding the adapter after the removal keeps later positions
                                // in step with lists.
                                mhandler.sendEmptyMessage(1);
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }
    //上传图片
    private void uploadimg(){
        // Chosen on the main thread before the thread starts, so it is the entry that
        // onActivityResult just added.
        final MyBitmap picture = lists.get(lists.size() - 1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url="costRestFul/upload1";
                // The answer is posted to the handler as message 7, which tells a failure.
                String upresult= OkhttpUtilsForCas.okHttp_uploadMultiFiles(url,bit);
                JSONObject jsonObject= null;
                try {
                    jsonObject = new JSONObject(upresult);
                    // This response uses the key "state", not "status"; only "200" names the
                    // picture with fileInfo.
                    if (jsonObject.optString("state").equals("200")){
                        picture.setName(jsonObject.optString("fileInfo"));
                    }
                } catch (JSONException e) {
                    // A parse failure leaves the picture unnamed and still reaches message 7,
                    // which reports the failure.
                    e.printStackTrace();
                }
                // imgupname and lists change on the main thread alone.
                mhandler.obtainMessage(7, picture).sendToTarget();
            }
        }).start();
    }
    //定位
    AMapLocationClientOption locationOption=null;
    /**
     * Created by getLoactionGD in onCreate and kept in fields for its single request.
     */
    AMapLocationClient locationClient=null;
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation!=null){
            // The fix is passed to mhandler as message 5, so the place field is written on the
            // main thread.
            Message msg=mhandler.obtainMessage();
            msg.obj=aMapLocation;
            msg.what=5;
            mhandler.sendMessage(msg);
        }
    }
    /**
     * Sets up one battery-saving fix with this activity as listener; setOnceLocation(true) makes
     * the client stop after a single result.
     */
    public void getLoactionGD() {

        locationClient = new AMapLocationClient(this);
        locationOption = new AMapLocationClientOption();
        // 设置定位模式为低功耗模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        // 设置定位监听
        locationClient.setLocationListener(ChargeThroughBanActivity.this);
        // 设置定位参数
        locationOption.setOnceLocation(true);
        // The options are applied after they are filled and before startLocation, so the request
        // uses them.
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();
    }

}
