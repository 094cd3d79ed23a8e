package com.soldato.login.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.soldato.R;
import com.soldato.util.ViewUtil;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Lets the user pick a school by typing or from the fragment list, and returns the name and id as
 * the "Name" and "ID" result extras.
 */
public class RegisterSchoolSelectionActivity extends ActionBarActivity implements
		RegisterSchooleSelectionFragment.OnFragmentCallBack{

	private String TAG = "RegisterSchoolSelectionActivity";
	private static final int NUM_RIGIONs = 34;
	private JSONArray jsonArray = null;

	private Button buttonNext;
	private Handler mhandler;
	private AutoCompleteTextView autoTextView;

	private String nameSelected;
	private String IDSelected;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_soldato_register_school_selection);
		initActionBar();
		init();
		initListener();

	}

	/**
	 * 初始化Actionbar 标题
	 */
	private void initActionBar() {
		// 获得ActionBar
		android.support.v7.app.ActionBar actionBar = getSupportActionBar();

		ViewUtil.customizeActionBar(actionBar, R.layout.actionbar_simple_text);
		// 设置标题
		TextView tvActionBarTitle = (TextView) actionBar.getCustomView()
				.findViewById(R.id.tvSimpleActionbarTitle);
		tvActionBarTitle.setText(R.string.register_actionbar_name);
	}

	private void init() {
		buttonNext = (Button) findViewById(R.id.buttonNext);
		autoTextView = (AutoCompleteTextView) findViewById(R.id.searchInput);
		context = this;
		// 初始化autocompletetextview
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line);
		// This must run before the fragment and the adapter are built, since both read jsonArray;
		// if the raw resource fails to load or parse, jsonArray stays null.
		getdata();

		// After a recreation the fragment manager has already restored the list shown before.
		if (getFragmentManager().findFragmentById(R.id.container) == null) {
			getFragmentManager()
					.beginTransaction()
					.add(R.id.container,
							new RegisterSchooleSelectionFragment(jsonArray, -1))
					.commit();
		}

		// Each top-level entry holds a "univs" array, and every school name from every entry goes
		// into the dropdown.
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONArray schoolJsonArray = jsonArray.getJSONObject(i)
						.getJSONArray("univs");
				for (int j = 0; j < schoolJsonArray.length(); j++) {
					adapter.add(schoolJsonArray.getJSONObject(j).getString(
							"name"));
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		autoTextView.setAdapter(adapter);
		// 如果未找到学校弹出toast
		mhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					Toast.makeText(context, "没有找到输入的学校", Toast.LENGTH_LONG)
							.show();
				}

			}
		};
	}

	private void initListener() {
		buttonNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				nameSelected = autoTextView.getText().toString();
				int ID = getID(nameSelected);
				// 前 NUM_RIGIONs 个编号属于地区，只有更大的编号才是学校
				if (ID > NUM_RIGIONs) {
					IDSelected = String.valueOf(ID);
					Intent i = new Intent();
					i.putExtra("Name", nameSelected);
					i.putExtra("ID", IDSelected);

					RegisterSchoolSelectionActivity.this.setResult(
							RESULT_OK, i);
					RegisterSchoolSelectionActivity.this.finish();
				} else {
					Message msg = new Message();
					msg.what = 0;
					// The handler is called directly on the current thread, not queued; what 0
					// shows the not-found toast.
					mhandler.handleMessage(msg);
				}
			}
		});
	}

	private void getdata() {
		InputStream inputStream = null;
		try {
			inputStream = getResources().openRawResource(R.raw.univ);
			// The buffer is sized from available() and filled by a single read call.
			int length = inputStream.available();
			byte[] buffer = new byte[length];
			inputStream.read(buffer);
			String result = EncodingUtils.getString(buffer, "UTF-8");
			inputStream.close();
			jsonArray = new JSONArray(result);

		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the id of the first school whose name matches exactly, or 0 on no match or a parse
	 * error; 0 is not above NUM_RIGIONs, so the caller treats it as not found.
	 */
	private int getID(String name) {

		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONArray schoolJsonArray = jsonArray.getJSONObject(i)
						.getJSONArray("univs");
				for (int j = 0; j < schoolJsonArray.length(); j++) {

					if (name
							.equals(schoolJsonArray.getJSONObject(j).getString(
									"name"))) {
						Log.d(TAG,
								"json id = "
										+ schoolJsonArray.getJSONObject(j).getInt("id"));
						return schoolJsonArray.getJSONObject(j).getInt("id");
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Only fills the text box; the result is sent when Next is pressed, which looks the id up
	 * again from the box text.
	 */
	@Override
	public void ReturnID(String nameReturn) {
		nameSelected = nameReturn;
		IDSelected = String.valueOf(getID(nameSelected));
		autoTextView.setText(nameSelected);
		autoTextView.clearFocus();
	}
}
