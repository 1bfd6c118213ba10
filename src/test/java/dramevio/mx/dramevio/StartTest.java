/*
 * These tests launch the app from its splash and follow what the splash starts next. With no saved
 * team it starts AgregaPrimerEquipo; otherwise it starts the ad screen with an image, a text and a
 * display time, after logging the start and sending the push ids to the server replacement. When
 * the stored "int_ver" is older, every saved team is re-synced first. Progress is shown in the
 * splash text, and the new version is stored only at the end. Other tests check that leaving the
 * splash or the ad early starts nothing, and that the ad hands over to MyActivity on a tap or once
 * its time runs out.
 */
package dramevio.mx.dramevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import dramevio.mx.dramevio.activities.Ad;
import dramevio.mx.dramevio.activities.AgregaPrimerEquipo;
import dramevio.mx.dramevio.activities.Splash;
import dramevio.mx.dramevio.classes.Equipo;

/** Starting the app, the re-sync of the saved teams and the league's banner. */
@RunWith(AppRunner.class)
public class StartTest {
    /**
     * The prefix of the app's custom intent actions, as in A + "AD" for the ad screen.
     */
    static final String A = "dramevio.mx.dramevio.";
    static final String BANNER = "Inscripciones abiertas para el Torneo de Verano 2025";

    /** A device that ran this version before (no re-sync), with its push ids. */
    static void yaInstalada(int version) {
        // commit() writes synchronously, so the splash reads these values on its first start. In
        // these tests 51 acts as the current version (no re-sync) and 33 as an older one.
        TeamsTest.prefs().edit().putInt("int_ver", version).putInt("launches", 2)
                .putString("uuid", "uuid-start").putString("fire", "fire-start").commit();
    }

    @Test
    public void withNoSavedTeamSplashOpensAgregaPrimerEquipo() {
        AppRun.lanza();
        Activity first = AppRun.next(15000);
        assertTrue(first instanceof AgregaPrimerEquipo);
    }

    @Test
    public void withASavedTeamSplashChecksTheAdLogsTheStartAndSendsThePushToken() {
        AppRun.agrega(101);
        yaInstalada(51);
        AppRun.lanza();
        Intent next = TeamsTest.started(15000);
        // The ad intent carries the banner image name, its text and a display time of 3000 ms.
        assertEquals(A + "AD", next.getAction());
        assertEquals("promo_primavera.jpg", next.getStringExtra("img"));
        assertEquals(BANNER, next.getStringExtra("txt"));
        assertEquals(3000, next.getIntExtra("time", 0));
        // The start log reaches the server asynchronously, so it is polled for up to 5000 ms. The
        // push entry is then checked once, without waiting.
        AppRun.idleUntil(() -> TeamsTest.registro("log", "host", "api.teamsapp.example", "tkn", "LF20", "ta", 2), 5000);
        assertTrue(TeamsTest.registro("push", "uuid", "uuid-start", "fire", "fire-start", "tkn", "LF20"));
    }

