package com.zaldavio.dev;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for per-team or per-league notification switches, keeping the local database and the web
 * service in step with the switch.
 */
public class ListAdapterNotifEquipoLiga extends SimpleAdapter{

		Context context;
		ArrayList<HashMap<String,String>> arrayList;
		public static final String MyPREFERENCES = "MyPrefs";
	    private static final String TAG_TOKEN = "token";
        private static final String TAG_ARN_STATUS   = "arn_status";
        private static final String TAG_ARN          = "arn";
        private static final String TAG_EQUIPO_NOTIF_ENABLED    = "equipo_enabled";
        private static final String TAG_LIGA_NOTIF_ENABLED    = "liga_enabled";
        private static final String TAG_TIPO_ROW                 = "tipo_row";
        private static final String TAG_EQUIPO               = "equipo";
        private static final String TAG_ID_LIGA          = "id_liga";
        private static final String TAG_ID_EQUIPO        = "id_equipo";

		public ListAdapterNotifEquipoLiga(Context context, ArrayList<HashMap<String,String>>arrayList,int resource,String[] from,int[] to){
			super(context, arrayList, resource, from, to);
			this.context = context;
			this.arrayList = arrayList;

		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			//Devuelve el objeto de vista de tipo View
			View view = super.getView(position, convertView, parent);

			//Obtiene el valor del Row: Objeto HashMap
			final HashMap<String,String> row = arrayList.get(position);

			try{

                // Recupera los valores necesarios para la funcion de desactivar el token de notificacion
                final String table_row = row.get("tipo_row");
                // The view is cast to Switch, so the layout must use that widget for switch1.
                final Switch switchObject = (Switch) view.findViewById(R.id.switch1);
                final TextView id_tv = view.findViewById(R.id.id_row);

                // Rows whose tipo_row is not "equipo" are treated as league rows.
                String notif_enabled = "0";
                if ( table_row.compareTo(TAG_EQUIPO) == 0 ){
                    notif_enabled = row.get(TAG_EQUIPO_NOTIF_ENABLED);
                } else {
                    notif_enabled = row.get(TAG_LIGA_NOTIF_ENABLED);
                }

                // A listener is used instead of a change listener, so the setChecked calls below
                // and the rollback do not run it again.
                switchObject.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Se instancia la base de datos para poder realizar la consulta
                        DatabaseHelper databaseHelper = new DatabaseHelper(context);

                        String status = "";
                        // The database is updated immediately from the switch state, before the
                        // service answers.
                        if ( switchObject.isChecked() ) {
                            Toast.makeText(context, "Notificaciones activadas!", Toast.LENGTH_LONG).show();
                            status = "1";
                        } else {
                            Toast.makeText(context, "Notificaciones desactivadas!", Toast.LENGTH_LONG).show();
                            status = "0";
                        }

                        if ( table_row.compareTo(TAG_EQUIPO) == 0 ){
                            // Se actualiza el valor de notificacion en db
                            databaseHelper.updateEquipoNotificationStatus(status, id_tv.getText().toString());
                        } else {
                            // Se actualiza el valor de notificacion en db
                            databaseHelper.updateLigaNotificationStatus(status, id_tv.getText().toString());
                        }
                        // Se cierra la base de datos
                        databaseHelper.closeDB();

                        // Se recuperan los valores del token y arn correspondientes al dispositivo
                        SharedPreferences com_prefs = context.getSharedPreferences(MyPREFERENCES,Context.MODE_PRIVATE);
                        // "null" is the default for absent preferences and is the value tested
                        // below for a missing token or ARN.
                        final String arn = com_prefs.getString(TAG_ARN, "null");
                        final String token = com_prefs.getString(TAG_TOKEN, "null");

                        // The network call runs off the main thread; the switch state is read
                        // again inside it.
                        new Thread() {
                            public void run() {

                                // Se realiza la operacion solo si cuenta con arn y token valido
                                if ( arn.compareTo("null") != 0 && token.compareTo("null") != 0 ) {

                                    boolean status = switchObject.isChecked();
                                    String notification_status = "0";
                                    if ( status ) notification_status  = "1";

                                    // Se inicializan los id_liga e id_equipo en 0 por default
                                    String id_liga = "0";
                                    // Only one of the two ids is sent; the other stays "0" to mark
                                    // which kind of row it is.
                                    String id_equipo = "0";

                                    // Validacion para saber si es un row de equipo o de liga
                                    if ( table_row.compareTo(TAG_EQUIPO) == 0){
                                        // Se recupera el valor del id_equipo y queda con 0 el id_liga
                                        id_equipo = row.get(TAG_ID_EQUIPO);
                                    } else {
                                        // Se recupera el valor del id_liga y queda con 0 el id_equipo
                                        id_liga = row.get(TAG_ID_LIGA);
                                    }

                                    // All values are joined straight into the URL path, so their
                                    // text must be usable as path segments.
                                    String final_endpoint = context.getResources().getString(R.string.webserviceurl) + "disabletokendb/" +
                                            notification_status + "/" + token + "/" + arn + "/" + id_liga + "/" + id_equipo;
                                    //Creating an instance of http Handler Class
                                    HttpHandler httpHandler = new HttpHandler();


                                    // making a request to url and getting response
                                    String json_str = httpHandler.makeServiceCall(final_endpoint);

                                    // validacion para saber si llega algun valor del servicio para continuar
                                    if (json_str == null) return;

                                    try {

                                        // Se crea un JSONObject con el String recibido
                                        JSONObject jsonObject = new JSONObject(json_str);
                                        // se obtiene el valor de exito del json
                                        int success = jsonObject.getInt("success");

                                        // Si el webservice falla se regresan el switch y la db al estado anterior
                                        if ( success != 1 ) {
                                            // Se regresa el switch en el hilo de la interfaz
                                            ((MainActivity) context).runOnUiThread(new Runnable() {
                                                public void run() {
                                                    switchObject.setChecked(!status);
                                                    DatabaseHelper db = new DatabaseHelper(context);
                                                    if ( table_row.compareTo(TAG_EQUIPO) == 0 ) {
                                                        db.updateEquipoNotificationStatus(status ? "0" : "1", id_tv.getText().toString());
                                                    } else {
                                                        db.updateLigaNotificationStatus(status ? "0" : "1", id_tv.getText().toString());
                                                    }
                                                    db.closeDB();
                                                    Toast.makeText(context, "Error al desactivar notificaciones!", Toast.LENGTH_LONG).show();
                                                }
                                            });
                                            return;
                                        }

                                    } catch (final JSONException e) {
                                        // en caso de error
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }.start();
                    }
                });

				// Se muestra en el switch el estado guardado de las notificaciones
                if ( notif_enabled.compareTo("1") == 0 ) {
                    switchObject.setChecked(true);
                } else {
                    switchObject.setChecked(false);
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
