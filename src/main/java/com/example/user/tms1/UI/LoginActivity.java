/*
 * Runs the login screen: it asks for runtime permissions on each resume, restores saved account
 * details and checkbox choices from AccessClass, and logs in by posting a JSON body to "sys/login"
 * on a background thread. The worker threads never touch views. They send integer codes to
 * mHandler, which shows or hides the progress bar, shows toasts or opens the update dialog on the
 * main thread. On success the entity fields are saved to aClass, and ChooseFunctionActivity starts
 * while this activity finishes. A manual login needs DataChange to run before the thread starts,
 * because getStringId reads the fields it fills; auto-login instead uses the saved account and
 * password.
 */
package com.example.user.tms1.UI;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.jpush.android.api.JPushInterface;

import com.example.user.tms1.ProtectService;
import com.example.user.tms1.R;
import com.example.user.tms1.http.DownManager;
import com.example.user.tms1.utils.AccessClass;
import com.example.user.tms1.utils.OkhttpUtils;
import com.example.user.tms1.utils.PackageVersion;
import com.example.user.tms1.utils.SystemUtil;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private Button LoginButton;
    private EditText phcode;    //用户名
    private EditText pass;      //密码
    private TextView versionID;
    private CheckBox rember_btn;
    private CheckBox auto_btn;
    private ProgressBar progressBar;
    /**
     * Raw response of the last manual login, checked against literal error strings before it is
     * parsed as JSON.
     */
    private String Str_msg;     //服务器获取的信息
    /**
     * Filled by DataChange from the text fields and read by getStringId on the worker thread, so
     * they must be set before login() starts that thread.
     */
    private String userNaStr,passStr;
    /**
     * Set by registerJPush during init, before either login thread can embed it in a request.
     */
    private String RegistrationID;//极光推送注册的唯一ID
    /**
     * Taken from the response entity's "url" and also saved in aClass, which is where startUpload
     * reads it.
     */
    private String updateUrl;
    public AccessClass aClass = new AccessClass(this);
    PackageVersion pakage = new PackageVersion(this);

    /**
     * Handler message codes 3 and 4 share the `what` space with 1, 2 and 5 declared further down;
     * all five must stay distinct or handleMessage would take the wrong branch.
     */
    private static final int PROGRESSBAR_VISIBLE = 3;
    private static final int PROGRESSBAR_GONE = 4;

    /**
     * 创建存放视频的路径
     */
    private String BASE_URL = Environment.getExternalStorageDirectory().getPath();
    /**
     * Both directories sit under the external storage root and are created in init if they are
     * missing.
     */
    private String URL_REEMAN = BASE_URL + "/reeman";
    private String URL_VIDEO = URL_REEMAN + "/video";
    DownManager downManager;

    /**
     * 权限检查
     */
    //权限请求码
    private static final int PERMISSON_REQUESTCODE = 0;
    //所需权限
    protected String[] needPermissions = {
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.CAMERA",
            "android.permission.READ_PHONE_STATE",
            "android.permission.READ_PHONE_STATE",
    };
    //是否需要检测后续的权限的标志位
    private boolean isNeedCheck = true;
    //从设置页面返回吗请求码
    private static final int SETTING_REQUESTCODE= 1 ;
