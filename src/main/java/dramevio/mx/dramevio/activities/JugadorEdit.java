/*
 * Edits one roster player, or creates a new one, for the team stored in shared preferences.
 * onCreate reads the session values and the intent extras, then GetJugadorAsync loads the profile,
 * the position list and the custom field definitions and fills the form. The save menu item runs
 * postJugador, which checks the form and hands off to PostJugadorAsync. Status changes,
 * revocations of pending changes and photo deletion go through task, which reloads the profile
 * when it finishes. A new photo passes through the cropper library's picker and crop screens
 * before imgJugadorAsync uploads it, and deleteJugadorAsync removes the player and closes the
 * screen. The fields jugador, customJugadors, hasimg and datepending are shared by all these
 * steps, so saving depends on a finished load having created jugador.
 */
package dramevio.mx.dramevio.activities;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.classes.CustomJugador;
import dramevio.mx.dramevio.classes.Jugador;
import dramevio.mx.dramevio.extras.DialogAlerta;
import dramevio.mx.dramevio.extras.Ou;

/**
 * Activity behind the player form. Each network call runs as an inner AsyncTask that reads the
 * activity fields below and writes its results back into them.
 */
public class JugadorEdit extends AppCompatActivity {

    /**
     * Custom field definitions and their values, in the order the profile response lists them.
     * GetJugadorAsync clears and refills the list on every load, postJugador copies the typed
     * values into its first three entries, and PostJugadorAsync sends every entry that has a
     * non-empty value.
     */
    ArrayList<CustomJugador> customJugadors;
    /**
     * Team id read from preferences, 0 when the key is missing; every request sends it as
     * equipo_id.
     */
    int eq_activo;
    SharedPreferences sharedPreferences;
    /**
     * Session key read from preferences, "" when the key is missing; it is added to every request
     * URL as tkn.
     */
    String tkn;
    Jugador jugador;
    /**
     * Player id taken from the "jID" intent extra. A value of 0 means a new player; the task and
     * upload URLs send this value as jugador_id.
     */
    int jID;
    /**
     * True when jID is not above 0; it picks the profile request and the form setup used for a new
     * player.
     */
    boolean isnew;
    /**
     * Decides whether pickPic offers "change or delete" or goes straight to the picker. It is set
     * from has_photo when an existing player loads, and changed after an upload or an image
     * deletion.
     */
    boolean hasimg;
    /**
     * The "temp" intent extra, 0 by default; it is sent as temporal with the profile load, the
     * save and the image deletion.
     */
    int is_temporal;
    /**
     * Sent as the Access-Token header on every request.
     */
    String a_tkn;

    /**
     * True while a new player has no birth date picked. postJugador refuses to save while it is
     * set, and the date picker opens at its default date. onDateSet clears it.
     */
    boolean datepending=false;

    /**
     * Image options for the player photo: the usuario drawable stands in while loading, for an
     * empty URI and on failure. With memory and disk caching off, each display loads the image
     * again rather than reading it from a cache.
     */
    DisplayImageOptions options;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Defaults come before the intent is read. hasimg starts true; for an existing player the
        // load overwrites it from has_photo, and for a new player it stays true until an upload or
        // a deletion changes it.
        hasimg = true;
        is_temporal = 0;
        jID = 0;

        // Turns on the up arrow. Its item id matches no case in onOptionsItemSelected, so it falls
        // to the default branch, which calls onBackPressed.
        ActionBar ab = getSupportActionBar();
        if(ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // The list is created here, before any task runs, so the loader and postJugador never see
        // it as null.
        customJugadors = new ArrayList<>();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_edit_jugador);


        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Stored session values; a missing key gives "" for strings and 0 for ints, and those
        // defaults are sent as they are.
        tkn = sharedPreferences.getString(getString(R.string.pref_act_clave),"");
        // jID and is_temporal come from the launching intent and default to 0 when absent.
        jID = getIntent().getIntExtra("jID",0);
        is_temporal = getIntent().getIntExtra("temp",0);

        eq_activo = sharedPreferences.getInt(getString(R.string.pref_act_eid),0);
        a_tkn = sharedPreferences.getString(getString(R.string.pref_auth_tkn),"");

        LinearLayout ll = (LinearLayout) findViewById(R.id.jugador_content);
        // The form stays hidden until GetJugadorAsync succeeds. On failure its onPostExecute shows
        // an error panel instead.
        ll.setVisibility(View.GONE);

