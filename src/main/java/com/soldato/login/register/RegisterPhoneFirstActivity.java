/*
 * First step of phone registration: it checks the phone number and password on the device, then
 * posts only the phone number to the server's first registration address on a background task. A
 * click on the next button runs isCorrect, which fills the phoneNumber and password fields, and
 * only then Post, whose worker thread and onPostExecute read those same fields. On an error code
 * of "0" the number, the password and a session cookie string go to RegisterPhoneSecondActivity
 * and this screen finishes. Any other reply shows the server's message, and a missing connection
 * or reply shows the network toast.
 */
package com.soldato.login.register;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.soldato.R;
import com.soldato.util.SoldatoHttpClient;
import com.soldato.util.SoldatoHttpResponse;
import com.soldato.util.ViewUtil;
import com.soldato.util.check.network.CheckNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.cookie.Cookie;
import org.apache.http.message.BasicNameValuePair;

public class RegisterPhoneFirstActivity extends ActionBarActivity {

	private String TAG = "RegisterActivityPhoneFirst";

	private Button buttonNext;
	private EditText editTextPhoneNumber;
	private EditText editTextPassword;

	private ProgressDialog progressDialog;

	private Context context;

	/**
	 * Set by isCorrect on each click and read later by the background task and onPostExecute, so
	 * they hold the values that passed validation.
	 */
	private String phoneNumber;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_soldato_register_phone_first);
		initActionBar();
		// init must run before initListener, because the listener is attached to buttonNext, which
		// init looks up.
		init();
		initListener();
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
	 * 功能：初始化操作
	 * 
	 */
	private void init() {

		editTextPhoneNumber = (EditText) findViewById(R.id.editTextPhonenumber);
		editTextPassword = (EditText) findViewById(R.id.editTextPassword);
		buttonNext = (Button) findViewById(R.id.buttonNext);
		context = this;
	}

	/**
	 * 功能：建立Listener
	 */
	private void initListener() {
		buttonNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only valid input starts a request; isCorrect has already shown a toast when it
				// returns false.
				if (isCorrect()) {
					Post();
				}
			}
		});

	}

	/**
	 * 功能： 判断输入内容格式是否合法
	 * 
	 * @return boolean值 true:合法 false:不合法
	 */
	protected boolean isCorrect() {

		phoneNumber = editTextPhoneNumber.getText().toString();
		password = editTextPassword.getText().toString();

		// With both anchors, find only succeeds when the whole text is exactly eleven digits, so a
		// ten-digit entry or one with a space fails.
		Pattern p = Pattern.compile("^\\d{11}$"); // 电话号码
		Boolean tag = p.matcher(phoneNumber).find();
		if (!tag) { // false
			Toast.makeText(context, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
			return false;
		}

		// Any six to sixteen characters other than line breaks; an all-digit password is then
		// refused, so "123456" fails and "abc123" passes.
		p = Pattern.compile("^.{6,16}$"); // 密码
		if (!p.matcher(password).find()) {
			Toast.makeText(context, "密码长度错误", Toast.LENGTH_LONG).show();
			return false;
		} else {
			p = Pattern.compile("^\\d+$");
			if (p.matcher(password).find()) { // 密码为纯数字
				Toast.makeText(context, "密码不能为纯数字", Toast.LENGTH_LONG).show();
				return false;
			}
		}

		return true;
	}

	/**
	 * 功能：向服务器发送数据
	 * 
	 */
	private void Post() {

		new AsyncTask<Integer, Integer, Bundle>() {

			@Override
			protected Bundle doInBackground(Integer... params) {

				// Only the number is sent in this step; the password stays on the device until
				// step two.
				List<NameValuePair> data = new ArrayList<NameValuePair>();
				data.add(new BasicNameValuePair("mobile", phoneNumber));
				Bundle bundle = new Bundle();

				// 检查网络连接
				CheckNetwork checkNetwork = new CheckNetwork(context);
				int result = checkNetwork.getConnectionType();
				if (result != 0) {
					// 获取
					Gson gson = new Gson();

					SoldatoHttpClient httpRequest = new SoldatoHttpClient(
							getString(R.string.WebServerHost)
									+ getString(R.string.url_register_first),
							data);
					// The reply is parsed into a SoldatoHttpResponse, whose error code and message
					// are copied into the bundle below.
					SoldatoHttpResponse<String> response = httpRequest
							.post(false, SoldatoHttpResponse.class);

					List<Cookie> cookies = httpRequest.getCookies();
					// A failed post, or a reply that sets no cookie, gets the network toast.
					if (response == null || cookies.isEmpty()) {
						return null;
					}

					// Only the first cookie's value is kept, prefixed with its name so step two
					// can send the string directly as a Cookie header.
					String ci_session_id = "ci_session_id="
							+ cookies.get(0).getValue();

					// Concatenation turns the error code into text, so onPostExecute can compare
					// it with "0".
					bundle.putString("error", "" + response.getError());
					bundle.putString("msg", response.getMsg());
					bundle.putString("ci_session_id", ci_session_id);

				} else {
					// A null bundle means no connection (connection type 0) or a failed post;
					// onPostExecute shows the network toast for it.
					bundle = null;
				}
				return bundle;
			}

			@Override
			protected void onPreExecute() {
				// The dialog is made on the UI thread before doInBackground starts; being
				// cancelable, it can be dismissed with back while the task keeps running.
				progressDialog = new ProgressDialog(context);
				progressDialog
						.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setCancelable(true);
				progressDialog.setMessage("努力加载中");
				progressDialog.show();
			}

			@Override
			protected void onPostExecute(Bundle result) {
				progressDialog.dismiss();

				if (result == null) {
					Toast.makeText(context,
							getString(R.string.network_disconnected),
							Toast.LENGTH_SHORT).show();
				} else {

					String msg = result.getString("msg");
					String error = result.getString("error");
					String session_id = result.getString("ci_session_id");
					Log.i(TAG, "msg = " + msg);
					Log.i(TAG, "error = " + error);
					// Finishing after starting step two means back does not return to this screen.
					if (error.equals("0")) {
						Intent intent = new Intent(context,
								RegisterPhoneSecondActivity.class);
						intent.putExtra("phoneNumber", phoneNumber);
						intent.putExtra("password", password);
						intent.putExtra("ci_session_id", session_id);
						startActivity(intent);
						RegisterPhoneFirstActivity.this.finish();
					} else {
						Toast.makeText(context, msg, Toast.LENGTH_SHORT)
								.show();
					}
				}
			}

		}.execute();

	}
}
