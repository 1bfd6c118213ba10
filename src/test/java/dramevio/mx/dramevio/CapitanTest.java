package dramevio.mx.dramevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ActionMenuView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import dramevio.mx.dramevio.activities.CxC;
import dramevio.mx.dramevio.fragments.FragSaldos;

/** J15-J21: the captain's screens (roster, balance, login, player editing), against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class CapitanTest {
    static final String A = "dramevio.mx.dramevio.";

    @Before
    public void equipoActivo() throws Exception {
        http("http://localhost/stub/reset", "POST", null, null);
        TeamsTest.guarda(101, "Halcones FC", "Grupo A", true);
    }

    static String http(String url, String method, String body, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("Access-Token", token);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream os = c.getOutputStream()) { os.write(body.getBytes("ISO8859-1")); }
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new Scanner(in, "ISO8859-1").useDelimiter("\\A").next();
        }
    }

    /** The captain's token, as a login leaves it in the prefs. */
    static String conToken() throws Exception {
        String t = new JSONObject(http("https://console.league-service.example/api/v1/auth/auth.asp?tkn=LF20&source=1",
                "POST", "username=capitan.halcones&password=Halcones2025", null)).getString("access_token");
        TeamsTest.prefs().edit().putString("auth_tkn", t).commit();
        return t;
    }

    /** A fragment shown the way MyActivity's drawer shows it. */
    static AppCompatActivity muestra(Fragment f) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getFragmentManager().beginTransaction().replace(android.R.id.content, f).commit();
        return host;
    }

    static void visible(Activity a, int id) {
        AppRun.idleUntil(() -> a.findViewById(id) != null && a.findViewById(id).isShown(), 10000);
    }

    /** The action bar's menu item, as a user sees it. */
    static boolean enMenu(Activity a, int id) {
        AppRun.idleUntil(() -> true, 0);
        Menu m = menu(a.getWindow().getDecorView());
        return m != null && m.findItem(id) != null && m.findItem(id).isVisible();
    }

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
        visible(a, R.id.cxc_ll_content);
        assertEquals("Halcones FC", texto(a, R.id.cxc_tv_equipo));
        assertEquals("$2,400.00", texto(a, R.id.cxc_tv_saldo));
        assertEquals("$6,400.00", texto(a, R.id.cxc_tv_cargos));
        assertEquals("$250.00", texto(a, R.id.cxc_tv_descuentos));
        assertEquals("$3,750.00", texto(a, R.id.cxc_tv_pagos));
        assertTrue(a.findViewById(R.id.cxc_tv_atraso).isShown());
        assertTrue(texto(a, R.id.cxc_tv_vencido).endsWith("$1,200.00"));
        assertEquals("05/03/2025", texto(a, R.id.cxc_tv_fecha));
        assertEquals("Pago de multa", texto(a, R.id.cxc_tv_concepto));
        assertEquals("EFE-0502", texto(a, R.id.cxc_tv_ref));
        ListView lv = a.findViewById(R.id.cxc_lv_detalle);
        assertFalse(lv.isShown());
        assertEquals(9, lv.getAdapter().getCount());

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
    public void j16FragSaldosShowsTheStatementToTheCaptain() throws Exception {
        conToken();
        AppCompatActivity host = muestra(new FragSaldos());
        estadoDeCuenta(host);
        assertEquals("Torneo Primavera 2025 - Primera Fuerza", texto(host, R.id.cxc_tv_info_equipo));
    }

    @Test
    public void j16WithoutCaptainTokenFragSaldosOffersTheLogin() {
        AppCompatActivity host = muestra(new FragSaldos());
        visible(host, R.id.sincapitan);
        assertFalse(host.findViewById(R.id.cxc_ll_content).isShown());
        assertFalse(enMenu(host, R.id.cxc_a_lista));
        host.findViewById(R.id.saldo_btn_soycapitan).performClick();
        assertEquals(A + "LOGINCAPITAN", shadowOf(AppRun.app()).getNextStartedActivity().getAction());
    }

    @Test
    public void j17CxCShowsTheStatement() throws Exception {
        conToken();
        CxC a = AppRun.start(new Intent(AppRun.app(), CxC.class));
        estadoDeCuenta(a);
        assertEquals("Torneo Primavera 2025 | Primera Fuerza", texto(a, R.id.cxc_tv_info_equipo));
    }
}
