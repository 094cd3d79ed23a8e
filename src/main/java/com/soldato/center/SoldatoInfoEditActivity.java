/*
 * Lets the signed-in user edit their nickname, real name and student number, and change their
 * password, all on one screen. onCreate binds the views. initData then loads the stored UserInfo
 * on an io thread and fills the three profile fields on the main thread. Each save button builds a
 * SoldatoHttpClient with form pairs and sends it through the shared postRequest function on io,
 * handles the reply on the main thread, and registers the pipeline with addSubscription. A
 * successful profile save sets RESULT_OK and closes the screen, while a password change keeps the
 * screen open and clears its three fields.
 */
package com.soldato.center;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.soldato.R;
import com.soldato.util.DataUtil;
import com.soldato.util.SoldatoHttpClient;
import com.soldato.util.SoldatoHttpResponse;
import com.soldato.util.activity.SubscribeActivity;
import com.soldato.util.network.retrofit.NetworkErrorHandler;
import com.soldato.util.object.user.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 更改用户信息
 */
public class SoldatoInfoEditActivity extends SubscribeActivity {


    private EditText editTextName;    //昵称
    private EditText editTextRealName;//真实姓名
    private EditText editTextStudentNumber; //学号
    private Button buttonPersonalInfo;   //保存更改
    private EditText passwordOld;
    private EditText passwordNew;
    private EditText passwordConfirm;
    private Button buttonPassword;
    /**
     * Written by the io-thread step of initData and read in its main-thread step; doOnNext runs
     * before the subscriber for the same item, so the read sees the loaded value.
     */
    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soldato_info_edit);
        editTextName = (EditText) findViewById(R.id.editTextName);
        editTextRealName = (EditText) findViewById(R.id.editTextRealName);
        editTextStudentNumber = (EditText) findViewById(R.id.editTextStudentNumber);
        buttonPersonalInfo = (Button) findViewById(R.id.buttonSavePersonalInfo);
        passwordOld = (EditText) findViewById(R.id.editTextOldPassword);
        passwordNew = (EditText) findViewById(R.id.editTextNewPassword);
        passwordConfirm = (EditText) findViewById(R.id.editTextConfirmPassword);
        buttonPassword = (Button) findViewById(R.id.buttonSavePassword);

        // These three run after every findViewById above because they use the bound fields;
        // initActionBar also needs the toolbar from the layout set just before.
        initActionBar();
        initData();
        initListener();
    }


    //初始化获取用户数据
    private void initData() {
        //原个人信息
        addSubscription(
                Observable.just(new Object())
                        .doOnNext(new Action1<Object>() {
                            @Override
                            public void call(Object o) {
                                // Runs on the io thread because subscribeOn below applies to the
                                // whole chain, keeping the stored-data read off the main thread.
                                userInfo = DataUtil.getUserInfo();
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Object>() {
                            @Override
                            public void call(Object o) {
                                // Runs on the main thread because of observeOn, which is needed
                                // before touching the EditTexts.
                                editTextName.setText(userInfo.getUserName());
                                editTextRealName.setText(userInfo.getRealName());
                                editTextStudentNumber.setText(userInfo.getStudentNumber());
                            }
                        })
        );


    }



    /**
     * Sends the client's form with the session and returns the reply. No reply becomes an error
     * without a message, which the error handler shows as a lost connection.
     */
    private final Func1<SoldatoHttpClient, SoldatoHttpResponse> postRequest = new Func1<SoldatoHttpClient, SoldatoHttpResponse>() {
        @Override
        public SoldatoHttpResponse call(SoldatoHttpClient client) {
            SoldatoHttpResponse response = client.post(true, SoldatoHttpResponse.class);
            if (response == null) {
                // The exception reaches the subscriber's error handler instead of its success
                // callback, so neither reply handler below ever receives a null response.
                throw new RuntimeException();
            }
            return response;
        }
    };

    //监听
    private void initListener() {
        buttonPersonalInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//保存更改
                String user_name = editTextName.getText().toString();
                String real_name = editTextRealName.getText().toString();
                String student_number = editTextStudentNumber.getText().toString();
                List<NameValuePair> pairs = new ArrayList<>();
                // JSONObject escapes the user-entered values
                JSONObject profile = new JSONObject();
                // The keys are fixed and the values are strings, so put has nothing here to
                // reject; the catch only satisfies the checked exception.
                try {
                    profile.put("user_name", user_name);
                    profile.put("real_name", real_name);
                    profile.put("student_number", student_number);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The three fields travel as one form field named profile whose value is the JSON
                // text, for example an object with user_name, real_name and student_number set to
                // what was typed.
                String postValue = profile.toString();
                pairs.add(new BasicNameValuePair("profile", postValue));
                SoldatoHttpClient client = new SoldatoHttpClient(getString(R.string.WebServerHost) + getString(R.string.url_change_personal_info), pairs);
                // The request runs on the io thread and its reply is handled on the main thread.
                addSubscription(Observable.just(client)
                        .map(postRequest)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<SoldatoHttpResponse>() {
                            @Override
                            public void call(SoldatoHttpResponse response) {
                                // An error code of 0 is success, and only then is RESULT_OK set
                                // for the caller; any other code replaces the server message with
                                // the local failure text.
                                if (response.getError() == 0) {
                                    setResult(RESULT_OK);
                                } else {
                                    response.setMsg(getString(R.string.center_edit_toast_info_false));
                                }
                                Toast.makeText(SoldatoInfoEditActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
                                // The screen closes whether the save worked or not; the toast
                                // stays visible after the activity is gone.
                                finish();
                            }
                        }, NetworkErrorHandler.basicErrorHandler));
            }
        });
        buttonPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//更改密码
                String oldPassword = passwordOld.getText().toString();
                String newPassword = passwordNew.getText().toString();
                String confirmPassword = passwordConfirm.getText().toString();
                // Checks run in this order: any empty field, then new and confirm differing, then
                // length, then all digits; only input that passes all four is sent. A field
                // holding only spaces does not count as empty here.
                if (oldPassword.equals("") || newPassword.equals("") || confirmPassword.equals("")) {
                    Toast.makeText(SoldatoInfoEditActivity.this, getString(R.string.center_edit_toast_empty), Toast.LENGTH_SHORT).show();
                } else if (!newPassword.equals(confirmPassword)) {
                    Toast.makeText(SoldatoInfoEditActivity.this, "密码不一致", Toast.LENGTH_SHORT).show();
                } else {
                    // The pattern counts characters, so lengths 6 to 16 inclusive pass. Example:
                    // "abc12" (5 characters) gets the length toast, "123456" passes length but
                    // fails the digit check below, and "abc123" is sent.
                    Pattern p = Pattern.compile("^.{6,16}$");
                    Matcher matcher = p.matcher(newPassword);
                    if (matcher.find()) {
                        Pattern p1 = Pattern.compile("^\\d+$");
                        Matcher matcher1 = p1.matcher(newPassword);
                        if (matcher1.find()) {
                            Toast.makeText(SoldatoInfoEditActivity.this, "密码不能为纯数字", Toast.LENGTH_SHORT).show();
                        } else {
                            List<NameValuePair> pairs = new ArrayList<>();
                            pairs.add(new BasicNameValuePair("old_pwd", oldPassword));
                            pairs.add(new BasicNameValuePair("new_pwd", newPassword));
                            // The confirm value is sent as well, even though it has already been
                            // compared to the new password above.
                            pairs.add(new BasicNameValuePair("new_pwd_confirm", confirmPassword));
                            SoldatoHttpClient client = new SoldatoHttpClient(getString(R.string.WebServerHost) + getString(R.string.url_change_password), pairs);
                            // Sent on the io thread like the profile save; the reply comes back on
                            // the main thread.
                            addSubscription(Observable.just(client)
                                    .map(postRequest)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action1<SoldatoHttpResponse>() {
                                        @Override
                                        public void call(SoldatoHttpResponse response) {
                                            // Success and failure both show the reply's own
                                            // message; unlike the profile save, no local text
                                            // replaces it and the screen stays open.
                                            if (response.getError() == 0) {
                                            } else {
                                                response.setMsg(response.getMsg());
                                            }
                                            Toast.makeText(SoldatoInfoEditActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
                                            // All three fields are cleared after any reply, so a
                                            // retry starts from empty input.
                                            passwordOld.setText("");
                                            passwordNew.setText("");
                                            passwordConfirm.setText("");
                                        }
                                    }, NetworkErrorHandler.basicErrorHandler));
                        }
                    } else {
                        Toast.makeText(SoldatoInfoEditActivity.this, "密码长度错误", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
    }

    private void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitle(R.string.title_activity_soldato_info_edit);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.soldato_actdetail_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing here sets no result, so the caller gets RESULT_OK only from a successful
                // profile save.
                finish();
            }
        });
    }
}
