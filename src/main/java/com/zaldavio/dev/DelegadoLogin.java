/*
 * A fragment that signs a delegate in to the league web service and can force a password change on
 * first login. On creation it fetches a client id and secret in the background. The login button
 * posts a password-grant request and keeps the returned access token in a field. On success it
 * fetches the delegate's details and teams, stores them with the token in SharedPreferences, then
 * either shows the change-password panel or rebuilds the navigation menu and pops the fragment.
 * The change-password request authenticates with the stored token, and a failed change clears the
 * stored delegate keys.
 */
package com.zaldavio.dev;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DelegadoLogin extends Fragment{
    /**
     * Keys read from each entry of the "result" array returned by the getclientidsecret endpoint.
     */
    private static final String TAG_RESULT = "result";
    private static final String TAG_SECRET = "secret";
    private static final String TAG_ID = "id";
    /**
     * The two new-password fields sit in the change-password panel, which only becomes visible
     * after a login whose delegate info reports initial_password 1.
     */
    private EditText edit_username,edit_password,edit_newpasswor,edit_newpasswor_confirmed;
    /**
     * token_id and token_secret are filled only by APICallThread, and token only by HttpPost.
     * global_id_delegado is copied from the delegate info and later sent in the change-password
     * body.
     */
    private String token,token_secret,token_id,global_id_delegado;
    /**
     * Assigned in onCreateView; both onPostExecute handlers that write preferences rely on it
     * being set by then.
     */
    SharedPreferences prefs;
    /**
     * File name used by every preference read and write in this fragment, including the bearer
     * token lookup in HttpPostChangePassword.
     */
    public static final String MyPREFERENCES = "MyPrefs" ;
    private Button button,button_clave;
    private LinearLayout layout_password,layout_login;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.delegado_login_layout,container,false);

        ((MainActivity)getActivity()).getSupportActionBar().setSubtitle("Iniciar sesi\u00f3n");
        // Started before the listeners exist so the client credentials are usually loaded before
        // the user can press login. A login sent earlier posts whatever token_id and token_secret
        // hold at that moment.
        new APICallThread().execute();

        edit_username = (EditText) view.findViewById(R.id.delegado_login_username);
        edit_password = (EditText) view.findViewById(R.id.delegado_login_password);
        edit_newpasswor = (EditText) view.findViewById(R.id.delegado_login_newpassword);
        edit_newpasswor_confirmed = (EditText) view.findViewById(R.id.delegado_login_newpassword2);

        layout_password = (LinearLayout) view.findViewById(R.id.changepassword_layout);
        layout_login = (LinearLayout) view.findViewById(R.id.login_layout);

        button = (Button) view.findViewById(R.id.login_button);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new HTTPAsyncTask().execute(getResources().getString(R.string.authenticate_url));
            }
        });

        button_clave = (Button) view.findViewById(R.id.login_cambiar_clave);
        button_clave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String newpassword1 = edit_newpasswor.getText().toString();
                String newpassword2 = edit_newpasswor_confirmed.getText().toString();
                // compareTo returns 0 only for identical character sequences, so "abc" and "abc "
                // count as different. In that case the toast is shown and no request is made.
                if(newpassword1.compareTo(newpassword2)==0){
                    new ChangePasswordThread().execute(getResources().getString(R.string.webserviceurl)+"modificarpassword/");
                }else{
                    Toast.makeText(getActivity().getBaseContext(), "Las contrase\u00f1as no son identicas, intenta de nuevo", Toast.LENGTH_LONG).show();
                }
            }
        });

        /* Load preferences */
        prefs = this.getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // Each new view starts with no token, so nothing from a previous view is saved unless
        // HttpPost sets it again.
        token=null;
        return view;
    }

    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Runs HttpPost off the UI thread and turns its exceptions into a failed AuthenticationResult,
     * so onPostExecute always receives a non-null result.
     */
    private class HTTPAsyncTask extends AsyncTask<String, Void, AuthenticationResult> {
        @Override
        protected void onPreExecute() {
        }

        protected AuthenticationResult doInBackground(String... urls) {

            try {
                return HttpPost(urls[0]);
            } catch (IOException e) {
                AuthenticationResult result_webservice_error = new AuthenticationResult();
                result_webservice_error.result_message = "Usuario o password incorrectos";
                result_webservice_error.result_authentication_error = true;
                return result_webservice_error;
            } catch (JSONException e) {
                e.printStackTrace();
                AuthenticationResult result_webservice_error = new AuthenticationResult();
                result_webservice_error.result_message = "Usuario o password incorrectos";
                result_webservice_error.result_authentication_error = true;
                return result_webservice_error;
            }
        }

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(AuthenticationResult result) {
            Toast.makeText(getActivity().getBaseContext(), result.result_message, Toast.LENGTH_LONG).show();

            // Only a successful login starts the info fetch, and that fetch is what writes the
            // token into preferences.
            if (!result.result_authentication_error) {
                // get user information
                new GetDelegadoInfoThread().execute();
            }
        }
    }

    // ------------------------------------------------------------- //
    // HttpPost
    // ------------------------------------------------------------- //

    private AuthenticationResult HttpPost(String myUrl ) throws IOException, JSONException {
        // Any response code other than 200 marks the login as failed, but the body is still parsed
        // as JSON in either branch. A body that is not valid JSON therefore surfaces as a
        // JSONException.
        AuthenticationResult result = new AuthenticationResult();
        URL url = new URL(myUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        // The body must be written before connect and getResponseCode, because writing opens the
        // output stream that carries the request.
        setPostRequestContent(conn,buidJsonObject());

        conn.connect();

        boolean authentication_error = false;

        int responseCode = conn.getResponseCode();
        InputStream responseStream;
        // For codes of 400 and above, HttpURLConnection gives the body only through
        // getErrorStream. For a reply such as 204, that stream is null, so the check below throws.
        if (responseCode != HttpURLConnection.HTTP_OK) {
            responseStream = conn.getErrorStream();
            authentication_error = true;
        } else {
            responseStream = conn.getInputStream();
        }
        // An error reply without a body has no stream to read.
        if (responseStream == null) {
            throw new IOException("HTTP " + responseCode);
        }

        BufferedReader in = new BufferedReader(new InputStreamReader(responseStream));
        String inputLine;
        // Lines are joined without separators, which is harmless for a JSON body.
        StringBuffer response = new StringBuffer();

        while ((inputLine = in.readLine()) != null) {
            response.append(inputLine);
        }
        in.close();

        JSONObject jObject  = new JSONObject(response.toString());
        if(authentication_error) {
            result.result_message="Usuario o password incorrectos";
            result.result_authentication_error=true;
            token="null";
        } else {
            // getString throws JSONException when access_token is missing, and HTTPAsyncTask turns
            // that into a failed login.
            token = jObject.getString("access_token");
            result.result_message="Inicio de sesi\u00f3n exitoso";
            result.result_authentication_error=false;
        }
        return result;
    }

    // ------------------------------------------------------------- //
    // HttpPostChangePassword
    // ------------------------------------------------------------- //

    private AuthenticationResult HttpPostChangePassword(String myUrl ) throws IOException, JSONException {
        System.out.println("URL: "+myUrl);
        // Reads the token that GetDelegadoInfoThread saved after login; if none was saved, the
        // header carries the text "Bearer null".
        String auth_token = this.getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE).getString("delegado_token", null);
        AuthenticationResult result = new AuthenticationResult();
        URL url = new URL(myUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        conn.setRequestProperty("Authorization", "Bearer "+auth_token);
        setPostRequestContent(conn,buidJsonObjectChangePassword());

        conn.connect();

        boolean authentication_error = false;

        int responseCode = conn.getResponseCode();
        System.out.println("Status: "+responseCode);
        InputStream responseStream;
        if (responseCode != HttpURLConnection.HTTP_OK) {
            responseStream = conn.getErrorStream();
            authentication_error = true;
        } else {
            responseStream = conn.getInputStream();
        }

        // An error reply without a body has no stream to read.
        if (responseStream == null) {
            throw new IOException("HTTP " + responseCode);
        }

        // On success the body is never read, so the result keeps a null message and a false flag;
        // ChangePasswordThread uses the message only on failure.
        if(authentication_error) {
            BufferedReader in = new BufferedReader(new InputStreamReader(responseStream));
            String inputLine;
            StringBuffer response = new StringBuffer();
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();
            JSONObject jObject  = new JSONObject(response.toString());
            // The failure text shown to the user comes from the server's "message" field, and a
            // missing field becomes a JSONException.
            result.result_message=jObject.getString("message");
            result.result_authentication_error=true;
        }
        return result;
    }

    // ------------------------------------------------------------- //
    // private methods
    // ------------------------------------------------------------- //

    private JSONObject buidJsonObject() throws JSONException {
        // Builds an OAuth-style password-grant body from the two login fields and the client
        // credentials loaded by APICallThread.
        JSONObject jsonObject = new JSONObject();
        jsonObject.accumulate("grant_type", "password");
        jsonObject.accumulate("username", edit_username.getText());
        jsonObject.accumulate("password", edit_password.getText());
        jsonObject.accumulate("client_id", token_id);
        jsonObject.accumulate("client_secret", token_secret);
        return jsonObject;
    }

    /**
     * Reuses the login fields for the user and current password, so they must still hold what was
     * typed at login. The new password is read from the confirmation field, which the click
     * handler has already checked against the first field.
     */
    private JSONObject buidJsonObjectChangePassword() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.accumulate("user", edit_username.getText());
        jsonObject.accumulate("actualpassword", edit_password.getText());
        jsonObject.accumulate("newpassword", edit_newpasswor_confirmed.getText());
        jsonObject.accumulate("id_delegado", global_id_delegado);
        return jsonObject;
    }

    /**
     * setDoOutput must come before getOutputStream. The JSON is written as UTF-8 and the stream
     * closed, and the request completes when the caller reads the response code.
     */
    private void setPostRequestContent(HttpURLConnection conn,
                                       JSONObject jsonObject) throws IOException {
        conn.setDoOutput(true);
        OutputStream os = conn.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
        writer.write(jsonObject.toString());
        writer.flush();
        writer.close();
        os.close();

    }

    /**
     * Carries the outcome from doInBackground to onPostExecute, where the error flag picks the
     * branch and the message feeds the toast.
     */
    public class AuthenticationResult {
        public String result_message;
        public boolean result_authentication_error;
    }

    public void populateInformation() {
    }

    // ------------------------------------------------------------- //
    // Get client secret and client id from Json
    // ------------------------------------------------------------- //
    private class APICallThread extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // Calls the getclientidsecret endpoint and copies secret and id into the fields only
            // when "success" is 1. A null reply or a different success value leaves the fields
            // unchanged.
            HttpHandler sh = new HttpHandler();

            String url = getResources().getString(R.string.webserviceurl)+
                    "getclientidsecret/";

            /* Execute Url and get response string */
            String jsonStr = sh.makeServiceCall(url);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    int success = jsonObj.getInt("success");

                    if(success==1) {
                        JSONArray result_json = jsonObj.getJSONArray(TAG_RESULT);

                        // If the array holds several entries, the last one's values are kept; an
                        // empty array sets nothing.
                        for (int i = 0; i < result_json.length(); i++) {
                            JSONObject v = result_json.getJSONObject(i);

                            token_secret = v.getString(TAG_SECRET);
                            token_id = v.getString(TAG_ID);
                        }
                    }
                } catch (JSONException e) {
                    // Parse errors are only logged, so a later login posts with the credentials
                    // still unset.
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }

    // ------------------------------------------------------------- //
    // Get DelegadoInfoThread
    // ------------------------------------------------------------- //
    private class GetDelegadoInfoThread extends AsyncTask<Void, Void, Void> {
        /**
         * Results from the background step, read later on the UI thread in onPostExecute.
         */
        String urlRequest, id_delegado, nombre_delegado;
        List<Integer> equipos_list = new ArrayList<Integer>();
        int initial_pass;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built on the UI thread because it reads the username field. The typed username is
            // appended to the path as is, without encoding.
            this.urlRequest = getResources().getString(R.string.webserviceurl)+
                    "equiposdelegado/"+edit_username.getText();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            HttpHandler sh = new HttpHandler();

            /* Execute Url and get response string */
            String jsonStr = sh.makeServiceCall(this.urlRequest);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    int success = jsonObj.getInt("success");

                    if(success==1) {
                        JSONArray result_json = jsonObj.getJSONArray(TAG_RESULT);

                        for (int i = 0; i < result_json.length(); i++) {
                            JSONObject v = result_json.getJSONObject(i);

                            id_delegado = v.getString("id_delegado");
                            nombre_delegado = v.getString("nombre_delegado");
                            // The server sends the flag as a string. Its value 1 later routes the
                            // user to the change-password panel.
                            initial_pass = Integer.parseInt(v.getString("initial_password"));

                            JSONArray equipos_json = v.getJSONArray("equipos");
                            for (int j = 0; j < equipos_json.length(); j++) {
                                JSONObject j_equipo = equipos_json.getJSONObject(j);
                                // Team ids from every result entry go into one list, while the id
                                // and name hold only the last entry's values.
                                equipos_list.add(j_equipo.getInt("id_equipo"));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Kept for the id_delegado field of a later change-password request.
            global_id_delegado=id_delegado;
            /* Save preferences */
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("delegado_id", id_delegado);
            editor.putString("delegado_nombre", nombre_delegado);
            editor.putString("delegado_correo", edit_username.getText().toString());
            // The count lets readers and the logout path address teams by index. For teams [4, 9]
            // this stores delegado_equipo_0=4, delegado_equipo_1=9 and delegado_numero_equipos=2.
            editor.putInt("delegado_numero_equipos", equipos_list.size());
            // Saves the token that HttpPost obtained, which HttpPostChangePassword later sends as
            // the bearer token.
            editor.putString("delegado_token", token);
            for(int i=0;i<equipos_list.size();i++){
                editor.putInt("delegado_equipo_"+Integer.toString(i), equipos_list.get(i));
            }
            // commit writes synchronously, so the values are on disk before the view changes
            // below.
            editor.commit();
            System.out.println("TEST - initial password: "+initial_pass);
            // A value of 1 keeps this fragment open and swaps the login panel for the
            // change-password panel. Any other value rebuilds the navigation menu and returns to
            // the previous fragment.
            if(initial_pass==1){
                layout_login.setVisibility(View.GONE);
                layout_password.setVisibility(View.VISIBLE);
            }else{
                /* Update menu */
                ((MainActivity)getActivity()).populateNavigationMenu();
                /* Return to last fragment */
                getFragmentManager().popBackStackImmediate();
            }

        }
    }

    // ------------------------------------------------------------- //
    // Change Delegado Password
    // ------------------------------------------------------------- //
    private class ChangePasswordThread extends AsyncTask<String, Void, AuthenticationResult> {
        @Override
        protected void onPreExecute() {
        }

        /**
         * Mirrors HTTPAsyncTask: both exception types become a failed result with a fixed message,
         * so onPostExecute always gets a result.
         */
        protected AuthenticationResult doInBackground(String... urls) {
            try {
                return HttpPostChangePassword(urls[0]);
            } catch (IOException e) {
                AuthenticationResult result_webservice_error = new AuthenticationResult();
                result_webservice_error.result_message = "Error al cambiar la clave, favor de conectar a la liga";
                result_webservice_error.result_authentication_error = true;
                return result_webservice_error;
            } catch (JSONException e) {
                e.printStackTrace();
                AuthenticationResult result_webservice_error = new AuthenticationResult();
                result_webservice_error.result_message = "Error al cambiar la clave, favor de conectar a la liga";
                result_webservice_error.result_authentication_error = true;
                return result_webservice_error;
            }
        }

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(AuthenticationResult result) {
            // On success the stored login data stays in place, and the menu is rebuilt before
            // leaving the fragment.
            if (!result.result_authentication_error) {
                Toast.makeText(getActivity().getBaseContext(), "Cambio de contrase\u00f1a exitoso.", Toast.LENGTH_SHORT).show();
                ((MainActivity)getActivity()).populateNavigationMenu();
                getFragmentManager().popBackStackImmediate();
            }else{
                /* Clear preferences and log out delegado */
                SharedPreferences.Editor editor = prefs.edit();
                // The team count is read before the edit is committed. The loop then removes each
                // indexed team key along with the count itself, so a count of 2 removes
                // delegado_equipo_0 and delegado_equipo_1.
                int num_equipos = getContext().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE).getInt("delegado_numero_equipos", 0);
                editor.remove("delegado_id");
                editor.remove("delegado_nombre");
                editor.remove("delegado_token");
                for (int i=0;i<num_equipos;i++){
                    editor.remove("delegado_equipo_"+Integer.toString(i));
                }
                editor.remove("delegado_numero_equipos");
                editor.commit();
                // The message is either the server's "message" text or the fixed text set in
                // doInBackground.
                Toast.makeText(getActivity().getBaseContext(), result.result_message, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
