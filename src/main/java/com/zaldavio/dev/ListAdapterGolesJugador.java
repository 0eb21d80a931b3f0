/*
 * Binds one row of a player's match-events list. SimpleAdapter first fills the text views from the
 * row map, then getView reads the "goles", "autogoles", "amarillas" and "rojas" counts as integers
 * to show or hide the goal, own-goal and card icons, and loads the player photo with Picasso. Each
 * visibility is set in both branches because list views reuse row views, so a view that last
 * showed another player's cards is reset.
 */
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

public class ListAdapterGolesJugador extends SimpleAdapter {

	Context context;
	ArrayList<HashMap<String,String>> arrayList;

	private static final String TAG_NOMBRE = "nombre";
	private static final String TAG_GOLES = "goles";
	private static final String TAG_AUTOGOLES = "autogoles";
	private static final String TAG_AMARILLAS= "amarillas";
	private static final String TAG_ROJAS = "rojas";

	public ListAdapterGolesJugador(Context context, ArrayList<HashMap<String,String>>arrayList,int resource,String[] from,int[] to){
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

			// Integer.parseInt throws on a missing key (null) or non-numeric text, and the catch
			// below then skips the remaining visibility and photo steps for this row.
			int num_goles = Integer.parseInt(row.get("goles"));
			int num_autoGoles  = Integer.parseInt(row.get("autogoles"));
			int num_amarillas = Integer.parseInt(row.get("amarillas"));
			int num_rojas = Integer.parseInt(row.get("rojas"));

			TextView tv_goles = view.findViewById(R.id.goles);
			ImageView img_goles = view.findViewById(R.id.goles_image);
			// A goal count of 0 or below hides both the number and the icon, and any positive
			// count shows them.
			if ( num_goles > 0 ){
				tv_goles.setVisibility(View.VISIBLE);
				img_goles.setVisibility(View.VISIBLE);
			} else {
				tv_goles.setVisibility(View.GONE);
				img_goles.setVisibility(View.GONE);
			}

			TextView tv_autogoles = view.findViewById(R.id.autogoles);
			ImageView img_autogoles = view.findViewById(R.id.autogoles_image);
			if ( num_autoGoles > 0 ){
				tv_autogoles.setVisibility(View.VISIBLE);
				img_autogoles.setVisibility(View.VISIBLE);
			} else {
				tv_autogoles.setVisibility(View.GONE);
				img_autogoles.setVisibility(View.GONE);
			}

			ImageView img_yellow = view.findViewById(R.id.first_yellow);
			ImageView img_yellow2 = view.findViewById(R.id.second_yellow);
			ImageView img_red = view.findViewById(R.id.red_card);
			// Only exactly 1 or 2 yellows show icons: 1 shows the first yellow only, while 0 or 3
			// hide both.
			if ( num_amarillas == 2 ){
				img_yellow.setVisibility(View.VISIBLE);
				img_yellow2.setVisibility(View.VISIBLE);
			} else if ( num_amarillas == 1 ){
				img_yellow.setVisibility(View.VISIBLE);
				img_yellow2.setVisibility(View.GONE);
			} else {
				img_yellow.setVisibility(View.GONE);
				img_yellow2.setVisibility(View.GONE);
			}

			// Two yellows also show the red card.
			if ( num_rojas > 0 || num_amarillas == 2 ){
				img_red.setVisibility(View.VISIBLE);
			} else {
				img_red.setVisibility(View.GONE);
			}

			// Se obtiene la ruta de la imagen de los jugadores
			String foto_url = row.get("foto");

			ImageView imagen_jugador = view.findViewById(R.id.foto_jugador);

			// Se realiza validacion para cargar imagen en caso de existir o
			// se toma la imagen por default
			if ( foto_url.equals("null") ) {
				imagen_jugador.setVisibility(View.VISIBLE);
				// Cancels any load still pending for an earlier row on this view.
				Picasso.get().cancelRequest(imagen_jugador);
				imagen_jugador.setImageResource(R.drawable.default_player);
			} else {
				imagen_jugador.setVisibility(View.VISIBLE);
				// The placeholder shows while loading and the error image shows if the URL fails,
				// and both use the default player drawable.
				Picasso.get().load(foto_url).placeholder(R.drawable.default_player).
						error(R.drawable.default_player).into(imagen_jugador);
			}

			notifyDataSetChanged();

		} catch(Exception e){

			e.printStackTrace();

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
