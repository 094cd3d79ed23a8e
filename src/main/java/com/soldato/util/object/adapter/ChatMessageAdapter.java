/*
 * Backs a chat list of AVIMTypedMessage rows, all drawn with one layout. For each row, getView
 * sets the alignment by comparing the sender with the current user's client id. It takes the
 * sender's name from the CacheService user cache, falling back to the raw client id, and formats
 * the timestamp to the minute. addMessage appends a message and refreshes the list.
 */
package com.soldato.util.object.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.soldato.R;
import com.soldato.util.object.message.CacheService;
import com.soldato.util.object.user.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 聊天消息列表: each row shows the sender, the time and the text; the user's own messages are
 * put on the right.
 */
public class ChatMessageAdapter extends BaseAdapter {
    private Context context;
    private int layoutRes;
    private String selfClientId;
    private List<AVIMTypedMessage> messageList = new ArrayList<AVIMTypedMessage>();
    /**
     * Shows date and time to the minute; seconds are not displayed.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    public ChatMessageAdapter(Context context, int layoutRes, String selfClientId) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.selfClientId = selfClientId;
    }

    public void setMessageList(List<AVIMTypedMessage> messageList) {
        // Keeps the caller's own list, so later changes to it show here and addMessage appends to
        // it; no refresh is triggered by this call.
        this.messageList = messageList;
    }

    public void addMessage(AVIMTypedMessage message) {
        messageList.add(message);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messageList.size();
    }

    @Override
    public Object getItem(int position) {
        return messageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when there is none to reuse; its views are still looked up on
        // every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
        }
        AVIMTypedMessage message = messageList.get(position);
        LinearLayout llChatMsg = (LinearLayout) convertView.findViewById(R.id.llChatMsg);
        TextView tvFrom = (TextView) convertView.findViewById(R.id.tvChatMsgFrom);
        TextView tvTime = (TextView) convertView.findViewById(R.id.tvChatMsgTime);
        TextView tvContent = (TextView) convertView.findViewById(R.id.tvChatMsgContent);

        // Only an exact match with selfClientId aligns right; every other sender aligns left.
        llChatMsg.setGravity(message.getFrom().equals(selfClientId) ? Gravity.RIGHT : Gravity.LEFT);
        UserInfo sender = CacheService.lookupUser(message.getFrom());
        // A name appears only if CacheService.cacheUsers has already fetched this sender;
        // otherwise the client id is shown.
        tvFrom.setText(sender == null ? message.getFrom() : sender.getUserName());
        // The timestamp is passed to Date(long), which reads it as milliseconds since the epoch.
        tvTime.setText(timeFormat.format(new Date(message.getTimestamp())));
        tvContent.setText(message.getContent());
        return convertView;
    }
}
