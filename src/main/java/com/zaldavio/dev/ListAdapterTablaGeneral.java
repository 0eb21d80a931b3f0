/*
 * Binds a list of string maps to rows of a general standings table, where each row is either a
 * group heading or a team line. getView lets SimpleAdapter fill the mapped views first, then reads
 * the same map at that position to choose which of two row layouts is visible and which background
 * the qualified container gets. The "header" and "clasificado" values are parsed as integers, and
 * 1 means set.
 */
package com.zaldavio.dev;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;

public class ListAdapterTablaGeneral extends SimpleAdapter {

    /**
     * Same list handed to super, so a position indexes both the bound views and this map.
     */
    ArrayList<HashMap<String, String>> arrayList;
    Context context;

    public ListAdapterTablaGeneral(Context context, ArrayList<HashMap<String, String>> arrayList, int resource,
                           String[] from, int[] to) {
        super(context, arrayList, resource, from, to);
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {

        // Super binds the from/to values and may reuse convertView; both branches below reset
        // visibility and colour so a recycled row keeps nothing from its previous position.
        View vi = super.getView(position, convertView, parent);
        HashMap<String, String> data = arrayList.get(position);

        try {

            String header = data.get("header");
            String grupo = data.get("grupo");
            String clasificado = data.get("clasificado");

            TableLayout header_item = vi.findViewById(R.id.header_item);
            TableLayout equipo_item = vi.findViewById(R.id.equipo_item);
            final TableLayout calificado = vi.findViewById(R.id.tgeneral_clasificado);

            // Rows flagged as header show the group title; other rows show a team, highlighted if qualified
            if (Integer.parseInt(header) == 1){
                TextView _grupo = vi.findViewById(R.id.grupo);
                // A grupo value of "A" shows "Grupo A".
                _grupo.setText("Grupo "+grupo);
                header_item.setVisibility(View.VISIBLE);
                equipo_item.setVisibility(View.GONE);
                int headerColor = ContextCompat.getColor(context, R.color.header_background);
                calificado.setBackgroundColor(headerColor);
            } else {

                if (Integer.parseInt(clasificado) == 1) {
                    int color = ContextCompat.getColor(context, R.color.equipo_calificado);
                    calificado.setBackgroundColor(color);
                } else {
                    int white = ContextCompat.getColor(context, R.color.white);
                    calificado.setBackgroundColor(white);
                }

                header_item.setVisibility(View.GONE);
                equipo_item.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            // A missing or non-numeric flag makes parseInt throw, and the row is returned only as
            // super bound it.
            e.printStackTrace();
        }

        return vi;

    }

    @Override
    public int getCount() {
        // One row per map, headings included.
        return super.getCount();
    }

}
