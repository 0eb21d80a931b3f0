/*
 * Binds rows of string maps to a layout through SimpleAdapter, then fills three text views from
 * each row's values. The "tipo_operacion" code from "0" to "4" chooses a label for the kind of
 * change. The name shown is the team name for "0" and the player name for the other codes. The
 * "fecha_registro" value is shown as the date.
 */
package com.zaldavio.dev;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class ListAdapterDelegadoMovimientos extends SimpleAdapter {

    Context context;
    /**
     * The same list the superclass binds from, so position selects the matching map.
     */
    ArrayList<HashMap<String,String>> arrayList;

    public ListAdapterDelegadoMovimientos(Context context, ArrayList<HashMap<String,String>> al, int resource,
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
            String tipo = hashMap.get("tipo_operacion");
            String fecha = hashMap.get("fecha_registro");
            String nombre_equipo = hashMap.get("nombre_equipo");
            String nombre_jugador = hashMap.get("nombre_jugador");

            TextView tv_fecha = myview.findViewById(R.id.fecha_registro);
            TextView tv_tipo_movimiento = myview.findViewById(R.id.tipo_movimiento);
            TextView tv_nombre = myview.findViewById(R.id.nombre);

            // Codes are compared as text. Any code outside "0" to "4" leaves both views with the
            // text super.getView left in them.
            if(tipo.equals("0")) {
                tv_tipo_movimiento.setText("Modificar Equipo");
                // Only code "0", a team change, shows the team name; every other handled code
                // shows the player name.
                tv_nombre.setText(nombre_equipo);
            } else if(tipo.equals("1")) {
                tv_tipo_movimiento.setText("Crear Jugador");
                tv_nombre.setText(nombre_jugador);
            } else if(tipo.equals("2")) {
                tv_tipo_movimiento.setText("Modificar Jugador");
                tv_nombre.setText(nombre_jugador);
            } else if(tipo.equals("3")) {
                tv_tipo_movimiento.setText("Baja Jugador");
                tv_nombre.setText(nombre_jugador);
            } else if(tipo.equals("4")) {
                tv_tipo_movimiento.setText("Eliminar Jugador");
                tv_nombre.setText(nombre_jugador);
            }
            // The date is set for every code, including unknown ones. A missing "tipo_operacion"
            // key throws before this line, so the catch is reached and the date is not set here.
            tv_fecha.setText(fecha);
        } catch(Exception e){
            e.printStackTrace();
        }
        return myview;
    }

}
