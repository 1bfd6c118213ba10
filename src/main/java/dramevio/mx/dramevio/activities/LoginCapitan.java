/*
 * Captain sign-in screen that either resumes a saved session or logs in and then copies the
 * captain's teams into the local database. On creation a stored auth token sends control to
 * AuthCheck, which asks the server to validate it and shows the welcome panel or the login form. A
 * login runs TryLogin, which stores the new token and fills equipos with team ids. Those ids are
 * then handled one at a time through the chain addEquipo → DownloadImage → guardarEquipo → next
 * addEquipo until the list is empty, and then initWelcome runs. The background tasks write
 * activity fields (nombre, hasCxC, equipos, mustChangeTeam) that later steps read, so the tasks
 * must run in that chained order.
 */
package dramevio.mx.dramevio.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.classes.Equipo;
import dramevio.mx.dramevio.db.EquiposDataSource;
import dramevio.mx.dramevio.extras.EquipoActivo;
import dramevio.mx.dramevio.extras.Ou;
import dramevio.mx.dramevio.extras.URLParams;

public class LoginCapitan extends AppCompatActivity {
    EditText username;
    EditText password;
    LinearLayout lllogin;
    LinearLayout llwelcome;
    TextView welcome;
    Button loginBtn;
    Button logoutBtn;
    Button rosterBtn;
    Button saldoBtn;
    SharedPreferences sharedPreferences;

    EquiposDataSource datasource;
    /**
     * First team id of the login response, or 0. initWelcome uses it as the fallback active team
     * when mustChangeTeam is still set after syncing.
     */
    int equipoemergencia;
    /**
     * Read from pref_act_clave. It is sent as the tkn query value on every request here and stored
     * as the clave of each synced Equipo.
     */
    String tkn;
    String nombre;
    /**
     * Value of permissions.saldo from the server. Only 1 shows the saldo button; any other value
     * hides it.
     */
    int hasCxC;
    /**
     * Active team id saved in preferences when the screen opened, or 0. After login it is checked
     * against the captain's team list.
     */
    int eqAct;

