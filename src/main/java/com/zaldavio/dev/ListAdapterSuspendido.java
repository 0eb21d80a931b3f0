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
 * Adapter for suspended players that switches between a date-range layout and a games-count
 * layout.
 */
public class ListAdapterSuspendido extends SimpleAdapter {

    Context context;
    ArrayList<HashMap<String,String>> arrayList;

    public ListAdapterSuspendido(Context context, ArrayList<HashMap<String,String>>arrayList,int resource,String[] from,int[] to){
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
            String tipo_castigo = row.get("tipo_castigo");

            ImageView foto_jugador = view.findViewById(R.id.foto_jugador);

            // Se realiza validacion para cargar imagen en caso de existir o
            // se toma la imagen por default, cancelando la carga pendiente de otra fila
            if ( foto_url == null || foto_url.isEmpty() || foto_url.equals("null") ) {
                Picasso.get().cancelRequest(foto_jugador);
                foto_jugador.setImageResource(R.drawable.default_player);
            } else {
                // Remote photos are resized to 380x380 before display.
                Picasso.get().load(foto_url).placeholder(R.drawable.default_player).
                        error(R.drawable.default_player).resize(380,380).into(foto_jugador);
            }

            // Type "1" shows start and end dates and hides the games counters; any other value
            // does the reverse.
            if ( tipo_castigo.equals("1") ){
                // ocultamos los indicadores de restantes y numero de partidos
                ((TextView)view.findViewById(R.id.restantes_tittle)).setVisibility(TextView.GONE);
                ((TextView)view.findViewById(R.id.restantes)).setVisibility(TextView.GONE);
                ((TextView)view.findViewById(R.id.numero_juegos_tittle)).setVisibility(TextView.GONE);
                ((TextView)view.findViewById(R.id.numero_juegos)).setVisibility(TextView.GONE);
                // Indicador de fecha de inicio
                ((TextView)view.findViewById(R.id.fecha_tittle)).setVisibility(TextView.VISIBLE);
                ((TextView)view.findViewById(R.id.fecha)).setVisibility(TextView.VISIBLE);
                // Indicador de fecha de fin
                ((TextView)view.findViewById(R.id.fecha_fin_tittle)).setVisibility(TextView.VISIBLE);
                ((TextView)view.findViewById(R.id.fecha_fin)).setVisibility(TextView.VISIBLE);
            } else {
                // mostramos los indicadores de restantes y numero de partidos
                ((TextView)view.findViewById(R.id.restantes_tittle)).setVisibility(TextView.VISIBLE);
                ((TextView)view.findViewById(R.id.restantes)).setVisibility(TextView.VISIBLE);
                ((TextView)view.findViewById(R.id.numero_juegos_tittle)).setVisibility(TextView.VISIBLE);
                ((TextView)view.findViewById(R.id.numero_juegos)).setVisibility(TextView.VISIBLE);
                // Indicador de fecha de inicio
                ((TextView)view.findViewById(R.id.fecha_tittle)).setVisibility(TextView.GONE);
                ((TextView)view.findViewById(R.id.fecha)).setVisibility(TextView.GONE);
                // Indicador de fecha de fin
                ((TextView)view.findViewById(R.id.fecha_fin_tittle)).setVisibility(TextView.GONE);
                ((TextView)view.findViewById(R.id.fecha_fin)).setVisibility(TextView.GONE);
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
