package com.soldato.setting;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.soldato.R;

/**
 * Reminder notification settings, kept in the default SharedPreferences that
 * SoldatoAlarmReceiver reads.
 */
public class SettingsActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_notification);
    }
}
