/*
 * These tests run the two push services the way the app runs them. A token refresh stores the
 * Firebase token and the device id in the default preferences, then registers both with the active
 * team's key on the server replacement. An incoming message posts a notification with tag "aviso"
 * and id 444. Each test builds a service through Robolectric with the manifest's intent action and
 * starts it once. It then reads the result from the preferences, from the server's recorded
 * "state" JSON or from the NotificationManager shadow. Registration reaches the server
 * asynchronously, so those checks poll instead of asserting at once.
 */
package dramevio.mx.dramevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import dramevio.mx.dramevio.activities.MyActivity;
import dramevio.mx.dramevio.db.MyFirebaseInstanceIDService;
import dramevio.mx.dramevio.db.MyFirebaseMessagingService;

/** The push services, started as the manifest declares them. */
@RunWith(AppRunner.class)
public class PushTest {

    /**
     * The same default preferences the app reads. The tests write "activo" and "clave_act" here
     * before refreshing, so the registration carries the active team's key.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppRun.app());

    private static void refreshToken() {
        // startCommand(0, 1) passes no flags and start id 1. Robolectric calls the service's
        // onStartCommand directly, so the service has handled the event when this returns.
        Robolectric.buildService(MyFirebaseInstanceIDService.class,
                new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
    }

    /** The server replacement's push registration of this device id, or null. */
    private static JSONObject pushOf(String uuid) {
        // A linear scan where the first entry whose "uuid" matches wins, so later duplicates are
        // never returned.
        JSONArray push = AppRun.servidor("state").optJSONArray("push");
        for (int i = 0; i < push.length(); i++) {
            if (uuid.equals(push.optJSONObject(i).optString("uuid"))) return push.optJSONObject(i);
        }
        // Null means the server has not recorded this device yet. The idleUntil loops in the tests
        // retry until it appears.
        return null;
    }

    @Test
    public void tokenRefreshWithActiveTeamStoresTokenAndUuidAndUpdatesServer() throws Exception {
        // ANDROID_ID is set to a known value so the test can check that the service copies it into
        // "uuid" when no uuid is stored yet.
        Settings.Secure.putString(AppRun.app().getContentResolver(), Settings.Secure.ANDROID_ID, "dev-j29");
        // apply() updates the in-memory preferences at once, so the service sees team 1 with key
        // LF20 even before the disk write.
        prefs.edit().putInt("activo", 1).putString("clave_act", "LF20").apply();

        refreshToken();

        // The expected token is whatever FirebaseInstanceId yields under the test. The assertions
        // only require that the service stored and sent that same value.
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, prefs.getString("fire", ""));
        assertEquals("dev-j29", prefs.getString("uuid", ""));
        // A one-element array lets the lambda hand the found entry out, because a lambda can only
        // capture effectively final locals.
        JSONObject[] reg = new JSONObject[1];
        AppRun.idleUntil(() -> (reg[0] = pushOf("dev-j29")) != null, 10000);
        assertEquals(token, reg[0].getString("fire"));
        assertEquals("LF20", reg[0].getString("tkn"));
    }

    @Test
    public void tokenRefreshKeepsTheStoredUuid() {
        // The device id now differs from the uuid already stored. The stored "dev-previo" must
        // win, both in the preferences and on the server.
        Settings.Secure.putString(AppRun.app().getContentResolver(), Settings.Secure.ANDROID_ID, "dev-nuevo");
        prefs.edit().putString("uuid", "dev-previo").putInt("activo", 1).putString("clave_act", "LF20").apply();

        refreshToken();

        assertEquals("dev-previo", prefs.getString("uuid", ""));
        AppRun.idleUntil(() -> pushOf("dev-previo") != null, 10000);
        // This is checked only after dev-previo has appeared, so a missing dev-nuevo entry cannot
        // be explained by a registration that has not arrived yet.
        assertNull(pushOf("dev-nuevo"));
    }

    /**
     * Message fields travel as plain intent extras. Priority is a digit string: below, "3" colours
     * the notification red.
     */
    private static void message(String text, String body, String priority) {
        Robolectric.buildService(MyFirebaseMessagingService.class,
                new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("title", "Liga Los Fresnos")
                        .putExtra("text", text).putExtra("body", body).putExtra("priority", priority))
                .create().startCommand(0, 1);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) AppRun.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void messagePostsNotificationThatOpensMyActivityWithTheMessage() throws Exception {
        AppRun.agrega(101);
        message("Juego reprogramado", "El juego del sábado pasa al domingo", "1");

        // Looking the notification up by tag "aviso" and id 444 proves the service posted under
        // that exact key.
        Notification n = shadowOf(notifications()).getNotification("aviso", 444);
        assertNotNull(n);
        assertEquals(1, notifications().getActiveNotifications().length);
        assertEquals("Liga Los Fresnos", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Juego reprogramado", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(AppRun.app().getColor(R.color.primario), n.color);
        // getSavedIntent recovers the Intent inside the PendingIntent without firing it. Note the
        // renaming: the message's "text" arrives as extra "title" and its "body" as "message".
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertTrue(shadowOf(n.contentIntent).isActivityIntent());
        assertEquals(MyActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Juego reprogramado", open.getStringExtra("title"));
        assertEquals("El juego del sábado pasa al domingo", open.getStringExtra("message"));
        assertEquals("1", open.getStringExtra("priority"));

        // Firing the PendingIntent starts MyActivity. The 500 ms idle lets its posted main-thread
        // work run, so the dialog exists before it is read.
        n.contentIntent.send();
        assertTrue(AppRun.next(10000) instanceof MyActivity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Juego reprogramado", ((TextView) d.findViewById(R.id.aviso_not_titulo)).getText().toString());
        assertEquals("El juego del sábado pasa al domingo",
                ((TextView) d.findViewById(R.id.aviso_not_mensaje)).getText().toString());
    }

    @Test
    public void furtherMessagesWhileOneShowsBecomeOneSummaryWithEveryLineAndHighestPriority() {
        message("Multa", "Pago pendiente", "3");
        assertEquals(AppRun.app().getColor(R.color.red), shadowOf(notifications()).getNotification("aviso", 444).color);
        // This second message arrives while the first is still showing, so it must not add a
        // second notification.
        message("Juego reprogramado", "El sábado pasa al domingo", "1");

        assertEquals(1, notifications().getActiveNotifications().length);
        Notification s = notifications().getActiveNotifications()[0].getNotification();
        // The count covers every message since the first. The lines keep arrival order, and the
        // colour stays red from priority 3 even though the latest message is priority 1.
        assertEquals("2 notificaciones nuevas", s.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("[Multa, Juego reprogramado]",
                Arrays.toString(s.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)));
        assertEquals(AppRun.app().getColor(R.color.red), s.color);
        Intent open = shadowOf(s.contentIntent).getSavedIntent(); // opens the latest message
        assertEquals("Juego reprogramado", open.getStringExtra("title"));
        assertEquals("El sábado pasa al domingo", open.getStringExtra("message"));

        // A third message replaces the summary again and raises the count to 3.
        message("Cancha cambiada", "Ahora en la cancha 2", "1");
        s = notifications().getActiveNotifications()[0].getNotification();
        assertEquals("3 notificaciones nuevas", s.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
