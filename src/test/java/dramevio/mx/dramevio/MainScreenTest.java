/*
 * Robolectric tests of MyActivity: its navigation drawer, its dashboard and the statistics
 * fragments it places in R.id.container, all run against the server stub. Each test stores teams
 * through AppRun.agrega, opens the activity by its action and waits for the dashboard. It then
 * taps drawer rows with toca, which also waits for the progress dialog to close. Helpers read rows
 * straight from list adapters and join TextView texts, so a whole row is checked in one assertion.
 * The rotation tests build the activity with an ActivityController. They block the AsyncTask queue
 * with a latch from redLenta so they can recreate the activity in the middle of a load.
 */
package dramevio.mx.dramevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.Function;

import dramevio.mx.dramevio.activities.MyActivity;
import dramevio.mx.dramevio.classes.Equipo;
import dramevio.mx.dramevio.classes.Rank;
import dramevio.mx.dramevio.classes.RolJuego;
import dramevio.mx.dramevio.classes.ScoreIndividual;
import dramevio.mx.dramevio.db.EquiposDataSource;
import dramevio.mx.dramevio.extras.EquipoActivo;
import dramevio.mx.dramevio.fragments.FragDashboard;
import dramevio.mx.dramevio.fragments.FragOfDef;
import dramevio.mx.dramevio.fragments.FragResultados;
import dramevio.mx.dramevio.fragments.FragRolJuegos;
import dramevio.mx.dramevio.fragments.FragRoster;
import dramevio.mx.dramevio.fragments.FragSaldos;
import dramevio.mx.dramevio.fragments.FragScoreInd;
import dramevio.mx.dramevio.fragments.FragTablaPos;
import dramevio.mx.dramevio.navdrawer.DrawerItem;

/** MyActivity, its drawer and the statistics fragments, against the server replacement. */
@RunWith(AppRunner.class)
public class MainScreenTest {
    /**
     * Prefix of every action; iniciada strips it so assertions name only the screen.
     */
    static final String A = "dramevio.mx.dramevio.";

    static EquiposDataSource db() {
        // Each call opens a new EquiposDataSource on the app context, used at once, e.g.
        // db().getEquipo(101).
        EquiposDataSource ds = new EquiposDataSource(AppRun.app());
        ds.open();
        return ds;
    }

    /** MyActivity started by its action, once the dashboard shows. */
    static MyActivity abre() {
        MyActivity a = AppRun.start(A + "MYACTIVITY");
        // isShown is true only when the view and all its ancestors are visible and attached, so
        // this waits up to 10 s until the dashboard is really on screen.
        AppRun.idleUntil(() -> visible(a, R.id.cnt_dashboard), 10000);
        return a;
    }

    static boolean visible(MyActivity a, int id) {
        View v = a.findViewById(id);
        return v != null && v.isShown();
    }

    static List<String> drawer(MyActivity a) {
        ListView lv = a.findViewById(R.id.navigation_drawer_list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getCount(); i++) {
            DrawerItem d = (DrawerItem) lv.getAdapter().getItem(i);
            // Each row is read as its title when one is set, otherwise as its item name.
            out.add(d.getTitle() != null ? d.getTitle() : d.getItemName());
        }
        return out;
    }

    /** The drawer's rows but its last, the fixed "about" row. */
    static List<String> sinAcercaDe(MyActivity a) {
        List<String> d = drawer(a);
        // Drops the last row; an empty drawer would make subList(0, -1) throw.
        return d.subList(0, d.size() - 1);
    }

    static String ultima(MyActivity a) {
        // The last row's label is read rather than written out, so tests reach the about row by
        // position.
        return drawer(a).get(drawer(a).size() - 1);
    }

    static Fragment pantalla(MyActivity a) {
        // Idling first lets a pending fragment transaction commit before the container is looked
        // up.
        AppRun.idleUntil(() -> true, 0);
        return a.getFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps a drawer row; when it opens a fragment, waits for the fragment's data. */
    static void toca(MyActivity a, String fila) {
        int i = drawer(a).indexOf(fila);
        assertTrue(fila, i >= 0);
        ((ListView) a.findViewById(R.id.navigation_drawer_list)).performItemClick(null, i, i);
        // Also runs after rows that start activities; with no dialog showing it returns at once.
        cargado();
    }

    /** Waits until no progress dialog is showing. */
    static void cargado() {
        // Waits up to 10 s until the latest dialog is gone or no longer showing; a test that never
        // showed one passes immediately.
        AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing(), 10000);
    }

