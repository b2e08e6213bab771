/*
 * Adds an "other" charge to a dispatch task, with a type field, an amount field and a place field.
 * Picked pictures are each uploaded on their own worker thread, and a submit posts everything to
 * costRestFul/addSubmit. Worker threads report back through mhandler, which updates the grid,
 * flag, the toasts and the place field on the main thread. lists and imgupname hold the shown
 * pictures and their server names. flag follows the upload state and chooses whether comintData or
 * saveData sends the form. At start the screen asks for one AMap fix to fill the place field, and
 * it loads a supplier list whose names fill wholeList and list for substring filtering; getPrice
 * looks up a supplier's price in that list.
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
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.example.user.tms1.R;
import com.example.user.tms1.adapter.RcAdapterWholeChange;
import com.example.user.tms1.bean_cas.ProductInfo;
import com.example.user.tms1.casModel.Task1;
import com.example.user.tms1.casutils.BaseTitleBarActivity;
import com.example.user.tms1.conn.NetTool;
import com.example.user.tms1.utils.AccessClass;
import com.example.user.tms1.utils.CallBack;
import com.example.user.tms1.utils.GDUtils;
import com.example.user.tms1.utils.OkhttpUtilsForCas;
import com.example.user.tms1.utils.StringUtls;
import com.wildma.pictureselector.PictureSelector;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeAddOtherActivity extends BaseTitleBarActivity implements AMapLocationListener {

    Task1 task1;
    int accountType;
    AccessClass aClass = new AccessClass(this);
    /**
     * Supplier names that match the current filter text, kept in wholeList order. doChangeColor
     * rebuilds it from wholeList.
     */
    private ArrayList<String> list = null;
    private ArrayList<String> wholeList = null;//用一个备份的list来保存最开始的值.
    /**
     * Server names of uploaded pictures. They are sent as the fileName value and removed together
     * with their picture.
     */
    List<String> imgupname = null;
    private PopupWindow popupWindow;
    private String selectedStr;
    /**
     * 0 while no image is uploaded, 1 while a picked image is uploading, 3 after an upload succeeds;
     * a failed upload sets it back to 0, or 3 while another upload is kept. The add button waits
     * for pending uploads and submits via comintData at 0 and saveData at 3.
     */
    private int flag = 0;

    EditText etxta1000leixing, etxtjine, etxtdidian;
    GridView gvchargeradd;
    Spinner spinner;
    Button btnaddimg;
    Button btnAdd;

    TextView txtqujiang, txtDianum;
    List<String> options1Items;

    MyBitmap bitmap;
    /**
     * Picked pictures in pick order. The newest one is last when uploadimg runs.
     */
    List<MyBitmap> lists = new ArrayList<>();
    /**
     * Most recent picked bitmap, read by the upload thread when it runs.
     */
    Bitmap bit;
    private RcAdapterWholeChange adapter;

    private String[] strings;
    /**
     * Supplier records from the last successful supplier list. It stays null until then, so
     * getPrice must not run before that load.
     */
    private List<ProductInfo.Root> rootList;

    private RecyclerView recycleview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_add_other);
        initTitleBarView(true, "新增");

        Intent intent = getIntent();
        // Created before any answered upload can add to it.
        imgupname = new ArrayList<>();
        task1 = (Task1) intent.getSerializableExtra("task");
        accountType = intent.getIntExtra("accountType", -1);
        showView();
        // Starts one location fix. A usable result replaces the place text that showView filled
        // from aClass.getAddrs.
        getLoactionGD();
    }

    /**
     * Same form as comintData. applymoney and supplier_price both carry the amount.
     */
    private void saveData() {
        // Runs on the add button's worker thread and posts synchronously. A status of "200" sends
        // message 4. Any other status, or a reply that is not JSON, sends message 3, which turns
        // the add button back on.
        FormBody formBody = new FormBody.Builder()
                .add("scheduleNo", task1.getDispatchno())
                .add("accountTypeId", String.valueOf(accountType))
                .add("loginName", aClass.getUserName())
                .add("applymoney", etxtjine.getText().toString().trim())
                .add("location", etxtdidian.getText().toString().trim())
                .add("startecity", task1.getStartcity())
                .add("supplier_price", etxtjine.getText().toString().trim())
                .add("endcity", task1.getEndcity())
                .add("accountReasonId", etxta1000leixing.getText().toString().trim())
                .add("fileName", StringUtls.ListToString(imgupname)).build();
        String str = OkhttpUtilsForCas.okHttp_postFromParameters("costRestFul/addSubmit", formBody);
        try {
            if (new JSONObject(str).optString("status").equals("200")) {
                mhandler.sendEmptyMessage(4);
            } else {
                mhandler.sendEmptyMessage(3);
            }
        } catch (JSONException e) {
            mhandler.sendEmptyMessage(3);
            e.printStackTrace();
        }
    }

    /**
     * Called once from onCreate. It creates both supplier lists empty, fills the place field from
     * aClass.getAddrs, wires both buttons, fills the header with the dispatch number and the two
     * cities, and starts the supplier load.
     */
    private void showView() {
        list = new ArrayList<String>();
        wholeList = new ArrayList<String>();//用一个备份的list来保存最开始的值.
        gvchargeradd = (GridView) findViewById(R.id.gvchargea1000);
        btnaddimg = (Button) findViewById(R.id.btna1000img);
        btnaddimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPicture();
            }
        });
        etxta1000leixing = (EditText) findViewById(R.id.etxta1000leixing);
        etxtjine = (EditText) findViewById(R.id.etxta1000jine);
        etxtdidian = (EditText) findViewById(R.id.etxta1000didian);
        etxtdidian.setText(aClass.getAddrs());

        btnAdd = (Button) findViewById(R.id.btna1000add);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and stop at the first one that fails: type, then amount,
                // then place, then pending pictures. Each check trims the text first, so input
                // made only of spaces counts as empty.
                if (etxta1000leixing.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "类型不可以为空", Toast.LENGTH_SHORT).show();
                } else if (etxtjine.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "金额不可以为空", Toast.LENGTH_SHORT).show();
                } else if (etxtdidian.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "地点不可以为空", Toast.LENGTH_SHORT).show();
                } else if (MyBitmap.uploading(lists, imgupname)) {
                    Toast.makeText(getApplicationContext(), "图片上传中，请稍候", Toast.LENGTH_SHORT).show();
                } else {
                    // The button stays off until a failed save, so one tap saves one charge.
                    btnAdd.setEnabled(false);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // No upload is pending here, so flag is 0 or 3.
                            switch (flag) {
                                case 0:
                                    comintData();
                                    break;
                                case 3:
                                    saveData();
                                    break;
                            }
                        }
                    }).start();

                }
            }
        });

        txtDianum = (TextView) findViewById(R.id.txt1000Dianum);
        txtDianum.setText(task1.getDispatchno());
        txtqujiang = (TextView) findViewById(R.id.txt1000qujiang);
        txtqujiang.setText(task1.getStartcity() + "\n" + task1.getEndcity());
        getSpinnerData();

    }

    /**
     * Chosen when flag is 0. It posts to the same endpoint and maps the reply to messages 4 and 3
     * the same way saveData does.
     */
    private void comintData() {
        FormBody formBody = new FormBody.Builder()
                .add("scheduleNo", task1.getDispatchno())
                .add("accountTypeId", String.valueOf(accountType))
                .add("loginName", aClass.getUserName())
                .add("applymoney", etxtjine.getText().toString().trim())
                .add("location", etxtdidian.getText().toString().trim())
                .add("startecity", task1.getStartcity())
                .add("supplier_price", etxtjine.getText().toString().trim())
                .add("endcity", task1.getEndcity())
                .add("accountReasonId", etxta1000leixing.getText().toString().trim())
                .add("fileName", StringUtls.ListToString(imgupname)).build();
        String str = OkhttpUtilsForCas.okHttp_postFromParameters("costRestFul/addSubmit", formBody);
        try {
            if (new JSONObject(str).optString("status").equals("200")) {
                mhandler.sendEmptyMessage(4);
            } else {
                mhandler.sendEmptyMessage(3);
            }
        } catch (JSONException e) {
            mhandler.sendEmptyMessage(3);
            e.printStackTrace();
        }
    }


    /**
     * Clears list first, so no earlier match stays behind, then refills it from wholeList by
     * case-sensitive substring and passes the text to adapter. For example, wholeList ["AB","BC"]
     * with "B" keeps both names, and with "A" keeps only "AB". Empty text restores every name and
     * gives adapter null.
     */
    private void doChangeColor(String newStr) {

        list.clear();

        if (newStr.equals("")) {//如果文本框删空了,把list内容还原为wholeList.

            list.addAll(wholeList);
            adapter.setText(null);
            adapter.notifyDataSetChanged();

        } else {
            for (String whole : wholeList) {
                if (whole.contains(newStr))
                    list.add(whole);
            }
            adapter.setText(newStr);
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * The first record whose supplier name equals the argument supplies the price. With duplicate
     * names the earlier record wins, and a name with no match gives "".
     */
    private String getPrice(String supplierName) {
        for (ProductInfo.Root root : rootList) {
            if (root.getSupplier_name().equals(supplierName)) {
                return root.getPrice();
            }
        }

        return "";
    }


    /**
     * Builds a picker with two entries. options1 is the chosen index into options1Items, so it is
     * 0 or 1 here.
     */
    private void showPickerView() {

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
     * Request code 21 ties the pick to the check in onActivityResult.
     */
    public void selectPicture() {
        PictureSelector
                .create(ChargeAddOtherActivity.this, 21)
                .selectPicture(false, 200, 200, 1, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick comes back with null data and is ignored. resultCode is not checked.
        if (requestCode == 21 && data != null) {
            String img = data.getStringExtra("image_Path");
            bit = BitmapUtils.getImage(img);
            MyBitmap bitmap = new MyBitmap(img, bit);
            lists.add(bitmap);
            mhandler.sendEmptyMessage(1);
            // Marks an upload in flight. Message 2 or message 7 later moves flag on from 1.
            flag = 1;
            uploadimg();
        }
    }

    private void gridviewShowimg() {
        // This local MyThumbnailAdapter is separate from the adapter field that doChangeColor
        // uses. A new one is built from lists on every redraw.
        MyThumbnailAdapter adapter = new MyThumbnailAdapter(this, lists);
        gvchargeradd.setAdapter(adapter);
        gvchargeradd.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ChargeAddOtherActivity.this)
                        .setTitle("删除这个图片？")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The picture's own uploaded name leaves imgupname with it.
                                imgupname.remove(lists.remove(position).getName());
                                mhandler.sendEmptyMessage(1);
                            }
                        }).setNegativeButton("取消", null);
                builder.show();
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    /**
     * Uploads the bitmap in bit. A "200" state names the picture with fileInfo and sends 2; any
     * answer then sends 7, which keeps the name or takes off a picture whose upload failed.
     */
    private void uploadimg() {
        // The picture is read on the main thread before the worker starts, so it is the one
        // onActivityResult just added.
        final MyBitmap picture = lists.get(lists.size() - 1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String str = OkhttpUtilsForCas.okHttp_uploadMultiFiles("costRestFul/upload1", bit);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    if (jsonObject.optString("state").equals("200")) {
                        picture.setName(jsonObject.optString("fileInfo"));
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

    /**
     * Runs on the main thread. Codes: 1 grid, 2 upload done, 3 save failed, 4 saved, 5 location,
     * 7 upload answered.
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
                    // Any accepted upload sets flag to 3, even while another pick is still
                    // uploading. The add button still waits, because it checks MyBitmap.uploading
                    // first.
                    flag = 3;
                    break;
                case 3:
                    Toast.makeText(getApplicationContext(), "保存失败！", Toast.LENGTH_SHORT).show();
                    btnAdd.setEnabled(true);
                    break;
                case 7:
                    if (!MyBitmap.uploaded((MyBitmap) msg.obj, lists, imgupname)) {
                        Toast.makeText(getApplicationContext(), "图片上传失败", Toast.LENGTH_SHORT).show();
                        // For example, if one picture has uploaded and a second one fails,
                        // imgupname keeps one name. flag becomes 3, and a later save goes through
                        // saveData with that name.
                        flag = imgupname.isEmpty() ? 0 : 3;
                        gridviewShowimg();
                    }
                    break;
                case 5:
                    // A result of "666" keeps the place text and only sets a hint, which shows
                    // while the field is empty. Any other result replaces the text that came from
                    // aClass.getAddrs.
                    String strlocation = GDUtils.getLocationStr2((AMapLocation) msg.obj, 1);
                    if (strlocation.equals("666")) {
                        etxtdidian.setHint("定位失败，请手动输入地址");
                    } else {
                        etxtdidian.setText(strlocation);
                    }
                    break;
                case 4:
                    Toast.makeText(getApplicationContext(), "保存成功！", Toast.LENGTH_SHORT).show();
                    // Leaves the screen after the charge is saved; the add button stays disabled
                    // until then.
                    onBackPressed();

                    break;
            }
        }
    };

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Null fixes are dropped. Any other fix goes to the main thread as message 5, with the
        // location in obj.
        if (location != null) {
            Message msg = mhandler.obtainMessage();
            msg.obj = location;
            msg.what = 5;
            mhandler.sendMessage(msg);
        }
    }

    public void getLoactionGD() {
        // Asks for a single fix in battery-saving mode, with this activity as the listener.
        locationClient = new AMapLocationClient(this);
        locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        locationClient.setLocationListener(this);
        locationOption.setOnceLocation(true);
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    /**
     * Built anew on each call to getLoactionGD.
     */
    AMapLocationClient locationClient;
    AMapLocationClientOption locationOption;

    private void getSpinnerData() {

        // Called from showView. Names are appended without clearing either list first, so a second
        // call would add every supplier name to wholeList and list again.
        NetTool.getInstance().postWithNoParam("supplierRestFul/supplierList", ProductInfo.class, new CallBack<ProductInfo>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(ProductInfo productInfo) {

                // Only status "200" fills rootList and the name lists. Other replies, and an empty
                // onFailed, leave rootList null and the lists empty.
                if (productInfo.getStatus().equals("200")) {
                    strings = new String[productInfo.getROOT().size()];
                    rootList = productInfo.getROOT();
                    for (int i = 0; i < productInfo.getROOT().size(); i++) {
                        wholeList.add(productInfo.getROOT().get(i).getSupplier_name());
                        Log.e("--productInfo--", productInfo.getROOT().get(i).getSupplier_name());
                    }


                    // list starts as a full copy of wholeList, the same state that doChangeColor
                    // restores for empty text.
                    list.addAll(wholeList);
                    //添加数据 用备份在的list集合


                }


            }

            @Override
            public void onEnd() {

            }

            @Override
            public void onFailed(Exception e) {

            }
        });

    }

}
