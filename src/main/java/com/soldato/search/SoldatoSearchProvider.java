/*
 * Collects the rows of one search across pages: each response is appended to a single growing
 * list, while the page numbers and total count come from the latest response only. The page and
 * count methods need setSearchActivityInfo to have run first.
 */
package com.soldato.search;

import com.soldato.util.object.act.SoldatoActDetailInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SoldatoSearchProvider{

    private SearchResponse searchResponse;
    private List<SoldatoActDetailInfo> activityInfo = new ArrayList<SoldatoActDetailInfo>();

    public void setSearchActivityInfo(SearchResponse searchResponse) throws JSONException {
        this.searchResponse = searchResponse;
        // addAll appends, so a page that is delivered twice adds its rows twice.
        activityInfo.addAll(this.searchResponse.getActs());
    }

    public List<SoldatoActDetailInfo> getActivityInfo(){
        return activityInfo;
    }
	
    public int getCurPage() {
    	return searchResponse.getPage().getCurrent();
    }
    
    public void setCurPage(int curPage) {
    	searchResponse.getPage().setCurrent(curPage);
    }
    
    public int getTotalPage() {
        return searchResponse.getPage().getTotal();
    }
    
    public int getActCount() {
        return searchResponse.getCount();
    }

}
