/*
 * Shows the movie list in a multi-column pull-to-refresh view and opens MovieDetailActivity when a
 * movie is tapped. onCreateView shows a spinner dialog and starts refresh. Both refresh and
 * loadMore fetch from SoldatoMovieListProvider in an AsyncTask and pass the result to appendMovies
 * on the UI thread. refresh replaces the list and the adapter, while loadMore adds to the current
 * list and notifies the existing adapter, so it depends on a refresh having finished. resultCount
 * and totalCount, written in appendMovies, decide in onLoadMore whether another fetch starts.
 */
package com.soldato.movie.list;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldato.R;
import com.soldato.movie.MovieDetailActivity;
import com.soldato.util.object.movie.SoldatoMovieInfo;
import com.soldato.util.pullToRefresh.multiColumn.MultiColumnPullToRefreshListView;
import com.soldato.util.pullToRefresh.multiColumn.internal.PLA_AdapterView;

import java.util.ArrayList;
import java.util.List;

public class SoldatoMovieListFragment extends Fragment {
	private String TAG = "SoldatoMovieListFragment";
	private View rootView;
	private SoldatoMovieListProvider soldatoMovieListProvider;
	private SoldatoMovieListAdapter soldatoMovieListAdapter;
	/**
	 * Shared with the adapter by reference; replaced on each refresh and appended to by loadMore.
	 */
	private List<SoldatoMovieInfo> soldatoMovieInfos;
	private MultiColumnPullToRefreshListView listView;

	private Context context;
	private ProgressDialog progressDialog;

	/**
	 * Both counts are written in appendMovies and read only by onLoadMore.
	 */
	private int resultCount;
	private int totalCount;

	public static final SoldatoMovieListFragment newInstance() {
		return new SoldatoMovieListFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The host activity; it is used to build the provider, the adapter and the detail intent.
		context = getActivity();
		rootView = inflater.inflate(R.layout.fragment_soldato_movie_list,
				container, false);

		listView = (MultiColumnPullToRefreshListView) rootView
				.findViewById(R.id.ptrl_picture_flow);
		registerForContextMenu(listView);

		soldatoMovieListProvider = new SoldatoMovieListProvider(context);

		// The dialog is dismissed in appendMovies, again after a refresh, and in onDestroy, so
		// whichever runs first closes it.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		// 显示进度对话框
		progressDialog.setMessage("loading...");
		progressDialog.show();

		// The fetch result is posted back to the UI thread, which is still running this method, so
		// the listeners set next are in place before any data arrives.
		refresh();
		initListViewListener();

		return rootView;
	}

	private void initListViewListener() {
		// 电影列表界面在某一条目上点击后跳转到电影详情界面
		listView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

			// The list position is one ahead of the index in soldatoMovieInfos, so position 1 opens
			// element 0. The id must parse as an int, or parseInt throws.
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				// 获取选中条目的mid
				int mid = Integer.parseInt(soldatoMovieInfos.get(position - 1).getId());
				Intent i = new Intent();
				i.setClass(context, MovieDetailActivity.class);
				// The id goes in the extra as an int under MovieDetailActivity.MOVIE_ID.
				i.putExtra(MovieDetailActivity.MOVIE_ID, mid);
				Log.i("yj", "index = " + position + " movieId = " + mid);
				context.startActivity(i);

			}
		});
		listView.setOnRefreshListener(new MultiColumnPullToRefreshListView.OnRefreshLoadingMoreListener() {

			@Override
			public void onRefresh() {
				refresh();
			}

			@Override
			public void onLoadMore() {
				// appendMovies sets totalCount equal to resultCount after every fetch, so after any
				// load this branch ends loading with true.
				if (resultCount >= totalCount) {
					listView.onLoadMoreComplete(true);
				} else {
					loadMore();
				}
			}
		});
	}

	private void refresh() {
		AsyncTask<Void, Void, List<SoldatoMovieInfo>> task = new AsyncTask<Void, Void, List<SoldatoMovieInfo>>() {

			@Override
			protected List<SoldatoMovieInfo> doInBackground(Void... params) {
				// Zeroed on the background thread; appendMovies overwrites it on the UI thread
				// once the fetch returns.
				resultCount = 0;
				return soldatoMovieListProvider.getSoldatoMovieInfos();
			}

			@Override
			protected void onPostExecute(List<SoldatoMovieInfo> result) {
				// The list is replaced before appendMovies fills it, so a refresh replaces the list
				// instead of adding to it.
				soldatoMovieInfos = new ArrayList<SoldatoMovieInfo>();
				appendMovies(result);
				try {
					// Any exception while building or setting the adapter is ignored, and the
					// dialog and refresh indicator are still closed below.
					soldatoMovieListAdapter = new SoldatoMovieListAdapter(
							context, R.layout.item_soldato_movie_list,
							soldatoMovieInfos, true);
					listView.setAdapter(soldatoMovieListAdapter);
				} catch (Exception e) {
				}

				progressDialog.dismiss();
				listView.onRefreshComplete();

			}

		};
		task.execute();
	}

	private void loadMore() {
		AsyncTask<Void, Void, List<SoldatoMovieInfo>> task = new AsyncTask<Void, Void, List<SoldatoMovieInfo>>() {

			@Override
			protected List<SoldatoMovieInfo> doInBackground(Void... params) {
				// Makes the same request as refresh, and the whole result is appended to the
				// current list.
				return soldatoMovieListProvider.getSoldatoMovieInfos();
			}

			@Override
			protected void onPostExecute(List<SoldatoMovieInfo> result) {
				appendMovies(result);
				try {
                    Log.i(TAG, soldatoMovieInfos.size() + "");

                    // This works only because the adapter holds this same list object. If no
                    // refresh has built the adapter yet, the NullPointerException is caught and
                    // printed, and onLoadMoreComplete is skipped.
                    soldatoMovieListAdapter.notifyDataSetChanged();
					listView.onLoadMoreComplete(false);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		};
		task.execute();
	}

	/**
	 * Runs on the UI thread, where the adapter and the click handler read the list, with the
	 * movies a load fetched.
	 */
	private void appendMovies(List<SoldatoMovieInfo> fetched) {
		// addAll of a null fetch throws NullPointerException, and neither caller catches it here.
		soldatoMovieInfos.addAll(fetched);
		// After a refresh that returns 20 movies, both counts are 20.
		resultCount = soldatoMovieInfos.size();
		totalCount = resultCount;
        Log.i(TAG, "resultCount = " + resultCount + "totalCount = " + totalCount);
        progressDialog.dismiss();
	}

	@Override
	public void onDestroy() {
		// Dismissed before the fragment goes so the dialog does not outlive it.
		progressDialog.dismiss();
		super.onDestroy();
	}
}
