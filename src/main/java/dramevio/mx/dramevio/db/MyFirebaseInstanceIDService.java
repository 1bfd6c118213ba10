/*
 * When Firebase issues a new messaging token, stores it in the default shared preferences and, if
 * an active key is saved, reports it to a remote endpoint. onTokenRefresh also records a device
 * identifier the first time it runs, so the same uuid is reused on every later refresh. The
 * network call runs on a background thread through the initFirebase task, which takes the key,
 * uuid and token in that order.
 */
package dramevio.mx.dramevio.db;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import dramevio.mx.dramevio.extras.Ou;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    EquiposDataSource dataSource;

    /**
     * Called when the InstanceID token is updated; stores it and, if the user
     * has an active key, sends it to the server.
     */
    @Override
    public void onTokenRefresh() {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Get updated InstanceID token.
        String fire = FirebaseInstanceId.getInstance().getToken();

        SharedPreferences.Editor editor = sharedPref.edit();


        // Only the first refresh stores the uuid; an empty value counts the same as an absent one.
        if (sharedPref.getString("uuid", "").isEmpty()){

            String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);


            editor.putString("uuid", android_id);

            Ou.t("put uuid", "firebase");

        }

        editor.putString("fire", fire);
        // One apply writes both values. The in-memory preferences update at once, so reading
        // "uuid" below already sees an identifier stored just above.
        editor.apply();

        Ou.t(TAG, "Refreshed token: " + fire);

        String clave = sharedPref.getString("clave_act", "");

        // Without a saved "clave_act" the token is stored but not sent.
        if (!clave.isEmpty()){

            sendRegisrationToServer(clave, sharedPref.getString("uuid", ""), fire);

        }
    }

    private void sendRegisrationToServer(String clave, String uuid, String fire){
        new initFirebase().execute(clave, uuid, fire);
    }

    public class initFirebase extends AsyncTask<String, Void, Boolean > {

        SharedPreferences sharedPref;


        public initFirebase(){
            sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        }


        @Override
        protected void onPreExecute(){
        }

        @Override
        protected Boolean doInBackground(String... params) {

            HttpURLConnection conn = null;
            try {
                // params[0], params[1] and params[2] are the key, uuid and token, in the order
                // sendRegisrationToServer passes them.
                String link = "https://api.ligas.example/push_notifications_update.asp?tkn=" + params[0] + "&uuid=" + params[1] + "&fire=" + params[2];

                URL url = new URL(link);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.connect();

                // Any status other than 200, and any IOException, yields false; the finally block
                // disconnects in every case.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {

                    Ou.e("updatefirebase", "response " + conn.getResponseCode());


                    return false;
                }
            } catch (IOException e) {

                Ou.e("updatefirebase", "exception");

                e.printStackTrace();
                return false;

            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }

            return true;

        }


        /**
         * Runs on the main thread after doInBackground and only reports the outcome; a failed
         * update is not retried.
         */
        @Override
        protected void onPostExecute(Boolean result) {


            if (result){

                Ou.t("firebase", "tkn updated");

            } else {

                Ou.e("firebase", "error tkn update");

            }


        }

    }

}
