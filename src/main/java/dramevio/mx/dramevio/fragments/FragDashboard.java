/*
 * Builds a dashboard screen for the team whose id is stored under "activo" in default preferences,
 * or an empty-state layout when that id is 0. onCreateView picks one of two startup paths. If a
 * refresh timestamp exists and is under six hours old, DashboardAsync fetches the dashboard JSON
 * directly. Otherwise RefreshAsync re-downloads and stores the team record, DownloadImage fetches
 * the crest, and only then does DashboardAsync run. DashboardAsync fills four shared lists on a
 * background thread, and its onPostExecute turns them into list views, three fixed recent-result
 * slots drawn by setUltRes, and error panels, while the loading flag blocks the refresh menu item
 * during a dashboard fetch.
 */
package dramevio.mx.dramevio.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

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
import dramevio.mx.dramevio.classes.Aviso;
import dramevio.mx.dramevio.classes.Equipo;
import dramevio.mx.dramevio.classes.Resultado;
import dramevio.mx.dramevio.classes.Resumen;
import dramevio.mx.dramevio.classes.RolJuego;
import dramevio.mx.dramevio.db.EquiposDataSource;
import dramevio.mx.dramevio.extras.DialogAlerta;
import dramevio.mx.dramevio.extras.EquipoActivo;
import dramevio.mx.dramevio.extras.Ou;
import dramevio.mx.dramevio.listadapters.AvisosAdapter;
import dramevio.mx.dramevio.listadapters.ResumenAdapter;
import dramevio.mx.dramevio.listadapters.RolJuegosAdapter;

public class FragDashboard extends Fragment {

    /**
     * Opened in onCreateView and closed in onDestroyView; the team lookups and the update made in
     * this class rely on it being open between those two calls.
     */
    EquiposDataSource datasource;
    /**
     * Active team id read from preferences; 0 selects the empty-state layout. It is read again in
     * refresh, so a manual refresh targets whichever team is active at that moment.
     */
    int eID;
    /**
     * clave is sent as tkn on every request and is part of the saved crest file name. A non-empty
     * add_reciente triggers the banner after a dashboard load. dts is a path segment in the crest
     * URL built after a team refresh.
     */
    String clave, add_reciente, dts;
    /**
     * The three recent-result slots; setUltRes maps index 0, 1 and 2 to them, and DashboardAsync
     * looks them up again after each load.
     */
    View lay1, lay2, lay3;
    /**
     * Light and semibold fonts; semibold marks section headers and the team's own score in a
     * result slot.
     */
    Typeface osl, osb;
    public ImageLoader imageLoader;
    View rootView;
    SharedPreferences sharedPreferences;


    /**
     * The four lists hold notices, upcoming games, summaries and up to three recent results;
     * DashboardAsync clears and refills them in the background and reads them back in
     * onPostExecute on the UI thread.
     */
    List<Aviso> values = new ArrayList<Aviso>();
    List<RolJuego> resultados = new ArrayList<RolJuego>();
    List<Resultado> ultresultados = new ArrayList<Resultado>();
    List<Resumen> resumenes = new ArrayList<Resumen>();
    /**
     * Set by the last dashboard fetch: err500 selects the server-error text, and err_susp (HTTP
     * 401) selects the suspended panel instead of the no-connection panel.
     */
    boolean err500 = false, err_susp = false;
    /**
     * connTO (ms) is both the HTTP connection timeout and the delay before the startup watchdog
     * cancels the dashboard task; resTO (ms) is the socket read timeout; status keeps the last
     * HTTP status code.
     */
    int connTO = 10000, resTO = 5000, status = 0;
    /**
     * True from DashboardAsync.onPreExecute until its onPostExecute or onCancelled; while true the
     * refresh menu item does nothing.
     */
    Boolean loading = false;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Needed so onCreateOptionsMenu is called and the refresh item appears.
        setHasOptionsMenu(true);
        osl = Typeface.createFromAsset(getActivity().getApplicationContext()
                .getAssets(), "fonts/OpenSans-Light.ttf");
        osb = Typeface.createFromAsset(getActivity().getApplicationContext()
                .getAssets(), "fonts/OpenSans-Semibold.ttf");
        // Each view creation opens one source here, matched by the close in onDestroyView.
        datasource = new EquiposDataSource(getActivity().getApplicationContext());
        datasource.open();

        // Locks the screen to portrait, either way up, while the dashboard exists; onDestroy
        // restores sensor rotation.
        getActivity().setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(getActivity());

        eID = sharedPreferences.getInt("activo", 0);
        clave = sharedPreferences.getString("clave_act", "");
        // The key comes from a string resource; a non-empty value means the banner should show
        // once the dashboard has loaded.
        add_reciente = sharedPreferences.getString(
                getString(R.string.pref_add_reciente), "");
        // Used only in the crest URL that RefreshAsync builds after a successful team update.
        dts = sharedPreferences.getString("dts", "");

