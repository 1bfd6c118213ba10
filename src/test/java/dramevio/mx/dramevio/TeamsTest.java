/*
 * These tests drive the team screens against the server replacement. They cover the add-team
 * wizard (league key, tournament, division, team), adding by QR code, and MisEquipos and
 * EquipoDetail for activating, refreshing and deleting teams. The static helpers are also used by
 * StartTest. They read saved teams through EquiposDataSource, query the server's recorded "state"
 * lists, wait for started activities, toasts and list rows, and answer confirmation dialogs. The
 * active team lives in the default preferences ("activo" plus name, group, tournament and menu
 * keys). Deleting the active team moves that role to another saved team; deleting the last one
 * sets "activo" to 0 and opens AgregaPrimerEquipo.
 */
package dramevio.mx.dramevio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dramevio.mx.dramevio.activities.AgregarEquipo;
import dramevio.mx.dramevio.activities.EquipoDetail;
import dramevio.mx.dramevio.activities.MisEquipos;
import dramevio.mx.dramevio.activities.MyActivity;
import dramevio.mx.dramevio.classes.Equipo;
import dramevio.mx.dramevio.db.EquiposDataSource;
import dramevio.mx.dramevio.extras.EquipoActivo;

/** Adding teams, MisEquipos and EquipoDetail, against the server replacement. */
@RunWith(AppRunner.class)
public class TeamsTest {
    static final String A = "dramevio.mx.dramevio.";

    /** Makes a saved team read as an older copy of it (name, group, tournament, menu), in the prefs too when it is active. */
    static Equipo envejece(int eid) {
        // Reads the row, replaces four fields with marker values and writes it back. A later
        // refresh then shows up as those markers disappearing. Callers pass only ids the test has
        // already saved.
        EquiposDataSource ds = new EquiposDataSource(AppRun.app());
        ds.open();
        Equipo e = ds.getEquipo(eid);
        e.setNombre("Nombre viejo");
        e.setGrupo("Grupo viejo");
        e.setTor("Torneo viejo");
        e.setMenu("[]");
        ds.updateEquipo(e);
        ds.close();
        // For the active team, the aged copy also goes into the preferences, so the preferences
        // and the database agree before the app runs.
        if (prefs().getInt("activo", 0) == eid) EquipoActivo.cambiar(AppRun.app(), e, true, false);
        return e;
    }

    /** The saved team with this id, read as the app reads it (null when none). */
    static Equipo equipo(int eid) {
        EquiposDataSource ds = new EquiposDataSource(AppRun.app());
        ds.open();
        // Id 0 skips the lookup and returns null. equipo(0) is used just to refresh numEquipos.
        Equipo e = eid == 0 ? null : ds.getEquipo(eid);
        // Every call updates numEquipos as a side effect, so read that field right after calling
        // equipo.
        numEquipos = ds.getNumEquipos();
        ds.close();
        return e;
    }

    /**
     * The team count seen by the latest equipo call. It goes stale as soon as teams change.
     */
    static int numEquipos;

