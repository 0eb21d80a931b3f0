package com.zaldavio.dev;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.androidplot.pie.PieChart;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that displays general information about a team
 */
public class EquipoGeneralFragment extends Fragment {

    // url with info

    private String url_estadisticas_equipo;

    // data json nodes
    private static final String TAG_SUCCESS = "success";
    /**
     * JSON keys of the statistics web service reply.
     */
    private static final String TAG_ESTADISTICAS = "estadisticas_equipo";
    private static final String TAG_POSICION = "posicion";
    private static final String TAG_JUGADOS = "jugados";
    private static final String TAG_GANADOS = "ganados";
    private static final String TAG_EMPATADOS = "empatados";
    private static final String TAG_PERDIDOS = "perdidos";
    private static final String TAG_GOLESF = "golesfavor";
    private static final String TAG_GOLESC = "golescontra";
    private static final String TAG_DIFERENCIA = "diferencia";
    private static final String TAG_PUNTOS = "puntos";
    private static final String TAG_PENALES = "penales";

    // An object of PlotGenerator to generate plots
    PlotGenerator plot;

    // widgets
    TextView posicion_tv, jugados_tv, puntos_tv;
    TextView ganados_tv, empatados_tv, perdidos_tv;
    TextView golesf_tv, golesc_tv, diferencia_tv;
    TextView penales_tv;


    private ProgressDialog pDialog;
    // AsyncTask to load the data in background
    LoadData asyncTask;
    Bundle globalSaveInstanceState;
    // booelan
    boolean dataLoaded;

    // piechart
    PieChart chart;

    // data  to be populated on the views.
    private String posicion, jugados, puntos, ganados, empatados;
    private String perdidos, golesf, golesc, diferencia, penales;
    // important arrays of data for this Activity
    JSONArray estadisticas = null;


    /**
     * In this method we're going to inflate the layout
     * and connect the views to the object attributes
     **/
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Inflated with no parent, so root layout parameters from the XML are not applied.
        View rootView = inflater.inflate(R.layout.equipo_general_layout, null);

        //Obtenemos componentes graficos
        chart = (PieChart) rootView.findViewById(R.id.pie_chart);
        //Configuraciones para Pie Chart
        chart.setPlotMargins(0,0,0,0);
        chart.getBackgroundPaint().setColor(Color.TRANSPARENT);
        chart.getBorderPaint().setColor(Color.TRANSPARENT);

        Bundle bundle = this.getArguments();

        // Team id from the arguments; the fragment needs a bundle with "id" or this throws.
        int id = bundle.getInt("id");

        url_estadisticas_equipo = getResources().getString(R.string.webserviceurl)+
                "estadisticasequipo/"+id;

        // Obtenemos los textviews y los conectamos con nuestros objetos.
        posicion_tv = (TextView) rootView.findViewById(R.id.posicion_value);
        jugados_tv = (TextView) rootView.findViewById(R.id.jugados_value);
        puntos_tv = (TextView) rootView.findViewById(R.id.puntos_value);
        ganados_tv = (TextView) rootView.findViewById(R.id.ganados_value);
        empatados_tv = (TextView) rootView.findViewById(R.id.empatados_value);
        perdidos_tv = (TextView) rootView.findViewById(R.id.perdidos_value);
        golesf_tv = (TextView) rootView.findViewById(R.id.golesfavor_value);
        golesc_tv = (TextView) rootView.findViewById(R.id.golescontra_value);
        diferencia_tv = (TextView) rootView.findViewById(R.id.diferencia_value);
        penales_tv = (TextView) rootView.findViewById(R.id.penales);

        //Inicializamos los atributos.
        posicion= jugados= puntos= ganados= empatados= perdidos= "0";
        golesf= golesc= diferencia= penales= "0";

        dataLoaded = false;
        globalSaveInstanceState = savedInstanceState;

        // Iniciamos la carga solo si no hay un estado guardado.
        if (savedInstanceState == null)
        {
            asyncTask = new LoadData();
            asyncTask.execute();
        }

