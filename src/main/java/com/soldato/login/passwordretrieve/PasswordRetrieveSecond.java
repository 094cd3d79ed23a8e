/*
 * Runs the second step of password recovery for the number passed from step one. It starts a
 * 60-second countdown before a new code can be requested, checks the code and new password
 * locally, and then sends mobile, captcha, password and confirmation with the stored session
 * string as the Cookie header. If the reply has error 0, it opens `LoginActivity` and finishes;
 * otherwise it shows the reply's message. Resend repeats step one's request on a plain thread and
 * may replace the session string. `init` must run before `initListener`, because the listeners use
 * the views, context and timer that `init` sets up.
 */
package com.soldato.login.passwordretrieve;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.soldato.R;
import com.soldato.login.LoginActivity;
import com.soldato.util.SoldatoHttpClient;
import com.soldato.util.SoldatoHttpResponse;
import com.soldato.util.ViewUtil;
import com.soldato.util.check.network.CheckNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

public class PasswordRetrieveSecond extends ActionBarActivity {

	private Button buttonNext;
	private Button buttonResend;
	private TextView textView;

	private EditText editTextCaptcha;
	private EditText editTextPassword;
	private EditText editTextPasswordConfirm;

	private ProgressDialog progressDialog;

	private Context context;

	private String phoneNumber;
	private String captcha;
	private String password;
	private String passwordConfirm;
	/**
	 * Volatile because the resend thread writes it and the `post` task's background thread reads
	 * it.
	 */
	private volatile String ciSessionId;

	/**
	 * Stays false while the countdown runs, so resend clicks do nothing until `onFinish` sets it.
	 */
	private Boolean buttonResendTag = false;// 重新发送验证码标签。
	private CountDownTimer countDownTimer;// 重新发送验证码按钮的倒计时。
	
