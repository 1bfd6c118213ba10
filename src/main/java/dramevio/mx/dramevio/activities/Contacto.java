/*
 * Provides a contact form for the active team. onCreate reads the active team id, an access key
 * and the saved user name from default shared preferences. It then loads that team from the
 * database to show its club name and logo, and prefills the name and the first Google account
 * email. Choosing the send menu item copies the four fields into instance fields and runs
 * contactoAsync, which posts them as a form and toasts the server's message. A reply judged
 * successful saves the typed name and returns to the MYACTIVITY screen.
 */
package dramevio.mx.dramevio.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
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

public class Contacto extends AppCompatActivity {

    EditText enombre;
    String nomOld;
    EditText eemail;
    EditText etel;
    EditText ecomentario;
    ProgressDialog progressDialog;
    String nombre = "";
    String email = "";
    String tel = "";
    String comentario = "";
    String tkn;
    /**
     * This is the active team id from the "activo" preference, or 0 when unset; it is also sent as
     * the eid query parameter.
     */
    int eID;
    /**
     * These are the connection and socket read timeouts in milliseconds, applied to the HTTP
     * client in doInBackground.
     */
    int connTO = 5000;
    int resTO = 5000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_contacto);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        eID = sharedPreferences.getInt("activo", 0);
        tkn = sharedPreferences.getString("clave_act", "");
        nomOld = sharedPreferences.getString("nombre_usuario", "");
        // The data source is opened only for this one lookup and closed right after. eq then
        // supplies the logo path and the club name.
        EquiposDataSource datasource = new EquiposDataSource(getApplicationContext());
        datasource.open();
        Equipo eq = datasource.getEquipo(eID);
        datasource.close();

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        ImageView iv = (ImageView) findViewById(R.id.contacto_icon);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.browse_no_icon)
                .showImageForEmptyUri(R.drawable.browse_no_icon)
                .cacheInMemory(true)
                .build();

        // ImageLoader is a singleton, so it is initialised with a default configuration before
        // displayImage. The placeholder shows while loading or for an empty URI, and images are
        // cached in memory.
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));

        imageLoader.displayImage("http://api.leagueapp.example/img/" + eq.getDts() + "/" + "logo_principal.jpg", iv, options);

        enombre = (EditText) findViewById(R.id.contactonombre);
        // Reuses the name saved after an earlier successful send; an empty preference leaves the
        // field as laid out.
        if (!nomOld.equals("")) {
            enombre.setText(nomOld);
        }
        eemail = (EditText) findViewById(R.id.contactoemail);
        // getEmail returns null when no Google account exists.
        eemail.setText(getEmail());
        etel = (EditText) findViewById(R.id.contactotel);
        ecomentario = (EditText) findViewById(R.id.contactocomentario);

        Typeface osb = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Semibold.ttf");

        TextView tv = (TextView) findViewById(R.id.contactonomliga);
        tv.setText(eq.getClub());
        TextView tv1 = (TextView) findViewById(R.id.contactonombretitle);
        tv1.setTypeface(osb);
        TextView tv2 = (TextView) findViewById(R.id.contactocomentariotitle);
        tv2.setTypeface(osb);
        TextView tv3 = (TextView) findViewById(R.id.contactoemailtitle);
        tv3.setTypeface(osb);
        TextView tv4 = (TextView) findViewById(R.id.contactoteltitle);
        tv4.setTypeface(osb);

    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null)
            progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contacto, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean ret = true;
        int id = item.getItemId();

        // The views are read here on the UI thread because doInBackground runs on a worker thread
        // and reads only these instance fields.
        if (id == R.id.enviar) {
            nombre = enombre.getText().toString();
            email = eemail.getText().toString();
            tel = etel.getText().toString();
            comentario = ecomentario.getText().toString();

            // the token is left out of the logged URL
            Ou.t("url", "https://api.leagueapp.example/contacto.asp?eid=" + eID);

            new contactoAsync().execute("https://api.leagueapp.example/contacto.asp?tkn=" + tkn + "&eid=" + eID);
        } else {
            // Any other item falls through to the superclass handling.
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    public class contactoAsync extends AsyncTask<String, Void, String> {

        /**
         * Shows a non-cancelable progress dialog on the UI thread before the request starts;
         * onPostExecute and onDestroy dismiss it.
         */
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(Contacto.this);
            progressDialog.setMessage("Enviando...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }


        @Override
        protected String doInBackground(String... strings) {
            try {
                String res = "";
                // Any outcome other than status 200 with a JSON body holding "mensaje" returns the
                // same generic error text, including IO and JSON failures.
                int statusCode = 400;

                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParams, connTO);
                HttpConnectionParams.setSoTimeout(httpParams, resTO);
                HttpClient client = new DefaultHttpClient(httpParams);
                HttpPost conn = new HttpPost(strings[0]);

                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("fNombre", nombre));
                params.add(new BasicNameValuePair("fEmail", email));
                params.add(new BasicNameValuePair("fTelefono", tel));
                params.add(new BasicNameValuePair("fComentario", comentario));

                // The four fields travel URL-encoded in the POST body, while the key and team id
                // go in the query string.
                conn.setEntity(new UrlEncodedFormEntity(params));

                HttpResponse pagina = client.execute(conn);
                statusCode = pagina.getStatusLine().getStatusCode();
                Ou.t("poststatus", statusCode + "");
                HttpEntity entity = pagina.getEntity();
                res = EntityUtils.toString(entity);
                Ou.t("json", res);

                // On 200 the body must be a JSON object with a string "mensaje". A missing key or
                // a non-JSON body throws JSONException and falls through to the generic error.
                if (statusCode == 200) {
                    JSONObject json = new JSONObject(res);
                    res = json.getString("mensaje");
                    return res;
                } else {
                    return "Error en la conexión";
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return "Error en la conexión";
        }

        @Override
        protected void onPostExecute(String s) {
            progressDialog.dismiss();

            Ou.t("RESPONSE", s);

            Toast.makeText(Contacto.this, s, Toast.LENGTH_SHORT).show();
            // Success is detected only from the message text: one containing "recibido" or "exito"
            // counts as accepted. Anything else, including the generic error, leaves the form open
            // so the user can send again.
            if (s.contains("recibido") || s.contains("exito")) {
                SharedPreferences sharedprefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = sharedprefs.edit();
                editor.putString("nombre_usuario", nombre);
                editor.apply();
                Intent me = new Intent("dramevio.mx.dramevio.MYACTIVITY");
                startActivity(me);
                finish();
            }
        }
    }

    /**
     * Collects the names of all accounts of type com.google and returns the first one, or null
     * when there are none.
     */
    protected String getEmail() {
        AccountManager am =
                AccountManager.get(this);
        Account[] accounts = am.getAccountsByType("com.google");
        List<String> possibleEmails = new LinkedList<>();
        for (Account account : accounts) {
            possibleEmails.add(account.name);
            Ou.t("ememem", account.toString());
        }
        if (possibleEmails != null && !possibleEmails.isEmpty() && possibleEmails.get(0) != null) {
            return possibleEmails.get(0);
        } else
            return null;
    }

}