        // ImageLoaderConfiguration is a general configuration for ImageLoader
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this);
        // Lower the priority of the loader threads
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        // Enable LIFO processing of tasks
        config.tasksProcessingOrder(QueueProcessingType.LIFO);

        // Initialises the ImageLoader singleton with the config above: lower thread priority, and
        // LIFO order so the newest display request is served first.
        ImageLoader.getInstance().init(config.build());

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.usuario)
                .showImageForEmptyUri(R.drawable.usuario)
                .showImageOnFail(R.drawable.usuario)
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .build();

        // A positive id loads an existing player. Anything else is a new player, so the birth date
        // starts out pending.
        if (jID > 0){
            isnew=false;

        }else {
            isnew=true;
            datepending = true;
        }
        // Starts the profile load. The form is filled, and jugador is created, only when this task
        // has run.
        new GetJugadorAsync(isnew).execute();
    }

    /**
     * Copies the form into jugador and the custom list, then checks it in this order: name,
     * surname, position, birth date. The first failed check shows a toast and stops; when all
     * pass, PostJugadorAsync sends the data. jugador must already exist, which means a load has
     * run.
     */
    private void postJugador() {

        EditText et = (EditText) findViewById(R.id.jugador_et_nombre);
        jugador.setNombre(et.getText().toString());

        et = (EditText) findViewById(R.id.jugador_et_apellido);
        jugador.setApellido(et.getText().toString());

        et = (EditText) findViewById(R.id.jugador_et_num);
        jugador.setNumero(et.getText().toString());

        // Custom entries 0, 1 and 2 map to the custom1, custom2 and custom3 edit texts. The loop
        // stops at the list size or at 3, so entries after the third keep whatever value the load
        // gave them. The input type is set again by the same rule the loader uses.
        for (int i=0;i<customJugadors.size() && i<3;i++){
            et = (EditText) findViewById(R.id.jugador_et_custom1);
            if (i==1){
                et = (EditText) findViewById(R.id.jugador_et_custom2);
            }else if (i==2){
                et = (EditText) findViewById(R.id.jugador_et_custom3);
            }
            // A field of type "numeric" gets a number keyboard. Any other type gets plain text
            // input.
            if (customJugadors.get(i).getType().equals("numeric")){
                et.setInputType(InputType.TYPE_CLASS_NUMBER);
            }else {
                et.setInputType(InputType.TYPE_CLASS_TEXT);
            }
            customJugadors.get(i).setValue(et.getText().toString());
        }

        if (jugador.getNombre().isEmpty()){
            Toast.makeText(this, "Favor de escribir el nombre.", Toast.LENGTH_SHORT).show();

        }else if (jugador.getApellido().isEmpty()){
            Toast.makeText(this, "Favor de escribir el apellido.", Toast.LENGTH_SHORT).show();

        }else if (jugador.getPosicionID() < 1){
            Toast.makeText(this, "Favor de seleccionar una posición.", Toast.LENGTH_SHORT).show();

        }else if (jugador.getFecha_nac().isEmpty() || datepending){
            Toast.makeText(this, "Favor de seleccionar una fecha de nacimineto.", Toast.LENGTH_SHORT).show();
        }else{
            new PostJugadorAsync().execute();
        }
    }

    /**
     * Revocations all run through task with action 3. The type says what is revoked: 3 is a
     * pending name change, 4 a pending surname change, 1 a deactivation and 2 a reactivation. Each
     * task reloads the profile when it finishes.
     */
    private  void cancelarNombre(){
        new task(3,3).execute();
    }

    private  void cancelarApellido(){
        new task(3,4).execute();
    }

    /**
     * Action 1 asks for deactivation and action 2 for reactivation. The reload that follows shows
     * the resulting pending or final state on the activation button.
     */
    private  void desactivarJugador(){
        new task(1).execute();
    }

    private  void reactivarJugador(){
        new task(2).execute();
    }

    private  void revocarDesactivacion(){
        new task(3,1).execute();
    }

    private  void revocarReactivacion(){
        new task(3,2).execute();
    }

    //imagenes

    private Uri mCropImageUri;

    /**
     * When the player has a photo, DialogAlerta offers two choices. "Change" opens the cropper
     * library's picker; "delete" asks for confirmation and then runs task(4). Without a photo the
     * picker opens at once. The picker's result arrives in onActivityResult.
     */
    public void pickPic(){
        if (hasimg){
            Ou.t("yes","yes");
            new DialogAlerta().cambiarEliminarDialog(JugadorEdit.this,"","Cambiar Imagen"
                    , "Eliminar Imagen"
                    , new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CropImage.startPickImageActivity(JugadorEdit.this);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new DialogAlerta().eliminarDialog(JugadorEdit.this
                                    , "Eliminar imagen?"
                                    , new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Posts the image deletion. If the reply carries data,
                                            // task's onPostExecute clears hasimg; it then reloads
                                            // the profile either way.
                                            new task(4).execute();
                                        }
                                    });
                        }
                    });
        }else {
            CropImage.startPickImageActivity(this);
        }

    }

    /**
     * Handles two steps in turn: the picker result, which starts the crop, and the crop result,
     * which goes to handleCropResult. Results with other request codes, or that are not RESULT_OK,
     * are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Uri imageUri = CropImage.getPickImageResultUri(this, data);

            boolean requirePermissions = false;
            // When the cropper library says this URI needs read permission, the URI is kept in
            // mCropImageUri and the permission is requested. The crop then starts from
            // onRequestPermissionsResult instead of here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                    CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {

                // request permissions and handle the result in onRequestPermissionsResult()
                requirePermissions = true;
                mCropImageUri = imageUri;
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE);
            }

            // With no permission needed, the crop starts straight from the picked URI.
            if (!requirePermissions) {
                startCropImageActivity(imageUri);
            }
        }else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Converts the returned intent into the library's crop result, which carries either a
            // URI or a bitmap, or else an error.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            handleCropResult(result);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the picker's permission request is handled here. The crop starts when a URI was
        // kept and the first grant result is GRANTED. A denial, or an empty result array, shows a
        // toast, and the picked image is dropped.
        if (requestCode != CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE) {
            return;
        }

        if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // required permissions granted, start crop image activity
            startCropImageActivity(mCropImageUri);
        } else {
            Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Crops with a fixed 1:1 ratio, so the photo sent is square. Starting it from this activity
     * sends the result back to onActivityResult with CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private void startCropImageActivity(Uri imageUri) {
        CropImage.activity(imageUri)
                .setAspectRatio(1, 1)
                .setFixAspectRatio(true)
                .start(this);
    }

    /**
     * On success the cropped image is shown in the round photo view. Only a result with a URI is
     * uploaded; a result with just a bitmap is shown but not sent, and hasimg stays unchanged. On
     * error a toast shows the library's message.
     */
    private void handleCropResult(CropImageView.CropResult result) {
        CircleImageView imageView = (CircleImageView) findViewById(R.id.jugador_img);
        if (result.getError() == null) {
            if (result.getUri()!=null){
                imageView.setImageURI(result.getUri());
                // The upload task's constructor reads the image from this URI right away, on the
                // calling thread, before execute() schedules the request.
                new imgJugadorAsync(result.getUri()).execute();
                Ou.t("image cropped","got uri");
            }else {
                imageView.setImageBitmap(result.getBitmap());
                Ou.t("image cropped","got bitmap");
            }

        } else {
            Ou.e("AIC Failed to crop image",result.getError().toString());
            Toast.makeText(this, "Image crop failed: " + result.getError().getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fills the action bar from the jugadoredit menu. The delete item is hidden when the intent
     * has no jID (it reads as 0), which is the case for a new player.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.jugadoredit, menu);

        MenuItem delete = menu.findItem(R.id.eliminar_j);

        if (getIntent().getIntExtra("jID",0)==0){
            delete.setVisible(false);
        }
        return true;
    }

    /**
     * Delete asks for confirmation and then runs deleteJugadorAsync. Save runs postJugador, which
     * checks the form first. Any other item, the up arrow included, goes back. Every path returns
     * true, so the selection counts as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.eliminar_j:
                new DialogAlerta().eliminarDialog(JugadorEdit.this
                        , "Eliminar jugador?"
                        , new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new deleteJugadorAsync().execute();
                            }
                        });
                break;
            case R.id.grabar_j:
                postJugador();
                break;
            default:
                Ou.t("editer","menu "+item.getItemId());
                onBackPressed();
        }

        return true;
    }

    /**
     * Loads the profile. In the background it rebuilds jugador, customJugadors and this task's
     * position lists. It returns true only for a 200 reply whose JSON object is non-empty and
     * parses completely. onPostExecute then either fills the form or shows the error panel that
     * the flags point to.
     */
    public class GetJugadorAsync extends AsyncTask<Void, Void, Boolean> {

        ProgressDialog pDialog;
        /**
         * Set for a 500 reply, which makes the error panel show the server-error text.
         */
        boolean err500 = false;
        /**
         * Set for a 401 reply, which shows the suspended panel instead of the no-connection one.
         */
        boolean err_susp = false;
        HttpsURLConnection urlConnection;

        /**
         * Chosen by the caller: onCreate passes isnew, and the reload after task passes false.
         */
        boolean nuevo = false;

        /**
         * Parallel lists: index 0 holds the placeholder with id 0, and the k-th position from the
         * response sits at index k+1. For example, positions with ids 7 and 9 give the ids [0, 7,
         * 9].
         */
        ArrayList<String> posiciones = new ArrayList<>();
        ArrayList<Integer> posiciones_ids = new ArrayList<>();

        GetJugadorAsync(Boolean nuevo){
            this.nuevo = nuevo;
        }

        @Override
        protected void onPreExecute() {

            // The dialog cannot be cancelled, so it blocks the screen until onPostExecute or
            // onCancelled dismisses it.
            pDialog = new ProgressDialog(JugadorEdit.this);
            pDialog.setMessage("Conectando...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            StringBuilder result = new StringBuilder();
            // Each run starts with a fresh Jugador and an empty custom list. On success,
            // onPostExecute rewrites the form from them, so a reload after task replaces whatever
            // was typed.
            jugador = new Jugador();
            customJugadors.clear();
            try {
                String surl;
                // A new player's request sends only the team. An existing player's request also
                // sends the player id and the temporal flag.
                if (nuevo){
                    surl = "https://consola.example/api/v1/roster/profile.asp?tkn="
                            + tkn+ "&equipo_id="+ eq_activo;
                }else {
                    surl = "https://consola.example/api/v1/roster/profile.asp?tkn="
                            + tkn+ "&equipo_id="+ eq_activo + "&jugador_id=" + jID+ "&temporal=" + is_temporal;
                }
                URL url = new URL(surl);
                urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                urlConnection.setRequestProperty("Access-Token",a_tkn);
                // A plain GET, with the session value in the URL and the Access-Token header.
                urlConnection.setRequestMethod("GET");

                urlConnection.connect();

                Ou.t("urlcode",surl+" - "+urlConnection.getResponseCode() + "");
                Ou.t("atkn", a_tkn.isEmpty() ? "empty" : "set");

                // Only a 200 reply is read. readLine removes line breaks, and the JSON parser does
                // not need them.
                if (urlConnection.getResponseCode() == 200) {

                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());

                    // The body is decoded as ISO8859-1, the same charset PostJugadorAsync uses to
                    // send.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "ISO8859-1"));

                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    reader.close();

                    String response = result.toString();
                    Ou.t("response",response);


                    try {

                        JSONObject jsonObject = new JSONObject(response);

                        // An empty object skips all parsing and falls through to return false, so
                        // it is shown as a connection error.
                        if(jsonObject.length()>0){

                            // Only an existing player's fields are read. The nombre and apellido
                            // objects each hold dato_actual (current value), dato_nuevo (pending
                            // value) and a pendiente flag; the status object holds the
                            // authorisation, inactive and photo flags. If any key is missing, a
                            // JSONException is thrown and the load returns false.
                            if (!nuevo){

                                jugador.setjID(jsonObject.getInt("jugador_id"));
                                jugador.setNombre(jsonObject.getJSONObject("nombre").getString("dato_actual"));
                                jugador.setApellido(jsonObject.getJSONObject("apellido").getString("dato_actual"));
                                jugador.setFecha_nac(jsonObject.getString("fecha_nacimiento"));
                                jugador.setNumero(jsonObject.getString("jersey"));
                                jugador.setPosicionID(jsonObject.getInt("posicion_id"));
                                jugador.setStatus_auth_new(jsonObject.getJSONObject("status").getInt("auth_new"));
                                jugador.setStatus_inactivo(jsonObject.getJSONObject("status").getInt("inactivo"));
                                jugador.setStatus_auth_inactivate(jsonObject.getJSONObject("status").getInt("auth_inactivate"));
                                jugador.setStatus_auth_reactivate(jsonObject.getJSONObject("status").getInt("auth_reactivate"));

                                //nuevos registros
                                jugador.setNombre_nuevo(jsonObject.getJSONObject("nombre").getString("dato_nuevo"));
                                jugador.setApellido_nuevo(jsonObject.getJSONObject("apellido").getString("dato_nuevo"));
                                jugador.setNombre_pendiente(jsonObject.getJSONObject("nombre").getInt("pendiente"));
                                jugador.setApellido_pendiente(jsonObject.getJSONObject("apellido").getInt("pendiente"));

                                //imagen
                                hasimg = jsonObject.getJSONObject("status").getInt("has_photo")==1;

                            }


                            //posiciones

                            JSONArray jsonArray = jsonObject.getJSONArray("posiciones");

                            Ou.t("out",jsonArray.toString());

                            // The placeholder comes first, so spinner positions line up with
                            // posiciones_ids.
                            posiciones.add(0,"Selecciona posición");
                            posiciones_ids.add(0,0);
                            for (int i=0;i<jsonArray.length();i++){
                                JSONObject posicionObject = jsonArray.getJSONObject(i);
                                posiciones.add(i+1,posicionObject.getString("value"));
                                posiciones_ids.add(i+1,posicionObject.getInt("id"));

                            }

                            //customs

                            JSONArray jsonArray1 = jsonObject.getJSONArray("customs");
                            CustomJugador customJugador;
                            JSONObject customObject;
                            // Each custom entry keeps its label, type, required flag and max
                            // length, in response order. A value is read only for an existing
                            // player; a new player's entries keep the default from CustomJugador.
                            for (int i=0;i<jsonArray1.length();i++){
                                customObject = jsonArray1.getJSONObject(i);
                                customJugador = new CustomJugador();
                                customJugador.setLabel(customObject.getString("label"));
                                customJugador.setType(customObject.getString("type"));

                                if (!nuevo){
                                    customJugador.setValue(customObject.getString("value"));
                                }

                                customJugador.setRequired(customObject.getInt("required"));
                                customJugador.setMax_length(customObject.getInt("max_length"));

                                customJugadors.add(i,customJugador);
                            }

                            // The only way this method returns true.
                            return true;
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // 500 and 401 set their flags. Any other non-200 code sets neither, so the
                    // plain connection-error text is shown.
                    if (urlConnection.getResponseCode() == 500){
                        Ou.t("code",urlConnection.getResponseCode()+"");
                        err500 = true;
                    }else if (urlConnection.getResponseCode() == 401){
                        Ou.t("code",urlConnection.getResponseCode()+"");
                        err_susp = true;
                    }
                }

            }catch (Exception e) {
                e.printStackTrace();
            }finally {
                urlConnection.disconnect();
            }
            // Reached after any exception, a non-200 reply, an empty object or malformed JSON.
            return false;

        }
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // The error text is chosen before the success check because it lives in the
            // no-connection panel, which only a failure shows: the server-error text after a 500,
            // the connection text otherwise.
            pDialog.dismiss();

            LinearLayout ll = (LinearLayout) findViewById(R.id.jugador_content);
            LinearLayout susp = (LinearLayout) findViewById(R.id.susp);
            LinearLayout sincon = (LinearLayout) findViewById(R.id.sinconexion);
            LinearLayout nohay = (LinearLayout) findViewById(R.id.nohaydatos);

            if (err500){
                TextView tv = (TextView) findViewById(R.id.err_conexion);
                tv.setText(getResources().getString(R.string.err_ser));
            }else {
                TextView tv = (TextView) findViewById(R.id.err_conexion);
                tv.setText(getResources().getString(R.string.err_con));
            }

            // On success the three status panels are hidden and the form is shown.
            if (aBoolean) {
                susp.setVisibility(View.GONE);
                sincon.setVisibility(View.GONE);
                nohay.setVisibility(View.GONE);
                ll.setVisibility(View.VISIBLE);

                final Button btn_fecha = (Button) findViewById(R.id.jugador_btn_fecha);
                // An existing player's fields are filled from jugador. The date button shows the
                // stored date string as it is.
                if (!nuevo){
                    EditText et = (EditText) findViewById(R.id.jugador_et_nombre);
                    et.setText(jugador.getNombre());

                    et = (EditText) findViewById(R.id.jugador_et_apellido);
                    et.setText(jugador.getApellido());

                    et = (EditText) findViewById(R.id.jugador_et_num);
                    et.setText(jugador.getNumero());

                    btn_fecha.setText(jugador.getFecha_nac());

                    TextView tv = (TextView) findViewById(R.id.jugador_nombre_pendiente);
                    LinearLayout ll_cancelar = (LinearLayout) findViewById(R.id.jugador_cancelar_nombre);
                    Ou.t("pendiente",jugador.getNombre_pendiente()+"");
                    // A pending name change shows the proposed value, plus a cancel row that runs
                    // cancelarNombre. With nothing pending, both are hidden.
                    if (jugador.getNombre_pendiente()==1){
                        tv.setText("pendiente: ["+jugador.getNombre_nuevo()+"]");
                        tv.setVisibility(View.VISIBLE);
                        ll_cancelar.setVisibility(View.VISIBLE);
                        ll_cancelar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cancelarNombre();
                            }
                        });
                    }else {
                        tv.setVisibility(View.GONE);
                        ll_cancelar.setVisibility(View.GONE);
                    }

                    tv = (TextView) findViewById(R.id.jugador_apellido_pendiente);
                    ll_cancelar = (LinearLayout) findViewById(R.id.jugador_cancelar_apellido);
                    // Same rule for a pending surname change, with cancelarApellido.
                    if (jugador.getApellido_pendiente()==1){
                        tv.setText("pendiente: ["+jugador.getApellido_nuevo()+"]");
                        tv.setVisibility(View.VISIBLE);
                        ll_cancelar.setVisibility(View.VISIBLE);
                        ll_cancelar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cancelarApellido();
                            }
                        });
                    }else {
                        tv.setVisibility(View.GONE);
                        ll_cancelar.setVisibility(View.GONE);
                    }

                    final CircleImageView img_jugador = (CircleImageView) findViewById(R.id.jugador_img);
                    String prefix = "usr_";
                    // The photo file name starts with "usrt_" when auth_new is 1 and with "usr_"
                    // otherwise, followed by the player id. With the options set in onCreate,
                    // nothing is cached, so the photo is fetched again on each load.
                    if (jugador.getStatus_auth_new()==1){
                        prefix = "usrt_";
                    }
                    ImageLoader.getInstance().displayImage("http://api.example/img/usuarios/"+prefix+ jugador.getjID() +".jpg", img_jugador,options);
                    // The tap handler that opens pickPic is attached here. The new-player branch
                    // attaches none.
                    img_jugador.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pickPic();
                        }
                    });

                    final Button btn_activacion = (Button) findViewById(R.id.jugador_btn_activacion);
                    LinearLayout ll_activacion = (LinearLayout) findViewById(R.id.jugador_cancelar_desactivacion);

                    // The activation button has four states. Inactive with a reactivation pending:
                    // gray "reactivación pendiente", and the revoke row calls revocarReactivacion.
                    // Inactive with nothing pending: primary "reactivar jugador". Active with a
                    // deactivation pending: gray, and the revoke row calls revocarDesactivacion.
                    // Active with nothing pending: gray "desactivar jugador".
                    if (jugador.getStatus_inactivo()==1){

                        if (jugador.getStatus_auth_reactivate()==1){
                            btn_activacion.setText("reactivación pendiente");
                            btn_activacion.setBackground(ContextCompat.getDrawable(JugadorEdit.this, R.drawable.roundcorner_5_gray));
                            ll_activacion.setVisibility(View.VISIBLE);
                            ll_activacion.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    revocarReactivacion();
                                }
                            });
                        }else {
                            ll_activacion.setVisibility(View.GONE);
                            btn_activacion.setText("reactivar jugador");
                            btn_activacion.setBackground(ContextCompat.getDrawable(JugadorEdit.this, R.drawable.roundcorner_5_primary));
                            btn_activacion.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    reactivarJugador();
                                }
                            });
                        }

                    }else {
                        if (jugador.getStatus_auth_inactivate()==1){
                            btn_activacion.setText("desactivación pendiente");
                            btn_activacion.setBackground(ContextCompat.getDrawable(JugadorEdit.this, R.drawable.roundcorner_5_gray));
                            ll_activacion.setVisibility(View.VISIBLE);
                            ll_activacion.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    revocarDesactivacion();
                                }
                            });
                        }else {
                            ll_activacion.setVisibility(View.GONE);
                            btn_activacion.setText("desactivar jugador");
                            btn_activacion.setBackground(ContextCompat.getDrawable(JugadorEdit.this, R.drawable.roundcorner_5_gray));
                            btn_activacion.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    desactivarJugador();
                                }
                            });
                        }
                    }
                }else {
                    // For a new player, the date button shows placeholder text, and the pending
                    // rows and the activation button are hidden, because there is nothing yet to
                    // revoke or deactivate.
                    btn_fecha.setText("fecha nac.");

                    TextView tv = (TextView) findViewById(R.id.jugador_nombre_pendiente);
                    LinearLayout ll_cancelar = (LinearLayout) findViewById(R.id.jugador_cancelar_nombre);
                    tv.setVisibility(View.GONE);
                    ll_cancelar.setVisibility(View.GONE);

                    tv = (TextView) findViewById(R.id.jugador_apellido_pendiente);
                    ll_cancelar = (LinearLayout) findViewById(R.id.jugador_cancelar_apellido);
                    tv.setVisibility(View.GONE);
                    ll_cancelar.setVisibility(View.GONE);

                    Button btn_activacion = (Button) findViewById(R.id.jugador_btn_activacion);
                    btn_activacion.setVisibility(View.GONE);
                }

                // Opens a date picker. It starts at the stored date when one is set and not
                // pending; otherwise it starts at 01/01/1990. The stored string is split on "/" as
                // month/day/year, so it needs three numeric parts, or parseInt or the index will
                // throw.
                btn_fecha.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String[] splitFecha;

                        if (!datepending && !jugador.getFecha_nac().isEmpty()){
                            splitFecha = jugador.getFecha_nac().split("/");
                        }else {
                            splitFecha = new String[]{"01", "01", "1990"};
                        }
                        DatePickerDialog datePickerDialog = new DatePickerDialog(JugadorEdit.this, new DatePickerDialog.OnDateSetListener()
                        {

                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                Ou.t("date",month+"/"+dayOfMonth+"/"+year);
                                // DatePicker months count from 0, so the month is shifted by one
                                // each way. For example, "3/15/2001" opens at year 2001, month
                                // index 2, day 15; picking April 5, 2002 gives month 3 and stores
                                // "4/5/2002", without zero padding.
                                jugador.setFecha_nac((month+1) +"/"+ dayOfMonth  +"/"+ year );
                                btn_fecha.setText((month+1) +"/"+ dayOfMonth  +"/"+ year );
                                // Clearing the flag is what lets postJugador accept the date.
                                datepending=false;
                            }
                        }, Integer.parseInt(splitFecha[2])
                                , Integer.parseInt(splitFecha[0])-1
                                , Integer.parseInt(splitFecha[1]));
                        datePickerDialog.show();
                    }
                });

                Spinner spinner = (Spinner) findViewById(R.id.jugador_spiner_pos);

                // The spinner shows the position names, with the placeholder first.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(JugadorEdit.this, R.layout.spinner_item, posiciones);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);

                // An existing player's spinner is set to the index of its position id in
                // posiciones_ids. A new player stays on the placeholder.
                if (!nuevo){
                    int index = posiciones_ids.indexOf(jugador.getPosicionID());
                    spinner.setSelection(index);

                }

                // Each selection writes the matching id and name back into jugador. Choosing the
                // placeholder writes id 0, which postJugador rejects.
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        jugador.setPosicionID(posiciones_ids.get(position));
                        jugador.setPosicion(posiciones.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                // Fills up to three custom slots in list order. Each gets its label as both
                // caption and hint, a keyboard chosen by type and a length limit, and is then made
                // visible. A max_length of 0 allows no input. Values are filled only for an
                // existing player.
                for (int i=0;i<customJugadors.size() && i<3;i++){
                    TextView tv = (TextView) findViewById(R.id.jugador_custom1);
                    EditText et = (EditText) findViewById(R.id.jugador_et_custom1);
                    if (i==1){
                        tv = (TextView) findViewById(R.id.jugador_custom2);
                        et = (EditText) findViewById(R.id.jugador_et_custom2);
                    }else if (i==2){
                        tv = (TextView) findViewById(R.id.jugador_custom3);
                        et = (EditText) findViewById(R.id.jugador_et_custom3);
                    }
                    if (customJugadors.get(i).getType().equals("numeric")){
                        et.setInputType(InputType.TYPE_CLASS_NUMBER);
                    }else {
                        et.setInputType(InputType.TYPE_CLASS_TEXT);
                    }
                    tv.setText(customJugadors.get(i).getLabel());
                    if (!nuevo){
                        et.setText(customJugadors.get(i).getValue());
                    }
                    et.setHint(customJugadors.get(i).getLabel());
                    et.setFilters(new InputFilter[] {new InputFilter.LengthFilter(customJugadors.get(i).getMax_length())});
                    tv.setVisibility(View.VISIBLE);
                    et.setVisibility(View.VISIBLE);
                }

            }else{
                // On failure the form and the no-data panel are hidden. A 401 shows the suspended
                // panel; anything else shows the no-connection panel with the text chosen above.
                Ou.t("here","here");
                ll.setVisibility(View.GONE);
                nohay.setVisibility(View.GONE);
                if (err_susp){
                    sincon.setVisibility(View.GONE);
                    susp.setVisibility(View.VISIBLE);
                }else {
                    sincon.setVisibility(View.VISIBLE);
                    susp.setVisibility(View.GONE);
                }
            }


        }

        @Override
        protected void onCancelled() {
            pDialog.dismiss();
            Toast.makeText(JugadorEdit.this, "Error", Toast.LENGTH_SHORT).show();
            super.onCancelled();
        }



    }

    /**
     * Uploads the cropped photo with OkHttp as a multipart POST. It returns the parsed JSON reply,
     * or null on any failure, and onPostExecute sets hasimg from that result. The profile is not
     * reloaded afterwards.
     */
    public class imgJugadorAsync extends AsyncTask<Void, Void, JSONObject> {

        ProgressDialog pDialog;
        HttpsURLConnection urlConnection;

        byte[] inputData = null;
        String attachmentName = "file";
        String attachmentFileName = "imagen.jpeg";
        String crlf = "\r\n";
        String twoHyphens = "--";
        String boundary =  "*****";

        Bitmap bmp_image = null;
        Uri img_uri = null;

        /**
         * Runs on the calling thread. It reads the image through the content resolver, once as a
         * bitmap and once as raw bytes; each failure is printed and leaves its field null.
         */
        imgJugadorAsync(Uri img_uri){
            this.img_uri = img_uri;

            try {
                bmp_image = MediaStore.Images.Media.getBitmap(getContentResolver(), img_uri);
            } catch (IOException e) {
                e.printStackTrace();
                Ou.e("bitmap","not loaded");
            }


            try {
                // getBytes reads the whole stream into memory, and the stream is closed here,
                // because getBytes does not close it.
                InputStream iStream =   getContentResolver().openInputStream(img_uri);
                inputData = getBytes(iStream);
                iStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(JugadorEdit.this);
            pDialog.setMessage("Conectando...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            JSONObject retobj = null;

            try{
                // The client adds LoggingInterceptor as a network interceptor, so it runs around
                // each request that goes out over the network.
                OkHttpClient client = new OkHttpClient.Builder()
                        .addNetworkInterceptor(new LoggingInterceptor())
                        .build();

                File file = new File(img_uri.getPath());
                RequestBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("fileUploadType","1")
                        .addFormDataPart(attachmentName, file.getName(), RequestBody.create(MediaType.parse("image/*"), file))
                        .build();

                // Unlike the profile save, this URL sends the player's auth_new flag as temporal,
                // not is_temporal.
                Request request = new Request.Builder()
                        .url("https://consola.example/api/v1/roster/upload.asp?tkn="
                                + tkn+ "&equipo_id="+ eq_activo + "&jugador_id=" + jID+ "&temporal=" + jugador.getStatus_auth_new() )
                        .addHeader("Content-Type","multipart/form-data")
                        .addHeader("accept", "application/json")
                        .addHeader("cache-control", "no-cache")
                        .addHeader("Access-Token",a_tkn)
                        .post(requestBody)
                        .build();

                Ou.t("okhttp request", request.toString());
                Ou.t("okhttp request", request.body().toString());
                Ou.t("okhttp request", request.headers().newBuilder().removeAll("Access-Token").build().toString());

                // A blocking call, which is allowed because doInBackground runs off the main
                // thread.
                Response response = client.newCall(request).execute();

                // Any non-2xx status closes the response and throws into the catch below. That
                // leaves retobj null, and onPostExecute then clears hasimg.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }

                // The body is read once and parsed. A parse error is caught below and returns
                // null.
                retobj = new JSONObject(response.body().string());
                Ou.t("okhttp response json", retobj.toString());

            } catch (Exception e) {//Catch exception if any
                e.printStackTrace();
            }

            return retobj;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            // A null result, whether from a failed call, a non-2xx status or a parse error, clears
            // hasimg.
            if (jsonObject == null){
                Ou.f("nowork here");
                hasimg = false;
            }else {

                try {
                    // Only a code of 0 sets hasimg. The message toast after it is shown for every
                    // code, and a missing code or message key skips to the catch.
                    if (jsonObject.getInt("code") == 0)
                    hasimg = true;
                    Toast.makeText(JugadorEdit.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Ou.t("worked",jsonObject.toString());
            }
            pDialog.dismiss();
        }

    }

    /**
     * Posts one action for the current player and then reloads the profile. Actions: 1 deactivate,
     * 2 reactivate, 3 revoke the change given by type, 4 delete the photo. The one-argument
     * constructor leaves type at 0, and only action 3 reads it.
     */
    public class task extends AsyncTask<Void, Void, JSONObject> {

        ProgressDialog pDialog;
        HttpsURLConnection urlConnection;

        private int action;
        private int type;

        task(int action){
            this.action = action;
        }
        task(int action, int type){
            this.type = type;
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(JugadorEdit.this);
            pDialog.setMessage("Conectando...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            StringBuilder result = new StringBuilder();

            try{
                URL url = new URL("https://consola.example/api/v1/roster/task.asp?tkn="
                        + tkn+ "&equipo_id="+ eq_activo + "&jugador_id=" + jID);

                Ou.t("output","https://consola.example/api/v1/roster/task.asp?tkn="
                        + tkn+ "&equipo_id="+ eq_activo + "&jugador_id=" + jID);

                urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                urlConnection.setRequestProperty("Access-Token",a_tkn);
                urlConnection.setRequestMethod("POST");

                urlConnection.setDoOutput(true);
                OutputStream os = urlConnection.getOutputStream();

                String output = "";

                // Builds the form body for the action. An action outside 1 to 4 sends an empty
                // body.
                switch (action){
                    case 1:
                        output = "deactivate=1";
                        break;
                    case 2:
                        output = "reactivate=1";
                        break;
                    case 3:
                        output = "revoke=1&revoke_type=" + type ;
                        break;
                    case 4:
                        output = "delete_image=1&delete_type=1&temporal=" + is_temporal ;
                        break;
                }

                Ou.t("output",output);

                // The body is written as UTF-8 before connect(). Writing to the output stream is
                // what sends the POST body.
                os.write(output.getBytes("UTF-8"));

                os.close();

                urlConnection.connect();

                Ou.t("responsecode",urlConnection.getResponseCode());

                // Only a 200 reply is parsed. Any other code, a JSON error or an exception returns
                // null.
                if (urlConnection.getResponseCode() == 200){

                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());

                    BufferedReader reader = new BufferedReader(new InputStreamReader(in,"ISO8859-1"));

                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }

                    String response = result.toString();
                    Ou.t("response",response);

                    try{
                        return new JSONObject(response);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }

                }

            }catch (Exception e) {//Catch exception if any
                e.printStackTrace();
            }finally {
                urlConnection.disconnect();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            // A null or empty reply shows "Error :(". Otherwise action 4 clears hasimg and the
            // server message is shown; a reply without "message" shows "Error." instead, after
            // hasimg has already been cleared.
            pDialog.dismiss();

            if (jsonObject == null || jsonObject.length()<1){
                Toast.makeText(JugadorEdit.this, "Error :(", Toast.LENGTH_SHORT).show();
            }else {

                try {
                    if (action == 4){
                        hasimg= false;
                    }
                    Toast.makeText(JugadorEdit.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    Toast.makeText(JugadorEdit.this, "Error.", Toast.LENGTH_SHORT).show();
                }
            }

            Ou.t("message","refreshing");
            // Reloads as an existing player whatever the outcome, so the form and buttons show the
            // server's current state.
            new GetJugadorAsync(false).execute();

        }

    }

    /**
     * Deletes the player by posting delete=1 to the profile URL, using jugador's id and its
     * auth_new flag as temporal. It returns true only for a 200 reply whose non-empty JSON has
     * code 0. The server message is kept for the failure toast.
     */
    public class deleteJugadorAsync extends AsyncTask<Void, Void, Boolean> {

        ProgressDialog pDialog;
        HttpsURLConnection urlConnection;
        String message = "";

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(JugadorEdit.this);
            pDialog.setMessage("Conectando...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            StringBuilder result = new StringBuilder();
            try{
                String surl = "https://consola.example/api/v1/roster/profile.asp?tkn="
                        + tkn+ "&equipo_id="+ eq_activo + "&jugador_id=" + jugador.getjID()+ "&temporal=" + jugador.getStatus_auth_new();

                //connect
                URL url = new URL(surl);
                urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                urlConnection.setRequestProperty("Access-Token",a_tkn);
                urlConnection.setRequestMethod("POST");

                urlConnection.setDoOutput(true);
                OutputStream os = urlConnection.getOutputStream();
                String input = "delete=1";

                os.write(input.getBytes("UTF-8"));
                os.close();

                urlConnection.connect();

                Ou.t("urlcode",urlConnection.getResponseCode()+"");

                if (urlConnection.getResponseCode() == 200){

                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());

                    BufferedReader reader = new BufferedReader(new InputStreamReader(in,"ISO8859-1"));

                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    reader.close();

                    String response = result.toString();
                    Ou.t("response",response);

                    try {

                        JSONObject jsonObject = new JSONObject(response);

                        if(jsonObject.length()>0){
                            // The message is saved before the code is read. If the code is missing
                            // or not 0, the toast can still show the server's text.
                            message = jsonObject.getString("message");
                            return jsonObject.getInt("code") == 0;
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }catch (Exception e) {
                e.printStackTrace();
            }finally {
                urlConnection.disconnect();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            pDialog.dismiss();

            // On success the activity finishes and returns to the previous screen. On failure the
            // server message is shown, or a generic connection error when there is none.
            if (aBoolean){
                finish();
            }else {
                if (!message.isEmpty()){
                    Toast.makeText(JugadorEdit.this, message, Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(JugadorEdit.this, "Error de conexión.", Toast.LENGTH_SHORT).show();
                }
            }

        }

    }

    /**
     * Creates or updates the player from the values postJugador copied in. The player id and
     * temporal flag are added to the URL only when jugador has an id above 0, so a new player is
     * posted without them. It returns true only for a 200 reply whose non-empty JSON has a code of
     * 0.
     */
    public class PostJugadorAsync extends AsyncTask<Void, Void, Boolean> {

        ProgressDialog pDialog;
        HttpsURLConnection urlConnection;
        String message = "";

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(JugadorEdit.this);
            pDialog.setMessage("Conectando...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            StringBuilder result = new StringBuilder();
            int num_a,num_n;
            String surl, output, type;

            // Separate counters number the text and numeric custom fields in list order. For
            // example, types [text, numeric, text] are sent as custom_a1, custom_n1 and custom_a2.
            num_a = 1;
            num_n = 1;
            try{
                surl = "https://consola.example/api/v1/roster/profile.asp?tkn="
                        + tkn+ "&equipo_id="+ eq_activo;

                if (jugador.getjID() > 0){
                    surl += "&jugador_id=" + jugador.getjID();

                    surl += "&temporal=" + is_temporal;
                }

                URL url = new URL(surl);
                Ou.t("url",surl);
                urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                urlConnection.setRequestProperty("Access-Token",a_tkn);
                urlConnection.setRequestMethod("POST");

                urlConnection.setDoOutput(true);
                OutputStream os = urlConnection.getOutputStream();
                // The typed values are form-encoded (ISO8859-1) before they are joined into the
                // body, so an "&", "=", "+" or "%" stays part of its value.
                output = "nombre="+URLEncoder.encode(jugador.getNombre(), "ISO8859-1")
                        +"&apellido="+URLEncoder.encode(jugador.getApellido(), "ISO8859-1")
                        +"&numero="+URLEncoder.encode(jugador.getNumero(), "ISO8859-1")
                        +"&fecha_nacimiento="+jugador.getFecha_nac()
                        +"&posicion_id="+jugador.getPosicionID();

                Ou.t("nombre=","" + jugador.getNombre());
                Ou.t("apellido=","" + jugador.getApellido());
                Ou.t("numero=","" + jugador.getNumero());
                Ou.t("fecha_nacimiento=","" + jugador.getFecha_nac());
                Ou.t("posicion_id=","" + jugador.getPosicionID());

                for (int i=0;i<customJugadors.size();i++){
                    // A type other than "text" or "numeric" leaves the field name empty, so a
                    // non-empty value is sent as "&=value".
                    type = "";
                    if (customJugadors.get(i).getType().equals("text")){
                        type = "custom_a"+num_a;
                        num_a++;
                    }else if (customJugadors.get(i).getType().equals("numeric")){
                        type = "custom_n"+num_n;
                        num_n++;
                    }

                    // Empty values are left out, but the counter has already moved on. Numbering
                    // therefore follows a field's place among fields of its type, not among the
                    // fields sent: if the first text field is empty, the second is still
                    // custom_a2.
                    if (!customJugadors.get(i).getValue().isEmpty()){
                        output += "&" + type+"="+URLEncoder.encode(customJugadors.get(i).getValue(), "ISO8859-1");

                    }
                }

                Ou.t("output",output);
                // The encoder writes a space as "+" (a typed "+" is already %2B), and a space is
                // sent as %20. For example, "Juan Carlos" is sent as "Juan%20Carlos".
                output = output.replace("+", "%20");
                Ou.t("output",output);

                // After encoding, the body contains only ASCII characters, written as ISO8859-1
                // bytes.
                os.write(output.getBytes("ISO8859-1"));
                os.close();

                urlConnection.connect();

                Ou.t("urlcode",urlConnection.getResponseCode()+"");

                if (urlConnection.getResponseCode() == 200){

                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());

                    BufferedReader reader = new BufferedReader(new InputStreamReader(in,"ISO8859-1"));

                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    reader.close();

                    String response = result.toString();
                    Ou.t("response",response);

                    try {

                        JSONObject jsonObject = new JSONObject(response);

                        // A non-empty JSON reply counts as saved, and the screen then closes,
                        // unless its code is not 0. The message is kept so a refusal can be shown.
                        if(jsonObject.length()>0){
                            // With optString and optInt, a missing message reads as "" and a
                            // missing code as 0, so a reply without a code counts as saved.
                            message = jsonObject.optString("message");
                            return jsonObject.optInt("code") == 0;
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }catch (Exception e) {
                e.printStackTrace();
            }finally {
                urlConnection.disconnect();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            pDialog.dismiss();

            // On success the activity finishes. Otherwise the server's message is shown, or a
            // generic toast when there is none.
            if (aBoolean){
                finish();
            }else if (!message.isEmpty()){
                Toast.makeText(JugadorEdit.this, message, Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(JugadorEdit.this, "Error agregando jugador :(", Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * Copies the stream into memory in 1024-byte chunks until read returns -1. An empty stream
     * gives an empty array. The caller must close the stream.
     */
    private byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }

    /**
     * Network interceptor that times each call and passes the response on unchanged. Before the
     * call it formats the URL, the connection and the headers with Access-Token removed; after it,
     * the URL, the elapsed time and the response headers.
     */
    class LoggingInterceptor implements Interceptor {
        @Override public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();

            // nanoTime values are divided by 1e6 to give milliseconds. For example, a difference
            // of 2,500,000 ns prints as 2.5ms.
            long t1 = System.nanoTime();
            Ou.t("interceptor",String.format("Sending request %s on %s%n%s",
                    request.url(), chain.connection(), request.headers().newBuilder().removeAll("Access-Token").build()));

            // proceed sends the request down the chain. The response it returns goes back to the
            // caller untouched.
            Response response = chain.proceed(request);
            long t2 = System.nanoTime();
            Ou.t("interceptor",String.format("Received response for %s in %.1fms%n%s",
                    response.request().url(), (t2 - t1) / 1e6d, response.headers()));

            return response;
        }
    }


}
