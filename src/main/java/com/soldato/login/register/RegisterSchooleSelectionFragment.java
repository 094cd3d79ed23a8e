/*
 * Two-level picker over a JSON array of regions, each holding a "name" and a "univs" array of
 * schools with their own "name". An instance built with regionIndex -1 lists region names; tapping
 * one replaces it with a new instance for that region on the back stack, and tapping a school
 * hands its name to the host activity through OnFragmentCallBack.
 */
package com.soldato.login.register;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.soldato.R;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 浏览学校: regionIndex为-1时列出地区, 点地区进入该地区的学校列表, 点学校把名字交给Activity
 */
public class RegisterSchooleSelectionFragment extends Fragment {

    /**
     * The host activity must implement this, since the click handler casts getActivity() to it.
     */
    public interface OnFragmentCallBack {
        void ReturnID(String name);
    }

    private JSONArray jsonArray;
    private int regionIndex;
    /**
     * Filled in JSON array order, so a list position equals the array index used for drilling
     * down.
     */
    private List<String> names = new ArrayList<String>();

    /** Used by the fragment manager when it restores the fragment from its arguments. */
    public RegisterSchooleSelectionFragment() {
    }

    /**
     * The data goes into the arguments bundle as a JSON string rather than fields, so it is still
     * there when the fragment is recreated through the empty constructor.
     */
    public RegisterSchooleSelectionFragment(JSONArray jsonArray, int regionIndex) {
        Bundle arguments = new Bundle();
        arguments.putString("jsonArray", jsonArray.toString());
        arguments.putInt("regionIndex", regionIndex);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_register_schoole_selection, container, false);
        ListView listView = (ListView) rootView.findViewById(R.id.listViewSelection);
        regionIndex = getArguments().getInt("regionIndex");
        try {
            jsonArray = new JSONArray(getArguments().getString("jsonArray"));
            if (regionIndex == -1) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    names.add(jsonArray.getJSONObject(i).getString("name"));
                }
            } else {
                // For example, regionIndex 2 lists the school names in the "univs" array of
                // element 2.
                JSONArray schoolJsonArray = jsonArray.getJSONObject(regionIndex).getJSONArray("univs");
                for (int j = 0; j < schoolJsonArray.length(); j++) {
                    names.add(schoolJsonArray.getJSONObject(j).getString("name"));
                }
            }
        } catch (JSONException e) {
            // A parse error leaves names partly filled, and the list shows whatever was read
            // before it.
            e.printStackTrace();
        }
        listView.setAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // regionIndex decides what a tap means, so the same handler drills down from the
                // region list and returns a choice from a school list.
                if (regionIndex == -1) {
                    // 进入该地区的学校列表, 返回键回到地区列表
                    getFragmentManager().beginTransaction()
                            .replace(getId(), new RegisterSchooleSelectionFragment(jsonArray, position))
                            .addToBackStack(null)
                            .commit();
                } else {
                    ((OnFragmentCallBack) getActivity()).ReturnID(names.get(position));
                }
            }
        });
        return rootView;
    }
}
