/*
 * Response body for a single movie lookup: adds the movie object to the common SoldatoHttpResponse
 * fields, and Gson fills that object from the JSON key movie.
 */
package com.soldato.movie;

import com.google.gson.annotations.SerializedName;
import com.soldato.util.SoldatoHttpResponse;
import com.soldato.util.object.movie.SoldatoMovieInfo;

public class MovieDetailResponse extends SoldatoHttpResponse {
    @SerializedName("movie")private SoldatoMovieInfo movieInfo;

    public MovieDetailResponse() {

    }
    public MovieDetailResponse(Integer error, String msg, String version,SoldatoMovieInfo movieInfo) {
        super(error, msg, version);
        this.movieInfo =movieInfo;
    }

	public SoldatoMovieInfo getMovieInfo() {
		return movieInfo;
	}

	public void setMovieInfo(SoldatoMovieInfo movieInfo) {
		this.movieInfo = movieInfo;
	}

}
