package com.soldato.search;

import com.google.gson.annotations.SerializedName;
import com.soldato.util.SoldatoHttpResponse;
import com.soldato.util.object.act.SoldatoActDetailInfo;

import java.util.List;

/**
 * Search reply: one page of "acts" (name and body may carry <em> marks), "page" (current and total
 * page numbers) and "count", the number of all hits.
 */
public class SearchResponse extends SoldatoHttpResponse {
    @SerializedName("acts")
    private List<SoldatoActDetailInfo> acts;

    @SerializedName("page")
    private PageInfo page;

    @SerializedName("count")
    private Integer count;

    public List<SoldatoActDetailInfo> getActs() {
        return acts;
    }

    public PageInfo getPage() {
        return page;
    }

    public Integer getCount() {
        return count;
    }

    public static class PageInfo {
        @SerializedName("current")
        private int current;

        @SerializedName("total")
        private int total;

        public int getCurrent() {
            return current;
        }

        public void setCurrent(int current) {
            this.current = current;
        }

        public int getTotal() {
            return total;
        }
    }
}
