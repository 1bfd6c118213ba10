/*
 * Robolectric tests that drive the league's contact, feedback, about, venue-map and map activities
 * through AppRun. They check what each screen shows, which activity it starts next and which form
 * the server stub recorded. Form tests fill fields with escribe and send through the enviar menu
 * item with envia, which waits for the reply toast. They then read the stored form back with
 * ultimoMensaje from the stub's state. Venue tests wait for the list adapter, tap rows with toca
 * and read the screen text. The image loader singleton is torn down after each test.
 */
package dramevio.mx.dramevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;


import dramevio.mx.dramevio.activities.About;
import dramevio.mx.dramevio.activities.Contacto;
import dramevio.mx.dramevio.activities.Croquis;
import dramevio.mx.dramevio.activities.Feedback;
import dramevio.mx.dramevio.activities.GoogleMap;

/** Contact, feedback, about, venue maps and the map (stubs/server/data.json, league LF20). */
@RunWith(AppRunner.class)
public class ContactoTest {

    /**
     * Action of the main activity; a successful send is expected to start it and finish the form.
     */
    static final String MYACTIVITY = "dramevio.mx.dramevio.MYACTIVITY";

    @After
    public void dropImageLoader() {
        // ImageLoader is a process-wide singleton, so destroying it keeps one test's configuration
        // from carrying into the next; the isInited guard skips tests that never initialised it.
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
    }

    /** The last form that the server replacement kept (its /stub/state). */
    static JSONObject ultimoMensaje() throws Exception {
        // Reads the stub's state endpoint and takes the last entry of mensajes as the form just
        // sent; an empty array makes index -1 throw.
        JSONArray m = AppRun.servidor("state").getJSONArray("mensajes");
        return m.getJSONObject(m.length() - 1);
    }

    static void escribe(Activity a, int id, String texto) {
        ((EditText) a.findViewById(id)).setText(texto);
    }

