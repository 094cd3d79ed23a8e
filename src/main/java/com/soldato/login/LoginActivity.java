/*
 * Shows the password login screen and routes to password retrieval, registration and jAccount
 * login. On creation it clears the cached session and user info on a background thread, then
 * refills the saved user name and wires the listeners on the main thread. Pressing login saves the
 * account name and starts LoginAsyncTask. That task posts the credentials, builds the session from
 * the first returned cookie, fetches the profile and opens the home screen. The push service is
 * initialised every time the screen is created.
 */
package com.soldato.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldato.R;
import com.soldato.center.UserProfileResponse;
import com.soldato.login.passwordretrieve.PasswordRetrieveFirst;
import com.soldato.login.register.RegisterPhoneFirstActivity;
import com.soldato.message.SoldatoMessage;
import com.soldato.message.push.SoldatoPushService;
import com.soldato.util.DataUtil;
import com.soldato.util.ToastUtils;
import com.soldato.util.SoldatoHttpClient;
import com.soldato.util.SoldatoHttpResponse;
import com.soldato.util.activity.SubscribeActivity;
import com.soldato.util.activity.SoldatoHomeActivity;
import com.soldato.util.check.network.CheckNetwork;
import com.soldato.util.network.retrofit.NetworkErrorHandler;
import com.soldato.util.network.retrofit.RetrofitClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.cookie.Cookie;
import org.apache.http.message.BasicNameValuePair;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class LoginActivity extends SubscribeActivity {
	private String TAG = "LoginActivity";
	private EditText editTextUserAccount;
	private EditText editTextUserPassword;
	private Button buttonLogin;
	private TextView buttonPasswordRetrieve;
	private TextView textViewRegister;
	private Button buttonJaccount;
	/**
	 * Set from the saved preference and from the form when login is pressed. login() reads these
	 * on its background thread.
	 */
	private String userAccount = null;
	private String userPassword = null;
	private Toast toast;
	private ProgressDialog progressDialog;
	private ImageView ivClearUserAccountText;
	private ImageView ivClearUserPasswordText;
	/**
	 * Written by LoginAsyncTask.login as "<session_name>=<cookie value>", the same pair form that
	 * jAccount login stores.
	 */
	private String sessionId = null;
	private CheckNetwork checkNetwork;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Logs disk and network access made on the main thread. penaltyLog only writes a log
        // entry, so violations do not crash the app.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectDiskReads()
                    .detectDiskWrites()
                    .detectNetwork()
                    .penaltyLog()
                    .build());
        }
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_soldato_login);
		//在登录页面，我们要把缓存里的东西清掉

		checkNetwork = new CheckNetwork();
		// Session and user info are cleared on the io scheduler. The follow-up runs on the main
		// thread only after onCreate returns, so initView below has already bound the views used
		// by fillUserInfoFromPref and addListener.
		addSubscription(Observable.just(0)
				.doOnNext(new Action1<Integer>() {
					@Override
					public void call(Integer integer) {
						DataUtil.clearSession();
						DataUtil.clearUserInfo();
					}
				})
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Action1<Integer>() {
						@Override
						public void call(Integer integer) {
							//“已保存的用户名”不需要清除
							fillUserInfoFromPref();
							addListener();
						}
					})
		);
		initView();
		// Runs on every creation of this screen, independent of the cache clearing above.
		SoldatoPushService soldatoPushService=new SoldatoPushService(this);
		soldatoPushService.initPushService();
	}

	private void initView() {
		editTextUserAccount = (AutoCompleteTextView) findViewById(R.id.editTextUserAccount);
		editTextUserPassword = (EditText) findViewById(R.id.editTextUserPassword);

		buttonLogin = (Button) findViewById(R.id.buttonLogin);
		buttonPasswordRetrieve = (TextView) findViewById(R.id.buttonTour);
        textViewRegister = (TextView) findViewById(R.id.textViewRegister);
        buttonJaccount = (Button) findViewById(R.id.buttonJaccount);
		//用户名密码的右侧清除按钮
		ivClearUserAccountText = (ImageView) findViewById(R.id.ivClearUserAccountText);
		ivClearUserPasswordText = (ImageView) findViewById(R.id.ivClearUserPasswordText);
		ivClearUserAccountText.setVisibility(View.GONE);
		ivClearUserPasswordText.setVisibility(View.GONE);
	}

	private void fillUserInfoFromPref() {
		// The empty default means userAccount is never null here, so the equals check below is
		// reliable.
		userAccount = DataUtil.getSpfString("user_account", "key_user_account_soldato_username", "");
		editTextUserAccount.setText(userAccount);
		// The clear icon starts hidden in initView and is shown only when a saved name was filled
		// in.
		if (!userAccount.equals("")) {
			ivClearUserAccountText.setVisibility(View.VISIBLE);
		}

	}

	private void addListener() {
		// Both callbacks toggle the clear icon. beforeTextChanged sees the old text and
		// onTextChanged sees the new text, so the final state follows the new text. For example,
		// deleting the last character of "a" shows the icon, then hides it.
		editTextUserAccount.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if(editTextUserAccount.getText().length() == 0) {
					ivClearUserAccountText.setVisibility(View.GONE);
				} else {
					ivClearUserAccountText.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(editTextUserAccount.getText().length() == 0) {
					ivClearUserAccountText.setVisibility(View.GONE);
				} else {
					ivClearUserAccountText.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		ivClearUserAccountText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires the watcher above, which hides the icon.
				editTextUserAccount.setText("");
			}
		});
		editTextUserPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if(editTextUserPassword.getText().length() == 0) {
					ivClearUserPasswordText.setVisibility(View.GONE);
				} else {
					ivClearUserPasswordText.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(editTextUserPassword.getText().length() == 0) {
					ivClearUserPasswordText.setVisibility(View.GONE);
				} else {
					ivClearUserPasswordText.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		ivClearUserPasswordText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editTextUserPassword.setText("");
			}
		});
		buttonLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Login runs only when both fields are non-empty. Whitespace-only input counts as
				// non-empty.
				if(!(editTextUserAccount.getText().toString().equals("") || (editTextUserPassword.getText().toString().equals("")))) {
					// The account name is saved before the request and read back, so it is
					// remembered even if the login fails.
					DataUtil.setSpfString("user_account", "key_user_account_soldato_username", editTextUserAccount.getText().toString());
					userAccount = DataUtil.getSpfString("user_account", "key_user_account_soldato_username", "");
					userPassword = editTextUserPassword.getText().toString();
					// The constructor keeps only the dialog argument, which is replaced in
					// onPreExecute.
					LoginAsyncTask loginAsyncTask = new LoginAsyncTask(progressDialog, toast);
					loginAsyncTask.execute();
					 
				} else {
					ToastUtils.showShort(getResources().getString(R.string.login_wrong1_empty));
				}
				
			}
		});
		buttonPasswordRetrieve.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//密码找回
				//必须能联网了才能找回,所以必须验证能联网
                if(checkNetwork.getConnectionType()==0){
                    ToastUtils.showShort(getResources().getString(R.string.network_disconnected));
                }else {
                    Intent intent = new Intent(LoginActivity.this, PasswordRetrieveFirst.class);
                    startActivity(intent);
                }
			}
		});
        textViewRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent register_intent = new Intent();
                register_intent.setClass(LoginActivity.this, RegisterPhoneFirstActivity.class);
                startActivity(register_intent);
            }
        });
        buttonJaccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkNetwork.getConnectionType()==0){
                    ToastUtils.showShort(getResources().getString(R.string.network_disconnected));
                }else {
                    Intent intentJaccount = new Intent();
                    intentJaccount.setClass(LoginActivity.this, JaccountLoginActivity.class);
                    startActivity(intentJaccount);
                    // This screen finishes here, so the jAccount screen either goes on to the home
                    // screen or simply closes.
                    finish();
                }
            }
        });


	}

	/**
	 * Runs login() off the main thread. The dialog, toasts and navigation happen in the
	 * main-thread callbacks.
	 */
	class LoginAsyncTask extends AsyncTask<Integer, Integer, Boolean> {
		private ProgressDialog progressDialog;

		public LoginAsyncTask(ProgressDialog pd, Toast t) {
			this.progressDialog=pd;
		}
		
		@Override
		protected Boolean doInBackground(Integer... params) {
			return login();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			//dialog消失
			progressDialog.dismiss();
			// Success means a cookie came back and the server reported error 0. Polling starts
			// before the profile request.
			if(result) {
                ToastUtils.showShort(getResources().getString(R.string.login_succeed));
				SoldatoMessage soldatoMessage = new SoldatoMessage(LoginActivity.this.getApplicationContext());
				soldatoMessage.startPollingService();
                // Uses the session that login() just stored. The home screen opens only after the
                // profile arrives. On error, this code leaves the login screen open.
                addSubscription(RetrofitClient.getSoldatoApi().getProfile(DataUtil.getSession())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<UserProfileResponse>() {
                        @Override
                        public void call(UserProfileResponse userProfileResponse) {
                            DataUtil.setUserInfo(userProfileResponse.getUserProfile());
                            Intent intent = new Intent(LoginActivity.this, SoldatoHomeActivity.class);
                            startActivity(intent);
                            LoginActivity.this.finish();
                        }
                    }, NetworkErrorHandler.basicErrorHandler));
			} else {
                // A failed login is reported as wrong credentials when a connection exists, and as
                // a network problem when it does not.
                if(checkNetwork.getConnectionType()!=0){
                    ToastUtils.showShort(getResources().getString(R.string.login_wrong2_wrong));
                }else{
                    ToastUtils.showShort(getResources().getString(R.string.network_disconnected));
                }
			}
		}

		@Override
		protected void onPreExecute() {
			// Created here rather than taken from the constructor, so onPostExecute can always
			// dismiss it.
			progressDialog = new ProgressDialog(LoginActivity.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);//圈圈进度条
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);//设置能否被取消
			progressDialog.setMessage(LoginActivity.this.getString(R.string.login_loading));
			progressDialog.show();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			progressDialog.setProgress(values[0]);
		}
		
		/**
		 * Posts the form fields to WebServerHost plus url_login and reads the cookies the client
		 * collected.
		 */
		public boolean login() {
			boolean letMeIn = false;
			List<NameValuePair> login_data = new ArrayList<NameValuePair>();
			login_data.add(new BasicNameValuePair("user_name", userAccount));
			login_data.add(new BasicNameValuePair("password",userPassword));
			login_data.add(new BasicNameValuePair("DEVICE_ID", DataUtil.getDeviceId()));
			login_data.add(new BasicNameValuePair("APP_ID","YOUR_APP_ID"));
			login_data.add(new BasicNameValuePair("APP_KEY","YOUR_APP_KEY"));
			login_data.add(new BasicNameValuePair("APP_VERSION", DataUtil.getVersionName()));
			String postLogin= getResources().getString(R.string.WebServerHost)+getResources().getString(R.string.url_login);
			SoldatoHttpClient client = new SoldatoHttpClient(postLogin, login_data);
			SoldatoHttpResponse response = client.post(false, SoldatoHttpResponse.class);

			List<Cookie> cookies = client.getCookies();
			// With no cookie, the result is false and the previous session stays untouched.
			if(!cookies.isEmpty()) {
				Cookie cookie = cookies.get(0);
				// Only the first cookie's value is used, prefixed with the session name. It is
				// stored even if the response reports an error, but letMeIn stays false in that
				// case.
				sessionId = getResources().getString(R.string.session_name) + "=" + cookie.getValue();
				DataUtil.setSession(sessionId);//将session缓存处理
				if(response.getError() == 0) {
					letMeIn = true;
				}
			}
			return letMeIn;
		}
	}
}
