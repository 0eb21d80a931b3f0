package com.zaldavio.dev;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter for a roster row that loads the player's photo and hides goals for some player types.
 */
public class ListAdapterJugador extends SimpleAdapter{

    Context context;
    ArrayList<HashMap<String,String>> arrayList;

    public ListAdapterJugador(Context context, ArrayList<HashMap<String,String>>arrayList,int resource,String[] from,int[] to){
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
            String foto_url = row.get("foto");

            // A "null" photo is passed to Picasso as a path and ends on the error drawable.
            ImageView imagen_jugador = view.findViewById(R.id.foto_jugador);
            // Se carga la imagen; si no existe se muestra la imagen por default
            Picasso.get().load(foto_url).placeholder(R.drawable.default_player).
                    error(R.drawable.default_player).into(imagen_jugador);

            // si el tipo de jugador es 1 o 2 se ocultan los goles,
            // en otro caso se muestran
            String tipo_jugador = row.get("tipo_jugador");
            TextView goles =  view.findViewById(R.id.goles_jugador);
            TextView goles_title =  view.findViewById(R.id.titulo_goles);
            // Player types "1" and "2" have their goals hidden; any other value shows them, and a
            // missing type throws and is caught.
            if ( tipo_jugador.compareTo("1") == 0 || tipo_jugador.compareTo("2") == 0 ){
                goles.setVisibility(TextView.GONE);
                goles_title.setVisibility(TextView.GONE);
            } else {
                goles.setVisibility(TextView.VISIBLE);
                goles_title.setVisibility(TextView.VISIBLE);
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
