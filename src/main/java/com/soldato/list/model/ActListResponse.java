/*
 * Gson-mapped reply to an activity list request. On top of the base error, msg and version fields
 * it holds an "opt" object with one number and a "result" object with a count and the list of
 * activity details. SoldatoActListPresenterImpl casts the filtered response back to this type and
 * hands getResult().getActList() to the view.
 */
package com.soldato.list.model;

import com.google.gson.annotations.SerializedName;
import com.soldato.util.SoldatoHttpResponse;
import com.soldato.util.object.act.SoldatoActDetailInfo;

import java.util.List;

public class ActListResponse extends SoldatoHttpResponse {
    @SerializedName("opt")
    private OptInfo opt;

    @SerializedName("result")
    private ActListInfo result;

    public ActListResponse() {
        super();
    }

    /**
     * Builds a reply by hand; the base fields go to SoldatoHttpResponse's constructor.
     */
    public ActListResponse(Integer error, String msg, String version, OptInfo opt, ActListInfo result) {
        super(error, msg, version);
        this.opt = opt;
        this.result = result;
    }

    public OptInfo getOpt() {
        return opt;
    }

    public void setOpt(OptInfo opt) {
        this.opt = opt;
    }

    public ActListInfo getResult() {
        return result;
    }

    public void setResult(ActListInfo result) {
        this.result = result;
    }

    /**
     * Inner class for the "opt" object; it is non-static, so each instance is tied to an enclosing
     * ActListResponse.
     */
    public class OptInfo {
        @SerializedName("number")
        private Integer number;

        public OptInfo() {
            super();
        }

        public OptInfo(Integer number) {
            this.number = number;
        }

        public Integer getNumber() {
            return number;
        }

        public void setNumber(Integer number) {
            this.number = number;
        }
    }

    public class ActListInfo {
        @SerializedName("count")
        private Integer count;

        /**
         * The JSON key is "acts" while the Java name is actList, so renaming either side needs the
         * annotation kept in step.
         */
        @SerializedName("acts")
        private List<SoldatoActDetailInfo> actList;

        public ActListInfo() {
            super();
        }

        public ActListInfo(Integer count, List<SoldatoActDetailInfo> actList) {
            this.count = count;
            this.actList = actList;
        }

        public Integer getCount() {
            return count;
        }

        public void setCount(Integer count) {
            this.count = count;
        }

        public List<SoldatoActDetailInfo> getActList() {
            return actList;
        }

        public void setActList(List<SoldatoActDetailInfo> actList) {
            this.actList = actList;
        }
    }
}
