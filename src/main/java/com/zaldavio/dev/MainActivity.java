/*
 * Runs the app's single screen: a navigation drawer whose league and team entries are rebuilt from
 * numbered SharedPreferences slots, plus a content container whose fragment is swapped on most
 * drawer taps. populateNavigationMenu copies the slots into the menu and into four parallel
 * name/id lists, which onNavigationItemSelected searches to open a TabEquipo or TabLiga for a
 * tapped dynamic entry. deleteLiga and deleteEquipo call the web service on a background thread,
 * then drop database rows, compact the slots and rebuild the menu on the UI thread. When a
 * delegado token is stored, GetDelegadoInfoThread refreshes the stored list of that delegado's
 * team ids. A "notification" extra of "1", in onCreate or onNewIntent, opens NotificationFragment.
 */
package com.zaldavio.dev;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener{

    /**
     * Name of the preferences file that holds the league and team slots, the arn/token pair and
     * the delegado session keys.
     */
    public static final String MyPREFERENCES = "MyPrefs" ;
    /**
     * Key for the count N of team slots; slot i (1..N) keeps its name under "Equipo{i}_0" and its
     * numeric id under "Equipo{i}_1".
     */
    public static final String NUMERO_EQUIPOS = "numEquipos";
    /**
     * Key for the count of league slots, laid out like the team slots but under "Liga{i}_0" and
     * "Liga{i}_1".
     */
    public static final String NUMERO_LIGAS = "numLigas";

    /**
     * Parallel lists filled by populateNavigationMenu: entry k of a name list pairs with entry k
     * of the matching id list, and both are matched against a tapped menu item.
     */
    public List<String> nombreEquipos = new ArrayList<>();
    public List<String> idEquipos = new ArrayList<>();
    public List<String> nombreLigas = new ArrayList<>();
    public List<String> idLigas = new ArrayList<>();

    /**
     * Fields per slot: index 0 is the display name, index 1 the id, which also serves as the menu
     * item id.
     */
    public static final int NUMERO_CAMPOS =2;

    DrawerLayout mDrawerLayout;
    NavigationView navigationView;
    FragmentManager mFragmentManager;

    private static final String TAG_RESULT = "result";

    /**
     * Added to the slot number to give a dynamic item its menu order, so leagues sort as 1..N and
     * teams as 101..100+N inside their submenus.
     */
    public static final int LIGA_ORDER =0;
    public static final int EQUIPO_ORDER =100;


    /**
     * Wires the drawer, shows the current-week fragment on a fresh start, opens the notification
     * list if launched from a notification, then fills the dynamic menu entries.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        mFragmentManager = getSupportFragmentManager();

        // Only on a fresh start: after recreation the FragmentManager restores its own fragment,
        // and replacing it here would discard that state.
        if(savedInstanceState == null){
            Bundle bundle = new Bundle();
            bundle.putString("name", "Semana Actual");

            TabJuegosSemanal fragment = new TabJuegosSemanal();
            fragment.setArguments(bundle);

            FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();

            mFragmentTransaction.replace(R.id.containerView, fragment).commit();
        }

        String notification = getIntent().getStringExtra("notification");
        if(notification!=null){
            if(notification.compareTo("1")==0){
                // Removing the extra keeps a later recreation, which sees the same intent, from
                // opening the notification list again.
                getIntent().removeExtra("notification");

                NotificationFragment mFragment = new NotificationFragment();

                // Added to the back stack, so Back returns to the current-week fragment placed
                // just above.
                mFragmentManager.beginTransaction().replace(R.id.containerView,mFragment).addToBackStack(null).commit();
            }
        }

        Toolbar toolbar= (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The toggle ties the toolbar's drawer icon to the drawer; syncState draws the icon to
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle mActionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        mDrawerLayout.setDrawerListener(mActionBarDrawerToggle);
        mActionBarDrawerToggle.syncState();

        populateNavigationMenu();
    }

    /**
     * Unregisters a followed league with the web service and, only when it answers success 1,
     * removes its notification rows, its preferences slot and its drawer entry. The network call
     * runs on a new thread; list and menu changes are posted back to the UI thread.
     */
    public void deleteLiga(final String id_liga, final String nombre_liga){

        final Menu menu =  navigationView.getMenu();

        final SharedPreferences pref = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
        // The string "null" is the default, so a missing arn or token is recognised by the check
        // at the start of the thread.
        final String arn = pref.getString("arn", "null");
        final String token = pref.getString("token", "null");



        Thread td= new Thread(){
            @Override
            public void run() {
                if (arn.compareTo("null") == 0 || token.compareTo("null") == 0) {
                    return;
                }


                // League deletions send the league id and 0 in the last two path parts;
                // deleteEquipo sends 0 and the team id instead.
                String urlRequest = getApplicationContext().getResources().getString(R.string.webserviceurl) + "deletetokendb/" + token + "/" + arn + "/" + id_liga + "/" + "0";

                HttpHandler sh = new HttpHandler();

                // Making a request to url and getting response
                String jsonStr = sh.makeServiceCall(urlRequest);

                // No response, or a success value other than 1, leaves the database, preferences
                // and menu unchanged.
                if (jsonStr == null) {
                    return;
                }

                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    int success = jsonObj.getInt("success");

                    if (success != 1) {
                        return;
                    }

                    DatabaseHelper db = new DatabaseHelper(getApplicationContext());

                    db.deleteLigaFromNotifications(Integer.parseInt(id_liga));

                    db.closeDB();

                    String[] ligaInfo = new String[NUMERO_CAMPOS];

                    final int numero_ligas = pref.getInt(NUMERO_LIGAS, 0);

                    // Scans slots 1..N for one whose stored name and id both match the arguments;
                    // only the first match is removed, because of the break below.
                    for (int i = 1; i <= numero_ligas; i++) {
                        for (int k = 0; k < NUMERO_CAMPOS; k++) {
                            ligaInfo[k] = pref.getString("Liga" + i + "_" + k, null);
                        }

                        if (ligaInfo[0].equals(nombre_liga) && ligaInfo[1].equals(id_liga)) {
                            // The name and id lists are changed on the UI thread, below.
                            final int index = i - 1;

                            String eraseFieldName = "Liga" + i + "_" + 0;
                            String eraseFieldName_1 = "Liga" + i + "_" + 1;

                            SharedPreferences.Editor editor = pref.edit();

                            editor.remove(eraseFieldName);

                            editor.remove(eraseFieldName_1);

                            editor.apply();

                            // apply updates the in-memory preferences at once, so this read, and
                            // the reads in the shift loop, see the edits already made.
                            final int numero_ligas_new = pref.getInt(NUMERO_LIGAS, 0);

                            if (numero_ligas_new > 0) {
                                int newNumberLigas = numero_ligas_new - 1;

                                editor.putInt(NUMERO_LIGAS, newNumberLigas);
                                editor.commit();

                                // Shifts each later slot down by one so the slots stay numbered
                                // 1..N-1 with no gap. Example: with 3 leagues and slot 2 deleted,
                                // the count becomes 2 and j runs only 2, copying Liga3_0/Liga3_1
                                // into Liga2 and removing the Liga3 keys.
                                for (int j = i; j < (newNumberLigas + 1); j++) {
                                    String ligaTextValue = pref.getString("Liga" + (j + 1) + "_" + 0, null);
                                    String ligaIdValue = pref.getString("Liga" + (j + 1) + "_" + 1, null);

                                    editor.putString("Liga" + j + "_" + 0, ligaTextValue);
                                    editor.putString("Liga" + j + "_" + 1, ligaIdValue);

                                    editor.remove("Liga" + (j + 1) + "_" + 0);
                                    editor.remove("Liga" + (j + 1) + "_" + 1);

                                    editor.apply();
                                }

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        nombreLigas.remove(index);
                                        idLigas.remove(index);
                                        // The menu item is removed by its id, which equals the
                                        // league id; populateNavigationMenu then re-adds the
                                        // surviving slots at their new orders.
                                        menu.findItem(R.id.nav_ligas).getSubMenu().removeItem(Integer.parseInt(ligaInfo[1]));
                                        populateNavigationMenu();
                                    }
                                });

                                break;
                            }
                        }
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        td.start();
    }

    /**
     * Same flow as deleteLiga, for a followed team: service call, notification rows, "Equipo"
     * slots, then the team list and submenu.
     */
    public void deleteEquipo(final String id_equipo, final String nombre_equipo){

        final Menu menu =  navigationView.getMenu();

        final SharedPreferences pref = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
        final String arn = pref.getString("arn", "null");
        final String token = pref.getString("token", "null");


        Thread td= new Thread(){
            @Override
            public void run() {
                if (arn.compareTo("null") == 0 || token.compareTo("null") == 0) {
                    return;
                }

                // The league part of the path is 0 and the team id comes last, the reverse of
                // deleteLiga's request.
                String urlRequest = getApplicationContext().getResources().getString(R.string.webserviceurl)+"deletetokendb/" +token+"/"+arn+"/"+"0"+"/"+id_equipo;

                HttpHandler sh = new HttpHandler();

                // Making a request to url and getting response
                String jsonStr = sh.makeServiceCall(urlRequest);

                if (jsonStr == null){
                    return;
                }

                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    int success = jsonObj.getInt("success");

                    if(success !=1){
                        return;
                    }

                    DatabaseHelper db = new DatabaseHelper(getApplicationContext());

                    db.deleteEquipoFromNotifications(Integer.parseInt(id_equipo));

                    db.closeDB();

                    String [] equipoInfo = new String[NUMERO_CAMPOS];

                    final int numero_equipos = pref.getInt(NUMERO_EQUIPOS,0);

                    for(int i=1; i<=numero_equipos; i++) {
                        for (int k = 0; k < NUMERO_CAMPOS; k++) {
                            equipoInfo[k] = pref.getString("Equipo" + i + "_" + k, null);
                        }

                        if (equipoInfo[0].equals(nombre_equipo) && equipoInfo[1].equals(id_equipo)) {
                            final int index = i - 1;

                            String eraseFieldName = "Equipo" + i + "_" + 0;
                            String eraseFieldName_1 = "Equipo" + i + "_" + 1;

                            SharedPreferences.Editor editor = pref.edit();

                            editor.remove(eraseFieldName);

                            editor.remove(eraseFieldName_1);

                            editor.apply();

                            final int numero_equipos_new = pref.getInt(NUMERO_EQUIPOS, 0);

                            if (numero_equipos_new > 0) {
                                int newNumberEquipos = numero_equipos_new - 1;

                                editor.putInt(NUMERO_EQUIPOS, newNumberEquipos);
                                editor.commit();

                                // Same compaction as for leagues. Example: with 4 teams and slot 1
                                // deleted, the count becomes 3 and j runs 1..3, moving slots 2, 3
                                // and 4 down to 1, 2 and 3.
                                for (int j = i; j < (newNumberEquipos + 1); j++) {
                                    String equipoTextValue = pref.getString("Equipo" + (j + 1) + "_" + 0, null);
                                    String equipoIdValue = pref.getString("Equipo" + (j + 1) + "_" + 1, null);

                                    editor.putString("Equipo" + j + "_" + 0, equipoTextValue);
                                    editor.putString("Equipo" + j + "_" + 1, equipoIdValue);

                                    editor.remove("Equipo" + (j + 1) + "_" + 0);
                                    editor.remove("Equipo" + (j + 1) + "_" + 1);

                                    editor.apply();
                                }

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        nombreEquipos.remove(index);
                                        idEquipos.remove(index);
                                        menu.findItem(R.id.nav_equipos).getSubMenu().removeItem(Integer.parseInt(equipoInfo[1]));
                                        populateNavigationMenu();
                                    }
                                });

                                break;
                            }
                        }
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        td.start();
    }

    /**
     * Rebuilds the league and team submenus from the preferences slots, recolours the section
     * titles, and shows either the login item or the delegado items depending on whether
     * "delegado_token" is stored.
     */
    public void populateNavigationMenu(){

        SharedPreferences pref = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);

        Menu menu =  navigationView.getMenu();

        String [] ligaInfo = new String[NUMERO_CAMPOS];

        final int numero_ligas = pref.getInt(NUMERO_LIGAS,0);

        SubMenu submenu_ligas = menu.findItem(R.id.nav_ligas).getSubMenu();

        for(int i=1; i<=numero_ligas; i++) {

            for (int k = 0; k < NUMERO_CAMPOS; k++) {

                ligaInfo[k] = pref.getString("Liga" + i + "_" + k, null);

            }

            // Removing the item first lets this method run again, as after a delete or logout,
            // without leaving two items with the same id.
            submenu_ligas.removeItem(Integer.parseInt(ligaInfo[1]));
            // The item id is the slot's numeric id, which onNavigationItemSelected compares to the
            // stored ids; the order keeps slot order within the submenu.
            submenu_ligas.add(R.id.nav_ligas,Integer.parseInt(ligaInfo[1]),i+LIGA_ORDER,ligaInfo[0]).setIcon(R.drawable.liga);
            // The lists are appended to and not cleared here, so their contents depend on what
            // earlier calls added.
            nombreLigas.add(ligaInfo[0]);
            idLigas.add(ligaInfo[1]);
        }

        String [] equipoInfo = new String[NUMERO_CAMPOS];

        final int numero_equipos = pref.getInt(NUMERO_EQUIPOS,0);

        SubMenu submenu_equipos = menu.findItem(R.id.nav_equipos).getSubMenu();

        for(int i=1; i<=numero_equipos; i++) {

            for (int k = 0; k < NUMERO_CAMPOS; k++) {

                equipoInfo[k] = pref.getString("Equipo" + i + "_" + k, null);

            }

            submenu_equipos.removeItem(Integer.parseInt(equipoInfo[1]));
            submenu_equipos.add(R.id.nav_equipos,Integer.parseInt(equipoInfo[1]),i+EQUIPO_ORDER,equipoInfo[0]).setIcon(R.drawable.ic_soccer_ball);
            nombreEquipos.add(equipoInfo[0]);
            idEquipos.add(equipoInfo[1]);

        }


        // change text Color
        MenuItem itm = menu.findItem(R.id.nav_equipos);
        // Each section title is wrapped in a span so its whole text is drawn in colorSecondary.
        SpannableString s = new SpannableString(itm.getTitle());
        s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorSecondary)), 0, s.length(), 0);
        itm.setTitle(s);

        itm = menu.findItem(R.id.nav_ligas);
        s = new SpannableString(itm.getTitle());
        s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorSecondary)), 0, s.length(), 0);
        itm.setTitle(s);

        itm = menu.findItem(R.id.nav_rol_juego);
        s = new SpannableString(itm.getTitle());
        s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorSecondary)), 0, s.length(), 0);
        itm.setTitle(s);

        itm = menu.findItem(R.id.nav_extras);
        s = new SpannableString(itm.getTitle());
        s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorSecondary)), 0, s.length(), 0);
        itm.setTitle(s);

        itm = menu.findItem(R.id.nav_notifications);
        s = new SpannableString(itm.getTitle());
        s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorSecondary)), 0, s.length(), 0);
        itm.setTitle(s);
        // change text Color

        String delegado_token = pref.getString("delegado_token", null);

        itm = menu.findItem(R.id.nav_delegados);
        // With no token the title is just "Delegado"; with one it shows the stored name, or "Sin
        // Nombre" if none was saved.
        if(delegado_token == null){
            s = new SpannableString("Delegado");
        }else{
            String delegado_nombre = pref.getString("delegado_nombre", "Sin Nombre");
            s = new SpannableString("Delegado "+"("+delegado_nombre+")");
        }

        s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorSecondary)), 0, s.length(), 0);
        itm.setTitle(s);


        MenuItem itemLogin= menu.findItem(R.id.login);
        MenuItem itemLogout= menu.findItem(R.id.logout);
        MenuItem itemDelegadoEquipo= menu.findItem(R.id.delegado_equipo);
        MenuItem itemDelegadoMovimientos= menu.findItem(R.id.delegado_movimientos);
        // A stored token shows logout and the two delegado pages, hides login, and starts a
        // refresh of the delegado's team list; with no token the reverse visibility applies.
        if(delegado_token != null){
            itemLogin.setVisible(false);
            itemLogout.setVisible(true);
            itemDelegadoEquipo.setVisible(true);
            itemDelegadoMovimientos.setVisible(true);

            GetDelegadoInfoThread delegadoInfoThread = new GetDelegadoInfoThread();
            delegadoInfoThread.execute();
        }else{
            itemLogin.setVisible(true);
            itemLogout.setVisible(false);
            itemDelegadoEquipo.setVisible(false);
            itemDelegadoMovimientos.setVisible(false);
        }
    }


    /**
     * Fetches the delegado's teams from the "equiposdelegado" service, keyed by the stored
     * "delegado_correo", and stores their ids under "delegado_equipo_{i}" with the count under
     * "delegado_numero_equipos".
     */
    private class GetDelegadoInfoThread extends AsyncTask<Void, Void, Void> {

        String urlRequest;
        final SharedPreferences prefs = getSharedPreferences(MainActivity.MyPREFERENCES, MODE_PRIVATE);
        String id_delegado;
        String nombre_delegado;
        int initial_pass;
        List<Integer> equipos_list = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background work, so the URL is ready when
            // doInBackground reads it.
            String correo_delegado = prefs.getString("delegado_correo", "null");
            urlRequest = getResources().getString(R.string.webserviceurl) +"equiposdelegado" +"/"+ correo_delegado;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(urlRequest);


            // A null response, a failure flag or a JSON error all leave equipos_list empty, and
            // onPostExecute then stores a count of 0.
            if (jsonStr != null) {

                try {

                    JSONObject jsonObj = new JSONObject(jsonStr);
                    int success = jsonObj.getInt("success");

                    // Getting JSON Array node
                    if(success == 1){
                        JSONArray array = jsonObj.getJSONArray(TAG_RESULT);

                        // Team ids from every element of "result" go into one list, in response
                        // order.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject c = array.getJSONObject(i);
                            id_delegado = c.getString("id_delegado");
                            nombre_delegado = c.getString("nombre_delegado");
                            initial_pass = Integer.parseInt(c.getString("initial_password"));

                            JSONArray equipos = c.getJSONArray("equipos");

                            for(int j=0; j<equipos.length(); j++){
                                JSONObject e = equipos.getJSONObject(j);

                                equipos_list.add(e.getInt("id_equipo"));
                            }
                        }
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        /**
         * Runs on the UI thread after the request finishes. The old keys are removed and committed
         * first so that, if the new list is shorter, no stale "delegado_equipo_{i}" entries remain
         * past the new count.
         */
        @Override
        protected void onPostExecute(Void result) {
            SharedPreferences.Editor editor = prefs.edit();

            int delegado_numero_equipos = prefs.getInt("delegado_numero_equipos", 0);

            for(int i=0; i<delegado_numero_equipos; i++){
                editor.remove("delegado_equipo_"+Integer.toString(i));
            }
            editor.remove("delegado_numero_equipos");
            editor.commit();

            // Written by the same editor and saved by the second commit below. Example: three
            // returned teams become delegado_equipo_0..2 with a count of 3.
            editor.putInt("delegado_numero_equipos", equipos_list.size());

            for(int i=0; i<equipos_list.size(); i++){
                editor.putInt("delegado_equipo_"+Integer.toString(i), equipos_list.get(i));
                System.out.println("Delegado equiposss: " + String.valueOf(equipos_list.get(i)));
            }
            editor.commit();
        }
    }

    /**
     * Pops the framework FragmentManager's back stack when it has entries, and otherwise uses the
     * default Back handling.
     */
    @Override
    public void onBackPressed()
    {
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    // A tapped notification reaches an activity already on top here instead of in onCreate.
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if ("1".equals(intent.getStringExtra("notification"))) {
            mFragmentManager.beginTransaction().replace(R.id.containerView, new NotificationFragment()).addToBackStack(null).commit();
        }
    }

    /**
     * Shows the fragment or action for a drawer item: fixed ids are checked first, and any other
     * id is matched against the dynamic league and team entries.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {

        int id = menuItem.getItemId();
        //close navigation drawer
        mDrawerLayout.closeDrawers();

        if (id==R.id.nav_semana_actual){

            Bundle bundle = new Bundle();
            bundle.putString("name", "Semana Actual");

            TabJuegosSemanal fragment = new TabJuegosSemanal();
            fragment.setArguments(bundle);

            FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();

            // Every fixed item's fragment is added to the back stack, so Back returns to the
            // previous page.
            mFragmentTransaction.replace(R.id.containerView, fragment).addToBackStack(null).commit();

        }else if(id==R.id.nav_semana_sig){

            Bundle bundle = new Bundle();
            bundle.putString("name", "Siguiente Semana");

            TabJuegosSigSemana fragment = new TabJuegosSigSemana();
            fragment.setArguments(bundle);

            FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();

            mFragmentTransaction.replace(R.id.containerView, fragment).addToBackStack(null).commit();

        } else if (id==R.id.add_equipo){

            Bundle bundle = new Bundle();
            bundle.putString("calledFrom","Equipos");

            MenuListLigasFragment mFragment = new MenuListLigasFragment();

            mFragment.setArguments(bundle);

            mFragmentManager.beginTransaction().replace(R.id.containerView,mFragment).addToBackStack(null).commit();

        } else if (id==R.id.add_liga){

            Bundle bundle = new Bundle();
            bundle.putString("calledFrom","Ligas");

            MenuListLigasFragment mFragment = new MenuListLigasFragment();

            mFragment.setArguments(bundle);

            mFragmentManager.beginTransaction().replace(R.id.containerView,mFragment).addToBackStack(null).commit();

        }else if (id==R.id.nav_notification_received){

            NotificationFragment mFragment = new NotificationFragment();

            mFragmentManager.beginTransaction().replace(R.id.containerView,mFragment).addToBackStack(null).commit();
        }
        else if (id==R.id.nav_notification_settings){

            NotificationSettingsFragment mFragment = new NotificationSettingsFragment();

            mFragmentManager.beginTransaction().replace(R.id.containerView,mFragment).addToBackStack(null).commit();
        }
        else if (id==R.id.arbitros){

            ArbitroFragment fragment = new ArbitroFragment();

            FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();

            mFragmentTransaction.replace(R.id.containerView, fragment).addToBackStack(null).commit();
        }
        else if (id==R.id.suspendidos){

            // Every league's suspensions: id_liga 0 asks the service for all of them.
            Bundle bundle = new Bundle();
            bundle.putInt("id_liga", 0);

            LigaSuspendidosFragment mFragment = new LigaSuspendidosFragment();

            mFragment.setArguments(bundle);

            // The subtitle is set here because this page is reached directly from the drawer
            // rather than from a league page.
            getSupportActionBar().setSubtitle("Suspendidos");

            mFragmentManager.beginTransaction().replace(R.id.containerView,mFragment).addToBackStack(null).commit();
        }
        else if (id==R.id.anuncios){

            AnunciosFragment mFragment = new AnunciosFragment();

            mFragmentManager.beginTransaction().replace(R.id.containerView,mFragment).addToBackStack(null).commit();
        }
        else if (id==R.id.todas){

            Bundle bundle = new Bundle();
            bundle.putString("calledFrom","Todas");

            MenuListLigasFragment mFragment = new MenuListLigasFragment();

            mFragment.setArguments(bundle);

            mFragmentManager.beginTransaction().replace(R.id.containerView,mFragment).addToBackStack(null).commit();
        }else if (id==R.id.politica){
            // Opens the policy address from resources in an external viewer instead of a fragment.
            String url = getResources().getString(R.string.url_policy);
            Uri uri_url = Uri.parse(url);

            Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri_url);
            startActivity(browserIntent);
        }else if (id==R.id.login){
            DelegadoLogin mFragment = new DelegadoLogin();

            mFragmentManager.beginTransaction().replace(R.id.containerView,mFragment).addToBackStack(null).commit();
        }
        else if (id==R.id.logout){
            // Logout clears the delegado token, name, id and the whole stored team list, using the
            // saved count to find every "delegado_equipo_{i}" key.
            SharedPreferences pref = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);

            SharedPreferences.Editor editor = pref.edit();
            editor.remove("delegado_token");
            editor.remove("delegado_nombre");
            editor.remove("delegado_id");

            int delegado_numero_equipos = pref.getInt("delegado_numero_equipos", 0);

            for(int i=0; i<delegado_numero_equipos; i++){
                editor.remove("delegado_equipo_"+Integer.toString(i));
            }
            editor.remove("delegado_numero_equipos");
            editor.commit();

            Toast.makeText(getBaseContext(), "Cierre de sesión exitoso", Toast.LENGTH_SHORT).show();

            // Rebuilding the menu with no token hides the delegado items and shows login again.
            populateNavigationMenu();

            Bundle bundle = new Bundle();
            bundle.putString("name", "Semana Actual");

            TabJuegosSemanal fragment = new TabJuegosSemanal();
            fragment.setArguments(bundle);

            FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();

            mFragmentTransaction.replace(R.id.containerView, fragment).addToBackStack(null).commit();
        }
        else if (id==R.id.delegado_equipo){

            // "0" is passed when no delegado id is stored.
            SharedPreferences pref = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
            String id_delegado = pref.getString("delegado_id","0");

            Bundle bundle = new Bundle();
            bundle.putString("id_delegado",id_delegado);

            DelegadoEquipos mFragment = new DelegadoEquipos();

            mFragment.setArguments(bundle);

            mFragmentManager.beginTransaction().replace(R.id.containerView,mFragment).addToBackStack(null).commit();
        }
        else if (id==R.id.delegado_movimientos){

            SharedPreferences pref = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
            String id_delegado = pref.getString("delegado_id","0");

            Bundle bundle = new Bundle();
            bundle.putString("id_delegado",id_delegado);

            DelegadoMovimientos mFragment = new DelegadoMovimientos();

            mFragment.setArguments(bundle);

            mFragmentManager.beginTransaction().replace(R.id.containerView,mFragment).addToBackStack(null).commit();
        }
        else{
            // A dynamic item opens its team only when both the title and the id match the same
            // list entry; these replacements skip the back stack, unlike the fixed items.
            for (int i =0; i<nombreEquipos.size(); i++){

                if(menuItem.getTitle()==nombreEquipos.get(i) && id == Integer.parseInt(idEquipos.get(i)) ){

                    Bundle bundle = new Bundle();
                    bundle.putInt("id",Integer.parseInt(idEquipos.get(i)));
                    bundle.putString("name",menuItem.getTitle().toString());
                    bundle.putBoolean("bMenuEnable",true);

                    Fragment fragment = new TabEquipo();
                    fragment.setArguments(bundle);
                    FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
                    mFragmentTransaction.replace(R.id.containerView, fragment).commit();

                }

            }

            // Leagues are checked after teams, with the same two-part match, and open a TabLiga
            // for the league id.
            for (int i =0; i<nombreLigas.size(); i++){

                if(menuItem.getTitle()==nombreLigas.get(i)&& id == Integer.parseInt(idLigas.get(i)) ){

                    Bundle bundle = new Bundle();
                    bundle.putInt("id_liga",Integer.parseInt(idLigas.get(i)));
                    bundle.putString("name",menuItem.getTitle().toString());
                    bundle.putBoolean("bMenuEnable",true);

                    Fragment fragment = new TabLiga();
                    fragment.setArguments(bundle);
                    FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
                    mFragmentTransaction.replace(R.id.containerView, fragment).commit();
                }
            }

        }
        // Returning false leaves the tapped item not shown as selected in the drawer.
        return false;
    }
}
