/*
 * Adds a team to the device's local store in one of two ways. The user can walk through league,
 * tournament, division and team lists fetched from a remote JSON API, or scan a QR code that lists
 * one or more team IDs. The browse path runs its tasks in order: ClubAsync, TorneosAsync,
 * CategoriasAsync, EquiposAsync, then MenuAsync, each started from the previous one's
 * onPostExecute. The QR path runs EquipoQRAsync once per scanned ID. Both paths end in
 * DownloadImage, which saves the team picture and calls guardarEquipo to insert the Equipo through
 * EquiposDataSource. Steps pass data through activity fields such as clave, dts, torID, divID,
 * eqSel and arrqrpos, so each step relies on the earlier ones having set them, and backState lets
 * the back key step back one list at a time.
 */
package dramevio.mx.dramevio.activities;

import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.classes.Categoria;
import dramevio.mx.dramevio.classes.Equipo;
import dramevio.mx.dramevio.classes.Torneo;
import dramevio.mx.dramevio.db.EquiposDataSource;
import dramevio.mx.dramevio.extras.EquipoActivo;
import dramevio.mx.dramevio.extras.Ou;
import dramevio.mx.dramevio.extras.URLParams;
import dramevio.mx.dramevio.listadapters.BrowseAdapter;
import dramevio.mx.dramevio.listadapters.EquiposBrowseAdapter;

public class AgregarEquipo extends AppCompatActivity {
    /**
     * Selects the layout and flow. When true, the league key comes from a string resource and the
     * key text field and QR menu are not set up; onCreate, agregaEquipo and the menu methods all
     * branch on it.
     */
    boolean isPremium = true;

    /**
     * Opened in onCreate and onResume and closed in onPause. It is used to filter out stored
     * teams, insert new ones and count them.
     */
    private EquiposDataSource datasource;
    /**
     * Index into eqsQR of the scanned team being processed, advanced by guardarEquipo after each
     * save while usingQR is true. It also indexes listaEquipos on the QR path, because that list
     * is cleared before the first fetch and gains one entry per successful fetch.
     */
    int arrqrpos;

    /**
     * League key sent as tkn on every request. It is typed by the user, read from resources, or
     * replaced by the token inside an accepted QR payload.
     */
    String clave = "";
    String nomLiga = "";
    String urlLiga = "";
    int status = 0;
    /**
     * Every request URL is api + get + a query whose tr value picks the reply read: 1 league, 2
     * tournaments, 3 divisions, 4 teams, 5 menu, 6 a full scanned team.
     */
    String get = "get.json.asp";
    String api = "https://api.league-app.example/";
    String imgName = "";
    /**
     * Folder segment from the club reply, used in the logo and team image URLs and stored on each
     * Equipo.
     */
    String dts = "";
    int torID = 0;
    String torNom = "";
    int divID = 0;
    String divNom = "";
    /**
     * Index into listaEquipos of the chosen team; -1 marks the QR path, where guardarEquipo reads
     * the team at arrqrpos instead.
     */
    int eqSel = 0;
    int idEq = 0;
    /**
     * Connect and read timeouts in milliseconds for the JSON requests; DownloadImage uses its own
     * 30000.
     */
    int connTO = 10000;
    int resTO = 10000;
    /**
     * Filled by MenuAsync from the tr=5 reply along with the two sport fields, and copied onto the
     * browse-path Equipo in guardarEquipo.
     */
    String menu = "";
    String idDeporte = "";
    String nomDeporte = "";

    /**
     * Which step is on screen: 0 key entry, 1 tournament list, 2 division list, 3 team list.
     * onBackPressed uses it to go back one step.
     */
    int backState = 0;

    ArrayList<Torneo> listaTorneos = new ArrayList<>();
    ArrayList<Categoria> listaCategorias = new ArrayList<>();
    ArrayList<Equipo> listaEquipos = new ArrayList<>();
    /**
     * Holds exactly the teams shown in the team list, in display order, so a tapped position can
     * be mapped back to its index in listaEquipos.
     */
    ArrayList<Equipo> listaEquiposAux = new ArrayList<>();
    /**
     * Team IDs read from an accepted QR payload, fetched and saved one at a time.
     */
    ArrayList<Integer> eqsQR = new ArrayList<>();
    /**
     * usingQR stays true while more scanned IDs remain. usedQR stays true from a scan until the
     * closing toast, so that toast can report a count.
     */
    boolean usingQR = false;
    boolean usedQR = false;

    ImageView progress;
    private GoogleApiClient client;
    Typeface osl;
    Typeface osb;
    /**
     * sync_id returned by qrvalido. A value of zero or below rejects the scan; a positive value is
     * sent as syn with each QR registration.
     */
    int syn = -1;
    /**
     * Counts inserts that createEquipo refused, subtracted from the number of teams reported at
     * the end of a QR batch.
     */
    int repeats = 0;

