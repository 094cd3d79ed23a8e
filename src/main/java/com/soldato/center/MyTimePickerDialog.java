package com.soldato.center;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Build;

/**
 * A TimePickerDialog that reports the time only from its button. Before Lollipop the platform
 * dialog reported it again from onStop, so the chosen time arrived twice and closing the dialog
 * without choosing reported it too.
 */
public class MyTimePickerDialog extends TimePickerDialog {

    public MyTimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {
        super(context, callBack, hourOfDay, minute, is24HourView);
    }

    @Override
    protected void onStop() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            super.onStop();
        }
    }
}
