/*
 * Renders notices as list rows and keeps its own reference to the list it was given, so add
 * appends to that same list, and getCount and get read from it. Rows reuse a ViewHolder stored in
 * the view tag. Each bind sets the unread icon from status "2", sets the time, and fills a
 * type-specific title and body. setRead hides the icon on one row view without touching the data.
 */
package com.soldato.message.SysMessage;

import android.content.Context;
import android.text.Html;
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

public class SysmsgAdapter extends ArrayAdapter<SoldatoNoticeInfo> {

    /**
     * Same codes as SysmsgActivity; getView switches on them.
     */
    private final int ATTEND_CODE = 4;
    private final int SYS_CODE = -1;
    private final int INVITE_CODE = 8;

    private Context context;

    private int resourceId;

    private List<SoldatoNoticeInfo> noticeInfos;

    public SysmsgAdapter(Context ct, int resource, List<SoldatoNoticeInfo> objects) {
        super(ct, resource, objects);
        context = ct;
        resourceId = resource;
        // This is the same list object passed to ArrayAdapter, so appending to it changes the rows
        // both views of the data see.
        noticeInfos = objects;
    }

    public void add(List<SoldatoNoticeInfo> list) {
        noticeInfos.addAll(list);
        // Appends in place and notifies, so the ListView redraws without a new adapter.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return noticeInfos.size();
    }

    public SoldatoNoticeInfo get(int index) {
        return noticeInfos.get(index);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View rowView = view;
        ViewHolder holder;
        if (rowView == null) {
            // Inflating with a null parent makes the row root's layout params from the XML be
            // ignored.
            rowView = LayoutInflater.from(context).inflate(resourceId, null);
            holder = new ViewHolder();
            holder.tvTitle = (TextView) rowView.findViewById(R.id.tvSysmsgTitle);
            holder.ivhead = (ImageView) rowView.findViewById(R.id.ivSysmsgHead);
            holder.tvTime = (TextView) rowView.findViewById(R.id.tvSysmsgTime);
            holder.tvBody = (TextView) rowView.findViewById(R.id.tvSysmsgBody);
            holder.ivUnreadSign = (ImageView) rowView.findViewById(R.id.ivUnreadSign);
            rowView.setTag(holder);
        }
        // Read back for both new and recycled rows, so the holder always matches this rowView.
        holder = (ViewHolder) rowView.getTag();

        SoldatoNoticeInfo temp = noticeInfos.get(position);

        // 阅读状态图标
        if (temp.getStatus().equals("2")) {
            holder.ivUnreadSign.setVisibility(View.GONE);
        } else {
            holder.ivUnreadSign.setVisibility(View.VISIBLE);
        }

        // 时间
        holder.tvTime.setText(temp.getTime());

        // Each handled type sets ivhead visibility explicitly, because a recycled row may have
        // shown the avatar for an invite.
        switch (Integer.parseInt(temp.getType())) {
            case ATTEND_CODE:
                holder.ivhead.setVisibility(View.GONE);
                holder.tvTitle.setText(R.string.message_sysmsg_title);
                holder.tvBody.setText(temp.getMeta().getParticipantName() + " 参加了你的活动 " + temp.getMeta().getActName());
                break;
            case SYS_CODE:
                holder.ivhead.setVisibility(View.GONE);
                holder.tvTitle.setText(R.string.message_sysmsg_title);
                // System content is rendered as HTML, the same markup whose anchor dealWithSysmsg
                // parses on tap.
                holder.tvBody.setText(Html.fromHtml(temp.getContent()));
                break;
            case INVITE_CODE:
                //头像
                holder.ivhead.setVisibility(View.VISIBLE);
                // If the first displayImage throws, the loader is initialised through
                // InitImageLoaderUtil and the call is retried once; an exception from the retry is
                // not caught here.
                try {
                    ImageLoader.getInstance().displayImage(temp.getMeta().getSender().getAvatar(), holder.ivhead);
                } catch (Exception e) {
                    e.printStackTrace();
                    InitImageLoaderUtil initImageLoaderUtil = new InitImageLoaderUtil(context);
                    initImageLoaderUtil.initImageLoader();
                    ImageLoader.getInstance().displayImage(temp.getMeta().getSender().getAvatar(), holder.ivhead);
                }
                holder.tvTitle.setText(R.string.message_invite);
                // The body joins sender name, activity name and href, separated by spaces.
                holder.tvBody.setText(temp.getMeta().getSender().getName() + " 邀请您参加活动 " + temp.getMeta().getActName() + " " + temp.getMeta().getHref());
                break;
            default:
        }

        return rowView;
    }

    /**
     * Finds the icon by id on the given row view and ignores a view without it; the notice's
     * status must be set separately by the caller.
     */
    public void setRead(View view) {
        ImageView iv = (ImageView) view.findViewById(R.id.ivUnreadSign);
        if (iv != null) {
            iv.setVisibility(View.GONE);
        }
    }

    /**
     * Cached child views of one row, stored in the row's tag to avoid repeated findViewById calls.
     */
    public final class ViewHolder {
        ImageView ivhead;
        ImageView ivUnreadSign;
        TextView tvTitle;
        TextView tvTime;
        TextView tvBody;
    }
}
