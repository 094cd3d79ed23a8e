/*
 * Turns each SoldatoMovieInfo into a list row with a cover image, a name and a five-star rating.
 * The adapter keeps the caller's list object rather than a copy, and getCount, getItem,
 * getPosition and getView all read that list. So when the fragment appends to it and calls
 * notifyDataSetChanged, the new rows appear. getView reuses recycled rows through a ViewHolder
 * stored as the view tag, and loads covers with Universal Image Loader only when connection is
 * true.
 */
package com.soldato.movie.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldato.R;
import com.soldato.util.InitImageLoaderUtil;
import com.soldato.util.object.movie.SoldatoMovieInfo;

import java.util.List;

public class SoldatoMovieListAdapter extends ArrayAdapter<SoldatoMovieInfo> {
    /**
     * The same list object the fragment owns and fills, so later additions are seen without
     * rebuilding the adapter.
     */
    private List<SoldatoMovieInfo> soldatoMovieInfos;
    private int resourceId;
    private Context context;
    private DisplayImageOptions options;

    /**
     * Fixed at construction; when false, getView never requests a cover and paints the background
     * color instead.
     */
    private boolean connection;

    public SoldatoMovieListAdapter(Context context, int resourceId, List<SoldatoMovieInfo> soldatoMovieInfos,
            boolean connection) {
        super(context, resourceId, soldatoMovieInfos);
        this.context = context;
        this.resourceId = resourceId;
        this.soldatoMovieInfos = soldatoMovieInfos;
        this.connection = connection;
    }

    @Override
    public int getCount() {
        return soldatoMovieInfos.size();
    }

    @Override
    public SoldatoMovieInfo getItem(int position) {
        return soldatoMovieInfos.get(position);
    }

    @Override
    public int getPosition(SoldatoMovieInfo item) {
        return soldatoMovieInfos.indexOf(item);
    }

    /**
     * The row position doubles as the id, so an id names a place in the list, not a particular
     * movie.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated only when the list view offers no recycled view; the holder saved as
        // the tag lets recycled rows skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(resourceId, null);
            if (convertView == null) {
                return null;
            }
            viewHolder.iv_movie_list_cover = (ImageView) convertView.findViewById(R.id.iv_movie_list_cover);
            viewHolder.tv_movie_list_name = (TextView) convertView.findViewById(R.id.tv_movie_list_name);
            viewHolder.rb_movie_list_rate = (RatingBar) convertView.findViewById(R.id.rb_movie_list_rate);
            // Five stars, display only, so touching the bar cannot change the rating.
            viewHolder.rb_movie_list_rate.setNumStars(5);
            viewHolder.rb_movie_list_rate.setIsIndicator(true);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        SoldatoMovieInfo soldatoMovieInfo = soldatoMovieInfos.get(position);
        // When connection is false or the cover is an empty string, no image is loaded. The cover
        // is cleared and gets the background color instead.
        if (connection) {
            if (!soldatoMovieInfo.getCover().equals("")) {
                // If the first displayImage throws, the loader is initialized and the same request
                // is made once more; that second call is outside any try, so its exception reaches
                // the list view.
                try {
                    // The address is the WebHost2 string plus "/" plus the cover path, so a cover
                    // of "a.jpg" becomes WebHost2 + "/a.jpg".
                    ImageLoader.getInstance().displayImage(context.getString(R.string.WebHost2) + "/" + soldatoMovieInfo.getCover(), viewHolder.iv_movie_list_cover);
                } catch (Exception e) {
                    e.printStackTrace();
                    // 图片加载器未初始化时先初始化再重试
                    InitImageLoaderUtil initImageLoaderUtil = new InitImageLoaderUtil(context);
                    initImageLoaderUtil.initImageLoader();

                    ImageLoader.getInstance().displayImage(context.getString(R.string.WebHost2) + "/" + soldatoMovieInfo.getCover(), viewHolder.iv_movie_list_cover);
                }
            } else {
                // Clearing the drawable matters because a recycled row may still show the previous
                // movie's cover.
                viewHolder.iv_movie_list_cover.setImageDrawable(null);
                viewHolder.iv_movie_list_cover.setBackgroundColor(context.getResources()
                                                                         .getColor(R.color.soldato_login_background));
            }
        } else {
            viewHolder.iv_movie_list_cover.setImageDrawable(null);
            viewHolder.iv_movie_list_cover.setBackgroundColor(context.getResources()
                                                                     .getColor(R.color.soldato_login_background));

        }

        viewHolder.tv_movie_list_name.setText(soldatoMovieInfo.getName());
        // 评分为十分制，星级为五星
        viewHolder.rb_movie_list_rate.setRating(soldatoMovieInfo.getMetaInfo().getRating() / 2.0F);

        return convertView;
    }

    /**
     * Caches the three child views of one row so getView can reach them on reuse.
     */
    private final class ViewHolder {
        private ImageView iv_movie_list_cover;
        private TextView tv_movie_list_name;
        private RatingBar rb_movie_list_rate;
    }

}
