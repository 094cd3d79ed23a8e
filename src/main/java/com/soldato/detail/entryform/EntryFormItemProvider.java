/*
 * Builds an entry form from a JSON description and the signed-in user's profile, then collects and
 * checks what the user enters. The constructor hands the JSON to EntryFormJsonReader, which fills
 * itemInfos with the auto_info fields first and then the info fields. createItems turns each item
 * into a row (text field, single-choice spinner or checkbox group), appends the rows to the given
 * container, and registers content listeners in entryFormListener. getContentsMap merges the
 * listeners' maps keyed by field desc, and isValid checks that map against each item's required
 * flag, phone pattern and choice range. Both need createItems to have run first, since only it
 * creates the listener list.
 */
package com.soldato.detail.entryform;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.soldato.R;
import com.soldato.util.object.user.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EntryFormItemProvider {

    /**
     * Tag used only for the debug logging in isValid.
     */
    private String TAG = "EntryFormItemProvider";

    private View layout;
    /**
     * Assigned by EntryFormJsonReader's constructor, so it is non-null after construction even
     * when the JSON fails to parse. Its order is the order in which rows are rendered and
     * validated.
     */
    private List<EntryFormItemInfo> itemInfos;
    /**
     * Holds one inflated row per successfully built item, in itemInfos order. The rows are
     * appended to the container at the end of createItems.
     */
    private List<View> entryForm;
    /**
     * Sources of field values. getContentsMap walks them in order, so a later listener for the
     * same desc overrides an earlier one. Checkbox groups append a new listener on every toggle,
     * which is how their latest selection wins.
     */
    private List<EntryFormItemListener> entryFormListener;
    private UserInfo userInfo;
    private EntryFormJsonReader reader;

    /**
     * Parsing happens eagerly here. Malformed input is only printed, leaving itemInfos empty or
     * partial.
     */
    public EntryFormItemProvider(String signInfo, UserInfo userInfo) {
        reader = new EntryFormJsonReader(signInfo);
        reader.readJson();
        this.userInfo = userInfo;
    }

    /**
     * context must be an Activity, because each fill method casts it to inflate layouts, and
     * layout must be a LinearLayout. Calling this again starts fresh row and listener lists but
     * does not remove views added earlier.
     */
    public void createItems(Context context, View layout) {
        this.layout = layout;
        entryForm = new ArrayList<View>();
        entryFormListener = new ArrayList<EntryFormItemListener>();
        if (itemInfos != null) {
            for (EntryFormItemInfo itemInfo : itemInfos) {
                // Type 0 is a free-text field, and any other type is a choice list. A choice list
                // is shown as checkboxes when more than one pick is allowed and as a spinner
                // otherwise: max 3 gives a checkbox group, while max 1 or 0 gives a spinner.
                if (itemInfo.getType() == 0) {
                    fillEditView(context, itemInfo);
                } else {
                    if (itemInfo.getMax() > 1) {
                        fillMultiView(context, itemInfo);
                    } else {
                        fillRadioView(context, itemInfo);
                    }
                }
            }
        }
        // Rows are added only after all items are built, so a row whose fill method hit a parse
        // error is simply absent.
        if (entryForm != null) {
            for (View view : entryForm) {
                ((LinearLayout)layout).addView(view);
            }
        }
    }

    /**
     * Creates a labelled text field. When desc names a profile value the field is prefilled, and
     * the watcher is seeded so that value counts even if it is never edited.
     */
    private void fillEditView(Context context, EntryFormItemInfo itemInfo) {
        View view = ((Activity)context).getLayoutInflater().inflate(R.layout.include_entry_form_edit_item, null);
        TextView tv = (TextView)view.findViewById(R.id.tv_entry_edit_item_desc);
        EditText et = (EditText)view.findViewById(R.id.et_entry_edit_item_editor);
        String desc = itemInfo.getDesc();
        String showDesc = desc;
        // Only these four profile keys get a display label. Any other desc is shown as it is.
        if (showDesc.equals("name")) {
            showDesc = "姓名";
        } else if (showDesc.equals("phone")) {
            showDesc = "手机";
        } else if (showDesc.equals("email")) {
            showDesc = "邮箱";
        } else if (showDesc.equals("student_number")) {
            showDesc = "学号";
        }
        Boolean required = itemInfo.isRequired();
        Boolean autoFlag = itemInfo.isAuto();
        // A trailing asterisk in the label marks a required field.
        if (required) {
            tv.setText(showDesc + " * ");
        } else {
            tv.setText(showDesc);
        }
        // Profile values are keyed by the same names a desc may use. Android's JSONObject drops a
        // key whose value is put as null, so a missing profile value makes that field behave like
        // an ordinary empty one.
        JSONObject jOPersonalInfo = new JSONObject();
        try {
            jOPersonalInfo.put("name", userInfo.getUserName());
            jOPersonalInfo.put("student_number", userInfo.getStudentNumber());
            jOPersonalInfo.put("email", userInfo.getEmail());
            jOPersonalInfo.put("phone", userInfo.getPhone());
            jOPersonalInfo.put("photo", userInfo.getPhoto());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EditorWatcher watcher = null;
        if (jOPersonalInfo.has(desc)) {
            try {
                String autoContent = jOPersonalInfo.getString(desc);
                // The text is set before the watcher is attached, so this prefill does not trigger
                // afterTextChanged and its empty-field toast.
                et.setText(autoContent);
                // This constructor stores the prefilled text as the field's content only when that
                // text is non-empty.
                watcher = new EditorWatcher(context, desc, required, autoFlag, autoContent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Seeds the content with desc mapped to an empty string, so the field is present in
            // getContentsMap even before typing.
            watcher = new EditorWatcher(context, desc, required, autoFlag);
        }
        et.addTextChangedListener(watcher);
        entryForm.add(view);
        entryFormListener.add(watcher);
    }

    /**
     * Builds a spinner for a single-choice item from the JSON array string in items. Its listener
     * reports the chosen entry to getContentsMap.
     */
    private void fillRadioView(Context context, EntryFormItemInfo itemInfo) {
        View view = ((Activity)context).getLayoutInflater().inflate(R.layout.include_entry_form_radio_item, null);
        TextView tv = (TextView)view.findViewById(R.id.tv_entry_radio_item_desc);
        Spinner sp = (Spinner)view.findViewById(R.id.sp_entry_radio_item_spinner);
        String desc = itemInfo.getDesc();
        Boolean required = itemInfo.isRequired();
        String items = itemInfo.getItems();
        List<String> listItems = new ArrayList<String>();
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(items);
            for (int i = 0; i < jsonArray.length(); i++) {
                listItems.add(jsonArray.getString(i));
            }
            if (required) {
                tv.setText(desc + " * ");
            } else {
                tv.setText(desc);
            }
            ArrayAdapter<String> itemsAdapter = new ArrayAdapter<String>(context, R.layout.include_entry_form_radio_item_item, listItems);
            itemsAdapter.setDropDownViewResource(R.layout.include_entry_form_radio_item_item);
            sp.setAdapter(itemsAdapter);
            ItemSelectedListener listener = new ItemSelectedListener(context, desc, items, required);
            sp.setOnItemSelectedListener(listener);
            // Until the spinner reports a selection, the content holds the first option's text.
            // Once onItemSelected runs, it holds the position as a decimal string, such as "2" for
            // the third option.
            Map<String, String> resultMap = new HashMap<String, String>();
            resultMap.put(desc, listItems.get(0));
            listener.setContent(resultMap);
            // The row and listener are added last, so a parse failure above leaves neither in the
            // form.
            entryForm.add(view);
            entryFormListener.add(listener);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a checkbox group. Selected positions are kept in multiItemSelectedList in the order
     * they were checked, and every change publishes them as a space-separated string through a
     * fresh MultiListener.
     */
    private void fillMultiView(final Context context, EntryFormItemInfo itemInfo) {
        View view = ((Activity)context).getLayoutInflater().inflate(R.layout.include_entry_form_multi_item, null);
        TextView tv = (TextView)view.findViewById(R.id.tv_entry_multi_item_desc);
        final LinearLayout multiChoice = (LinearLayout)view.findViewById(R.id.myg_entry_multi_item_multi_choice);
        final String desc = itemInfo.getDesc();
        final Boolean required = itemInfo.isRequired();
        String items = itemInfo.getItems();
        final int min = itemInfo.getMin();
        final int max = itemInfo.getMax();
        final List<Integer> multiItemSelectedList = new ArrayList<Integer>();
        final List<View> multiList = new ArrayList<View>();
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(items);
            for (int i = 0; i < jsonArray.length(); i++) {
                View multi_view = ((Activity)context).getLayoutInflater().inflate(R.layout.item_soldato_entry_form_multi, null);
                final CheckBox cb = (CheckBox)multi_view.findViewById(R.id.cb_entry_form_multi);
                // Each box shows the option's string form, and pos captures its index for the
                // handler.
                cb.setText(jsonArray.get(i) + "");
                multiList.add(multi_view);
                final int pos = i;
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @TargetApi(19)
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Unchecking searches the selection list for this box's index, with 100000
                        // marking not found. Because delPos is an int, remove treats it as a list
                        // index, not as the Integer value.
                        if (!compoundButton.isChecked()) {
                            int delPos = 100000;
                            for (int p = 0; p < multiItemSelectedList.size(); p++) {
                                if (pos == multiItemSelectedList.get(p)) {
                                    delPos = p;
                                    break;
                                }
                            }
                            if (delPos < 100000) {
                                multiItemSelectedList.remove(delPos);
                            }
                        } else {
                            // With max 2 and two boxes already checked, a third check is refused.
                            // A toast shows and the box is unchecked again, which re-enters this
                            // handler on the unchecked branch; there the index is not found and
                            // nothing is removed.
                            if (multiItemSelectedList.size() + 1 > max) {
                                String toastMsg = context.getString(R.string.entry_form_multi_over_max);
                                String msg = String.format(toastMsg, max);
                                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                                compoundButton.setChecked(false);
                            } else {
                                multiItemSelectedList.add(pos);
                            }
                        }
                        // Checking option 2 then option 0 builds "2 0 ". The trailing space is
                        // dropped by split in isValid.
                        String result = "";
                        for (int j = 0; j < multiItemSelectedList.size(); j++) {
                            result += String.valueOf(multiItemSelectedList.get(j)) + " ";
                        }
                        Map<String, String> resultMap = new HashMap<String, String>();
                        resultMap.put(desc, result);
                        MultiListener multiListener = new MultiListener(context, desc, required, resultMap);
                        multiListener.setContent(resultMap);
                        // The listener is appended rather than replaced, so entryFormListener
                        // grows with each toggle and the newest entry for this desc wins in
                        // getContentsMap. The group has no listener until its first toggle, so an
                        // untouched required group fails isValid as empty.
                        entryFormListener.add(multiListener);
                    }
                });
            }
            if (multiList != null) {
                for (View temp : multiList) {
                    multiChoice.addView(temp);
                }
            }
            // The range hint is formatted with min and max. When the two are equal, a fixed
            // single-choice text is used instead.
            String rangeOfChoices = context.getResources().getString(R.string.entry_form_multi_range_of_choice);
            String showRangeOfChoices = String.format(rangeOfChoices, min, max);
            if (min == max) {
                showRangeOfChoices = context.getResources().getString(R.string.entry_form_multi_range_of_choice_single);
            }
            if (required) {
                tv.setText(desc + " * \n" + showRangeOfChoices);
            } else {
                tv.setText(desc + "\n" + showRangeOfChoices);
            }
            // Only the row is added here. Its content comes from the checkbox handlers.
            entryForm.add(view);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the form JSON, a top-level object whose "info" and "auto_info" values are JSON array
     * strings.
     */
    public class EntryFormJsonReader {

        private JSONObject jOSignInfo;

        public EntryFormJsonReader(String signInfo) {
            try {
                // Creating the outer list first keeps itemInfos non-null even if signInfo is not
                // valid JSON. In that case jOSignInfo stays null and readJson fails quietly.
                itemInfos = new ArrayList<EntryFormItemInfo>();
                jOSignInfo = new JSONObject(signInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public void readJson() {
            try {
                // Both keys are read before either array is parsed, so if either key is missing
                // getString throws and no items are read at all. auto_info is parsed first, so its
                // items lead the form.
                String infoStr = jOSignInfo.getString("info");
                String autoInfoStr = jOSignInfo.getString("auto_info");
                if (autoInfoStr != null && autoInfoStr.length() > 0) {
                    readAutoInfoStr(new JSONArray(autoInfoStr));
                }
                if (infoStr != null && infoStr.length() > 0) {
                    readInfoStr(new JSONArray(infoStr));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Each element is fetched as a string and parsed as an object with type, desc and
         * required. min, max and items are read only for type 1 and otherwise stay 0, 0 and "".
         * The try wraps the whole loop, so one malformed element stops reading but keeps the items
         * before it.
         */
        private void readInfoStr(JSONArray jsonArrayInfoStr) {
            try {
                for (int i = 0; i < jsonArrayInfoStr.length(); i++) {
                    String itemInfo = jsonArrayInfoStr.getString(i);
                    JSONObject jsonObjectItem = new JSONObject(itemInfo);
                    int max = 0;
                    int min = 0;
                    Boolean required = false;
                    String items = "";
                    int type = jsonObjectItem.getInt("type");
                    if (type == 1) {
                        min = jsonObjectItem.getInt("min");
                        max = jsonObjectItem.getInt("max");
                        items = jsonObjectItem.getString("items");
                    }
                    String desc = jsonObjectItem.getString("desc");
                    required = jsonObjectItem.getBoolean("required");
                    EntryFormItemInfo temp = new EntryFormItemInfo(type, desc, min, max, items, required);
                    itemInfos.add(temp);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Each element string is passed whole to EntryFormItemInfo. A failure stops the loop and
         * keeps the earlier items.
         */
        private void readAutoInfoStr(JSONArray jsonArrayAutoInfoStr) {
            try {
                for (int i = 0; i < jsonArrayAutoInfoStr.length(); i++) {
                    EntryFormItemInfo temp = new EntryFormItemInfo(jsonArrayAutoInfoStr.getString(i));
                    itemInfos.add(temp);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns the provider's own list, not a copy.
     */
    public List<EntryFormItemInfo> getItemInfos() {
        return this.itemInfos;
    }

    /**
     * Checks items in itemInfos order and returns false at the first failing one, after showing a
     * toast for it. Items that share a desc are checked against the same merged value.
     */
    public Boolean isValid(Context context) {
        Map<String, String> contents = getContentsMap();
        for (int i = 0; i < itemInfos.size(); i++) {
            EntryFormItemInfo temp = itemInfos.get(i);
            Boolean isRequired = temp.isRequired();
            String tempDesc = temp.getDesc();
            Set<String> key = contents.keySet();
            String tempContent = "";
            int type = temp.getType();
            int min = temp.getMin();
            int max = temp.getMax();
            // Scans for the key equal to desc. If none is found, tempContent stays empty, which
            // fails a required item.
            for (Iterator<String> it = key.iterator(); it.hasNext(); ) {
                String s = it.next();
                if (s.equals(tempDesc)) {
                    Log.i(TAG, "s == " + s);
                    Log.i(TAG, "tempContent == " + tempContent);
                    tempContent = contents.get(s);
                    // The phone check runs before the required check, so a malformed phone value
                    // fails even when the field is optional. An optional phone may stay empty.
                    if (s.equals("phone") && (isRequired || tempContent.length() > 0)) {
                        // Matches only an 11-digit string beginning with 1. Because matches()
                        // requires the whole value to fit, spaces or a leading plus sign fail.
                        Pattern pattern = Pattern.compile("1[0-9]{10}");
                        Matcher matcher = pattern.matcher(tempContent);
                        if (!matcher.matches()) {
                            Toast.makeText(context, context.getString(R.string.entry_form_msg_illegal_phone), Toast.LENGTH_LONG).show();
                            return false;
                        }
                    }
                    break;
                }
            }
            // A required field with no content fails here, whatever its type.
            if (isRequired && tempContent.length() < 1) {
                Toast.makeText(context, context.getString(R.string.entry_form_msg_empty_element), Toast.LENGTH_LONG).show();
                return false;
            } else if (isRequired) {
                if (type == 1) {
                    if (tempContent.length() <= 0) {
                        Toast.makeText(context, context.getString(R.string.entry_form_msg_multi_not_enough), Toast.LENGTH_LONG).show();
                        return false;
                    }
                    // Counts the chosen entries of a required type 1 item and compares the count
                    // with min and max. "2 0 " gives two entries, so it passes with min 1 and max
                    // 3 and fails with min 3. Optional items skip this range check.
                    String[] resultItems = tempContent.split(" ");
                    if (resultItems.length < min) {
                        Toast.makeText(context, context.getString(R.string.entry_form_msg_multi_not_enough), Toast.LENGTH_LONG).show();
                        return false;
                    } else if (resultItems.length > max) {
                        Toast.makeText(context, context.getString(R.string.entry_form_msg_multi_over_max), Toast.LENGTH_LONG).show();
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Merges every listener's map into one, in list order, so a later value for the same desc
     * replaces an earlier one. Empty maps are skipped. entryFormListener is null until createItems
     * runs.
     */
    public Map<String, String> getContentsMap() {
        Map<String, String> contents = new HashMap<String, String>();
        for (EntryFormItemListener listener : entryFormListener) {
            Map<String, String> temp = listener.getContent();
            if (temp.size() != 0) {
                Set<String> key = temp.keySet();
                for (Iterator<String> it = key.iterator(); it.hasNext(); ) {
                    String s = it.next();
                    contents.put(s, temp.get(s));
                }
            }
        }
        return contents;
    }

    /**
     * Tracks one text field, replacing its content with the full text after each edit.
     */
    private class EditorWatcher extends EntryFormItemListener implements TextWatcher {

        private String desc;
        private String autoContent;

        public EditorWatcher(Context context, String desc, Boolean required, Boolean autoFlag, String autoContent) {
            super(context, 0, desc, 0, 0, "", required, autoFlag);
            this.desc = desc;
            this.autoContent = autoContent;
            // With an empty prefill, no content is set here.
            if (autoContent.length() > 0) {
                Map<String, String> resultMap = new HashMap<String, String>();
                resultMap.put(desc, autoContent);
                setContent(resultMap);
            }
        }
        public EditorWatcher(Context context, String desc, Boolean required, Boolean autoFlag) {
            super(context, 0, desc, 0, 0, "", required, autoFlag);
            this.desc = desc;
            Map<String, String> resultMap = new HashMap<String, String>();
            resultMap.put(desc, "");
            setContent(resultMap);
        }
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Warns as soon as a required field is emptied but still records the empty text, so
            // isValid rejects it later.
            if (isRequired()) {
                if (editable.length() <= 0) {
                    Toast.makeText(getContext(), getContext().getString(R.string.entry_form_msg_empty_element), Toast.LENGTH_LONG).show();
                }
            }
            Map<String, String> resultMap = new HashMap<String, String>();
            resultMap.put(desc, editable.toString());
            setContent(resultMap);
        }
    }

    /**
     * Reports the spinner position. fillRadioView replaces the initial empty content with the
     * first option's text.
     */
    private class ItemSelectedListener extends EntryFormItemListener implements AdapterView.OnItemSelectedListener {

        private String desc;

        public ItemSelectedListener(Context context, String desc, String items, boolean required) {
            super(context, 1, desc, 1, 1, items, required, false);
            this.desc = desc;
            Map<String, String> resultMap = new HashMap<String, String>();
            resultMap.put(desc, "");
            setContent(resultMap);
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            Map<String, String> resultMap = new HashMap<String, String>();
            // Stores the zero-based position, not the option text.
            resultMap.put(desc, String.valueOf(i));
            setContent(resultMap);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    /**
     * Holds a checkbox group's selection map, which onClick copies into the content. fillMultiView
     * uses the four-argument constructor and sets the content directly afterwards.
     */
    private class MultiListener extends EntryFormItemListener implements View.OnClickListener {

        private Map<String, String> result = new HashMap<String, String>();

        public MultiListener(Context context, String desc, Boolean required) {
            super(context, 0, desc, 0, 0, "", required, false);
            Map<String, String> resultMap = new HashMap<String, String>();
            resultMap.put(desc, "");
            setContent(resultMap);
        }

        public MultiListener(Context context, String desc, Boolean required, Map<String, String> result) {
            super(context, 0, desc, 0, 0, "", required, false);
            // The map is kept by reference, so onClick publishes whatever it holds at that time.
            // The constructor itself only seeds an empty value for desc.
            this.result = result;
            Map<String, String> resultMap = new HashMap<String, String>();
            resultMap.put(desc, "");
            setContent(resultMap);
        }

        @Override
        public void onClick(View view) {
            setContent(result);
        }
    }

}
