/*
 * Renders notice rows in a list, showing sender, time and body, greyed when a notice is marked
 * read. getView inflates or reuses a row, looks up its four child views, chooses the colours from
 * the status, and fills the name, body and avatar only for type 3, where someone joined the user's
 * activity. unreadColors is captured from a freshly inflated row so that recycled rows can get
 * their original colour back.
 */
package com.soldato.message.SixinMessage;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldato.R;
import com.soldato.util.InitImageLoaderUtil;
import com.soldato.util.object.notice.SoldatoNoticeInfo;

import java.util.List;

public class SixinMsgAdapter extends ArrayAdapter<SoldatoNoticeInfo> {

	private Context context;
	private int resourceId;
	private List<SoldatoNoticeInfo> noticeInfos;
	/**
	 * The texts' colour in a newly inflated row, given back to unread notices in recycled rows.
	 */
	private ColorStateList unreadColors;

	public SixinMsgAdapter(Context ct, int resource, List<SoldatoNoticeInfo> objects) {
		super(ct, resource, objects);
		context = ct;
		resourceId = resource;
		noticeInfos = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(resourceId, null);
			// Captured before any colour is changed, so it holds the layout's own colour; each
			// later inflation stores the same value again.
			unreadColors = ((TextView) view.findViewById(R.id.tvSenderName)).getTextColors();
		} else {
			view = convertView;
		}

		// A new holder is built on every call and is not attached to the view, so the four lookups
		// repeat for recycled rows too.
		ViewHolder holder = new ViewHolder();
		holder.ivHead = (ImageView) view.findViewById(R.id.ivSenderHead);
		holder.tvTime = (TextView) view.findViewById(R.id.tvSixinTime);
		holder.tvName = (TextView) view.findViewById(R.id.tvSenderName);
		holder.tvBody = (TextView) view.findViewById(R.id.tvSixinContent);

		SoldatoNoticeInfo temp = noticeInfos.get(position);
		// 已读信息改为灰色
		if(temp.getStatus().equals("2")) {
			holder.tvName.setTextColor(Color.GRAY);
			holder.tvTime.setTextColor(Color.GRAY);
			holder.tvBody.setTextColor(Color.GRAY);
		} else {
			// A recycled row that was greyed gets its colour back; all three texts take the name
			// view's original colours.
			holder.tvName.setTextColor(unreadColors);
			holder.tvTime.setTextColor(unreadColors);
			holder.tvBody.setTextColor(unreadColors);
		}
		holder.tvTime.setText(temp.getTime());
		// The type string must be numeric, otherwise parseInt throws NumberFormatException.
		int type = Integer.parseInt(temp.getType());
		switch (type) {
		case 3:
			// 参加活动
			holder.tvName.setText(temp.getMeta().getSender().getName());
			holder.tvTime.setText(temp.getTime());
			holder.tvBody.setText(temp.getMeta().getParticipantName()
					+ " 参加了你的活动 " + temp.getMeta().getActName());
			// Same recovery as the conversation list: initialize the image loader and retry once
			// if the first display attempt throws.
			try {
				ImageLoader.getInstance().displayImage(temp.getMeta().getSender().getAvatar(),
						holder.ivHead);
			} catch (Exception e) {
				e.printStackTrace();
				InitImageLoaderUtil initImageLoaderUtil = new InitImageLoaderUtil(context);
				initImageLoaderUtil.initImageLoader();
				ImageLoader.getInstance().displayImage(temp.getMeta().getSender().getAvatar(),
						holder.ivHead);
			}
			break;
		// Other types fill only the time set above.
		default:
			break;
		}
		return view;
	}

	public final class ViewHolder {
		ImageView ivHead;
		TextView tvTime;
		TextView tvName;
		TextView tvBody;
	}

}
