/*
 * Draws per-team league statistics as three bar plots: goals for, goals against and points.
 * LoadData shows a blocking progress dialog and parses the reply into its own lists off the UI
 * thread. When it finishes, it hands those lists to the fragment, clears asyncTask and calls
 * populateInformation. A null asyncTask therefore marks delivered data: only then does
 * onSaveInstanceState write the lists, and a recreated fragment either redraws from them or
 * fetches again. onPause cancels an unfinished task, and onResume starts a new one with the same
 * URL.
 */
package com.zaldavio.dev;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.androidplot.xy.BarFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.StepMode;
import com.androidplot.xy.XYGraphWidget;
import com.androidplot.xy.XYPlot;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * League statistics screen: loads points and goals for and against per team for one league into
 * four parallel lists and draws each series in its own bar plot.
 */
public class LigaEstadisticasFragment extends Fragment{

    /**
     * Null once a load has delivered its data; non-null while a load is running or after onPause
     * has cancelled it.
     */
    LoadData asyncTask;
    Bundle globalSaveInstanceState;

    TextView titulo1;
    TextView titulo2;
    TextView titulo3;

    JSONArray estadisticas = null;

    private ProgressDialog pDialog;

    /**
     * Static, so all instances share it and each onCreateView rewrites it; LoadData keeps its own
     * copy for restarts.
     */
    private static String url;

    /**
     * Parallel lists: index i in each one refers to the same team, and that index is also the
     * bar's x value in every plot.
     */
    ArrayList<String> listEquipos;
    ArrayList<Integer> listFavor;
    ArrayList<Integer> listContra;
    ArrayList<Integer> listPuntos;

    XYPlot plotByGolesFavor;
    XYPlot plotByGolesContra;
    XYPlot plotByPuntos;

    PlotGenerator plot;

    // JSON Node names
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_ESTADISTICAS = "estadisticas_liga";
    private static final String TAG_NOMBRE = "nombre";
    private static final String TAG_PUNTOS = "puntos";
    private static final String TAG_GOLESF = "golesfavor";
    private static final String TAG_GOLESC = "golescontra";

    /**
     * Hold only the raw values of the row that doInBackground is currently reading.
     */
    private String nombre;
    private String puntos;
    private String golesf;
    private String golesc;
    boolean bLoadData = false;

    public LigaEstadisticasFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the four lists under the keys that onSaveInstanceState writes; a missing key gives
        // null for that list.
        if(savedInstanceState != null){
            listFavor = savedInstanceState.getIntegerArrayList("favor");
            listPuntos = savedInstanceState.getIntegerArrayList("puntos");
            listContra = savedInstanceState.getIntegerArrayList("contra");
            listEquipos = savedInstanceState.getStringArrayList("equipos");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.liga_estadisticas_layout,null);

        // Start empty; onPostExecute or onActivityCreated later replaces these references with
        // filled lists.
        listEquipos = new ArrayList<>();
        listFavor = new ArrayList<>();
        listContra = new ArrayList<>();
        listPuntos = new ArrayList<>();

        titulo3 = (TextView) view.findViewById(R.id.titulo3);

        int id_liga = getArguments().getInt("id_liga");

        // Example: with id_liga 4, the path after the configured base URL is "estadisticas/4".
        url = getResources().getString(R.string.webserviceurl) + "estadisticas" + "/" + id_liga;