    /** Sends the form with the enviar menu and waits for the server's answer as a toast. */
    static String envia(Activity a) {
        // Clears earlier toasts so the wait below ends only on a toast shown after this click, not
        // a stale one.
        ShadowToast.reset();
        // Fails at once if clicking the item reports false, rather than waiting out the timeout
        // below.
        assertTrue(shadowOf(a).clickMenuItem(R.id.enviar));
        // The wait ends on the first toast to appear, so the returned text is the first reply
        // after the click.
        AppRun.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 15000);
        return ShadowToast.getTextOfLatestToast();
    }

    static int color(Drawable d) {
        // Assumes a BitmapDrawable, so any other drawable type throws ClassCastException; the
        // pixel at (1,1) comes back as a packed ARGB int.
        return ((BitmapDrawable) d).getBitmap().getPixel(1, 1);
    }

    @Test
    public void contactoSendsTheFormAndRefusesAnEmptyComment() throws Exception {
        // The 101 passed here comes back as the eid of the stored message checked below.
        AppRun.agrega(101);
        Contacto c = AppRun.start("dramevio.mx.dramevio.CONTACTO");
        assertTrue(AppRun.screen(c), AppRun.screen(c).contains("Liga Deportiva Los Fresnos"));
        ImageView logo = c.findViewById(R.id.contacto_icon);
        // Waits up to 15 s until the logo has a drawable and its sampled pixel equals the opaque
        // value 0xFF1565C0.
        AppRun.idleUntil(() -> logo.getDrawable() != null && color(logo.getDrawable()) == 0xFF1565C0, 15000);

        // Name and email without a comment: the send is refused with a toast, nothing is started
        // and the activity stays open.
        escribe(c, R.id.contactonombre, "Ana López");
        escribe(c, R.id.contactoemail, "ana@correo.example");
        String msg = envia(c);
        assertEquals("Por favor escribe tu nombre y tu comentario.", msg);
        assertNull(shadowOf(AppRun.app()).getNextStartedActivity());
        assertFalse(c.isFinishing());

        // Adding phone and comment completes the form, so the second send succeeds, starts
        // MYACTIVITY and finishes Contacto.
        escribe(c, R.id.contactotel, "5512345678");
        escribe(c, R.id.contactocomentario, "¿A qué hora abre el Campo Norte?");
        msg = envia(c);
        assertTrue(msg, msg.contains("recibido"));
        assertEquals(MYACTIVITY, shadowOf(AppRun.app()).getNextStartedActivity().getAction());
        assertTrue(c.isFinishing());
        JSONObject m = ultimoMensaje();
        // Joining the stored fields checks in one assertion that tipo is contacto and that each
        // typed value reached the server unchanged, accents and ¿ included.
        assertEquals("contacto 101 Ana López ana@correo.example 5512345678 ¿A qué hora abre el Campo Norte?",
                m.getString("tipo") + " " + m.getInt("eid") + " " + m.getString("nombre") + " " + m.getString("email")
                        + " " + m.getString("telefono") + " " + m.getString("comentario"));

        // the name is kept for the next form
        Contacto otro = AppRun.start("dramevio.mx.dramevio.CONTACTO");
        assertEquals("Ana López", ((EditText) otro.findViewById(R.id.contactonombre)).getText().toString());
    }

    @Test
    public void aboutShowsTheVersion() {
        About a = AppRun.start("dramevio.mx.dramevio.ABOUT");
        assertTrue(AppRun.screen(a), AppRun.screen(a).contains("Versión: 2.0.0"));
    }

    @Test
    public void feedbackFromAboutSendsTheFormWithTheVersion() throws Exception {
        AppRun.agrega(101);
        About a = AppRun.start("dramevio.mx.dramevio.ABOUT");
        // The feedback button is located by its label, searching the whole window with findText.
        Button toFeedback = (Button) findText(a.getWindow().getDecorView(), "Enviar comentarios");
        toFeedback.performClick();
        // Takes the Feedback activity started by the click, with a 5000 ms limit.
        Feedback f = AppRun.next(5000);
        // Only name and comment are filled; email and phone stay empty, yet the send still
        // succeeds.
        escribe(f, R.id.contactonombre, "Ana López");
        escribe(f, R.id.contactocomentario, "Muy útil");
        String msg = envia(f);
        assertTrue(msg, msg.contains("recibido"));
        assertEquals(MYACTIVITY, shadowOf(AppRun.app()).getNextStartedActivity().getAction());
        assertTrue(f.isFinishing());
        JSONObject m = ultimoMensaje();
        assertEquals("feedback", m.getString("tipo"));
        // The version field starts with the app version shown on About, followed by a model part
        // that varies by device, so only the prefix is checked.
        assertTrue(m.getString("version"), m.getString("version").startsWith("2.0.0, modelo: "));
    }

    /**
     * Depth-first search that returns the first TextView whose whole text equals texto, Buttons
     * included since they extend TextView, or null when none matches.
     */
    static View findText(View v, String texto) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(texto)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = findText(((ViewGroup) v).getChildAt(i), texto);
                if (r != null) return r;
            }
        }
        return null;
    }

    static void toca(ListView lv, int pos) {
        // Builds a fresh row view for pos and clicks it with pos as both position and id, then
        // idles with an always-true condition so pending main-thread work runs.
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
        AppRun.idleUntil(() -> true, 0);
    }

    @Test
    public void croquisListsGroupsShowsAPlaceAndOpensItsMap() {
        AppRun.agrega(101);
        Croquis c = AppRun.start("dramevio.mx.dramevio.CROQUIS");
        ListView lv = c.findViewById(R.id.lvCroquis);
        AppRun.idleUntil(() -> lv.getAdapter() != null, 15000);
        String s = AppRun.screen(c);
        // Two group rows at first, one per venue group.
        assertEquals(s, 2, lv.getAdapter().getCount());
        assertTrue(s, s.contains("Campos de futbol") && s.contains("Gimnasios"));

        // The first tap opens the football-fields group; the second opens its first place, Campo
        // Norte, with its address and the map link.
        toca(lv, 0);
        toca(lv, 0);
        s = AppRun.screen(c);
        assertTrue(s, s.contains("Campo Norte") && s.contains("Av. de los Fresnos 1200") && s.contains("Ver en el mapa"));
        ImageView iv = c.findViewById(R.id.ivCroquis);
        // A RoundedDrawable shows that the picture was loaded through the rounded displayer.
        AppRun.idleUntil(() -> iv.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable, 15000);

        assertTrue(shadowOf(c).clickMenuItem(R.id.gotoGoogleMap));
        Intent mapa = shadowOf(AppRun.app()).getNextStartedActivity();
        assertEquals("dramevio.mx.dramevio.GOOGLEMAP", mapa.getAction());
        // Coordinates travel as the double extras lat and lng, with 0 when absent; the 1e-9
        // tolerance requires the exact values.
        assertEquals(19.4326, mapa.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(-99.1332, mapa.getDoubleExtra("lng", 0), 1e-9);

        GoogleMap m = AppRun.start(mapa);
        // The map screen prints the name and the coordinates with six decimals, e.g. 19.4326 as
        // 19.432600.
        AppRun.idleUntil(() -> AppRun.screen(m).contains("Campo Norte: 19.432600, -99.133200"), 5000);
    }

    @Test
    public void aPlaceWithNoCoordinatesHasNoMapAndBackReturnsToTheGroups() {
        AppRun.agrega(101);
        Croquis c = AppRun.start("dramevio.mx.dramevio.CROQUIS");
        ListView lv = c.findViewById(R.id.lvCroquis);
        AppRun.idleUntil(() -> lv.getAdapter() != null, 15000);
        // Position 1 opens Gimnasios, whose list leaves out Campo Norte; the second tap opens the
        // place at Av. Oriente 77, which has no map link.
        toca(lv, 1);
        String s = AppRun.screen(c);
        assertTrue(s, s.contains("Gimnasios") && s.contains("Gimnasio Oriente") && !s.contains("Campo Norte"));
        toca(lv, 1);
        s = AppRun.screen(c);
        assertTrue(s, s.contains("Av. Oriente 77") && !s.contains("Ver en el mapa"));

        // Back from a place returns to the group list instead of finishing: the detail container
        // turns GONE and each group row shows its count of places.
        c.onBackPressed();
        AppRun.idleUntil(() -> true, 0);
        assertEquals(View.GONE, c.findViewById(R.id.cnt_croquis).getVisibility());
        s = AppRun.screen(c);
        assertTrue(s, s.contains("Campos de futbol") && s.contains("3") && s.contains("ubicaciones"));
        assertFalse(c.isFinishing());
    }

    @Test
    public void aLeagueWithNoPlacesShowsNoData() {
        AppRun.agrega(101);
        // Calls the stub's league endpoint with estatus=0 before starting; the screen then shows
        // nohaydatos while the list and the no-connection panel stay hidden.
        AppRun.servidor("liga?tkn=LF20&estatus=0");
        Croquis c = AppRun.start("dramevio.mx.dramevio.CROQUIS");
        AppRun.idleUntil(() -> c.findViewById(R.id.nohaydatos).getVisibility() == View.VISIBLE, 15000);
        assertEquals(View.GONE, c.findViewById(R.id.lvCroquis).getVisibility());
        assertEquals(View.GONE, c.findViewById(R.id.sinconexion).getVisibility());
    }
}
