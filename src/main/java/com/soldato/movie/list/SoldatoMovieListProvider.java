/*
 * Gets the movie list with one HTTP GET through SoldatoHttpClient, reads the reply into
 * MovieListResponse and returns its movie list. Every call repeats the same request and nothing is
 * cached, so refresh and loadMore in the fragment both receive the full list each time.
 */
package com.soldato.movie.list;

import android.content.Context;
import android.util.Log;

import com.soldato.util.SoldatoHttpClient;
import com.soldato.util.object.movie.SoldatoMovieInfo;

import java.util.List;

/**
 * 获取电影列表事件处理类
 */

public class SoldatoMovieListProvider {
    private final String TAG = "SoldatoMovieListProvider";
    private Context context;

    public SoldatoMovieListProvider(Context context) {
        this.context = context;
    }

    /**
     * 获取电影信息列表
     * 
     * @return 电影信息列表
     */
    public List<SoldatoMovieInfo> getSoldatoMovieInfos() {
        String url = "http://203.0.113.10/index.php/api/v1/movie/film";

        Log.i(TAG, "url = " + url);
        SoldatoHttpClient soldatoHttpClient = new SoldatoHttpClient(url, null);
        MovieListResponse movieListResponse = soldatoHttpClient.get(false, MovieListResponse.class);

        return movieListResponse.getMovieInfoList();
    }
}
