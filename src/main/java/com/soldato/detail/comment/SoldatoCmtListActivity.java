/*
 * Shows the comments of one act and lets the user add one. onCreate reads the act id, builds a
 * SoldatoActDetailProvider for it and calls refresh, which fetches the comments and replaces the
 * list adapter. The write button opens SoldatoCommentActivity for a result, and a RESULT_OK reply
 * triggers another refresh so the new comment appears.
 */
package com.soldato.detail.comment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.soldato.R;
import com.soldato.detail.SoldatoActDetailProvider;
import com.soldato.util.object.act.SoldatoActCommentInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动评论列表。extras: id (活动id), title (活动名)。点按钮写评论。
 */
public class SoldatoCmtListActivity extends Activity {
    /**
     * Pairs the write-comment launch with its reply in onActivityResult.
     */
    private static final int COMMENT_REQUEST_CODE = 1;

    private String actId;
    private ListView lvCmtList;
    private SoldatoActDetailProvider soldatoActDetailProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soldato_cmt_list);
        actId = getIntent().getStringExtra("id");
        ((TextView) findViewById(R.id.tvCmtListTitle)).setText(getIntent().getStringExtra("title"));
        lvCmtList = (ListView) findViewById(R.id.lvCmtList);
        findViewById(R.id.btCmtWrite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SoldatoCmtListActivity.this, SoldatoCommentActivity.class);
                // cmtType 2 is sent unchanged as the request's "type" field; no cmtId or
                // toSomebody extra is set here, so those parameters are left out of the post.
                intent.putExtra("cmtType", 2);
                intent.putExtra("actId", actId);
                startActivityForResult(intent, COMMENT_REQUEST_CODE);
            }
        });
        // The provider is bound to this act id, so refresh needs no arguments; it has to exist
        // before the first refresh call.
        soldatoActDetailProvider = new SoldatoActDetailProvider(this, actId);
        refresh();
    }

    private void refresh() {
        soldatoActDetailProvider.getActCommentInfos(new Response.Listener<List<SoldatoActCommentInfo>>() {
            @Override
            public void onResponse(List<SoldatoActCommentInfo> comments) {
                // A null list is shown as an empty one, and each response replaces the adapter
                // rather than appending to it.
                lvCmtList.setAdapter(new CmtAdapter(SoldatoCmtListActivity.this,
                        comments != null ? comments : new ArrayList<SoldatoActCommentInfo>()));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On failure the previous adapter, if any, stays on screen.
                Toast.makeText(SoldatoCmtListActivity.this, "获取评论失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful send refreshes; backing out of the comment screen leaves the list as
        // it was.
        if (requestCode == COMMENT_REQUEST_CODE && resultCode == RESULT_OK) {
            refresh();
        }
    }

    /**
     * Uses the platform two-line row: the first line carries author and time, the second the
     * comment text.
     */
    private static class CmtAdapter extends ArrayAdapter<SoldatoActCommentInfo> {
        CmtAdapter(Context context, List<SoldatoActCommentInfo> comments) {
            // text1 is named as the field id, so super.getView fills it with the item's toString;
            // getView then overwrites both lines.
            super(context, android.R.layout.simple_list_item_2, android.R.id.text1, comments);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            SoldatoActCommentInfo info = getItem(position);
            String name = info.getUserName();
            // With a reply target the header reads, for example, "A 回复 B  time"; without one it is
            // just "A  time".
            if (!TextUtils.isEmpty(info.getToUserName())) {
                name += " 回复 " + info.getToUserName();
            }
            ((TextView) view.findViewById(android.R.id.text1)).setText(name + "  " + info.getTime());
            ((TextView) view.findViewById(android.R.id.text2)).setText(info.getContent());
            return view;
        }
    }
}
