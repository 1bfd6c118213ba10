/*
 * Runs the launch screen: it reads saved preferences, starts background network tasks, and then
 * opens the next screen. onCreate may start three chains. firebaseUpdate sends the push token. If
 * isPremium is set, CheckIfAd, DownloadImage and saveToInternalSorage fetch an ad. If a refresh is
 * forced and teams are stored, conn_check, updateTeams and teamUpdater refresh the teams. A timer
 * thread waits a minimum time, then polls the shared ready and adready flags every 500 ms before
 * calling nextActivity. onPause finishes the activity, and each waiting loop and callback checks
 * isFinishing so it stops once that happens.
 */
package dramevio.mx.dramevio.activities;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.classes.Equipo;
import dramevio.mx.dramevio.db.EquiposDataSource;
import dramevio.mx.dramevio.extras.Ou;
import dramevio.mx.dramevio.extras.URLParams;

public class Splash extends Activity {

    public Splash() {}

    /**
     * While true, onCreate starts the ad check and the timer also waits for adready, not only
     * ready.
     */
    boolean isPremium = true;

    int idAct;
    /**
     * tkn comes from the "clave_act" preference. dts becomes a path segment of the ad image URL.
     */
    String tkn, dts, uuid;
    /**
     * Version code saved by the last launch that reached navigation. It is 0 on a first run.
     */
    int lastversion;
    EquiposDataSource datasource;
    List<Equipo> equipos;
    /**
     * Connection and socket timeouts in milliseconds, used only by teamUpdater's HttpClient.
     */
    int connTO = 5000;
    int resTO = 5000;
    /**
     * A stored version below this forces a team refresh. For example, a first run reads
     * lastversion 0, and 0 < 34 sets forceupdate.
     */
    int lowest_integrity_version=34;

    /**
     * ready is set when no refresh is needed or when teamUpdater stores every team. adready is set
     * when there is no ad or after the image save attempt. Background tasks write both and the
     * timer thread reads them.
     */
    boolean ready = false, forceupdate = false, adready = false;

