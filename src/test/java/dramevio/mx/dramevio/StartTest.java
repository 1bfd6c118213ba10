package dramevio.mx.dramevio;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dramevio.mx.dramevio.activities.AgregaPrimerEquipo;

/** J1: starting the app. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void withNoSavedTeamSplashOpensAgregaPrimerEquipo() {
        AppRun.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(AppRun.app().getPackageName()));
        Activity first = AppRun.next(15000);
        assertTrue(first instanceof AgregaPrimerEquipo);
    }
}
