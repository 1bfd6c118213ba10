package dramevio.mx.dramevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import dramevio.mx.dramevio.db.MyFirebaseInstanceIDService;

/** J29 and J30: the push services, started as the manifest declares them. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppRun.app());

    private static void refreshToken() {
        Robolectric.buildService(MyFirebaseInstanceIDService.class,
                new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
    }

    /** The server replacement's push registrations (its test view of what it kept). */
    private static JSONArray serverPush() throws Exception {
        try (InputStream in = new URL("http://localhost/stub/state").openStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("push");
        }
    }

    private static JSONObject pushOf(String uuid) {
        try {
            JSONArray push = serverPush();
            for (int i = 0; i < push.length(); i++) {
                if (uuid.equals(push.getJSONObject(i).getString("uuid"))) return push.getJSONObject(i);
            }
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void j29TokenRefreshWithActiveTeamStoresTokenAndUuidAndUpdatesServer() throws Exception {
        Settings.Secure.putString(AppRun.app().getContentResolver(), Settings.Secure.ANDROID_ID, "dev-j29");
        prefs.edit().putInt("activo", 1).putString("clave_act", "LF20").apply();

        refreshToken();

        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, prefs.getString("fire", ""));
        assertEquals("dev-j29", prefs.getString("uuid", ""));
        JSONObject[] reg = new JSONObject[1];
        AppRun.idleUntil(() -> (reg[0] = pushOf("dev-j29")) != null, 10000);
        assertEquals(token, reg[0].getString("fire"));
        assertEquals("LF20", reg[0].getString("tkn"));
    }

    @Test
    public void tokenRefreshKeepsStoredUuidAndWithoutTeamOnlyStoresToken() {
        Settings.Secure.putString(AppRun.app().getContentResolver(), Settings.Secure.ANDROID_ID, "dev-nuevo");
        prefs.edit().putString("uuid", "dev-previo").apply();

        refreshToken();

        assertEquals("dev-previo", prefs.getString("uuid", ""));
        assertNotNull(FirebaseInstanceId.getInstance().getToken());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), prefs.getString("fire", ""));
    }
}
