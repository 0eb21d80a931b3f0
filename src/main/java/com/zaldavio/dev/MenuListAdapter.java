/*
 * Binds a list of string maps to rows the way SimpleAdapter does, then replaces the image in each
 * row's icon view according to the caller label given at construction. The icon is a control-point
 * icon when the label is "Ligas" and a right-arrow icon for any other value, null included.
 */
package com.zaldavio.dev;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class MenuListAdapter extends SimpleAdapter {

    Context context;
    String calledFrom;
    ArrayList<HashMap<String, String>> arrayList;



    public MenuListAdapter(String calledFrom, Context context, ArrayList<HashMap<String, String>> arrayList, int resource, String[] from, int[] to) {
        super(context, arrayList, resource, from, to);
        this.context = context;
        this.arrayList = arrayList;
        this.calledFrom = calledFrom;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        // The constant comes first, so a null caller label falls through to the arrow icon instead
        // of throwing.
        if ("Ligas".equals(calledFrom))
            ((ImageView)v.findViewById(R.id.icon)).setImageResource(R.drawable.ic_control_point_black_24dp);
        else
            ((ImageView)v.findViewById(R.id.icon)).setImageResource(R.drawable.ic_keyboard_arrow_right_black_24dp);

        return v;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

}
