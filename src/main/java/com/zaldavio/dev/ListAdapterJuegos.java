/*
 * Binds one row of a match list, where each row is either a bye or a regular match. After
 * SimpleAdapter copies the row map into the text views, getView looks up the row's table sections
 * and uses the "juego_descanso" flag to pick a layout. A bye shows only the descanso section with
 * the local team's image. A match shows logos and names, hides each venue, referee and comment
 * section whose bound text is empty or "null", and loads both team images with Picasso. Every
 * section's visibility is set in each branch because row views are reused.
 */
package com.zaldavio.dev;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TableLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class ListAdapterJuegos extends SimpleAdapter {

    /**
     * Same list given to the super constructor, read by position for the bye flag and photo URLs.
     */
    Context context;
    ArrayList<HashMap<String,String>> arrayList;
    /**
     * These view fields are overwritten on every getView call, so between calls they point to the
     * views of the last row bound, not of any particular position.
     */
    TextView fecha_tv, cancha_tv, desc_tv, arbitro_tv, arbitro2_tv, comentario_tv;
    TableLayout cancha_tl, juegoLogo_tl, juegoNombres_tl, juegoDescanso_tl,
                arbitro_tl, arbitro2_tl, juegoComentario_tl;

    public ListAdapterJuegos(Context context, ArrayList<HashMap<String,String>>arrayList,int resource,String[] from,int[] to){
        super(context, arrayList, resource, from, to);
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        //Devuelve el objeto de vista de tipo View
        View view = super.getView(position, convertView, parent);

        if ( view != null ) {
            //Obtiene el valor del Row: Objeto HashMap
            HashMap<String,String> row = arrayList.get(position);

            juegoLogo_tl = view.findViewById(R.id.juego_logos);
            juegoNombres_tl = view.findViewById(R.id.juego_nombres);
            juegoDescanso_tl = view.findViewById(R.id.juego_descanso);
            juegoComentario_tl = view.findViewById(R.id.juego_comentario);


            cancha_tl = view.findViewById(R.id.table_cancha);
            arbitro_tl = view.findViewById(R.id.table_arbitro);
            arbitro2_tl = view.findViewById(R.id.table_arbitro2);

            fecha_tv = view.findViewById(R.id.fecha);
            cancha_tv = view.findViewById(R.id.cancha);
            desc_tv = view.findViewById(R.id.comentario);
            arbitro_tv = view.findViewById(R.id.nombre_arbitro);
            arbitro2_tv = view.findViewById(R.id.nombre_arbitro2);

            comentario_tv  = view.findViewById(R.id.comentario);



            // compareTo("1") == 0 holds only for exactly "1", so "0", "" or any other text takes
            // the match branch. A missing key throws NullPointerException here, outside any try.
            if ( row.get("juego_descanso").compareTo("1") == 0){
                juegoLogo_tl.setVisibility(TableLayout.GONE);
                juegoNombres_tl.setVisibility(TableLayout.GONE);
                juegoDescanso_tl.setVisibility(TableLayout.VISIBLE);
                fecha_tv.setVisibility(TextView.GONE);
                cancha_tv.setVisibility(TextView.GONE);
                // A bye has no venue, referees or comment; a recycled match view still shows them.
                cancha_tl.setVisibility(TableLayout.GONE);
                arbitro_tl.setVisibility(TableLayout.GONE);
                arbitro2_tl.setVisibility(TableLayout.GONE);
                juegoComentario_tl.setVisibility(TableLayout.GONE);

                // Se obtiene la ruta de la imagen del equipo local
                String team_photo_local = row.get("foto_local");
                // The bye layout has its own image view, separate from the match logos.
                ImageView imagen_equipo_local_descanso = view.findViewById(R.id.p_equipo_local_descanso);
                // "null" as text means no photo, so the bundled default is shown without a network
                // load, after cancelling any load still pending for an earlier row on this view.
                if ( team_photo_local.equals("null")) {
                    Picasso.get().cancelRequest(imagen_equipo_local_descanso);
                    imagen_equipo_local_descanso.setImageResource(R.drawable.default_equipo_local);
                } else {
                    Picasso.get().load(team_photo_local).placeholder(R.drawable.default_equipo_local).
                            error(R.drawable.default_equipo_local).into(imagen_equipo_local_descanso);
                }
            } else {
                // Restores the match sections that a bye row hides, in case this reused view last
                // showed a bye.
                juegoLogo_tl.setVisibility(TableLayout.VISIBLE);
                juegoNombres_tl.setVisibility(TableLayout.VISIBLE);
                fecha_tv.setVisibility(TextView.VISIBLE);
                cancha_tv.setVisibility(TextView.VISIBLE);
                juegoDescanso_tl.setVisibility(TableLayout.GONE);

                try{

                    // These checks read text already set by super.getView from the row map, so
                    // they must stay after that call. Empty text or the literal "null" hides the
                    // venue table.
                    if ( cancha_tv.getText().toString().compareTo("null") == 0 || cancha_tv.getText().toString().compareTo("") == 0 ){
                        cancha_tl.setVisibility(TableLayout.GONE);
                    } else {
                        cancha_tl.setVisibility(TableLayout.VISIBLE);
                    }

                    // This check hides only the text view itself, while the comentario check below
                    // hides the whole comment table.
                    if ( desc_tv.getText().toString().compareTo("null") == 0 || desc_tv.getText().toString().compareTo("") == 0 ){
                        desc_tv.setVisibility(TextView.GONE);
                    } else {
                        desc_tv.setVisibility(TextView.VISIBLE);
                    }

                    // Each referee table is checked on its own, so a match can show one referee
                    // and hide the other.
                    if ( arbitro_tv.getText().toString().compareTo("null") == 0 || arbitro_tv.getText().toString().compareTo("") == 0 ){
                        arbitro_tl.setVisibility(TableLayout.GONE);
                    } else {
                        arbitro_tl.setVisibility(TableLayout.VISIBLE);
                    }

                    if ( arbitro2_tv.getText().toString().compareTo("null") == 0 || arbitro2_tv.getText().toString().compareTo("") == 0 ){
                        arbitro2_tl.setVisibility(TableLayout.GONE);
                    } else {
                        arbitro2_tl.setVisibility(TableLayout.VISIBLE);
                    }

                    if ( comentario_tv.getText().toString().compareTo("null") == 0 || comentario_tv.getText().toString().compareTo("") == 0 ){
                        juegoComentario_tl .setVisibility(TableLayout.GONE);
                    } else {
                        juegoComentario_tl .setVisibility(TableLayout.VISIBLE);
                    }

                    // Se obtiene la ruta de la imagen del equipo local
                    String team_photo_local = row.get("foto_local");
                    ImageView imagen_equipo_local = view.findViewById(R.id.p_equipo_local);
                    // For "null" the default image is set directly and then loaded again through
                    // Picasso, which also replaces any URL request still pending for this view
                    // from an earlier row.
                    if ( team_photo_local.equals("null")) {
                        imagen_equipo_local.setImageResource(R.drawable.default_equipo_local);
                        Picasso.get().load(R.drawable.default_equipo_local).placeholder(R.drawable.default_equipo_local).
                                error(R.drawable.default_equipo_local).into(imagen_equipo_local);
                    } else {
                        Picasso.get().load(team_photo_local).placeholder(R.drawable.default_equipo_local).
                                error(R.drawable.default_equipo_local).into(imagen_equipo_local);
                    }


                    // Se obtiene la ruta de la imagen del equipo visitante
                    String team_photo_visitante = row.get("foto_visitante");
                    ImageView imagen_equipo_visitante = view.findViewById(R.id.p_equipo_visitante);
                    // Si no cuenta con una imagen se pinta la default
                    if ( team_photo_visitante.equals("null")) {
                        // Loading the bundled drawable through Picasso, rather than setting it
                        // directly, replaces any URL request still pending on this reused view.
                        Picasso.get().load(R.drawable.default_equipo_visitante).placeholder(R.drawable.default_equipo_visitante).
                                error(R.drawable.default_equipo_visitante).into(imagen_equipo_visitante);
                    } else {
                        Picasso.get().load(team_photo_visitante).placeholder(R.drawable.default_equipo_visitante).
                                error(R.drawable.default_equipo_visitante).into(imagen_equipo_visitante);
                    }

                } catch(Exception e){

                    // An exception in the match branch stops the remaining steps, so later
                    // sections and images keep whatever state the reused view already had.
                    e.printStackTrace();

                }
            }

        } else {
            System.out.println("DEBUG_CHUY: null");
        }

        return view;

    }

    /**
     * Delegates to SimpleAdapter, so the count is the size of the list given to the constructor.
     */
    @Override
    public int getCount() {
        return super.getCount();
    }
}
