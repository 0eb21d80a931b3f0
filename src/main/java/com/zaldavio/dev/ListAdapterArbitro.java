/*
 * Binds rows of string maps to a layout through SimpleAdapter, then sets each row's photo from its
 * "foto" value. The text "null" shows the large image view and hides the small one. Any other
 * value shows the small view and loads it with Picasso, resized to 380 by 380, with placeholder
 * and error drawables.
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

public class ListAdapterArbitro extends SimpleAdapter {

    Context context;
    /**
     * The same list handed to the superclass, so a position indexes the same row in both.
     */
    ArrayList<HashMap<String,String>> arrayList;

    public ListAdapterArbitro(Context context, ArrayList<HashMap<String,String>> al, int resource,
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

        HashMap<String, String> hashMap = arrayList.get(position);

        try {
            String foto = hashMap.get("foto");

            ImageView imgview = myview.findViewById(R.id.foto_arbitro);
            ImageView imgviewbig = myview.findViewById(R.id.foto_arbitro_big);

            // A missing "foto" key gives null, and equals then throws; the catch logs it and
            // returns the row with its image views as they were.
            if (foto.equals("null")) {
                imgview.setVisibility(View.GONE);
                imgviewbig.setVisibility(View.VISIBLE);
            } else {
                imgview.setVisibility(View.VISIBLE);
                imgviewbig.setVisibility(View.GONE);

                // The placeholder shows while loading and the error drawable if the load fails.
                Picasso.get()
                        .load(foto)
                        .placeholder(R.drawable.default_player)
                        .error(R.drawable.default_equipo_local)
                        .resize(380, 380)
                        .into(imgview);
            }
        } catch(Exception e){
            e.printStackTrace();
        }

        return myview;
    }

}
