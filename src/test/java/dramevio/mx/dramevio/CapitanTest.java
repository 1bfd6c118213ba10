/*
 * Runs the captain's screens end to end on the AppRunner device against the server replacement. It
 * covers login and logout, the statement of account in CxC and in MyActivity's balance screen, and
 * the roster tabs. It also covers creating, editing, deactivating and deleting players, and a
 * player's photo. Before each test equipoActivo leaves team 101 saved and active, and tests that
 * need a captain call conToken first so the screens open as for a logged-in captain. Helpers wait
 * by running the main looper until a view shows, and results are checked against what the server
 * stored, read through AppRun.servidor("state").
 */
package dramevio.mx.dramevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.ActionMenuView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import dramevio.mx.dramevio.activities.CxC;
import dramevio.mx.dramevio.activities.LoginCapitan;
import dramevio.mx.dramevio.activities.MyActivity;
import dramevio.mx.dramevio.fragments.FragRoster;

/** The captain's screens (roster, balance, login, player editing), against the server replacement. */
@RunWith(AppRunner.class)
public class CapitanTest {
    /**
     * Prefix of the app's package and intent actions; every action used below is A plus an
     * upper-case screen name.
     */
    static final String A = "dramevio.mx.dramevio.";

    @Before
    public void equipoActivo() {
        // Runs before each test, so every test starts with team 101 of league LF20 saved and
        // active; a later agrega adds another team and makes it the active one.
        AppRun.agrega(101);
    }

    /** The captain's token, as a login leaves it in the prefs. */
    static void conToken() throws Exception {
        // Logs in over HTTPS straight to the league's auth endpoint with league key LF20, reads
        // access_token from the JSON reply and stores it under auth_tkn, which is how the screens
        // below find a logged-in captain.
        HttpURLConnection c = (HttpURLConnection) new URL("https://console.league-service.example/api/v1/auth/auth.asp?tkn=LF20&source=1").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // The form body is encoded as ISO-8859-1, the same charset used to decode the reply; the
        // credentials are plain ASCII, so the choice does not change their bytes.
        try (OutputStream os = c.getOutputStream()) { os.write("username=capitan.halcones&password=Halcones2025".getBytes("ISO8859-1")); }
        try (InputStream in = c.getInputStream()) {
            String t = new JSONObject(new String(in.readAllBytes(), "ISO8859-1")).getString("access_token");
            // commit writes synchronously, so the token is stored before the activity started next
            // reads the prefs.
            TeamsTest.prefs().edit().putString("auth_tkn", t).commit();
        }
    }

    /** MyActivity, once its dashboard has loaded, showing the screen of its drawer row fila. */
    static MyActivity muestra(String fila) {
        MyActivity a = AppRun.start(A + "MYACTIVITY");
        // Waits for either the dashboard or the suspended panel, since a league that refuses its
        // key shows only the latter; the drawer row is tapped only after one of them appears.
        AppRun.idleUntil(() -> MainScreenTest.visible(a, R.id.cnt_dashboard) || MainScreenTest.visible(a, R.id.susp), 10000);
        MainScreenTest.toca(a, fila);
        return a;
    }

    static void visible(Activity a, int id) {
        // Checks isShown and not just presence, because these screens keep hidden layouts (login
        // form and welcome, statement and no-captain panel) in the same view tree.
        AppRun.idleUntil(() -> a.findViewById(id) != null && a.findViewById(id).isShown(), 10000);
    }

    /** The action bar's menu item, as a user sees it. */
    static boolean enMenu(Activity a, int id) {
        // A zero-millisecond idleUntil still runs the main looper once, so a menu invalidated by
        // the last click is rebuilt before it is read.
        AppRun.idleUntil(() -> true, 0);
        Menu m = menu(a.getWindow().getDecorView());
        // Reads visibility from the Menu object, not from the views on screen, so an item counts
        // as shown whenever it is visible in the menu.
        return m != null && m.findItem(id) != null && m.findItem(id).isVisible();
    }