    @Test
    public void anOlderVersionResyncsEverySavedTeamFirst() {
        AppRun.agrega(109, 101);
        // Both teams are aged and the version is set to 33, so the splash must re-sync both and
        // overwrite the old names.
        TeamsTest.envejece(109);
        TeamsTest.envejece(101);
        yaInstalada(33);
        List<String> textos = new ArrayList<>();
        // The hook runs after Splash's onCreate. It captures the initial "Conectando...", and its
        // watcher then records every later text change, one step per team, as "1 de 2" and "2 de
        // 2".
        TeamsTest.alCrear(Splash.class, s -> {
            TextView tv = s.findViewById(R.id.tvSplash);
            textos.add(tv.getText().toString());
            tv.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence c, int a, int b, int d) {}
                public void onTextChanged(CharSequence c, int a, int b, int d) {}
                public void afterTextChanged(Editable e) { textos.add(e.toString()); }
            });
        });
        AppRun.lanza();
        assertEquals(A + "AD", TeamsTest.started(20000).getAction());
        assertEquals(List.of("Conectando...", "Actualizando equipo 1 de 2", "Actualizando equipo 2 de 2"), textos);
        assertEquals("Equipos actualizados correctamente :)", ShadowToast.getTextOfLatestToast());
        Equipo e = TeamsTest.equipo(101);
        assertEquals("Halcones FC", e.getNombre());
        assertEquals("Grupo A", e.getGrupo());
        e = TeamsTest.equipo(109);
        assertEquals("Rayos", e.getNombre());
        assertEquals("Copa Voleibol 2025", e.getTor());
        // The active team's menu in the preferences is refreshed along with the database row.
        assertEquals(TeamsTest.equipo(101).getMenu(), TeamsTest.prefs().getString("menu_act", ""));
        // After a successful re-sync int_ver is raised to 51, so the next start skips the re-sync.
        assertEquals(51, TeamsTest.prefs().getInt("int_ver", 0));
        // The re-sync re-registers push for each team under the stored uuid, shown here for team
        // 109.
        assertTrue(TeamsTest.registro("push", "uuid", "uuid-start", "eid", 109));
    }

    @Test
    public void theLeagueBannerIsShownThenATapOpensMyActivity() throws Exception {
        AppRun.agrega(101);
        yaInstalada(51);
        AppRun.lanza();
        Ad ad = AppRun.next(15000);
        // A non-empty file in the "images" directory shows the banner image was saved before the
        // ad displays it. The 320-pixel bitmap below is decoded from it.
        assertTrue(new File(ad.getDir("images", 0), "promo_primavera.jpg").length() > 0);
        ImageView iv = ad.findViewById(R.id.ad_img);
        assertEquals(320, ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth());
        assertEquals(BANNER, ShadowToast.getTextOfLatestToast());
        iv.performClick();
        assertEquals(A + "MYACTIVITY", TeamsTest.started(1000).getAction());
        // Waiting 300 ms past the tap and idling once gives any pending timer a chance to start
        // another activity. Nothing starting shows the tap cancelled it.
        Thread.sleep(300);
        AppRun.idleUntil(() -> true, 0);
        assertNull(shadowOf(AppRun.app()).getNextStartedActivity()); // the tap stopped the ad's timer
    }

    @Test
    public void leavingTheSplashDuringTheResyncOrTheAdBeforeItsTimeOpensNothing() throws Exception {
        AppRun.agrega(101);
        TeamsTest.envejece(101);
        yaInstalada(33);
        CountDownLatch red = MainScreenTest.redLenta(); // the re-sync is still under way when the splash is left
        // setup() runs create, start and resume, so the re-sync begins before the splash is torn
        // down.
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        splash.pause().stop().destroy();
        // The slowed network is released only after destroy. The 3000 ms sleep gives the re-sync
        // time to finish, and it must then start nothing.
        red.countDown();
        Thread.sleep(3000);
        AppRun.idleUntil(() -> true, 0);
        assertNull(shadowOf(AppRun.app()).getNextStartedActivity());
        assertEquals(33, TeamsTest.prefs().getInt("int_ver", 0)); // the next start re-syncs

        // The ad has a 300 ms time and is paused at once. The 800 ms sleep outlasts that time, so
        // nothing starting means pausing stopped the timer.
        ActivityController<Ad> ad = Robolectric.buildActivity(Ad.class,
                new Intent(A + "AD").putExtra("txt", "").putExtra("img", "nada.jpg").putExtra("time", 300)).setup();
        ad.pause();
        Thread.sleep(800);
        AppRun.idleUntil(() -> true, 0);
        assertNull(shadowOf(AppRun.app()).getNextStartedActivity());
    }

    @Test
    public void untappedAdClosesAfterItsTimeAndAMissingImageShowsTheIcon() {
        // "nada.jpg" does not exist, so the launcher icon is shown instead. The empty text shows
        // no toast, and MyActivity follows after the 300 ms time.
        Ad ad = AppRun.start(new Intent(A + "AD").putExtra("txt", "").putExtra("img", "nada.jpg").putExtra("time", 300));
        ImageView iv = ad.findViewById(R.id.ad_img);
        assertEquals(R.drawable.ic_launcher, shadowOf(iv.getDrawable()).getCreatedFromResId());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(A + "MYACTIVITY", TeamsTest.started(3000).getAction());
    }
}
