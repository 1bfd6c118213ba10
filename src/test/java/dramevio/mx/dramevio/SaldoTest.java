package dramevio.mx.dramevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dramevio.mx.dramevio.fragments.FragSaldos;

/** J16, J17: the balance. */
@RunWith(RobolectricTestRunner.class)
public class SaldoTest {

    @Test
    public void withoutCaptainTokenFragSaldosOffersTheLogin() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, new FragSaldos()).commit();
        AppRun.idleUntil(() -> host.findViewById(R.id.sincapitan) != null
                && host.findViewById(R.id.sincapitan).getVisibility() == View.VISIBLE, 5000);
        System.out.println(AppRun.screen(host));
        host.findViewById(R.id.saldo_btn_soycapitan).performClick();
        assertEquals("dramevio.mx.dramevio.LOGINCAPITAN", shadowOf(AppRun.app()).getNextStartedActivity().getAction());
    }
}
