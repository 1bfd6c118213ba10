/*
 * Shows one stored team, looked up by the "eID" extra, and lets the user refresh it from the
 * server or delete it. onCreate reads the team from EquiposDataSource, fills the text views, loads
 * the league logo through ImageLoader and decodes the team badge from the app-private "images"
 * directory. A refresh runs RefreshEqAsync, which writes the parsed team back to the database and,
 * if it is the active team, into the active-team preferences. It then starts DownloadImage, which
 * saves the badge under imgName and calls recreate() so onCreate shows it. Deleting removes the
 * badge file, the server push registration and the database row, and moves the active team to
 * another one when needed.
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
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.classes.Equipo;
import dramevio.mx.dramevio.db.EquiposDataSource;
import dramevio.mx.dramevio.extras.DialogAlerta;
import dramevio.mx.dramevio.extras.Ou;

public class EquipoDetail extends AppCompatActivity {

    /**
     * Opened in onCreate and reused by eliminaEquipo and by RefreshEqAsync's onPostExecute.
     */
    private EquiposDataSource datasource;
    private Equipo equipo;
    SharedPreferences sharedPreferences;

    /**
     * Last HTTP status seen by DownloadImage, written from its background thread.
     */
    int status = 0;
    /**
     * connTO, in milliseconds, is also the delay after which getInfo cancels a pending refresh.
     */
    int connTO = 15000, resTO = 10000, eID = 0;
    /**
     * cve and eID together name the team on the server and on disk: for clave "abc" and eID 7,
     * imgName becomes "pic_abc_7.jpg".
     */
    String cve = "", imgName = "", dts = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_equipo_detail);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        datasource = new EquiposDataSource(getApplicationContext());
        datasource.open();
        // The activity needs an extras Bundle; a missing "eID" key reads as 0.
        eID = getIntent().getExtras().getInt("eID");
        // An unknown id leaves equipo null, which the next block relies on.
        equipo = datasource.getEquipo(eID);

        // A missing team shows up as a NullPointerException on the first getter, and the user is
        // sent to the add-first-team screen before any view is filled.
        try {
            cve = equipo.getClave();
            dts = equipo.getDts();
            setTitle(equipo.getNombre());
        } catch (NullPointerException ex) {
            ex.printStackTrace();
            Intent me = new Intent("dramevio.mx.dramevio.AGREGAPRIMEREQUIPO");
            startActivity(me);
            finish();
            // finish() does not end onCreate, so without this return the code below would
            // dereference the null team.
            return;
        }

        getIntent().getExtras().getInt("viewOnly");

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        TextView tv_nombre = findViewById(R.id.tv_nombre);
        TextView tv_club = findViewById(R.id.tv_club);
        TextView tv_torneo = findViewById(R.id.tv_tor);
        TextView tv_categoria = findViewById(R.id.tv_cat);
        TextView tv_grupo = findViewById(R.id.tv_grupo);
        TextView tv_deporte = findViewById(R.id.ed_deporte);
        CircleImageView iv_escudo = findViewById(R.id.iv_escudo);
        ImageView iv_escudo_liga = findViewById(R.id.ic_liga_eq);

        // The placeholder is shown while loading and for an empty URI, and decoded images stay in
        // the memory cache.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.browse_no_icon)
            .showImageForEmptyUri(R.drawable.browse_no_icon)
            .cacheInMemory(true)
            .build();

        ImageLoader imageLoader = ImageLoader.getInstance();
        // init runs on every onCreate, including each one triggered by recreate().
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        // The logo URL depends only on the team's dts value.
        imageLoader.displayImage("http://api.teamapp.example/img/" + equipo.getDts() + "/logo_principal.jpg", iv_escudo_liga, options);

        tv_nombre.setText(equipo.getNombre());
        tv_club.setText(equipo.getClub());
        tv_torneo.setText(equipo.getTor());
        tv_categoria.setText(equipo.getDiv());
        tv_grupo.setText(equipo.getGrupo());
        tv_deporte.setText(equipo.getNomDeporte());

        // Debug trace of the stored identifiers through Ou.t.
        Ou.t("info-equipo", "eid: " + equipo.geteID());
        Ou.t("info-equipo", "dts: " + equipo.getDts());
        Ou.t("info-equipo", "cve: " + equipo.getClave());
        Ou.t("info-equipo", "div: " + equipo.getDivID());
        Ou.t("info-equipo", "tor: " + equipo.getTorID());
        Ou.t("info-equipo", "men: " + equipo.getMenu());
        Ou.t("info-equipo", "dep: " + equipo.getIdDeporte());

        try {
            // Reads from the same directory and file name that saveToInternalSorage writes, so a
            // refreshed badge appears after recreate(). A missing file throws
            // FileNotFoundException, an IOException, and the layout's image stays.
            File f = new File(getApplicationContext().getDir("images", Context.MODE_PRIVATE).getPath(), "pic_" + equipo.getClave() + "_" + equipo.geteID() + ".jpg");
            FileInputStream in = new FileInputStream(f);
            Bitmap b  = BitmapFactory.decodeStream(in);
            in.close();

            iv_escudo.setImageBitmap(b);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Built from the fields captured above, so it matches the file just read; DownloadImage
        // saves under this name.
        imgName = "pic_" + cve + "_" + eID + ".jpg";
    }

    /**
     * Called from the confirmation dialog in eliminar. The badge file is deleted first, then the
     * server unsubscribe starts in the background and the row is deleted. The list is fetched
     * after the deletion, so it no longer contains this team.
     */
    public void eliminaEquipo() {
        // getDir("images") creates a directory named "app_images" beside the files directory, so
        // this path normally names the same file onCreate reads.
        File f = new File(getApplicationContext().getFilesDir().getParent() + "/app_images", "pic_" + equipo.getClave() + "_" + equipo.geteID() + ".jpg");
        f.delete();

        // Arguments are clave, then eID as a string, matching strings[0] and strings[1] in
        // deleteFirebase.
        new deleteFirebase().execute(equipo.getClave(), "" + equipo.geteID());

        datasource.deleteEquipo(equipo);
        List<Equipo> list = datasource.getAllEquipos();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // 0 means no active team, the same value written on reset below.
        int idAct = sharedPreferences.getInt("activo", 0);

        // Preferences change only when the deleted team was the active one; otherwise the activity
        // just shows the toast and finishes.
        if (idAct == equipo.geteID()) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // With no teams left, the active-team keys are reset and the app restarts at the
            // add-first-team screen. The activities held in MisEquipos.fa and MyActivity.fa are
            // finished so back navigation cannot return to them.
            if (list.size() == 0) {
                editor.putInt("activo", 0);
                editor.putString("menu_act", "");
                editor.putString("clave_act", "");
                editor.putString("dts", "");
                editor.putString("nom_act", "");
                editor.putString("dep_act", "");
                editor.apply();

                Intent me = new Intent("dramevio.mx.dramevio.AGREGAPRIMEREQUIPO");
                me.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(me);
                MisEquipos.fa.finish();
                MyActivity.fa.finish();
                finish();
                return;
            }
            // Otherwise the first remaining team becomes active; for example, with teams 7 and 9
            // stored and 7 deleted, "activo" becomes 9 and the other keys copy team 9's fields.
            editor.putString("nom_act", list.get(0).getNombre());
            editor.putString("dep_act", list.get(0).getIdDeporte());
            editor.putInt("activo", list.get(0).geteID());
            editor.putString("menu_act", list.get(0).getMenu());
            editor.putString("clave_act", list.get(0).getClave());
            editor.putString("dts", list.get(0).getDts());
            editor.putString("grp_act", list.get(0).getGrupo());
            editor.putString("div_act", list.get(0).getDiv());
            editor.putString("tor_act", list.get(0).getTor());
            // The main and team-list screens are finished and started again so they read the new
            // active team.
            MisEquipos.fa.finish();
            MyActivity.fa.finish();
            Intent me = new Intent("dramevio.mx.dramevio.MYACTIVITY");
            startActivity(me);

            Intent me1 = new Intent("dramevio.mx.dramevio.MISEQUIPOS");
            startActivity(me1);
            editor.apply();
        }

        // Reached after the non-active case and after the active case that still has teams left.
        Toast.makeText(this, "Se eliminó el equipo: " + equipo.getNombre(), Toast.LENGTH_SHORT).show();
        super.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean retValue;
        // A missing key reads as 0, so the edit and delete menu is shown unless the caller passes
        // viewOnly = 1.
        int viewOnly = getIntent().getExtras().getInt("viewOnly");
        if (viewOnly == 1) {
            retValue = super.onCreateOptionsMenu(menu);
        } else {
            getMenuInflater().inflate(R.menu.eqdetail, menu);
            retValue = true;
        }
        return retValue;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the two inflated items are handled here; anything else, including the Up arrow,
        // goes to the superclass.
        switch (item.getItemId()) {
            case R.id.eliminar_eq:
                eliminar();
                break;
            case R.id.refresh_eq:
                getInfo();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Starts the refresh and schedules cancel(true) connTO ms (15 s) later on the main thread.
     * Cancelling a task that has already finished has no effect, so the timer only matters while
     * doInBackground is still running; onCancelled then runs instead of onPostExecute.
     */
    public void getInfo() {
        final RefreshEqAsync ref = new RefreshEqAsync();
        // The server identifies the team by cve as the token plus eID.
        ref.execute("https://api.teamapp.example/get.json.asp?tr=6&tkn=" + cve + "&eid=" + eID);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ref.cancel(true);
            }
        }, connTO);
    }

    /**
     * The connection and the parsed team are kept in fields so they are shared between
     * doInBackground and onPostExecute.
     */
    public class RefreshEqAsync extends AsyncTask<String, Void, Boolean> {

        ProgressDialog pDialog;
        HttpURLConnection urlConnection;
        Equipo eq;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(EquipoDetail.this);
            pDialog.setMessage("Conectando...");
            // The dialog cannot be cancelled by the user; onPostExecute or onCancelled closes it.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            StringBuilder result = new StringBuilder();
            try {
                URL url = new URL(params[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                // Only a 200 response is read; any other status falls through to return false.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    // eID and clave come from the activity, not the response, so the row keeps its
                    // identity. Every other key must be present, or getString/getInt throws
                    // JSONException and the refresh reports failure.
                    eq = new Equipo();
                    JSONObject jObj = new JSONObject(result.toString());
                    eq.seteID(eID);
                    eq.setClave(cve);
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
                    return true;
                }
            } catch (JSONException | IOException e) {
                e.printStackTrace();

            } finally {
                urlConnection.disconnect();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            pDialog.dismiss();
            // Because of short-circuiting, updateEquipo is called only after a successful parse,
            // so eq is not null there.
            if (aBoolean && datasource.updateEquipo(eq)) {
                // Preferences are rewritten only when the shown team is the active one;
                // pref_last_team_refresh stores the time of this refresh in epoch milliseconds.
                if(getIntent().getExtras().getInt("eID") == sharedPreferences.getInt("activo", 0)) {
                    final SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt(getString(R.string.pref_act_eid), eq.geteID());
                    editor.putString(getString(R.string.pref_act_clave), eq.getClave());
                    editor.putString(getString(R.string.pref_act_menu), eq.getMenu());
                    editor.putString(getString(R.string.pref_act_dts), eq.getDts());
                    editor.putString(getString(R.string.pref_act_nombre), eq.getNombre());
                    editor.putString(getString(R.string.pref_act_deporte), eq.getIdDeporte());
                    editor.putString(getString(R.string.pref_act_grupo), eq.getGrupo());
                    editor.putString(getString(R.string.pref_act_division), eq.getDiv());
                    editor.putString(getString(R.string.pref_act_torneo), eq.getTor());
                    editor.putLong(getString(R.string.pref_last_team_refresh), System.currentTimeMillis());
                    editor.apply();
                }
                // The badge download starts only after a successful update, and its result leads
                // to a recreate.
                new DownloadImage().execute("http://api.teamapp.example/img/" + eq.getDts() + "/equipos/eq_es_" + eID + ".jpg");
                Toast.makeText(EquipoDetail.this, eq.getNombre() + " se actualizó correctamente.", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(EquipoDetail.this, "No se pudo actualizar :(", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onCancelled() {
            pDialog.dismiss();
            Toast.makeText(EquipoDetail.this, "Error de Conexion", Toast.LENGTH_SHORT).show();
            super.onCancelled();
        }
    }

// Descargar imagen
    private class DownloadImage extends AsyncTask<String, Void, Bitmap> {

        ProgressDialog pDialog;
        Boolean err404 = false;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(EquipoDetail.this);
            pDialog.setMessage("Descargando imagen...");
            pDialog.show();
        }

        @Override
        protected Bitmap doInBackground(String... urls) {

            // Any failure, such as a bad URL, a network error or a 30 s timeout, is caught and the
            // bundled placeholder is decoded instead. A body that is not an image, such as a 404
            // page, makes decodeStream return null.
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;

            try {
                HttpParams httpParams = new BasicHttpParams();
                // 30 s for both the connection and each socket read.
                HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000);
                HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000);

                URL url = new URL(urldisplay);
                HttpGet httpRequest = new HttpGet(url.toURI());


                HttpClient httpclient = new DefaultHttpClient(httpParams);

                HttpResponse response = httpclient.execute(httpRequest);

                status = response.getStatusLine().getStatusCode();
                if (status == 404) {
                    err404 = true;
                }

                HttpEntity entity = response.getEntity();
                // BufferedHttpEntity reads the whole body into memory before it is decoded.
                BufferedHttpEntity b_entity = new BufferedHttpEntity(entity);

                InputStream input = b_entity.getContent();

                mIcon11 = BitmapFactory.decodeStream(input);

            } catch (Exception e) {
                Ou.t("ErrorImgDl", "nope");
                e.printStackTrace();
                try {
                    mIcon11 = BitmapFactory.decodeResource(getResources(),
                            R.drawable.browse_no_icon);
                } catch (Exception ex) {
                    Ou.t("secondimage", "nopenope");
                    ex.printStackTrace();
                }
            }
            return mIcon11;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            pDialog.dismiss();
            // A bitmap is saved under imgName, which itself calls recreate(). A null result
            // deletes the stored badge and recreates, so the screen reloads without it.
            if (result != null) {
                saveToInternalSorage(result, imgName);
            } else {
                Ou.t("saveImgFail", "" + eID);
                File f = new File(getApplicationContext().getFilesDir().getParent() + "/app_images", "pic_" + equipo.getClave() + "_" + equipo.geteID() + ".jpg");
                f.delete();
                recreate();
            }
        }
    }

    /**
     * Encodes as PNG, for which the quality argument has no effect. decodeStream in onCreate
     * detects the format from the bytes, so the ".jpg" name does not stop it from being read back.
     */
    private String saveToInternalSorage(Bitmap bitmapImage, String picname) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());

        // getDir creates the directory if it does not exist; it is the same directory onCreate
        // reads.
        File directory = cw.getDir("images", Context.MODE_PRIVATE);

        Ou.t("img save loc", directory.getAbsolutePath());
        Ou.t("img save nme", picname);

        File mypath = new File(directory, picname);

        FileOutputStream fos;
        try {
            fos = new FileOutputStream(mypath);
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // recreate() reruns onCreate so the new badge is shown; it runs even when writing failed.
        recreate();
        return directory.getAbsolutePath();
    }

    private void eliminar() {
        // The team is deleted only through the dialog's confirm button.
        new DialogAlerta().eliminarDialog(this, "Eliminar equipo?", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eliminaEquipo();
            }
        });
    }

    /**
     * Asks the server to stop push notifications for this team on this device, identified by the
     * stored "uuid" preference or "error_uuid" when it is absent.
     */
    public class deleteFirebase extends AsyncTask<String, Void, Boolean> {

        /**
         * Initialised when the task object is constructed, on the thread that creates it.
         */
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        @Override
        protected Boolean doInBackground(String... strings) {
            HttpURLConnection conn = null;
            try {
                URL url = new URL("https://api.teamapp.example/push_notifications_delete.asp?tkn=" + strings[0] + "&eid=" + strings[1] + "&uuid=" + sharedPreferences.getString("uuid", "error_uuid"));
                conn = (HttpURLConnection) url.openConnection();
                // All parameters go in the query string; the POST has no body.
                conn.setRequestMethod("POST");
                conn.connect();
                int status = conn.getResponseCode();

                // Any status other than 200 counts as failure. The result is only logged and does
                // not affect the local deletion, which goes ahead without waiting for it.
                if (status != 200) {
                    return false;
                }

            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean) {
                Ou.t("firebase", "equipo eliminado");
            } else {
                Ou.e("firebase", "error eliminando equipo");
            }
        }
    }
}
