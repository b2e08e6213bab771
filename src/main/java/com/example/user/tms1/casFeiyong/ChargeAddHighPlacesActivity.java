/*
 * Adds a charge to a dispatch task. The screen shows the task's dispatch number and its start and
 * end cities, which come from the Task1 passed in the Intent. Each picked picture is shown in the
 * grid at once and uploaded on its own worker thread. The add button posts the amount and the
 * uploaded file names to costRestFul/addSubmit. Worker threads send their results back to the main
 * thread through mhandler message codes. lists holds the shown pictures and imgupname holds their
 * server names. A save starts only when MyBitmap.uploading reports nothing pending for these two
 * lists.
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

public class ChargeAddHighPlacesActivity extends BaseTitleBarActivity implements AMapLocationListener {

    /**
     * Dispatch task taken from the "task" extra. showView and saveData both call methods on it, so
     * the starting Intent must carry a Task1 under that key.
     */
    Task1 task1;
    /**
     * Charge type id from the "accountType" extra. It is -1 when the extra is absent, and it is
     * sent as decimal text in accountTypeId.
     */
    int accountType;
    AccessClass aClass = new AccessClass(this);

    EditText etxtjine;
    GridView gvchargeradd;
    Button btnaddimg;
    Button btnAdd;
    TextView txtqujiang,txtDianum;

    /**
     * Server file names of pictures whose upload was accepted. StringUtls.ListToString turns them
     * into the single fileName form value on save.
     */
    List<String> imgupname=new ArrayList<>();
    MyBitmap bitmap;
    /**
     * Pictures shown in the grid, in the order they were picked. The picture just picked is the
     * last entry when uploadimg runs.
     */
    List<MyBitmap> lists = new ArrayList<>();
    /**
     * Bitmap of the most recent pick. The upload thread reads this field when it runs.
     */
    Bitmap bit;

    List<String> options1Items ;

    /**
     * AMap client and options, built in getLoactionGD.
     */
    AMapLocationClient locationClient;
    AMapLocationClientOption locationOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_add_high_places);
        initTitleBarView(true, "新增");

        Intent intent = getIntent();
        task1 = (Task1) intent.getSerializableExtra("task");
        accountType = intent.getIntExtra("accountType", -1);
        showView();

    }

    /**
     * Runs on the worker thread that the add button starts, and posts synchronously. A reply whose
     * status is "200" sends message 4. Any other status, or a reply that is not JSON, sends
     * message 3, which turns the add button back on.
     */
    private void saveData(){
        FormBody formBody = new FormBody.Builder()
                .add("scheduleNo",task1.getDispatchno())
                .add("accountTypeId",String.valueOf(accountType))
                .add("loginName",aClass.getUserName())
                .add("prodNum","")
                .add("applymoney",etxtjine.getText().toString().trim())
                .add("location","")
                .add("startecity",task1.getStartcity())
                .add("endcity",task1.getEndcity())
                .add("accountReasonId","")
                .add("fileName",StringUtls.ListToString(imgupname)).build();
        String str = OkhttpUtilsForCas.okHttp_postFromParameters("costRestFul/addSubmit", formBody);
        try {
            if (new JSONObject(str).optString("status").equals("200")){
                mhandler.sendEmptyMessage(4);
            }
            else
            {
                mhandler.sendEmptyMessage(3);
            }
        } catch (JSONException e) {
            mhandler.sendEmptyMessage(3);
            e.printStackTrace();
        }
    }

    /**
     * Called once from onCreate to bind the views and listeners. The add button first refuses an
     * empty trimmed amount, then refuses while pictures are pending; only after both checks pass
     * does it start saveData.
     */
    private void showView(){
        gvchargeradd = (GridView)findViewById(R.id.gvchargea900);
        btnaddimg = (Button)findViewById(R.id.btna900img);
        btnaddimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPicture();
            }
        });
        etxtjine = (EditText)findViewById(R.id.etxta900jine);

        btnAdd = (Button)findViewById(R.id.btna900add);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etxtjine.getText().toString().trim().isEmpty()){
                    Toast.makeText(getApplicationContext(),"金额不可以为空",Toast.LENGTH_SHORT).show();
                }
                else if (MyBitmap.uploading(lists, imgupname)){
                    Toast.makeText(getApplicationContext(),"图片上传中，请稍候",Toast.LENGTH_SHORT).show();
                }
                else {
                    // The network call cannot run on the main thread, so the save is done on a new
                    // thread. The button stays off until a failed save, so one tap saves one charge.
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

        // Header of the form: the dispatch number, with the start city shown above the end city.
        txtDianum = (TextView)findViewById(R.id.txt900Dianum);
        txtDianum.setText(task1.getDispatchno());
        txtqujiang = (TextView)findViewById(R.id.txt900qujiang);
        txtqujiang.setText(task1.getStartcity()+"\n"+task1.getEndcity());
    }

    /**
     * Builds a picker with two entries. options1 is the chosen index into options1Items, so it is
     * 0 or 1 here.
     */
    private void showPickerView(){

        options1Items=new ArrayList<>();
        options1Items.add("自提");
        options1Items.add("接车");
        if (options1Items.size()==0){
            return;
        }
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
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

    /**
     * Request code 21 must match the check in onActivityResult for the picked image to be handled.
     */
    public void selectPicture() {
        PictureSelector
                .create(ChargeAddHighPlacesActivity.this, 21)
                .selectPicture(false, 200, 200, 1, 1);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick comes back with null data and is ignored. resultCode itself is not
        // checked.
        if(requestCode == 21 && data != null){
            String img = data.getStringExtra("image_Path");
            // BitmapUtils.getImage loads the picked path into bit, which uploadimg then sends.
            bit = BitmapUtils.getImage(img);
            MyBitmap bitmap = new MyBitmap(img,bit);
            // The thumbnail is shown before its upload finishes; a failed upload takes it off again.
            lists.add(bitmap);
            // Message 1 redraws the grid on a later turn of the main loop, after this callback
            // returns.
            mhandler.sendEmptyMessage(1);
            uploadimg();
        }
    }

    /**
     * Builds a new adapter from lists on every call instead of notifying an old one. Any change to
     * lists therefore shows only after message 1 or a direct call.
     */
    private void gridviewShowimg(){
        MyThumbnailAdapter adapter = new MyThumbnailAdapter(this,lists);
        gvchargeradd.setAdapter(adapter);
        gvchargeradd.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            // position is used as an index into lists when the user confirms the delete.
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ChargeAddHighPlacesActivity.this)
                        .setTitle("删除这个图片？")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The picture's own uploaded name leaves imgupname with it.
                                imgupname.remove(lists.remove(position).getName());
                                mhandler.sendEmptyMessage(1);
                            }
                        }).setNegativeButton("取消",null);
                builder.show();
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }
    private void uploadimg(){
        // The picture is read on the main thread before the worker starts, so the worker names the
        // picture that onActivityResult just added.
        final MyBitmap picture = lists.get(lists.size() - 1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The upload reply uses the key "state", not "status". Only a "200" names the
                // picture with the returned fileInfo; message 7 reports the answer either way.
                String str = OkhttpUtilsForCas.okHttp_uploadMultiFiles("costRestFul/upload1",bit);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    if (jsonObject.optString("state").equals("200")){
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
     * Created on the main thread, so handleMessage runs there. Codes: 1 redraws the grid, 3 tells
     * a failed save, 4 confirms the save and leaves, 5 carries a location, 7 an answered upload.
     */
    private Handler mhandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    gridviewShowimg();
                    break;
                case 3:
                    Toast.makeText(getApplicationContext(),"保存失败！",Toast.LENGTH_SHORT).show();
                    btnAdd.setEnabled(true);
                    break;
                case 7:
                    // A picture that MyBitmap.uploaded does not accept gets a failure toast and a
                    // grid redraw. An accepted picture needs no redraw, since its thumbnail is
                    // already shown.
                    if (!MyBitmap.uploaded((MyBitmap) msg.obj, lists, imgupname)){
                        Toast.makeText(getApplicationContext(),"图片上传失败",Toast.LENGTH_SHORT).show();
                        gridviewShowimg();
                    }
                    break;
                case 5:
                    GDUtils.getLocationStr2((AMapLocation)msg.obj, 1).equals("666");
                    break;
                case 4:
                    Toast.makeText(getApplicationContext(),"保存成功！",Toast.LENGTH_SHORT).show();
                    // Leaves the screen after the charge is saved; the add button stays disabled
                    // until then.
                    onBackPressed();

                    break;
            }
        }
    };

    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location != null) {
            Message msg = mhandler.obtainMessage();
            msg.obj = location;
            msg.what = 5;
            mhandler.sendMessage(msg);
        }
    }

    public void getLoactionGD() {
        // Asks for a single fix in battery-saving mode, with this activity as the listener, so
        // onLocationChanged receives it.
        locationClient = new AMapLocationClient(this);
        locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        locationClient.setLocationListener(this);
        locationOption.setOnceLocation(true);
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

}
