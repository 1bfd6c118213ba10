package dramevio.mx.dramevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import dramevio.mx.dramevio.activities.AgregarEquipo;
import dramevio.mx.dramevio.activities.QRScanner;

/** Runs the app as the system would: each started intent is resolved through the manifest. */
public final class AppRun {

    private AppRun() {}

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Creates, starts and resumes the activity that the manifest gives for this intent. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        ComponentName c = intent.getComponent();
        if (c == null) {
            ResolveInfo ri = app().getPackageManager().resolveActivity(intent, 0);
            if (ri == null) throw new AssertionError("no activity for " + intent);
            c = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
        }
        try {
            Class<T> cls = (Class<T>) Class.forName(c.getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static <T extends Activity> T start(String action) {
        return start(new Intent(action));
    }

    /** Waits, running the main looper, until the app starts another activity; then starts it. */
    public static <T extends Activity> T next(long millis) {
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null, millis);
        return start(started[0]);
    }

    /** Runs the main looper until cond holds; fails after millis. */
    public static void idleUntil(BooleanSupplier cond, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The server replacement's record of what the app sent (GET /stub/state), or a POST to one of its other hooks. */
    public static JSONObject servidor(String que) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://localhost/stub/" + que).openConnection();
            if (!que.equals("state")) c.setRequestMethod("POST");
            return new JSONObject(new String(c.getInputStream().readAllBytes(), "ISO-8859-1"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Taps AgregarEquipo's QR banner and answers as the scanner does: SCAN_RESULT, or a cancelled scan when qr is null. */
    public static void escanea(AgregarEquipo a, String qr) {
        ((View) a.findViewById(R.id.add_instr_ca).getParent()).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
        if (!QRScanner.class.getName().equals(scan.intent.getComponent().getClassName())) throw new AssertionError(scan.intent);
        shadowOf(a).receiveResult(scan.intent, qr == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                qr == null ? new Intent() : new Intent().putExtra("SCAN_RESULT", qr));
    }

    /** Launches the app from its launcher activity, as a user does. */
    public static Activity lanza() {
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName()));
    }

    /**
     * Saves these teams of league LF20 as a user adds them from a QR code, the last one becoming active:
     * on a device with no team, from the launcher (Splash, then AgregaPrimerEquipo's button); else in AgregarEquipo.
     */
    public static void agrega(int... eids) {
        AgregarEquipo a;
        if (PreferenceManager.getDefaultSharedPreferences(app()).getInt("activo", 0) == 0) {
            lanza();
            Activity primero = next(15000);
            ((ViewGroup) primero.findViewById(R.id.agregaEqTtl).getParent()).getChildAt(1).performClick();
            a = next(5000);
        } else {
            a = start("dramevio.mx.dramevio.AGREGAREQUIPO");
        }
        escanea(a, "{\"tkn\":\"LF20\",\"eid\":" + Arrays.toString(eids) + ",\"sync_id\":1}");
        esperaMyActivity();
        shadowOf(app()).clearNextStartedActivities();
    }

    /** Waits until the app starts MyActivity, past the scanner intents that Robolectric also lists as started. */
    public static void esperaMyActivity() {
        idleUntil(() -> {
            Intent i = shadowOf(app()).getNextStartedActivity();
            return i != null && "dramevio.mx.dramevio.MYACTIVITY".equals(i.getAction());
        }, 15000);
    }

    /** The screen as a user reads it: the title, then every shown text. */
    public static String screen(Activity a) {
        StringBuilder sb = new StringBuilder("[" + a.getClass().getSimpleName() + "] " + a.getTitle() + "\n");
        texts(a.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append("  ").append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), sb);
        }
    }
}
