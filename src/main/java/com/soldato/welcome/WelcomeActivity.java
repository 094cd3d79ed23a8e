/*
 * Splash screen that plays a short animation, checks for a newer app version, then routes to the
 * update, home or login screen depending on the network type and the saved session. The end of the
 * animation starts checkUpdate, which either offers an update dialog or falls through to noUpdate.
 * noUpdate enters home directly for connection type 0 or asks the server whether the session is
 * still valid. Each decision ends by posting a message to MyHandler, which starts the chosen
 * activity and finishes this one.
 */
package com.soldato.welcome;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.soldato.R;
import com.soldato.login.LoginActivity;
import com.soldato.update.AutoUpdateActivity;
import com.soldato.update.UpdateProvider;
import com.soldato.update.model.Latest;
import com.soldato.util.DataUtil;
import com.soldato.util.SoldatoHttpResponse;
import com.soldato.util.activity.SubscribeActivity;
import com.soldato.util.activity.SoldatoHomeActivity;
import com.soldato.util.check.network.CheckNetwork;
import com.soldato.util.network.retrofit.NetworkErrorHandler;
import com.soldato.util.network.retrofit.RetrofitClient;

import java.lang.ref.WeakReference;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class WelcomeActivity extends SubscribeActivity {
    /**
     * Message codes for MyHandler; only the guide, login, auto-update and enter-directly codes
     * have cases there.
     */
    private static final int SWITCH_GUIDE_ACTIVITY = 1000;
    private static final int SWITCH_LOGIN_ACTIVITY = 1001;
    private static final int SWITCH_AUTO_LOGIN = 1002;
    private static final int SWITCH_AUTO_UPDATE = 1003;
    private static final int SWITCH_AUTO_JACCOUNT = 1004;
    private static final int SWITCH_ENTER_DIRECTLY = 1005;
    /**
     * Bundle key for the install URL, reused as the extra name handed to AutoUpdateActivity.
     */
    private static final String BUNDLE_INSTALL_URL = "install_url";

    private Handler mHandler;
    private String TAG = "WelcomeActivity";
    private ImageView imageViewWelcome = null;
    private SharedPreferences spf;
    private String isFirst;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Logs, without crashing, each disk read, disk write or network call made on the main
        // thread.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectDiskReads()
                    .detectDiskWrites()
                    .detectNetwork()   // or .detectAll() for all detectable problems
                    .penaltyLog()
                    .build());
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soldato_welcome);

        // Created on the main thread in onCreate, so its messages are handled on the main looper.
        mHandler = new MyHandler(this);

        imageViewWelcome = (ImageView) findViewById(R.id.imageViewWelcome);
        // Alpha from 1 to 1 changes nothing on screen; the 200 ms animation only supplies the
        // start and end callbacks that pace the splash.
        AlphaAnimation anima = new AlphaAnimation(1f, 1.0f);
        anima.setDuration(200);
        imageViewWelcome.startAnimation(anima);
        anima.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation arg0) {
                // Records the first launch: a missing key reads as "true" and is then replaced
                // with "false", so isFirst is "true" only on the first run with empty preferences.
                // apply updates memory at once and writes to disk in the background.
                spf = getSharedPreferences("guide_file", MODE_PRIVATE);
                isFirst = spf.getString("first_enter", "true");
                if (isFirst.equals("true")) {
                    SharedPreferences.Editor et = spf.edit();
                    et.putString("first_enter", "false");
                    et.apply();
                }
            }

            public void onAnimationRepeat(Animation arg0) {
            }

            // The update check starts only after the 200 ms splash has played.
            public void onAnimationEnd(Animation arg0) {
                checkUpdate();
            }
        });

    }

    /**
     * Asks the server about the stored session on an io thread and handles the answer on the main
     * thread. Error code 0 counts as a valid session and enters home; any other code goes to
     * login.
     */
    private void checkSessionAvailable() {
        addSubscription(RetrofitClient.getSoldatoApi()
                .checkLogin(DataUtil.getSession())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SoldatoHttpResponse>() {
                    @Override
                    public void call(SoldatoHttpResponse soldatoHttpResponse) {
                        if (soldatoHttpResponse.getError() == 0) {
                            // A zero delay still goes through the message queue, so the switch
                            // happens on a later pass of the main loop rather than inside this
                            // callback.
                            mHandler.sendEmptyMessageDelayed(SWITCH_ENTER_DIRECTLY, 0);
                        } else {
                            mHandler.sendEmptyMessageDelayed(SWITCH_LOGIN_ACTIVITY, 0);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed check is reported and, like a rejected session, goes to login.
                        NetworkErrorHandler.onError(throwable);
                        mHandler.sendEmptyMessageDelayed(SWITCH_LOGIN_ACTIVITY, 0);
                    }
                }));
    }


    /**
     * Connection type 0 goes straight home without a session check; any other type validates the
     * session first.
     */
    private void noUpdate() {
        CheckNetwork checkNetwork = new CheckNetwork();
        if (checkNetwork.getConnectionType() == 0) {
            mHandler.sendEmptyMessageDelayed(SWITCH_ENTER_DIRECTLY, 0);
        } else {
            checkSessionAvailable();
        }

    }

    /**
     * With connection type 0 no version request is made. Otherwise a latest version not above the
     * installed versionCode goes on to noUpdate, for example 42 against 42, while 43 against 42
     * shows the dialog.
     */
    private void checkUpdate() {
        CheckNetwork checkNetwork = new CheckNetwork();
        if (checkNetwork.getConnectionType() == 0) {
            noUpdate();
        } else {
            addSubscription(UpdateProvider.checkLatestVersion()
                    .subscribe(new Action1<Latest>() {
                        @Override
                        public void call(final Latest latest) {
                            // parseInt throws for a non-integer version string. RxJava's safe
                            // subscriber passes that exception to the error action below, which
                            // also ends in noUpdate.
                            if (Integer.parseInt(latest.getVersion()) <= UpdateProvider.getVersionCode(WelcomeActivity.this)) {
                                noUpdate();
                            } else {
                                // Confirming posts SWITCH_AUTO_UPDATE with the install URL.
                                // Declining or cancelling the dialog continues as if no update
                                // existed.
                                AlertDialog alertDialog = new AlertDialog.Builder(WelcomeActivity.this)
                                        .setTitle(R.string.auto_update_title)
                                        .setMessage(String.format(getString(R.string.change_log), latest.getChangelog()))
                                        .setPositiveButton(R.string.check, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Message message = mHandler.obtainMessage(SWITCH_AUTO_UPDATE);
                                                // The URL travels in the message's data Bundle,
                                                // which getData creates on demand, and MyHandler
                                                // copies it into the update intent.
                                                message.getData().putString(BUNDLE_INSTALL_URL, latest.getInstall_url());
                                                message.sendToTarget();
                                            }
                                        })
                                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                noUpdate();
                                            }
                                        })
                                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                noUpdate();
                                            }
                                        }).create();
                                alertDialog.show();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            NetworkErrorHandler.onError(throwable);
                            noUpdate();
                        }
                    }));

        }

    }

    /**
     * Static, holding the activity through a WeakReference, so queued messages do not keep a
     * finished WelcomeActivity alive. Once the activity has been collected, messages are dropped
     * without action.
     */
    private static class MyHandler extends Handler {
        WeakReference<WelcomeActivity> activityWeakReference;

        public MyHandler(WelcomeActivity activity) {
            activityWeakReference = new WeakReference<WelcomeActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Each handled case starts its target screen and finishes the splash, so Back does not
            // return to it. The guide and login codes both open LoginActivity.
            if (activityWeakReference.get() != null) {
                switch (msg.what) {
                    case SWITCH_GUIDE_ACTIVITY:
                        Intent intent = new Intent(activityWeakReference.get(), LoginActivity.class);
                        activityWeakReference.get().startActivity(intent);
                        activityWeakReference.get().finish();
                        break;

                    case SWITCH_LOGIN_ACTIVITY:
                        Intent loginIntent = new Intent(activityWeakReference.get(), LoginActivity.class);
                        activityWeakReference.get().startActivity(loginIntent);
                        activityWeakReference.get().finish();
                        break;

                    case SWITCH_AUTO_UPDATE:
                        Intent updateIntent = new Intent(activityWeakReference.get(), AutoUpdateActivity.class);
                        updateIntent.putExtra(BUNDLE_INSTALL_URL, msg.getData().getString(BUNDLE_INSTALL_URL));
                        activityWeakReference.get().startActivity(updateIntent);
                        activityWeakReference.get().finish();
                        break;

                    case SWITCH_ENTER_DIRECTLY:
                        Intent homeIntent = new Intent(activityWeakReference.get(), SoldatoHomeActivity.class);
                        activityWeakReference.get().startActivity(homeIntent);
                        activityWeakReference.get().finish();
                        break;
                }
                super.handleMessage(msg);
            }

        }
    }


}
