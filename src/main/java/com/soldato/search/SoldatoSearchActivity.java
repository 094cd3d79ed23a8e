/*
 * Runs a keyword search against the web server and lists the matching activities, loading later
 * pages as the user scrolls to the end. The search button and the keyboard's search key both build
 * a URL from the encoded input, install a fresh SoldatoSearchProvider and call search(), which
 * sends a POST through the shared Volley client. The response handler appends the rows to the
 * provider, makes a new adapter or refreshes the current one, and shows either the server's count
 * or a no-result message. The listState field ties these paths together. It tells the handler
 * whether to make a new adapter, and it tells the scroll listener whether it may ask for the next
 * page. Tapping a row checks the network and the activity's status before opening its detail
 * screen.
 */
package com.soldato.search;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.analytics.tracking.android.EasyTracker;
import com.soldato.R;
import com.soldato.detail.SoldatoDetailActivity;
import com.soldato.util.check.CheckActStatus;
import com.soldato.util.check.network.CheckNetwork;
import com.soldato.util.network.GsonRequest;
import com.soldato.util.network.VolleyClient;
import com.soldato.util.object.act.SoldatoActDetailInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * "搜索"主界面，显示了搜索结果、点击跳转、分页加载。
 */

public class SoldatoSearchActivity extends ActionBarActivity{

    private ListView actList;
    /**
     * After each response this points at the provider's own list, not a copy, so rows the provider
     * appends on a page load also appear in the adapter built on it.
     */
    private List<SoldatoActDetailInfo> actMainList = new ArrayList<SoldatoActDetailInfo>();

    /**
     * Replaced on each new search and compared by identity in search() to drop answers meant for
     * an older one; it holds the accumulated rows and the page numbers from the last response.
     */
    private SoldatoSearchProvider searchProvider;
    private SoldatoSearchListAdapter soldatoSearchListAdapter;

    private String jsonUrl;
    /**
     * Static, so every instance of this activity shares it; the scroll listener reuses it to ask
     * for later pages of the same query.
     */
    private static String searchString;

    /**
     * Makes the end-of-results toast appear once; only the search button clears it.
     */
    private boolean isPrompted;
    /**
     * Scrolling loads the next page only in STATE_NORMAL, which the success handler and a failed
     * page load restore. So at most one page request runs at a time, and a failed search blocks
     * page loads until a new search.
     */
    private int listState;
    private final int STATE_AUTO_LOAD = 0;
    private final int STATE_SEARCH = 1;
    private final int STATE_NORMAL = 2;

    private TextView searchResultText;
    private TextView searchCount;
    private Button searchGo;
    private EditText searchInput;
    private ImageView searchClear;

