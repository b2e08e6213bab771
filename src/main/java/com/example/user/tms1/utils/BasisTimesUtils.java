package com.example.user.tms1.utils;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.widget.DatePicker;

public class BasisTimesUtils {

    public interface OnDatePickerListener {
        /**
         * month is 1-based.
         */
        void onConfirm(int year, int month, int day);

        void onCancel();
    }

    /**
     * Shows a date picker preset to year, month (1-based) and day.
     */
    public static MyDatePickerDialog showDatePickerDialog(Context context, boolean isCancelable, String title, int year, int month, int day, final OnDatePickerListener listener) {
        MyDatePickerDialog dialog = new MyDatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int y, int m, int d) {
                listener.onConfirm(y, m + 1, d);
            }
        }, year, month - 1, day);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                listener.onCancel();
            }
        });
        dialog.setCancelable(isCancelable);
        dialog.setTitle(title);
        dialog.show();
        return dialog;
    }

    public static class MyDatePickerDialog extends DatePickerDialog {
        public MyDatePickerDialog(Context context, OnDateSetListener listener, int year, int month, int day) {
            super(context, android.R.style.Theme_Holo_Light_Dialog, listener, year, month, day);
        }

        /**
         * Hides the day column, so only a year and a month are picked.
         */
        public MyDatePickerDialog setDayGone() {
            View day = getDatePicker().findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
            if (day != null) {
                day.setVisibility(View.GONE);
            }
            return this;
        }
    }
}