        globalSaveInstanceState = savedInstanceState;
        // State saved before a load finished holds no lists, so it loads again.
        if (savedInstanceState == null || !savedInstanceState.containsKey("equipos")) {
            bLoadData = true;
            asyncTask = new LoadData(url);
            asyncTask.execute();
        }

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen cancels the load and closes the dialog; onPostExecute skips
        // cancelled tasks, and onResume starts the load again.
        if (asyncTask != null) {
            asyncTask.cancel(true);
        }
        if (pDialog != null) {
            pDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A load that onPause cancelled before it finished starts again.
        if (asyncTask != null && asyncTask.isCancelled()) {
            // The new task reuses the old task's own url rather than the static one, which another
            // instance may have rewritten.
            asyncTask = new LoadData(asyncTask.url);
            asyncTask.execute();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only once a load has handed the lists over.
        if (asyncTask == null) {
            // "equipos" is also the key that onCreateView and onActivityCreated check to decide
            // between restoring and loading.
            outState.putStringArrayList("equipos", listEquipos);
            outState.putIntegerArrayList("favor", listFavor);
            outState.putIntegerArrayList("puntos" , listPuntos);
            outState.putIntegerArrayList("contra", listContra);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Starts a load only when onCreateView started none and there was no saved state.
        if(asyncTask == null && globalSaveInstanceState == null){

            asyncTask = new LoadData(url);
            asyncTask.execute();

        } else {

            // Saved state without "equipos" means onCreateView has already started a load, and
            // that load's onPostExecute draws the plots.
            if(savedInstanceState != null && savedInstanceState.containsKey("equipos")){

                listFavor = savedInstanceState.getIntegerArrayList("favor");
                listPuntos = savedInstanceState.getIntegerArrayList("puntos");
                listContra = savedInstanceState.getIntegerArrayList("contra");
                listEquipos = savedInstanceState.getStringArrayList("equipos");

                populateInformation();

            }

        }

    }

    /**
     * Each run owns its result lists, and the fragment's lists change only in onPostExecute, so a
     * cancelled run never touches them.
     */
    class LoadData extends AsyncTask<String, String, String>{

        String url;
        // Filled off the UI thread and handed to the fragment's lists in onPostExecute.
        ArrayList<String> rowsEquipos = new ArrayList<>();
        ArrayList<Integer> rowsFavor = new ArrayList<>();
        ArrayList<Integer> rowsContra = new ArrayList<>();
        ArrayList<Integer> rowsPuntos = new ArrayList<>();

        public LoadData(String url) {
            this.url = url;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // Showing progress dialog
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Cargando datos...");
            pDialog.setIndeterminate(false);
            // The user cannot dismiss it; only onPostExecute or onPause closes it.
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... strings) {
            HttpHandler sh = new HttpHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(url);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Obteniendo el status
                    int success = jsonObj.getInt(TAG_SUCCESS);

                    // Any success value other than 1 leaves all four lists empty, so the plots are
                    // drawn with no bars.
                    if (success == 1) {

                        // Obteniendo el Array de entradas
                        estadisticas = jsonObj.getJSONArray(TAG_ESTADISTICAS);

                        // recorriendo todas las entradas
                        for (int i = 0; i < estadisticas.length(); i++) {

                            JSONObject c = estadisticas.getJSONObject(i);

                            // Guardamos cada entrada en una variable
                            nombre = c.getString(TAG_NOMBRE);
                            puntos = c.getString(TAG_PUNTOS);
                            golesf = c.getString(TAG_GOLESF);
                            // Numbers are read as strings and converted below, so both JSON
                            // numbers and numeric strings are accepted.
                            golesc = c.getString(TAG_GOLESC);

                            // Añadiendo valor a cada elemento de la lista
                            rowsEquipos.add(nombre);
                            // parseInt throws NumberFormatException for non-numeric values, which
                            // ends the loop like a JSONException.
                            rowsFavor.add(Integer.parseInt(golesf));
                            // If parseInt fails here or just above, rowsEquipos already holds this
                            // row's name and ends one entry longer than some of the integer lists;
                            // the label formatter looks names up by bar index with a bounds check.
                            rowsContra.add(Integer.parseInt(golesc));
                            rowsPuntos.add(Integer.parseInt(puntos));

                        }

                    }

                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

                if(!isCancelled()) {

                    if(getActivity() == null){

                        return;

                    }
                    pDialog.dismiss();

                    listEquipos = rowsEquipos;
                    listFavor = rowsFavor;
                    listContra = rowsContra;
                    listPuntos = rowsPuntos;
                    // Clearing the task lets onSaveInstanceState save the lists and stops onResume
                    // from restarting the load.
                    asyncTask = null;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            populateInformation();
                        }
                    });

                }

        }

    }

    /**
     * Looks up its views through getView(), so it must run after onCreateView has returned the
     * view; each plot's series title is the layout text of titulo1, titulo2 or titulo3.
     */
    public void populateInformation(){

        View view = getView();

        titulo1 = (TextView) view.findViewById(R.id.titulo1);
        titulo2 = (TextView) view.findViewById(R.id.titulo2);
        plotByGolesFavor = (XYPlot) view.findViewById(R.id.plotByGolesFavor);
        plotByGolesContra = (XYPlot) view.findViewById(R.id.plotByGolesContra);
        plotByPuntos = (XYPlot) view.findViewById(R.id.plotByPuntos);

        // One bar per team in each plot, in the order of the lists, with the team names below.
        drawPlot(plotByGolesFavor, listFavor, titulo1.getText().toString(), Color.rgb(46, 125, 50));
        drawPlot(plotByGolesContra, listContra, titulo2.getText().toString(), Color.rgb(198, 40, 40));
        drawPlot(plotByPuntos, listPuntos, titulo3.getText().toString(), Color.rgb(21, 101, 192));
    }

    /**
     * Replaces the plot's series with one bar per value; only y values are given, so each bar's x
     * value is its list index.
     */
    private void drawPlot(XYPlot xyPlot, ArrayList<Integer> values, String title, int color){

        // Without this, a redraw after a restore or reload would add a second series on top of the
        // first.
        xyPlot.clear();
        xyPlot.addSeries(new SimpleXYSeries(values, SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, title),
                new BarFormatter(color, Color.BLACK));
        // A step of 1 places a label at every integer x, that is, one label per bar.
        xyPlot.setDomainStep(StepMode.INCREMENT_BY_VAL, 1);
        xyPlot.getGraph().getLineLabelStyle(XYGraphWidget.Edge.BOTTOM).setFormat(new Format() {
            @Override
            public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
                // Example: a label at x 2.0 rounds to 2 and shows listEquipos.get(2); an x of -1,
                // or one at or past the list size, shows an empty label.
                int i = Math.round(((Number) obj).floatValue());
                return toAppendTo.append(i >= 0 && i < listEquipos.size() ? listEquipos.get(i) : "");
            }

            @Override
            public Object parseObject(String source, ParsePosition pos) {
                // Labels are only formatted, never parsed, so this returns null.
                return null;
            }
        });
        xyPlot.redraw();
    }

}
