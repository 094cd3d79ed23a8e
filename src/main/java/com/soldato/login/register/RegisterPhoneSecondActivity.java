/*
 * Second step of phone registration: it collects the SMS code, user name, real name and a school
 * picked in RegisterSchoolSelectionActivity, then posts them together with the number and password
 * from step one to the second registration address. The request carries the session cookie string
 * passed from step one, or the one set by a later resend. A sixty-second countdown gates the
 * resend button: buttonResendTag becomes true only when the countdown ends, and a resend posts the
 * number again to the first-step address on a plain thread. iscorrect and onActivityResult fill
 * the fields that the background task of post reads, and success opens LoginActivity and closes
 * this screen.
 */
package com.soldato.login.register;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.soldato.R;
import com.soldato.login.LoginActivity;
import com.soldato.util.SoldatoHttpClient;
import com.soldato.util.ViewUtil;
import com.soldato.util.check.network.CheckNetwork;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterPhoneSecondActivity extends ActionBarActivity {

	private Button buttonFinish;
	private Button buttonResend;
	private TextView texViewPhoneNumber;

	private EditText editTextPhoneCaptcha;
	private EditText editTextUserName;
	private EditText editTextRealName;
	private EditText editTextSchool;

	private ProgressDialog progressDialog;

	private Context context;

	private String TAG = "RegisterActivityPhoneSecond";

	private String phoneNumber;
	private String password;
	private String passwordConfirm;
	private String phoneCaptcha;
	private String userName;
	private String realName;
	private String schoolID;
	/**
	 * Written by the resend thread and read by the post task's worker thread; volatile makes the
	 * new value visible across those threads.
	 */
	private volatile String ci_session_id;

	private CountDownTimer countDownTimer;
	/**
	 * False until the first countdown ends, so resend is inactive for the first minute; it is set
	 * back to false when a resend begins.
	 */
	private boolean buttonResendTag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_soldato_register_phone_second);
		initActionBar();
		init();
		initListener();
	}

	@Override
	protected void onDestroy() {
		// The countdown would otherwise keep running and holding this screen after it closes.
		countDownTimer.cancel();
		super.onDestroy();
	}

	/**
	 * 功能：初始化ActionBar
	 * 
	 */
	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		ViewUtil.customizeActionBar(actionBar, R.layout.actionbar_simple_text);
		TextView tvTitle = (TextView) actionBar.getCustomView().findViewById(
				R.id.tvSimpleActionbarTitle);
		tvTitle.setText(R.string.register_actionbar_name);
	}

	/**
	 * 功能：初始化
	 * 
	 */
	private void init() {

		buttonFinish = (Button) findViewById(R.id.buttonNext);
		editTextPhoneCaptcha = (EditText) findViewById(R.id.editTextPhoneCaptcha);
		editTextRealName = (EditText) findViewById(R.id.editTextRealName);
		editTextUserName = (EditText) findViewById(R.id.editTextUserName);
		editTextSchool = (EditText) findViewById(R.id.editTextSchool);
		texViewPhoneNumber = (TextView) findViewById(R.id.textViewPhoneNumber);
		buttonResend = (Button) findViewById(R.id.buttonResend);

		// 获取数据
		phoneNumber = getIntent().getStringExtra("phoneNumber");
		password = getIntent().getStringExtra("password");
		ci_session_id = getIntent().getStringExtra("ci_session_id");

		// This screen has no confirmation field, so the confirmation sent is the password from
		// step one.
		passwordConfirm = password;

		texViewPhoneNumber
				.setText(getString(R.string.register_phonenum) + phoneNumber);

		context = this;

		// Stays empty until a school is picked, so iscorrect refuses the form until
		// onActivityResult stores an ID.
		schoolID = "";
		// Built once here and reused by every call to post.
		progressDialog = new ProgressDialog(context);
		progressDialog
				.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(true);
		progressDialog.setMessage("努力加载中");
	}

	private void initListener() {
		buttonFinish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (iscorrect()) {
					post();
				}

			}
		});

		buttonResend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps while the countdown runs do nothing.
				if (buttonResendTag) {

					final List<NameValuePair> data = new ArrayList<NameValuePair>();
					data.add(new BasicNameValuePair("mobile", phoneNumber));

					// 检查网络连接
					CheckNetwork checkNetwork = new CheckNetwork(context);
					int result = checkNetwork.getConnectionType();
					if (result == 0) {
						// 没有网络连接情况下操作
						Toast.makeText(context,
								getString(R.string.network_disconnected),
								Toast.LENGTH_SHORT).show();
					} else {
						// Cleared before the request starts so a second tap cannot send again;
						// restarting the timer brings the flag back only after another sixty
						// seconds.
						buttonResendTag = false;

						// 发送验证码
						countDownTimer.start();
						new Thread(new Runnable() {

							@Override
							public void run() {
								// 获取
								SoldatoHttpClient httpRequest = new SoldatoHttpClient(
										getString(R.string.WebServerHost)
												+ getString(R.string.url_register_first),
										data);
								// The reply body is not read; only the cookies it sets are used.
								httpRequest.post(false);

								List<Cookie> cookies = httpRequest
										.getCookies();
								// The resend takes the cookie from its own response, if it set one,
								// so post() sends the one from the latest request rather than step
								// one's.
								if (!cookies.isEmpty()) {
									ci_session_id = "ci_session_id="
											+ cookies.get(0).getValue();
								}
							}
						}).start();
					}
				}
			}
		});
		// Focusing the school field opens the picker with request code 100; onActivityResult does
		// not check the code.
		editTextSchool.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					Intent intentSchool = new Intent(context,
							RegisterSchoolSelectionActivity.class);
					startActivityForResult(intentSchool, 100);

				}

			}
		});

		// Sixty seconds in one-second ticks; the label shows whole seconds by integer division, so
		// 42500 ms left reads as 42. It starts as soon as the listeners are set up, and onDestroy
		// needs this timer to exist.
		countDownTimer = new CountDownTimer(60000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				buttonResend.setText(String.valueOf(millisUntilFinished / 1000)
						+ "秒后可重新发送");
			}

			@Override
			public void onFinish() {
				buttonResend.setText("再次获取验证码");
				buttonResendTag = true;

			}

		}.start();
	}

	/**
	 * 功能：判断输入内容是否合法
	 * 
	 * @return boolean类型 true:合法 false:不合法
	 */
	private boolean iscorrect() {
		// Stored in fields because the background task of post reads them after this check.
		phoneCaptcha = editTextPhoneCaptcha.getText().toString();
		userName = editTextUserName.getText().toString();
		realName = editTextRealName.getText().toString();

		if (phoneCaptcha.equals("") || password.equals("")
				|| passwordConfirm.equals("") || userName.equals("")
				|| realName.equals("") || schoolID.equals("")) {
			Toast.makeText(context, "所有项都不能为空", Toast.LENGTH_LONG).show();
			return false;
		}

		// Exactly six digits, so "12345" or "12a456" are refused.
		Pattern p = Pattern.compile("^\\d{6}$"); // 6位纯数字
		if (!p.matcher(phoneCaptcha).find()) {
			Toast.makeText(context, "手机验证码格式错误", Toast.LENGTH_LONG).show();
			return false;
		}

		// Any two to fifteen characters other than line breaks.
		p = Pattern.compile("^.{2,15}$"); // 2~15位用户名
		if (!p.matcher(userName).find()) {
			Toast.makeText(context, "用户名长度错误", Toast.LENGTH_LONG).show();
			return false;
		}

		// The school ID from the picker must be all digits; the empty case was already refused
		// above.
		p = Pattern.compile("^\\d+$"); // 学校
		if (!p.matcher(schoolID).find()) {
			Toast.makeText(context, "学校填写错误", Toast.LENGTH_LONG).show();
			return false;
		}

		return true;
	}

	/**
	 * 功能：向服务器发送数据
	 * 
	 */
	private void post() {
		new AsyncTask<Integer, Integer, Bundle>() {

			@Override
			protected Bundle doInBackground(Integer... arg0) {

				// POST
				Bundle mbundle = new Bundle();
				ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
				data.add(new BasicNameValuePair("mobile", phoneNumber));
				data.add(new BasicNameValuePair("captcha_mobile", phoneCaptcha));
				data.add(new BasicNameValuePair("password", password));
				data.add(new BasicNameValuePair("password_confirm",
						passwordConfirm));
				data.add(new BasicNameValuePair("school", schoolID));
				data.add(new BasicNameValuePair("user_name", userName));
				data.add(new BasicNameValuePair("real_name", realName));

				// 检查网络连接
				CheckNetwork checkNetwork = new CheckNetwork(context);
				int result = checkNetwork.getConnectionType();
				if (result == 0) {
					// 没有网络连接时调用
					mbundle = null;
				} else {
					// A new client is made for each request and shut down in finally, so its
					// connections are released whether or not execute throws.
					DefaultHttpClient mHttpClient = new DefaultHttpClient();
					// This default is used when no body is read, such as on another status. It
					// parses to an empty object, getString then throws, and the bundle is returned
					// with no error or msg. An I/O error returns no bundle, for the network toast.
					String strResult = "{}";
					// Only the connect timeout, ten seconds, is set here.
					mHttpClient.getParams().setIntParameter(
							HttpConnectionParams.CONNECTION_TIMEOUT, 10000);
					HttpPost mHttpPost = new HttpPost(
							getString(R.string.WebServerHost)
									+ getString(R.string.url_register_second));
					try {
						mHttpPost
								.setEntity(new UrlEncodedFormEntity(data,
										"UTF-8"));
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					// The cookie string ties this request to the session of step one or of the
					// latest resend.
					mHttpPost.setHeader("Cookie", ci_session_id);
					try {
						HttpResponse mHttpResp = mHttpClient
								.execute(mHttpPost);
						int status = mHttpResp.getStatusLine()
								.getStatusCode();
						// Bodies are read for 200 and 400; both are parsed below for error and
						// msg.
						if (status == 200) {
							strResult = EntityUtils.toString(mHttpResp
									.getEntity());
						} else if (status == 400) {
							strResult = EntityUtils.toString(mHttpResp
									.getEntity());
						}
					} catch (NullPointerException nullEx) {
						nullEx.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						Log.i("error", "PostJsonUtil:" + e);
						return null;
					} finally {
						mHttpClient.getConnectionManager().shutdown();
					}
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(strResult);
						Log.d(TAG, jsonObject.toString());
						mbundle.putString("error",
								jsonObject.getString("error"));
						mbundle.putString("msg", jsonObject.getString("msg"));
						Log.d(TAG, "error" + jsonObject.getString("error"));
						Log.d(TAG, "msg" + jsonObject.getString("msg"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return mbundle;
			}

			@Override
			protected void onPreExecute() {
				progressDialog.show();
			}

			@Override
			protected void onPostExecute(Bundle mbundle) {
				progressDialog.dismiss();
				if (mbundle == null) {
					Toast.makeText(context,
							getString(R.string.network_disconnected),
							Toast.LENGTH_SHORT).show();
				} else {

					String error = mbundle.getString("error");
					String msg = mbundle.getString("msg");

					// error is missing when the response could not be parsed
					if ("0".equals(error)) {
						// On success the user goes to the login screen, and finishing removes this
						// screen from the back stack.
						Toast.makeText(context, "注册成功", Toast.LENGTH_LONG)
								.show();
						Intent intent = new Intent(context, LoginActivity.class);
						startActivity(intent);
						RegisterPhoneSecondActivity.this.finish();
					} else {
						Toast.makeText(context, msg, Toast.LENGTH_SHORT)
								.show();
					}

				}

			}

		}.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picked school's "Name" is shown and its "ID" is kept for the request. Clearing focus
		// in both branches means the next focus on the field opens the picker again.
		if (resultCode == RESULT_OK) {
			editTextSchool.setText(data.getExtras().getString("Name"));
			schoolID = data.getExtras().getString("ID");
			editTextSchool.clearFocus();

			Log.d(TAG, "editTextSchool text = "
					+ data.getExtras().getString("name"));

		} else
			editTextSchool.clearFocus();

	}

}
