package com.soldato.message;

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

public class SoldatoCenterMessageAdapter extends ArrayAdapter<SoldatoNoticeInfo> {
	private Context context;
	private int resourceId;
	private List<SoldatoNoticeInfo> noticeInfos;
	/**
	 * The texts' colour in a newly inflated row, given back to unread notices in recycled rows.
	 */
	private ColorStateList unreadColors;

	public SoldatoCenterMessageAdapter(Context ct, int resource,
			List<SoldatoNoticeInfo> objects) {
		super(ct, resource, objects);
		context = ct;
		resourceId = resource;
		noticeInfos = objects;
	}

	@Override
	public View getView(int i, android.view.View convertView,
			android.view.ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(resourceId,
					null);
			unreadColors = ((TextView) convertView
					.findViewById(R.id.textViewMessage1)).getTextColors();
		}
		// A new holder is built on every call and never stored on the view, so all four lookups
		// run each time.
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.imageViewMessage = (ImageView) convertView
				.findViewById(R.id.imageViewMessage);
		viewHolder.textView1 = (TextView) convertView
				.findViewById(R.id.textViewMessage1);
		viewHolder.textView2 = (TextView) convertView
				.findViewById(R.id.textViewMessage2);
		viewHolder.textView3 = (TextView) convertView
				.findViewById(R.id.textViewMessage3);
		SoldatoNoticeInfo temp = noticeInfos.get(i);
		// Status "2" shows all three texts in grey; any other status, in the new row's colour.
		if (temp.getStatus().equals("2")) {
			viewHolder.textView1.setTextColor(Color.GRAY);
			viewHolder.textView2.setTextColor(Color.GRAY);
			viewHolder.textView3.setTextColor(Color.GRAY);
		} else {
			viewHolder.textView1.setTextColor(unreadColors);
			viewHolder.textView2.setTextColor(unreadColors);
			viewHolder.textView3.setTextColor(unreadColors);
		}
		viewHolder.textView3.setText(temp.getTime());
		// The type string is parsed as an int. Types 1 and 2 fill the title, body and avatar, type
		// 4 fills only the title, and any other type sets only the time; what a type does not
		// fill is cleared, since a recycled row may still show an earlier notice there.
		switch (Integer.parseInt(temp.getType())) {
		// 评论信息
		case 1:
			viewHolder.textView1.setText(temp.getMeta().getSender().getName()
					+ " 在活动 " + temp.getMeta().getActName() + " 中回复了你 ");
			viewHolder.textView2.setText(temp.getMeta().getSender().getName()
					+ temp.getContent());

			// If displayImage throws, for example because the ImageLoader is not yet initialised,
			// the loader is initialised with this context and the same call is retried once.
			try {
				ImageLoader.getInstance().displayImage(
						temp.getMeta().getSender().getAvatar(),
						viewHolder.imageViewMessage);
			} catch (Exception e) {
				e.printStackTrace();
				InitImageLoaderUtil initImageLoaderUtil = new InitImageLoaderUtil(
						context);
				initImageLoaderUtil.initImageLoader();

				ImageLoader.getInstance().displayImage(
						temp.getMeta().getSender().getAvatar(),
						viewHolder.imageViewMessage);
			}
			break;
		// 活动的新评论
		case 2:
			viewHolder.textView1.setText("您的活动 " + temp.getMeta().getActName()
					+ " 有了新评论");

			viewHolder.textView2.setText(temp.getMeta().getSender().getName()
					+ temp.getContent());

			try {
				ImageLoader.getInstance().displayImage(
						temp.getMeta().getSender().getAvatar(),
						viewHolder.imageViewMessage);
			} catch (Exception e) {
				e.printStackTrace();
				InitImageLoaderUtil initImageLoaderUtil = new InitImageLoaderUtil(
						context);
				initImageLoaderUtil.initImageLoader();

				ImageLoader.getInstance().displayImage(
						temp.getMeta().getSender().getAvatar(),
						viewHolder.imageViewMessage);
			}
			break;
		// 参加活动
		case 4:
			// Participation notices have no sender avatar, so only the title line is set.
			viewHolder.textView1.setText(temp.getMeta().getParticipantName()
					+ " 参加了你的活动 " + temp.getMeta().getActName());
			viewHolder.textView2.setText("");
			ImageLoader.getInstance().displayImage(null, viewHolder.imageViewMessage);
			break;
		default:
			viewHolder.textView1.setText("");
			viewHolder.textView2.setText("");
			ImageLoader.getInstance().displayImage(null, viewHolder.imageViewMessage);
			break;

		}
		return convertView;
	}

	public final class ViewHolder {
		ImageView imageViewMessage;
		TextView textView1;
		TextView textView2;
		TextView textView3;
	}
}
