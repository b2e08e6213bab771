package com.example.user.tms1.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.user.tms1.R;

/**
 * A message with confirm and cancel buttons. The buttons only call the ConfirmCallBack; callers
 * dismiss the dialog themselves.
 */
public class ConfirmDialog extends Dialog {
    private String message;
    private ConfirmCallBack confirmCallBack;

    public ConfirmDialog(Context context) {
        this(context, "确定关闭所选任务?");
    }

    public ConfirmDialog(Context context, String message) {
        super(context);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        ((TextView) findViewById(R.id.confirm_message_tv)).setText(message);
        findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmCallBack.onConfirm();
            }
        });
        findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmCallBack.onCancel();
            }
        });
    }

    public void setConfirmCallBack(ConfirmCallBack confirmCallBack) {
        this.confirmCallBack = confirmCallBack;
    }

    public interface ConfirmCallBack {
        void onConfirm();

        void onCancel();
    }
}