	private String TAG = "PasswordRetrieveSecond";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_soldato_password_retrieve_second);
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

	private void initActionBar() {
		ActionBar bar = getSupportActionBar();
		ViewUtil.customizeActionBar(bar, R.layout.actionbar_simple_text);
		TextView tvSimpleActionbarTitle = (TextView) bar.getCustomView()
				.findViewById(R.id.tvSimpleActionbarTitle);
		tvSimpleActionbarTitle.setText(R.string.password_retrieve_title);
	}

	private void init() {
		buttonNext = (Button) findViewById(R.id.buttonNext);
		buttonResend = (Button) findViewById(R.id.buttonResend);
		editTextCaptcha = (EditText) findViewById(R.id.editTextPhoneCaptcha);
		editTextPassword = (EditText) findViewById(R.id.editTextPassword);
		editTextPasswordConfirm = (EditText) findViewById(R.id.editTextPassword2);
		textView = (TextView) findViewById(R.id.textViewPhoneNumber);
		
		context = this;

		// Both extras come from step one; `getStringExtra` gives null if the screen was started
		// without them.
		phoneNumber = getIntent().getStringExtra("phoneNumber");
		ciSessionId = getIntent().getStringExtra("ci_session_id");
		
		textView.setText(getString(R.string.register_phonenum) + phoneNumber);

		// Built once and reused by every `post` call, which only shows and dismisses it.
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(true);
		progressDialog.setMessage("努力加载中");

		// Runs 60000 ms with a tick every 1000 ms; the label shows whole seconds left, so 59400 ms
		// remaining displays as 59.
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

	private void initListener() {
		buttonNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isCorrect()) {
					post();
				}
			}
		});

		buttonResend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks during the countdown fall through with no effect; an offline click leaves
				// the flag set so the user can retry.
				if (buttonResendTag) {
					CheckNetwork checkNetwork = new CheckNetwork(context);
					if (checkNetwork.getConnectionType() == 0) {
						Toast.makeText(context, getString(R.string.network_disconnected), Toast.LENGTH_SHORT).show();
					}else{
						// The flag is cleared and the timer restarted before the request goes out,
						// so repeat clicks cannot send a second request during the new countdown.
						buttonResendTag = false;
						countDownTimer.start();
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								// Uses the same endpoint and parameter as step one to ask for a
								// fresh code.
								String url = getString(R.string.WebServerHost) + getString(R.string.url_password_retrieve_first) + "?mobile=" + phoneNumber;
								SoldatoHttpClient client = new SoldatoHttpClient(url, null);
								// The reply body is ignored; only the cookies set by this request
								// are used.
								client.get(false, SoldatoHttpResponse.class);
								// Replaces the session with the cookie from this new request, if it
								// set one. It is stored as "ci_session_id=" plus the value, and
								// post() sends this string as the whole Cookie header. This runs on
								// the background thread.
								if (!client.getCookies().isEmpty()) {
									ciSessionId = "ci_session_id="+client.getCookies().get(0).getValue();
								}
								
							}
						}).start();
					}
				}
			}
		});

	}

	/**
	 * 填写资料检查
	 */
	private Boolean isCorrect() {
		captcha = editTextCaptcha.getText().toString();
		password = editTextPassword.getText().toString();
		passwordConfirm = editTextPasswordConfirm.getText().toString();
		// The checks run in order and stop at the first failure, which shows its own toast; `tag`
		// carries the final result.
		Boolean tag;
		if (captcha.equals("") || password.equals("")
				|| passwordConfirm.equals("")) {
			Toast.makeText(context, "所有项都不能为空", Toast.LENGTH_LONG).show();
			tag = false;
		} else {
			// The code must be exactly six digits, e.g. "048213"; "48213" or "04821a" fails.
			Pattern p = Pattern.compile("^\\d{6}$");
			Matcher m = p.matcher(captcha);
			tag = m.find();
			if (!tag) {
				Toast.makeText(context, "手机验证码格式错误", Toast.LENGTH_LONG)
						.show();
			} else {
				// Takes 6 to 16 characters other than line breaks: "abc12" (5) fails, "abc123"
				// passes, and 17 characters fail.
				p = Pattern.compile("^.{6,16}$");
				m = p.matcher(password);
				tag = m.find();
				if (!tag) {
					Toast.makeText(context, "密码长度错误", Toast.LENGTH_LONG).show();
				} else {
					// Rejects passwords made only of digits, e.g. "12345678", even when the length
					// is valid.
					p = Pattern.compile("^\\d+$");
					m = p.matcher(password);
					if (m.find()) {
						Toast.makeText(context, "密码不能为纯数字",
								Toast.LENGTH_LONG).show();
						tag = false;
					} else {
						// Exact, case-sensitive comparison of the two typed passwords.
						tag = password.equals(passwordConfirm);
						if (!tag) {
							Toast.makeText(context, "密码不一致", Toast.LENGTH_LONG)
									.show();
						}
					}

				}
			}
		}
		return tag;
	}

	/**
	 * 向服务器请求
	 */
	private void post() {
		AsyncTask<Integer, Integer, Void> asyncTask = new AsyncTask<Integer, Integer, Void>() {

			SoldatoHttpResponse response;

			@Override
			protected Void doInBackground(Integer... Param) {
				CheckNetwork checkNetwork = new CheckNetwork(context);
				if (checkNetwork.getConnectionType() == 0) {
					response = new SoldatoHttpResponse(-1,
							getString(R.string.network_disconnected), "");
				} else {
					List<NameValuePair> data = new ArrayList<NameValuePair>();
					data.add(new BasicNameValuePair("mobile", phoneNumber));
					data.add(new BasicNameValuePair("captcha_mobile", captcha));
					data.add(new BasicNameValuePair("password", password));
					data.add(new BasicNameValuePair("password_confirm", passwordConfirm));
					
					List<Header> headers = new ArrayList<Header>();
					// The stored string, already in the form "ci_session_id=value", becomes the
					// whole Cookie header, so the server sees the session from step one or from
					// the latest resend.
					headers.add(new BasicHeader("Cookie", ciSessionId));
					
					SoldatoHttpClient client = new SoldatoHttpClient(
							getString(R.string.WebServerHost)
									+ getString(R.string.url_password_retrieve_second),
							data,headers);
					response = client.get(true, SoldatoHttpResponse.class);
					// A failed request gives no reply; it is shown like no connection.
					if (response == null) {
						response = new SoldatoHttpResponse(-1,
								getString(R.string.network_disconnected), "");
					}
				}
				return null;
			}

			@Override
			protected void onPreExecute() {
				// Shows the dialog built in `init`; since it is cancelable, the task may still
				// finish after the user dismisses it.
				progressDialog.show();
			}

			@Override
			protected void onPostExecute(Void result) {
				progressDialog.dismiss();
				// Error 0 means the password was changed.
				if (response.getError() == 0) {
					Toast.makeText(context, "修改密码成功", Toast.LENGTH_LONG).show();
					Intent intent = new Intent(context,
							LoginActivity.class);
					startActivity(intent);
					// Finishing removes this screen, so Back from login does not return to the
					// reset form.
					PasswordRetrieveSecond.this.finish();

				} else {
					Toast.makeText(context, response.getMsg(),
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		asyncTask.execute();
	}

}
