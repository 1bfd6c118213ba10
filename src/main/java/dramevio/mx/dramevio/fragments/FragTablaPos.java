/*
 * Shows the standings table for the team stored as active in the default shared preferences.
 * onCreateView reads the team id, token and sport code, fills the header text, starts
 * ResultadosAsync and schedules a cancel after connTO milliseconds. On its worker thread the task
 * resets and refills ranks and the position counters. onPostExecute then reads them on the UI
 * thread to pick the row layout, the visible panel and the first scroll position. The flags err500
 * and err_susp carry the kind of failure from doInBackground to onPostExecute.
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
import dramevio.mx.dramevio.classes.Rank;
import dramevio.mx.dramevio.listadapters.RankAdapter;

public class FragTablaPos extends Fragment {
    View rootView;
    /**
     * connTO and resTO are milliseconds; connTO sets both the connect timeout and the delayed
     * cancel. myPos is the zero-based list index of the active team's row. headPos is the
     * one-based position of that team's group header. In both, 0 means the team was not found.
     */
    int eID,connTO=15000,resTO=10000,status=0,myPos=0,cnt=0,headPos=0,cnthead=0;
    String clave,deporte="";
    boolean err500=false;
    boolean err_susp=false;
    /**
     * Flat list of group headers and team rows in display order, filled by the background task and
     * handed to the adapter.
     */
    ArrayList<Rank> ranks = new ArrayList<Rank>();
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView=inflater.inflate(R.layout.lay_tabla_pos, container, false);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        eID = settings.getInt("activo", 0);
        clave = settings.getString("clave_act", "");
        deporte=settings.getString("dep_act","");
        ResultadosAsync rsa=new ResultadosAsync();
        rsa.execute("https://api.sportsdata.example/stats.json.asp?op=3&tkn="+clave+"&eid="+eID);
        final Handler handler = new Handler();
        // Cancel the request if it takes longer than the connection timeout
        final Runnable r = new Runnable() {
            public void run() {
                rsa.cancel(true);
            }
        };
        // After 15000 ms cancel(true) interrupts the task, and onCancelled runs instead of
        // onPostExecute; if the task has already finished, cancel does nothing.
        handler.postDelayed(r, connTO);
        TextView eq=(TextView)rootView.findViewById(R.id.nombreEquipo);
        eq.setText(settings.getString("nom_act","nope"));
        TextView eq1=(TextView)rootView.findViewById(R.id.infoEquipo);
        eq1.setText(settings.getString("div_act","nope") + " - " + settings.getString("grp_act", "nope"));
        LinearLayout el=(LinearLayout)rootView.findViewById(R.id.susp);
        // Starts hidden; onPostExecute decides which panel becomes visible.
        el.setVisibility(View.GONE);
        return rootView;
    }
    public class ResultadosAsync extends AsyncTask<String,Void,Boolean>
    {
        ProgressDialog pDialog;
        @Override
        protected void onPreExecute() {
            // Not cancelable, so it stays up until onPostExecute or onCancelled dismisses it.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Conectando...");
            pDialog.setCancelable(false);
            pDialog.show();
        }
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // State is reset first so that a rerun neither appends to the earlier rows nor
                // keeps old flags.
                ranks.clear();
                cnt=0;cnthead=0;myPos=0;headPos=0;
                err500=false;err_susp=false;
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters,connTO);
                HttpConnectionParams.setSoTimeout(httpParameters,resTO);
                HttpClient httpClient = new DefaultHttpClient(httpParameters);
                HttpPost httpPost = new HttpPost(params[0]);
                HttpResponse httpResponse = httpClient.execute(httpPost);
                status=httpResponse.getStatusLine().getStatusCode();
                if(status==200){
                    // The body is read in full before shutdown, which releases the connection the
                    // entity streams from.
                    String data=EntityUtils.toString(httpResponse.getEntity());
                    httpClient.getConnectionManager().shutdown();
                    JSONObject jObj=new JSONObject(data);
                    // Each group needs "grupo", "etiqueta-1" to "etiqueta-5" and "lista-body". Any
                    // missing key throws JSONException, which makes the task return false with
                    // ranks partly filled.
                    JSONArray jArr=jObj.getJSONArray("grupos");
                    for(int i=0;i<jArr.length();i++)
                    {
                        // The header row for the group is added before its team rows, so headers
                        // and teams interleave in one list.
                        Rank r=new Rank();
                        JSONObject jRealObj=jArr.getJSONObject(i);
                        r.setHeader(jRealObj.getString("grupo"));
                        String etiqueta1=jRealObj.getString("etiqueta-1");
                        String etiqueta2=jRealObj.getString("etiqueta-2");
                        String etiqueta3=jRealObj.getString("etiqueta-3");
                        String etiqueta4=jRealObj.getString("etiqueta-4");
                        String etiqueta5=jRealObj.getString("etiqueta-5");
                        ranks.add(r);
                        cnt++;
                        // cnthead is the header's one-based position. Example: header 1 at cnt 1
                        // and three teams bring cnt to 4, so the next header gets cnthead 5, which
                        // is zero-based index 4.
                        cnthead=cnt;
                        JSONArray jArr2=jRealObj.getJSONArray("lista-body");
                        for(int j=0;j<jArr2.length();j++)
                        {
                            JSONObject jRealObj2=jArr2.getJSONObject(j);
                            Rank r1=new Rank();
                            // Every row carries its group's five column labels next to its five
                            // values.
                            r1.setDt1(jRealObj2.getString("d1"));
                            r1.setDt1label(etiqueta1);
                            r1.setDt2(jRealObj2.getString("d2"));
                            r1.setDt2label(etiqueta2);
                            r1.setDt3(jRealObj2.getString("d3"));
                            r1.setDt3label(etiqueta3);
                            r1.setDt4(jRealObj2.getString("d4"));
                            r1.setDt4label(etiqueta4);
                            r1.setDt5(jRealObj2.getString("d5"));
                            r1.setDt5label(etiqueta5);
                            r1.setNom(jRealObj2.getString("nom-equipo"));
                            r1.seteID(jRealObj2.getInt("equipoID"));
                            r1.setPos(jRealObj2.getString("rank"));
                            ranks.add(r1);
                            cnt++;
                            // Only the first match is kept, since myPos is then non-zero. Example:
                            // the second team in that group is added at cnt 7, so myPos=6 and
                            // headPos=5.
                            if(jRealObj2.getInt("equipoID")==eID && myPos==0){
                                myPos=cnt-1;
                                headPos=cnthead;
                            }
                        }
                    }
                    return true;
                }else{
                    httpClient.getConnectionManager().shutdown();
                    // A 500 shows the server-error text and a 401 shows the suspension panel. Any
                    // other non-200 status falls through to the connection panel.
                    if(status==500){err500=true;}
                    else if(status==401){err_susp=true;}
                    return false;
                }
            } catch (IOException | JSONException ex) {
                // Both flags stay false after an exception, so onPostExecute shows the connection
                // panel with the err_con text.
                ex.printStackTrace();
            }
            return false;
        }
        @Override
        protected void onPostExecute(Boolean b){
            // Detached: the activity went (turned or closed) while this ran, and took the dialog's window with it.
            if (getActivity() == null) return;
            pDialog.dismiss();
            ListView lv=(ListView)rootView.findViewById(R.id.ranklist);
                LinearLayout errSusp =(LinearLayout)rootView.findViewById(R.id.susp);
                LinearLayout errCon =(LinearLayout)rootView.findViewById(R.id.sinconexion);
                LinearLayout errVac =(LinearLayout)rootView.findViewById(R.id.nohaydatos);
            // The error text is set on every result, but it only shows when the sinconexion panel
            // is visible.
            if(err500){
                TextView tv=(TextView)rootView.findViewById(R.id.err_conexion);
                tv.setText(getActivity().getResources().getString(R.string.err_ser));
            }else{
                TextView tv=(TextView)rootView.findViewById(R.id.err_conexion);
                tv.setText(getActivity().getResources().getString(R.string.err_con));
            }
            if(b){
                // An empty "grupos" array still counts as success and shows the no-data panel.
                if(ranks.size()==0){
                    errSusp.setVisibility(View.GONE);
                    errCon.setVisibility(View.GONE);
                    errVac.setVisibility(View.VISIBLE);
                    lv.setVisibility(View.GONE);

                }else{
                    errSusp.setVisibility(View.GONE);
                    errCon.setVisibility(View.GONE);
                    errVac.setVisibility(View.GONE);
                    RankAdapter fragAdapter;
                    // Sport code "E" picks the row_rank_tocho layout; every other code, including
                    // the empty default, gets row_rank_info.
                    if(deporte.equals("E")){
                        fragAdapter=new RankAdapter(rootView.getContext(),R.layout.row_rank_tocho,ranks);
                    }else{
                        fragAdapter=new RankAdapter(rootView.getContext(),R.layout.row_rank_info,ranks);
                    }
                    lv.setAdapter(fragAdapter);
                    // Scrolls to the active team's group header: headPos 5 selects index 4.
                    if(headPos>0){
                        int ranSel=headPos;
                        ranSel=ranSel-1;
                        lv.setSelection(ranSel);
                    }
                }
            }else{
                if(err_susp){
                    errCon.setVisibility(View.GONE);
                    errSusp.setVisibility(View.VISIBLE);
                    errVac.setVisibility(View.GONE);
                    lv.setVisibility(View.GONE);
                }else {
                    errCon.setVisibility(View.VISIBLE);
                    errSusp.setVisibility(View.GONE);
                    errVac.setVisibility(View.GONE);
                    lv.setVisibility(View.GONE);
                }
            }
        }
        @Override
        protected void onCancelled(){
            // Detached: as in onPostExecute.
            if (getActivity() == null) return;
            pDialog.dismiss();
            Toast.makeText(getActivity(),"Error de Conexion",Toast.LENGTH_SHORT).show();
            super.onCancelled();
        }
    }
}
