/*
 * Shows individual stat rankings for the active league. onCreateView reads the league key and
 * tournament id from preferences, starts ResultadosAsync with a POST to the stats service, and
 * posts a cancel after connTO milliseconds. doInBackground flattens the JSON into the shared
 * scores list, one header item per category followed by one item per player, and onPostExecute
 * shows that list or an error layout. A cancelled task skips onPostExecute; onCancelled only
 * closes the dialog and shows a toast.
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
import dramevio.mx.dramevio.classes.ScoreIndividual;
import dramevio.mx.dramevio.extras.Ou;
import dramevio.mx.dramevio.listadapters.ScoreIndAdapter;

public class FragScoreInd extends Fragment {


    /**
     * Each run clears this list, and the adapter shows this same list.
     */
    ArrayList<ScoreIndividual> scores = new ArrayList<ScoreIndividual>();
    /**
     * Inflated layout; the task looks up every view through it.
     */
    View rootView;
    String clave; // palabra clave de liga
    int eID; // torneoID de liga activo
    /**
     * Used both as the HTTP connect timeout and as the delay of the cancel posted in onCreateView,
     * so a run that is still going after 15 s is cancelled even though the read timeout has not
     * yet expired.
     */
    int connTO = 15000; // timeout conexion
    int resTO = 10000; // timeout respuesta
    /**
     * HTTP status of the last response; only 200, 401 and 500 lead to different results.
     */
    int status = 0; // estado de respuesta
    boolean err500 = false;
    boolean err_susp = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.lay_tab_gol, container, false);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().
                getApplicationContext());

        // Obtener clave y torneoID de liga activa
        eID = sharedPreferences.getInt("activo", 0);
        clave = sharedPreferences.getString("clave_act", "");

        // Iniciar conexion
        final FragScoreInd.ResultadosAsync rsa = new FragScoreInd.ResultadosAsync();
        // Both values go in the query string; the POST itself has no body.
        rsa.execute("https://api.ligas.example/stats.json.asp?op=4&tkn=" + clave + "&eid=" + eID);
        Ou.t("url resultados individuales", "https://api.ligas.example/stats.json.asp?op=4&tkn=" + clave + "&eid=" + eID);
        // The Handler is created on the UI thread, so cancel(true) runs there after connTO; on a
        // task that has already finished the cancel has no effect.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                rsa.cancel(true);
            }
        }, connTO);

        // Obtener datos del equipo activo
        TextView eq = rootView.findViewById(R.id.nombreEquipo);
        // "nope" is shown when the preference is missing.
        eq.setText(sharedPreferences.getString("nom_act", "nope"));
        TextView eq1 = rootView.findViewById(R.id.infoEquipo);
        eq1.setText(sharedPreferences.getString("div_act", "nope") + " - " + sharedPreferences.getString("grp_act", "nope"));

        // The suspension layout starts hidden; only a 401 result makes it visible.
        rootView.findViewById(R.id.susp).setVisibility(View.GONE);

        return rootView;
    }

    public class ResultadosAsync extends AsyncTask<String, Void, Boolean> {

        ProgressDialog pDialog; //dialogo de progreso

        // Dialogo de espera
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Conectando...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        // Llamada a servicio
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // Cleared before each request so a run never appends to the results of an earlier
                // one.
                scores.clear();
                err500 = false;
                err_susp = false;

                // Obteniendo info y pasando por JSON
                HttpParams httpParameters = new BasicHttpParams();
                // Set the timeout in milliseconds until a connection is established.
                // The default value is zero, that means the timeout is not used.
                HttpConnectionParams.setConnectionTimeout(httpParameters, connTO);
                // Set the default socket timeout (SO_TIMEOUT)
                // in milliseconds which is the timeout for waiting for data.
                HttpConnectionParams.setSoTimeout(httpParameters, resTO);

                HttpClient httpClient = new DefaultHttpClient(httpParameters);
                HttpPost httpPost = new HttpPost(params[0]);

                HttpResponse response = httpClient.execute(httpPost);
                String data;

                status = response.getStatusLine().getStatusCode();

                // Enviar a parsear JSON
                if(status==200){
                    data = EntityUtils.toString(response.getEntity());
                    // The connection manager is shut down once the body is read; the non-200 path
                    // shuts it down below.
                    httpClient.getConnectionManager().shutdown();

                    // Parsear JSON
                    JSONObject jObj = new JSONObject(data);
                    JSONArray jArr = jObj.getJSONArray("scores");
                    Ou.t("json", data);

                    // Flattening example: two categories with 3 and 2 players give 2 headers plus
                    // 5 player rows, so scores holds 7 entries in display order.
                    for(int i=0; i< jArr.length(); i++){
                        boolean hasPc=false;
                        boolean hasVb=false;
                        String etiquetaPc=null;
                        String etiquetaVb=null;
                        ScoreIndividual scr = new ScoreIndividual();
                        JSONObject jRealObj = jArr.getJSONObject(i);
                        scr.setDescripcion(jRealObj.getString("descripcion"));
                        String etiquetaJJ = jRealObj.getString("etiqueta-jj");
                        String etiquetaScore = jRealObj.getString("etiqueta-score");

                        // The pc and vb columns are optional per category; a player value is read
                        // only when its category has the label.
                        if(jRealObj.has("etiqueta-pc")) {
                            hasPc=true;
                            etiquetaPc=jRealObj.getString("etiqueta-pc");
                        }

                        if(jRealObj.has("etiqueta-vb")) {
                            hasVb=true;
                            etiquetaVb=jRealObj.getString("etiqueta-vb");

                        }

                        scores.add(scr);

                        JSONArray jArr2 = jRealObj.getJSONArray("lista-body");
                        for(int j=0; j< jArr2.length(); j++) {
                            JSONObject jRealObj2 = jArr2.getJSONObject(j);
                            ScoreIndividual scr1 = new ScoreIndividual();
                            scr1.setLabelJuegos(etiquetaJJ);
                            scr1.setLabelScore(etiquetaScore);
                            scr1.setNombre(jRealObj2.getString("nom-jugador"));
                            scr1.setEquipo(jRealObj2.getString("nom-equipo"));
                            scr1.seteID(jRealObj2.getInt("equipoID"));
                            scr1.setjID(jRealObj2.getInt("jugadorID"));
                            scr1.setPos(jRealObj2.getString("ranking"));
                            scr1.setJuegos(jRealObj2.getString("jj"));
                            scr1.setScore(jRealObj2.getString("val-score"));

                            if(hasPc) {
                                Ou.t("has","pc");
                                scr1.setLabelPorcentaje(etiquetaPc);
                                // The first character of "pc" is dropped, e.g. "0.350" becomes
                                // ".350".
                                scr1.setPorcentaje(jRealObj2.getString("pc").substring(1));
                            }

                            if(hasVb) {
                                Ou.t("has","vb");

                                scr1.setLabelVecesalbat(etiquetaVb);
                                scr1.setVecesAlBat(jRealObj2.getString("vb"));

                            }

                            scores.add(scr1);
                        }
                    }
                // Success is returned only from the 200 branch, after every category has been
                // parsed.
                return true;
                } else if(status==401){
                    err_susp=true;
                } else if(status==500){
                    err500=true;
                }
                // Reached for statuses other than 200; the method then returns false.
                httpClient.getConnectionManager().shutdown();

            }catch(IOException | JSONException e){ e.printStackTrace();}

            // Also reached after an IOException or JSONException, with the list possibly partly
            // filled.
            return false;
        }

        // Poblar vista
        @Override
        protected void onPostExecute(Boolean bandera) {
            // Detached: the activity went (turned or closed) while this ran, and took the dialog's window with it.
            if (getActivity() == null) return;
            // The dialog is closed before the views change; a cancelled task closes it in
            // onCancelled instead.
            pDialog.dismiss();  // cerrar dialogo de progreso
            ListView lv = rootView.findViewById(R.id.scoreindlist);

            // Error
            if(err500){
                // The error text is set on every result, even when the error layout stays hidden.
                TextView tv = rootView.findViewById(R.id.err_conexion);
                tv.setText(getActivity().getResources().getString(R.string.err_ser));
            }else{
                TextView tv = rootView.findViewById(R.id.err_conexion);
                tv.setText(getActivity().getResources().getString(R.string.err_con));
            }
            LinearLayout errSusp = rootView.findViewById(R.id.susp);
            LinearLayout errCon = rootView.findViewById(R.id.sinconexion);
            LinearLayout errVac = rootView.findViewById(R.id.nohaydatos);

            if (bandera){
                // A successful response with no categories shows "no data"; a category with no
                // players still adds its header, so it counts as data.
                if(scores.size() == 0) {
                    errCon.setVisibility(View.GONE);
                    errVac.setVisibility(View.VISIBLE);
                    lv.setVisibility(View.GONE);
                    errSusp.setVisibility(View.GONE);
                } else {
                    errCon.setVisibility(View.GONE);
                    errVac.setVisibility(View.GONE);
                    errSusp.setVisibility(View.GONE);

                    // adaptador con info scores a mostrar en la ListView
                    ScoreIndAdapter adapter = new ScoreIndAdapter(rootView.getContext(), R.layout.row_score_ind, scores);
                    lv.setAdapter(adapter);
                }
            } else {
                // A 401 shows the suspension layout; every other failure, including 500 or a parse
                // error, shows the connection layout.
                if(err_susp){
                    errSusp.setVisibility(View.VISIBLE);
                    errCon.setVisibility(View.GONE);
                } else {
                    errCon.setVisibility(View.VISIBLE);
                    errSusp.setVisibility(View.GONE);
                }
                errVac.setVisibility(View.GONE);
                lv.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onCancelled() {
            // When cancelled, onPostExecute never runs. The layouts keep their state from
            // onCreateView, and only the dialog is closed.
            // Detached: as in onPostExecute.
            if (getActivity() == null) return;
            // The dialog was shown in onPreExecute, so it is closed here before the toast.
            pDialog.dismiss();
            Toast.makeText(getActivity(), "Error de Conexion", Toast.LENGTH_SHORT).show();
            super.onCancelled();
        }
    }

}
