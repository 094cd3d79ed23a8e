/*
 * Builds the "others" tab from eight rows, each wired to a click action. The actions open
 * settings, feedback or the QR scanner, check for updates, show the version, log out, clear caches
 * or exit the app. Steps that touch stored session data run in an RxJava chain on an io thread,
 * then hand back to the main thread for navigation. These chains and the update check are
 * registered through addSubscription. The LazyFragment hook lazyload is left empty, so all setup
 * happens in onCreateView.
 */
package com.soldato.others;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.soldato.R;
import com.soldato.login.LoginActivity;
import com.soldato.qrcode.scanqrcode.QRCaptureActivity;
import com.soldato.setting.SettingsActivity;
import com.soldato.update.UpdateProvider;
import com.soldato.update.model.Latest;
import com.soldato.util.DataUtil;
import com.soldato.util.Logger;
import com.soldato.util.alarm_collection.SoldatoAlarm;
import com.soldato.util.alarm_collection.SoldatoAlarmProvider;
import com.soldato.util.alarm_collection.SoldatoCollectionProvider;
import com.soldato.util.network.retrofit.NetworkErrorHandler;
import com.soldato.util.object.act.SoldatoActAlarmInfo;
import com.soldato.util.photoview.LazyFragment;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class OthersIndexFragment extends LazyFragment {
    /**
     * Factory with an empty argument bundle; the fragment never reads any arguments.
     */
    public static OthersIndexFragment newInstance() {
        OthersIndexFragment fragment = new OthersIndexFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.i("others oncreateview");
        View rootView = inflater.inflate(R.layout.fragment_others_index, container, false);
        // All click handlers are attached here each time the view is created.
        initButtons(rootView);
        return rootView;
    }

    /**
     * Empty: nothing is put off until the tab becomes visible.
     */
    @Override
    protected void lazyload() {

    }

    // 初始化按钮
    private void initButtons(View mainView) {
        RelativeLayout settings = (RelativeLayout)mainView.findViewById(R.id.layout_settings);
        RelativeLayout checkUpdate = (RelativeLayout)mainView.findViewById(R.id.layout_check_update);
        RelativeLayout feedBack = (RelativeLayout)mainView.findViewById(R.id.layout_feed_back);
        RelativeLayout appInfo = (RelativeLayout)mainView.findViewById(R.id.layout_app_info);
        RelativeLayout scanQrcode = (RelativeLayout)mainView.findViewById(R.id.layout_scan_qrcode);
        RelativeLayout logOut = (RelativeLayout)mainView.findViewById(R.id.layout_log_out);
        RelativeLayout clearCache = (RelativeLayout)mainView.findViewById(R.id.layout_clear_cache);
        RelativeLayout exit = (RelativeLayout)mainView.findViewById(R.id.layout_exit);

        // The settings and feedback rows open their Activities, with the fragment's host as the
        // context.
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SettingsActivity.class);
                startActivity(intent);
            }
        });

        checkUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fetched version info goes to UpdateProvider.compareVersion, built with the
                // host Activity. Errors while fetching go to basicErrorHandler.
                addSubscription(UpdateProvider.checkLatestVersion().subscribe(new Action1<Latest>() {
                    @Override
                    public void call(Latest latest) {
                        new UpdateProvider(getActivity()).compareVersion(latest);
                    }
                },NetworkErrorHandler.basicErrorHandler));
            }
        });

        feedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FeedBackActivity.class);
                startActivity(intent);
            }
        });

        appInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wrapper applies DialogTheme to the dialog. The "确认" button has no listener,
                // so it only dismisses the dialog, and touches outside it are ignored.
                ContextThemeWrapper themedContext = new ContextThemeWrapper(OthersIndexFragment.this.getActivity(),
                        R.style.DialogTheme);
                AlertDialog dialog = new AlertDialog.Builder(themedContext).setPositiveButton("确认",null).create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.setIcon(R.drawable.ic_launcher);
                dialog.setTitle(R.string.app_name);
                // The message is the soldato_version_now text followed directly by the version
                // name, with no separator.
                dialog.setMessage(OthersIndexFragment.this.getString(R.string.soldato_version_now)+ DataUtil.getVersionName());
                dialog.show();
            }
        });

        scanQrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(OthersIndexFragment.this.getActivity(), QRCaptureActivity.class);
                // CLEAR_TOP: if a QRCaptureActivity is already in the task, the activities above
                // it are closed, so no second copy is stacked on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        logOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The single placeholder item only carries the clearing step onto an io thread.
                // The main-thread subscriber then opens LoginActivity and finishes the host
                // Activity, so Back does not return here.
                addSubscription(Observable.just(new Object()).doOnNext(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // Session and user info are cleared, but login info is kept, unlike in the
                        // exit action below.
                        DataUtil.clearSession();
                        DataUtil.clearUserInfo();
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                        new Action1<Object>() {
                            @Override
                            public void call(Object o) {
                                // Runs on the main thread after the clearing step has finished,
                                // because observeOn moves the item there.
                                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                                startActivity(loginIntent);
                                getActivity().finish();
                            }
                        }
                ));

            }
        });

        clearCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OthersIndexFragment.this.clearCache();
            }
        });

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A plain AlertDialog on the host Activity, not the themed wrapper used for app
                // info. "取消" only closes it.
                new AlertDialog.Builder(OthersIndexFragment.this.getActivity()).setMessage("确定要退出吗?")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("退出",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Runs only after the user confirms, with the same pattern as
                                // logout: clear on io, then act on the main thread.
                                addSubscription(Observable.just(new Object()).doOnNext(new Action1<Object>() {
                                    @Override
                                    public void call(Object o) {
                                        DataUtil.clearSession();
                                        // Exiting also clears login info, which logging out leaves
                                        // in place.
                                        DataUtil.clearLoginInfo();
                                        DataUtil.clearUserInfo();
                                    }
                                }) .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Action1<Object>() {
                                    @Override
                                    public void call(Object o) {
                                        Intent intent = new Intent();
                                        // The "finish" broadcast reaches any receiver registered
                                        // for that action; the fragment does not finish its own
                                        // Activity here.
                                        intent.setAction("finish");
                                        OthersIndexFragment.this.getActivity().sendBroadcast(intent);
                                    }
                                }));
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Shows a dialog that offers three separate clean-ups, one per button. It returns true in
     * every case, and the caller ignores the result.
     */
    private boolean clearCache() {
        // Final, so that each button listener can dismiss it.
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_list_text_button);
        dialog.setTitle(getString(R.string.clear_cache_select));

        Button btn_clr_cache_img = (Button) dialog.findViewById(R.id.button1);
        Button btn_clr_cache_collect = (Button) dialog.findViewById(R.id.button2);
        Button btn_clr_cache_ring = (Button) dialog.findViewById(R.id.button3);

        // The buttons of the shared dialog layout are forced visible, so all three appear.
        btn_clr_cache_img.setVisibility(View.VISIBLE);
        btn_clr_cache_collect.setVisibility(View.VISIBLE);
        btn_clr_cache_ring.setVisibility(View.VISIBLE);

        btn_clr_cache_img.setText("清除图片缓存");
        btn_clr_cache_collect.setText("清空收藏夹");
        btn_clr_cache_ring.setText("取消所有提醒");

        btn_clr_cache_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                        OthersIndexFragment.this.getActivity()).build();
                // init gives the singleton a default configuration built from the Activity before
                // its disk and memory caches are cleared.
                ImageLoader.getInstance().init(config);
                ImageLoader.getInstance().clearDiscCache();
                ImageLoader.getInstance().clearMemoryCache();
                Toast.makeText(OthersIndexFragment.this.getActivity(), R.string.clear_cache_complete_image, Toast.LENGTH_SHORT).show();
                // Each action ends by dismissing the dialog.
                dialog.dismiss();
            }
        });
        btn_clr_cache_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoldatoCollectionProvider collectionProvider = new SoldatoCollectionProvider(
                        OthersIndexFragment.this.getActivity());
                // Empties the collection store in one call, and the toast follows without checking
                // any result.
                collectionProvider.deleteAll();
                Toast.makeText(OthersIndexFragment.this.getActivity(), R.string.clear_cache_complete_collect, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        btn_clr_cache_ring.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoldatoAlarmProvider alarmProvider = new SoldatoAlarmProvider(
                        OthersIndexFragment.this.getActivity());
                // Cancels the scheduled alarm of every stored reminder, so none of them rings.
                SoldatoAlarm soldatoAlarm = new SoldatoAlarm(OthersIndexFragment.this.getActivity());
                // getRing must be read before deleteAll, because the activity ids needed to cancel
                // each alarm come from the stored records that deleteAll removes.
                for (SoldatoActAlarmInfo ring : alarmProvider.getRing()) {
                    soldatoAlarm.deleteAlarm(ring.getActId());
                }
                alarmProvider.deleteAll();
                Toast.makeText(OthersIndexFragment.this.getActivity(), R.string.clear_cache_complete_ring, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });

        dialog.show();

        return true;
    }
}
