package com.example.user.tms1.utils;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class DialogUtil {
    public static AlertDialog showNormalDialog(Context context, String title, String message, String positiveText, DialogInterface.OnClickListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, listener)
                .create();
        dialog.show();
        return dialog;
    }
}
