package dramevio.mx.dramevio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dramevio.mx.dramevio.activities.AgregarEquipo;
import dramevio.mx.dramevio.activities.EquipoDetail;
import dramevio.mx.dramevio.activities.MisEquipos;
import dramevio.mx.dramevio.activities.QRScanner;
import dramevio.mx.dramevio.classes.Equipo;
import dramevio.mx.dramevio.db.EquiposDataSource;
import dramevio.mx.dramevio.extras.DialogAlerta;
import dramevio.mx.dramevio.extras.EquipoActivo;

/** J4, J5, J6 (adding teams), J22 (MisEquipos) and J23 (EquipoDetail), against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class TeamsTest {
    static final String A = "dramevio.mx.dramevio.";

    /** A team of league LF20 as the wizard leaves it: its SQLite row and, when activo, the active-team prefs. */
    static Equipo guarda(int eid, String nombre, String grupo, boolean activo) {
        Equipo e = new Equipo();
        e.seteID(eid);
        e.setNombre(nombre);
        e.setClave("LF20");
        e.setDts("losfresnos");
        e.setClub("Liga Deportiva Los Fresnos");
        e.setClubURL("");
        e.setGrupo(grupo);
        e.setDiv("Primera Fuerza");
        e.setDivID(11);
        e.setTor("Torneo Primavera 2025");
        e.setTorID(1);
        e.setMenu("[{\"etiqueta\":\"Rol de juegos\",\"op\":1}]");
        e.setIdDeporte("A");
        e.setNomDeporte("Futbol");
        db().createEquipo(e);
        if (activo) EquipoActivo.cambiar(AppRun.app(), e, true, false);
        return e;
    }

    static EquiposDataSource db() {
        EquiposDataSource ds = new EquiposDataSource(AppRun.app());
        ds.open();
        return ds;
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(AppRun.app());
    }

    /** The next activity the app starts, waiting for it. */
    static Intent started(long ms) {
        Intent[] i = new Intent[1];
        AppRun.idleUntil(() -> (i[0] = shadowOf(AppRun.app()).getNextStartedActivity()) != null, ms);
        return i[0];
    }

    static void toast(String text) {
        AppRun.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    static int posicion(ListView lv, String item) {
        Adapter ad = lv.getAdapter();
        for (int i = 0; ad != null && i < ad.getCount(); i++) {
            if (item.equals(String.valueOf(ad.getItem(i)))) return i;
        }
        return -1;
    }

    /** Waits for item in the list, then taps it. */
    static void elige(ListView lv, String item) {
        int[] p = {-1};
        AppRun.idleUntil(() -> (p[0] = posicion(lv, item)) >= 0, 10000);
        lv.performItemClick(lv.getChildAt(p[0] - lv.getFirstVisiblePosition()), p[0], p[0]);
    }

    static AlertDialog mantiene(ListView lv, int pos) {
        AppRun.idleUntil(() -> true, 0);
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(pos), pos, pos);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Answers DialogAlerta's confirmation: boton1 cancels, boton2 confirms. */
    static void confirma(String titulo, int boton) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(titulo, ((TextView) d.findViewById(R.id.aviso_not_titulo)).getText().toString());
        d.findViewById(boton).performClick();
        AppRun.idleUntil(() -> true, 0);
    }

    /** The screen MisEquipos is opened from (the drawer of MyActivity) is open underneath. */
    static void myActivityAbierta() throws Exception {
        Activity fondo = Robolectric.buildActivity(Activity.class).create().get();
        java.lang.reflect.Field f = Class.forName(A + "activities.MyActivity").getField("fa");
        f.setAccessible(true);
        f.set(null, fondo);
    }

    @Test
    public void j22MisEquiposActivatesAndDeletesTeams() throws Exception {
        guarda(101, "Halcones FC", "Grupo A", true);
        guarda(102, "Toros del Norte", "Grupo A", false);
        myActivityAbierta();
        MisEquipos m = AppRun.start(A + "MISEQUIPOS");
        ListView lv = m.findViewById(R.id.listView);
        AppRun.idleUntil(() -> true, 0);
        System.out.println(AppRun.screen(m));
        assertEquals(2, lv.getAdapter().getCount());

        lv.performItemClick(lv.getChildAt(1), 1, 1);
        Intent det = started(1000);
        assertEquals(A + "EQUIPODETAIL", det.getAction());
        assertEquals(102, det.getIntExtra("eID", 0));

        AlertDialog menu = mantiene(lv, 1);
        assertArrayEquals(new CharSequence[]{"Activar", "Eliminar"}, shadowOf(menu).getItems());
        shadowOf(menu).clickOnItem(0);
        assertEquals("Cambio de equipo activo a: Toros del Norte", ShadowToast.getTextOfLatestToast());
        assertEquals(102, prefs().getInt("activo", 0));
        Intent my = started(1000);
        assertEquals(A + "MYACTIVITY", my.getAction());
        assertTrue(my.getBooleanExtra("refresh", false));

        m = AppRun.start(A + "MISEQUIPOS");
        lv = m.findViewById(R.id.listView);
        shadowOf(mantiene(lv, 0)).clickOnItem(1);
        confirma("Eliminar equipo?", R.id.aviso_not_boton2);
        assertEquals("Se eliminó el equipo: Halcones FC", ShadowToast.getTextOfLatestToast());
        assertNull(db().getEquipo(101));
        assertEquals(102, prefs().getInt("activo", 0));

        m = AppRun.start(started(1000));
        lv = m.findViewById(R.id.listView);
        menu = mantiene(lv, 0);
        assertArrayEquals(new CharSequence[]{"Eliminar"}, shadowOf(menu).getItems());
        shadowOf(menu).clickOnItem(0);
        confirma("Eliminar equipo?", R.id.aviso_not_boton2);
        assertEquals(A + "AGREGAPRIMEREQUIPO", started(1000).getAction());
        assertEquals(0, prefs().getInt("activo", -1));
        assertEquals(0, db().getNumEquipos());
    }

    /** Taps the QR banner and answers the scanner as it answers: SCAN_RESULT, or a cancelled scan when qr is null. */
    static void escanea(AgregarEquipo a, String qr) {
        ((View) a.findViewById(R.id.add_instr_ca).getParent()).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(QRScanner.class.getName(), scan.intent.getComponent().getClassName());
        shadowOf(a).receiveResult(scan.intent, qr == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                qr == null ? new Intent() : new Intent().putExtra("SCAN_RESULT", qr));
    }

    @Test
    public void qrMalformedOrCancelled() {
        AgregarEquipo a = AppRun.start(A + "AGREGAREQUIPO");
        escanea(a, "hola");
        assertEquals("QR inv\u00e1lido.", ShadowToast.getTextOfLatestToast());
        escanea(a, "{\"tkn\":\"LZ00\",\"eid\":[107],\"sync_id\":3}");
        assertEquals("QR inv\u00e1lido.", ShadowToast.getTextOfLatestToast());
        escanea(a, null);
        assertEquals("Cancelado", ShadowToast.getTextOfLatestToast());
        assertEquals(0, db().getNumEquipos());
        ((View) a.findViewById(R.id.add_instr_ca).getParent()).performClick();
        Activity sc = AppRun.start(shadowOf(a).getNextStartedActivityForResult().intent);
        System.out.println(AppRun.screen(sc));
    }
}
