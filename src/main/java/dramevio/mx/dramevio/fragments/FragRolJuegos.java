/*
 * Shows the active team's game schedule. onCreateView reads the team id and token from default
 * shared preferences, starts RolJuegosAsync with a POST request, and schedules a cancel after
 * connTO milliseconds. The task fetches and parses the response off the main thread into the
 * shared resultados list, setting err500 or err_susp on a 500 or 401 reply. onPostExecute then
 * uses these on the main thread to show the list, the no-data panel, the suspended panel or the
 * connection-error panel. A cancel from the timer goes to onCancelled instead, which closes the
 * progress dialog and shows a toast.
 */
package dramevio.mx.dramevio.fragments;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.classes.RolJuego;
import dramevio.mx.dramevio.listadapters.RolJuegosAdapter;

public class FragRolJuegos extends Fragment {

    /**
     * Holds RolJuego rows. It is cleared at the start of each run and passed to RolJuegosAdapter
     * on success.
     */
    ArrayList<RolJuego> resultados = new ArrayList<RolJuego>();
    int eID;
    String clave;
    View rootView;
    /**
     * connTO, in milliseconds, is both the connection timeout and the cancel delay; resTO is the
     * socket read timeout.
     */
    int connTO = 15000;
    int resTO =  10000;
    int status = 0;
    boolean err_susp=false;
    boolean err500=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.lay_rol_juegos, container, false);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        // Preferences are read here by literal keys. Missing values give an id of 0 and an empty
        // token, and both still go into the URL.
        eID = sharedPreferences.getInt("activo",0);
        clave = sharedPreferences.getString("clave_act","");

        final RolJuegosAsync rja = new RolJuegosAsync();
        rja.execute("https://api.league.example/stats.json.asp?op=1&tkn=" + clave + "&eid=" + eID);
        // Abort the request if it is still running after the connection timeout
        final Handler handler = new Handler();
        // After 15000 ms on the main thread, this cancels the task if it is still running, which
        // leads to onCancelled. Once the task is done, the cancel does nothing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                rja.cancel(true);
            }
        }, connTO);

        TextView eq = (TextView)rootView.findViewById(R.id.nombreEquipo);
        eq.setText(sharedPreferences.getString("nom_act", "nope"));
        TextView eq1 = (TextView)rootView.findViewById(R.id.infoEquipo);
        eq1.setText(sharedPreferences.getString("div_act", "nope") + " - " + sharedPreferences.getString("grp_act", "nope"));
        rootView.findViewById(R.id.susp).setVisibility(View.GONE);

        return rootView;
    }

    public class RolJuegosAsync extends AsyncTask<String, Void, Boolean> {

        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Conectando...");
            // The user cannot dismiss the dialog; it stays until onPostExecute or onCancelled
            // closes it.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // Cleared before the request so that a failed run never shows rows or flags from
                // an earlier one.
                resultados.clear();
                err500 = false;
                err_susp = false;
                final HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParams, connTO);
                HttpConnectionParams.setSoTimeout(httpParams, resTO);
                HttpClient client = new DefaultHttpClient(httpParams);
                HttpPost post = new HttpPost(params[0]);
                HttpResponse response = client.execute(post);
                status = response.getStatusLine().getStatusCode();
                // Only a 200 yields true. A 500 or 401 sets its flag, and any other code returns
                // false with both flags clear.
                if (status == 200) {
                    HttpEntity entity = response.getEntity();
                    String data = EntityUtils.toString(entity);
                    client.getConnectionManager().shutdown();
                    JSONObject jObj = new JSONObject(data);

                    // Every field read below is required. One missing key throws JSONException,
                    // the result becomes false, and none of the parsed rows are shown.
                    JSONArray jArr = jObj.getJSONArray("lista-juegos-body");
                    for (int i = 0; i < jArr.length(); i++) {
                        RolJuego res = new RolJuego();
                        JSONObject jRealObj = jArr.getJSONObject(i);
                        res.setFecha(jRealObj.getString("fecha"));
                        res.setHora(jRealObj.getString("hora"));
                        res.setCancha(jRealObj.getString("cancha"));
                        res.setEquipovs(jRealObj.getString("equipovs"));
                        res.setJornada(jRealObj.getString("jornada"));
                        res.setEstatus(jRealObj.getString("estatus"));
                        res.setIdEquipoVs(jRealObj.getInt("equipovsID"));
                        res.setIdaVuelta(jRealObj.getInt("tipo2leg"));
                        res.setNumStatus(jRealObj.getInt("codigost"));
                        resultados.add(res);
                    }
                    return true;
                }else if(status == 500){
                    err500 = true;
                }else if(status == 401){
                    err_susp = true;
                }
                client.getConnectionManager().shutdown();
            }catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Detached: the activity went (turned or closed) while this ran, and took the dialog's window with it.
            if (getActivity() == null) return;
            pDialog.dismiss();

            ListView l = (ListView) rootView.findViewById(R.id.roljuegoslistview);

            // The text depends only on err500: err_ser after a 500, and err_con otherwise.
            if(err500) {
                TextView textView = (TextView) rootView.findViewById(R.id.err_conexion);
                textView.setText(getActivity().getResources().getString(R.string.err_ser));
            }else{
                TextView textView = (TextView) rootView.findViewById(R.id.err_conexion);
                textView.setText(getActivity().getResources().getString(R.string.err_con));
            }

            LinearLayout errCon = (LinearLayout)rootView.findViewById(R.id.sinconexion);
            LinearLayout errVac = (LinearLayout)rootView.findViewById(R.id.nohaydatos);
            LinearLayout errSusp = (LinearLayout)rootView.findViewById(R.id.susp);
            // An empty success shows the no-data panel, and rows make the list visible through
            // RolJuegosAdapter. On failure, a 401 shows the suspended panel and any other failure
            // shows the connection panel.
            if (aBoolean) {
                if(resultados.size()==0){
                    errSusp.setVisibility(View.GONE);
                    errCon.setVisibility(View.GONE);
                    errVac.setVisibility(View.VISIBLE);
                    l.setVisibility(View.GONE);
                }else{
                    errSusp.setVisibility(View.GONE);
                    errCon.setVisibility(View.GONE);
                    errVac.setVisibility(View.GONE);
                    RolJuegosAdapter adapter = new RolJuegosAdapter(getActivity(),R.layout.row_rol_juegos,resultados);
                    l.setAdapter(adapter);
                    l.setVisibility(View.VISIBLE);
                }
            } else{
                if(err_susp) {
                    errSusp.setVisibility(View.VISIBLE);
                    errCon.setVisibility(View.GONE);
                    errVac.setVisibility(View.GONE);
                    l.setVisibility(View.GONE);
                }else{
                    errSusp.setVisibility(View.GONE);
                    errCon.setVisibility(View.VISIBLE);
                    errVac.setVisibility(View.GONE);
                    l.setVisibility(View.GONE);
                }
            }
        }

        @Override
        protected void onCancelled() {
            // Detached: as in onPostExecute.
            if (getActivity() == null) return;
            pDialog.dismiss();
            Toast.makeText(getActivity(),"Error de Conexion",Toast.LENGTH_SHORT).show();
            super.onCancelled();
        }
    }
}
