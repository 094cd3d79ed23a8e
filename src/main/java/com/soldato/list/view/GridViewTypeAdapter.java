/*
 * Array adapter that fills a grid with activity type names, one inflated cell per type. It keeps
 * its own types reference, and getItem, getCount and getView read that list rather than the
 * superclass's storage. So setTypes and addType change what the grid shows once they call
 * notifyDataSetChanged.
 */
package com.soldato.list.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.soldato.R;
import com.soldato.util.object.act.SoldatoActTypeInfo;

import java.util.List;

public class GridViewTypeAdapter extends ArrayAdapter<SoldatoActTypeInfo> {
    private Context context;
    private int resourceId;
    private List<SoldatoActTypeInfo> types;

    public final class ViewHolder {
        TextView textViewType;
    }

    public GridViewTypeAdapter(Context con, int resource, List<SoldatoActTypeInfo> objects) {
        super(con, resource, objects);

        context = con;
        resourceId = resource;
        types = objects;
    }

    public void setTypes(List<SoldatoActTypeInfo> types) {
        this.types = types;
        this.notifyDataSetChanged();
    }

    public void addType(SoldatoActTypeInfo type) {
        types.add(type);
        this.notifyDataSetChanged();
    }

    @Override
    public SoldatoActTypeInfo getItem(int position) {
        return types.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so ids shift when the list changes.
        return position;
    }

    @Override
    public int getCount() {
        return types.size();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View convertView = LayoutInflater.from(context).inflate(resourceId, null);
        ViewHolder holder = new ViewHolder();
        holder.textViewType = (TextView) convertView.findViewById(R.id.textViewType);
        // The cell shows only the type's name, read at position i from the current types list.
        holder.textViewType.setText(types.get(i).getName());

        return convertView;
    }
}