    /**
     * Depth-first search for the first ActionMenuView in the window; returns null when there is
     * none, which enMenu reports as false.
     */
    private static Menu menu(View v) {
        if (v instanceof ActionMenuView) return ((ActionMenuView) v).getMenu();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Menu m = menu(((ViewGroup) v).getChildAt(i));
                if (m != null) return m;
            }
        }
        return null;
    }

    static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The statement of Halcones FC: its fees, a fine, a discount and three payments, overdue. */
    static void estadoDeCuenta(Activity a) {
        // Waits until the statement content is shown before reading any figure from it.
        visible(a, R.id.cxc_ll_content);
        assertEquals("Halcones FC", texto(a, R.id.cxc_tv_equipo));
        // The balance is consistent with the other totals: 6,400.00 in charges minus 250.00 in
        // discounts minus 3,750.00 in payments is 2,400.00, of which 1,200.00 is overdue.
        assertEquals("$2,400.00", texto(a, R.id.cxc_tv_saldo));
        assertEquals("$6,400.00", texto(a, R.id.cxc_tv_cargos));
        assertEquals("$250.00", texto(a, R.id.cxc_tv_descuentos));
        assertEquals("$3,750.00", texto(a, R.id.cxc_tv_pagos));
        assertTrue(a.findViewById(R.id.cxc_tv_atraso).isShown());
        assertTrue(texto(a, R.id.cxc_tv_vencido).endsWith("$1,200.00"));
        assertEquals("05/03/2025", texto(a, R.id.cxc_tv_fecha));
        // The bottom panel shows a single movement with its date, concept and reference.
        assertEquals("Pago de multa", texto(a, R.id.cxc_tv_concepto));
        assertEquals("EFE-0502", texto(a, R.id.cxc_tv_ref));
        ListView lv = a.findViewById(R.id.cxc_lv_detalle);
        assertFalse(lv.isShown());
        // The detail list already holds nine rows while hidden; the menu actions below only switch
        // which part is shown.
        assertEquals(9, lv.getAdapter().getCount());

        // Only one of the two actions is shown at a time: lista shows the detail list and hides
        // the bottom panel, regular does the reverse, and each click swaps which action the menu
        // offers.
        assertTrue(enMenu(a, R.id.cxc_a_lista));
        assertFalse(enMenu(a, R.id.cxc_a_regular));
        shadowOf(a).clickMenuItem(R.id.cxc_a_lista);
        assertTrue(lv.isShown());
        assertFalse(a.findViewById(R.id.cxc_ll_bottom_info).isShown());
        assertTrue(enMenu(a, R.id.cxc_a_regular));
        shadowOf(a).clickMenuItem(R.id.cxc_a_regular);
        assertFalse(lv.isShown());
        assertTrue(a.findViewById(R.id.cxc_ll_bottom_info).isShown());
        assertTrue(enMenu(a, R.id.cxc_a_lista));
    }

    @Test
    public void loginCapitansSaldoButtonShowsTheStatementToTheCaptain() throws Exception {
        // Logging in first makes LoginCapitan open on its welcome panel instead of the login form.
        conToken();
        Activity login = AppRun.start(A + "LOGINCAPITAN");
        visible(login, R.id.logincap_ll_welcome);
        login.findViewById(R.id.logincap_btn_saldo).performClick();
        Intent i = TeamsTest.started(1000);
        // The saldo button's intent carries openFrag saldo, and MyActivity started with it opens
        // straight on the statement screen, as the title check shows.
        assertEquals("saldo", i.getStringExtra("openFrag"));
        MyActivity m = AppRun.start(i);
        assertEquals("Estado de cuenta", MainScreenTest.titulo(m));
        estadoDeCuenta(m);
        // The team info line joins tournament and division with " - " here, whereas CxC joins them
        // with " | ", as checked in cxcShowsTheStatement.
        assertEquals("Torneo Primavera 2025 - Primera Fuerza", texto(m, R.id.cxc_tv_info_equipo));
    }

    @Test
    public void withoutCaptainTokenFragSaldosOffersTheLogin() {
        // Without a captain token, the balance screen shows the no-captain panel and hides both
        // the statement and its menu actions.
        MyActivity host = muestra("Estado de cuenta");
        visible(host, R.id.sincapitan);
        assertFalse(host.findViewById(R.id.cxc_ll_content).isShown());
        assertFalse(enMenu(host, R.id.cxc_a_lista));
        host.findViewById(R.id.saldo_btn_soycapitan).performClick();
        // Only the intent is checked; LoginCapitan itself is not started here.
        assertEquals(A + "LOGINCAPITAN", shadowOf(AppRun.app()).getNextStartedActivity().getAction());
    }

    @Test
    public void cxcShowsTheStatement() throws Exception {
        conToken();
        // CxC is started through an explicit component, which AppRun.start uses as given without
        // asking the manifest.
        CxC a = AppRun.start(new Intent(AppRun.app(), CxC.class));
        estadoDeCuenta(a);
        assertEquals("Torneo Primavera 2025 | Primera Fuerza", texto(a, R.id.cxc_tv_info_equipo));
    }

    /**
     * Types into a field by setting its text directly, with no key events, and returns the text.
     */
    static String texto(Activity a, int id, String t) {
        ((TextView) a.findViewById(id)).setText(t);
        return t;
    }

    /** A player as the server keeps it. */
    static JSONObject servidor(int id) throws Exception {
        // Scans from the end so that a player listed more than once yields the latest entry;
        // returns null when the id is absent.
        JSONArray js = AppRun.servidor("state").getJSONArray("jugadores");
        for (int i = js.length() - 1; i >= 0; i--) {
            if (js.getJSONObject(i).getInt("id") == id) return js.getJSONObject(i);
        }
        return null;
    }

    static Activity jugador(int jID) {
        // The screen counts as ready once jugador_content is shown.
        Activity a = AppRun.start(new Intent(A + "JUGADOREDIT").putExtra("jID", jID).putExtra("temp", 0));
        visible(a, R.id.jugador_content);
        return a;
    }

    static ListView pagina(ViewPager vp, int n) {
        // ViewPager builds its pages lazily, so this waits until child n exists; with the default
        // offscreen limit of one, pages 0 and 1 both exist while the first is shown.
        AppRun.idleUntil(() -> vp.getChildCount() > n, 5000);
        return vp.getChildAt(n).findViewById(R.id.list);
    }

    @Test
    public void rosterTabsAndPlusOffersTheLoginWithoutCaptainToken() {
        MyActivity host = muestra("Roster");
        visible(host, R.id.roster_ll_tabs);
        assertEquals("Halcones FC", texto(host, R.id.nombreEquipo));
        TabLayout tabs = host.findViewById(R.id.roster_tabs);
        assertEquals("Activos", tabs.getTabAt(0).getText());
        assertEquals("Inactivos", tabs.getTabAt(1).getText());
        ViewPager vp = host.findViewById(R.id.roster_viewpager);
        // Team 101 has four players on the Activos tab and one on the Inactivos tab.
        assertEquals(4, pagina(vp, 0).getAdapter().getCount());
        assertEquals(1, pagina(vp, 1).getAdapter().getCount());

        // Without a token, the plus button shows a notice, and its second button leads to
        // LoginCapitan.
        host.findViewById(R.id.roster_btn_add).performClick();
        TeamsTest.confirma("Esta opción es sólo para capitanes/entrenadores.", R.id.aviso_not_boton2);
        assertEquals(A + "LOGINCAPITAN", shadowOf(AppRun.app()).getNextStartedActivity().getAction());
    }

    @Test
    public void captainOpensAPlayerOrANewOne() throws Exception {
        conToken();
        MyActivity host = muestra("Roster");
        visible(host, R.id.roster_ll_tabs);
        ListView lv = pagina(host.findViewById(R.id.roster_viewpager), 0);
        // Waits until the list has laid out a row; roster_nombre then resolves to the name in the
        // first row.
        AppRun.idleUntil(() -> lv.getChildCount() > 0, 5000);
        assertEquals("Diego Hernández", texto(host, R.id.roster_nombre));
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Intent i = shadowOf(AppRun.app()).getNextStartedActivity();
        assertEquals(A + "JUGADOREDIT", i.getAction());
        assertEquals(10101, i.getIntExtra("jID", 0));
        host.findViewById(R.id.roster_btn_add).performClick();
        i = shadowOf(AppRun.app()).getNextStartedActivity();
        assertEquals(A + "JUGADOREDIT", i.getAction());
        assertFalse(i.hasExtra("jID"));
    }

    @Test
    public void loginCapitan() throws Exception {
        // A token is stored before opening, yet the screen opens on the login form and leaves
        // auth_tkn as "".
        TeamsTest.prefs().edit().putString("auth_tkn", "caducado").commit();
        Activity a = AppRun.start(A + "LOGINCAPITAN");
        visible(a, R.id.logincap_ll_login);
        assertEquals("", TeamsTest.prefs().getString("auth_tkn", null));
        texto(a, R.id.logincap_et_usr, "capitan.halcones");
        // A wrong password shows the error toast and keeps the login form on screen.
        texto(a, R.id.logincap_et_pass, "Halcones");
        a.findViewById(R.id.logincap_btn_ok).performClick();
        TeamsTest.toast("Usuario o contraseña incorrectos.");
        assertTrue(a.findViewById(R.id.logincap_ll_login).isShown());

        texto(a, R.id.logincap_et_pass, "Halcones2025");
        a.findViewById(R.id.logincap_btn_ok).performClick();
        visible(a, R.id.logincap_ll_welcome);
        assertEquals("¡Hola Ramón Ortiz!", texto(a, R.id.logincap_tv_welcome));
        assertTrue(a.findViewById(R.id.logincap_btn_saldo).isShown());
        assertFalse(TeamsTest.prefs().getString("auth_tkn", "").isEmpty());
        // A successful login stores the token and the user name and saves the captain's teams 107
        // and 109, while team 101 stays active.
        assertEquals("capitan.halcones", TeamsTest.prefs().getString("last_captain", ""));
        assertEquals("Leyendas", TeamsTest.equipo(107).getNombre());
        assertEquals("Rayos", TeamsTest.equipo(109).getNombre());
        assertEquals(101, TeamsTest.prefs().getInt("activo", 0));

        // A second LoginCapitan opens straight on the welcome panel; its roster button sends
        // openFrag roster, which MyActivity shows as a FragRoster in its container.
        Activity b = AppRun.start(A + "LOGINCAPITAN");
        visible(b, R.id.logincap_ll_welcome);
        b.findViewById(R.id.logincap_btn_roster).performClick();
        Intent i = TeamsTest.started(1000);
        assertEquals(A + "MYACTIVITY", i.getAction());
        assertEquals("roster", i.getStringExtra("openFrag"));
        Activity m = AppRun.start(i);
        assertTrue(m.getFragmentManager().findFragmentById(R.id.container) instanceof FragRoster);

        Activity c = AppRun.start(A + "LOGINCAPITAN");
        visible(c, R.id.logincap_ll_welcome);
        // Logout returns to the form with the last captain's user name filled in and the token
        // emptied.
        c.findViewById(R.id.logincap_btn_logout).performClick();
        assertTrue(c.findViewById(R.id.logincap_ll_login).isShown());
        assertEquals("capitan.halcones", texto(c, R.id.logincap_et_usr));
        assertEquals("", TeamsTest.prefs().getString("auth_tkn", null));
    }

    @Test
    public void theCaptainsTeamsAreSavedWhileTheLoginScreenIsInTheBackground() {
        // Built directly to keep the controller, so the activity can be paused and stopped while
        // the login request is still running.
        ActivityController<LoginCapitan> c = Robolectric.buildActivity(LoginCapitan.class, new Intent(A + "LOGINCAPITAN")).setup();
        Activity a = c.get();
        texto(a, R.id.logincap_et_usr, "capitan.halcones");
        texto(a, R.id.logincap_et_pass, "Halcones2025");
        a.findViewById(R.id.logincap_btn_ok).performClick();
        c.pause().stop();
        // Both teams must appear in storage while the screen is stopped, and the welcome panel
        // must still show after it resumes.
        AppRun.idleUntil(() -> TeamsTest.equipo(107) != null && TeamsTest.equipo(109) != null, 10000);
        c.start().resume();
        visible(a, R.id.logincap_ll_welcome);
    }

    @Test
    public void loginWithAnotherTeamActiveMakesTheFirstOfTheCaptainsNewTeamsActive() {
        // With team 102 active before the login, the login switches the active team and its stored
        // name to one of the captain's new teams.
        AppRun.agrega(102);
        Activity a = AppRun.start(A + "LOGINCAPITAN");
        texto(a, R.id.logincap_et_usr, "capitan.halcones");
        texto(a, R.id.logincap_et_pass, "Halcones2025");
        a.findViewById(R.id.logincap_btn_ok).performClick();
        visible(a, R.id.logincap_ll_welcome);
        assertEquals(109, TeamsTest.prefs().getInt("activo", 0)); // saved first: the list is read from its end
        assertEquals("Rayos", TeamsTest.prefs().getString("nom_act", ""));
    }

    @Test
    public void playerEditedAddedAndDeleted() throws Exception {
        conToken();
        Activity a = jugador(10101);
        assertEquals("Diego", texto(a, R.id.jugador_et_nombre));
        assertEquals("Hernández", texto(a, R.id.jugador_et_apellido));
        // The birth date reads month/day/year with no leading zeros.
        assertEquals("5/14/1995", texto(a, R.id.jugador_btn_fecha));
        assertEquals("Delantero", ((Spinner) a.findViewById(R.id.jugador_spiner_pos)).getSelectedItem());
        // Each custom field has its label in jugador_customN and its value in jugador_et_customN;
        // the value typed into the third one reaches the server under custom_a2.
        assertEquals("CURP", texto(a, R.id.jugador_custom1));
        assertEquals("HEDD950514HDFRRG01", texto(a, R.id.jugador_et_custom1));
        texto(a, R.id.jugador_et_num, "10");
        texto(a, R.id.jugador_et_custom3, "A+");
        shadowOf(a).clickMenuItem(R.id.grabar_j);
        AppRun.idleUntil(a::isFinishing, 10000);
        JSONObject j = servidor(10101);
        assertEquals("10", j.getString("jersey"));
        assertEquals("A+", j.getJSONObject("custom").getString("custom_a2"));
        // Editing an existing player leaves no nuevo_apellido key in the stored record.
        assertFalse(j.has("nuevo_apellido"));

        // Opened with no jID, this is the new-player form, so the delete action is hidden.
        Activity b = AppRun.start(A + "JUGADOREDIT");
        visible(b, R.id.jugador_content);
        assertFalse(enMenu(b, R.id.eliminar_j));
        texto(b, R.id.jugador_et_nombre, "Emilio");
        texto(b, R.id.jugador_et_apellido, "Santos & Rivera");
        texto(b, R.id.jugador_et_custom2, "5599887766");
        shadowOf(b).clickMenuItem(R.id.grabar_j);
        // Saving is refused first for the missing position and then for the missing birth date;
        // each refusal shows a toast and keeps the form open.
        TeamsTest.toast("Favor de seleccionar una posición.");
        ((Spinner) b.findViewById(R.id.jugador_spiner_pos)).setSelection(2);
        shadowOf(b).clickMenuItem(R.id.grabar_j);
        TeamsTest.toast("Favor de seleccionar una fecha de nacimineto.");
        b.findViewById(R.id.jugador_btn_fecha).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so month 5 is June and the button then reads 6/1/2000.
        d.updateDate(2000, 5, 1);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idleUntil(() -> "6/1/2000".equals(texto(b, R.id.jugador_btn_fecha)), 5000);
        shadowOf(b).clickMenuItem(R.id.grabar_j);
        AppRun.idleUntil(b::isFinishing, 10000);
        // The new player is stored under id 10106, with auth_new set to 1.
        j = servidor(10106);
        assertEquals("Santos & Rivera", j.getString("apellido")); // an "&" stays in its value
        assertEquals(2, j.getInt("pos"));
        assertEquals("6/1/2000", j.getString("fecha"));
        assertEquals(1, j.getInt("auth_new"));

        Activity c = jugador(10102);
        assertTrue(enMenu(c, R.id.eliminar_j));
        // Deleting needs the notice's second button; the server keeps the record and marks it
        // deleted.
        shadowOf(c).clickMenuItem(R.id.eliminar_j);
        TeamsTest.confirma("Eliminar jugador?", R.id.aviso_not_boton2);
        AppRun.idleUntil(c::isFinishing, 10000);
        assertTrue(servidor(10102).getBoolean("deleted"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoPickedCroppedUploadedShownAndDeleted() throws Exception {
        conToken();
        Activity a = jugador(10102);
        a.findViewById(R.id.jugador_img).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File f = new File(a.getCacheDir(), "foto.png");
        // A solid 40 by 30 PNG in the cache dir is returned as the picked content.
        Bitmap bm = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bm.eraseColor(0xffc62828);
        try (FileOutputStream os = new FileOutputStream(f)) { bm.compress(Bitmap.CompressFormat.PNG, 100, os); }
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));

        // The pick result starts the cropper; running CropImageActivity and pressing Recortar
        // yields the cropped file, which is passed back to the player screen with the cropper's
        // own result code.
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        CropImageActivity c = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        boton(c.getWindow().getDecorView(), "Recortar").performClick();
        Intent recorte = shadowOf(c).getResultIntent();
        shadowOf(a).receiveResult(crop.intent, shadowOf(c).getResultCode(), recorte);
        TeamsTest.toast("Imagen actualizada.");
        // The image the server now holds for this player must match the cropped file byte for
        // byte.
        byte[] subida = Files.readAllBytes(new File(recorte.getData().getPath()).toPath());
        try (InputStream in = new URL("http://api.example/img/usuarios/usr_10102.jpg").openStream()) {
            assertTrue(Arrays.equals(subida, in.readAllBytes()));
        }

        Activity b = jugador(10102);
        ImageView img = b.findViewById(R.id.jugador_img);
        // The reopened screen loads the stored photo; a width of 30, not the picked 40, shows the
        // cropped image is the one displayed.
        AppRun.idleUntil(() -> img.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() == 30, 10000);
        img.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // Tapping an existing photo opens a notice whose first button deletes it after a second
        // confirmation, after which the server's foto is 0.
        assertEquals("Eliminar Imagen", ((Button) d.findViewById(R.id.aviso_not_boton1)).getText().toString());
        d.findViewById(R.id.aviso_not_boton1).performClick();
        TeamsTest.confirma("Eliminar imagen?", R.id.aviso_not_boton2);
        TeamsTest.toast("Imagen eliminada.");
        assertEquals(0, servidor(10102).getInt("foto"));
    }

    /**
     * Depth-first search for the first Button whose text equals texto exactly; returns null if
     * there is none.
     */
    static View boton(View v, String texto) {
        if (v instanceof Button && texto.equals(((Button) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View b = boton(((ViewGroup) v).getChildAt(i), texto);
            if (b != null) return b;
        }
        return null;
    }

    @Test
    public void deactivateRevokeAndReactivate() throws Exception {
        conToken();
        Activity a = jugador(10102);
        Button b = a.findViewById(R.id.jugador_btn_activacion);
        // The button text follows the request state: asking to deactivate shows desactivación
        // pendiente with auth_inactivate 1, and cancelling restores both.
        assertEquals("desactivar jugador", b.getText().toString());
        b.performClick();
        TeamsTest.toast("Solicitud de baja enviada a la liga.");
        AppRun.idleUntil(() -> "desactivación pendiente".equals(b.getText().toString()), 10000);
        assertEquals(1, servidor(10102).getInt("auth_inactivate"));
        a.findViewById(R.id.jugador_cancelar_desactivacion).performClick();
        TeamsTest.toast("Solicitud cancelada.");
        AppRun.idleUntil(() -> "desactivar jugador".equals(b.getText().toString()), 10000);
        assertEquals(0, servidor(10102).getInt("auth_inactivate"));

        // Player 10103 is inactive, so the same button offers reactivation and sets
        // auth_reactivate to 1.
        Activity c = jugador(10103);
        Button r = c.findViewById(R.id.jugador_btn_activacion);
        assertEquals("reactivar jugador", r.getText().toString());
        r.performClick();
        TeamsTest.toast("Solicitud de reactivación enviada a la liga.");
        AppRun.idleUntil(() -> "reactivación pendiente".equals(r.getText().toString()), 10000);
        assertEquals(1, servidor(10103).getInt("auth_reactivate"));
    }

    @Test
    public void aLeagueThatRefusesItsKeyShowsTheSuspendedPanel() throws Exception {
        conToken();
        // With a league key the server refuses, both screens show the suspended panel and hide the
        // add button and the no-captain panel.
        TeamsTest.prefs().edit().putString("clave_act", "LX99").commit();
        MyActivity roster = muestra("Roster");
        visible(roster, R.id.susp);
        assertFalse(roster.findViewById(R.id.roster_btn_add).isShown());
        MyActivity saldo = muestra("Estado de cuenta");
        visible(saldo, R.id.susp);
        assertFalse(saldo.findViewById(R.id.sincapitan).isShown());
    }

    @Test
    public void theBalanceOfATeamNotTheCaptainsOffersTheLogin() throws Exception {
        conToken();
        // The token is for team 101's captain, so with team 102 active the balance screen shows
        // the no-captain panel instead of the statement.
        AppRun.agrega(102);
        MyActivity host = muestra("Estado de cuenta");
        visible(host, R.id.sincapitan);
        assertFalse(host.findViewById(R.id.cxc_ll_content).isShown());
    }

    @Test
    public void turningTheDeviceWhileTheRosterOrTheBalanceLoadsKeepsTheAppRunning() throws Exception {
        conToken();
        ActivityController<MyActivity> c = MainScreenTest.girable();
        // Each pair is a drawer row and the view that appears once that screen has loaded.
        Object[][] filas = {{"Roster", R.id.roster_ll_tabs}, {"Estado de cuenta", R.id.cxc_ll_content}};
        for (Object[] f : filas) {
            // The latch from redLenta is released only after the row is tapped and the device
            // turned, and the screen must then finish loading in the activity the controller
            // holds.
            CountDownLatch red = MainScreenTest.redLenta();
            MainScreenTest.tocaYGira(c, (String) f[0]);
            red.countDown();
            visible(c.get(), (Integer) f[1]);
        }
    }
}
