/*
 * Shows a team's match results. On creation it reads the active team's id, token and sport from
 * default shared preferences, starts ResultadosAsync to POST a request, and schedules a cancel
 * after connTO milliseconds. The task runs the HTTP call and JSON parsing off the main thread and
 * fills the shared resultados list and the err500 and err_susp flags. onPostExecute then reads
 * them on the main thread to choose among the list, the no-data panel, the suspended panel and the
 * connection-error panel. If the timer cancels the task first, onCancelled closes the progress
 * dialog and shows a toast instead.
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
import dramevio.mx.dramevio.classes.Resultado;
import dramevio.mx.dramevio.extras.Ou;
import dramevio.mx.dramevio.listadapters.ResultadosAdapter;

public class FragResultados extends Fragment {

    /**
     * Filled by doInBackground and handed to the adapter in onPostExecute. It is cleared at the
     * start of each run, so the adapter sees only the latest response.
     */
    ArrayList<Resultado> resultados = new ArrayList<Resultado>();
    int eID;
    String clave;
    View rootView;
    /**
     * In milliseconds, and used twice: as the HTTP connection timeout and as the delay before the
     * fragment cancels the task. resTO is the socket read timeout.
     */
    int connTO = 15000;
    int resTO = 10000;
    /**
     * status keeps the last HTTP code. err500 and err_susp record a 500 or a 401 reply and are
     * reset at the start of each run. Any other non-200 code leaves both false.
     */
    int status = 0;
    boolean err500 = false;
    boolean err_susp = false;
    String deporte;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.lay_resultados, container, false);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        // If the preferences are missing, the id falls back to 0 and the token and sport to empty
        // strings, and these still go into the request URL as they are.
        eID = sharedPreferences.getInt(getString(R.string.pref_act_eid), 0);
        clave = sharedPreferences.getString(getString(R.string.pref_act_clave), "");
        deporte = sharedPreferences.getString(getString(R.string.pref_act_deporte), "");

        final ResultadosAsync rsa = new ResultadosAsync();
        // The URL is built by plain string concatenation of token and id, and the whole string is
        // the single argument doInBackground reads as params[0].
        rsa.execute("https://api.league.example/stats.json.asp?op=2&tkn=" + clave + "&eid=" + eID);
        Ou.t("request", "https://api.league.example/stats.json.asp?op=2&eid=" + eID);
        // Abort the request if it is still running after the connection timeout
        final Handler handler = new Handler();
        // Runs on the main thread after connTO (15000 ms). If the task is still running,
        // cancel(true) interrupts it and onCancelled runs in place of onPostExecute. If the task
        // has already finished, the cancel has no effect.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                rsa.cancel(true);
            }
        }, connTO);

        TextView eq = (TextView) rootView.findViewById(R.id.nombreEquipo);
        eq.setText(sharedPreferences.getString("nom_act", "nope"));
        TextView eq1 = (TextView) rootView.findViewById(R.id.infoEquipo);
        eq1.setText(sharedPreferences.getString("div_act", "nope") + " - " + sharedPreferences.getString("grp_act", "nope"));
        // The suspended panel starts hidden, and onPostExecute decides which panel ends up
        // visible.
        rootView.findViewById(R.id.susp).setVisibility(View.GONE);

        return rootView;
    }

    /**
     * The task is an inner, non-static class so it can write the fragment's list, flags and status
     * and read rootView directly.
     */
    public class ResultadosAsync extends AsyncTask<String, Void, Boolean> {

        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Conectando...");
            // The user cannot dismiss the dialog; only onPostExecute or onCancelled closes it.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // Resetting before the request keeps rows or error flags from an earlier run out
                // of this run's outcome.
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
                // Only a 200 returns true. A 500 or 401 sets its flag and falls through to return
                // false. Any other code returns false with no flag set, and onPostExecute shows
                // that as a connection error.
                if (status == 200) {
                    HttpEntity entity = response.getEntity();
                    String data = EntityUtils.toString(entity);
                    // The body is already read into a string at this point, so parsing no longer
                    // needs the connection.
                    client.getConnectionManager().shutdown();
                    JSONObject jObj = new JSONObject(data);

                    // A missing resultados key, or a missing field in any entry, throws
                    // JSONException. The method then returns false and the connection panel is
                    // shown in place of any partly parsed rows.
                    JSONArray jArr = jObj.getJSONArray("resultados");
                    for (int i = 0; i < jArr.length(); i++) {
                        Resultado res = new Resultado();
                        JSONObject jRealObj = jArr.getJSONObject(i);
                        res.setFecha(jRealObj.getString("fecha"));
                        res.setHora(jRealObj.getString("hora"));
                        res.setEquipovs(jRealObj.getString("equipovs"));
                        res.setEquipovsID(jRealObj.getInt("equipovsID"));
                        res.setJornada(jRealObj.getString("jornada"));
                        res.setEstatus(jRealObj.getString("estatus"));
                        res.setPuntos(jRealObj.getInt("puntos"));
                        res.setPuntosvs(jRealObj.getInt("puntosvs"));
                        res.setPdesempate(jRealObj.getInt("pdesempate"));
                        res.setPdesempatevs(jRealObj.getInt("pdesempatevs"));
                        res.setEstatuscve(jRealObj.getInt("codigost"));
                        res.setIdavuelta(jRealObj.getInt("tipo2leg"));
                        // Set scores are optional. sets_count decides how many entries of
                        // sets_data are read: a count of 3 reads indices 0 to 2, and if sets_data
                        // holds only 2 entries, get(2) throws and the whole parse fails. Each
                        // entry is cast to String.
                        if(jRealObj.has("sets_count")){
                            res.setSetCount(jRealObj.getInt("sets_count"));
                            JSONArray jsonArray = jRealObj.getJSONArray("sets_data");
                            ArrayList<String> array = new ArrayList<String>();
                            for (int j = 0; j < res.getSetCount(); j++) {
                                array.add(j,(String)jsonArray.get(j));
                            }
                            res.setSetScore(array);
                        }
                        resultados.add(res);
                    }
                    // Returning here skips the later shutdown, but the connection manager was
                    // already shut down once the body was read.
                    return true;
                } else if (status == 500) {
                    err500 = true;
                } else if (status == 401) {
                    err_susp = true;
                }
                client.getConnectionManager().shutdown();
            } catch (IOException e) {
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

            ListView lv = (ListView) rootView.findViewById(R.id.resultadoslistview);

            // The error text depends only on err500: err_ser after a 500, and err_con for
            // everything else, including a 401, where the suspended panel is the one shown.
            if (err500) {
                TextView textView = (TextView) rootView.findViewById(R.id.err_conexion);
                textView.setText(getActivity().getResources().getString(R.string.err_ser));
            } else {
                TextView textView = (TextView) rootView.findViewById(R.id.err_conexion);
                textView.setText(getActivity().getResources().getString(R.string.err_con));
            }

            LinearLayout errSusp = (LinearLayout) rootView.findViewById(R.id.susp);
            LinearLayout errCon = (LinearLayout) rootView.findViewById(R.id.sinconexion);
            LinearLayout errVac = (LinearLayout) rootView.findViewById(R.id.nohaydatos);
            // Success with an empty list shows the no-data panel, and success with rows feeds the
            // list through the adapter. On failure, a 401 shows the suspended panel and every
            // other failure shows the connection panel.
            if (aBoolean) {
                if (resultados.size() == 0) {
                    errSusp.setVisibility(View.GONE);
                    errCon.setVisibility(View.GONE);
                    errVac.setVisibility(View.VISIBLE);
                    lv.setVisibility(View.GONE);
                } else {
                    errSusp.setVisibility(View.GONE);
                    errCon.setVisibility(View.GONE);
                    errVac.setVisibility(View.GONE);
                    ResultadosAdapter adapter;
                    // The sport code "C" selects the row_res_volley row layout. Any other value,
                    // including an empty string, uses row_res_simple.
                    if(deporte.equals("C")){
                        adapter = new ResultadosAdapter(rootView.getContext(), R.layout.row_res_volley, resultados);
                    }else {
                        adapter = new ResultadosAdapter(rootView.getContext(), R.layout.row_res_simple, resultados);
                    }
                    lv.setAdapter(adapter);
                }
            } else {
                if (err_susp) {
                    errSusp.setVisibility(View.VISIBLE);
                    errCon.setVisibility(View.GONE);
                    errVac.setVisibility(View.GONE);
                    lv.setVisibility(View.GONE);
                } else {
                    errCon.setVisibility(View.VISIBLE);
                    errSusp.setVisibility(View.GONE);
                    errVac.setVisibility(View.GONE);
                    lv.setVisibility(View.GONE);
                }
            }
        }

        @Override
        protected void onCancelled() {
            // Detached: as in onPostExecute.
            if (getActivity() == null) return;
            pDialog.dismiss();
            Toast.makeText(getActivity(), "Error de Conexion", Toast.LENGTH_SHORT).show();
            super.onCancelled();
        }
    }
}