    TextView tv;
    int ad_duration = 0;
    /**
     * These are filled by CheckIfAd and passed to the ad screen. An empty ad_img means
     * nextActivity skips the ad.
     */
    String ad_img="", ad_msg = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_splash);
        tv = (TextView)findViewById(R.id.tvSplash);
        tv.setText("Iniciando...");
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext());
        idAct = sharedPreferences.getInt("activo", 0);
        tkn = sharedPreferences.getString("clave_act", "");
        dts = sharedPreferences.getString("dts", "");
        // The default of 1 means the first launch waits 3000 ms instead of 1500.
        final int launches = sharedPreferences.getInt("launches", 1);
        uuid = sharedPreferences.getString("uuid", "");
        lastversion = sharedPreferences.getInt("int_ver",0);
        Ou.t("fire", sharedPreferences.getString("fire", "NOPE"));
        firebaseUpdate fbu = new firebaseUpdate();
        // The argument order is tkn, uuid, fire. The uuid field was read before it is generated
        // below, so on a first run it is empty and the task returns false without a request.
        fbu.execute(tkn, uuid, sharedPreferences.getString("fire", ""));
        datasource = new EquiposDataSource(getApplicationContext());
        datasource.open();
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("launches",  launches + 1);
        // An ID is stored from ANDROID_ID only when none is saved yet. The uuid field keeps its
        // empty value for the rest of this launch.
        if(uuid.isEmpty()){
            editor.putString("uuid", Settings.Secure.getString( getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID));
            Ou.t("put uuid", "splash");
        }
        editor.apply();
        if(lastversion<lowest_integrity_version){
            forceupdate = true;
        }
        // teamUpdater sets this flag when a push registration was rejected, so the next launch
        // refreshes again.
        if(sharedPreferences.getBoolean("equipossinfirebase", false)){
            forceupdate = true;
        }
        Ou.t("link", "premium " + isPremium);
        if(isPremium){
            CheckIfAd cia = new CheckIfAd();
            cia.execute("https://api.teamsapp.example/getads.json.asp?tkn=" + tkn);
            Ou.t("link", "https://api.teamsapp.example/getads.json.asp?tkn=" + tkn);
        }
        // With no stored teams nothing is refreshed, even when forced, so ready is set at once.
        if(forceupdate && datasource.getAllEquipos().size()>0){
            checkconn();
        }
        else {
            ready = true;
        }

        // The timer gives the splash a minimum display time and then blocks navigation until the
        // background chains report completion.
        Thread timer = new Thread(){
            public void run(){
                try{
                    if(launches==1){
                        sleep(3000);
                    }
                    else {
                        sleep(1500);
                    }
                    // If CheckIfAd or the image save never completes, adready stays false, and
                    // this loop only ends when the activity is finishing.
                    if(isPremium) {
                        while ((!ready || !adready) && !isFinishing())
                            sleep(500);
                    }
                    else {
                        while (!ready && !isFinishing())
                            sleep(500);
                    }
                }
                catch (InterruptedException ex){
                    ex.printStackTrace();
                }finally{
                    // If the activity is finishing, for example after onPause called finish, the
                    // version is not saved and no screen is opened.
                    if (!isFinishing()) {
                        try {
                            PackageInfo pInfo = Splash.this.getPackageManager().getPackageInfo(Splash.this.getPackageName(), 0);
                            int iVersion = pInfo.versionCode;
                            // Saving the current version code means the next launch skips the
                            // forced refresh, unless equipossinfirebase is set or the version is
                            // still below lowest_integrity_version.
                            editor.putInt("int_ver",  iVersion);
                            editor.apply();
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        nextActivity();
                    }
                }
            }
        };
        timer.start();
    }
    /**
     * Picks the next screen by intent action. idAct 0 means no active team, so the add-first-team
     * screen opens. Otherwise the ad screen opens when ad_img is non-empty, and the main screen
     * opens when it is empty. An activity log is posted only when a token is stored.
     */
    private void nextActivity(){
        Intent i;
        if(idAct != 0){
            if(!ad_img.isEmpty()){
                i = new Intent("dramevio.mx.dramevio.AD");
                i.putExtra("txt", ad_msg);
                i.putExtra("img", ad_img);
                i.putExtra("time", ad_duration);
                Ou.t("intent", "ad");
            }
            else {
                i = new Intent("dramevio.mx.dramevio.MYACTIVITY");
                Ou.t("intent", "my");
            }
            if(!tkn.equals("")){
                postcnt();
            }
        }
        else {
            i = new Intent("dramevio.mx.dramevio.AGREGAPRIMEREQUIPO");
            Ou.t("intent", "first");
        }
        startActivity(i);
    }
    /**
     * POSTs tkn, uuid and fire as URL query parameters with no body. Returns true only on HTTP
     * 200. An empty or null uuid or fire skips the request, but the token is not checked.
     */
    public class firebaseUpdate extends AsyncTask<String, Void, Boolean>{
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                if (strings[1] == null || strings[1].isEmpty() || strings[2] == null || strings[2].isEmpty())
                    return false;
                String link = "https://api.teamsapp.example/push_notifications_update.asp";
                URLParams params = new URLParams();
                params.addPair("tkn", strings[0]);
                params.addPair("uuid", strings[1]);
                params.addPair("fire", strings[2]);
                link += params.returnParams();
                URL url = new URL(link);
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                conn.setRequestMethod("POST");
                conn.connect();
                if(conn.getResponseCode()==HttpURLConnection.HTTP_OK){

                    return true;
                }
                else{
                    Ou.e("updatefirebase", "response " + conn.getResponseCode());
                    return false;
                }
            } catch (IOException e) {
                Ou.e("updatefirebase", "exception");
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if(aBoolean){
                Ou.t("firebase", "tkn updated");
            }
            else {
                Ou.e("firebase", "error tkn update");
            }
        }
    }
    /**
     * Finishing on every pause makes the timer and the retry loops stop instead of opening a
     * screen later.
     */
    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }
    /**
     * Downloads the ad bitmap from the given URL. Any exception yields null. onPostExecute runs on
     * the UI thread and passes the result to saveToInternalSorage, which sets adready.
     */
    private class DownloadImage extends AsyncTask<String, Void, Bitmap> {
        public DownloadImage(){

        }
        @Override
        protected void onPreExecute(){
            Ou.t("dlimg", "entra");
        }
        @Override
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap dlimg = null;
            try {
                Ou.t("url", urldisplay);
                URL url = new URL(urldisplay);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                dlimg = BitmapFactory.decodeStream(input);
            } catch (Exception e) {
                Ou.t("ErrorImgDl", "nope");
                e.printStackTrace();
            }
            return dlimg;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            saveToInternalSorage(result);
        }
    }
    /**
     * Fetches the ad description. The whole body is read as ISO-8859-1 text. A non-empty JSON
     * object with "time", "img" and "txt" sets the ad fields and returns true. A non-200 status,
     * an empty object or any exception returns false.
     */
    private class CheckIfAd extends AsyncTask<String, Void, Boolean>  {
        HttpURLConnection urlConnection;

        @Override
        protected Boolean doInBackground(String... params) {
            StringBuilder result = new StringBuilder();
            try {
                URL url = new URL(params[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                if(urlConnection.getResponseCode()==HttpURLConnection.HTTP_OK){
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in,"ISO8859-1"));

                    String line = null;
                    while ((line = reader.readLine()) != null)
                    {
                        result.append(line);
                    }
                    String response = result.toString();
                    Ou.t("checkifad", response);
                    try {
                        JSONObject jObj = new JSONObject(response);
                        int jLen = jObj.length();
                        if (jLen > 0) {
                            // Fields are set one by one, so a missing key leaves the earlier ones
                            // set. For example, with "time" present and "img" missing, ad_duration
                            // changes, ad_img stays empty, and the JSONException path returns
                            // false.
                            ad_duration = jObj.getInt("time");
                            ad_img = jObj.getString("img");
                            ad_msg = jObj.getString("txt");
                            return true;
                        }
                    }
                    catch (JSONException jex){
                        jex.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                urlConnection.disconnect();
            }
            Ou.e("has no", "ad");
            return false;
        }

        /**
         * When there is an ad, adready is left for saveToInternalSorage to set after the download.
         * Otherwise the timer is released here.
         */
        @Override
        protected void onPostExecute(Boolean hasad){
            if(hasad) {
                DownloadImage dlImage = new DownloadImage();
                // The image URL is built from the stored dts and the file name returned by the ad
                // service.
                dlImage.execute("http://api.teamsapp.example/img/" + dts + "/banners/" + ad_img);
            }
            else {
                adready = true;
            }
            super.onPostExecute(hasad);
        }
    }
    /**
     * Fire-and-forget: the logger result is not read anywhere.
     */
    protected void postcnt(){
        logger logs = new logger();
        logs.execute();
    }
    /**
     * Opens a connection to the activity log endpoint with tkn, tso=1 and ta=2 as query
     * parameters. It returns true only on HTTP 200.
     */
    public class logger extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                URLParams params = new URLParams();
                params.addPair("tkn", tkn).addPair("tso", "1").addPair("ta", "2");
                String surl = "https://api.teamsapp.example/log.activity.asp" + params.returnParams();
                Ou.t("surl", surl);
                URL url = new URL(surl);
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                if(conn.getResponseCode()==HttpURLConnection.HTTP_OK){
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }
    }
    protected void checkconn(){
        conn_check c = new conn_check();
        c.execute();
    }
    /**
     * Probes connectivity with a request to the log endpoint. Only HTTP 200 counts as online, and
     * any other status or an IOException counts as offline.
     */
    public class conn_check extends AsyncTask<Void, Void, Boolean>{
        @Override
        protected void onPreExecute(){
            // onPreExecute already runs on the UI thread, so the status text changes before the
            // probe starts.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tv.setText("Conectando...");
                }
            });
        }
        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                URL url = new URL("http://api.teamsapp.example/log.activity.asp");
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            updateTeams(aBoolean);
        }
    }
    /**
     * Reloads the stored teams into equipos so teamUpdater sees the current list. When online it
     * starts the updater. When offline it schedules another probe, and the retries have no limit.
     */
    protected void updateTeams(boolean internet){
        if (isFinishing())
            return;
        // Returns early if the activity is finishing, so a pending retry does not touch a
        // datasource that onDestroy may have closed.
        equipos = datasource.getAllEquipos();
        if(internet) {
            Ou.entra(1);
            teamUpdater tu = new teamUpdater();
            tu.execute();
        }
        else{
            Ou.entra(2);
            // No connection yet: retry the check shortly
            Thread timer = new Thread() {
                @Override
                public void run() {
                    try {
                        sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        checkconn();
                    }
                }
            };
            timer.start();
        }
    }
    /**
     * Writes the ad bitmap as a PNG, under the name ad_img, into the app-private "images"
     * directory. It returns that directory path. adready is set in finally, so the timer is
     * released whether the write succeeds or fails.
     */
    private String saveToInternalSorage(Bitmap bitmapImage){
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("images", Context.MODE_PRIVATE);
        Ou.t("img save loc", directory.getAbsolutePath());
        Ou.t("img save nme", ad_img);
        File mypath = new File(directory, ad_img);
        Ou.t("path", mypath.getPath());
        FileOutputStream fos = null;
        try {
            // The separator is appended so a sibling such as "images2" cannot pass the prefix
            // test. For example, a name of "../x.png" resolves outside base, so ad_img is cleared
            // and nextActivity skips the ad screen.
            String base = directory.getCanonicalPath() + File.separator;
            if (!mypath.getCanonicalPath().startsWith(base)) {
                ad_img = "";
                throw new IOException("Image name outside images directory");
            }
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            adready = true;
        }
        return directory.getAbsolutePath();
    }
    /**
     * For each stored team in order, it requests fresh details, queues an updated Equipo when
     * "Estatus" is 1, and re-registers push notifications for that team. It returns false on a
     * non-200 team response or on a JSON or IO error. It returns true early when a push
     * registration is rejected, and true again after the last team.
     */
    public class teamUpdater extends AsyncTask<Void, String, Boolean>{

        /**
         * Collects refreshed teams. They are written to the database only in onPostExecute, on the
         * UI thread.
         */
        List<Equipo> nuevos;
        public teamUpdater(){
            nuevos = new ArrayList<>();

        }
        int status;
        /**
         * This initializer runs when the task is constructed in updateTeams, before any background
         * work starts.
         */
        final SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        @Override
        protected void onPreExecute(){

        }
        @Override
        protected Boolean doInBackground(Void... voids) {
            for(Equipo equipo: equipos){
                // The text is 1-based. For three teams, the second one shows "Actualizando equipo
                // 2 de 3".
                publishProgress("Actualizando equipo " + (equipos.indexOf(equipo) + 1) + " de " + equipos.size());
                try {
                    HttpParams httpParams = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(httpParams, connTO);
                    HttpConnectionParams.setSoTimeout(httpParams, resTO);
                    HttpClient client = new DefaultHttpClient(httpParams);
                    // The request carries the team's clave and eID in the URL, and both timeouts
                    // apply through httpParams.
                    HttpPost post = new HttpPost("https://api.teamsapp.example/get.json.asp?tr=6&tkn=" + equipo.getClave() + "&eid=" + equipo.geteID());
                    HttpResponse response = client.execute(post);
                    status = response.getStatusLine().getStatusCode();
                    if (status == HttpURLConnection.HTTP_OK) {
                        Equipo eq = new Equipo();
                        HttpEntity entity = response.getEntity();
                        String data = EntityUtils.toString(entity);
                        JSONObject jObj = new JSONObject(data);
                        // The id and key are copied from the stored team, so updateEquipo can
                        // match the row. All other fields come from the response.
                        eq.seteID(equipo.geteID());
                        eq.setClave(equipo.getClave());
                        // When "Estatus" is not 1 the team is not queued and keeps its stored
                        // data, but its push registration below is still sent.
                        if (jObj.getInt("Estatus")==1){
                            eq.setNombre(jObj.getString("nomEquipo"));
                            eq.setDts(jObj.getString("dts"));
                            eq.setClub(jObj.getString("nombre"));
                            eq.setClubURL(jObj.getString("url-liga"));
                            eq.setGrupo(jObj.getString("nomGrupo"));
                            eq.setDiv(jObj.getString("nomDivision"));
                            eq.setDivID(jObj.getInt("divisionid"));
                            eq.setTor(jObj.getString("nomTorneo"));
                            eq.setTorID(jObj.getInt("torneoid"));
                            eq.setIdDeporte(jObj.getString("tipo-deporte"));
                            eq.setNomDeporte(jObj.getString("nombre-deporte"));
                            eq.setMenu(jObj.getString("menu-opciones"));
                            nuevos.add(eq);
                        }
                        String link = "https://api.teamsapp.example/push_notifications_new.asp?tkn=" + equipo.getClave() + "&eid=" + equipo.geteID()
                                + "&uuid=" + sharedPreferences.getString("uuid", "") + "&fire=" + sharedPreferences.getString("fire", "") + "&tso=1";
                        // Each notification preference defaults to "1" when it has never been set.
                        link += "&pn1=" + sharedPreferences.getString("pn1", "1") + "&pn2=" + sharedPreferences.getString("pn2", "1")
                                + "&pn3=" + sharedPreferences.getString("pn3", "1")
                                + "&pn4=" + sharedPreferences.getString("pn4", "1");
                        Ou.t("url", link);
                        URL url = new URL(link);
                        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                        conn.setRequestMethod("POST");
                        conn.connect();
                        // Either 201 or 200 clears the equipossinfirebase flag.
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_CREATED || conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            SharedPreferences.Editor ed = sharedPreferences.edit();
                            ed.putBoolean("equipossinfirebase", false);
                            ed.apply();
                        } else {
                            Ou.t("agregafirebase", "response " + conn.getResponseCode() + " " + conn.getResponseMessage());
                            SharedPreferences.Editor ed = sharedPreferences.edit();
                            ed.putBoolean("equipossinfirebase", true);
                            ed.apply();
                            // Returning true stops the loop, so later teams are not refreshed this
                            // time. The teams already queued are still saved, and the flag forces
                            // another refresh on the next launch.
                            return true;
                        }
                    }
                    else {
                        return false;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    return false;
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            return true;
        }
        /**
         * Saves each queued team and stops at the first failed update. Full success saves the
         * version code and sets ready. Any failure shows a message and restarts the probe, which
         * restarts the whole update.
         */
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (isFinishing())
                return;
            if(aBoolean) {
                boolean works = true;
                for (Equipo eqNuevo : nuevos) {
                    if (datasource.updateEquipo(eqNuevo)) {
                        // When the active team's data changes, its menu options are also saved as
                        // "menu_act".
                        if (eqNuevo.geteID() == idAct) {
                            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            final SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("menu_act", eqNuevo.getMenu());
                            editor.apply();
                        }
                    }
                    else {
                        works = false;
                        break;
                    }
                }
                if(works) {
                    final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    final SharedPreferences.Editor editor = sharedPreferences.edit();
                    int iVersion = 0;
                    try {
                        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

                        iVersion = pInfo.versionCode;

                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    // If the package lookup fails, 0 is stored, and 0 is below
                    // lowest_integrity_version, so the next launch forces a refresh again.
                    editor.putInt("int_ver",  iVersion);
                    editor.apply();
                    Toast.makeText(Splash.this, "Equipos actualizados correctamente :)", Toast.LENGTH_LONG).show();
                    ready = true;
                }
                else {
                    Toast.makeText(Splash.this, "Error consiguiendo información de equipos, por favor intenta otra vez.", Toast.LENGTH_LONG).show();
                    // ready stays false, so the timer keeps waiting while the probe and update run
                    // again.
                    checkconn();
                }
            }
            else {
                Toast.makeText(Splash.this, "Error de conexión, por favor intenta otra vez.", Toast.LENGTH_LONG).show();
                checkconn();
            }
        }
        /**
         * Shows progress such as "Actualizando equipo 1 de 2". onProgressUpdate is already on the
         * UI thread, so the text is posted there directly.
         */
        @Override
        protected void onProgressUpdate(final String... values) {
            super.onProgressUpdate(values);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tv.setText(values[0]);
                }
            });
        }
    }
    /**
     * Closing here is why updateTeams and teamUpdater.onPostExecute check isFinishing before
     * touching the datasource.
     */
    @Override
    protected void onDestroy() {
        datasource.close();
        super.onDestroy();
    }
}
