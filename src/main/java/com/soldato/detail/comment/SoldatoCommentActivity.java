/*
 * Posts a comment for an act. onCreate copies the extras into fields; pressing send starts
 * SendCommentTask, which builds the form parameters and posts them to the comment-add endpoint on
 * a background thread, then on the main thread shows the server's message and, when error is 0,
 * returns RESULT_OK and closes.
 */
package com.soldato.detail.comment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.soldato.R;
import com.soldato.util.SoldatoHttpClient;
import com.soldato.util.SoldatoHttpResponse;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * 写评论或回复评论。extras: cmtType (int), actId, 回复时还有 cmtId 与 toSomebody。
 */
public class SoldatoCommentActivity extends Activity {
    private EditText etComment;
    /**
     * Defaults to 0 when the caller passes no cmtType.
     */
    private int cmtType;
    private String actId, cmtId, toSomebody;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soldato_comment);
        cmtType = getIntent().getIntExtra("cmtType", 0);
        actId = getIntent().getStringExtra("actId");
        cmtId = getIntent().getStringExtra("cmtId");
        toSomebody = getIntent().getStringExtra("toSomebody");

        etComment = (EditText) findViewById(R.id.etComment);
        Button btCommentSend = (Button) findViewById(R.id.btCommentSend);
        btCommentSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read on the main thread and handed to the task as its only argument;
                // each press starts a new task.
                new SendCommentTask().execute(etComment.getText().toString());
            }
        });
    }

    private class SendCommentTask extends AsyncTask<String, Void, SoldatoHttpResponse> {
        @Override
        protected SoldatoHttpResponse doInBackground(String... contents) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("act_id", actId));
            params.add(new BasicNameValuePair("content", contents[0]));
            params.add(new BasicNameValuePair("type", String.valueOf(cmtType)));
            // The reply fields are added only when the caller supplied them, so a plain comment
            // carries just act_id, content and type.
            if (cmtId != null) {
                params.add(new BasicNameValuePair("cmt_id", cmtId));
            }
            if (toSomebody != null) {
                params.add(new BasicNameValuePair("to", toSomebody));
            }
            SoldatoHttpClient client = new SoldatoHttpClient(getString(R.string.WebServerHost)
                    + "/api/v1/act/comment/add", params);
            return client.post(true, SoldatoHttpResponse.class);
        }

        @Override
        protected void onPostExecute(SoldatoHttpResponse response) {
            // The server's message is shown whatever the outcome; on a non-zero error the screen
            // stays open with the typed text kept, so the user can send again.
            Toast.makeText(SoldatoCommentActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
            if (response.getError() == 0) {
                // RESULT_OK is what makes SoldatoCmtListActivity refresh its list.
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
