package com.soldato.center;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;

/**
 * A DatePickerDialog that reports the date only from its button. Before Lollipop the platform
 * dialog reported it again from onStop, so the chosen date arrived twice and closing the dialog
 * without choosing reported it too.
 */
public class MyDatePickerDialog extends DatePickerDialog {

    public MyDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        super(context, callBack, year, monthOfYear, dayOfMonth);
    }

    @Override
    protected void onStop() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            super.onStop();
        }
    }
}
