/*
 * Binds a row of a league scorers list. SimpleAdapter fills the text views from the row map, then
 * getView loads the player image from the "foto_jugador" URL with Picasso. It uses the bundled
 * default player image when the value is the text "null" or when a load fails.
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

public class ListAdapterLigaGoleo extends SimpleAdapter{

    Context context;
    ArrayList<HashMap<String,String>> arrayList;

    public ListAdapterLigaGoleo(Context context, ArrayList<HashMap<String,String>>arrayList,int resource,String[] from,int[] to){

        super(context, arrayList, resource, from, to);
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        //Devuelve el objeto de vista de tipo View
        View view = super.getView(position, convertView, parent);

        //Obtiene el valor del Row: Objeto HashMap
        HashMap<String,String> row = arrayList.get(position);



        try{

            // Se obtiene la ruta de la imagen de los jugadores
            String foto_url = row.get("foto_jugador");

            // Imagen del jugador
            ImageView foto = view.findViewById(R.id.foto);
            // The image is set visible on each bind, before any loading starts.
            foto.setVisibility(ImageView.VISIBLE);
            // A missing key returns Java null and equals throws, so the catch skips the image load
            // for this row.
            if ( foto_url.equals("null")){
                Picasso.get().load(R.drawable.default_player).placeholder(R.drawable.default_player).
                        error(R.drawable.default_player).into(foto);
            } else {
                Picasso.get().load(foto_url).placeholder(R.drawable.default_player).
                        error(R.drawable.default_player).into(foto);
            }

        } catch(Exception e){

            e.printStackTrace();

        }

        return view;

    }

    @Override
    public int getCount() {
        return super.getCount();
    }
}
