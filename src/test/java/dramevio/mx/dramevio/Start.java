package dramevio.mx.dramevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The start (README): launches the app from its launcher activity under Robolectric and follows
 * every activity that it starts, printing each screen it reaches. Not part of the test suite.
 */
@RunWith(AppRunner.class)
public class Start {

    @Test
    public void run() {
        Activity a = AppRun.lanza();
        while (true) {
            Intent[] next = new Intent[1];
            try {
                AppRun.idleUntil(() -> (next[0] = shadowOf(AppRun.app()).getNextStartedActivity()) != null, 15000);
            } catch (AssertionError idle) {
                System.out.println(AppRun.screen(a));
                return;
            }
            System.out.println(AppRun.screen(a));
            a = AppRun.start(next[0]);
        }
    }
}
