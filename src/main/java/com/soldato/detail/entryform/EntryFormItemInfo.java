/*
 * Holds one form item's definition: description, type, min and max counts, items text, and the
 * required and auto flags, all fixed at construction. submit uses desc as the key into the answers
 * map, the auto flag to place the answer as a top-level field, and a max above 1 to treat the
 * answer as a list of integers.
 */
package com.soldato.detail.entryform;

public class EntryFormItemInfo {
    private String desc;
    private int min;
    private int max;
    private String items;
    private Boolean autoFlag;
    private Boolean required;
    private int type;

    public EntryFormItemInfo(String desc) {
        // Defaults to a required auto item with type, min and max 0 and empty items.
        this(0, desc, 0, 0, "", true, true);
    }

    public EntryFormItemInfo(String desc, Boolean _required,Boolean flag) {
        this(0, desc, 0, 0, "", _required, flag);
    }

    public EntryFormItemInfo(int _type, String _desc, int _min, int _max, String _items, Boolean _required) {
        // Items built this way are never auto, so submit places their answers in the info array.
        this(_type, _desc, _min, _max, _items, _required, false);
    }

    public EntryFormItemInfo(int _type, String _desc, int _min, int _max, String _items, Boolean _required, Boolean flag) {
        type = _type;
        desc = _desc;
        min = _min;
        max = _max;
        items = _items;
        required = _required;
        autoFlag = flag;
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

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append(desc);
        sb.append(", ");
        if (required)
            sb.append(", true}");
        else
            sb.append(", false}");
        return sb.toString();
    }

}
