/*
 * Shows one movie's details: onCreate binds the views, sets up a custom action bar, reads the
 * movie id from the launching intent and starts LoadMovieDetailTask. The task fetches the movie
 * from the web server off the UI thread and then fills the views. The shared movieInfo field is
 * written by the background step and read in onPostExecute. Clicks on the back icon close the
 * screen, the ticket button opens ChooseSeatActivity, and the synopsis toggles between four
 * ellipsized lines and its full text.
 */
package com.soldato.movie;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldato.R;
import com.soldato.util.InitImageLoaderUtil;
import com.soldato.util.SoldatoHttpClient;
import com.soldato.util.ViewUtil;
import com.soldato.util.object.movie.SoldatoMovieInfo;

public class MovieDetailActivity extends ActionBarActivity implements View.OnClickListener{
	/**
	 * Intent extra key under which callers pass the int id of the movie to show.
	 */
	public final static String MOVIE_ID="movieId";
	private int movie_id;

	private SoldatoMovieInfo movieInfo;
	//电影图标、评分、评论人数、时间、地点、风格、主演、导演、电影简介、购票按钮
	//电影海报
	@InjectView(R.id.ivMovieDetailPoster)
	ImageView ivPoster;
	@InjectView(R.id.rbMovieDetailScore)
	RatingBar ratingBar;
	@InjectView(R.id.tvScorePeople)
	TextView tvRatePeople;
	@InjectView(R.id.tvMovieDetailScore)
	TextView tvRating;
	@InjectView(R.id.tvDateAndLength)
	TextView tvDateAndLength;
	@InjectView(R.id.tvCountry)
	TextView tvCountry;
	@InjectView(R.id.tvMovieGenre)
	TextView tvMovieGenre;
	@InjectView(R.id.tvStarRole)
	TextView tvCast;
	@InjectView(R.id.tvDirector)
	TextView tvDirector;
	@InjectView(R.id.btnToChooseSeat)
	TextView btnIWantTicket;
	@InjectView(R.id.tvMovieExtract)
	TextView tvMovieExtract;

	/**
	 * True while the synopsis is shown in full; each click on it flips this flag together with the
	 * line limit.
	 */
	private boolean isExtractExpanded;

	/**
	 * These views live in the action bar's custom view, not in the content layout, so
	 * initActionBar finds them instead of injection.
	 */
	ImageView ivBack;
	ImageView ivShare;
	TextView tvBarTitle;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_movie_detail);
		// Injection must come after setContentView, since the views are looked up in the content
		// just set; initView and addListener need these fields to be non-null.
		ButterKnife.inject(this);
		initActionBar();
		initView();
        // Without the extra the id defaults to 0, and the request URL then ends in 0.
        movie_id=getIntent().getIntExtra(MOVIE_ID,0);
        new LoadMovieDetailTask().execute("");
		// Attaching listeners after execute is fine because onPostExecute is delivered on the UI
		// thread only after onCreate has returned.
		addListener();
	}

	private void initView() {
		ratingBar.setIsIndicator(true);
		// Starts as expanded, so the first click on the synopsis collapses it.
		isExtractExpanded=true;
	}

	private void addListener() {
		ivBack.setOnClickListener(this);
		tvMovieExtract.setOnClickListener(this);
		btnIWantTicket.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			// This id belongs to the back icon in the action bar's custom layout.
			case R.id.ivMovieBack:
				finish();
				break;
			case R.id.btnToChooseSeat:
				Intent intent=new Intent();
				intent.setClass(this,ChooseSeatActivity.class);
				startActivity( intent);
				break;
			case R.id.tvMovieExtract:
				if(isExtractExpanded){
					tvMovieExtract.setEllipsize(TextUtils.TruncateAt.END);
					// Collapsed state: the text is four lines tall and cut off with an ellipsis at
					// the end.
					tvMovieExtract.setLines(4);
					isExtractExpanded=false;
				}
				else{
					tvMovieExtract.setEllipsize(null);
					// Clearing the ellipsis and allowing multiple lines lets the view grow to fit
					// the full text again.
					tvMovieExtract.setSingleLine(false);
					isExtractExpanded=true;
				}
				break;
		}
	}

	private void initActionBar() {
		ViewUtil.customizeActionBar(getSupportActionBar(), R.layout.actionbar_movie_detail);
		//取得控件:
		ivBack=(ImageView)getSupportActionBar().getCustomView().findViewById(R.id.ivMovieBack);
		ivShare=(ImageView)getSupportActionBar().getCustomView().findViewById(R.id.ivMovieShare);
		tvBarTitle=(TextView)getSupportActionBar().getCustomView().findViewById(R.id.tvActionBarMovieTitle);
	}

    private class LoadMovieDetailTask extends AsyncTask<String, Integer, String> {
        ProgressDialog bar = null;

		@Override
		protected void onPreExecute() {
			// The dialog is shown on the UI thread before the fetch starts and is dismissed in
			// onPostExecute.
			bar=new ProgressDialog(MovieDetailActivity.this);
			bar.setMessage("Loading...");
			bar.show();
			super.onPreExecute();
		}

		@Override
        protected String doInBackground(String... params) {
            //获取movieInfo
			String url = getString(R.string.WebServerHost) + getString(R.string.url_movie) + movie_id;
			Log.i("yj", url);
			SoldatoHttpClient client = new SoldatoHttpClient(url, null);
			MovieDetailResponse movieDetailResponse = client.get(true, MovieDetailResponse.class);
			// movieInfo is written here on the worker thread and read only in onPostExecute, after
			// this method returns; the String result is always null.
			movieInfo =movieDetailResponse.getMovieInfo();
            return null;
        }

        @Override
        protected void onPostExecute(String s){
            super.onPostExecute(s);
			bar.dismiss();
            //填充页面内容
			ratingBar.setRating(movieInfo.getMetaInfo().getRating()/2f); //5颗星
			tvBarTitle.setText(movieInfo.getName());//名字
			tvDirector.setText(movieInfo.getMetaInfo().getDirector());//导演
			tvCast.setText(movieInfo.getMetaInfo().getActors());//演员
			tvCountry.setText( movieInfo.getMetaInfo().getCountry());//国家
			tvMovieGenre.setText(movieInfo.getMetaInfo().getStyle());//风格
			tvRating.setText("" + movieInfo.getMetaInfo().getRating());//评分
			tvMovieExtract.setText(movieInfo.getMetaInfo().getDesc());//剧情
			try {
				// The poster URL is the second web host, a slash, then the movie's cover path.
				ImageLoader.getInstance().displayImage(getString(R.string.WebHost2) + "/" + movieInfo.getCover(), ivPoster);//海报图片
			}catch(Exception e){
				e.printStackTrace();
				//如果加载失败，重新初始化imageloader后再试一次
				InitImageLoaderUtil initImageLoaderUtil = new InitImageLoaderUtil(MovieDetailActivity.this);
				initImageLoaderUtil.initImageLoader();
				ImageLoader.getInstance().displayImage(getString(R.string.WebHost2) + "/" + movieInfo.getCover(), ivPoster);//海报图片
			}
        }
    }

}
