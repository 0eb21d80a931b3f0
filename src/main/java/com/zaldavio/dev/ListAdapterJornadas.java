package com.zaldavio.dev;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter for the round list that highlights rounds already reached.
 */
public class ListAdapterJornadas extends SimpleAdapter{

	Context context;
	ArrayList<HashMap<String,String>> arrayList;

	public ListAdapterJornadas(Context context, ArrayList<HashMap<String,String>>arrayList,int resource,String[] from,int[] to){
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

		// Non-numeric round values throw and leave the previous text colour on a recycled row.
		try{

			// Se obtiene el valor del numero de jornada
			String resultado_num_jornada = row.get("numero_jornada");
			// Se obtiene el valor de la actual_jornada
			String resultado_jornada_actual = row.get("actual_jornada");
			// textview que ubica el el numero de jornada
			TextView titulo_jornada_liga = view.findViewById(R.id.tutilo_jornada_liga);
			// Validacion para detectar el numero actual de jornada y saber que valores quedan dentro y fuera de esa jornada
			if ( (Integer.parseInt(resultado_num_jornada) <= Integer.parseInt(resultado_jornada_actual)) && (Integer.parseInt(resultado_num_jornada) > 0) ){
				// se cambia el color para indicar la jornada actual
				titulo_jornada_liga.setTextColor(ContextCompat.getColor(context, R.color.colorSecondary));
			} else {
				// se usa el color normal de la lista
				titulo_jornada_liga.setTextColor(ContextCompat.getColor(context, R.color.colorListText));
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
