/*
 * Changes the user's password: the old password typed must equal the one stored through
 * AccessClass and the two new entries must match before anything is sent. The request runs on a
 * new thread, and its outcome is passed as a message code to mHandler, which shows toasts and
 * closes the screen. After a success reply the new password is also saved locally. The back button
 * and the action bar's up arrow both just finish the screen.
 */
package com.example.user.tms1.UI;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.example.user.tms1.R;
import com.example.user.tms1.utils.AccessClass;
import com.example.user.tms1.utils.OkhttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPassWordActivity extends AppCompatActivity implements View.OnClickListener {
    private Button EnterBtn;
    private EditText oldpass, newpass, newpass2;
    /**
     * Filled on the main thread in DataChange and read later by the worker thread in
     * Message_ChangePass.
     */
    private String Str_oldpass, Str_newpass;
    /**
     * Initialised with the activity as context while the object is being constructed, before
     * onCreate runs.
     */
    public AccessClass aClass = new AccessClass(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_password);
        init();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_enter) {
            DataChange();
        }
        if(v.getId()==R.id.btn_Back){
            this.finish();
        }
    }

    private void init() {
        EnterBtn = findViewById(R.id.btn_enter);
        EnterBtn.setOnClickListener(this);
        oldpass = findViewById(R.id.oldpass);
        newpass = findViewById(R.id.newpass);
        newpass2 = findViewById(R.id.agennewpass);
        findViewById(R.id.btn_Back).setOnClickListener(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * If either check fails, message 3 is sent, so a wrong old password and mismatched new entries
     * show the same toast.
     */
    private void DataChange() {
        Str_oldpass = oldpass.getText().toString();
        Str_newpass = newpass.getText().toString();
        String Str_newpass2 = newpass2.getText().toString();
        String pass = aClass.getPass();
        boolean isPass = Str_oldpass.equals(pass);
        boolean isUpPass = Str_newpass.equals(Str_newpass2);
        if (isPass && isUpPass) {
            sendmsg();
        } else {
            mHandler.sendEmptyMessage(3);
        }
    }
    private void sendmsg() {
        // The network call blocks, so it runs on a separate thread rather than the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message_ChangePass();
            }
        }).start();
    }

    private void Message_ChangePass(){
        String url = "sys/changePWD";
        // the password is user input, so it is quoted and escaped as a JSON string
        String Requsets =
                "{\"mobile\":\"" + aClass.getUserAccount() +
                        "\",\"guid\":\"" + aClass.getGuid() +
                        "\",\"pwd\":" + JSONObject.quote(Str_newpass) +
                        "}";
        // The call returns the response body as a string on this worker thread.
        String response = OkhttpUtils.okHttp_postFromParameters(url, Requsets);
        try {
            JSONObject jsonObject = new JSONObject(response);
            String flag = jsonObject.optString("flag");
            // Any flag other than "0" counts as success, including a missing flag, for which
            // optString returns an empty string; a body that is not JSON only prints a stack
            // trace, so no toast appears.
            if (!flag.equals("0")) {
                aClass.savePass(Str_newpass);
                mHandler.sendEmptyMessage(1);
                Log.e("TS", "修改成功");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Created with the no-argument constructor while the activity is built, so it is bound to the
     * main looper and its toasts run on the UI thread; code 1 means success and code 3 a failed
     * local check.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    CloseView();
                    Toast.makeText(FragmentPassWordActivity.this, "修改成功", Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    Toast.makeText(FragmentPassWordActivity.this, "用户名或密码错误", Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    Toast.makeText(FragmentPassWordActivity.this, "原密码错误", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // android.R.id.home is the up arrow enabled in init.
        if (menuItem.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
    }

    private void CloseView() {
        this.finish();
    }
}
