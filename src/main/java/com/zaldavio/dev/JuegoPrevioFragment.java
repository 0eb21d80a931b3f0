/*
 * Shows a match preview screen: the header (league, round, teams, score, date, logos, pitch,
 * referees, comments) comes straight from the fragment arguments, while the per-team standings and
 * top scorer are fetched in the background. onCreateView binds the views, reads the arguments,
 * fills the header through populateLocalInformation and starts a LoadData task on first creation.
 * The task's doInBackground requests a URL built from the tournament and both team ids, parses the
 * JSON array into dataList, and its onPostExecute calls populateInformation, which routes each
 * team's map to the local or visitor column. The background thread and the UI thread share
 * dataList and the scalar stat fields. onSaveInstanceState and onActivityCreated carry those
 * scalars and a loaded flag across recreation, either repopulating or starting a new load.
 */
package com.zaldavio.dev;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JuegoPrevioFragment extends Fragment{
	
	/**
	 * Built in onCreateView as the webservice base string + "previo/" + tournament id + "/" +
	 * local id + "/" + visitor id; for ids "7", "3" and "9" that gives base + "previo/7/3/9".
	 * doInBackground reads it, so it must be set before the task executes.
	 */
	String url;
	
	// Previo
	JSONArray estadisticas = null;

	
	// Data
	private String id_equipo;
	/**
	 * Scratch values for the team being parsed in doInBackground; each array element overwrites
	 * them, so after the loop they hold the last team's values, and those are what
	 * onSaveInstanceState stores.
	 */
	private String posicionloc;
	private String posicionvisit;
	private String jugados;
	private String puntos;
	private String ganados;
	private String empatados;
	private String perdidos;
	private String golesf;
	private String golesc;
	private String penales;
	private String goleador_nombre;
	private String goleador_goles;
	private String goleador_foto;
	
	
	// Json Tags
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_ESTADISTICAS = "previo_info";
	/**
	 * populateInformation looks these keys up as string literals ("id_equipo", "golesfavor" and so
	 * on), so the literals there must stay equal to these tag values.
	 */
	private static final String TAG_ID_EQUIPO = "id_equipo";
	private static final String TAG_POSICION_LOCAL = "posicion_local";
	private static final String TAG_POSICION_VISITANTE = "posicion_visitante";
	private static final String TAG_JUGADOS = "jugados";
	private static final String TAG_PUNTOS = "puntos";
	private static final String TAG_GANADOS = "ganados";
	private static final String TAG_EMPATADOS = "empatados";
	private static final String TAG_PERDIDOS = "perdidos";
	private static final String TAG_GOLESF = "golesfavor";
	private static final String TAG_GOLESC = "golescontra";
	private static final String TAG_PENALES = "penales";
	private static final String TAG_GOLEADOR_NOMBRE = "goleador_nombre";
	private static final String TAG_GOLEADOR_GOLES = "goleador_goles";
	private static final String TAG_GOLEADOR_FOTO = "goleador_foto";
	
	/**
	 * One map per team from the response, keyed by the TAG_ values. It is filled on the background
	 * thread in doInBackground and read on the UI thread in populateInformation. It is recreated
	 * empty on every onCreateView.
	 */
	ArrayList<HashMap<String, String>> dataList;
	/**
	 * Saved under "data"; on restore, true means repopulate from memory and false means fetch
	 * again.
	 */
	boolean dataLoaded;
	
	TextView liga_tv;
	TextView jornada_tv;
	TextView elocal_tv;
	TextView evisitante_tv;
	TextView marcador_local_tv;
	TextView marcador_visitante_tv;
	TextView fecha_tv;
	ImageView image_view_local;
	ImageView image_view_goleador_local;
	ImageView image_view_goleador_visitante;
	ImageView image_view_visitante;
	TextView tipo_juego_local_tv;
	TextView tipo_juego_visitante_tv;
	TextView comentarios_tv;
	TextView cancha_tv;
	TextView arbitro_tv;
	TableLayout arbitro_tl;
	TextView arbitro2_tv;
	TableLayout arbitro2_tl;
	TableLayout cancha_tl;
	TextView posicion_local;
	TextView posicion_visitante;
	TextView puntos_local;
	TextView puntos_visitante;
	TextView ganados_local;
	TextView ganados_visitante;
	TextView nombre_goleador_local;
	TextView nombre_goleador_visitante;
	ImageView foto_goleador_local;
	ImageView foto_goleador_visitante;
	TextView goles_goleador_local;
	TextView goles_goleador_visitante;
	TextView empatados_local;
	TextView empatados_visitante;
	TextView perdidos_local;
	TextView perdidos_visitante;
	TextView favor_local;
	TextView favor_visitante;
	TextView contra_local;
	TextView contra_visitante;
	
	/**
	 * Stays null until a load is started; onActivityCreated uses this to tell whether onCreateView
	 * already launched one.
	 */
	LoadData asyncTask;
	
	String liga;
	String id_juego;
	String jornada;
	String id_torneo;
	String id_equipo_local;
	String id_equipo_visitante;
	String elocal;
	String evisitante;
	String marcador_local;
	String marcador_visitante;
	String fecha;
	/**
	 * Encoded image bytes from the "logo_local"/"logo_visitante" arguments.
	 * populateLocalInformation reads their length and decodes them, so both arguments must be
	 * present.
	 */
	byte[] byteArrayLocal;
	byte[] byteArrayVisitante;
	String tipo_juego_local;
	String tipo_juego_visitante;
	String comentarios;
	private String cancha;
	String arbitro;
	String arbitro2;
	/**
	 * Keeps the bundle seen by onCreateView so onActivityCreated can tell whether onCreateView
	 * skipped starting the task.
	 */
	Bundle globalSaveInstanceState;
	LinearLayout goleadores_layout;
	
    public static int int_items = 2 ;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the fragment returns it and the host attaches it.
		View view = inflater.inflate(R.layout.tab_previo_juego_layout, null);
		dataList = new ArrayList<HashMap<String, String>>();
		dataLoaded=false;
		liga_tv = (TextView) view.findViewById(R.id.nombre_liga); 
		jornada_tv = (TextView) view.findViewById(R.id.jornada);
		elocal_tv = (TextView) view.findViewById(R.id.elocal);
		evisitante_tv = (TextView) view.findViewById(R.id.evisitante);
		marcador_local_tv = (TextView) view.findViewById(R.id.marcador_local);
		marcador_visitante_tv = (TextView) view.findViewById(R.id.marcador_visitante);
		fecha_tv = (TextView) view.findViewById(R.id.fecha);
		image_view_local = (ImageView) view.findViewById(R.id.equipo_local);
		image_view_goleador_local = (ImageView) view.findViewById(R.id.goleador_local);
		image_view_goleador_visitante = (ImageView) view.findViewById(R.id.goleador_visitante);
		image_view_visitante = (ImageView) view.findViewById(R.id.equipo_visitante);
		tipo_juego_local_tv = (TextView) view.findViewById(R.id.tipo_juego_local);
		tipo_juego_visitante_tv = (TextView) view.findViewById(R.id.tipo_juego_visitante);
		comentarios_tv = (TextView) view.findViewById(R.id.comentarios);
		cancha_tv = (TextView) view.findViewById(R.id.cancha);
		arbitro_tv = (TextView) view.findViewById(R.id.nombre_arbitro);
		arbitro_tl = (TableLayout) view.findViewById(R.id.table_arbitro);
		arbitro2_tv = (TextView) view.findViewById(R.id.nombre_arbitro2);
		arbitro2_tl = (TableLayout) view.findViewById(R.id.table_arbitro2);
		cancha_tl = (TableLayout) view.findViewById(R.id.table_cancha);
		goleadores_layout=(LinearLayout) view.findViewById(R.id.goleadores_layout);
		posicion_local=(TextView) view.findViewById(R.id.posicion_local);
		posicion_visitante=(TextView) view.findViewById(R.id.posicion_visitante);
		puntos_local=(TextView) view.findViewById(R.id.puntos_local);
		puntos_visitante=(TextView) view.findViewById(R.id.puntos_visitante);
		ganados_local=(TextView) view.findViewById(R.id.ganados_local);
		ganados_visitante=(TextView) view.findViewById(R.id.ganados_visitante);
		nombre_goleador_local=(TextView) view.findViewById(R.id.nombre_goleador_local);
		nombre_goleador_visitante=(TextView) view.findViewById(R.id.nombre_goleador_visitante);
		foto_goleador_local=(ImageView) view.findViewById(R.id.goleador_local);
		foto_goleador_visitante=(ImageView) view.findViewById(R.id.goleador_visitante);
		goles_goleador_local=(TextView) view.findViewById(R.id.goles_goleador_local);
		goles_goleador_visitante=(TextView) view.findViewById(R.id.goles_goleador_visitante);
		empatados_local=(TextView) view.findViewById(R.id.empatados_local);
		empatados_visitante=(TextView) view.findViewById(R.id.empatados_visitante);
		perdidos_local=(TextView) view.findViewById(R.id.perdidos_local);
		perdidos_visitante=(TextView) view.findViewById(R.id.perdidos_visitante);
		favor_local=(TextView) view.findViewById(R.id.favor_local);
		favor_visitante=(TextView) view.findViewById(R.id.favor_visitante);
		contra_local=(TextView) view.findViewById(R.id.contra_local);
		contra_visitante=(TextView) view.findViewById(R.id.contra_visitante);
		
	    // getArguments() must be non-null here. The two team ids and the tournament id are read
	    // first because the URL on the next lines is built from them.
	    id_equipo_local =  getArguments().getString("id_local");
	    id_equipo_visitante = getArguments().getString("id_visitante");
		id_torneo = getArguments().getString("id_torneo");
	    url = getResources().getString(R.string.webserviceurl)+"previo/"+id_torneo +"/"+id_equipo_local +"/"+id_equipo_visitante;

	    liga = getArguments().getString("liga");
	    id_juego =  getArguments().getString("id_juego");
		jornada = getArguments().getString("jornada");
	    elocal = getArguments().getString("local");
		evisitante = getArguments().getString("visitante");
		marcador_local= getArguments().getString("marcador_local");
		marcador_visitante= getArguments().getString("marcador_visitante");
		fecha = getArguments().getString("fecha");
		byteArrayLocal = getArguments().getByteArray("logo_local");
		byteArrayVisitante = getArguments().getByteArray("logo_visitante");
		id_equipo_local = getArguments().getString("id_local");
		id_equipo_visitante = getArguments().getString("id_visitante");
		tipo_juego_local = getArguments().getString("tipo_juego_local");
		tipo_juego_visitante = getArguments().getString("tipo_juego_visitante");
		comentarios = getArguments().getString("comentario");
		cancha = getArguments().getString("cancha");
		arbitro = getArguments().getString("arbitro");
		arbitro2 = getArguments().getString("arbitro2");
		// Must run after every findViewById and argument read above, since it writes those fields
		// into those views.
		populateLocalInformation();
		((MainActivity) getActivity()).getSupportActionBar().setSubtitle("Información Previa");
		
	    // Calling async task to get json
        globalSaveInstanceState=savedInstanceState;
        // Fetch only on first creation; on recreation the bundle is non-null and onActivityCreated
        // decides between restoring and reloading.
        if (savedInstanceState == null) {
        	 asyncTask = new LoadData();
             asyncTask.execute();
        }

		return view;
    }
	
	
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	  // Keys here must match the ones read back in onActivityCreated.
	  super.onSaveInstanceState(savedInstanceState);
	  savedInstanceState.putString("jugados",jugados);
	  savedInstanceState.putString("puntos",puntos);
	  savedInstanceState.putString("ganados",ganados);
	  savedInstanceState.putString("empatados",empatados);
	  savedInstanceState.putString("perdidos",perdidos);
	  savedInstanceState.putString("golesf",golesf);
	  savedInstanceState.putString("golesc",golesc);
	  savedInstanceState.putString("posicion_local",posicionloc);
	  savedInstanceState.putString("posicion_visitante",posicionvisit);
	  savedInstanceState.putString("penales",penales);
	  savedInstanceState.putString("cancha",cancha);
	  savedInstanceState.putString("arbitro",arbitro);
	  savedInstanceState.putString("arbitro2",arbitro2);
	  savedInstanceState.putBoolean("data", dataLoaded);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	  super.onActivityCreated(savedInstanceState);

	  // In the normal first-creation flow onCreateView has already set asyncTask, so this branch
	  // starts a load only when no task exists and there was no saved state.
	  if ( (asyncTask==null) && (globalSaveInstanceState==null) ){
		  asyncTask = new LoadData();
		  asyncTask.execute();
	  }else if (savedInstanceState != null) {
	    jugados = savedInstanceState.getString("jugados");
	    penales = savedInstanceState.getString("penales");
	    puntos = savedInstanceState.getString("puntos");
	    ganados = savedInstanceState.getString("ganados");
	    empatados = savedInstanceState.getString("empatados");
	    perdidos = savedInstanceState.getString("perdidos");
	    golesf = savedInstanceState.getString("golesf");
	    golesc = savedInstanceState.getString("golesc");
	    posicionloc = savedInstanceState.getString("posicion_local");
	    posicionvisit = savedInstanceState.getString("posicion_visitante");
	    cancha = savedInstanceState.getString("cancha");
	    arbitro = savedInstanceState.getString("arbitro");
	    arbitro2 = savedInstanceState.getString("arbitro2");
	    dataLoaded=savedInstanceState.getBoolean("data");
	    // When the saved flag is false nothing usable was restored, so a fresh task is started
	    // instead.
	    if (dataLoaded) {
	    	populateInformation();
        } else {
               asyncTask = new LoadData();
               asyncTask.execute();
        }
	  }
	}
	
    /**
     * Writes the argument-supplied match data into the header views and hides optional rows that
     * have no content.
     */
    public void populateLocalInformation() {
    	liga_tv.setText(liga);
    	jornada_tv.setText(jornada);
    	elocal_tv.setText(elocal);
    	evisitante_tv.setText(evisitante);
    	marcador_local_tv.setText(marcador_local);
    	marcador_visitante_tv.setText(marcador_visitante);
    	fecha_tv.setText(fecha);
    	tipo_juego_local_tv.setText(tipo_juego_local);
    	tipo_juego_visitante_tv.setText(tipo_juego_visitante);
    	comentarios_tv.setText(comentarios);
    	cancha_tv.setText(cancha);
    	arbitro_tv.setText(arbitro);
    	arbitro2_tv.setText(arbitro2);
    	
    	// A null argument makes setText show empty text, while a server value may arrive as the
    	// literal text "null"; either case hides the row. For example, a pitch of "null" hides
    	// cancha_tl, while "Campo 2" shows it.
    	if ( (cancha_tv.getText().toString().compareTo("null")==0) || (cancha_tv.getText().toString().compareTo("")==0) ){
    		cancha_tl.setVisibility(View.GONE);
    	}else{
    		cancha_tl.setVisibility(View.VISIBLE);
    	}

    	if ( (arbitro_tv.getText().toString().compareTo("null")==0) || (arbitro_tv.getText().toString().compareTo("")==0) ){
    		arbitro_tl.setVisibility(View.GONE);
    	}else{
    		arbitro_tl.setVisibility(View.VISIBLE);
    	}

    	if ( (arbitro2_tv.getText().toString().compareTo("null")==0) || (arbitro2_tv.getText().toString().compareTo("")==0) ){
    		arbitro2_tl.setVisibility(View.GONE);
    	}else{
    		arbitro2_tl.setVisibility(View.VISIBLE);
    	}
    	
    	if ( (comentarios_tv.getText().toString().compareTo("null")==0) || (comentarios_tv.getText().toString().compareTo("")==0) ){
    		comentarios_tv.setVisibility(View.GONE);
    	}else{
    		comentarios_tv.setVisibility(View.VISIBLE);
    	}
    	
    	// Decodes the logo bytes into a bitmap for display; BitmapFactory returns null for bytes
    	// it cannot decode, and the next calls need a real bitmap.
    	Bitmap bmp = BitmapFactory.decodeByteArray(byteArrayLocal, 0, byteArrayLocal.length);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 60 , stream); 
		image_view_local.setImageBitmap(bmp);
		
    	// Same decoding for the visitor logo, reusing bmp and stream.
    	bmp = BitmapFactory.decodeByteArray(byteArrayVisitante, 0, byteArrayVisitante.length);
		stream = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 60 , stream); 
		image_view_visitante.setImageBitmap(bmp);
    }
    
    /**
     * Walks dataList and routes each team's map by comparing its id_equipo with id_equipo_local. A
     * match fills the local column, and any other id fills the visitor column. For local id "3"
     * and maps with ids "3" and "9", the first fills local and the second fills visitor. With an
     * empty list the loop does nothing and the views keep their layout defaults.
     */
    public void populateInformation() {
    	for (int i=0 ; i < dataList.size() ; i++){

    		HashMap<String,String> map = dataList.get(i);
        	// The map value must be non-null for compareTo; values come from JSONObject.getString,
        	// which yields text rather than null.
        	if ( map.get("id_equipo").compareTo(id_equipo_local)== 0 ) { // estamos en el local
        		// The local column shows the map's "posicion_local" value, while the visitor
        		// branch reads "posicion_visitante" from its own map.
        		posicion_local.setText(map.get("posicion_local"));
        		puntos_local.setText(map.get("puntos"));
        		ganados_local.setText(map.get("ganados"));
        		empatados_local.setText(map.get("empatados"));
        		perdidos_local.setText(map.get("perdidos"));
        		favor_local.setText(map.get("golesfavor"));
        		contra_local.setText(map.get("golescontra"));
        		nombre_goleador_local.setText(map.get("goleador_nombre"));
        		goles_goleador_local.setText(map.get("goleador_goles"));
        		String foto_goleador = map.get("goleador_foto");
        		// A missing photo arrives as the text "null" and gets the bundled player image;
        		// any other value is handed to Picasso as an image location, with a default image
        		// while loading or on error.
        		if (foto_goleador.equals("null")){
        			foto_goleador_local.setImageResource(R.drawable.default_player);
        		}else{
        			Picasso.get().load(foto_goleador).placeholder(R.drawable.default_equipo_local) .error(R.drawable.default_equipo_local).into(foto_goleador_local);
        		}
            	// The scorer row is shown only when the displayed name is not "null" and the goal
            	// count is not "0"; INVISIBLE keeps its space in the layout, unlike GONE.
            	if ( (!nombre_goleador_local.getText().equals("null")) && (!goles_goleador_local.getText().equals("0")) ) {
            		nombre_goleador_local.setVisibility(View.VISIBLE);
            		goles_goleador_local.setVisibility(View.VISIBLE);
            		foto_goleador_local.setVisibility(View.VISIBLE);
        		}else {
            		nombre_goleador_local.setVisibility(View.INVISIBLE);
            		goles_goleador_local.setVisibility(View.INVISIBLE);
            		foto_goleador_local.setVisibility(View.INVISIBLE);
        		}

        	}else {
        		// Any id other than the local one lands here, so if the response held more than
        		// two teams, later entries would overwrite the visitor column.
        		posicion_visitante.setText(map.get("posicion_visitante"));
        		puntos_visitante.setText(map.get("puntos"));
        		ganados_visitante.setText(map.get("ganados"));
        		empatados_visitante.setText(map.get("empatados"));
        		perdidos_visitante.setText(map.get("perdidos"));
        		favor_visitante.setText(map.get("golesfavor"));
        		contra_visitante.setText(map.get("golescontra"));
        		nombre_goleador_visitante.setText(map.get("goleador_nombre"));
        		goles_goleador_visitante.setText(map.get("goleador_goles"));
        		String foto_goleador = map.get("goleador_foto");
        		if (foto_goleador.equals("null")){
        			foto_goleador_visitante.setImageResource(R.drawable.default_player);
        		}else{
        			Picasso.get().load(foto_goleador).placeholder(R.drawable.default_equipo_local) .error(R.drawable.default_equipo_local).into(foto_goleador_visitante);
        		}
            	if ( (!nombre_goleador_visitante.getText().equals("null")) && (!goles_goleador_visitante.getText().equals("0")) ){
            		nombre_goleador_visitante.setVisibility(View.VISIBLE);
            		goles_goleador_visitante.setVisibility(View.VISIBLE);
            		foto_goleador_visitante.setVisibility(View.VISIBLE);
        		}else{
            		nombre_goleador_visitante.setVisibility(View.INVISIBLE);
            		goles_goleador_visitante.setVisibility(View.INVISIBLE);
            		foto_goleador_visitante.setVisibility(View.INVISIBLE);

        		}
        	}
        	
        	// The scorers block is shown if either side has a goal text other than "0" and "null".
        	// The check runs after each map, so the state left after the last iteration is the one
        	// displayed. For example, local "0" and visitor "2" keep it visible.
        	if ( (!goles_goleador_local.getText().equals("0") && !goles_goleador_local.getText().equals("null")) || (!goles_goleador_visitante.getText().equals("0")  && !goles_goleador_visitante.getText().equals("null"))) { 
        		goleadores_layout.setVisibility(View.VISIBLE);
        	} else {
        		goleadores_layout.setVisibility(View.INVISIBLE);
        	}
    	}
    }
    
    /**
     * Async task class to get json by making HTTP call
     * */
    class LoadData extends AsyncTask<String, String, String> {

    	@Override
		protected void onPreExecute() {
            super.onPreExecute();


        }

        /**
         * Runs off the UI thread: fetches the JSON and appends one map per team to dataList. It
         * never touches views, and its return value is always null.
         */
        @Override
		protected String doInBackground(String... arg0) {
            HttpHandler sh = new HttpHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(url);

            // A null response leaves dataList unchanged, so onPostExecute still runs
            // populateInformation, but with nothing new added.
            if (jsonStr == null) {
                return null;
            }
           	// si tengo la información el comportamiento es este.
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);

                // getInt throws JSONException if "success" is absent or not numeric, which is
                // handled by the catch below; any value other than 1 adds no teams.
                int success = jsonObj.getInt(TAG_SUCCESS);

                if (success == 1) {
                        // Getting JSON Array node
                        estadisticas = jsonObj.getJSONArray(TAG_ESTADISTICAS);
                        // Each element yields one map, so a two-team response produces two
                        // entries, typically one for each side.
                        for (int i = 0; i < estadisticas.length(); i++) {
                    		JSONObject c = estadisticas.getJSONObject(i);
                    		id_equipo = c.getString(TAG_ID_EQUIPO);
                    		posicionloc = c.getString(TAG_POSICION_LOCAL);
                    		posicionvisit=c.getString(TAG_POSICION_VISITANTE);
                    		jugados=c.getString(TAG_JUGADOS);
                    		puntos=c.getString(TAG_PUNTOS);
                    		ganados=c.getString(TAG_GANADOS);
                    		empatados=c.getString(TAG_EMPATADOS);
                    		perdidos=c.getString(TAG_PERDIDOS);
                    		golesf=c.getString(TAG_GOLESF);
                    		golesc=c.getString(TAG_GOLESC);
                    		penales=c.getString(TAG_PENALES);
                    		goleador_nombre=c.getString(TAG_GOLEADOR_NOMBRE);
                    		goleador_goles=c.getString(TAG_GOLEADOR_GOLES);
                    		goleador_foto=c.getString(TAG_GOLEADOR_FOTO);

                    		// tmp hashmap for a single team
                            HashMap<String, String> tabla = new HashMap<String, String>();

                            // adding each child node to HashMap key => value
                            tabla.put(TAG_ID_EQUIPO,id_equipo);
                            // Keys are the TAG_ values, which are the same strings
                            // populateInformation looks up.
                            tabla.put(TAG_POSICION_LOCAL,posicionloc);
                            tabla.put(TAG_POSICION_VISITANTE,posicionvisit);
                            tabla.put(TAG_JUGADOS,jugados);
                            tabla.put(TAG_PUNTOS,puntos);
                            tabla.put(TAG_GANADOS,ganados);
                            tabla.put(TAG_EMPATADOS,empatados);
                            tabla.put(TAG_PERDIDOS,perdidos);
                            tabla.put(TAG_GOLESF,golesf);
                            tabla.put(TAG_GOLESC,golesc);
                            tabla.put(TAG_PENALES,penales);
                            tabla.put(TAG_GOLEADOR_NOMBRE,goleador_nombre);
                            tabla.put(TAG_GOLEADOR_GOLES,goleador_goles);
                            tabla.put(TAG_GOLEADOR_FOTO,goleador_foto);


                            
                            // adding team to data list
                            dataList.add(tabla);
                        }
                }

            } catch (JSONException e) {
                // Any maps added before the failing element stay in dataList and are still
                // displayed.
                e.printStackTrace();
            }

            return null;
        }

        @Override
		protected void onPostExecute(String result) {
        	// Skipped when the task was cancelled or the fragment is no longer attached, since
        	// populateInformation writes to views and getActivity() would be null.
        	if (!isCancelled()) {
        		if (getActivity()==null){
        			return;
        		}
            // onPostExecute already runs on the main thread, so runOnUiThread runs
            // populateInformation at once.
            getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    			// Called even when the fetch or parse failed; an empty dataList
                    			// just leaves the stat views untouched.
                    			populateInformation();
                    }
            });
        	}
       }

    }

}