    /**
     * Number of rows loaded so far across all pages, not the server's total count, which
     * getActCount supplies.
     */
    private int resultAct;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_soldato_search);
        getSupportActionBar().hide();
        context = this;

        searchResultText = (TextView) findViewById(R.id.tvSearchResult);
        searchInput = (EditText) findViewById(R.id.etSearchAct);
        searchGo = (Button) findViewById(R.id.btnSearchAct);
        searchClear = (ImageView) findViewById(R.id.ivClearText);

        searchCount = (TextView) findViewById(R.id.tvResultCount);
        actList = (ListView) findViewById(R.id.listViewSearch);

        // The count, the no-result text and the clear icon start hidden; the response handler and
        // the text watcher show them.
        searchResultText.setVisibility(View.GONE);
        searchCount.setVisibility(View.GONE);
        searchClear.setVisibility(View.GONE);

        registerForContextMenu(actList);

        // listState starts in the same idle state that a finished response leaves.
        listState = STATE_NORMAL;
        
        addListener();
    }

    private void addListener() {

        actList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {

                CheckNetwork checkNetwork = new CheckNetwork(context);
	        	// The code treats connection type 0 as disconnected, shows the toast for it and
	        	// opens nothing.
	        	if(checkNetwork.getConnectionType() == 0){
	        		Toast.makeText(context, context.getString(R.string.network_disconnected), Toast.LENGTH_SHORT).show();
	        	}
	        	else{        		
	                // The row is read from the adapter it was tapped in. A new search replaces the
	                // provider before its answer replaces the adapter.
	                final SoldatoActDetailInfo act = (SoldatoActDetailInfo) adapterView.getItemAtPosition(position);
	                CheckActStatus checkActStatus = new CheckActStatus(context);
	                // The detail screen opens only when the status check answers true; a false
	                // answer or an error leaves the user on the list with no message.
	                checkActStatus.checkActStatus(act.getActId(), new Response.Listener<Boolean>(){

	                	@Override
	                	public void onResponse(Boolean response) {
	            			if(response){
	            				SoldatoDetailActivity.startActivity(SoldatoSearchActivity.this,
	                        		act.getActId(),act.getAttendState(),act);
	            				return;
	            			}
	                	}
	                }, new Response.ErrorListener(){

	                	@Override
	                	public void onErrorResponse(VolleyError error) {
	                		return;
	                	}
	                	
	                });
	        	}

            }
        });

        searchGo.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                if(searchInput.getText().toString().length()==0)
                    Toast.makeText(context, R.string.hint_search, Toast.LENGTH_SHORT).show();
                else {

                    isPrompted = false;
                    searchString = searchInput.getText().toString();
                
                    // No page parameter is added here, unlike the "&page=N" that the scroll
                    // listener appends.
                    jsonUrl = getString(R.string.WebServerHost)+
                            getString(R.string.url_search)+Uri.encode(searchString);
                    // STATE_SEARCH makes the response handler build a new adapter, and it blocks
                    // page loads until that answer arrives.
                    listState = STATE_SEARCH;	
                    // A fresh provider starts with an empty list, so rows from the previous query
                    // are not mixed in. It must be set before search() captures it.
                    searchProvider = new SoldatoSearchProvider();
                    resultAct = 0;
                    search();

                    // Hide the soft keyboard.
                    View view = getWindow().peekDecorView();
                    if (view != null) {
                        InputMethodManager inputmanger = (InputMethodManager)
                                getSystemService(INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }

                }

            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // The keyboard's search key. Unlike the button, this path leaves isPrompted and the
                // keyboard as they are. It also returns true for every action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    if(searchInput.getText().toString().length()==0)
                        Toast.makeText(context, R.string.hint_search, Toast.LENGTH_SHORT).show();
                    else {

                        searchString = searchInput.getText().toString();
                        jsonUrl = getString(R.string.WebServerHost)+
                                        getString(R.string.url_search)+Uri.encode(searchString);
                        listState = STATE_SEARCH;
                        searchProvider = new SoldatoSearchProvider();
                        resultAct = 0;
                        search();

                    }
                }

                return true;
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Shows the clear icon only while there is text; tapping the icon sets empty text,
                // which fires this listener again and hides the icon.
                if(searchInput.getText().length() == 0)
                    searchClear.setVisibility(View.GONE);
                else
                    searchClear.setVisibility(View.VISIBLE);

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }

        });

        searchClear.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                searchInput.setText("");
            }
        });

        actList.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Runs when the scroll state changes, not on every scroll, and acts only while the
                // last row is visible and no request is waiting. For example, at page 2 of 3 it
                // asks for "&page=3"; at page 3 of 3 it shows the end toast once.
                if(actList.getLastVisiblePosition() == actList.getCount()-1
                        && listState == STATE_NORMAL) {
                    if(searchProvider.getCurPage() < searchProvider.getTotalPage()) {
                        jsonUrl = getString(R.string.WebServerHost)+
                                getString(R.string.url_search)+ Uri.encode(searchString)
                                +"&page="+(searchProvider.getCurPage()+1);
                        // STATE_AUTO_LOAD makes the response handler refresh the existing adapter
                        // instead of replacing it.
                        listState = STATE_AUTO_LOAD;
                        search();
                    }
                    else if(!isPrompted) {
                        isPrompted = true;
                        Toast.makeText(getApplicationContext(),R.string.search_load_finished,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

        });

    }

    private void search() {
        try {
            // The UTF-8 bytes are re-read as ISO-8859-1, so each byte becomes one char. The query
            // is percent-encoded, so the URL is plain ASCII and stays as it is.
            jsonUrl = new String(jsonUrl.getBytes("UTF-8"), "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // A new search replaces the provider; an answer still in flight for the old one is dropped.
        final SoldatoSearchProvider provider = searchProvider;
        GsonRequest<SearchResponse> request = new GsonRequest<SearchResponse>(Request.Method.POST,
                jsonUrl, SearchResponse.class, new Response.Listener<SearchResponse>() {

            @Override
            public void onResponse(SearchResponse response) {
                if (provider != searchProvider) {
                    return;
                }
                try {
                    // Appends this page's rows to the provider's list and keeps the response,
                    // whose page numbers and total count the getters read.
                    searchProvider.setSearchActivityInfo(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                actMainList = searchProvider.getActivityInfo();
                // This counts all rows loaded so far: 10 after the first page and 20 after the
                // second if each page holds 10.
                resultAct = actMainList.size();
                try {

                    // A new search needs a new adapter over the new provider's list. A page load
                    // only appended to the list the current adapter already holds, so notifying is
                    // enough.
                    if(listState == STATE_SEARCH) {
                        // The row count passed here is fixed when the adapter is made; later pages
                        // do not update it.
                        soldatoSearchListAdapter = new SoldatoSearchListAdapter(context,
                                R.layout.item_soldato_search_list,actMainList,resultAct);
                        actList.setAdapter(soldatoSearchListAdapter);
                    }
                    else
                        soldatoSearchListAdapter.notifyDataSetChanged();

                    // With zero rows the list is hidden and the no-result text quotes the query.
                    // Otherwise the server's total is shown in red through Html.fromHtml.
                    if(resultAct == 0) {
                        searchCount.setVisibility(View.GONE);
                        actList.setVisibility(View.GONE);
                        searchResultText.setVisibility(View.VISIBLE);
                         searchResultText.setText(getResources().getString(R.string.search_no_result1)
                                 + searchString + getResources().getString(R.string.search_no_result2));
                    }
                    else {
                        searchCount.setVisibility(View.VISIBLE);
                        searchCount.setText(Html.fromHtml(getResources().getString(R.string.search_result_count1)
                                + "<font color=\"#ee0033\">" + searchProvider.getActCount() + "</font>"
                                + getResources().getString(R.string.search_result_count2)));
                        actList.setVisibility(View.VISIBLE);
                        searchResultText.setVisibility(View.GONE);
                    }
                    // Reached only when the steps above finish without an exception, and it
                    // reopens page loads for the scroll listener.
                    listState = STATE_NORMAL;
                }

                catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed page load lets the next scroll try again. A failed search keeps its
                // state, since its provider has no page numbers yet.
                Log.e( "TAG",error.getMessage(), error);
                if (listState == STATE_AUTO_LOAD) listState = STATE_NORMAL;
                Toast.makeText(context, R.string.get_fail, Toast.LENGTH_SHORT).show();
            }
        });

        // Add the request to the RequestQueue.
        VolleyClient.getInstance().addRequest(request);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts analytics tracking for this screen; onStop ends it.
        EasyTracker.getInstance(this).activityStart(this);
    }

    /** Stop the analytics tracking. */
    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

}
