/*
 * Collects one charge entry for a dispatch task (amount, carriage count, dealer, location and
 * photos) and posts it to the server. onCreate reads the task and account type from the intent,
 * and showView wires the views and starts loading the dealer list. That list feeds a popup that
 * filters as the user types; picking a dealer also fills the amount with that dealer's price. Each
 * picked photo is uploaded on its own thread, and the add button validates the fields, waits for
 * pending uploads and saves on another thread. Worker threads report to mHandler by message code,
 * so lists, toasts and views change on the main thread only.
 */
package com.example.user.tms1.casFeiyong;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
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
import java.util.HashMap;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also a location listener: each non-null fix arrives in onLocationChanged and reaches the
 * location field through message 5.
 */
public class ChargeAddVehicleSubsidyActivity extends BaseTitleBarActivity implements AMapLocationListener {

    Button btnaddimg, btnAdd;
    GridView gvchargeradd;
    /**
     * Bitmap of the most recently picked photo; the upload thread reads this field, not the
     * picture object, when it sends the image.
     */
    Bitmap bit;
    EditText etxtjine, et_Dealer, et_CarriageNumbers, et_location;
    /**
     * Task passed in under the "task" extra. Its dispatch number keys both the dealer request and
     * the save, and its cities fill the route label and the save form.
     */
    Task1 task1;
    AccessClass aClass = new AccessClass(this);
    /**
     * Read from the "accountType" extra, -1 when the extra is absent, and sent as accountTypeId.
     */
    int accountType;
    TextView txtDianum, txtqujiang;
    MyBitmap bitmap;
    /**
     * Server names of uploaded photos. A deleted photo's name is removed here too, and saveData
     * joins the list into the fileName field.
     */
    List<String> imgupname = new ArrayList<>();
    // GPS
    AMapLocationClient locationClient;
    AMapLocationClientOption locationOption;

