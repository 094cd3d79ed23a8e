package com.soldato.movie.list;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldato.R;

/**
 * 电影列表主界面
 */

public class SoldatoMovieListActivity extends FragmentActivity {
    private String TAG = "SoldatoMovieListActivity";
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soldato_movie_list);
        // The fragment is added only when the layout has this container. SoldatoMovieListFragment
        // is a framework Fragment, so it goes through getFragmentManager, not the support manager.
        if (findViewById(R.id.movie_list_container) != null) {
            if (savedInstanceState != null) {
                // 从保存的实例状态恢复时不再重复添加片段
                initActionbar();
                return;
            }
            // 创建一个片段实例, 来显示电影列表
            getFragmentManager().beginTransaction()
                                .add(R.id.movie_list_container, SoldatoMovieListFragment.newInstance())
                                .commit();
        }

        // A restore returns early above, after setting up the same custom action bar.
        initActionbar();
    }

    /**
     * 设置actionbar,用自定义的布局
     */
    private void initActionbar() {
        // The custom view shows only because setDisplayShowCustomEnabled(true) is set below. The
        // lookups after it all read that custom view.
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.actionbar_act_list);
        actionBar.setDisplayHomeAsUpEnabled(false);// 选择返回的图标
        actionBar.setDisplayShowCustomEnabled(true); // 设置自定义视图
        actionBar.setDisplayShowHomeEnabled(false);// 是否显示图标
        actionBar.setDisplayShowTitleEnabled(false); // 是否显示标题文本
        actionBar.setDisplayUseLogoEnabled(false);// 是否用图标作为logo
        // 设置顶部标题
        TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.textViewType);
        title.setText(R.string.title_activity_movie);
        // 顶部类型图标
        ImageView imgType = (ImageView) actionBar.getCustomView().findViewById(R.id.imageViewType);
        imgType.setVisibility(View.GONE);
        // 顶部搜索图标
        ImageView imgSearch = (ImageView) actionBar.getCustomView().findViewById(R.id.imageViewSearch);
        imgSearch.setVisibility(View.GONE);
    }

}
