/*
 * Holds the reply to the movie list request: the status fields that SoldatoHttpResponse keeps,
 * plus the JSON "movies" array, which the SerializedName annotation maps into movieInfoList.
 */
package com.soldato.movie.list;

import com.google.gson.annotations.SerializedName;
import com.soldato.util.SoldatoHttpResponse;
import com.soldato.util.object.movie.SoldatoMovieInfo;

import java.util.List;

/**
 * 获取电影列表请求的响应类
 */

public class MovieListResponse extends SoldatoHttpResponse {

    @SerializedName("movies")
    private List<SoldatoMovieInfo> movieInfoList;

    /**
     * A no-argument constructor lets a JSON parser create the object before it fills the fields.
     */
    public MovieListResponse() {

    }

    /**
     * error is unboxed with intValue, so passing a null error throws NullPointerException before
     * the superclass is set up.
     */
    public MovieListResponse(Integer error, String msg, String version, List<SoldatoMovieInfo> movieInfoList) {
        super(error.intValue(), msg, version);
        this.movieInfoList = movieInfoList;
    }

    public List<SoldatoMovieInfo> getMovieInfoList() {
        return movieInfoList;
    }

    public void setMovieInfoList(List<SoldatoMovieInfo> movieInfoList) {
        this.movieInfoList = movieInfoList;
    }

}
