/*
 * Contact form that sends the user's name, email and comment, plus the app version, device name
 * and Android release, to the feedback endpoint as a form POST. onCreate fills in the name from
 * the "nombre_usuario" preference and the email from the first Google account. It also reads the
 * active team's id and token, which go into the request URL. The send action copies the fields
 * into member strings, which contactoAsync reads on its background thread. When the server's
 * message confirms receipt, the name is remembered and the user returns to the main screen.
 */
package dramevio.mx.dramevio.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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

public class Feedback extends AppCompatActivity {

    /**
     * Timeouts in milliseconds for the HTTP client in contactoAsync.
     */
    int connTO = 5000, eID, resTO = 5000;
    String nombre = "", email = "", comentario = "", tkn, nomOld, version = "";
    EditText enombre, eemail, ecomentario;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_feedback);

        setTitle("Contacto TeamApp");

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // With no active team these are 0 and "", and they still go into the URL.
        eID = sharedPreferences.getInt("activo", 0);
        tkn = sharedPreferences.getString("clave_act", "");

        nomOld = sharedPreferences.getString("nombre_usuario", "");
        enombre = (EditText) findViewById(R.id.contactonombre);
        if (!nomOld.equals("")) {
            enombre.setText(nomOld);
        }
        eemail = (EditText) findViewById(R.id.contactoemail);
        // getEmail may return null, in which case the field is left empty.
        eemail.setText(getEmail());
        ecomentario = (EditText) findViewById(R.id.contactocomentario);

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Falls back to "?" so the report still has a version field.
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "?";
        }

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        //fonts
        Typeface osb = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Semibold.ttf");
        TextView tv = (TextView) findViewById(R.id.contactonombretitle);
        tv.setTypeface(osb);
        TextView tv1 = (TextView) findViewById(R.id.contactocomentariotitle);
        tv1.setTypeface(osb);
        TextView tv2 = (TextView) findViewById(R.id.contactoemailtitle);
        tv2.setTypeface(osb);
    }

    @Override
    protected void onDestroy() {
        // The dialog belongs to this window, so it is dismissed here in case the activity closes
        // while a send is still running.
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
        boolean retValue;
        if (item.getItemId() == R.id.enviar) {
            // The fields are read on the UI thread before the task starts, so doInBackground never
            // touches the views.
            nombre = enombre.getText().toString();
            email = eemail.getText().toString();
            comentario = ecomentario.getText().toString();
            new contactoAsync().execute("https://api.teamapp.example/feedback.asp?tkn=" + tkn + "&eid=" + eID + "&tso=1");
            retValue = true;
        } else
            retValue = super.onOptionsItemSelected(item);
        return retValue;
    }

    protected String getEmail() {
        // Only "com.google" accounts are listed, and the first one found is used.
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        List<String> possibleEmails = new LinkedList<String>();

        for (Account account : accounts) {
            possibleEmails.add(account.name);
        }

        // Returns null when the device has no such account.
        if (!possibleEmails.isEmpty() && possibleEmails.get(0) != null) {
            return possibleEmails.get(0);
        } else
            return null;
    }

    /**
     * Avoids repeating the maker's name: manufacturer "acme" with model "X1" gives "Acme X1",
     * while model "acme X1" is returned alone as "Acme X1". startsWith is case-sensitive.
     */
    private String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    /**
     * Only the first character changes; null or "" gives "".
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public class contactoAsync extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(Feedback.this);
            progressDialog.setMessage("Enviando...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParams, connTO);
                HttpConnectionParams.setSoTimeout(httpParams, resTO);

                HttpClient client = new DefaultHttpClient(httpParams);
                HttpPost post = new HttpPost(strings[0]);
                List<NameValuePair> pairs = new ArrayList<NameValuePair>();

                pairs.add(new BasicNameValuePair("fNombre", nombre));
                pairs.add(new BasicNameValuePair("fEmail", email));
                pairs.add(new BasicNameValuePair("fComentario", comentario));
                pairs.add(new BasicNameValuePair("fVersion", version + ", modelo: " + getDeviceName() + ", version android: " + Build.VERSION.RELEASE));

                // UrlEncodedFormEntity sends the pairs as an application/x-www-form-urlencoded
                // body.
                post.setEntity(new UrlEncodedFormEntity(pairs));

                HttpResponse response = client.execute(post);
                int status = response.getStatusLine().getStatusCode();
                HttpEntity entity = response.getEntity();
                String resp = EntityUtils.toString(entity);
                if (status == 200) {
                    JSONObject obj = new JSONObject(resp);
                    return obj.getString("mensaje");
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return "Error en la conexión.";
        }

        @Override
        protected void onPostExecute(String s) {
            progressDialog.dismiss();
            Toast.makeText(Feedback.this, s, Toast.LENGTH_SHORT).show();
            // Success is judged from the message text, which must contain "recibido" or "exito".
            // The error text contains neither, so on failure the form stays open for another try.
            if (s.contains("recibido") || s.contains("exito")) {
                SharedPreferences sharedprefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = sharedprefs.edit();
                // The saved name fills in the form next time.
                editor.putString("nombre_usuario", nombre);
                editor.apply();

                // Opens the main screen and closes the form.
                Intent me = new Intent("dramevio.mx.dramevio.MYACTIVITY");
                Feedback.this.startActivity(me);
                Feedback.this.finish();
            }
        }
    }
}
