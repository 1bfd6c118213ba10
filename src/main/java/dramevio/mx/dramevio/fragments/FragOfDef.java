/*
 * Shows offensive and defensive ranking tables for the active team. onCreateView reads the team
 * from the default preferences, fills the header and starts ResultadosAsync. The task downloads
 * JSON in the background and flattens each block's groups into a list: a header Rank, followed by
 * one Rank per team row. It also records where the active team's group starts. On the main thread,
 * onPostExecute shows exactly one panel: the tabbed pager, "no data", suspended, or a
 * connection/server error. The outer fields carry results from the background thread to
 * onPostExecute.
 */
package dramevio.mx.dramevio.fragments;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.classes.Rank;
import dramevio.mx.dramevio.listadapters.OfDefViewPagerAdapter;

/**
 * A simple {@link Fragment} subclass.
 */
public class FragOfDef extends Fragment {

    /**
     * All input comes from the preferences in onCreateView, so the fragment needs no arguments.
     */
    public FragOfDef() {
        // Required empty public constructor
    }

    /**
     * Kept so onPostExecute can find the result panels after onCreateView has returned.
     */
    View rootView;
    /**
     * The adapter receives these lists directly, and each fetch clears them on the background
     * thread.
     */
    ArrayList<Rank> ranks = new ArrayList<>();
    /**
     * Defensive counterpart of ranks, filled from the "defensiva" block.
     */
    ArrayList<Rank> ranksdef = new ArrayList<>();
    /**
     * Each holds the list index of the active team's row. Index 0 is always a group header, so 0
     * also means "not found yet".
     */
    int myPos = 0; int myPosDef = 0;
    /**
     * cnt is the number of items added to the current list, which is also the next index. headPos
     * and headPosDef hold the index just after the header of the group containing the active team.
     */
    int cnt = 0; int headPos = 0; int headPosDef = 0;
    /**
     * Value of cnt right after the current group's header was added.
     */
    int cnthead = 0;
    /**
     * These flags are set on the background thread and read in onPostExecute. Each fetch resets
     * them, with the counters and positions above.
     */
    String clave; int eID; boolean err500 = false, err_susp = false;
    /**
     * Passed unchanged to the pager adapter.
     */
    String deporte = "";

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.lay_of_def, container, false);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        // The defaults 0 and "" apply when no team has been saved as active.
        eID = sharedPreferences.getInt("activo", 0);
        clave = sharedPreferences.getString("clave_act", "");
        deporte = sharedPreferences.getString("dep_act", "");

        // The fetch starts before the header views are filled. Its results arrive later on the
        // main thread, when rootView is already set.
        ResultadosAsync rsa = new ResultadosAsync();
        // The query carries clave as tkn and eID as eid.
        rsa.execute("https://api.teamstats.example/stats.json.asp?op=5&tkn=" + clave + "&eid=" + eID);


        TextView nombre = (TextView) rootView.findViewById(R.id.nombreEquipo);
        nombre.setText(sharedPreferences.getString("nom_act", ""));

        TextView info = (TextView) rootView.findViewById(R.id.infoEquipo);
        // Shows "division - group", with "nope" standing in when no group is stored.
        String infoEquipo = sharedPreferences.getString("div_act", "") + " - " + sharedPreferences.getString("grp_act", "nope");
        info.setText(infoEquipo);

        LinearLayout suspLay = rootView.findViewById(R.id.susp);
        // Hidden until a response comes back 401.
        suspLay.setVisibility(View.GONE);

        return rootView;
    }

    public class ResultadosAsync extends AsyncTask<String, Void, Boolean> {
        /**
         * Held as a field so the finally block can disconnect it whichever way doInBackground
         * exits.
         */
        HttpURLConnection urlConnection;
        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Conectando...");
            // Not cancelable: the dialog blocks input until onPostExecute or onCancelled dismisses
            // it.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... args) {
            StringBuilder result = new StringBuilder();

            try {
                ranks.clear();
                ranksdef.clear();
                cnt = 0; cnthead = 0; myPos = 0; myPosDef = 0; headPos = 0; headPosDef = 0;
                err500 = false; err_susp = false;
                URL url = new URL(args[0]);
                urlConnection = (HttpURLConnection) url.openConnection();

                // getResponseCode sends the request. Only a 200 body is read and parsed.
                if(urlConnection.getResponseCode() == 200) {

                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    reader.close();
                    // Each getJSONObject, getString or getInt throws JSONException when a key is
                    // missing or has the wrong type. That ends parsing and returns false, possibly
                    // leaving the lists partly filled.
                    JSONObject jObj = new JSONObject(result.toString()),
                            jObj2, jRealObj, jRealObj2;
                    jObj2 = jObj.getJSONObject("ofensiva");

                    JSONArray jArr = jObj2.getJSONArray("grupos"), jArr2;
                    for (int i = 0; i < jArr.length(); i++) {
                        Rank header = new Rank();

                        jRealObj = jArr.getJSONObject(i);
                        header.setHeader(jRealObj.getString("grupo"));

                        String etiqueta1, etiqueta2, etiqueta3, etiqueta4, etiqueta5;
                        // A group's five column labels are copied onto every row in it, so each
                        // row carries its own headings.
                        etiqueta1 = jRealObj.getString("etiqueta-1");
                        etiqueta2 = jRealObj.getString("etiqueta-2");
                        etiqueta3 = jRealObj.getString("etiqueta-3");
                        etiqueta4 = jRealObj.getString("etiqueta-4");
                        etiqueta5 = jRealObj.getString("etiqueta-5");
                        ranks.add(header);
                        // Example: group A with three rows, then group B with two gives A(0), rows
                        // 1–3, B(4), rows 5–6. cnthead becomes 1 for A and 5 for B.
                        cnt++; cnthead = cnt;
                        jArr2 = jRealObj.getJSONArray("lista-body");
                        for (int j = 0; j < jArr2.length(); j++) {
                            jRealObj2 = jArr2.getJSONObject(j);

                            Rank row = new Rank();
                            row.setDt1(jRealObj2.getString("d1"));
                            row.setDt1label(etiqueta1);
                            row.setDt2(jRealObj2.getString("d2"));
                            row.setDt2label(etiqueta2);
                            row.setDt3(jRealObj2.getString("d3"));
                            row.setDt3label(etiqueta3);
                            row.setDt4(jRealObj2.getString("d4"));
                            row.setDt4label(etiqueta4);
                            row.setDt5(jRealObj2.getString("d5"));
                            row.setDt5label(etiqueta5);
                            row.setNom(jRealObj2.getString("nom-equipo"));
                            row.seteID(jRealObj2.getInt("equipoID"));
                            row.setPos(jRealObj2.getString("rank"));
                            ranks.add(row);
                            cnt++;
                            // In that example, if the active team is B's second row, cnt reaches
                            // 7, so myPos is 6 and headPos is 5. The myPos == 0 guard keeps only
                            // the first match.
                            if(jRealObj2.getInt("equipoID") == eID && myPos == 0){myPos = cnt-1; headPos = cnthead;};


                        }

                    }
                    // Reset so the defensive indices count from 0 within ranksdef.
                    cnt = 0; cnthead = 0;

                    // DEFENSIVA
                    jObj2 = jObj.getJSONObject("defensiva");

                    jArr = jObj2.getJSONArray("grupos");
                    for (int i = 0; i < jArr.length(); i++) {
                        Rank header = new Rank();

                        jRealObj = jArr.getJSONObject(i);
                        header.setHeader(jRealObj.getString("grupo"));

                        String etiqueta1, etiqueta2, etiqueta3, etiqueta4, etiqueta5;
                        etiqueta1 = jRealObj.getString("etiqueta-1");
                        etiqueta2 = jRealObj.getString("etiqueta-2");
                        etiqueta3 = jRealObj.getString("etiqueta-3");
                        etiqueta4 = jRealObj.getString("etiqueta-4");
                        etiqueta5 = jRealObj.getString("etiqueta-5");
                        ranksdef.add(header);
                        cnt++; cnthead = cnt;
                        jArr2 = jRealObj.getJSONArray("lista-body");
                        for (int j = 0; j < jArr2.length(); j++) {
                            jRealObj2 = jArr2.getJSONObject(j);

                            Rank row = new Rank();
                            row.setDt1(jRealObj2.getString("d1"));
                            row.setDt1label(etiqueta1);
                            row.setDt2(jRealObj2.getString("d2"));
                            row.setDt2label(etiqueta2);
                            row.setDt3(jRealObj2.getString("d3"));
                            row.setDt3label(etiqueta3);
                            row.setDt4(jRealObj2.getString("d4"));
                            row.setDt4label(etiqueta4);
                            row.setDt5(jRealObj2.getString("d5"));
                            row.setDt5label(etiqueta5);
                            row.setNom(jRealObj2.getString("nom-equipo"));
                            row.seteID(jRealObj2.getInt("equipoID"));
                            row.setPos(jRealObj2.getString("rank"));
                            ranksdef.add(row);
                            cnt++;
                            // Same first-match rule as the offensive loop, recorded in myPosDef
                            // and headPosDef.
                            if(jRealObj2.getInt("equipoID") == eID && myPosDef == 0){myPosDef = cnt-1; headPosDef = cnthead;};


                        }

                    }

                    // Reached only when both blocks parsed completely.
                    return true;
                }
                // 401 marks the team suspended and 500 marks a server error. Any other status
                // leaves both flags false, and onPostExecute then treats it as a connection error.
                if(urlConnection.getResponseCode() == 401){
                    err_susp = true;
                }
                if(urlConnection.getResponseCode() == 500) err500 = true;
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            } finally {
                // Runs on every exit, including the successful return.
                if (urlConnection != null) urlConnection.disconnect();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean b) {
            // Detached: the activity went (turned or closed) while this ran, and took the dialog's window with it.
            if (getActivity() == null) return;

            pDialog.dismiss();

            LinearLayout suspLay = rootView.findViewById(R.id.susp);
            LinearLayout errLayoutCom = rootView.findViewById(R.id.sinconexion);
            LinearLayout errLayout = rootView.findViewById(R.id.nohaydatos);
            LinearLayout llCon = rootView.findViewById(R.id.llOfDefTabs);

            // The error text is set on every result, but it is seen only when the connection panel
            // is shown below.
            if(err500) {
                TextView errTv = rootView.findViewById(R.id.err_conexion);
                errTv.setText(getActivity().getResources().getString(R.string.err_ser));
            }
            else {
                TextView errTv = rootView.findViewById(R.id.err_conexion);
                errTv.setText(getActivity().getResources().getString(R.string.err_con));
            }

            if (b) {
                // Only the offensive list decides between the "no data" panel and the tabs.
                if(ranks.size() == 0){
                    suspLay.setVisibility(View.GONE);
                    errLayoutCom.setVisibility(View.GONE);
                    errLayout.setVisibility(View.VISIBLE);
                    llCon.setVisibility(View.GONE);
                }else {
                    suspLay.setVisibility(View.GONE);
                    errLayoutCom.setVisibility(View.GONE);
                    errLayout.setVisibility(View.GONE);
                    llCon.setVisibility(View.VISIBLE);

                    TabLayout TLofDef = (TabLayout) rootView.findViewById(R.id.tabsOfDef);
                    ViewPager VPofDef = (ViewPager) rootView.findViewById(R.id.viewPagerOfDef);

                    // The adapter receives the live lists, the two group-start positions and the
                    // sport.
                    VPofDef.setAdapter(new OfDefViewPagerAdapter(getActivity(), ranks, ranksdef, headPos, headPosDef, deporte));
                    // setupWithViewPager builds the tabs from the adapter's pages and keeps them
                    // in step with swipes.
                    TLofDef.setupWithViewPager(VPofDef);
                }
            } else {
                llCon.setVisibility(View.GONE);
                errLayout.setVisibility(View.GONE);
                // A 401 shows the suspension panel. Every other failure, whether an exception or a
                // status other than 401, shows the connection panel with the text chosen above.
                if(err_susp){
                    errLayoutCom.setVisibility(View.GONE);
                    suspLay.setVisibility(View.VISIBLE);
                }else {
                    errLayoutCom.setVisibility(View.VISIBLE);
                    suspLay.setVisibility(View.GONE);
                }
            }
        }

        @Override
        protected void onCancelled() {
            // After a cancel, onPostExecute does not run, so the progress dialog has to be
            // dismissed here.
            pDialog.dismiss();
            Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
            super.onCancelled();
        }
    }
}