        // returnamos la vista inflada.
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        if(asyncTask != null)
            asyncTask.cancel(true);
        if (pDialog != null)
            pDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A load that onPause cancelled before it finished starts again.
        if (asyncTask != null && asyncTask.isCancelled()) {
            asyncTask = new LoadData();
            asyncTask.execute();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("jugados", jugados);
        savedInstanceState.putString("puntos", puntos);
        savedInstanceState.putString("ganados", ganados);
        savedInstanceState.putString("empatados", empatados);
        savedInstanceState.putString("perdidos", perdidos);
        savedInstanceState.putString("golesf", golesf);
        savedInstanceState.putString("golesc", golesc);
        savedInstanceState.putString("diferencia", diferencia);
        savedInstanceState.putString("posicion", posicion);
        savedInstanceState.putString("penales", penales);
        // Loaded only once populateInformation has shown the values saved here.
        savedInstanceState.putBoolean("data", dataLoaded && asyncTask == null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Covers a fresh start where onCreateView did not start a load; after recreation the saved
        // values are restored.
        if (asyncTask == null && globalSaveInstanceState == null)
        {
            asyncTask = new LoadData();
            asyncTask.execute();
        }
        else if (savedInstanceState != null)
        {
            jugados = savedInstanceState.getString("jugados");
            penales = savedInstanceState.getString("penales");
            puntos = savedInstanceState.getString("puntos");
            ganados = savedInstanceState.getString("ganados");
            empatados = savedInstanceState.getString("empatados");
            perdidos = savedInstanceState.getString("perdidos");
            golesf = savedInstanceState.getString("golesf");
            golesc = savedInstanceState.getString("golesc");
            diferencia = savedInstanceState.getString("diferencia");
            posicion = savedInstanceState.getString("posicion");

            dataLoaded = savedInstanceState.getBoolean("data");

            // Reload if the previous load never finished, since the saved values would still be
            // the defaults.
            if(dataLoaded)
                populateInformation();
            else
            {
                asyncTask = new LoadData();
                asyncTask.execute();
            }

        }
    }

    /**
     * Once you have all the information, you can update
     * the views
     *
     */
    public void populateInformation()
    {
        // There is no need to create the async task again once the information has been populated
        asyncTask = null;
        // Populate the views
        posicion_tv.setText(posicion);
        jugados_tv.setText(jugados+" Juegos");
        puntos_tv.setText(puntos);
        ganados_tv.setText(ganados);
        empatados_tv.setText(empatados);
        perdidos_tv.setText(perdidos);
        golesf_tv.setText(golesf);
        golesc_tv.setText(golesc);
        diferencia_tv.setText(diferencia);
        penales_tv.setText(penales);

        // Null when a restored bundle lacks the keys; any non-numeric string throws
        // NumberFormatException here.
        if(jugados!=null)
        {
            // The pie chart is only built when games were played, so zero games never produces an
            // all-zero chart.
            if(Integer.parseInt(jugados)>0)
            {
                //Generamos la grafica de Juegos jugados
                plot = new PlotGenerator();
                // Argument order is draws, wins, losses.
                plot.generatePieChart(chart,Integer.parseInt(empatados),
                        Integer.parseInt(ganados),Integer.parseInt(perdidos));
            }
            chart.redraw();
        }
    }

    /**
     * Procesos en background para cargar la informacion del fragment
     *
     **/
    class LoadData extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Skips the dialog when cancelled before starting.
            if (isCancelled())
                return;
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Cargando datos...");
            pDialog.setIndeterminate(false);
            // Cancelable, so the user can close the dialog; the load keeps running.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /** Getting the team statistics from the web service **/
        @Override
        protected String doInBackground(String... strings) {
            // Getting JSON from URL
            HttpHandler httpHandler = new HttpHandler();
            String jsonString = httpHandler.makeServiceCall(url_estadisticas_equipo);

            if (jsonString == null)
                return null;
            JSONObject jsonObject = null;
            try{
                jsonObject = new JSONObject(jsonString);
                int success = jsonObject.getInt(TAG_SUCCESS);
                if (success == 1) {
                    estadisticas = jsonObject.getJSONArray(TAG_ESTADISTICAS);
                    //recorremos el json array para llenar todos los datos del equipo.
                    for (int i = 0; i < estadisticas.length(); i++) {
                        JSONObject c = estadisticas.getJSONObject(i);
                        //obtenemos la información necesaria
                        posicion = c.getString(TAG_POSICION);
                        jugados = c.getString(TAG_JUGADOS);
                        puntos = c.getString(TAG_PUNTOS);
                        ganados = c.getString(TAG_GANADOS);
                        empatados = c.getString(TAG_EMPATADOS);
                        perdidos = c.getString(TAG_PERDIDOS);
                        golesf = c.getString(TAG_GOLESF);
                        golesc = c.getString(TAG_GOLESC);
                        diferencia = c.getString(TAG_DIFERENCIA);
                        penales = c.getString(TAG_PENALES);
                    }
                    //Si llegamos hasta aqui la informacion se cargo
                    dataLoaded = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /** After completing background task Dismiss the progress dialog **/
        @Override
        protected void onPostExecute(String str) {

            // Returning early leaves the dialog for onPause to dismiss, which is where
            // cancellation comes from.
            if (isCancelled())
                return;
            pDialog.dismiss();
            populateInformation();
        }
    }
}