        if (eID != 0) {
            rootView = inflater.inflate(R.layout.lay_dashboard, container,
                    false);
            Boolean hacerreconexion = false;
            // Milliseconds of the last team refresh; the default 0 means never and forces the
            // refresh path below.
            long lastrefresh = sharedPreferences.getLong(getString(R.string.pref_last_team_refresh), 0);

            long now = System.currentTimeMillis();
            long diff = now-lastrefresh;

            // True when more than 360 minutes have passed. For example, a refresh 7 hours ago
            // gives diff 25,200,000 ms, toMinutes returns 420, and 420 > 360 selects RefreshAsync.
            // toMinutes truncates, so 6 hours 59 seconds gives 360 and still counts as recent.
            Boolean flUpdatedLongAgo = TimeUnit.MILLISECONDS.toMinutes(diff) > (60*6);

            // Recent data loads the dashboard only. The other branch refreshes the team record
            // first, and RefreshAsync then leads to a dashboard load on every outcome, either
            // directly or through DownloadImage.
            if (lastrefresh != 0 && (!flUpdatedLongAgo)) {
                final DashboardAsync daa = new DashboardAsync();
                Ou.t("request", "https://api.league-app.example/dashboard.json.asp?eid=" + eID);
                daa.execute("https://api.league-app.example/dashboard.json.asp?tkn=" + clave + "&eid=" + eID);
                Handler handler = new Handler();
                // Watchdog: after connTO ms, cancel(true) interrupts the task if it is still
                // running, and AsyncTask then calls onCancelled instead of onPostExecute. If the
                // task has already finished, the cancel has no effect.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        daa.cancel(true); //cancel AsyncTask
                    }
                }, connTO);
            } else {
                // Stale or missing timestamp: the team record is refreshed before any dashboard
                // data is requested.
                RefreshAsync ref = new RefreshAsync();
                ref.execute("https://api.league-app.example/get.json.asp?tr=6&tkn=" + clave + "&eid=" + eID);
            }
        } else
            rootView = inflater.inflate(R.layout.lay_no_equipos, container,
                    false);

        // Slot views are cached here for setUltRes; DashboardAsync.onPostExecute fetches them
        // again from rootView before using them.
        lay1 = rootView.findViewById(R.id.ultres1);
        lay2 = rootView.findViewById(R.id.ultres2);
        lay3 = rootView.findViewById(R.id.ultres3);
        // This is the same singleton that DashboardAsync.onPostExecute configures with init before
        // displaying crests.
        imageLoader = ImageLoader.getInstance();

        // The header shows the club name and "division - group" stored in the local database, so
        // it appears before any network data arrives.
        Equipo eq = datasource.getEquipo(eID);
        TextView head = (TextView) rootView
                .findViewById(R.id.dashheadliga);
        head.setText(eq.getClub());
        TextView head1 = (TextView) rootView
                .findViewById(R.id.dashheadinfo);
        head1.setText(eq.getDiv() + " - " + eq.getGrupo());

        // The suspended panel starts hidden; DashboardAsync shows it only after an HTTP 401.
        LinearLayout err = (LinearLayout) rootView.findViewById(R.id.susp);
        err.setVisibility(View.GONE);
        return rootView;
    }


    /**
     * Fills result slot num (0 to 2, any other value falls back to slot 0) from one Resultado.
     * Side a always shows the winning score: a win puts the team's own score on side a with arrow
     * a, and a loss puts the opponent's score on side a and the team's own on side b with arrow b.
     * The team's own score is always set semibold. Tiebreak values appear as "/n" only when the
     * regular score is level and a tiebreak value is non-zero.
     */
    private void setUltRes(int num, Resultado res) {

        View tempcnt;
        switch (num) {
            case 0:
                tempcnt = lay1;
                break;
            case 1:
                tempcnt = lay2;
                break;
            case 2:
                tempcnt = lay3;
                break;
            default:
                tempcnt = lay1;
                break;
        }


        LinearLayout cnta = (LinearLayout) tempcnt
                .findViewById(R.id.ures_empate_a);
        LinearLayout cntb = (LinearLayout) tempcnt
                .findViewById(R.id.ures_empate_b);
        TextView scoreae = (TextView) tempcnt
                .findViewById(R.id.ures_scorea_emp);
        TextView scoread = (TextView) tempcnt
                .findViewById(R.id.ures_scorea_des);
        TextView scorebe = (TextView) tempcnt
                .findViewById(R.id.ures_scoreb_emp);
        TextView scorebd = (TextView) tempcnt
                .findViewById(R.id.ures_scoreb_des);
        View arrow1 = tempcnt.findViewById(R.id.ures_arrowa);
        View arrow2 = tempcnt.findViewById(R.id.ures_arrowb);
        TextView scorea = (TextView) tempcnt.findViewById(R.id.ures_scorea);
        TextView scoreb = (TextView) tempcnt.findViewById(R.id.ures_scoreb);
        TextView dash = (TextView) tempcnt.findViewById(R.id.ures_dash);
        dash.setTypeface(osl);
        scorea.setTypeface(osl);
        scoreb.setTypeface(osl);
        scoreae.setTypeface(osl);
        scoread.setTypeface(osl);
        scorebe.setTypeface(osl);
        scorebd.setTypeface(osl);

        // The nested tests split into win (outer else), loss (inner else) and level score
        // (innermost block).
        if (!(res.getPuntos() > res.getPuntosvs())) {
            if (!(res.getPuntos() < res.getPuntosvs())) {
                // A level score with both tiebreak values 0 is a plain draw: no arrows, and both
                // scores semibold.
                if (res.getPdesempate() == 0 && res.getPdesempatevs() == 0) {
                    cnta.setVisibility(View.GONE);
                    scorea.setVisibility(View.VISIBLE);
                    scoreb.setVisibility(View.VISIBLE);
                    cntb.setVisibility(View.GONE);
                    arrow1.setVisibility(View.INVISIBLE);
                    arrow2.setVisibility(View.INVISIBLE);
                    scorea.setText(res.getPuntos() + "");
                    scorea.setTypeface(osb);
                    scoreb.setText(res.getPuntosvs() + "");
                    scoreb.setTypeface(osb);
                } else {
                    // Shootout layout: the two containers holding score plus "/tiebreak" replace
                    // the plain scores.
                    cnta.setVisibility(View.VISIBLE);
                    scorea.setVisibility(View.GONE);
                    scoreb.setVisibility(View.GONE);
                    cntb.setVisibility(View.VISIBLE);
                    // Example: 2-2 with tiebreak 4 against 3 shows "2" and "/4" on side a with
                    // arrow a. Equal non-zero tiebreaks such as 3 and 3 fall to the else branch
                    // and are drawn as a loss.
                    if (res.getPdesempate() > res.getPdesempatevs()) {
                        arrow1.setVisibility(View.VISIBLE);
                        arrow2.setVisibility(View.INVISIBLE);
                        scoreae.setText(res.getPuntos() + "");
                        scoread.setText("/" + res.getPdesempate());
                        scorebe.setText(res.getPuntosvs() + "");
                        scorebd.setText("/" + res.getPdesempatevs());
                        scoreae.setTypeface(osb);
                    } else {
                        arrow1.setVisibility(View.INVISIBLE);
                        arrow2.setVisibility(View.VISIBLE);
                        // Tiebreak loss: the team's own values move to side b and the opponent's
                        // to side a, keeping the winner on side a.
                        scorebe.setText(res.getPuntos() + "");
                        scorebd.setText("/" + res.getPdesempate());
                        scoreae.setText(res.getPuntosvs() + "");
                        scoread.setText("/" + res.getPdesempatevs());
                        scorebe.setTypeface(osb);
                    }
                }

            } else {
                // Regular loss, for example 1-3: side a shows "3", side b shows "1" in semibold,
                // and arrow b marks the loss.
                cnta.setVisibility(View.GONE);
                scorea.setVisibility(View.VISIBLE);
                scoreb.setVisibility(View.VISIBLE);
                cntb.setVisibility(View.GONE);
                arrow1.setVisibility(View.INVISIBLE);
                arrow2.setVisibility(View.VISIBLE);
                scorea.setText(res.getPuntosvs() + "");
                scoreb.setText(res.getPuntos() + "");
                scoreb.setTypeface(osb);
            }
        } else {
            // Regular win: the team's own score is on side a in semibold, with arrow a.
            cnta.setVisibility(View.GONE);
            scorea.setVisibility(View.VISIBLE);
            scoreb.setVisibility(View.VISIBLE);
            cntb.setVisibility(View.GONE);
            arrow1.setVisibility(View.VISIBLE);
            arrow2.setVisibility(View.INVISIBLE);
            scorea.setText(res.getPuntos() + "");
            scorea.setTypeface(osb);
            scoreb.setText(res.getPuntosvs() + "");
        }
        TextView fecha = (TextView) tempcnt.findViewById(R.id.ures_fecha);
        // The date field shows the status text, and getEstatuscve picks its color.
        fecha.setText(res.getEstatus());
        // status code decides the color of the status text
        switch (res.getEstatuscve()) {
            // Codes 0, 3, 5 and 6 are red, 1 and 4 green, 2 dark orange, 7 uses color e7, and any
            // other code is black.
            case 0:
                fecha.setTextColor(getActivity().getResources().getColor(R.color.red));
                break;

            case 1:
                fecha.setTextColor(getActivity().getResources().getColor(R.color.green));
                break;
            case 2:
                fecha.setTextColor(getActivity().getResources().getColor(R.color.naranja_oscuro));
                break;
            case 3:
                fecha.setTextColor(getActivity().getResources().getColor(R.color.red));
                break;
            case 4:
                fecha.setTextColor(getActivity().getResources().getColor(R.color.green));
                break;
            case 5:
                fecha.setTextColor(getActivity().getResources().getColor(R.color.red));
                break;
            case 6:
                fecha.setTextColor(getActivity().getResources().getColor(R.color.red));
                break;
            case 7:
                fecha.setTextColor(getActivity().getResources().getColor(R.color.e7));
                break;
            default:
                fecha.setTextColor(getActivity().getResources().getColor(R.color.black_text));
                break;
        }

        TextView nombre = (TextView) tempcnt.findViewById(R.id.ures_nomeq);
        // Opponent name for this slot.
        nombre.setText(res.getEquipovs());

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the refresh item that onOptionsItemSelected handles.
        inflater.inflate(R.menu.refresh, menu);
    }


    @Override
    public void onDestroy() {
        // Undoes the portrait locks from onCreateView and setUserVisibleHint by returning to
        // sensor-driven rotation.
        getActivity().setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        super.onDestroy();
    }

    public static Fragment newInstance() {
        // No arguments are passed; everything the fragment needs is read from default preferences.
        return new FragDashboard();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnVal = true;
        switch (item.getItemId()) {
            case R.id.refresh:
                // Ignored while a dashboard load is running, so a tap does not start another
                // request chain on top of it.
                if (!loading)
                    refresh(item);
                break;
            default:
                returnVal = super.onOptionsItemSelected(item);
                break;
        }
        return returnVal;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);

        // Forces portrait when the fragment becomes visible. getActivity can be null if the hint
        // arrives before the fragment is attached, hence the check.
        if (isVisibleToUser) {

            Activity a = getActivity();
            if (a != null)
                a.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Reloads id and token from preferences and shows a rotating action view for a fixed 500 ms.
     * It then runs the same chain as a stale startup: RefreshAsync, then the crest download, then
     * the dashboard.
     */
    private void refresh(final MenuItem item) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(getActivity());

        eID = sharedPreferences.getInt("activo", 0);
        clave = sharedPreferences.getString("clave_act", "");

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ImageView iv = (ImageView) inflater.inflate(R.layout.iv_refresh, null);

        Animation rotation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_refresh);
        rotation.setDuration(500);
        iv.startAnimation(rotation);
        item.setActionView(iv);
        // Restores the normal menu icon after 500 ms, whether or not the request has finished.
        iv.postDelayed( new Runnable() {
            @Override
            public void run() {
                item.getActionView().clearAnimation();
                item.setActionView(null);
            }
        },500);

        RefreshAsync ref = new RefreshAsync();
        ref.execute("https://api.league-app.example/get.json.asp?tr=6&tkn=" + clave + "&eid=" + eID);
    }

    /**
     * Downloads the team record behind a non-cancelable progress dialog and writes it to the local
     * database. Every outcome except cancellation leads to a dashboard load: through DownloadImage
     * on success, directly on failure.
     */
    public class RefreshAsync extends AsyncTask<String, Void, Boolean> {

        ProgressDialog pDialog;
        HttpURLConnection urlConnection;
        /**
         * Built in doInBackground and used by onPostExecute; it is complete only when
         * doInBackground returns true.
         */
        Equipo eq;

        @Override
        protected void onPreExecute() {
            // Non-cancelable, so the screen stays blocked until onPostExecute or onCancelled
            // dismisses it.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Conectando...");
            pDialog.setCancelable(false);
            pDialog.show();
        }


        @Override
        protected Boolean doInBackground(String... params) {
            StringBuilder result = new StringBuilder();
            try {
                URL url = new URL(params[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                // Any status other than 200 skips parsing and reaches return false.
                if (urlConnection.getResponseCode() == 200) {
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    // The body is decoded as ISO-8859-1 and its lines are joined without
                    // separators, which the JSON parser does not need.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "ISO8859-1"));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    String data = result.toString();
                    Ou.t("data", data);
                    // Id and token come from the fragment and the rest from the response; a
                    // missing key throws JSONException, and the result becomes false.
                    eq = new Equipo();
                    JSONObject jObj = new JSONObject(data);

                    eq.seteID(eID);
                    eq.setClave(clave);
                    eq.setNombre(jObj.getString("nomEquipo"));
                    eq.setDts(jObj.getString("dts"));


                    eq.setClub(jObj.getString("nombre"));
                    Ou.t("nombre club", jObj.getString("nombre"));
                    eq.setClubURL(jObj.getString("url-liga"));
                    eq.setGrupo(jObj.getString("nomGrupo"));
                    eq.setDiv(jObj.getString("nomDivision"));
                    eq.setDivID(jObj.getInt("divisionid"));
                    eq.setTor(jObj.getString("nomTorneo"));
                    eq.setTorID(jObj.getInt("torneoid"));

                    eq.setIdDeporte(jObj.getString("tipo-deporte"));
                    eq.setNomDeporte(jObj.getString("nombre-deporte"));

                    // The menu options string is stored exactly as received.
                    String menueq = jObj.getString("menu-opciones");
                    eq.setMenu(menueq);
                    return true;
                }
            } catch (JSONException | IOException e) {
                e.printStackTrace();
            } finally {
                // Runs on every path out of the try, including the successful return.
                urlConnection.disconnect();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // The dialog is dismissed before branching, so no outcome leaves it open.
            pDialog.dismiss();
            if (aBoolean) {
                // Only a successful database update activates the new data in preferences through
                // EquipoActivo and fetches the crest; a failed update is reported the same way as
                // a failed download.
                if (datasource.updateEquipo(eq)) {
                    EquipoActivo.cambiar(sharedPreferences, eq, true, false);
                    // The crest URL uses the dts read from preferences in onCreateView and the
                    // team id; DownloadImage starts the dashboard load when it finishes.
                    new DownloadImage().execute("http://api.league-app.example/img/"+dts+"/equipos/eq_es_"+eID+".jpg");
                    Toast.makeText(getActivity(), eq.getNombre() + " se actualiz\u00f3 correctamente.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "No se pudo actualizar :(", Toast.LENGTH_SHORT).show();
                    // Falls back to a dashboard load that uses the team data already stored.
                    DashboardAsync daa = new DashboardAsync();
                    daa.execute("https://api.league-app.example/dashboard.json.asp?tkn=" + clave + "&eid=" + eID);
                }

            } else {
                Toast.makeText(getActivity(), "No se pudo actualizar :(", Toast.LENGTH_SHORT).show();
                DashboardAsync daa = new DashboardAsync();
                daa.execute("https://api.league-app.example/dashboard.json.asp?tkn=" + clave + "&eid=" + eID);
            }


        }

        @Override
        protected void onCancelled() {
            pDialog.dismiss();
            Toast.makeText(getActivity(), "Error de Conexion", Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Fetches the dashboard JSON by POST and renders it. The background step only parses into the
     * shared lists and flags; all view changes happen on the UI thread in onPreExecute,
     * onPostExecute and onCancelled.
     */
    public class DashboardAsync extends AsyncTask<String, Void, Boolean> {

        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            final ScrollView sv = (ScrollView) rootView
                    .findViewById(R.id.cnt_dashboard);
            // Content stays hidden during loading and is shown again only when onPostExecute finds
            // data.
            sv.setVisibility(View.GONE);
            loading = true;
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Conectando...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // If the watchdog cancelled the task before it started working, no request is made,
            // and AsyncTask reports through onCancelled.
            if (isCancelled())
                return false;
            try {
                // Lists and flags are reset first, so data and error flags from an earlier fetch
                // do not carry over.
                values.clear();
                resultados.clear();
                ultresultados.clear();
                resumenes.clear();
                err500 = false;
                err_susp = false;
                HttpParams httpParams = new BasicHttpParams();
                // The connection must open within connTO (10 s), and each read may wait up to
                // resTO (5 s); a timeout surfaces as IOException and gives false.
                HttpConnectionParams.setConnectionTimeout(httpParams,
                        connTO);
                HttpConnectionParams.setSoTimeout(httpParams, resTO);
                HttpClient client = new DefaultHttpClient(httpParams);
                HttpPost post = new HttpPost(params[0]);
                HttpResponse response = client.execute(post);
                // Stored in a field; only 200, 401 and 500 change what the screen shows.
                status = response.getStatusLine().getStatusCode();
                Ou.t("status", status + "");
                if (status == 200) {
                    HttpEntity entity = response.getEntity();
                    String data = EntityUtils.toString(entity);
                    // The body is read completely before the connection manager is shut down.
                    client.getConnectionManager().shutdown();
                    URLEncoder.encode(data, "UTF-8");
                    // Every key read below must exist with a convertible type. Otherwise
                    // JSONException ends the whole load as a failure, which shows the
                    // no-connection panel.
                    JSONObject jObj = new JSONObject(data);

                    JSONArray jArr = jObj.getJSONArray("avisos");
                    for (int i = 0; i < jArr.length(); i++) {
                        JSONObject jRealObj = jArr.getJSONObject(i);
                        Aviso aviso = new Aviso();
                        aviso.setAviso(jRealObj.getString("detalle"));
                        aviso.setId(jRealObj.getInt("avisoid"));
                        aviso.setPrioridad(jRealObj.getInt("prioridad"));
                        aviso.setResumen(jRealObj.getString("resumen"));
                        aviso.setPosted(jRealObj.getString("posted"));
                        aviso.setDias(jRealObj.getInt("diastranscurridos"));
                        values.add(aviso);

                    }
                    jArr = jObj.getJSONArray("proximos-partidos");
                    for (int i = 0; i < jArr.length(); i++) {
                        JSONObject jRealObj = jArr.getJSONObject(i);
                        RolJuego res = new RolJuego();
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
                    jArr = jObj.getJSONArray("resumen-estadisticas");

                    for (int i = 0; i < jArr.length(); i++) {
                        JSONObject jRealObj = jArr.getJSONObject(i);
                        Resumen resumen = new Resumen();
                        resumen.setEtapa(jRealObj.getString("etapa"));
                        resumen.setGrupo(jRealObj.getString("grupo"));
                        resumen.setJj(jRealObj.getString("JJ"));
                        resumen.setJg(jRealObj.getString("JG"));
                        // "JE" is optional; when it is absent, "na" is stored.
                        if (jRealObj.has("JE")){
                            resumen.setJe(jRealObj.getString("JE"));
                        }else{
                            resumen.setJe("na");
                        }
                        resumen.setJp(jRealObj.getString("JP"));
                        resumen.setAf(jRealObj.getString("AF"));
                        resumen.setAc(jRealObj.getString("AC"));
                        resumen.setRacha(jRealObj.getString("racha"));
                        resumen.setColorRacha(jRealObj.getString("color-racha"));
                        // ShootOut 1 means EG and EP are read; any other value stores "NO" for
                        // both.
                        resumen.setFlagEmp(jRealObj.getInt("ShootOut"));
                        if (resumen.getFlagEmp() == 1) {
                            resumen.setEg(jRealObj.getString("EG"));
                            resumen.setEp(jRealObj.getString("EP"));
                        } else {
                            resumen.setEg("NO");
                            resumen.setEp("NO");
                        }

                        // Same pattern for PuntosAdm: 1 reads PtsReg and PtsAdm, and anything else
                        // stores "NO".
                        resumen.setFlagAdm(jRealObj.getInt("PuntosAdm"));
                        if (resumen.getFlagAdm() == 1) {
                            resumen.setPtsreg(jRealObj.getString("PtsReg"));
                            resumen.setPtsadm(jRealObj.getString("PtsAdm"));
                        } else {
                            resumen.setPtsreg("NO");
                            resumen.setPtsadm("NO");
                        }

                        resumen.setAfTag(jRealObj.getString("TAF"));
                        resumen.setAcTag(jRealObj.getString("TAC"));
                        resumen.setPtsTag(jRealObj.getString("TPS"));
                        resumen.setPts(jRealObj.getString("Puntos"));
                        resumenes.add(resumen);
                    }
                    JSONArray jArr1 = jObj
                            .getJSONArray("resultados-recientes");
                    // Only the first three recent results are kept, one for each of the slots lay1
                    // to lay3.
                    for (int i = 0; i < jArr1.length() && i < 3; i++) {
                        JSONObject jRealObj = jArr1.getJSONObject(i);
                        Resultado rest = new Resultado();
                        rest.setFecha(jRealObj.getString("fecha"));
                        rest.setHora(jRealObj.getString("hora"));
                        rest.setEstatus(jRealObj.getString("estatus"));
                        rest.setJornada(jRealObj.getString("jornada"));
                        rest.setEquipovsID(jRealObj.getInt("equipovsID"));
                        rest.setEquipovs(jRealObj.getString("equipovs"));
                        rest.setPuntos(jRealObj.getInt("puntos"));
                        rest.setPuntosvs(jRealObj.getInt("puntosvs"));
                        rest.setEstatuscve( jRealObj.getInt("codigost"));

                        rest.setPdesempate(jRealObj.getInt("pdesempate"));

                        rest.setPdesempatevs(jRealObj.getInt("pdesempatevs"));

                        ultresultados.add(rest);
                    }

                } else if (status == 401) {
                    client.getConnectionManager().shutdown();
                    err_susp = true;
                    return false;
                } else {
                    client.getConnectionManager().shutdown();
                    // A 500 switches the error text to the server message; other codes keep the
                    // connection message.
                    if (status == 500)
                        err500 = true;
                    return false;
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                return false;
            }
            return true;

        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {

            ScrollView sv = (ScrollView) rootView
                    .findViewById(R.id.cnt_dashboard);
            sv.setVisibility(View.GONE);


            // The error text is set before success is checked; it is visible only when the
            // no-connection panel is shown below.
            if (err500) {
                TextView textView = (TextView) rootView
                        .findViewById(R.id.err_conexion);
                textView.setText(getActivity().getResources().getString(
                        R.string.err_ser));
            } else {
                TextView textView = (TextView) rootView
                        .findViewById(R.id.err_conexion);
                textView.setText(getActivity().getResources().getString(
                        R.string.err_con));
            }

            // Slots are fetched again from the current root view before setUltRes and the crest
            // loop use them.
            lay1 = rootView.findViewById(R.id.ultres1);
            lay2 = rootView.findViewById(R.id.ultres2);
            lay3 = rootView.findViewById(R.id.ultres3);


            pDialog.dismiss();
            // Releases the guard, so the refresh item works again.
            loading = false;
            if (aBoolean) {
                // empty stays true only if all four lists are empty. resempty marks the lack of
                // upcoming games, which shows a separate notice when other data exists.
                Boolean empty = true;
                Boolean resempty = false;
                Boolean othereq = false;

                LinearLayout err = (LinearLayout) rootView
                        .findViewById(R.id.sinconexion);
                err.setVisibility(View.GONE);
                err = (LinearLayout) rootView.findViewById(R.id.nohaydatos);
                err.setVisibility(View.GONE);
                err = (LinearLayout) rootView.findViewById(R.id.susp);
                err.setVisibility(View.GONE);

                ListView lv = (ListView) rootView
                        .findViewById(R.id.lista_avisos);
                if (values.isEmpty()) {
                    lv.setVisibility(View.GONE);
                    LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.dash_ll_head_avisos);
                    ll.setVisibility(View.GONE);

                } else {

                    empty = false;
                    lv.setVisibility(View.VISIBLE);
                    TextView textView = (TextView) rootView.findViewById(R.id.headerAvisos);
                    textView.setTypeface(osb);
                    textView.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) lv
                            .getLayoutParams();
                    // Each list is given a fixed height large enough for every row, at 51 dp per
                    // notice. For example, 3 notices give 153 dp, which is 306 px at density 2.
                    params.height = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, values.size() * 51,
                            getResources().getDisplayMetrics());
                    lv.setLayoutParams(params);

                    AvisosAdapter adapter = new AvisosAdapter(getActivity()
                            .getApplicationContext(), R.layout.row_aviso, values);
                    lv.setAdapter(adapter);
                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                final View view, int position, long id) {
                            // The position indexes values directly, because the adapter was built
                            // from that same list.
                            clickAviso(values.get(position));

                        }

                    });
                }
                lv = (ListView) rootView.findViewById(R.id.lista_proximos);
                // Without upcoming games, the header stays visible and the nopartidos notice is
                // shown later, unless every section is empty.
                if (resultados.isEmpty()) {
                    resempty = true;
                    TextView textView;
                    lv.setVisibility(View.GONE);
                    textView = (TextView) rootView.findViewById(R.id.headerEventos);
                    textView.setVisibility(View.VISIBLE);

                } else {
                    empty = false;
                    LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) lv
                            .getLayoutParams();
                    // 76 dp per upcoming-game row, converted to pixels.
                    params.height = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            resultados.size() * 76, getResources()
                                    .getDisplayMetrics());
                    lv.setLayoutParams(params);

                    lv.setVisibility(View.VISIBLE);
                    TextView textView = (TextView) rootView
                            .findViewById(R.id.headerEventos);
                    textView.setTypeface(osb);
                    textView.setVisibility(View.VISIBLE);

                    lv.setAdapter(new RolJuegosAdapter(getActivity(),
                            R.layout.row_rol_dash, resultados));
                }
                ListView lvresumenes = (ListView) rootView
                        .findViewById(R.id.bodyResumen);
                TextView textViewResumenHead = (TextView) rootView
                        .findViewById(R.id.headerResumen);
                if (resumenes.isEmpty()) {
                    othereq = true;

                    lvresumenes.setVisibility(View.GONE);
                    textViewResumenHead.setVisibility(View.GONE);
                    LinearLayout ll = (LinearLayout) rootView
                            .findViewById(R.id.dash_ll_head_resumen);
                    ll.setVisibility(View.GONE);
                } else {
                    empty = false;
                    android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) lvresumenes
                            .getLayoutParams();
                    // Summary height in dp is 140 per entry plus 10 between entries, then
                    // converted to pixels; for example, 2 entries give 2*140 + 1*10 = 290 dp.
                    params.height = (resumenes.size() * 140) + ((resumenes.size() - 1) * 10);

                    params.height = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, (params.height), getResources()
                                    .getDisplayMetrics());
                    lvresumenes.setLayoutParams(params);
                    lvresumenes.setVisibility(View.VISIBLE);
                    textViewResumenHead.setVisibility(View.VISIBLE);
                    textViewResumenHead.setTypeface(osb);

                    lvresumenes.setAdapter(new ResumenAdapter(getActivity(),
                            R.layout.row_resumen, resumenes));
                }


                TextView textView = (TextView) rootView
                        .findViewById(R.id.headerResultados);
                textView.setTypeface(osb);
                // Recent results alone are enough to keep the no-data panel hidden.
                if (!ultresultados.isEmpty())
                    empty = false;
                // Slots hide from the end: 2 results hide lay3, 1 hides lay2 and lay3, and 0 hides
                // the whole results block, its header and both dividers.
                if (ultresultados.size() < 3) {
                    lay3.setVisibility(View.GONE);
                    if (ultresultados.size() < 2) {
                        lay2.setVisibility(View.GONE);
                        if (ultresultados.isEmpty()) {

                            textView.setVisibility(View.GONE);
                            View v = rootView.findViewById(R.id.resdiv1);
                            v.setVisibility(View.GONE);
                            v = rootView.findViewById(R.id.resdiv2);
                            v.setVisibility(View.GONE);

                            LinearLayout ll = (LinearLayout) rootView
                                    .findViewById(R.id.bodyResultados);
                            ll.setVisibility(View.GONE);
                            ll = (LinearLayout) rootView
                                    .findViewById(R.id.dash_ll_head_resultados);
                            ll.setVisibility(View.GONE);
                        } else {
                            textView.setVisibility(View.VISIBLE);
                            View v = rootView.findViewById(R.id.resdiv1);
                            v.setVisibility(View.VISIBLE);
                            v = rootView.findViewById(R.id.resdiv2);
                            v.setVisibility(View.VISIBLE);
                            LinearLayout ll = (LinearLayout) rootView
                                    .findViewById(R.id.bodyResultados);
                            ll.setVisibility(View.VISIBLE);
                        }
                    } else {
                        lay2.setVisibility(View.VISIBLE);
                    }
                } else {
                    LinearLayout ll = (LinearLayout) rootView
                            .findViewById(R.id.bodyResultados);
                    ll.setVisibility(View.VISIBLE);
                    lay1.setVisibility(View.VISIBLE);
                    lay2.setVisibility(View.VISIBLE);
                    lay3.setVisibility(View.VISIBLE);
                }

                // Built on each successful load; init must run before the displayImage calls
                // below.
                ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(getActivity().getApplicationContext());
                config.threadPriority(Thread.NORM_PRIORITY - 2);
                config.denyCacheImageMultipleSizesInMemory();
                config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
                config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
                config.tasksProcessingOrder(QueueProcessingType.LIFO);
                // Initialize ImageLoader with configuration.
                ImageLoader.getInstance().init(config.build());


                // The placeholder icon is shown while loading, for an empty URL and on failure;
                // crests are cached in memory and on disk.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.browse_no_icon) // resource or drawable
                        .showImageForEmptyUri(R.drawable.browse_no_icon) // resource or drawable
                        .showImageOnFail(R.drawable.browse_no_icon) // resource or drawable
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .considerExifParams(true)
                        .build();
                // Index i selects the same slot that setUltRes uses, and the loop runs at most
                // three times because of the limit in doInBackground.
                for (int i = 0; i < ultresultados.size(); i++) {

                    CircleImageView civ;
                    switch (i) {
                        case 0:
                            civ = (CircleImageView) lay1
                                    .findViewById(R.id.ures_img);
                            break;
                        case 1:
                            civ = (CircleImageView) lay2
                                    .findViewById(R.id.ures_img);
                            break;
                        case 2:
                            civ = (CircleImageView) lay3
                                    .findViewById(R.id.ures_img);
                            break;
                        default:
                            civ = (CircleImageView) lay1
                                    .findViewById(R.id.ures_img);
                            break;
                    }


                    // The opponent crest URL uses the dts of the active team from the database,
                    // looked up again for each result.
                    imageLoader.displayImage("http://api.league-app.example/img/"+datasource.getEquipo(eID).getDts()+"/equipos/eq_es_"
                            + ultresultados.get(i).getEquipovsID() + ".jpg", civ, options);
                    civ.setVisibility(View.VISIBLE);
                    setUltRes(i, ultresultados.get(i));
                }
                // With no data at all, the no-data panel shows and the content stays hidden.
                if (empty) {
                    err = (LinearLayout) rootView
                            .findViewById(R.id.nohaydatos);
                    err.setVisibility(View.VISIBLE);
                    sv.setVisibility(View.GONE);
                } else {
                    // Other data exists but no upcoming games: the list is replaced by the
                    // nopartidos notice.
                    if (resempty) {
                        lv = (ListView) rootView.findViewById(R.id.lista_proximos);
                        lv.setVisibility(View.GONE);
                        LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.nopartidos);
                        ll.setVisibility(View.VISIBLE);
                    }
                    err = (LinearLayout) rootView
                            .findViewById(R.id.nohaydatos);
                    err.setVisibility(View.GONE);
                    sv.setVisibility(View.VISIBLE);
                }


            } else {

                Ou.t("conexion", "fail");
                LinearLayout err;
                // A 401 shows the suspended panel; any other failure shows the no-connection
                // panel.
                if (err_susp) {
                    err = (LinearLayout) rootView.findViewById(R.id.susp);
                    err.setVisibility(View.VISIBLE);
                    err = (LinearLayout) rootView.findViewById(R.id.sinconexion);
                    err.setVisibility(View.GONE);
                    Ou.t("conexion", "susp");
                } else {
                    err = (LinearLayout) rootView.findViewById(R.id.sinconexion);
                    err.setVisibility(View.VISIBLE);
                    err = (LinearLayout) rootView.findViewById(R.id.susp);
                    err.setVisibility(View.GONE);
                    Ou.t("conexion", "sinconexion");
                }

                sv.setVisibility(View.GONE);
            }

            // Runs after both success and failure. The pending value moves to add_temp and cerrado
            // becomes false. The banner then closes by the close button or by a timer after 5000
            // ms, whichever comes first; both set cerrado to true, and the timer checks it.
            if (!add_reciente.equals("")) {
                final SharedPreferences sharedPreferences = PreferenceManager
                        .getDefaultSharedPreferences(getActivity()
                                .getApplicationContext());
                final SharedPreferences.Editor editor = sharedPreferences.edit();

                editor.putBoolean("cerrado", false);
                editor.putString("add_temp",add_reciente);
                editor.putString("add_reciente", "");
                // Also cleared in the field, so a later dashboard load in this fragment does not
                // show the banner again.
                add_reciente = "";
                editor.apply();
                final LinearLayout acabadeagregar = (LinearLayout) rootView.findViewById(R.id.add_otro_eq);
                final LinearLayout hd2 = (LinearLayout) rootView.findViewById(R.id.headdash);
                final ScrollView svw = sv;
                acabadeagregar.setVisibility(View.VISIBLE);

                ImageView cerrar = (ImageView) rootView.findViewById(R.id.cerrarpopup);
                cerrar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        editor.putBoolean("cerrado", true);
                        editor.putString("add_temp","");
                        editor.apply();
                        // Banner, content and header slide up together by the banner height.
                        // Afterwards the banner is hidden and the others reset their translation,
                        // so the layout closes the gap without a jump.
                        acabadeagregar.animate().translationY(acabadeagregar.getHeight() * -1).setListener(new AnimatorListenerAdapter() {

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                acabadeagregar.setVisibility(View.GONE);
                                acabadeagregar.setTranslationY(0);
                            }
                        });
                        svw.animate().translationY(acabadeagregar.getHeight() * -1).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                svw.setTranslationY(0);
                            }
                        });
                        hd2.animate().translationY(acabadeagregar.getHeight() * -1).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                hd2.setTranslationY(0);
                            }
                        });
                    }
                });

                // Slides the banner in from one banner height above its place over 300 ms.
                Animation slideDown = setLayoutAnim_slidedown();
                acabadeagregar.startAnimation(slideDown);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Skips closing when the close button has already set cerrado.
                        boolean cerrado = sharedPreferences.getBoolean("cerrado", false);
                        if (!cerrado) {
                            editor.putBoolean("cerrado", true);
                            editor.putString("add_temp","");
                            editor.apply();
                            acabadeagregar.animate().translationY(acabadeagregar.getHeight() * -1).setListener(new AnimatorListenerAdapter() {

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    acabadeagregar.setVisibility(View.GONE);
                                    acabadeagregar.setTranslationY(0);
                                }
                            });
                            svw.animate().translationY(acabadeagregar.getHeight() * -1).setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    svw.setTranslationY(0);
                                }
                            });
                            hd2.animate().translationY(acabadeagregar.getHeight() * -1).setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    hd2.setTranslationY(0);
                                }
                            });
                        }
                    }
                }, 5000);

            } else {
                // No pending value, so the banner stays hidden.
                LinearLayout acabadeagregar = (LinearLayout) rootView.findViewById(R.id.add_otro_eq);
                acabadeagregar.setVisibility(View.GONE);
            }





        }

        /**
         * Runs when the watchdog cancels the task: it shows the same no-connection panel as a
         * failure plus a toast, and releases loading.
         */
        @Override
        protected void onCancelled() {
            pDialog.dismiss();
            LinearLayout err = (LinearLayout) rootView.findViewById(R.id.sinconexion);
            err.setVisibility(View.VISIBLE);
            ScrollView sv = (ScrollView) rootView.findViewById(R.id.cnt_dashboard);
            sv.setVisibility(View.GONE);
            Toast.makeText(getActivity(), "Error de Conexion", Toast.LENGTH_SHORT).show();
            loading = false;
            super.onCancelled();
        }
    }


    /**
     * Passes the summary, detail and priority of the tapped notice to DialogAlerta.
     */
    private void clickAviso(Aviso a) {

        DialogAlerta alerta = new DialogAlerta();
        alerta.showDialogNew(getActivity(), a.getResumen(), a.getAviso(), a.getPrioridad());
    }

    /**
     * Builds a 300 ms slide from one own height above to the resting position. The caller receives
     * the single TranslateAnimation, and its listener methods do nothing.
     */
    public Animation setLayoutAnim_slidedown() {

        AnimationSet set = new AnimationSet(true);

        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(300);




        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {


            }
        });
        set.addAnimation(animation);

        LayoutAnimationController controller = new LayoutAnimationController(
                set, 0.25f);
        return animation;
    }

    /**
     * Downloads the team crest after a refresh, stores it in private storage, then starts the
     * dashboard load if the fragment is still attached.
     */
    private class DownloadImage extends AsyncTask<String, Void,Bitmap> {

        ProgressDialog pDialog;
        /**
         * Set on a 404; the body stream then throws, so the catch below substitutes the
         * placeholder image.
         */
        Boolean err404 = false;

        @Override
        protected void onPreExecute() {

            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Actualizando imagen...");
            pDialog.show();
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            try {
                URL url = new URL(urldisplay);
                HttpURLConnection connection = (HttpURLConnection) url
                        .openConnection();
                connection.setDoInput(true);
                connection.connect();
                // HttpURLConnection.getInputStream throws for 4xx and 5xx responses, so those
                // never reach decodeStream.
                if (connection.getResponseCode() == 404)
                    err404 = true;
                InputStream input = connection.getInputStream();
                // decodeStream returns null when the bytes are not a decodable image, and that
                // null reaches onPostExecute.
                mIcon11 = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();
            } catch (Exception e) {
                Ou.t("ErrorImgDl","nope");
                e.printStackTrace();
                try {
                    // Any failure is replaced with the placeholder icon, so a failed download
                    // still saves an image.
                    mIcon11 = BitmapFactory.decodeResource(getResources(),
                            R.drawable.browse_no_icon);
                } catch (Exception e2) {
                    Ou.t("secondimage","nopenope");
                    e2.printStackTrace();
                }
            }
            return mIcon11;
        }

        protected void onPostExecute(Bitmap result) {
            // This dialog can be cancelled with Back, and the screen then left before the crest arrives.
            if (getActivity() == null) return;

            pDialog.dismiss();
            if (result!=null) {
                // Saved as pic_<token>_<id>.jpg, the same name the else branch deletes.
                String imgName = "pic_"+clave+"_"+eID+".jpg";
                String path = saveToInternalSorage(result,imgName);
            } else {
                Ou.t("saveImgFail",eID+"");
                // getDir("images") creates app_images under the app data directory, which is
                // getFilesDir().getParent(), so this is the file saveToInternalSorage writes.
                File f=new File(getActivity().getApplicationContext().getFilesDir().getParent() + "/app_images", "pic_"+clave+"_"+eID+".jpg");
                Boolean deleted = f.delete();
            }
            // The dashboard load follows whatever happened to the image.
            DashboardAsync daa = new DashboardAsync();
            daa.execute("https://api.league-app.example/dashboard.json.asp?tkn=" + clave + "&eid=" + eID);
        }
    }

    /**
     * Writes the bitmap as PNG into the private directory "images" and returns that directory's
     * path, not the file path. Write errors are only printed, and the path is still returned.
     */
    private String saveToInternalSorage(Bitmap bitmapImage,String picname){
        ContextWrapper cw = new ContextWrapper(getActivity().getApplicationContext());
        File directory = cw.getDir("images", Context.MODE_PRIVATE);
        Ou.t("img save loc",directory.getAbsolutePath());
        Ou.t("img save nme",picname);
        File mypath=new File(directory,picname);

        FileOutputStream fos = null;
        try {

            fos = new FileOutputStream(mypath);

            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return directory.getAbsolutePath();
    }

    @Override
    public void onDestroyView() {
        // Closes the source opened in onCreateView; a recreated view opens a new one.
        datasource.close();
        super.onDestroyView();
    }
}
