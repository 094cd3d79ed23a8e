/*
 * Bundles one item's definition with the Context it was created for and an answers map that starts
 * empty. The definition fields mirror EntryFormItemInfo and are fixed at construction, while the
 * map can be replaced through setContent. getAutoFlags returns the same flag as isAuto, unboxed to
 * a primitive.
 */
package com.soldato.detail.entryform;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class EntryFormItemListener {
    private Context context;
    private int type;
    private String desc;
    private int min;
    private int max;
    private String items;
    private Boolean autoFlag;
    private Boolean required;
    private Map<String, String> content;

    public EntryFormItemListener(Context _context, int _type, String _desc, int _min, int _max, String _items, Boolean _required, Boolean _autoFlags) {
        context = _context;
        type = _type;
        desc = _desc;
        min = _min;
        max = _max;
        items = _items;
        required = _required;
        autoFlag = _autoFlags;
        content = new HashMap<>();
    }

    public Context getContext() {
        return context;
    }

    public int getType() {
        return type;
    }

    public String getDesc() {
        return desc;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public String getItems() {
        return items;
    }

    public Boolean isAuto() {
        return autoFlag;
    }

    public Boolean isRequired() {
        return required;
    }

    public Map<String, String> getContent() {
        return content;
    }

    /**
     * Stores the given map itself rather than copying its entries, so later changes by the caller
     * show through getContent.
     */
    public void setContent(Map<String, String> content) {
        this.content = content;
    }

    public boolean getAutoFlags(){
        return autoFlag;
    }


}
