/*
 * Binds rows of string maps to a layout through SimpleAdapter, then loads each row's team logo
 * from its "foto_equipo" value into the equipo_logo image view with Picasso. The text "null" shows
 * a built-in default logo instead. Any exception while doing this is logged, and the row is still
 * returned.
 */
package com.zaldavio.dev;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class ListAdapterDelegadoEquipos extends SimpleAdapter {

    Context context;
    /**
     * Same list as the superclass holds, so a position indexes the same map.
     */
    ArrayList<HashMap<String,String>> arrayList;

    public ListAdapterDelegadoEquipos(Context context, ArrayList<HashMap<String,String>> al, int resource,
                        String[] from, int[] to){
        super(context,al,resource,from,to);
        this.context = context;
        arrayList = al;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        final View myview = super.getView(position, convertView, parent);

        // The map at this position supplies the logo value.
        HashMap<String, String> hashMap = arrayList.get(position);

        try {
            String fotoEquipo = hashMap.get("foto_equipo");
            ImageView imgEquipo = myview.findViewById(R.id.equipo_logo);

            // The text "null" means no logo and shows the default image, after cancelling any load
            // still pending for an earlier row on this view; a missing key throws and is caught.
            if (fotoEquipo.equals("null")) {
                Picasso.get().cancelRequest(imgEquipo);
                imgEquipo.setImageResource(R.drawable.default_equipo_local);
            } else
                Picasso.get()
                        .load(fotoEquipo)
                        .placeholder(R.drawable.default_equipo_local)
                        .error(R.drawable.default_equipo_local)
                        .into(imgEquipo);

            notifyDataSetChanged();

        } catch(Exception e){
            e.printStackTrace();
        }
        return myview;
    }

}
