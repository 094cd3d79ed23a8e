/*
 * Runs the first step of password recovery. It checks that the typed phone number is exactly 11
 * digits, then a background task tests connectivity and sends a GET request with that number as
 * the `mobile` query parameter. If the reply has error 0, it opens `PasswordRetrieveSecond` with
 * the number and the session cookie string, and closes this screen; otherwise it shows the reply's
 * message in a toast. `isCorrect` stores the number in a field that `post` reads later, so it must
 * run before every request.
 */
package com.soldato.login.passwordretrieve;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.soldato.R;
import com.soldato.util.SoldatoHttpClient;
import com.soldato.util.SoldatoHttpResponse;
import com.soldato.util.ViewUtil;
import com.soldato.util.check.network.CheckNetwork;

import java.util.regex.Pattern;


public class PasswordRetrieveFirst extends ActionBarActivity {

	private EditText editTextPhoneNumber;
	private Button buttonNext;
	private ProgressDialog progressDialog;
	
	/**
	 * Written by `isCorrect` on each click, then read by the task for both the request URL and the
	 * extra passed to step two.
	 */
	private String phoneNumber;
	
	private final String TAG = "PasswordRetrieveFirst";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_soldato_password_retrieve_first);
		initActionBar();
		init();
		initListener();
	}
	
	private void initActionBar(){
		ActionBar bar = getSupportActionBar();
		ViewUtil.customizeActionBar(bar, R.layout.actionbar_simple_text);
		TextView tvSimpleActionbarTitle = (TextView) bar.getCustomView().findViewById(R.id.tvSimpleActionbarTitle);
		tvSimpleActionbarTitle.setText(R.string.password_retrieve_title);
	}
	
	private void init(){
		editTextPhoneNumber = (EditText) findViewById(R.id.editTextPhoneNumber);
		buttonNext = (Button) findViewById(R.id.buttonNext);
	}
	private void initListener(){
		buttonNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// `isCorrect` shows its own toast on failure, so a failed check needs no further
				// handling here.
				if(isCorrect()){
					post();
				}
				
			}
		});
	}
	/**
	 * 填写资料检查
	 */
	private Boolean isCorrect(){
		phoneNumber = editTextPhoneNumber.getText().toString();
		// Anchored at both ends, so `find` acts as a full match: "13800000000" passes, while a
		// 10-digit number or "+8613800000000" fails.
		Pattern p = Pattern.compile("^\\d{11}$");
		Boolean tag = p.matcher(phoneNumber).find();
		if(!tag){
			Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * 向服务器请求
	 */
	private void post(){
		AsyncTask<Integer, Integer, Void> asyncTask = new AsyncTask<Integer, Integer, Void>() {

			// Both fields are set in `doInBackground` and read in `onPostExecute` on the UI
			// thread.
			SoldatoHttpResponse response;
			private String ciSessionId;
			@Override
			protected Void doInBackground(Integer... params) {
				CheckNetwork network = new CheckNetwork(PasswordRetrieveFirst.this);
				// Connection type 0 counts as offline; the -1 response then skips the request and
				// `onPostExecute` shows the disconnected message.
				if (network.getConnectionType() == 0) {
					response = new SoldatoHttpResponse(
							-1,
							getString(R.string.network_disconnected), "");
				} else {
					// Only 11 plain digits reach here, so the number goes into the query without
					// escaping.
					String url = getString(R.string.WebServerHost) + getString(R.string.url_password_retrieve_first) + "?mobile=" + phoneNumber;
					SoldatoHttpClient client = new SoldatoHttpClient(url, null);
					response = client.get(false, SoldatoHttpResponse.class);
					// Keeps the first cookie the response set as "ci_session_id=<value>", so the list
					// must not be empty. Step two sends it back as its Cookie header.
					ciSessionId = "ci_session_id=" + client.getCookies().get(0).getValue();
				}
				
				return null;
			}
			@Override
			protected void onPreExecute() {
				progressDialog = new ProgressDialog(PasswordRetrieveFirst.this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				// Back can dismiss the spinner, but nothing cancels the task, which still finishes
				// and acts on its result.
				progressDialog.setCancelable(true);
				progressDialog.setMessage("努力加载中");
				progressDialog.show();
			}
			@Override
			protected void onPostExecute(Void result) {
				progressDialog.dismiss();
				// Error 0 means the server accepted the number.
				if (response.getError() == 0) {
					Intent intent = new Intent(PasswordRetrieveFirst.this, PasswordRetrieveSecond.class);
					intent.putExtra("phoneNumber", phoneNumber);
					intent.putExtra("ci_session_id", ciSessionId);
					startActivity(intent);
					// Finishing here keeps Back on step two from returning to this screen.
					PasswordRetrieveFirst.this.finish();
				}else{
					Toast.makeText(PasswordRetrieveFirst.this, response.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}
			
		};
		asyncTask.execute();
	}

}
