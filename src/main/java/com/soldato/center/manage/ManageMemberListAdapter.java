/*
 * Builds the rows of a selectable list of activity members. Each row shows a member's real name,
 * sign-up time and user name, a checkbox, and a detail panel that is fetched when asked for.
 * Per-position state lives in three maps keyed by list position: isSelected holds the checkboxes,
 * isDetailVisible the open panels, and actMemberInfoMap the fetched details. isSelected is static,
 * so it is shared by every adapter and replaced by each new one. Click handlers change these maps
 * and call notifyDataSetChanged, so getView redraws each row from the maps, while a registered
 * OnListCheckChangeListener hears every checkbox toggle and checkedCount keeps the running total.
 */
package com.soldato.center.manage;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldato.R;
import com.soldato.util.InitImageLoaderUtil;
import com.soldato.util.object.user.SoldatoActMemberDetailInfo;
import com.soldato.util.object.user.SoldatoActMemberInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ManageMemberListAdapter extends ArrayAdapter<SoldatoActMemberInfo> {
	private String TAG = "ManageMemberListAdapter";
	private Context context;
	private int resourceId;
	private List<SoldatoActMemberInfo> memberInfoList;
	private static HashMap<Integer, Boolean> isSelected; // 用来记录checkbox是否被选中
	private ManageCreateProvider manageCreateProvider;
	/**
	 * Running number of ticked rows: initData resets it to 0, each checkbox click moves it by one,
	 * and setCheckedCount can overwrite it.
	 */
	private int checkedCount;
	private OnListCheckChangeListener listener;
	private String actId;
	/**
	 * Detail fetched for each position, stored when its background load finishes and read when
	 * that row is drawn expanded.
	 */
	private Map<Integer, SoldatoActMemberDetailInfo> actMemberInfoMap;
	/**
	 * Whether each position's detail panel is open; getView records false the first time it draws
	 * a position, so later clicks always find an entry.
	 */
	private Map<Integer, Boolean> isDetailVisible;

	/**
	 * Keeps the caller's list itself, so the position keys in every map refer to that list; the
	 * provider created here serves the member-detail loads.
	 */
	public ManageMemberListAdapter(Context context, int resource,
			List<SoldatoActMemberInfo> objects, String actId) {
		super(context, resource, objects);
		this.context = context;
		this.resourceId = resource;
		this.memberInfoList = objects;
		this.actId = actId;
		manageCreateProvider = new ManageCreateProvider(this.context);
		// Must be created before initData, which fills it.
		isSelected = new HashMap<Integer, Boolean>();
		initData();// 初始化isSelected数据
		actMemberInfoMap = new HashMap<Integer, SoldatoActMemberDetailInfo>();
		this.isDetailVisible = new HashMap<Integer, Boolean>();
	}

	// 初始化isSelected的数据
	private void initData() {
		// Every position starts unticked, which getView depends on when it unboxes the entry; only
		// positions present at construction get one.
		checkedCount = 0;
		for (int i = 0; i < memberInfoList.size(); i++) {
			getIsSelected().put(i, false);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated on every call and the passed-in convertView is not reused, so
		// the holder only gathers this row's widgets.
		ViewHolder viewHolder = new ViewHolder();
		convertView = LayoutInflater.from(context).inflate(resourceId, null);
		viewHolder.layoutMemberInfo = (LinearLayout) convertView
				.findViewById(R.id.layoutMemberInfo);
		viewHolder.checkBox = (CheckBox) convertView
				.findViewById(R.id.checkboxMember);
		viewHolder.textViewRealName = (TextView) convertView
				.findViewById(R.id.textViewRealName);
		viewHolder.textViewCreateTime = (TextView) convertView
				.findViewById(R.id.textViewCreateTime);
		viewHolder.textViewUserName = (TextView) convertView
				.findViewById(R.id.textViewUserName);
		viewHolder.layoutMemberDetail = (LinearLayout) convertView
				.findViewById(R.id.layoutMemberDetail);
		viewHolder.progressBar = (ProgressBar) convertView
				.findViewById(R.id.progressBar);
		viewHolder.layoutMemberListView = (LinearLayout) convertView
				.findViewById(R.id.layoutMemberListView);
		viewHolder.imageViewUserImg = (ImageView) convertView
				.findViewById(R.id.imageViewUserImg);
		viewHolder.listViewMemberDetail = (ListView) convertView
				.findViewById(R.id.listViewMemberDetail);
		// Relies on the entry initData made for this position.
		viewHolder.checkBox.setChecked(getIsSelected().get(position));
		// Toggles the stored state rather than reading the widget, moves checkedCount by one,
		// tells the listener the new state, then redraws so the box matches the map.
		viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isSelected.get(position)) {
					isSelected.put(position, false);
					checkedCount--;
					listener.onListCheckChange(false);
				} else {
					isSelected.put(position, true);
					checkedCount++;
					listener.onListCheckChange(true);
				}
				notifyDataSetChanged();
			}
		});
		SoldatoActMemberInfo memberInfo = memberInfoList
				.get(position);
		viewHolder.textViewRealName.setText("真实姓名:"
				+ memberInfo.getRealName());
		viewHolder.textViewCreateTime.setText("报名时间:"
				+ memberInfo.getCreateTime());
		viewHolder.textViewUserName.setText("用户名:" + memberInfo.getUserName());
		// Three cases: a recorded true draws the open panel from the fetched detail, a recorded
		// false hides it, and a position not seen before is hidden and recorded as false.
		if (isDetailVisible.containsKey(position)) {
			if (isDetailVisible.get(position) == true) {
				viewHolder.layoutMemberDetail.setVisibility(View.VISIBLE);
				viewHolder.progressBar.setVisibility(View.GONE);
				SoldatoActMemberDetailInfo detailInfo = actMemberInfoMap
						.get(position);
				try { 
					// The panel's height follows the number of detail lines: three lines give 3 ×
					// 43 + 10 = 139 pixels minimum height.
					viewHolder.layoutMemberListView
							.setMinimumHeight(detailInfo.getDetail().size() * 43 + 10);
					ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
							context, R.layout.item_list_simple_text,
							detailInfo.getDetail());
					viewHolder.listViewMemberDetail.setAdapter(arrayAdapter);
					// If showing the photo throws, the shared image loader is initialised and the
					// same request is tried once more.
					try {
						ImageLoader.getInstance().displayImage(
								"http://events-portal.example"
										+ detailInfo.getPhoto(),
								viewHolder.imageViewUserImg);
					} catch (Exception e) {
						e.printStackTrace();
						InitImageLoaderUtil initImageLoaderUtil = new InitImageLoaderUtil(
								context);
						initImageLoaderUtil.initImageLoader();
						ImageLoader.getInstance().displayImage(
								"http://events-portal.example"
										+ detailInfo.getPhoto(),
								viewHolder.imageViewUserImg);
					}
				} catch (Exception e) {
					// Any failure while filling the panel is printed and the row is still
					// returned.
					e.printStackTrace();
				}
			} else {
				viewHolder.layoutMemberDetail.setVisibility(View.GONE);
			}
		} else {
			viewHolder.layoutMemberDetail.setVisibility(View.GONE);
			isDetailVisible.put(position, false);
		}
		// Clicking the info area closes an open panel at once; otherwise it loads the member's
		// detail off the main thread and only then marks the panel open, so each opening fetches
		// again.
		viewHolder.layoutMemberInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isDetailVisible.get(position)) {
					isDetailVisible.put(position, false);
					notifyDataSetChanged();
					return;
				}
				new AsyncTask<Void, Void, SoldatoActMemberDetailInfo>() {
					@Override
					protected SoldatoActMemberDetailInfo doInBackground(Void... params) {
						// The member is picked by the activity id and the row's actMemberId, read
						// by position when the task runs.
						return manageCreateProvider.getMember(actId, String.valueOf(memberInfoList.get(position).getActMemberId()));
					}

					@Override
					protected void onPostExecute(SoldatoActMemberDetailInfo detailInfo) {
						// Runs on the main thread; the detail is stored before the flag is set, so
						// the redraw finds it.
						actMemberInfoMap.put(position, detailInfo);
						isDetailVisible.put(position, true);
						notifyDataSetChanged();
					}
				}.execute();
			}
		});

		return convertView;
	}

	/**
	 * Static, so every adapter reads and writes the same map; setIsSelected swaps it for another.
	 */
	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		ManageMemberListAdapter.isSelected = isSelected;
	}

	public final class ViewHolder {
		CheckBox checkBox;
		LinearLayout layoutMemberInfo;
		TextView textViewRealName;
		TextView textViewCreateTime;
		TextView textViewUserName;
		LinearLayout layoutMemberDetail;
		ProgressBar progressBar;
		LinearLayout layoutMemberListView;
		ListView listViewMemberDetail;
		ImageView imageViewUserImg;
	}

	public int getCheckedCount() {
		return checkedCount;
	}

	/**
	 * Only the counter changes; isSelected is not touched.
	 */
	public void setCheckedCount(int cc) {
		checkedCount = cc;
	}

	public static interface OnListCheckChangeListener {
		public void onListCheckChange(boolean changeTag);
	}

	public void setOnListCheckChangeListener(OnListCheckChangeListener listener) {
		this.listener = listener;
	}

}