/************************************************************************************/
    @Override
    protected void onResume() {
        super.onResume();
        // While isNeedCheck is true, permissions are re-checked every time the activity comes to
        // the front. After a denial it is cleared, so returning from the dialog or the settings
        // page does not request them again.
        if(isNeedCheck){
            checkPermissions(needPermissions);
        }
    }

    /**
     * 申请尚未授予的权限
     * @param permissions
     */
    private void checkPermissions(String... permissions) {
        // An empty list means everything is granted, and no request is made.
        List<String> needRequestPermissonList = findDeniedPermissions(permissions);
        if (null != needRequestPermissonList
                && needRequestPermissonList.size() > 0) {
            ActivityCompat.requestPermissions(this,
                    needRequestPermissonList.toArray(
                            new String[needRequestPermissonList.size()]),
                    PERMISSON_REQUESTCODE);
        }
    }

    /**
     * 获取权限集中需要申请权限的列表
     * @param permissions
     * @return
     */
    private List<String> findDeniedPermissions(String[] permissions) {
        List<String> needRequestPermissonList = new ArrayList<String>();
        for (String perm : permissions){
            // A permission is re-requested when it is not granted, and also when the platform says
            // a rationale should be shown.
            if(ContextCompat.checkSelfPermission(this,
                    perm) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.shouldShowRequestPermissionRationale(
                    this, perm)){
                needRequestPermissonList.add(perm);
            }
        }
        return needRequestPermissonList;
    }

    /**
     * 检测是否所有的权限都已经授权
     * @param grantResults
     * @return
     */
    private boolean verifyPermissions(int[] grantResults) {
        // An empty results array, which happens when the request is interrupted, falls through to
        // true, so no dialog is shown.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED){
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only the request issued by checkPermissions, with code 0, is handled here.
        if (requestCode == PERMISSON_REQUESTCODE) {
            if (!verifyPermissions(grantResults)) {
                showMissingPermissionDialog();
                isNeedCheck = false;
            }
        }
    }

    /**
     * 显示提示信息
     */
    private void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
        builder.setTitle(R.string.notifyTitle);
        builder.setMessage(R.string.notifyMsg);
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        builder.setPositiveButton(R.string.setting,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startAppSettings();
                    }
                });
        // Because the dialog cannot be dismissed, the user must either leave (cancel finishes the
        // activity) or open the settings page.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     *  启动应用的设置
     */
    private void startAppSettings() {
        Intent intent = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package:<name>" URI opens the detail settings page of this app. It is started with
        // request code 1.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, SETTING_REQUESTCODE);
    }

