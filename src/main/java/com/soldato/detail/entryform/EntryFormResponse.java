package com.soldato.detail.entryform;

import com.soldato.util.SoldatoHttpResponse;

/**
 * Declares only nested types and constructors. All response fields come from SoldatoHttpResponse.
 */
public class EntryFormResponse extends SoldatoHttpResponse {

    public class LocalEntryInfo {
        private LocalSignInfo signInfo;
        private String desc;
    }

    public class LocalSignInfo {

    }

    public EntryFormResponse() {

    }

    public EntryFormResponse(Integer error, String msg, String version) {
        super(error, msg, version);
    }
}
