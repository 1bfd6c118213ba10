package dramevio.mx.dramevio;

import android.provider.Settings;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.lang.reflect.Method;

/**
 * The device that the start and every test run the app on. android-all holds a few org.apache.http
 * classes of Android's own (its SSLSocketFactory among them), which the sandbox would take before
 * httpclient's and which break DefaultHttpClient over https (FragScoreInd): the app's Apache HTTP
 * classes all come from httpclient, as on a device they all come from one library. The device has an
 * ANDROID_ID, as every device has, and each run starts from a fresh league server (POST /stub/reset). No run
 * sends a league key over plain HTTP.
 */
public class AppRunner extends RobolectricTestRunner {
    public AppRunner(Class<?> c) throws InitializationError {
        super(c);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod m) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(m))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory").build();
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        return Device.class;
    }

    public static class Device extends DefaultTestLifecycle {
        @Override
        public void beforeTest(Method method) {
            Settings.Secure.putString(AppRun.app().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0c2d9a7b3e41");
            AppRun.servidor("reset");
        }

        @Override
        public void afterTest(Method method) {
            String claro = AppRun.servidor("state").optJSONArray("claro").toString();
            if (!claro.equals("[]")) throw new AssertionError("league key sent over plain HTTP to " + claro);
        }
    }
}
