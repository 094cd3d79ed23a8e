/*
 * Checks for a newer build of the app. checkLatestVersion fetches the latest-version record
 * through RetrofitClient. A subscriber then passes that record to compareVersion, which compares
 * it with the installed versionCode. When the record is not newer it toasts; otherwise it shows a
 * dialog whose confirm button opens AutoUpdateActivity with the install URL.
 */
package com.soldato.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.soldato.R;
import com.soldato.update.model.Latest;
import com.soldato.util.network.retrofit.RetrofitClient;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Asks fir.im for the latest build and offers it when it is newer than the installed one.
 */
public class UpdateProvider {
    /**
     * Sent with API_TOKEN as the two arguments of the latestVersion request.
     */
    private static final String APP_ID = "YOUR_FIR_APP_ID";
    private static final String API_TOKEN = "YOUR_FIR_API_TOKEN";

    private Context context;

    public UpdateProvider(Context context) {
        this.context = context;
    }

    /**
     * Delivers on the main thread, so subscribers may show dialogs directly.
     */
    public static Observable<Latest> checkLatestVersion() {
        // The request runs on the io scheduler.
        return RetrofitClient.getSoldatoApi().latestVersion(APP_ID, API_TOKEN)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static int getVersionCode(Context context) {
        try {
            // Reads the versionCode of this app's installed package, or 0 if the package is not
            // found.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public void compareVersion(final Latest latest) {
        // The remote version must be an integer string, otherwise parseInt throws
        // NumberFormatException. A remote "12" against an installed 12 counts as up to date.
        if (Integer.parseInt(latest.getVersion()) <= getVersionCode(context)) {
            Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show();
            return;
        }
        // The context passed to the constructor must be able to host a dialog, such as an
        // activity.
        new AlertDialog.Builder(context)
                .setTitle(R.string.auto_update_title)
                .setMessage(String.format(context.getString(R.string.change_log), latest.getChangelog()))
                .setPositiveButton(R.string.check, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(context, AutoUpdateActivity.class);
                        // AutoUpdateActivity reads this extra under the same key.
                        intent.putExtra("install_url", latest.getInstall_url());
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