/***************************************************************************/

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_view);
        // init binds the views before ShowLogin fills them. CheckBox_OnClick runs after ShowLogin,
        // so the setChecked calls made while restoring state fire no listener and write nothing
        // back to aClass.
        init();
        ShowLogin();
        CheckBox_OnClick();
        test();
        // ProtectService is started on every creation of this activity.
        Intent intent = new Intent(getApplicationContext(), ProtectService.class);
        startService(intent);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);//获取屏幕信息
    }

    /**
     * 初始化以及注册按钮
     */
    private void init(){
        LoginButton = (Button)findViewById(R.id.btn_login);
        LoginButton.setOnClickListener(this);

        pass=(EditText)findViewById(R.id.et_psw);
        phcode=(EditText)findViewById(R.id.et_user_name);

        rember_btn = (CheckBox)findViewById(R.id.chebox_rem);
        auto_btn = (CheckBox)findViewById(R.id.chebox_auto);
        versionID = (TextView)findViewById(R.id.textView_version);
        progressBar = findViewById(R.id.progress_bar);
        //********************************* JPushService注册初始化  推送极光****//
        registerJPush();
        // Auto-login runs only when the saved flag is exactly "true". It starts on a background
        // thread before the fields are restored, using the saved credentials rather than the text
        // fields.
        if ("true".equals(aClass.getUserAutoLogin())){
            login2();
        }
        /**
         * 创建存放视频的路径
         */
        File file = new File(URL_REEMAN);
        if (!file.exists()) {
            // mkdirs also creates missing parent directories, and its boolean result is ignored.
            file.mkdirs();
        }
        File file2 = new File(URL_VIDEO);
        if (!file2.exists()) {
            file2.mkdirs();
        }
        versionID.setText("当前版本:"+pakage.getVersionName());
    }

    /**
     * 推送注册
     */
    private void registerJPush(){
        // The local variable shadows the field; the value is stored both in aClass and in the
        // field.
        String RegistrationID = JPushInterface.getRegistrationID(this);
        aClass.savedRegistrationID(RegistrationID);
        this.RegistrationID = RegistrationID;
    }

    //开启子线程，提交数据给服务器
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_login:
                // DataChange must come first so that userNaStr and passStr are set when the worker
                // thread builds the request body.
                DataChange();
                login();
                break;
            default:
                break;
        }
    }

    private void login() {
        // The network call runs off the main thread, and each click starts its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message_Login();
            }
        }).start();

    }

    private void login2() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message_Login2();
            }
        }).start();

    }
    /**
     * 提示登陆信息
     */
    private static final int SETTING_ERROR = 1;
    private static final int NET_WORK_ERROR = 2;
    private static final int BAD_CONNECTION = 5;
    private static final int REQUEST_IGNORE_BATTERY_CODE = 1001;

    private void Message_Login() {
        Str_msg = OkhttpUtils.okHttp_postFromParameters("sys/login", getStringId());

        // OkhttpUtils reports failure with these literal strings. Any other text is treated as
        // JSON, and a parse failure ends in NET_WORK_ERROR.
        if (Str_msg.equals("网络错误") || Str_msg.equals("读取用户信息失败")){
            mHandler.sendEmptyMessage(BAD_CONNECTION);
        } else {
            // Sent from the worker thread; mHandler delivers it to the main thread, where the
            // progress bar can be changed.
            mHandler.sendEmptyMessage(PROGRESSBAR_VISIBLE);
            try{
                JSONObject jsonObject = new JSONObject(Str_msg);
                String flag = jsonObject.optString("flag");
                // Any missing entity key throws JSONException, so the catch block shows the
                // credentials toast and hides the progress bar.
                String period = jsonObject.getJSONObject("entity").getString("period");
                String userName = jsonObject.getJSONObject("entity").getString("driverName");
                String guid = jsonObject.getJSONObject("entity").getString("guid");
                String driverID = jsonObject.getJSONObject("entity").getString("driverCode");
                String version = jsonObject.getJSONObject("entity").getString("version");
                String driverType = jsonObject.getJSONObject("entity").getString("driverType");
                updateUrl = jsonObject.getJSONObject("entity").getString("url");
                aClass.savedPeriod(period);
                aClass.savedUserName(userName);
                aClass.saveGuid(guid);
                aClass.saveDriverId(driverID);
                aClass.savedUpdateUrl(updateUrl);
                aClass.saveDriverType(driverType);
                // A flag of "0" means the login was rejected. Any other value counts as success,
                // including "" when flag is absent, since optString returns "" for missing keys.
                if (!(flag.equals("0"))){
                    // An older local version only shows the update dialog, and the user stays
                    // here. For example, local "1.2" against server "1.10" compares 2 with 10,
                    // returns -1 and sends SETTING_ERROR.
                    if (compareVersion(pakage.getVersionName(), version) < 0) {
                        mHandler.sendEmptyMessage(SETTING_ERROR);
                    } else {
                        // The driverType extra tells ChooseFunctionActivity which user type logged
                        // in, and finish removes the login screen from the back stack.
                        aClass.saveUserReLogin("true");
                        Intent main = new Intent(LoginActivity.this, ChooseFunctionActivity.class);
                        main.putExtra("driverType",driverType);
                        startActivity(main);
                        finish();
                    }
                } else {
                    mHandler.sendEmptyMessage(NET_WORK_ERROR);
                }
                // Sent on every non-exception path, including after finish() on success.
                mHandler.sendEmptyMessage(PROGRESSBAR_GONE);

            } catch (JSONException e){
                mHandler.sendEmptyMessage(NET_WORK_ERROR);
                e.printStackTrace();
                mHandler.sendEmptyMessage(PROGRESSBAR_GONE);
            }
        }
    }

    /**
     * Compares dotted versions segment by segment as numbers, a missing segment counting as 0 and
     * non-digit text in a segment being skipped: "1.0" < "1.0.1" < "1.2" < "1.10".
     */
    static int compareVersion(String local, String server) {
        // split takes a regex, so the dot must be escaped; an unescaped "." would split on every
        // character.
        String[] a = local.split("\\.");
        String[] b = server.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // The "0" prefix turns an absent or all-letter segment into zero, for example "2b"
            // becomes "02", which is 2. BigInteger avoids overflow on long digit runs.
            BigInteger x = new BigInteger("0" + (i < a.length ? a[i].replaceAll("\\D", "") : ""));
            BigInteger y = new BigInteger("0" + (i < b.length ? b[i].replaceAll("\\D", "") : ""));
            // The first differing segment decides the result. Trailing zero segments compare
            // equal, so "1.0" against "1" gives 0.
            if (x.compareTo(y) != 0) {
                return x.compareTo(y);
            }
        }
        return 0;
    }

    /**
     * The auto-login path. It uses the account and password saved in aClass, skips the version
     * check and does not save driverType, though it still passes it on as an extra.
     */
    private void Message_Login2() {
        /**
         * 再次登录使用
         */
        String response = OkhttpUtils.okHttp_postFromParameters("sys/login", "{\"mobile\":"+JSONObject.quote(aClass.getUserAccount())+",\"pwd\":"+JSONObject.quote(aClass.getPass())+",\"type\":\"0\",\"registrationId\":"+JSONObject.quote(RegistrationID)+",\"info\":"+JSONObject.quote(getSystemInfo())+"}");
        // Only "网络错误" counts as a connection failure here. "读取用户信息失败" goes on to JSON parsing and
        // ends as NET_WORK_ERROR.
        if (response.equals("网络错误")) {//读取网络信息错误
            mHandler.sendEmptyMessage(BAD_CONNECTION);
            return;
        } else {
            // Wrapping the send in runOnUiThread changes nothing about delivery, since the message
            // still reaches the main thread through mHandler.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(PROGRESSBAR_VISIBLE);
                }
            });
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            String flag = jsonObject.optString("flag");
            String period = jsonObject.getJSONObject("entity").getString("period");
            String userName = jsonObject.getJSONObject("entity").getString("driverName");
            String guid = jsonObject.getJSONObject("entity").getString("guid");
            String driverID = jsonObject.getJSONObject("entity").getString("driverCode");
            String driverType = jsonObject.getJSONObject("entity").getString("driverType");
            updateUrl = jsonObject.getJSONObject("entity").getString("url");
            aClass.savedPeriod(period);
            aClass.savedUserName(userName);
            aClass.saveGuid(guid);
            aClass.saveDriverId(driverID);
            aClass.savedUpdateUrl(updateUrl);
            // The same flag rule as in Message_Login: anything but "0" is a success.
            if (!(flag.equals("0"))){
                Intent main = new Intent(LoginActivity.this, ChooseFunctionActivity.class);
                main.putExtra("driverType",driverType);
                startActivity(main);
                finish();
            } else {
                mHandler.sendEmptyMessage(NET_WORK_ERROR);
            }
            mHandler.sendEmptyMessage(PROGRESSBAR_GONE);

        } catch (JSONException e){
            mHandler.sendEmptyMessage(NET_WORK_ERROR);
            e.printStackTrace();
            mHandler.sendEmptyMessage(PROGRESSBAR_GONE);
        }
    }

    /**
     * 数据传入aClass中
     */
    private void DataChange(){
        userNaStr = phcode.getText().toString();
        passStr = pass.getText().toString();
        // The credentials are saved whatever the remember box says. ShowLogin puts the password
        // back only when the remember flag is "true".
        aClass.saveUserAccount(userNaStr);
        aClass.savePass(passStr);
    }

    /**
     * 获取之前的记住选项，以及用户名
     */
    private void ShowLogin() {
        String userAccount = aClass.getUserAccount();
        String savedPass = aClass.getPass();
        String userRember = aClass.getUserRember();
        String userAutoLogin = aClass.getUserAutoLogin();
        // The account name is restored whenever it is non-empty, even if "remember" is off.
        if (!userAccount.equals("")) {
            phcode.setText(userAccount);
        }
        if ("true".equals(userRember)) {
            rember_btn.setChecked(true);
            if (!savedPass.equals("")) {
                pass.setText(savedPass);
            }
        } else {
            rember_btn.setChecked(false);
        }
        // Restores the checkbox only; the auto-login itself was already started from init.
        if ("true".equals(userAutoLogin)) {
            auto_btn.setChecked(true);
        } else {
            auto_btn.setChecked(false);
        }
    }

    /**
     * 按钮监测放入login中
     */
    private void CheckBox_OnClick() {
        // Each toggle is saved at once as the string "true" or "false", the exact values that init
        // and ShowLogin compare against.
        rember_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                Log.i("tag", "" + isChecked);

                if (isChecked) {
                    aClass.saveUserRember("true");

                } else {
                    aClass.saveUserRember("false");

                }
            }
        });
        auto_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                Log.i("tag", "" + isChecked);
                if (isChecked) {
                    aClass.saveUserAutoLogin("true");
                } else {
                    aClass.saveUserAutoLogin("false");
                }
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){

                // SETTING_ERROR here means the server reported a newer version, not a settings
                // problem.
                case SETTING_ERROR:
                    VersionUpdate();
                    break;
                // Used both for a flag of "0" and for malformed responses, so the user sees the
                // credentials message in either case.
                case NET_WORK_ERROR:
                    Toast.makeText(LoginActivity.this, "用户名或密码错误", Toast.LENGTH_LONG).show();
                    break;
                case PROGRESSBAR_VISIBLE:
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case PROGRESSBAR_GONE:
                    progressBar.setVisibility(View.GONE);
                    break;
                case BAD_CONNECTION:
                    Toast.makeText(LoginActivity.this,"网络连接异常 \n"
                            +"请稍后重试",Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    } ;

    /**
     * Only the positive button does anything. The null listener on "取消" just dismisses the dialog,
     * and login stays blocked until the app is updated.
     */
    private void VersionUpdate() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("版本升级")
                .setIcon(R.mipmap.ic_launcher)
                .setMessage("发现新版本！请及时更新")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startUpload();
                    }
                })
                .setNegativeButton("取消", null);
        builder.create().show();
    }

    /**
     * 打开更新地址下载新版本
     **/
    private void startUpload() {
        // Opens the URL saved from the last login's entity "url" in whatever app handles
        // ACTION_VIEW for it.
        Uri uri = Uri.parse(aClass.getUpdateUrl());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * 拼接登录请求参数
     *
     * @return 登录用的JSON字符串
     */
    public String getStringId() {
        // The push alias is set from the guid saved by an earlier login, since the current
        // response has not arrived yet; 1 is the sequence number passed to the library.
        JPushInterface.setAlias(this, 1, aClass.getGuid());
        // JSONObject.quote adds the surrounding quotes and escapes special characters, so a quote
        // or backslash in the password cannot break the JSON body. "type" is always "0".
        return "{\"mobile\":"+JSONObject.quote(userNaStr)+",\"pwd\":"+JSONObject.quote(passStr)+",\"type\":\"0\",\"registrationId\":"+JSONObject.quote(RegistrationID)+",\"info\":"+JSONObject.quote(getSystemInfo())+"}";
    }

    /**
     * Builds one readable device summary, sent as the "info" field of both login requests.
     */
    private String getSystemInfo() {
        String phoneModel = SystemUtil.getSystemModel();
        String phoneBand = SystemUtil.getDeviceBrand();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);//获取屏幕信息
        int w = dm.widthPixels;         //屏幕宽度 px
        int h = dm.heightPixels;        //屏幕高度 px
        int de = dm.densityDpi;         //屏幕密度 dpi
        float density = dm.density;     //屏幕密度 0.75/1.0/1.5
        float scaledDensity = dm.scaledDensity; //文字显示的比例 0.75/1.0/1.5
        String hardWare = Build.HARDWARE;
        String device = Build.DEVICE;
        // Build.VERSION.SDK is the API level in string form.
        String SdkInt = Build.VERSION.SDK;
        String result = "PhoneModel:"+phoneModel+"  PhoneBand:"+phoneBand+" Screen:("+w+"*"+h+") DPI:"+de+"dp   density:"+density
                +"   scaledDensity:"+scaledDensity+"   androidSDK_INT:"+SdkInt+"   HardWare:"+hardWare+"    Device:"+device+"    smallestScreenWidthDp:"+getResources().getConfiguration().smallestScreenWidthDp +"dp";
        return result;
    }

    private void test() {

    }
}