    // Team ids still to sync; processed from the end of the list
    ArrayList<Integer> equipos;
    /**
     * Set after login when eqAct is not among the captain's teams. The first team saved by
     * guardarEquipo becomes active and clears it; otherwise initWelcome switches to
     * equipoemergencia.
     */
    boolean mustChangeTeam;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_login_capitanes);
        setTitle("Capitanes");

        // Must exist before TryLogin appends ids to it from its background work.
        equipos = new ArrayList<>();

        datasource = new EquiposDataSource(getApplicationContext());
        // Opened here and again in onResume, and closed in onDestroy, so the inner tasks can use
        // it for the life of the screen.
        datasource.open();

        username = (EditText) findViewById(R.id.logincap_et_usr);
        password = (EditText) findViewById(R.id.logincap_et_pass);

        lllogin = (LinearLayout) findViewById(R.id.logincap_ll_login);
        llwelcome = (LinearLayout) findViewById(R.id.logincap_ll_welcome);

        loginBtn = (Button) findViewById(R.id.logincap_btn_ok);
        logoutBtn = (Button) findViewById(R.id.logincap_btn_logout);
        rosterBtn = (Button) findViewById(R.id.logincap_btn_roster);
        saldoBtn = (Button) findViewById(R.id.logincap_btn_saldo);

        welcome = (TextView) findViewById(R.id.logincap_tv_welcome);

        // Both panels stay hidden while AuthCheck runs; initWelcome or initLoginFields later shows
        // exactly one of them.
        lllogin.setVisibility(View.GONE);
        llwelcome.setVisibility(View.GONE);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // An empty value means no saved session, which leads straight to the login form below.
        final String atkn = sharedPreferences.getString(getString(R.string.pref_auth_tkn),"");
        tkn = sharedPreferences.getString(getString(R.string.pref_act_clave), "");
        // Defaults to 0 when no team has been made active yet.
        final int eid = sharedPreferences.getInt(getString(R.string.pref_act_eid), 0);

        eqAct = eid;
        mustChangeTeam = false;
        equipoemergencia = 0;

        // Pre-fills the username saved by the last successful login.
        if (!sharedPreferences.getString(getString(R.string.pref_last_captain),"").isEmpty()) {
            username.setText(sharedPreferences.getString(getString(R.string.pref_last_captain),""));
        }

        if (!atkn.isEmpty()) {
            checkForToken(eid, atkn);
        } else {
            initLoginFields();
        }

        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;

                // Pressing Done on the password field hides the keyboard and then submits just
                // like the login button. The focus check is there because the window token is read
                // from the focused view.
                if (getCurrentFocus() != null && actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    login(loginBtn);
                    handled = true;
                }

                return handled;
            }
        });
    }

    private void checkForToken(int eid, String atkn) {
        new AuthCheck(eid,atkn).execute();
    }

    /**
     * Clearing the saved token makes the next onCreate show the login form. logout reuses this
     * method, so logging out only changes local state and makes no server call.
     */
    private void initLoginFields() {
        lllogin.setVisibility(View.VISIBLE);
        llwelcome.setVisibility(View.GONE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(getString(R.string.pref_auth_tkn),"");
        editor.apply();
    }

    private void initWelcome(String nombre) {
        welcome.setText("¡Hola "+nombre+"!");
        llwelcome.setVisibility(View.VISIBLE);
        lllogin.setVisibility(View.GONE);

        // Fallback for a sync that made no team active. Example: eqAct=7 and equipos=[3,5], with
        // both teams already stored. addEquipo returns null for each, guardarEquipo never runs,
        // mustChangeTeam stays true, and team 3 becomes active here.
        if (mustChangeTeam && equipoemergencia!=0) {
            EquipoActivo.cambiar(getApplicationContext(), datasource.getEquipo(equipoemergencia), false, false);
        }

        rosterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToMyActivity("roster");
            }
        });

        // Listeners are set on every call. The saldo button is only wired when the permission
        // equals 1.
        if (hasCxC == 1) {
            saldoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToMyActivity("saldo");
                }
            });
        } else {
            saldoBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Finishes any running MyActivity instance held in its static field, so a fresh one opens on
     * the fragment named by openFrag. This screen is then closed.
     */
    private void goToMyActivity(String frag) {
        if (MyActivity.fa != null) {
            MyActivity.fa.finish();
        }
        Intent me = new Intent("dramevio.mx.dramevio.MYACTIVITY");
        me.putExtra("openFrag", frag);
        startActivity(me);
        finish();
    }

    /**
     * Takes a View so it matches a click-handler signature; the Done key path passes loginBtn.
     */
    public void login(View v) {
        new TryLogin(username.getText().toString(),password.getText().toString()).execute();
    }

    public void logout(View v) {
        initLoginFields();
        Toast.makeText(this,"Hasta luego!",Toast.LENGTH_SHORT).show();
    }

    /**
     * Writes the bitmap as a PNG at full quality into the app-private "images" directory. It
     * returns the directory path rather than the file path, or "" when the bitmap is null. Write
     * failures are only printed, and the path is still returned.
     */
    private String saveToInternalSorage(Bitmap bitmapImage, String imgName){
        String rett = "";

        if (bitmapImage == null) {

        } else {
            ContextWrapper cw = new ContextWrapper(getApplicationContext());
            File directory = cw.getDir("images", Context.MODE_PRIVATE);
            Ou.f("img save loc"+directory.getAbsolutePath());
            Ou.f("img save nme"+imgName);

            File mypath = new File(directory, imgName);
            Ou.f("path"+mypath.getPath());

            try (FileOutputStream fos = new FileOutputStream(mypath)) {
                // Use the compress method on the BitMap object to write image to the OutputStream
                bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } catch (Exception e) {
                e.printStackTrace();
            }
            rett = directory.getAbsolutePath();
        }

        return rett;
    }

    /**
     * A non-null result from createEquipo means the team was stored. Only then does it become
     * active (once, because the flag is cleared) and do the initFirebase and logger requests fire
     * without waiting for them. imgLoc is only logged.
     */
    protected void guardarEquipo(Equipo eq, String imgLoc) {
        Ou.f("equipo guardado imagen: "+imgLoc);

        if (eq != null) {
            if (datasource.createEquipo(eq) != null) {
                if (mustChangeTeam) {
                    EquipoActivo.cambiar(getApplicationContext(), eq, true, false);
                    mustChangeTeam = false;
                }
                new initFirebase(eq.geteID()).execute();
                new logger().execute();
            }
        }
        // Continues the sync chain: with ids left, the next addEquipo starts; with none left, the
        // device vibrates briefly and the welcome panel opens.
        if (equipos.isEmpty()) {
            Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            v.vibrate(100);
            initWelcome(nombre);
        } else {
            new addEquipo().execute();
        }
    }

    @Override
    protected void onResume() {
        // Reopens the data source after the screen comes back to the foreground.
        datasource.open();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        datasource.close();
        super.onDestroy();
    }

    /**
     * Sends a single GET with the activity token. It has no onPostExecute, so its result is only
     * logged.
     */
    public class logger extends AsyncTask<Void,Void,Boolean> {
        @Override
        protected Boolean doInBackground(Void... strings) {
            try {
                URL url = new URL("https://api.league-service.example/log.activity.asp?tkn="+tkn+"&tso=1&ta=0");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                int code = conn.getResponseCode();
                conn.disconnect();

                if (code == HttpURLConnection.HTTP_OK) {
                    Ou.t("logger", "OK");
                    return true;
                }
                Ou.t("logger", "FAILED");
            } catch (IOException e) {
                e.printStackTrace();
            }

            return false;
        }
    }

    /**
     * Fetches a team's picture from a path built from its dts and eID. Any failure leaves the
     * bitmap null, but onPostExecute still calls guardarEquipo, so the chain goes on.
     */
    private class DownloadImage extends AsyncTask<Void, Void , Bitmap> {
        ProgressDialog pDialog;
        Equipo eq;

        DownloadImage(Equipo eq) {
            this.eq = eq;
        }

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(LoginCapitan.this);
            pDialog.setMessage("Sincronizando equipos...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            Bitmap bitmap = null;
            try {
                URL url = new URL("http://api.league-service.example/img/" + eq.getDts() + "/equipos/eq_es_" + eq.geteID() + ".jpg");
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoInput(true);
                urlConnection.connect();
                InputStream input = urlConnection.getInputStream();
                bitmap = BitmapFactory.decodeStream(input);
                input.close();
                urlConnection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            pDialog.dismiss();
            // The file name joins clave and eID; for example, eID 42 gives "pic_<clave>_42.jpg".
            guardarEquipo(eq, saveToInternalSorage(bitmap,"pic_"+eq.getClave()+"_"+eq.geteID()+".jpg"));
        }
    }

    /**
     * Handles the last id in equipos. Every caller starts it only when the list is not empty,
     * which onPreExecute and doInBackground rely on when they read the last element.
     */
    private class addEquipo extends AsyncTask<Void, Void, Equipo> {
        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            Ou.f("addequipo preexecute");
            Ou.f("equipos length "+equipos.size());
            Ou.f("last equipo "+String.valueOf(equipos.get(equipos.size()-1)));
            pDialog = new ProgressDialog(LoginCapitan.this);
            pDialog.setMessage("Sincronizando equipos...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Equipo doInBackground(Void... voids) {
            // Reads the id without removing it; onPostExecute removes it on the UI thread.
            int equipoid = equipos.get(equipos.size()-1);
            // Teams already in the local database are skipped, and the task returns null for them.
            if (datasource.getEquipo(equipoid) == null) {
                try {
                    URL url = new URL("https://api.league-service.example/get.json.asp?tr=6&tkn=" + tkn + "&eid=" + equipoid);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        StringBuilder result = new StringBuilder();
                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "ISO8859-1"));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();
                        urlConnection.disconnect();
                        String response = result.toString();
                        try {
                            JSONObject jObj = new JSONObject(response);
                            if (jObj.length() > 0) {
                                // Only Estatus 1 counts as a valid team. A missing key throws
                                // JSONException, so the result is null and the team is skipped.
                                if (jObj.getInt("Estatus") == 1) {
                                    Equipo equipo = new Equipo();
                                    equipo.seteID(equipoid);
                                    // The team is tagged with the activity token as its clave.
                                    equipo.setClave(tkn);
                                    equipo.setNombre(jObj.getString("nomEquipo"));
                                    equipo.setDts(jObj.getString("dts"));
                                    equipo.setClub(jObj.getString("nombre"));
                                    equipo.setClubURL(jObj.getString("url-liga"));
                                    equipo.setGrupo(jObj.getString("nomGrupo"));
                                    equipo.setDiv(jObj.getString("nomDivision"));
                                    equipo.setDivID(jObj.getInt("divisionid"));
                                    equipo.setTor(jObj.getString("nomTorneo"));
                                    equipo.setTorID(jObj.getInt("torneoid"));
                                    equipo.setIdDeporte(jObj.getString("tipo-deporte"));
                                    equipo.setNomDeporte(jObj.getString("nombre-deporte"));
                                    equipo.setMenu(jObj.getString("menu-opciones"));

                                    return equipo;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Equipo equipo) {
            pDialog.dismiss();
            // The last id is removed whatever the outcome, so each task shortens the list by one
            // and the chain ends. For example, with [3,5,9] the ids are handled in the order 9, 5,
            // 3.
            equipos.remove(equipos.size()-1);
            // A fetched team continues through DownloadImage and guardarEquipo. A skipped team
            // moves straight to the next id or to the welcome panel, without the vibration that
            // guardarEquipo adds.
            if (equipo != null) {
                Ou.f("step 1 equipo agregado "+equipo.geteID());
                new DownloadImage(equipo).execute();
            } else {
                if (!equipos.isEmpty()) {
                    new addEquipo().execute();
                } else {
                    initWelcome(nombre);
                }
            }
        }
    }

    /**
     * Sends the device id, the stored firebase id and the four notification preferences for one
     * team as URL parameters on a POST. The outcome is only logged.
     */
    private class initFirebase extends AsyncTask<Void, Void, Boolean> {
        int eid;

        initFirebase(int eid) {
            this.eid = eid;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                URLParams urlParams = new URLParams();
                urlParams.addPair("tkn",tkn);
                urlParams.addPair("eid",""+eid);
                urlParams.addPair("uuid",sharedPreferences.getString(getString(R.string.pref_uuid),""));
                urlParams.addPair("fire",sharedPreferences.getString(getString(R.string.pref_firebase_id), ""));
                urlParams.addPair("tso","1");
                // Each notification preference defaults to "1" when it was never set.
                urlParams.addPair("pn1",sharedPreferences.getString(getString(R.string.pref_notif_1), "1"));
                urlParams.addPair("pn2",sharedPreferences.getString(getString(R.string.pref_notif_2), "1"));
                urlParams.addPair("pn3",sharedPreferences.getString(getString(R.string.pref_notif_3), "1"));
                urlParams.addPair("pn4",sharedPreferences.getString(getString(R.string.pref_notif_4), "1"));

                String link = "https://api.league-service.example/push_notifications_new.asp"+urlParams.returnParams();
                Ou.t("url",link);

                URL url = new URL(link);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.connect();
                // Both 201 and 200 count as success; any other status returns false.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_CREATED ||
                        conn.getResponseCode() == HttpURLConnection.HTTP_OK)  {
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        Ou.t("agregafirebase","response "+conn.getResponseCode()+" "+conn.getResponseMessage());
                    }
                } else {
                    Ou.t("agregafirebase","response "+conn.getResponseCode()+" " +conn.getResponseMessage());
                    return false;
                }

            } catch (IOException e) {
                Ou.t("agregafirebase","exception");
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean) {
                Ou.t("firebase", "equipo agregado");
            } else {
                Ou.e("firebase", "error agregando equipo");
            }
        }
    }

    /**
     * Posts the typed credentials. On success it fills nombre, hasCxC and equipos and returns the
     * access token. Every failure returns "".
     */
    private class TryLogin extends AsyncTask<String, Void, String>  {
        ProgressDialog pDialog;
        HttpsURLConnection urlConnection;
        String user;
        String pass;
        String msg;

        TryLogin(String user, String pass) {
            this.user = user;
            this.pass = pass;
        }

        @Override
        protected void onPreExecute() {
            Ou.f("trylogin preexecute");
            pDialog = new ProgressDialog(LoginCapitan.this);
            pDialog.setMessage("Iniciando Sesión...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            StringBuilder result = new StringBuilder();

            try {
                URL url = new URL("https://console.league-service.example/api/v1/auth/auth.asp?tkn="+tkn+"&source=1");
                urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setRequestProperty ("Content-Type", "application/x-www-form-urlencoded");
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                OutputStream outputStream = urlConnection.getOutputStream();
                // Both values are URL-encoded in ISO8859-1 and sent as a form body.
                outputStream.write(("username="+URLEncoder.encode(user, "ISO8859-1")+"&password="+URLEncoder.encode(pass, "ISO8859-1")).getBytes("ISO8859-1"));
                outputStream.close();

                urlConnection.connect();

                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "ISO8859-1"));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    String response = result.toString();

                    Ou.t("response", "length "+response.length());

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // msg is set from any non-empty reply, including refusals, so
                        // onPostExecute can show the server's message.
                        if (jsonObject.length() > 0) {
                            msg = jsonObject.getString("message");
                            // Only code 0 is a successful login; any other code returns "" after
                            // msg is set.
                            if (jsonObject.getInt("code") == 0) {
                                nombre = jsonObject.getString("nombre");

                                hasCxC = jsonObject.getJSONObject("permissions").getInt("saldo");
                                Ou.t("hasCxC set", ""+hasCxC);

                                JSONArray jsonArrayEqs = jsonObject.getJSONArray("equipos");
                                for (int i = 0; i < jsonArrayEqs.length(); i++) {
                                    equipos.add(jsonArrayEqs.getInt(i));
                                }

                                return jsonObject.getString("access_token");
                            }
                            return "";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, after the body has been read.
                urlConnection.disconnect();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String access_token) {
            pDialog.dismiss();
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor e = sp.edit();

            // Only whether a token arrived is logged, never the token itself.
            Ou.t("result", access_token.isEmpty() ? "no token" : "token received");

            if (!access_token.isEmpty()) {
                e.putString(getResources().getString(R.string.pref_auth_tkn), access_token);
                e.putString(getString(R.string.pref_last_captain), username.getText().toString());

                // With eqAct 0, which means no saved team, this is true unless the list contains
                // 0. The first team that guardarEquipo stores will then become active.
                mustChangeTeam = !equipos.contains(eqAct);

                Ou.f("equipos is empty "+equipos.isEmpty());
                if (!equipos.isEmpty()) {
                    // The first id is kept as the fallback; the sync itself starts from the end of
                    // the list.
                    equipoemergencia = equipos.get(0);
                    new addEquipo().execute();
                } else {
                    initWelcome(nombre);
                }
            } else {
                // A failed login clears any saved token and shows the server's message.
                e.putString(getResources().getString(R.string.pref_auth_tkn), "");
                Toast.makeText(LoginCapitan.this,msg,Toast.LENGTH_SHORT).show();
            }
            e.apply();
        }
    }

    /**
     * Validates the saved token by sending it in the Access-Token header together with the active
     * team id. Returns the parsed reply, or null on any failure.
     */
    private class AuthCheck extends AsyncTask<Void,Void,JSONObject> {
        ProgressDialog pDialog;
        HttpsURLConnection urlConnection;
        private int eq_activo;
        private String a_tkn;

        AuthCheck(int eq_activo, String a_tkn) {
            this.eq_activo = eq_activo;
            this.a_tkn = a_tkn;
        }

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(LoginCapitan.this);
            pDialog.setMessage("Conectando...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            StringBuilder result = new StringBuilder();

            try {
                URL url = new URL("https://console.league-service.example/api/v1/auth/valida.asp?tkn="+tkn+"&equipo_id="+eq_activo);
                urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setRequestProperty ("Content-Type", "application/x-www-form-urlencoded");
                urlConnection.setRequestProperty ("Access-Token", a_tkn);
                urlConnection.setRequestMethod("POST");
                urlConnection.connect();

                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "ISO8859-1"));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    String response = result.toString();

                    Ou.t("response",response);

                    try {
                        return new JSONObject(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
            } finally {
                urlConnection.disconnect();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            pDialog.dismiss();
            try {
                // Only access_granted 1 opens the welcome panel, using the name from this reply.
                // Null, an empty object, another value or a missing key clears the token and shows
                // the login form. No team sync happens on this path.
                if (jsonObject != null && jsonObject.length()>0 && jsonObject.getInt("access_granted") == 1) {
                    hasCxC = jsonObject.getJSONObject("permissions").getInt("saldo");
                    initWelcome(jsonObject.getString("nombre"));
                } else {
                    initLoginFields();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                initLoginFields();
            }
        }
    }
}