    /** Whether the server replacement recorded in list an entry with these keys and values. */
    static boolean registro(String list, Object... kv) {
        // kv alternates keys and values, each compared as text. For example, registro("push",
        // "eid", 104, "syn", 7) is true when any entry has optString("eid") "104" and
        // optString("syn") "7".
        JSONArray a = AppRun.servidor("state").optJSONArray(list);
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            boolean todo = true;
            for (int k = 0; k < kv.length; k += 2) todo &= String.valueOf(kv[k + 1]).equals(o.optString((String) kv[k]));
            if (todo) return true;
        }
        return false;
    }

    /** Runs cb with each new activity of cls right after its onCreate. */
    static <T extends Activity> void alCrear(Class<T> cls, java.util.function.Consumer<T> cb) {
        // The callback is registered on the application and never removed, so it fires for every
        // later instance of cls during the test. onActivityPostCreated runs after onCreate
        // returns, so the activity's views are already inflated.
        AppRun.app().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityPostCreated(Activity a, Bundle b) { if (cls.isInstance(a)) cb.accept(cls.cast(a)); }
            public void onActivityCreated(Activity a, Bundle b) {}
            public void onActivityStarted(Activity a) {}
            public void onActivityResumed(Activity a) {}
            public void onActivityPaused(Activity a) {}
            public void onActivityStopped(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            public void onActivityDestroyed(Activity a) {}
        });
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(AppRun.app());
    }

    /** The next activity the app starts, waiting for it. */
    static Intent started(long ms) {
        Intent[] i = new Intent[1];
        // getNextStartedActivity removes the intent it returns from the shadow's queue.
        // Consecutive calls therefore read the starts in the order they happened.
        AppRun.idleUntil(() -> (i[0] = shadowOf(AppRun.app()).getNextStartedActivity()) != null, ms);
        return i[0];
    }

    static void toast(String text) {
        AppRun.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    static int posicion(ListView lv, String item) {
        Adapter ad = lv.getAdapter();
        // Items are matched through String.valueOf, so an item's toString must equal the shown
        // text. Returns -1 while the adapter is null or the item is absent.
        for (int i = 0; ad != null && i < ad.getCount(); i++) {
            if (item.equals(String.valueOf(ad.getItem(i)))) return i;
        }
        return -1;
    }

    /** Waits for item in the list, then taps it. */
    static void elige(ListView lv, String item) {
        int[] p = {-1};
        AppRun.idleUntil(() -> (p[0] = posicion(lv, item)) >= 0, 10000);
        // getChildAt indexes only the visible rows, so the first visible position is subtracted.
        // The position is also passed as the row id.
        lv.performItemClick(lv.getChildAt(p[0] - lv.getFirstVisiblePosition()), p[0], p[0]);
    }

    static AlertDialog mantiene(ListView lv, int pos) {
        // Idling first lets the rows lay out before getChildAt. The listener is invoked directly,
        // and the newest AlertDialog is the menu that the long press opened.
        AppRun.idleUntil(() -> true, 0);
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(pos), pos, pos);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Answers DialogAlerta's confirmation: boton1 cancels, boton2 confirms. */
    static void confirma(String titulo, int boton) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Checking the title first guards against clicking a button on some other dialog. The idle
        // after the click lets the confirmed action's queued work run.
        assertEquals(titulo, ((TextView) d.findViewById(R.id.aviso_not_titulo)).getText().toString());
        d.findViewById(boton).performClick();
        AppRun.idleUntil(() -> true, 0);
    }

    @Test
    public void primerEquipoOpensAgregarEquipo() {
        Activity p = AppRun.start(A + "AGREGAPRIMEREQUIPO");
        ((ViewGroup) p.findViewById(R.id.agregaEqTtl).getParent()).getChildAt(1).performClick(); // its button
        AgregarEquipo a = AppRun.next(5000);
        // The wizard opens on its first part, with the team list hidden.
        assertEquals(View.VISIBLE, a.findViewById(R.id.add_part1premium).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.add_part2).getVisibility());
    }

    @Test
    public void wizardAddsTheChosenTeamAndMakesItActive() {
        // Team 101 is saved first, so the wizard's team list must leave it out.
        AppRun.agrega(101);
        AgregarEquipo a = AppRun.start(A + "AGREGAREQUIPO");
        a.findViewById(R.id.btnAgregar).performClick();
        ListView lv = a.findViewById(R.id.listView);
        elige(lv, "Torneo Primavera 2025");
        assertEquals("Liga Deportiva Los Fresnos", ((TextView) a.findViewById(R.id.tvHeadLiga)).getText().toString());
        elige(lv, "Primera Fuerza");
        // The division's team list loads asynchronously, so the test waits for a known team before
        // checking that 101 is absent.
        AppRun.idleUntil(() -> posicion(lv, "Toros del Norte") >= 0, 10000);
        assertEquals(-1, posicion(lv, "Halcones FC")); // already saved
        elige(lv, "Real Fresnos");
        assertEquals(A + "MYACTIVITY", started(15000).getAction());
        assertEquals("Se agreg\u00f3 equipo: Real Fresnos", ShadowToast.getTextOfLatestToast());
        // 103 is the id of the chosen team, and the fields below hold the league, tournament and
        // division picked in the wizard.
        Equipo e = equipo(103);
        assertEquals("LF20", e.getClave());
        assertEquals("Liga Deportiva Los Fresnos", e.getClub());
        assertEquals(1, e.getTorID());
        assertEquals("Primera Fuerza", e.getDiv());
        assertEquals(11, e.getDivID());
        assertEquals("Grupo A", e.getGrupo());
        assertEquals("A", e.getIdDeporte());
        assertEquals(103, prefs().getInt("activo", 0));
        assertEquals("Torneo Primavera 2025", prefs().getString("tor_act", ""));
        assertEquals("LF20", prefs().getString("add_reciente", ""));
        // The crest is saved as pic_<key>_<id>.jpg in the app's "images" directory.
        assertTrue(new java.io.File(a.getDir("images", 0), "pic_LF20_103.jpg").length() > 0);
        assertTrue(registro("push", "eid", 103, "tkn", "LF20"));
        // The add is also logged on the server, which is polled because the log arrives
        // asynchronously.
        AppRun.idleUntil(() -> registro("log", "host", "api.league-app.example", "ta", 1), 5000);
    }

    @Test
    public void aLeagueTheServerReportsInactiveShowsItsError() {
        // After this call the server reports league LF20 with estatus 0, and the wizard must stay
        // on its first part showing the suspended error.
        AppRun.servidor("liga?tkn=LF20&estatus=0");
        AgregarEquipo a = AppRun.start(A + "AGREGAREQUIPO");
        a.findViewById(R.id.btnAgregar).performClick();
        AppRun.idleUntil(() -> "Error. El servicio de la liga est\u00e1 suspendido.".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals(View.VISIBLE, a.findViewById(R.id.add_part1premium).getVisibility());
    }

    @Test
    public void backStepsBackThroughTheWizard() {
        AgregarEquipo a = AppRun.start(A + "AGREGAREQUIPO");
        a.findViewById(R.id.btnAgregar).performClick();
        ListView lv = a.findViewById(R.id.listView);
        elige(lv, "Copa Voleibol 2025");
        AppRun.idleUntil(() -> posicion(lv, "Mixta") >= 0, 10000);
        // Each back press undoes one step: division list, then tournament list, then the first
        // part. A third press finishes the activity.
        a.onBackPressed();
        assertTrue(posicion(lv, "Torneo Primavera 2025") >= 0);
        a.onBackPressed();
        assertEquals(View.VISIBLE, a.findViewById(R.id.add_part1premium).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.add_part2).getVisibility());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void qrAddsItsTeamsAndRefusesOtherCodes() {
        AgregarEquipo a = AppRun.start(A + "AGREGAREQUIPO");
        // A null scan counts as cancelled. Text that is not a team code, and a well-formed code
        // with another league key, both give "QR inválido.".
        AppRun.escanea(a, null);
        assertEquals("Cancelado", ShadowToast.getTextOfLatestToast());
        AppRun.escanea(a, "hola");
        assertEquals("QR inv\u00e1lido.", ShadowToast.getTextOfLatestToast());
        // Clearing the toasts makes the next "QR inválido." prove a new toast, not the one already
        // shown.
        ShadowToast.reset();
        AppRun.escanea(a, "{\"tkn\":\"LZ00\",\"eid\":[107],\"sync_id\":3}");
        assertEquals("QR inv\u00e1lido.", ShadowToast.getTextOfLatestToast());
        AppRun.escanea(a, "{\"tkn\":\"LF20\",\"eid\":[104,105],\"sync_id\":7}");
        AppRun.esperaMyActivity();
        assertEquals("Se agregaron 2 equipos.", ShadowToast.getTextOfLatestToast());
        assertEquals("Lobos Grises", equipo(104).getNombre());
        assertEquals("Primera Fuerza", equipo(105).getDiv());
        assertNull(equipo(107));
        // Two teams are added and 105, the last of the code's ids, becomes active. The code's
        // sync_id is recorded on each push entry as "syn".
        assertEquals(105, prefs().getInt("activo", 0));
        assertTrue(registro("push", "eid", 104, "syn", 7));
        assertTrue(registro("push", "eid", 105, "syn", 7));
    }

    /** Opens "Mis Equipos" from MyActivity's drawer. */
    static MisEquipos misEquipos(MyActivity my) {
        MainScreenTest.toca(my, "Mis Equipos");
        return AppRun.next(5000);
    }

    @Test
    public void misEquiposActivatesAndDeletesTeams() {
        AppRun.agrega(102, 104, 101);
        MisEquipos m = misEquipos(MainScreenTest.abre());
        ListView lv = m.findViewById(R.id.listView);
        // The rows are created asynchronously, so the test waits up to 1000 ms for all three.
        AppRun.idleUntil(() -> lv.getChildCount() == 3, 1000);
        lv.performItemClick(lv.getChildAt(2), 2, 2);
        Intent det = started(1000);
        assertEquals(A + "EQUIPODETAIL", det.getAction());
        assertEquals(104, det.getIntExtra("eID", 0));

        // An inactive team's long-press menu offers Activar and Eliminar. The active team's menu,
        // seen below, offers only Eliminar.
        AlertDialog menu = mantiene(lv, 2);
        assertArrayEquals(new CharSequence[]{"Activar", "Eliminar"}, shadowOf(menu).getItems());
        shadowOf(menu).clickOnItem(0);
        assertEquals("Cambio de equipo activo a: Lobos Grises", ShadowToast.getTextOfLatestToast());
        assertEquals(104, prefs().getInt("activo", 0));
        assertEquals("Grupo B", prefs().getString("grp_act", ""));
        Intent my = started(1000);
        assertEquals(A + "MYACTIVITY", my.getAction());
        // Activating restarts MyActivity with "refresh" set to true.
        assertTrue(my.getBooleanExtra("refresh", false));

        // an inactive team: deleted once confirmed, with its push registration; the list reopens
        assertTrue(registro("push", "eid", 101));
        m = misEquipos(AppRun.start(my));
        shadowOf(mantiene(m.findViewById(R.id.listView), 0)).clickOnItem(1);
        confirma("Eliminar equipo?", R.id.aviso_not_boton2);
        assertEquals("Se elimin\u00f3 el equipo: Halcones FC", ShadowToast.getTextOfLatestToast());
        assertNull(equipo(101));
        // The push registration is removed asynchronously, so its absence is polled.
        AppRun.idleUntil(() -> !registro("push", "eid", 101), 5000);
        assertEquals(104, prefs().getInt("activo", 0));

        // the active team: another one becomes active
        m = AppRun.start(started(1000));
        menu = mantiene(m.findViewById(R.id.listView), 1);
        assertArrayEquals(new CharSequence[]{"Eliminar"}, shadowOf(menu).getItems());
        shadowOf(menu).clickOnItem(0);
        confirma("Eliminar equipo?", R.id.aviso_not_boton2);
        assertNull(equipo(104));
        assertEquals(102, prefs().getInt("activo", 0));
        assertEquals("Toros del Norte", prefs().getString("nom_act", ""));
        assertEquals("Grupo A", prefs().getString("grp_act", ""));
        // Deleting the active team starts MisEquipos and then MyActivity. started() returns them
        // in that order.
        Intent mis = started(1000);
        assertEquals(A + "MISEQUIPOS", mis.getAction());
        assertEquals(A + "MYACTIVITY", started(1000).getAction());

        // the last team: AgregaPrimerEquipo
        m = AppRun.start(mis);
        shadowOf(mantiene(m.findViewById(R.id.listView), 0)).clickOnItem(0);
        confirma("Eliminar equipo?", R.id.aviso_not_boton2);
        // With the last team deleted, "activo" falls back to 0 and no rows remain.
        assertEquals(A + "AGREGAPRIMEREQUIPO", started(1000).getAction());
        assertEquals(0, prefs().getInt("activo", -1));
        equipo(0);
        assertEquals(0, numEquipos);
    }

    @Test
    public void refreshUpdatesTheRowAndDeleteMakesAnotherTeamActive() {
        AppRun.agrega(104, 101);
        envejece(101);
        MyActivity my = MainScreenTest.abre();
        ((View) my.findViewById(R.id.bannerIcon).getParent()).performClick(); // the header: view only
        EquipoDetail info = AppRun.next(5000);
        // The header's detail screen still shows the aged group and has no refresh item.
        assertEquals("Grupo viejo", ((TextView) info.findViewById(R.id.tv_grupo)).getText().toString());
        assertFalse(CapitanTest.enMenu(info, R.id.refresh_eq));

        EquipoDetail[] d = new EquipoDetail[1];
        // Records each new EquipoDetail, so the recreation after the refresh can be told apart
        // from the first instance.
        alCrear(EquipoDetail.class, a -> d[0] = a);
        ListView lv = misEquipos(my).findViewById(R.id.listView);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        EquipoDetail first = AppRun.next(5000);
        assertTrue(CapitanTest.enMenu(first, R.id.refresh_eq));

        shadowOf(first).clickMenuItem(R.id.refresh_eq);
        toast("Halcones FC se actualiz\u00f3 correctamente.");
        AppRun.idleUntil(() -> d[0] != first, 10000); // recreated once the crest is saved
        assertEquals("Grupo A", ((TextView) d[0].findViewById(R.id.tv_grupo)).getText().toString());
        assertEquals("Halcones FC", equipo(101).getNombre());
        // The refresh rewrote both the database row and the active name in the preferences.
        assertEquals("Halcones FC", prefs().getString("nom_act", ""));

        shadowOf(d[0]).clickMenuItem(R.id.eliminar_eq);
        // boton1 cancels, so the team must still be saved.
        confirma("Eliminar equipo?", R.id.aviso_not_boton1);
        assertNotNull(equipo(101));
        shadowOf(d[0]).clickMenuItem(R.id.eliminar_eq);
        confirma("Eliminar equipo?", R.id.aviso_not_boton2);
        assertNull(equipo(101));
        // Deleting the active 101 makes 104 active and copies its name and group into the
        // preferences.
        assertEquals(104, prefs().getInt("activo", 0));
        assertEquals("Lobos Grises", prefs().getString("nom_act", ""));
        assertEquals("Grupo B", prefs().getString("grp_act", ""));
        assertEquals(A + "MISEQUIPOS", started(1000).getAction()); // the latest first
        assertEquals(A + "MYACTIVITY", started(1000).getAction());
        assertTrue(d[0].isFinishing());

        // the header's screen of the deleted team, opened again: it hands over to AgregaPrimerEquipo
        EquipoDetail otra = AppRun.start(info.getIntent());
        // The old intent names a team that no longer exists, so the screen hands over to
        // AgregaPrimerEquipo and finishes.
        assertEquals(A + "AGREGAPRIMEREQUIPO", started(1000).getAction());
        assertTrue(otra.isFinishing());
    }
}