    //PopupWindow and RecyclerView
    private PopupWindow popupWindow;
    private RecyclerView recycleview;
    /**
     * Built once in poputil over the list object itself. It stays null until the popup first
     * opens, which is why doChangeColor checks it before redrawing.
     */
    private RcAdapterWholeChange adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_add_vehicle_subsidy);
        initTitleBarView(true, "新增");
        Intent intent = getIntent();

        task1 = (Task1) intent.getSerializableExtra("task");

        accountType = intent.getIntExtra("accountType", -1);

        // task1 and accountType must be set first, since showView reads the task's dispatch number
        // and cities at once.
        showView();


    }

    /**
     * 保存到服务器
     */
    private void saveData() {
        // Runs on the worker thread started by the add button, because the post blocks until the
        // reply arrives; the outcome goes to mHandler as message 4 (saved) or 2 (failed). Both
        // supplier_price and applymoney are taken from the one amount field.
        String url = "costRestFul/addSubmit";
        //构建请求的body对象
        FormBody body = new FormBody.Builder()
                .add("scheduleNo", task1.getDispatchno())
                .add("accountTypeId", String.valueOf(accountType))
                .add("loginName", aClass.getUserName())
                .add("prodNum", et_CarriageNumbers.getText().toString().trim())
                .add("supplier_name", et_Dealer.getText().toString().trim())
                .add("supplier_price", etxtjine.getText().toString().trim())
                .add("applymoney", etxtjine.getText().toString().trim())
                .add("location", et_location.getText().toString().trim())
                .add("startecity", task1.getStartcity())
                .add("endcity", task1.getEndcity())
                .add("accountReasonId", "")
                .add("fileName", StringUtls.ListToString(imgupname))
                .build();

        String body1 = OkhttpUtilsForCas.okHttp_postFromParameters(url, body);

        try {
            JSONObject jsonObject = new JSONObject(body1);
            // optString gives "" when status is missing, so such a reply goes to message 2 rather
            // than throwing.
            String resultCode = jsonObject.optString("status");

            //判断返回结果
            if (resultCode.equals("200")) {
                mHandler.sendEmptyMessage(4);
            } else {
                mHandler.sendEmptyMessage(2);
            }

        } catch (JSONException e) {
            // A reply that is not JSON also counts as a failure, so message 2 still re-enables the
            // add button.
            mHandler.sendEmptyMessage(2);
            e.printStackTrace();
        }


    }

    @SuppressLint("ClickableViewAccessibility")
    private void showView() {
        // Both lists exist before getSpinnerData starts, since its callback adds to them. list is
        // the filtered view shown in the popup, and wholeList holds every dealer name.
        list = new ArrayList<>();
        wholeList = new ArrayList<>();

        gvchargeradd = findViewById(R.id.gvchargea900);
        btnaddimg = findViewById(R.id.btna900img);
        btnaddimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //添加图片，通过相机或者图库都可以
                selectPicture();
            }
        });
        etxtjine = findViewById(R.id.etxta900jine);
        et_Dealer = findViewById(R.id.et_Dealer);
        et_CarriageNumbers = findViewById(R.id.et_CarriageNumbers);
        et_location = findViewById(R.id.et_location);
        btnAdd = findViewById(R.id.btna900add);
        // Checks run in order and stop at the first failure, each with its own toast: amount,
        // carriage count, dealer, location, then pending photo uploads. A save starts only when
        // all of them pass.
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //做数字判空，防止提交的数字是无效数字
                if (etxtjine.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "金额不可以为空", Toast.LENGTH_SHORT).show();
                } else {
                    String carriageNumbers = et_CarriageNumbers.getText().toString().trim();

                    if (carriageNumbers.isEmpty()) {
                        Toast.makeText(getApplicationContext(), "承运台数不可以为空", Toast.LENGTH_SHORT).show();
                    } else {
                        // Only a whole count of 1 or more passes. The field's decimal keyboard also
                        // gives "1.5" or ".", which parseInt would throw on.
                        if (!carriageNumbers.matches("[0-9]{1,9}") || Integer.parseInt(carriageNumbers) <= 0) {
                            // Reached for inputs such as "0", "1.5", "." or a ten-digit count. The
                            // nine-digit cap keeps parseInt within int range, since 999999999 <
                            // 2147483647; "007" passes and parses to 7.
                            Toast.makeText(getApplicationContext(), "承运台数必须大于0", Toast.LENGTH_SHORT).show();
                        } else {
                            if (et_Dealer.getText().toString().trim().isEmpty()){
                                Toast.makeText(getApplicationContext(), "经销商不可以为空", Toast.LENGTH_SHORT).show();
                            }else {
                               if (et_location.getText().toString().trim().isEmpty()){
                                   Toast.makeText(getApplicationContext(), "地点不可以为空", Toast.LENGTH_SHORT).show();
                               }else if (MyBitmap.uploading(lists, imgupname)) {
                                   // MyBitmap.uploading judges from lists and imgupname; while it
                                   // returns true, the save is held back.
                                   Toast.makeText(getApplicationContext(), "图片上传中，请稍候", Toast.LENGTH_SHORT).show();
                               }else {
                                   // The button stays off until a failed save, so one tap saves
                                   // one charge.
                                   btnAdd.setEnabled(false);
                                   //保存到服务器
                                   new Thread(new Runnable() {
                                       @Override
                                       public void run() {
                                           // saveData blocks on the network, so it runs off the
                                           // main thread and returns its result by message.
                                           saveData();
                                       }
                                   }).start();
                               }
                            }

                        }
                    }

                }
            }
        });
        txtDianum = findViewById(R.id.txt900Dianum);
        txtDianum.setText(task1.getDispatchno());
        txtqujiang = findViewById(R.id.txt900qujiang);
        // The start and end cities are shown on two lines.
        txtqujiang.setText(task1.getStartcity() + "\n" + task1.getEndcity());
        et_Dealer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // list is the filtered list, so a typed filter that matches no dealer also gives
                // this wait toast, not only an unfinished load.
                if (list.size() > 0) {
                    poputil();
                } else {
                    Toast.makeText(ChargeAddVehicleSubsidyActivity.this, "请等待数据正在加载中", Toast.LENGTH_LONG).show();
                }

            }
        });
        // Fires both for typing and for the popup's own setText, so every change re-filters list.
        et_Dealer.addTextChangedListener(new TextWatcher() {// 添加监听器，实时更新
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 根据输入的内容实时和集合的数据做比较，将相同的内容通过更新布局组件的方式更新
                doChangeColor(s.toString().trim());
            }
        });
        // The dealer request starts last, once both lists and the dealer field exist.
        getSpinnerData();

    }


    //选择器的选项
    List<String> options1Items;

    /**
     * Builds a new two-option list and picker on every call and shows the picker at once.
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
                // options1 is the index of the tapped entry in options1Items.
                String tx = options1Items.get(options1).toString();
                //是用户点击后选择的结果

            }

        }).setTitleText("请选择").setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK).setContentTextSize(20)
                .build();

        pvOptions.setPicker(options1Items);

        pvOptions.show();
    }

    /**
     * 用于打开系统图库或者相机
     */
    public void selectPicture() {
        // Request code 21 is the one onActivityResult checks; results with any other code are
        // ignored.
        PictureSelector.create(this, 21)
                .selectPicture(false, 200, 200, 1, 1);
    }

    /**
     * Picked photos in grid order. The grid adapter, the delete dialog's position and the upload
     * checks all index into this list.
     */
    List<MyBitmap> lists = new ArrayList<>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 结果回调
        if (requestCode == 21 && data != null) {
            String imgPath = data.getStringExtra("image_Path");
            // The bitmap is stored in bit, which the upload thread reads.
            bit = BitmapUtils.getImage(imgPath);
            MyBitmap m = new MyBitmap(imgPath, bit);
            lists.add(m);
            // The grid is rebuilt through the handler, and then the upload starts in the
            // background; a failed upload takes the picture off again.
            mHandler.sendEmptyMessage(1);
            uploadimg();
        }
    }

    private void gridviewShowimg() {
        // A new adapter over lists is set on each call, so every add, delete or failed upload
        // redraws the whole grid.
        MyThumbnailAdapter myThumbnailAdapter = new MyThumbnailAdapter(this, lists);
        gvchargeradd.setAdapter(myThumbnailAdapter);
        gvchargeradd.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                new AlertDialog.Builder(ChargeAddVehicleSubsidyActivity.this).setTitle("删除这个图片？")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {//添加"Yes"按钮
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                // The picture's own uploaded name leaves imgupname with it.
                                imgupname.remove(lists.remove(position).getName());
                                // Redrawing through message 1 keeps grid positions in step with
                                // lists after the removal.
                                mHandler.sendEmptyMessage(1);
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();//在按键响应事件中显示此对话框

                // Returning false leaves the long click unconsumed.
                return false;
            }
        });
    }

    /**
     * 上传图片文件
     */
    private void uploadimg() {
        // onActivityResult calls this right after adding, so the last element is the new photo. It
        // is captured before the thread starts, which ties the result to this picture even if more
        // are added meanwhile.
        final MyBitmap picture = lists.get(lists.size() - 1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String s = OkhttpUtilsForCas.okHttp_uploadMultiFiles("costRestFul/upload1", bit);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(s);
                    // Upload replies carry "state", while the save reply carries "status".
                    String state = jsonObject.optString("state");

                    if (state.equals("200")) {
                        String info = jsonObject.optString("fileInfo");
                        // The picture is named only when the reply's "state" is "200". A failed
                        // upload leaves it without a name, and message 7 takes it off the grid.
                        picture.setName(info);
                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                }
                // imgupname and lists change on the main thread alone.
                mHandler.obtainMessage(7, picture).sendToTarget();
            }
        }).start();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // The location field may only be set on the main thread, hence the message.
        if (aMapLocation != null) {
            Message message = mHandler.obtainMessage();
            message.obj = aMapLocation;
            message.what = 5;
            mHandler.sendMessage(message);

        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    gridviewShowimg();
                    break;
                case 2:
                    Toast.makeText(ChargeAddVehicleSubsidyActivity.this, "输入数据有误，提交失败", Toast.LENGTH_LONG).show();
                    // Re-enabling only here means the user can retry after a failure; after a
                    // success the button stays off and the screen closes.
                    btnAdd.setEnabled(true);
                    break;
                case 3:
                    Toast.makeText(ChargeAddVehicleSubsidyActivity.this, "该调度单下没有可以操作的经销商", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Toast.makeText(getApplicationContext(), "保存成功！", Toast.LENGTH_SHORT).show();
                    onBackPressed();
                    break;
                case 7:
                    // MyBitmap.uploaded is given the finished picture along with lists and
                    // imgupname. When it returns false, the failure toast shows and the grid is
                    // rebuilt from lists.
                    if (!MyBitmap.uploaded((MyBitmap) msg.obj, lists, imgupname)) {
                        Toast.makeText(getApplicationContext(), "图片上传失败", Toast.LENGTH_SHORT).show();
                        gridviewShowimg();
                    }
                    break;
                case 5:
                    AMapLocation aMapLocation = (AMapLocation) msg.obj;
                    String s = GDUtils.getLocationStr2(aMapLocation, 1);
                    // When GDUtils.getLocationStr2 returns "666", the field keeps its text and
                    // gets a hint asking for manual entry; any other string is written into the
                    // field.
                    if (s.equals("666")) {
                        et_location.setHint("定位失败，请手动输入地址");
                    }else {
                        et_location.setText(s);
                    }

            }
        }
    };

    /**
     * The same object the popup adapter holds; doChangeColor refills it in place.
     */
    private ArrayList<String> list;
    /**
     * Every dealer name from the supplier reply, in rootList order, and never filtered.
     */
    private ArrayList<String> wholeList;



    /**
     * Refills list from wholeList by substring match and hands the term to the adapter for
     * highlighting. Example: with wholeList ["AB", "BC"], "B" keeps both, "A" keeps only "AB", and
     * "" restores both and clears the highlight.
     */
    private void doChangeColor(String s) {
        // Cleared first because list is the adapter's own list and is rebuilt in place.
        list.clear();
        if (s.equals("")) {// 若文本框的内容为空时，则返回原数据
            list.addAll(wholeList);
            if (adapter != null) {
                adapter.setText(null);
                adapter.notifyDataSetChanged();
            }
        } else {// 若文本框的内容不为空时，则找出含有文本框内容的子项集合，并设置高亮度
            for (String data : wholeList) {
                if (data.contains(s)) {
                    list.add(data);
                }
            }
            if (!TextUtils.isEmpty(s) && adapter != null) {
                adapter.setText(s);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void poputil() {
        // A new content view is inflated on every call, but only a call with no open popup puts it
        // into a window.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_sqlite, null);
        recycleview = (RecyclerView) view.findViewById(R.id.recycleview);
        // 设置布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recycleview.setLayoutManager(layoutManager);

        // popupWindow goes back to null after a pick, so the next tap on the dealer field builds
        // and shows a fresh popup.
        if (popupWindow == null) {
            adapter = new RcAdapterWholeChange(this, list);
            recycleview.setAdapter(adapter);
            popupWindow = new PopupWindow(this);
            popupWindow.setContentView(view);

            // 设置popup的背景和宽高
            popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_life_search));
            // Width and height are fixed at 500 pixels each.
            popupWindow.setWidth(500);
            popupWindow.setHeight(500);
            popupWindow.showAsDropDown(et_Dealer);
        }

        // The listener is set again on each call on the current adapter, which is replaced only
        // when a new popup is built.
        adapter.setOnItemClickListener(new RcAdapterWholeChange.onItemClickListener() {
            @Override
            public void onClick(View view, int i) {

                // Read before setText, because setText runs the text watcher, which re-filters
                // list to names containing s1 and can shift positions.
                String s1 = list.get(i);
                et_Dealer.setText(s1);
                // list 可能已被过滤，按名称在完整列表中找到对应的价格
                int index = wholeList.indexOf(s1);
              // wholeList is filled from rootList in the same order in getSpinnerData, so a name's index
              // in wholeList is also its index in rootList. indexOf returns the first match, so
              // two dealers with the same name both get the first one's price.
              etxtjine.setText(rootList.get(index).getPrice());
                popupWindow.dismiss();
                popupWindow = null;
            }
        });
    }


    /**
     * 请求数据
     */
    private List<ProductInfo.Root> rootList;
    private String[] strings;

    private void getSpinnerData() {
        String url = "indoorcostRestFul/supplierList";
        HashMap<String, String> map = new HashMap<>();
        // Only the dealers for this task's dispatch number are requested.
        map.put("scheduleNo", task1.getDispatchno());
        NetTool.getInstance().postWithParam(url, map, ProductInfo.class, new CallBack<ProductInfo>() {
            @Override
            public void onSuccess(ProductInfo productInfo) {
                if (productInfo.getStatus() != null) {
                    if (productInfo.getStatus().equals("200")) {
                        strings = new String[productInfo.getROOT().size()];
                        rootList = productInfo.getROOT();
                        // An empty ROOT list goes to message 3, while a non-null status other than
                        // 200 adds nothing and shows no message.
                        if (rootList.size() > 0) {
                            for (int i = 0; i < productInfo.getROOT().size(); i++) {
                                wholeList.add(productInfo.getROOT().get(i).getSupplier_name());
                                Log.e("--productInfo--", productInfo.getROOT().get(i).getSupplier_name());
                            }
                            // list starts as a full copy, so the popup shows every dealer before
                            // any filter.
                            list.addAll(wholeList);
                        } else {
                            mHandler.sendEmptyMessage(3);
                        }
                    }
                } else {
                    // A reply with no status is treated like an empty dealer list.
                    mHandler.sendEmptyMessage(3);
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onEnd() {

            }

            @Override
            public void onFailed(Exception e) {
                // A failed request is only logged; list stays empty, so tapping the dealer field
                // keeps showing the wait toast.
                Log.e(ChargeAddVehicleSubsidyActivity.class.getSimpleName(), e.toString());
            }
        });

    }

    /**
     * 初始化定位
     */
    public void getLoactionGD() {
        //初始化client
        locationClient = new AMapLocationClient(this);
        // 设置定位参数
        locationOption = new AMapLocationClientOption();
        // 设置定位模式为低功耗模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        // 设置定位监听
        locationClient.setLocationListener(this);
        //只定位一次
        locationOption.setOnceLocation(true);
        //设置定位参数
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();
    }

}
