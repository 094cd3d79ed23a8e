/*
 * Lets the user send feedback. The screen sets up a toolbar with a back arrow and fills the phone
 * field from the stored user info. On submit it posts the title, phone and content with the
 * current session through the Retrofit API. The request runs on an io thread and its result is
 * handled on the main thread: success closes the screen, and a server error keeps it open.
 */
package com.soldato.others;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.soldato.R;
import com.soldato.util.DataUtil;
import com.soldato.util.SoldatoHttpResponse;
import com.soldato.util.activity.SubscribeActivity;
import com.soldato.util.network.retrofit.NetworkErrorHandler;
import com.soldato.util.network.retrofit.RetrofitClient;
import com.soldato.util.object.user.UserInfo;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FeedBackActivity extends SubscribeActivity {
	
	private EditText et_title;
	private EditText et_content;
	private EditText et_phone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		
		initActionBar();
		


		
		UserInfo userInfo = DataUtil.getUserInfo();
		String phone = userInfo.getPhone();	
		
		et_title = (EditText) findViewById(R.id.et_feed_back_title);
		et_phone = (EditText) findViewById(R.id.et_feed_back_phone);
		et_content = (EditText) findViewById(R.id.et_feed_back_content);
		
		
		
		Button btn_submit = (Button) findViewById(R.id.btn_feed_back_submit);		
		// The stored phone is only a default, and the user can edit it before sending.
		et_phone.setText(phone);
		
		btn_submit.setOnClickListener(new SubmitButtonListener());		
	}


	private void initActionBar() {
		Toolbar actionBar = (Toolbar) findViewById(R.id.my_toolbar);
		actionBar.setTitle(R.string.help_comment_to_us);
		this.setSupportActionBar(actionBar);
		actionBar.setNavigationIcon(R.drawable.soldato_actdetail_back);
		actionBar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The navigation arrow closes the screen without sending anything.
				finish();
			}
		});
	}
	
	private class SubmitButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String title = "";
			String phone = "";
			String content = "";
			// A null Editable is sent as an empty string, so a missing value does not throw.
			if (et_title.getText() != null) {
				title = et_title.getText().toString();
			}

			if (et_content.getText() != null) {
				content = et_content.getText().toString();
			}

			if (et_phone.getText() != null) {
				phone = et_phone.getText().toString();
			}
					
			// Arguments follow the order of the feedBack API: session, title, phone, content. The
			// resulting subscription is handed to addSubscription from SubscribeActivity.
			addSubscription(RetrofitClient.getSoldatoApi().feedBack(
					DataUtil.getSession(),
					title,
					phone,
					content)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Action1<SoldatoHttpResponse>() {
						@Override
						public void call(SoldatoHttpResponse soldatoHttpResponse) {
							// Error 0 means the feedback was accepted. Any other code shows a
							// failure toast and leaves the form filled for another try. Network
							// failures go to basicErrorHandler instead.
							if (soldatoHttpResponse.getError() == 0) {
								Toast.makeText(FeedBackActivity.this,
										"感谢您的意见", Toast.LENGTH_LONG).show();
								FeedBackActivity.this.finish();
							} else {
								Toast.makeText(FeedBackActivity.this,
										"发送失败了...", Toast.LENGTH_LONG).show();
							}
						}
					}, NetworkErrorHandler.basicErrorHandler));
			
		}

	}

}
