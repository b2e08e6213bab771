package com.example.user.tms1.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.example.user.tms1.R;

/**
 * A spinner with a loading text. It cannot be cancelled by the user.
 */
public class MyProgressDialog extends Dialog {

    public MyProgressDialog(Context context) {
        super(context);
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress);
    }
}
