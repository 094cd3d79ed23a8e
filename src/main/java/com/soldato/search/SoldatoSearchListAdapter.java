/*
 * Binds each search result to a row that shows its title, start time and description, with the
 * server's <em> highlights turned red. getView reuses a recycled view when one is given and
 * otherwise inflates the layout, and it tags each row with its activity id. The list given to the
 * constructor is held by reference, so rows appended to it appear after notifyDataSetChanged.
 */
package com.soldato.search;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.soldato.R;
import com.soldato.util.object.act.SoldatoActDetailInfo;

import java.util.List;

/**
 * Adapter for the search result list.
 */

public class SoldatoSearchListAdapter extends ArrayAdapter<SoldatoActDetailInfo> {
	
	private int resourceId;
	private Context context;
	private List<SoldatoActDetailInfo> actList;
	private int totalAct;

	public SoldatoSearchListAdapter(Context context, int resource,
			List<SoldatoActDetailInfo> objects,int total) {
		super(context, resource, objects);
		this.context = context;
		this.resourceId = resource;
		this.actList = objects;
		this.totalAct = total;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
        final View statusView;
        if (convertView != null) {
            statusView = convertView;
        } else {
        	statusView = LayoutInflater.from(context).inflate(resourceId, null);
        }
        
        // The holder only groups the three lookups for this call; the view's tag carries the
        // activity id, not the holder.
        holder = new ViewHolder();
        
        holder.tvPosition= (TextView) statusView.findViewById(R.id.textPosition);
        holder.tvTimeFrom= (TextView) statusView.findViewById(R.id.textTimeFrom);
        holder.tvTitle = (TextView) statusView.findViewById(R.id.textTitle);
      
        SoldatoActDetailInfo activityInfo = actList.get(position);
        // For a null entry the texts are not set, so a recycled view keeps what it showed before.
        if(activityInfo != null){
        	statusView.setTag(activityInfo.getActId());
        	// Title and description go through em2red and then Html.fromHtml, so the font tags are
        	// drawn as colour, not shown as text.
        	holder.tvTitle.setText(
        			Html.fromHtml(
        					em2red(activityInfo.getName())));
        	holder.tvTimeFrom.setText(activityInfo.getStartTime());
        	holder.tvPosition.setText(
        			Html.fromHtml(
        					em2red(activityInfo.getDesc())));
        }
     
        return statusView;
	}
	
	// Turns <em> highlights into red font tags and drops &nbsp;.
	private String em2red(String text){
		// For example, "<em>run</em>&nbsp;day" becomes "<font color="#dd0055">run</font>day". text
		// must not be null.
		String	html = text.replaceAll("<em>", "<font color=\"#dd0055\">")
				.replaceAll("</em>", "</font>")
				.replaceAll("&nbsp;","");
		return html;
	}
	
    /**
     * Groups the three text views found in one row.
     */
    public final class ViewHolder {
        TextView tvTitle;
        TextView tvTimeFrom;
        TextView tvPosition;
    }

}