    /** MyActivity started by its action, once the dashboard shows, with the controller that turns the device. */
    static ActivityController<MyActivity> girable() {
        // setup creates, starts, resumes and shows the activity, so it is live before the wait for
        // the dashboard.
        ActivityController<MyActivity> c = Robolectric.buildActivity(MyActivity.class, new Intent(A + "MYACTIVITY")).setup();
        AppRun.idleUntil(() -> visible(c.get(), R.id.cnt_dashboard), 10000);
        return c;
    }

    /** A network that answers late: the app's requests (AsyncTasks run one at a time) wait until the latch opens. */
    static CountDownLatch redLenta() {
        CountDownLatch abre = new CountDownLatch(1);
        // execute puts this task on AsyncTask's default serial executor, so any task queued after
        // it cannot start until abre.await() returns.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... v) {
                try {
                    abre.await();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the interruption is not lost when the task
                    // ends.
                    Thread.currentThread().interrupt();
                }
                return null;
            }
        }.execute();
        return abre;
    }

    /** Taps a drawer row and, while its screen loads, turns the device: the activity is recreated from its saved state. */
    static void tocaYGira(ActivityController<MyActivity> c, String fila) {
        int i = drawer(c.get()).indexOf(fila);
        assertTrue(fila, i >= 0);
        ((ListView) c.get().findViewById(R.id.navigation_drawer_list)).performItemClick(null, i, i);
        // Runs the click's main-thread work so the loading screen and its request are queued
        // before recreate tears the activity down.
        AppRun.idleUntil(() -> true, 0);
        // recreate saves state, destroys the activity and builds a new one as a configuration
        // change would; c.get() then returns the new instance.
        c.recreate();
    }

    static View fila(ListView lv, int i) {
        return lv.getAdapter().getView(i, null, lv);
    }

    /** The texts of these views of v, one after the other. */
    static String t(View v, int... ids) {
        StringBuilder b = new StringBuilder();
        // Each id must name a TextView inside v; the texts are appended as they are, so texts 3, "
        // - " and 1 give "3 - 1".
        for (int id : ids) b.append(((TextView) v.findViewById(id)).getText());
        return b.toString();
    }

    static String t(MyActivity a, int... ids) {
        return t(a.getWindow().getDecorView(), ids);
    }

    static int color(int res) {
        return ContextCompat.getColor(AppRun.app(), res);
    }

    static int fondo(View v, int id) {
        // Expects a ColorDrawable background; its solid color is compared with values from
        // color().
        return ((ColorDrawable) v.findViewById(id).getBackground()).getColor();
    }

    static String titulo(MyActivity a) {
        return String.valueOf(a.getSupportActionBar().getTitle());
    }

    static String iniciada() {
        // Consumes the next started intent and removes the prefix, e.g.
        // dramevio.mx.dramevio.CROQUIS gives CROQUIS.
        return shadowOf(AppRun.app()).getNextStartedActivity().getAction().substring(A.length());
    }

    /** The first row of the list from desde on whose item names name. */
    static int busca(ListView lv, int desde, Function<Object, String> nombre, String name) {
        // Scans from desde to the end, so passing a section header's index finds a name inside
        // that section only; no match fails with the name as message.
        for (int i = desde; i < lv.getCount(); i++) if (name.equals(nombre.apply(lv.getAdapter().getItem(i)))) return i;
        throw new AssertionError(name);
    }

    @Test
    public void drawerListsTheTeamsMenuAndEachRowOpensItsScreen() {
        AppRun.agrega(109, 101);
        MyActivity a = abre();
        // Banner and subtitle show Halcones FC and its group.
        assertEquals("Halcones FC|Primera Fuerza - Grupo A", t(a, R.id.bannerTxt) + "|" + t(a, R.id.bannerSub));
        assertEquals(Arrays.asList("Inicio", "ESTADÍSTICAS", "Rol de juegos", "Resultados", "Tabla general",
                "Goleo individual", "Ofensiva / Defensiva", "Roster", "Estado de cuenta", "MÁS", "Mis Equipos",
                "Soy Capitán/Entrenador", "Croquis de sedes", "Contacto Liga"), sinAcercaDe(a));
        // The drawer starts on FragDashboard, titled with the team name.
        assertTrue(pantalla(a) instanceof FragDashboard);
        assertEquals("Halcones FC", titulo(a));

        Object[][] frags = {{"Rol de juegos", FragRolJuegos.class}, {"Resultados", FragResultados.class},
                {"Tabla general", FragTablaPos.class}, {"Goleo individual", FragScoreInd.class},
                {"Ofensiva / Defensiva", FragOfDef.class}, {"Roster", FragRoster.class},
                {"Estado de cuenta", FragSaldos.class}, {"Inicio", FragDashboard.class}};
        // Each fragment row replaces the container and titles the bar with its label; Inicio
        // returns to the dashboard, titled with the team name instead.
        for (Object[] f : frags) {
            toca(a, (String) f[0]);
            assertEquals(f[1], pantalla(a).getClass());
            assertEquals("Inicio".equals(f[0]) ? "Halcones FC" : f[0], titulo(a));
        }
        String[][] acts = {{"Mis Equipos", "MISEQUIPOS"}, {"Soy Capitán/Entrenador", "LOGINCAPITAN"},
                {"Croquis de sedes", "CROQUIS"}, {"Contacto Liga", "CONTACTO"}, {ultima(a), "ABOUT"}};
        // These rows start other activities; iniciada consumes each intent, so each round sees
        // only its own.
        for (String[] r : acts) {
            toca(a, r[0]);
            assertEquals(r[1], iniciada());
        }

        toca(a, "Tabla general");
        // Back from a fragment returns to the dashboard; a second back, once loading ends,
        // finishes the activity.
        a.onBackPressed();
        assertTrue(pantalla(a) instanceof FragDashboard);
        assertEquals("Halcones FC", titulo(a));
        cargado();
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void drawerHidesUnlabelledOptionsAndWithOneTeamTheChangeControl() {
        AppRun.agrega(107);
        MyActivity a = abre();
        // For team 107 fewer rows show and the standings row reads Tabla; with a single team the
        // change-team control is GONE and its empty panel shows.
        assertEquals(Arrays.asList("Inicio", "ESTADÍSTICAS", "Rol de juegos", "Resultados", "Tabla", "MÁS",
                "Mis Equipos", "Soy Capitán/Entrenador", "Contacto Liga"), sinAcercaDe(a));
        assertEquals(View.GONE, a.findViewById(R.id.masinfocnt).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.masinfoempty).getVisibility());
    }

    @Test
    public void changeTeamFromTheDrawer() {
        AppRun.agrega(109, 101);
        MyActivity a = abre();
        DrawerLayout dl = a.findViewById(R.id.drawer_layout);
        dl.openDrawer(GravityCompat.START, false);
        // Clicking the team header in the open drawer swaps the menu for the other teams, relabels
        // the header Menu and lists only Rayos.
        a.findViewById(R.id.masinfocnt).performClick();
        assertEquals("Menu", t(a, R.id.masinfo));
        ListView lv = a.findViewById(R.id.navigation_drawer_list);
        assertEquals(1, lv.getCount());
        assertEquals("Rayos", ((Equipo) lv.getAdapter().getItem(0)).getNombre());

        lv.performItemClick(null, 0, 0);
        // Choosing a team toasts the change and saves 109 as activo in the preferences before the
        // dashboard reloads with that team's group.
        assertEquals("Cambio de equipo activo a: Rayos", ShadowToast.getTextOfLatestToast());
        assertEquals(109, TeamsTest.prefs().getInt("activo", 0));
        AppRun.idleUntil(() -> visible(a, R.id.cnt_dashboard) && "Mixta - Grupo Único".equals(t(a, R.id.dashheadinfo)), 10000);
        dl.closeDrawer(GravityCompat.START, false);
        // The menu is rebuilt with the new team's labels, e.g. Sedes instead of Croquis de sedes.
        AppRun.idleUntil(() -> drawer(a).contains("Sedes"), 5000);
        assertEquals("Rayos|Rayos", t(a, R.id.bannerTxt) + "|" + titulo(a));
        assertEquals(Arrays.asList("Inicio", "ESTADÍSTICAS", "Rol de juegos", "Resultados", "Tabla de posiciones",
                "MÁS", "Mis Equipos", "Soy Capitán/Entrenador", "Sedes", "Contacto Liga"), sinAcercaDe(a));
    }

    @Test
    public void dashboardShowsTheTeamsNewsAndRefreshReReadsTheTeam() {
        AppRun.agrega(109, 101);
        Equipo e = db().getEquipo(101);
        // The stored name is changed so the refresh below can be seen restoring it from the
        // server.
        e.setNombre("Nombre viejo");
        db().updateEquipo(e);
        MyActivity a = abre();
        assertEquals("Liga Deportiva Los Fresnos|Primera Fuerza - Grupo A", t(a, R.id.dashheadliga) + "|" + t(a, R.id.dashheadinfo));
        ViewGroup agregado = a.findViewById(R.id.add_otro_eq);
        assertTrue(agregado.isShown());
        // The first child of the add-team panel starts AGREGAREQUIPO.
        agregado.getChildAt(0).performClick();
        assertEquals("AGREGAREQUIPO", iniciada());
        ListView avisos = a.findViewById(R.id.lista_avisos), prox = a.findViewById(R.id.lista_proximos);
        // Three notices and three upcoming games; row 2 is the captains' meeting.
        assertEquals(3, avisos.getCount());
        assertEquals("Junta de capitanes", t(fila(avisos, 2), R.id.aviso_titulo));
        assertEquals(3, prox.getCount());
        assertEquals("Real Fresnos", t(fila(prox, 0), R.id.rjeq));
        View resumen = fila((ListView) a.findViewById(R.id.bodyResumen), 0);
        assertEquals("Etapa: Temporada regular - Grupo A|8|1 ganado", t(resumen, R.id.rretgr) + "|" + t(resumen, R.id.rrptsval)
                + "|" + t(resumen, R.id.rrrachval));
        View r1 = a.findViewById(R.id.ultres1), r2 = a.findViewById(R.id.ultres2);
        assertEquals("Toros del Norte3 - 1", t(r1, R.id.ures_nomeq, R.id.ures_scorea, R.id.ures_dash, R.id.ures_scoreb));
        // The second result shows each side's score as two parts joined by a slash.
        assertEquals("Real Fresnos1/4 - 1/3", t(r2, R.id.ures_nomeq, R.id.ures_scorea_emp, R.id.ures_scorea_des, R.id.ures_dash,
                R.id.ures_scoreb_emp, R.id.ures_scoreb_des));
        assertTrue(visible(a, R.id.ultres3));

        // Tapping a notice opens a dialog with its title and message, whose button strip uses the
        // red rounded background resource.
        avisos.performItemClick(null, 2, 2);
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertEquals("Junta de capitanes", t(dlg.getWindow().getDecorView(), R.id.aviso_not_titulo));
        assertTrue(t(dlg.getWindow().getDecorView(), R.id.aviso_not_mensaje).startsWith("Junta de capitanes el s"));
        assertEquals(R.drawable.roundcorner_5_topright_red,
                shadowOf(dlg.findViewById(R.id.aviso_not_btn_ll).getBackground()).getCreatedFromResId());
        dlg.dismiss();

        // Refresh re-reads the team: the toast confirms, the stored name returns to Halcones FC
        // and the crest is written as pic_LF20_101.jpg in the images directory.
        shadowOf(a).clickMenuItem(R.id.refresh);
        AppRun.idleUntil(() -> "Halcones FC se actualizó correctamente.".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("Halcones FC", db().getEquipo(101).getNombre());
        AppRun.idleUntil(() -> new File(AppRun.app().getDir("images", 0), "pic_LF20_101.jpg").exists(), 10000);
        AppRun.idleUntil(() -> visible(a, R.id.cnt_dashboard), 10000);

        Object[][] links = {{R.id.headerEventos, FragRolJuegos.class, "Rol de juegos"},
                {R.id.headerResultados, FragResultados.class, "Resultados"},
                {R.id.headerResumen, FragTablaPos.class, "Tabla general"}};
        for (Object[] l : links) {
            ((View) a.findViewById((Integer) l[0]).getParent()).performClick();
            assertEquals(l[1], pantalla(a).getClass());
            assertEquals(l[2], titulo(a));
            cargado();
            a.onBackPressed();
            AppRun.idleUntil(() -> visible(a, R.id.cnt_dashboard), 10000);
        }
    }

    @Test
    public void aTeamRefreshedOverSixHoursAgoIsReReadFirst() {
        AppRun.agrega(101);
        Equipo e = db().getEquipo(101);
        e.setNombre("Nombre viejo");
        db().updateEquipo(e);
        // Seven hours ago, 7 * 3600 * 1000 = 25200000 ms, is past six hours, so opening the
        // activity refreshes the team first and moves lastrefresh forward.
        long antes = System.currentTimeMillis() - 7 * 3600 * 1000L;
        TeamsTest.prefs().edit().putLong("lastrefresh", antes).apply();
        abre();
        assertEquals("Halcones FC se actualizó correctamente.", ShadowToast.getTextOfLatestToast());
        assertEquals("Halcones FC", db().getEquipo(101).getNombre());
        assertTrue(TeamsTest.prefs().getLong("lastrefresh", 0) > antes);
    }

    @Test
    public void dashboardErrorPanels() {
        AppRun.agrega(101);
        Equipo e = db().getEquipo(101);
        // A copy saved under id 999 is made active; the activity then shows the no-connection
        // panel with the err_con text and keeps the dashboard hidden.
        e.seteID(999);
        db().createEquipo(e);
        EquipoActivo.cambiar(AppRun.app(), e, true, false);
        MyActivity a = AppRun.start(A + "MYACTIVITY");
        AppRun.idleUntil(() -> visible(a, R.id.sinconexion), 10000);
        assertEquals(AppRun.app().getString(R.string.err_con), t(a, R.id.err_conexion));
        assertFalse(visible(a, R.id.cnt_dashboard));

        // With the league key changed to LZ00, the next start shows the susp panel instead of the
        // connection error.
        e.setClave("LZ00");
        db().updateEquipo(e);
        EquipoActivo.cambiar(AppRun.app(), e, true, false);
        MyActivity b = AppRun.start(A + "MYACTIVITY");
        AppRun.idleUntil(() -> visible(b, R.id.susp), 10000);
        assertFalse(visible(b, R.id.sinconexion));
    }

    @Test
    public void scheduleGreysPlayedGamesAndMarksPostponedOnesRed() {
        AppRun.agrega(103, 101);
        MyActivity a = abre();
        toca(a, "Rol de juegos");
        assertEquals("Halcones FC|Primera Fuerza - Grupo A", t(a, R.id.nombreEquipo) + "|" + t(a, R.id.infoEquipo));
        ListView lv = a.findViewById(R.id.roljuegoslistview);
        // Six games: played ones read Final in grey, upcoming ones read Por jugar in the normal
        // color; row 5 carries the Vuelta label.
        assertEquals(6, lv.getCount());
        View jugado = fila(lv, 0), porJugar = fila(lv, 3);
        assertEquals("Toros del Norte|Final", t(jugado, R.id.rjeq) + "|" + t(jugado, R.id.rjes));
        assertEquals(color(R.color.gristextoclaro), ((TextView) jugado.findViewById(R.id.rjeq)).getCurrentTextColor());
        assertEquals("Real Fresnos|Por jugar", t(porJugar, R.id.rjeq) + "|" + t(porJugar, R.id.rjes));
        assertEquals(color(R.color.black_text_new), ((TextView) porJugar.findViewById(R.id.rjeq)).getCurrentTextColor());
        assertEquals(" | Vuelta", t(fila(lv, 5), R.id.rjiv));

        // With team 103 active, the game whose status is Pospuesto is found by status; its status
        // text is red while the opponent name keeps the normal color.
        EquipoActivo.cambiar(AppRun.app(), db().getEquipo(103), true, false);
        MyActivity b = abre();
        toca(b, "Rol de juegos");
        ListView lb = b.findViewById(R.id.roljuegoslistview);
        View pospuesto = fila(lb, busca(lb, 0, o -> ((RolJuego) o).getEstatus(), "Pospuesto"));
        assertEquals(color(R.color.red), ((TextView) pospuesto.findViewById(R.id.rjes)).getCurrentTextColor());
        assertEquals(color(R.color.black_text_new), ((TextView) pospuesto.findViewById(R.id.rjeq)).getCurrentTextColor());
    }

    @Test
    public void resultsWithTiebreaksAndSetScores() {
        AppRun.agrega(101, 109);
        MyActivity a = abre();
        toca(a, "Resultados");
        ListView lv = a.findViewById(R.id.resultadoslistview);
        assertEquals(2, lv.getCount());
        View olas = fila(lv, 0), volcanes = fila(lv, 1);
        // Here rows carry set scores: the first result has four sets and its fifth stays GONE,
        // while the second shows a fifth set of 15-12.
        assertEquals("Olas3-1 Final ", t(olas, R.id.resnomeq, R.id.resscorea) + "-" + t(olas, R.id.resscoreb, R.id.resestatus));
        assertEquals("25-2022-2525-1825-23", t(olas, R.id.row_res_volley_s1_score, R.id.row_res_volley_s2_score,
                R.id.row_res_volley_s3_score, R.id.row_res_volley_s4_score));
        assertEquals(View.GONE, olas.findViewById(R.id.row_res_volley_s5_score).getVisibility());
        assertEquals("15-12", t(volcanes, R.id.row_res_volley_s5_score));
        assertEquals(View.VISIBLE, volcanes.findViewById(R.id.row_res_volley_s5_score).getVisibility());

        // Back on team 101, the second result splits each side's score into two parts and shows
        // the arrow only on side a.
        EquipoActivo.cambiar(AppRun.app(), db().getEquipo(101), true, false);
        MyActivity b = abre();
        toca(b, "Resultados");
        View empate = fila((ListView) b.findViewById(R.id.resultadoslistview), 1);
        assertEquals("Real Fresnos1/4-1/3", t(empate, R.id.resnomeq, R.id.resscorea, R.id.resscoread) + "-"
                + t(empate, R.id.resscoreb, R.id.resscorebd));
        assertEquals(View.VISIBLE, empate.findViewById(R.id.resarrowa).getVisibility());
        assertEquals(View.INVISIBLE, empate.findViewById(R.id.resarrowb).getVisibility());
    }

    @Test
    public void standingsComputedByTheServerHighlightTheTeam() {
        AppRun.agrega(101);
        MyActivity a = abre();
        toca(a, "Tabla general");
        ListView lv = a.findViewById(R.id.ranklist);
        // Item 0 is the Grupo A header and item 1 the team itself, highlighted grey, while other
        // teams stay white; Grupo B starts at item 4.
        assertEquals("Grupo A", ((Rank) lv.getAdapter().getItem(0)).getHeader());
        View h = fila(lv, 1);
        assertEquals("1Halcones FCJJ 3 | JG 2 | JE 1JP0PTS8", t(h, R.id.rankpos, R.id.ranknombre, R.id.rank1label, R.id.rank1,
                R.id.rank2label, R.id.rank2, R.id.rank3label, R.id.rank3, R.id.rank4label, R.id.rank4, R.id.rank5label, R.id.rank5));
        assertEquals(color(R.color.list_highlight_gris), fondo(h, R.id.rankitem));
        assertEquals(color(R.color.white), fondo(fila(lv, 3), R.id.rankitem));
        assertEquals("Grupo B", ((Rank) lv.getAdapter().getItem(4)).getHeader());
    }

    @Test
    public void leadersHighlightTheTeamsPlayers() {
        AppRun.agrega(101);
        MyActivity a = abre();
        toca(a, "Goleo individual");
        ListView lv = a.findViewById(R.id.scoreindlist);
        // Reads the description when set, otherwise the name, so busca can match both section
        // headers and player rows.
        Function<Object, String> nom = o -> ((ScoreIndividual) o).getDescripcion() != null
                ? ((ScoreIndividual) o).getDescripcion() : ((ScoreIndividual) o).getNombre();
        assertEquals(0, busca(lv, 0, nom, "Goleo individual"));
        View diego = fila(lv, busca(lv, 0, nom, "Diego Hernández"));
        assertEquals("4Goles", t(diego, R.id.scoreindscore, R.id.scoreindlabelscore));
        assertEquals(color(R.color.list_highlight_gris), fondo(diego, R.id.scoreinditem));
        assertEquals(color(R.color.white), fondo(fila(lv, busca(lv, 0, nom, "Emilio Rojas")), R.id.scoreinditem));
        // The second search starts at the Efectividad de tiro header, so it finds Diego's row in
        // that section and not in the goals section.
        View ef = fila(lv, busca(lv, busca(lv, 0, nom, "Efectividad de tiro"), nom, "Diego Hernández"));
        assertEquals("EF.364Tiros11", t(ef, R.id.label_prBeis, R.id.prBeis, R.id.label_vbBeis, R.id.vbBeis));
        assertEquals(View.VISIBLE, ef.findViewById(R.id.cntPrbeis).getVisibility());

        int abiertas = basesAbiertas(); // shown again, the leaders leave no database open
        toca(a, "Goleo individual");
        // Opening the leaders again must not raise the count of open databases.
        assertTrue(basesAbiertas() <= abiertas);
    }

    /** How many SQLite databases the app holds open. */
    static int basesAbiertas() {
        try {
            // getActiveDatabases is a non-public static method of SQLiteDatabase, reached by
            // reflection and invoked with a null target.
            Method m = SQLiteDatabase.class.getDeclaredMethod("getActiveDatabases");
            m.setAccessible(true);
            return ((List<?>) m.invoke(null)).size();
        } catch (ReflectiveOperationException e) {
            // A missing or failing method fails the test instead of returning a count.
            throw new AssertionError(e);
        }
    }

    @Test
    public void offenceAndDefenceTabs() {
        AppRun.agrega(101);
        MyActivity a = abre();
        toca(a, "Ofensiva / Defensiva");
        TabLayout tabs = a.findViewById(R.id.tabsOfDef);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Ofensiva|Defensiva", tabs.getTabAt(0).getText() + "|" + tabs.getTabAt(1).getText());
        ViewPager vp = a.findViewById(R.id.viewPagerOfDef);
        // Waits until the pager has built both pages before reading their lists.
        AppRun.idleUntil(() -> vp.getChildCount() == 2, 5000);
        // Halcones FC's second column reads GF 6 on the offence page and GC 3 on the defence page.
        String[] esperado = {"GF 6 | ", "GC 3 | "};
        for (int p = 0; p < 2; p++) {
            ListView lv = vp.getChildAt(p).findViewById(R.id.list);
            assertEquals("Grupo A", ((Rank) lv.getAdapter().getItem(0)).getHeader());
            View h = fila(lv, busca(lv, 0, o -> ((Rank) o).getNom(), "Halcones FC"));
            assertEquals(esperado[p], t(h, R.id.rank2label, R.id.rank2));
            assertEquals(color(R.color.list_highlight_gris), fondo(h, R.id.rankitem));
        }
    }

    @Test
    public void turningTheDeviceWhileAScreenLoadsKeepsTheAppRunning() {
        AppRun.agrega(101);
        ActivityController<MyActivity> c = girable();
        // Each pair is a drawer label and the view that proves its screen loaded after the turn.
        Object[][] filas = {{"Rol de juegos", R.id.roljuegoslistview}, {"Resultados", R.id.resultadoslistview},
                {"Tabla general", R.id.ranklist}, {"Goleo individual", R.id.scoreindlist}, {"Ofensiva / Defensiva", R.id.llOfDefTabs}};
        for (Object[] f : filas) {
            // Each round queues a blocking task, taps and turns while the request waits, then
            // opens the latch and checks that the new activity shows the screen.
            CountDownLatch red = redLenta();
            tocaYGira(c, (String) f[0]);
            red.countDown();
            cargado();
            assertTrue((String) f[0], visible(c.get(), (Integer) f[1]));
        }
        // The first four give up after 15 s: the screen turned away gives up too.
        for (int i = 0; i < 4; i++) {
            CountDownLatch red = redLenta();
            tocaYGira(c, (String) filas[i][0]);
            // Advances the main looper's clock 15 s while requests are blocked, so the timeout
            // fires before the network answers and the connection-error toast appears.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
            red.countDown();
            cargado();
            assertEquals("Error de Conexion", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void leavingTheDashboardWhileTheCrestDownloadsKeepsTheAppRunning() {
        AppRun.agrega(101);
        MyActivity a = abre();
        // The blocking task is queued after the refresh starts, so the refresh can finish while
        // later requests, such as the crest download, wait.
        shadowOf(a).clickMenuItem(R.id.refresh);
        CountDownLatch red = redLenta();
        AppRun.idleUntil(() -> "Halcones FC se actualizó correctamente.".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // Cancelling the dialog and opening Rol de juegos leaves the dashboard while the crest
        // request is still blocked; once the latch opens, the schedule list must show.
        ShadowDialog.getLatestDialog().onBackPressed(); // "Actualizando imagen..." can be cancelled
        int i = drawer(a).indexOf("Rol de juegos");
        ((ListView) a.findViewById(R.id.navigation_drawer_list)).performItemClick(null, i, i);
        AppRun.idleUntil(() -> true, 0);
        red.countDown();
        cargado();
        assertTrue(visible(a, R.id.roljuegoslistview));
    }
}
