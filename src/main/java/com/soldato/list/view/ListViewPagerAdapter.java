/*
 * Pager adapter for the poster pager. Each page is inflated from a layout and its image is loaded
 * by ImageLoader; a tap opens either the activity detail screen or a web page. Pages are tagged
 * with their position so destroyItem can find them again. setPosterList swaps the list and,
 * through the overridden notifyDataSetChanged and getItemPosition, makes the pager rebuild its
 * existing pages.
 */
package com.soldato.list.view;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.soldato.R;
import com.soldato.detail.OtherDetailActivity;
import com.soldato.detail.SoldatoDetailActivity;
import com.soldato.util.object.act.SoldatoPosterInfo;
import com.soldato.util.photoview.AnimateFirstDisplayListener;

import java.util.List;

public class ListViewPagerAdapter extends PagerAdapter {

	private List<View> mListViews;
	private Context context;
	/**
	 * Number of upcoming getItemPosition calls that should still report POSITION_NONE; reset to
	 * the page count on each notifyDataSetChanged.
	 */
	private int mChildCount = 0;
	private ImageLoadingListener listener = new AnimateFirstDisplayListener();
	private List<SoldatoPosterInfo> posterList;

	public ListViewPagerAdapter(Context context, List<SoldatoPosterInfo> posterList) {
		this.posterList = posterList;
		this.context = context;
	}

    public void setPosterList(List<SoldatoPosterInfo> list) {
        posterList = list;
        this.notifyDataSetChanged();
    }

	@Override
	public int getCount() {
		// Zero while no poster list has been given, so the pager asks for no pages.
		return posterList != null ? posterList.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The page is found by the position tag set in instantiateItem, not by the object
		// argument.
		container.removeView(container.findViewWithTag(position));
	}

	@Override
	public View instantiateItem(ViewGroup container, int position) {
		View view = getViewFromInfo(posterList.get(position), container);
		view.setTag(position);
		container.addView(view);

		return view;
	}

	@Override
	public void notifyDataSetChanged() {
		mChildCount = getCount();
		super.notifyDataSetChanged();
	}

	@Override
	public int getItemPosition(Object object) {
		// With 3 posters, for example, the first 3 calls after notifyDataSetChanged return
		// POSITION_NONE, so the pager destroys and re-instantiates those pages; later calls fall
		// back to the default.
		if (mChildCount > 0) {
			mChildCount--;
			return PagerAdapter.POSITION_NONE;
		}
		return super.getItemPosition(object);
	}

	private View getViewFromInfo(final SoldatoPosterInfo info, ViewGroup viewGroup) {
		View tmp = LayoutInflater.from(context).inflate(R.layout.item_soldato_hot_viewpager_img, viewGroup, false);

        ImageView imageView = (ImageView) tmp.findViewById(R.id.imageViewLB);
        // getNormal is appended to a fixed host prefix, so it is treated as a path on that host.
        ImageLoader.getInstance().displayImage("http://events.example" + info.getNormal(), imageView, listener);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //链接指向活动时跳转到活动信息界面,否则跳转到新的页面用Webview加载内容
                String tempUrlLink = info.getUrl();
                if(tempUrlLink.contains("events.example/index.php/act/"))
                {
                    SoldatoDetailActivity.startActivity(context, info.getActId());
                } else {
                    Intent intent = new Intent();
                    intent.setClass(context, OtherDetailActivity.class);
                    intent.putExtra("otherDetailUrl",tempUrlLink);//把新的链接传到新打开的页面，供webview读取和加载
                    context.startActivity(intent);
                }
            }
        });
		return tmp;
	}
}
