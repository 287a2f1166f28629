/*
 * The host (stubs/server): Robolectric stands in for the device here. This runner is Robolectric's
 * own, with the phone's parts it leaves out: the app is installed signed (SignedPackageManager),
 * WebViews get a minimal web engine (Browser), the Geocoder answers addresses (Geocoding),
 * location listeners get the phone's fix (LocationProviders), downloads may go to any folder of
 * the legacy external storage (LegacyStorageRequest), URLs open through OkHttp as on Android, and
 * the backend replacement (package "backend") is loaded once per JVM, outside the sandboxes, so
 * that every test class and the start command share the one server listening on the app's host
 * names.
 */
package host;

import java.net.URL;

import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

public class HostRunner extends RobolectricTestRunner {

    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        // the network the app starts on: up before the application is created
        backend.Backend.start();
        androidHttp();
    }

    private static boolean httpInstalled;

    /**
     * A phone's HttpURLConnection is OkHttp's (URL-encodes what the app leaves raw, writes a PUT's
     * body without setDoOutput); the JDK's differs, so URLs open through OkHttp here too.
     */
    private static synchronized void androidHttp() {
        if (!httpInstalled) {
            URL.setURLStreamHandlerFactory(new OkUrlFactory(new OkHttpClient()));
            httpInstalled = true;
        }
    }

    /** The phone's parts that Robolectric leaves out (see each), beside a test's own @Config shadows. */
    @Override
    protected Class<?>[] getExtraShadows(FrameworkMethod method) {
        Class<?>[] phone = {SignedPackageManager.class, Browser.class, Geocoding.class, LocationProviders.class,
                LegacyStorageRequest.class};
        Class<?>[] config = super.getExtraShadows(method);
        Class<?>[] all = java.util.Arrays.copyOf(config, config.length + phone.length);
        System.arraycopy(phone, 0, all, config.length, phone.length);
        return all;
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("backend")
                .build();
    }
}
