/*
 * Screen for writing a short message to a team and posting it. The team id, the activity JSON and
 * the users JSON arrive as intent extras. Pressing send runs sendShortMsg in the background, which
 * sets msgIsValid and response for onPostExecute to read back on the main thread. An empty message
 * only shows a warning; otherwise the server's message is toasted, and an error code of 0 closes
 * the screen with RESULT_OK.
 */
package com.soldato.center.manage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.soldato.R;
import com.soldato.util.SoldatoHttpClient;
import com.soldato.util.SoldatoHttpResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendShortMsgActivity extends Activity {
	private String TAG = "SendShortMsgActivity";
	private Context context;
	private Button btShortMsgCancel;
	private Button btShortMsgSend;
	private TextView tvShortMsgTitle;
	private EditText etShortMsgContent;
	private Intent messageIntent;
	private String teamId;
	private String cmtTitle;
	/**
	 * Filled only when a non-empty message is posted; onPostExecute reads it only when msgIsValid
	 * is true.
	 */
	private SoldatoHttpResponse response;
	private String jsonAct;
	private String jsonusers; 
	private JSONObject jsonObjectShortMsg;
	private String shortMsgContent;
	/**
	 * Written by sendShortMsg on each attempt and read in onPostExecute.
	 */
	private Boolean msgIsValid = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_soldato_send_short_msg);
		context=this;
		// Order matters: the extras are read first, and addListener needs the views that initView
		// finds.
		initData();
		initView();
		addListener();
	}

	private void initView(){
		btShortMsgCancel=(Button) findViewById(R.id.btShortMsgCancel);
		btShortMsgSend=(Button) findViewById(R.id.btShortMsgSend);
		tvShortMsgTitle=(TextView) findViewById(R.id.tvShortMsgTitle);
		etShortMsgContent=(EditText) findViewById(R.id.etShortMsgContent);
	}
	
	private void initData(){
		messageIntent = getIntent();
		teamId = messageIntent.getStringExtra("teamId");
		jsonAct = messageIntent.getStringExtra("act");
		jsonusers = messageIntent.getStringExtra("users");
	}
	
	private void addListener(){
		btShortMsgCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btShortMsgSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AsyncTask<Void, Void, Void>(){
					@Override
					protected Void doInBackground(Void... params) {
						sendShortMsg();
						return null;
					}
					@Override
					protected void onPostExecute(Void result) {
						// msgIsValid describes the attempt that just ran, since sendShortMsg sets
						// it on every call.
						if (msgIsValid) {
							Toast.makeText(SendShortMsgActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
							// An error code of 0 counts as success, so the caller gets RESULT_OK
							// and the screen closes; any other code leaves it open for another
							// try.
							if (response.getError() == 0) {
								setResult(RESULT_OK);
								finish();
							}
						} else {
							Toast.makeText(
									SendShortMsgActivity.this,
									SendShortMsgActivity.this.getResources()
											.getString(R.string.short_msg_empty),
									Toast.LENGTH_SHORT).show();
						}
					}
				}.execute();
			}
		});
	}
	private void sendShortMsg() {
		// The team id is appended to the host and the send path to form the endpoint.
		String url_send_short_msg = getResources().getString(R.string.WebServerHost) + getResources().getString(R.string.url_send_short_msg) + teamId;
		Log.i(TAG, "url_send_short_msg = " + url_send_short_msg);
		jsonObjectShortMsg = new JSONObject();
		shortMsgContent = etShortMsgContent.getText().toString().trim();
		Log.i(TAG, "shortMsgContent = " + shortMsgContent);
		// Content is trimmed first, so a message of only spaces counts as empty and nothing is
		// sent.
		if (shortMsgContent.length() == 0) {
			msgIsValid = false;
		} else {
			msgIsValid = true;
			// The extras are parsed back into JSON so that the body nests them as an object and an
			// array instead of quoted strings; a parse error is printed and the object is sent
			// with whatever was added before it.
			try {
				jsonObjectShortMsg.put("act", new JSONObject(jsonAct));
				jsonObjectShortMsg.put("content", shortMsgContent);
				jsonObjectShortMsg.put("users", new JSONArray(jsonusers));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The whole JSON goes out as a single form field named data.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("data", jsonObjectShortMsg
					.toString()));
			Log.i(TAG, "jsonObjectShortMsg == " + jsonObjectShortMsg.toString());
			SoldatoHttpClient client = new SoldatoHttpClient(url_send_short_msg,
					nameValuePairs);
			response = client.post(true, SoldatoHttpResponse.class);
		}

	}
	
}