    /**
     * Builds the screen for the current mode, clears any stored key text, sets fonts, initialises
     * the image loader and starts at the key step.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(isPremium) {
            clave = getResources().getString(R.string.token);
            setContentView(R.layout.lay_agregar_eq_premium);
        }else{
            setContentView(R.layout.lay_agregar_eq);
        }
        datasource = new EquiposDataSource(getApplicationContext());
        datasource.open();
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();

        progress = (ImageView)findViewById(R.id.progAgregar);
        osl = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/OpenSans-Light.ttf");
        osb = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/OpenSans-Semibold.ttf");
        if(!isPremium) {
            EditText edittext = (EditText)findViewById(R.id.tfAgregarEquipo);
            // Shows any key text stored under add_temp and then clears it, so it is restored only
            // once.
            edittext.setText(sharedPreferences.getString("add_temp", ""));
            editor.putString("add_temp", "");
            editor.apply();
            edittext.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event){
                    boolean handled = false;
                    // Enter on the key field acts like tapping the add button; other keys are left
                    // unhandled.
                    if((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)){
                        agregaEquipo(findViewById(R.id.btnAgregar));
                        handled = true;
                    }
                    return handled;
                }
            });
        }else{
            /** Inicializar instrucciones */
            editor.putString("add_temp", "");
            // The stored key text is cleared in this mode too, so it cannot reappear later in the
            // other layout.
            editor.apply();
            TextView tv;
            tv = (TextView)findViewById(R.id.add_instr_aa);
            tv.setTypeface(osb);
            tv = (TextView)findViewById(R.id.add_instr_a);
            tv.setTypeface(osl);
            tv = (TextView)findViewById(R.id.add_instr_c);
            tv.setTypeface(osl);
            tv = (TextView)findViewById(R.id.add_instr_ca);
            tv.setTypeface(osl);
        }
        // Default image options show the launcher icon while loading and for empty or failed
        // images.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnFail(R.drawable.ic_launcher)
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .showImageOnLoading(R.drawable.ic_launcher)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        ImageLoader.getInstance().init(config);

        // Starts at step 0 with the key panel visible and every list empty.
        agregaDefault();

        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /**
     * Only non-premium mode adds the QR scan item; returning true lets the menu show.
     */
    public boolean onCreateOptionsMenu(Menu menu){
        if(!isPremium){
            getMenuInflater().inflate(R.menu.agrega_qr, menu);
        }else {
            super.onCreateOptionsMenu(menu);
        }
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        // The QR item starts the zxing scan with QRScanner as the capture screen; the result
        // arrives in onActivityResult.
        if((!isPremium) && item.getItemId() == R.id.qr){
            new IntentIntegrator(this).setCaptureActivity(QRScanner.class).initiateScan();
            ret = true;
        }else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }
    /**
     * Starts the same QR scan as the menu item, taking a View as an onClick handler does.
     */
    public void clickQRbanner(View v){
        new IntentIntegrator(this).setCaptureActivity(QRScanner.class).initiateScan();
    }

    /**
     * parseActivityResult returns null for results that do not come from the scan, and those go to
     * the superclass. Null contents mean the scan was cancelled, so the screen resets to the key
     * step.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if(scanResult != null) {
            if (scanResult.getContents() == null) {
                Toast.makeText(this, "Cancelado", Toast.LENGTH_SHORT).show();
                agregaDefault();
            } else {
                agregaQR(scanResult.getContents());
            }
        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns the scan's sync_id when the payload is acceptable, otherwise -1, and loads the
     * scanned team IDs into eqsQR as a side effect.
     */
    protected int qrvalido(String qr_result){
        String token = null;
        JSONArray arr = new JSONArray();
        int eid = 0;
        int add_response = -1;
        try {
            Ou.t("json before parse", qr_result);
            // Backslashes are removed before parsing, so an escaped payload parses like a plain
            // one. Parsing stops at the first missing or malformed field, leaving the later values
            // at token null, eid 0 and add_response -1.
            JSONObject object = new JSONObject(qr_result.replace("\\", ""));
            Ou.t("json after parse", qr_result);
            token = object.getString("tkn");
            arr = object.getJSONArray("eid");
            eid = arr.getInt(0);
            add_response = object.getInt("sync_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Rejects when the token or first team ID is missing, or when premium mode gets a token
        // other than its own key. Example: tkn ABCD, eid [12,15] and sync_id 3 pass in premium
        // only if clave is ABCD, returning 3 with eqsQR [12,15].
        if (token == null || eid == 0 || (isPremium && !token.equals(clave))) {
            add_response = -1;
        } else {
            // On acceptance the scanned token replaces clave and eqsQR is rebuilt from every eid
            // entry. A missing sync_id still leaves the result at -1, even though these fields
            // were already set.
            clave = token;
            idEq = eid;
            eqsQR.clear();
            try {
                for (int i = 0; i < arr.length(); i++) {
                    eqsQR.add(arr.getInt(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                add_response = -1;
            }
        }
        return add_response;
    }
    /**
     * A sync_id above zero starts a batch: both QR flags are set, the position is reset to 0, and
     * listaEquipos is cleared so that its entry at arrqrpos matches the team being fetched.
     */
    protected void agregaQR(String qr_result){
        syn = qrvalido(qr_result);
        if(syn>0){
            usingQR = true;
            usedQR = true;
            arrqrpos = 0;
            listaEquipos.clear();
            agregaEquipoQR();
        }else{
            Toast.makeText(this, "QR inválido.", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Fetches and registers the scanned team at arrqrpos; guardarEquipo calls this again after
     * each save, so IDs are processed one after another. usingQR is cleared before the last ID
     * starts, so that save ends the batch. Example: with eqsQR [12,15,20], positions 0 and 1 keep
     * it true, position 2 clears it. With a single ID it is cleared on the first call.
     */
    protected void agregaEquipoQR(){
        if(arrqrpos == eqsQR.size()-1){
            usingQR = false;
        }
        // Guards against a position past the end; an empty list starts nothing.
        if(eqsQR.size()>arrqrpos){
            // The registration passes syn so the server receives the scan's sync_id. The tr=6
            // reply carries every field of the team in one response.
            new initFirebase().execute(clave, eqsQR.get(arrqrpos)+"", syn+"");
            new EquipoQRAsync().execute(api + get + "?tr=6&tkn=" + clave +"&eid=" +eqsQR.get(arrqrpos));
        }
    }

    /**
     * Resets to step 0: progress image 1, list panel hidden, key panel shown and all four lists
     * cleared, so a new key starts from empty lists.
     */
    protected void agregaDefault(){
        backState = 0;
        progress.setImageResource(R.drawable.prog1);
        ((LinearLayout)findViewById(R.id.add_part2)).setVisibility(View.GONE);
        if(!isPremium) {
            ScrollView sv = (ScrollView) findViewById(R.id.add_part1);
            sv.setVisibility(View.VISIBLE);
        }else {
            LinearLayout sv = (LinearLayout) findViewById(R.id.add_part1premium);
            sv.setVisibility(View.VISIBLE);
        }
        listaTorneos.clear();
        listaCategorias.clear();
        listaEquipos.clear();
        listaEquiposAux.clear();
    }
    /**
     * Starts the browse path. In non-premium mode the key is read in upper case from the text
     * field and the keyboard is hidden first. Only a four-character key is sent as the tr=1
     * request; otherwise a toast is shown and nothing is fetched.
     */
    public void agregaEquipo(View view){
        if(!isPremium) {
            EditText textFieldAgregarEquipo = (EditText) findViewById(R.id.tfAgregarEquipo);
            clave = textFieldAgregarEquipo.getText().toString().toUpperCase();
            InputMethodManager imm = (InputMethodManager) getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(textFieldAgregarEquipo.getWindowToken(), 0);
        }
        if(valida(clave)) {
            new ClubAsync().execute(api + get + "?tr=1&tkn="+clave);
        }else if(!isPremium){
            Toast.makeText(this, "Clave inválida: "+clave, Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Fetches the league for clave and, on success, starts TorneosAsync. Its dialog cannot be
     * cancelled, so the screen stays blocked until the reply is handled.
     */
    public class ClubAsync extends AsyncTask<String, Void, Boolean> {
        ProgressDialog pDialog;
        String error = "";

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(AgregarEquipo.this);
            pDialog.setMessage("Conectando...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParams, connTO);
                HttpConnectionParams.setSoTimeout(httpParams, resTO);
                HttpClient client = new DefaultHttpClient(httpParams);
                HttpPost post = new HttpPost(params[0]);
                HttpResponse response = client.execute(post);
                // status is an activity field shared by the tasks and is only read for logging.
                status = response.getStatusLine().getStatusCode();
                if(status == 200){
                    HttpEntity entity = response.getEntity();
                    String data = EntityUtils.toString(entity);
                    JSONObject jObj = new JSONObject(data);
                    // Name, dts and url-liga are stored before Estatus is checked, so they change
                    // even when the server reports an error.
                    JSONObject jRealObj = jObj.getJSONObject("datos-liga");
                    nomLiga = jRealObj.getString("Nombre");
                    int estatus = jRealObj.getInt("Estatus");
                    dts = jRealObj.getString("dts");
                    urlLiga = jRealObj.getString("url-liga");
                    // Estatus 0 means the server refused the key; its Error text is kept for the
                    // toast and the task returns false. Any other Estatus counts as success.
                    if(estatus==0){
                        error = jRealObj.getString("Error");
                    }else{
                        return true;
                    }
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
            // Reached on a non-200 status, a refused key, or any IO or JSON exception.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            pDialog.dismiss();
            if(aBoolean){
                // Success moves on to the tournaments for the same key.
                new TorneosAsync().execute(api + get + "?tr=2&tkn="+clave);
            }else{
                Ou.t("errorclub","e-"+status);
                Toast.makeText(AgregarEquipo.this, "Error. "+error, Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Fetches the league's tournaments, appends them to listaTorneos, then shows them through
     * getTorneos.
     */
    public class TorneosAsync extends AsyncTask<String, Void, Boolean> {
        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(AgregarEquipo.this);
            pDialog.setMessage("Conectando...");
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParams, connTO);
                HttpConnectionParams.setSoTimeout(httpParams, resTO);
                HttpClient client = new DefaultHttpClient(httpParams);
                HttpPost post = new HttpPost(params[0]);
                HttpResponse response = client.execute(post);
                if(response.getStatusLine().getStatusCode() == 200){
                    HttpEntity entity = response.getEntity();
                    String data = EntityUtils.toString(entity);
                    URLEncoder.encode(data, "UTF-8");
                    JSONObject jObj = new JSONObject(data);
                    // Tournaments are appended, not replaced; only agregaDefault empties
                    // listaTorneos.
                    JSONArray jArr = jObj.getJSONArray("lista-torneos");
                    for(int i = 0; i<jArr.length(); i++){
                        Torneo torneo = new Torneo();
                        JSONObject jRealObj = jArr.getJSONObject(i);
                        torneo.setNombre(jRealObj.getString("nomTorneo"));
                        torneo.settID(jRealObj.getInt("TorneoID"));
                        listaTorneos.add(torneo);
                    }
                    // An empty array still counts as success and shows an empty list.
                    return true;
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            pDialog.dismiss();
            if (aBoolean) {
                getTorneos();
            }else{
                Toast.makeText(AgregarEquipo.this, "Error consiguiendo información de torneos.", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Shows step 1: hides the key panel, shows the list panel with the league name and logo, and
     * lists the tournament names. It is also the back target from step 2, so it clears the
     * division and team lists but keeps listaTorneos.
     */
    protected void getTorneos(){
        backState = 1;
        listaEquipos.clear();
        listaEquiposAux.clear();
        listaCategorias.clear();
        ArrayList<String> items = new ArrayList<>();
        for (Torneo aListaTorneo : listaTorneos) {
            items.add(aListaTorneo.getNombre());
        }
        setAviso("Torneos activos", "Selecciona el torneo en el que participa tu equipo.");
        if(!isPremium) {
            ScrollView sv = (ScrollView) findViewById(R.id.add_part1);
            sv.setVisibility(View.GONE);
        }else {
            LinearLayout sv = (LinearLayout) findViewById(R.id.add_part1premium);
            sv.setVisibility(View.GONE);
        }
        ((LinearLayout) findViewById(R.id.add_part2)).setVisibility(View.VISIBLE);
        progress.setImageResource(R.drawable.prog2);
        TextView tv = (TextView)findViewById(R.id.tvHeadLiga);
        tv.setText(nomLiga);
        ImageView iv = (ImageView)findViewById(R.id.imgHeadLiga);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.browse_no_icon)
                .showImageForEmptyUri(R.drawable.browse_no_icon)
                .cacheInMemory(true)
                .build();
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        // The logo URL is built from dts, so ClubAsync must have succeeded first.
        imageLoader.displayImage("http://api.league-app.example/img/" + dts + "/logo_principal.jpg", iv, options);
        BrowseAdapter torneosAdapter = new BrowseAdapter(getApplicationContext(), R.layout.row_browse_adapter, items);
        ListView lv = (ListView) findViewById(R.id.listView);
        lv.setAdapter(torneosAdapter);
        // List positions equal listaTorneos indices, because items was built from it in the same
        // order.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clickTorneo(listaTorneos.get(position));
            }
        });
    }
    /**
     * Records the chosen tournament's ID and name for the tr=3 request and for the saved team.
     */
    protected void clickTorneo(Torneo t){
        torID = t.gettID();
        torNom = t.getNombre();
        new CategoriasAsync().execute(api + get + "?tr=3&tkn="+clave+"&tor="+torID);
    }

    /**
     * Fetches the divisions of tournament torID, appends them to listaCategorias and shows them
     * through getCategorias.
     */
    public class CategoriasAsync extends AsyncTask<String, Void, Boolean> {
        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(AgregarEquipo.this);
            pDialog.setMessage("Conectando...");
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParams, connTO);
                HttpConnectionParams.setSoTimeout(httpParams, resTO);
                HttpClient client = new DefaultHttpClient(httpParams);
                HttpPost post = new HttpPost(params[0]);
                HttpResponse response = client.execute(post);
                status = response.getStatusLine().getStatusCode();
                if(status == 200){
                    HttpEntity entity = response.getEntity();
                    String data = EntityUtils.toString(entity);
                    URLEncoder.encode(data, "UTF-8");
                    JSONObject jObj = new JSONObject(data);
                    JSONArray jArr = jObj.getJSONArray("lista-divisiones");
                    for(int i = 0; i<jArr.length(); i++){
                        Categoria categoria = new Categoria();
                        JSONObject jRealObj = jArr.getJSONObject(i);
                        categoria.setNombre(jRealObj.getString("nomDivision"));
                        categoria.setcID(jRealObj.getInt("DivisionID"));
                        listaCategorias.add(categoria);
                    }
                    Ou.t("categoriasasync", "returning");
                    return true;
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            pDialog.dismiss();
            if (aBoolean) {
                Ou.t("postCategorias", "funciono");
                getCategorias();
            }else{
                Ou.t("postCategorias", "e-"+status);
                Toast.makeText(AgregarEquipo.this, "Error consiguiendo información de categorías.", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Shows step 2 with the division names. Back from step 3 calls this again, so it clears only
     * the team lists and reuses listaCategorias.
     */
    protected void getCategorias(){
        backState = 2;
        listaEquipos.clear();
        listaEquiposAux.clear();
        ArrayList<String> items = new ArrayList<>();
        for (Categoria aListaCategoria : listaCategorias) {
            items.add(aListaCategoria.getNombre());
        }
        progress.setImageResource(R.drawable.prog3);
        setAviso("Divisiones","Selecciona la división de tu equipo");
        BrowseAdapter categoriasAdapter = new BrowseAdapter(getApplicationContext(), R.layout.row_browse_adapter, items);
        ListView lv = (ListView) findViewById(R.id.listView);
        lv.setAdapter(categoriasAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clickCategoria(listaCategorias.get(position));
            }
        });
    }
    /**
     * Records the division's ID and name; the tr=4 request combines key, tournament and division.
     */
    protected void clickCategoria(Categoria c){
        divID = c.getcID();
        divNom = c.getNombre();
        new EquiposAsync().execute(api + get + "?tr=4&tkn="+clave+"&tor="+torID+"&div="+divID);
        Ou.t("URL", api + get + "?tr=4&tkn="+clave+"&tor="+torID+"&div="+divID);
    }

    /**
     * Fetches the teams of the chosen tournament and division. Each Equipo gets name, group and ID
     * from the reply plus dts and divNom from the activity; its remaining fields are filled in
     * guardarEquipo.
     */
    public class EquiposAsync extends AsyncTask<String, Void, Boolean> {
        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(AgregarEquipo.this);
            pDialog.setMessage("Conectando...");
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParams, connTO);
                HttpConnectionParams.setSoTimeout(httpParams, resTO);
                HttpClient client = new DefaultHttpClient(httpParams);
                HttpPost post = new HttpPost(params[0]);
                HttpResponse response = client.execute(post);
                status = response.getStatusLine().getStatusCode();
                Ou.t("equipos", "estatus " + status);
                if(status == 200){
                    HttpEntity entity = response.getEntity();
                    String data = EntityUtils.toString(entity);
                    URLEncoder.encode(data, "UTF-8");
                    JSONObject jObj = new JSONObject(data);
                    JSONArray jArr = jObj.getJSONArray("lista-equipos");
                    for(int i = 0; i<jArr.length(); i++){
                        Equipo equipo = new Equipo();
                        JSONObject jRealObj = jArr.getJSONObject(i);
                        equipo.setNombre(jRealObj.getString("nomEquipo"));
                        equipo.setGrupo(jRealObj.getString("nomGrupo"));
                        equipo.seteID(jRealObj.getInt("EquipoID"));
                        equipo.setDts(dts);
                        equipo.setDiv(divNom);
                        listaEquipos.add(equipo);
                    }
                    return true;
                }
            } catch (IOException e) {
                Ou.t("equipos", "e1-"+status);
                e.printStackTrace();
            } catch (JSONException e) {
                Ou.t("equipos", "e2-"+status);
                e.printStackTrace();
            }
            Ou.t("equipos", "f");
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            pDialog.dismiss();
            if (aBoolean) {
                getEquipos();
            }else{
                Toast.makeText(AgregarEquipo.this, "Error consiguiendo información de equipos.", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Shows step 3, listing only teams for which datasource.validaEquipo returns false. Each shown
     * team is copied into listaEquiposAux in the same order.
     */
    protected void getEquipos(){
        backState = 3;
        Toast.makeText(this, "Ya casi terminamos!", Toast.LENGTH_SHORT).show();
        List<Equipo> items = new ArrayList<>();
        for(Equipo equipo : listaEquipos){
            if(!datasource.validaEquipo(equipo)) {
                items.add(equipo);
                listaEquiposAux.add(equipo);
            }
        }
        progress.setImageResource(R.drawable.prog4);
        setAviso("Equipos","Selecciona tu equipo.");
        EquiposBrowseAdapter adapter = new EquiposBrowseAdapter(this, R.layout.row_equipo_browse, items);
        ListView lv = (ListView) findViewById(R.id.listView);
        lv.setAdapter(adapter);
        // A tap maps the shown position back to listaEquipos. Example: listaEquipos [A,B,C] with B
        // filtered out gives listaEquiposAux [A,C]; tapping position 1 picks C, so eqSel becomes
        // 2.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                eqSel = listaEquipos.indexOf(listaEquiposAux.get(position));
                // The image name is pic_<key>_<team id>.jpg; key ABCD and team 42 give
                // pic_ABCD_42.jpg. MenuAsync leads on to the save, while initFirebase gets an
                // empty sync value, so no syn parameter is sent.
                imgName = "pic_"+clave+"_"+listaEquipos.get(eqSel).geteID()+".jpg";
                new MenuAsync().execute(api + get + "?tr=5&tkn="+clave+"&eid="+listaEquipos.get(eqSel).geteID());
                new initFirebase().execute(clave, listaEquipos.get(eqSel).geteID() + "", "");
            }
        });
    }
    /**
     * Fetches one scanned team and builds a complete Equipo from the reply, returning null unless
     * Estatus is 1. Its ID comes from eqsQR at arrqrpos, so arrqrpos must not change while the
     * task runs.
     */
    public class EquipoQRAsync extends AsyncTask<String, Void, Equipo> {
        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(AgregarEquipo.this);
            pDialog.setMessage("Conectando...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Equipo doInBackground(String... params) {
            try {
                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParams, connTO);
                HttpConnectionParams.setSoTimeout(httpParams, resTO);
                HttpClient client = new DefaultHttpClient(httpParams);
                HttpPost post = new HttpPost(params[0]);
                HttpResponse response = client.execute(post);
                status = response.getStatusLine().getStatusCode();
                if (status == 200) {
                    HttpEntity entity = response.getEntity();
                    String data = EntityUtils.toString(entity);
                    URLEncoder.encode(data, "UTF-8");
                    JSONObject jObj = new JSONObject(data);
                    if (jObj.getInt("Estatus") == 1) {
                        Equipo equipo = new Equipo();
                        equipo.seteID(eqsQR.get(arrqrpos));
                        equipo.setClave(clave);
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
                        String menuqr = jObj.getString("menu-opciones");
                        Ou.t("generate_menu_QR", menuqr);
                        equipo.setMenu(menuqr);
                        return equipo;
                    }
                }
            }catch(IOException | JSONException e){
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Equipo eq) {
            pDialog.dismiss();
            if (eq != null) {
                // eqSel -1 tells guardarEquipo to take the team at arrqrpos. That is this entry,
                // since listaEquipos gained exactly one entry per earlier successful fetch.
                eqSel = -1;
                listaEquipos.add(eq);
                imgName = "pic_"+eq.getClave()+"_"+eq.geteID()+".jpg";
                new DownloadImage().execute(api+"img/"+eq.getDts()+"/equipos/eq_es_"+eq.geteID()+".jpg");
            }else{
                Toast.makeText(AgregarEquipo.this, "Error consiguiendo información de equipo.", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Fetches the sport and menu data for the chosen team into activity fields, then starts
     * DownloadImage for that team's picture.
     */
    public class MenuAsync extends AsyncTask<String, Void, Boolean> {
        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(AgregarEquipo.this);
            pDialog.setMessage("Conectando...");
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParams, connTO);
                HttpConnectionParams.setSoTimeout(httpParams, resTO);
                HttpClient client = new DefaultHttpClient(httpParams);
                HttpPost post = new HttpPost(params[0]);
                HttpResponse response = client.execute(post);
                status = response.getStatusLine().getStatusCode();
                Ou.t("menu", "estatus " + status);
                if(status == 200){
                    HttpEntity entity = response.getEntity();
                    String data = EntityUtils.toString(entity);
                    URLEncoder.encode(data, "UTF-8");
                    JSONObject jObj = new JSONObject(data);
                    idDeporte = jObj.getString("tipo-deporte");
                    nomDeporte = jObj.getString("nombre-deporte");
                    menu = jObj.getString("menu-opciones");
                    return true;
                }
            } catch (IOException e) {
                Ou.t("equipos", "e1-"+status);
                e.printStackTrace();
            } catch (JSONException e) {
                Ou.t("equipos", "e2-"+status);
                e.printStackTrace();
            }
            Ou.t("equipos", "f");
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            pDialog.dismiss();
            if (aBoolean) {
                // Uses dts from ClubAsync and eqSel from the tap; imgName was already set by the
                // tap handler.
                new DownloadImage().execute(api+"img/"+dts+"/equipos/eq_es_"+listaEquipos.get(eqSel).geteID()+".jpg");
            }else{
                Toast.makeText(AgregarEquipo.this, "Error consiguiendo información de equipo.", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Downloads a bitmap with a GET and 30-second timeouts, falling back to the bundled
     * browse_no_icon drawable if an exception occurs. The bitmap goes to saveImg; when there is
     * none, guardarEquipo runs with an empty path. It relies on imgName and eqSel being set before
     * it starts.
     */
    private class DownloadImage extends AsyncTask<String, Void, Bitmap> {
        ProgressDialog pDialog;

        protected void onPreExecute(){
            pDialog = new ProgressDialog(AgregarEquipo.this);
            pDialog.setMessage("Descargando imagen...");
            pDialog.show();
        }
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            try {
                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
                HttpConnectionParams.setSoTimeout(httpParams, 30000);
                URL url = new URL(urldisplay);
                HttpGet httpRequest = new HttpGet(url.toURI());
                HttpClient httpclient = new DefaultHttpClient(httpParams);
                HttpResponse response = httpclient.execute(httpRequest);
                HttpEntity entity = response.getEntity();
                // The whole body is buffered before decoding. A body that is not an image makes
                // decodeStream return null without an exception, so the fallback is skipped and
                // the empty-path save follows.
                BufferedHttpEntity b_entity = new BufferedHttpEntity(entity);
                InputStream input = b_entity.getContent();
                mIcon11 = BitmapFactory.decodeStream(input);
            } catch (Exception e) {
                Ou.t("ErrorImgDl", "nope");
                e.printStackTrace();
                try {
                    mIcon11 = BitmapFactory.decodeResource(getResources(), R.drawable.browse_no_icon);
                } catch (Exception e2) {
                    Ou.t("secondimage","nopenope");
                    e2.printStackTrace();
                }
            }
            return mIcon11;
        }
        protected void onPostExecute(Bitmap result) {
            pDialog.dismiss();
            if(result != null){
                saveImg(result, imgName);
            }else{
                Ou.t("saveImgFail", ""+eqSel);
                guardarEquipo(eqSel,"");
            }
        }
    }
    /**
     * Stores the bitmap, then saves the chosen team with the returned path.
     */
    protected void saveImg(Bitmap bmp, String s){
        guardarEquipo(eqSel, saveToInternalSorage(bmp, s));
    }
    /**
     * Writes the bitmap as full-quality PNG into the app-private images directory under picname.
     * It returns the directory path, not the file path, so a reader must add the file name. A
     * write failure is only printed, and the directory path is still returned.
     */
    private String saveToInternalSorage(Bitmap bitmapImage, String picname){
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("images", MODE_PRIVATE);
        Ou.t("img save loc",directory.getAbsolutePath());
        Ou.t("img save nme",picname);
        File mypath = new File(directory, picname);
        try{
            FileOutputStream fos = new FileOutputStream(mypath);
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        return directory.getAbsolutePath();
    }
    /**
     * Saves the chosen team, then either continues the QR batch or leaves the screen. With i of -1
     * the QR team at arrqrpos is used as already filled from its tr=6 reply. Otherwise the browse
     * team at index i is completed from the fields gathered in the earlier steps.
     */
    protected void guardarEquipo(int i, String s){
        Ou.t("equipo guardado", "imagen: "+s);
        Equipo e;
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if(i==-1){
            e = listaEquipos.get(arrqrpos);
            Ou.t("getting", listaEquipos.get(arrqrpos).getNombre()+" "+listaEquipos.get(arrqrpos).geteID());
        }else {
            e = listaEquipos.get(i);
            e.setDts(dts);
            e.setClave(clave);
            e.setClub(nomLiga);
            e.setClubURL(urlLiga);
            e.setDiv(divNom);
            e.setDivID(divID);
            e.setTor(torNom);
            e.setTorID(torID);
            e.setMenu(menu);
            e.setIdDeporte(idDeporte);
            e.setNomDeporte(nomDeporte);
        }

        // A null from createEquipo is treated as the team already existing: it raises a toast and
        // counts in repeats, and the flow then continues as after a save.
        if(datasource.createEquipo(e)==null){
            repeats++;
            Toast.makeText(this, "Equipo ya existe: "+e.getNombre(), Toast.LENGTH_SHORT).show();
        }else {
            // Vibration and the toast come only once no scanned IDs remain. Example of the count
            // toast: three IDs with the first refused end at arrqrpos 2, giving 2 + 1 - 1 = 2
            // teams.
            EquipoActivo.cambiar(getApplicationContext(), e, true, true);
            if(!usingQR) {
                Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                v.vibrate(100);
                if (!usedQR) {
                    Toast.makeText(this, "Se agregó equipo: " + e.getNombre(), Toast.LENGTH_SHORT).show();
                } else {
                    if(arrqrpos == 0){
                        Toast.makeText(this, "Se agregó equipo: " + e.getNombre(), Toast.LENGTH_SHORT).show();
                        usedQR = false;
                    }else {
                        Toast.makeText(this, "Se agregaron " + (arrqrpos + 1 - repeats) + " equipos.", Toast.LENGTH_SHORT).show();
                        usedQR = false;
                    }
                }
            }
            // Must come before postcnt, because logger reads primer_equipo when it is constructed.
            // It is true when this insert made the stored count exactly 1, which sends ta=0
            // instead of 1.
            primer_equipo = (datasource.getNumEquipos())==1;
            postcnt(e.getClave());
        }
        // During a batch this moves to the next scanned ID. Otherwise it finishes any running
        // MyActivity and starts a new one, finishes the other team screens whose static references
        // are set, and finishes this one.
        if(usingQR){
            arrqrpos++;
            agregaEquipoQR();
        }else{
            if(MyActivity.fa!=null){
                MyActivity.fa.finish();
            }
            Intent me = new Intent("dramevio.mx.dramevio.MYACTIVITY");
            startActivity(me);
            try{
                // A null static reference throws NullPointerException, which is caught so the
                // remaining steps still run.
                MisEquipos.fa.finish();
            }catch (NullPointerException ex){
                ex.printStackTrace();
            }
            try{
                AgregaPrimerEquipo.fa.finish();
            }catch(NullPointerException ex) {
                ex.printStackTrace();
            }
            finish();
        }
    }
    boolean primer_equipo = false;
    /**
     * Reports the added team's key through logger; only the response code is checked.
     */
    protected void postcnt(String token){
        new logger().execute(token);
        Ou.t("logger", "sending");
    }
    /**
     * Sends tkn, tso=1 and ta as a GET. ta is 0 for the first stored team and 1 otherwise, fixed
     * when the task object is created.
     */
    public class logger extends AsyncTask<String, Void, Boolean>{
        String t_act = primer_equipo ? "0" : "1";
        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                URL url = new URL("https://api.league-app.example/log.activity.asp?tkn=" + strings[0] + "&tso=1&ta="+t_act);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                if(conn.getResponseCode() == 200) {
                    Ou.t("logger", "OK");
                    return true;
                }else{
                    Ou.t("logger", "FAILED");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }
    }
    /**
     * Accepts any string of exactly four characters: ABCD passes, ABC and ABCDE fail, and the
     * characters themselves are not checked.
     */
    private boolean valida(String s){
        boolean b = true;
        if(s.length()!=4){
            b = false;
        }
        return b;
    }
    /**
     * Sets the instruction title and text. The views are looked up on the calling thread, and the
     * text is set through runOnUiThread.
     */
    private void setAviso(final String s, final String ss){
        final TextView instr = (TextView)findViewById(R.id.add_instr_a2);
        final TextView ins2 = (TextView)findViewById(R.id.add_instr_b2);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                instr.setText(s);
                ins2.setText(ss);
            }
        });
    }
    /**
     * Each list step returns to the one before it, redrawing lists already fetched without new
     * requests; only at step 0 does the activity close. Example: on the team list (3), back
     * redraws the divisions from listaCategorias.
     */
    public void onBackPressed(){
        switch(backState){
            case 0:
                super.onBackPressed();
                break;
            case 1:
                agregaDefault();
                break;
            case 2:
                getTorneos();
                break;
            case 3:
                getCategorias();
                break;
            default:
                break;
        }
    }
    /**
     * Registers the device for a team's notifications; the arguments are key, team ID and sync
     * value. It sends the stored device IDs and four notification preferences, each defaulting to
     * 1, and adds syn only when the third argument is not empty. The result is only logged.
     */
    public class initFirebase extends AsyncTask<String, Void, Boolean>{
        /**
         * Preferences are read when the task is constructed, on the calling thread.
         */
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        protected void onPreExecute(){

        }
        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                URLParams urlParams = new URLParams();
                urlParams.addPair("tkn", strings[0]);
                urlParams.addPair("eid", strings[1]);
                urlParams.addPair("uuid", sharedPreferences.getString(getString(R.string.pref_uuid), ""));
                urlParams.addPair("fire", sharedPreferences.getString(getString(R.string.pref_firebase_id), ""));
                urlParams.addPair("tso", "1");
                urlParams.addPair("pn1", sharedPreferences.getString(getString(R.string.pref_notif_1), "1"));
                urlParams.addPair("pn2", sharedPreferences.getString(getString(R.string.pref_notif_2), "1"));
                urlParams.addPair("pn3", sharedPreferences.getString(getString(R.string.pref_notif_3), "1"));
                urlParams.addPair("pn4", sharedPreferences.getString(getString(R.string.pref_notif_4), "1"));
                if(!strings[2].isEmpty()) {
                    urlParams.addPair("syn", strings[2]);
                }
                String link = "https://api.league-app.example/push_notifications_new.asp" + urlParams.returnParams();
                Ou.t("url", link);
                URL url = new URL(link);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.connect();
                // Both 200 and 201 count as success; only 200 and the failure codes are logged.
                if(conn.getResponseCode()==201 || conn.getResponseCode()==200) {
                    if(conn.getResponseCode()==200){
                        Ou.t("agregafirebase", "response " + conn.getResponseCode() + " " + conn.getResponseMessage());
                    }
                    return true;
                }else{
                    Ou.t("agregafirebase", "response " + conn.getResponseCode() + " " + conn.getResponseMessage());
                }
            } catch (IOException e) {
                Ou.t("agregafirebase", "exception");
                e.printStackTrace();
            }
            return false;
        }
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if(aBoolean){
                Ou.t("firebase", "equipo agregado");
            }else{
                Ou.e("firebase", "error agregando equipo");
            }
        }
    }
    /**
     * Reopens the store closed in onPause; onCreate also opens it before the first onResume.
     */
    @Override
    protected void onResume() {
        datasource.open();
        super.onResume();
    }
    @Override
    protected void onPause() {
        datasource.close();
        super.onPause();
    }
}
