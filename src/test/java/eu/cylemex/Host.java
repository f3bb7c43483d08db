package eu.cylemex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.cylemex.server.CylemexServer;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays the host's part for the start command and the tests: the replacement server on 127.0.0.1
 * behind the API address setting, the installed package's signature, the device's location, and
 * the activities that the app starts.
 */
public class Host {

    static CylemexServer server;

    /** Starts the server once; call before the application is created (e.g. from @BeforeClass). */
    public static void startServer() throws IOException {
        // A device's VM: Retrofit then delivers its callbacks on the main looper, as on Android.
        System.setProperty("java.vm.name", "Dalvik");
        if (server == null) {
            server = CylemexServer.start(0, "stubs/server/data.json");
        }
        System.setProperty("cylemex.api.url", "http://127.0.0.1:" + server.getPort() + "/web/api/");
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A device's installed app always has a signing certificate; LoginActivity reads it. */
    public static void sign() {
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo("eu.cylemex").signatures =
                new Signature[]{new Signature(new byte[]{1, 2, 3, 4})};
    }

    /** Grants location and gives the device a last known position. */
    public static void locate(double latitude, double longitude) {
        shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Runs the main looper until the condition holds (network answers arrive on it). */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the next screen of the app that it starts (not a system dialog) and returns its intent. */
    public static Intent nextStarted() {
        final Intent[] next = new Intent[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                do {
                    next[0] = shadowOf(app()).getNextStartedActivity();
                } while (next[0] != null && next[0].getComponent() == null);
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Starts the activity that the intent names, as Android would. */
    @SuppressWarnings("unchecked")
    public static <A extends Activity> A launch(Intent intent) {
        try {
            Class<A> type = (Class<A>) Class.forName(intent.getComponent().getClassName());
            ActivityController<A> controller = Robolectric.buildActivity(type, intent).setup();
            ShadowLooper.idleMainLooper();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Follows the next activity that the app starts. */
    public static <A extends Activity> A follow() {
        return launch(nextStarted());
    }

    /** Scrolls the list to the row at position and returns the row's view, bound for it. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The texts of the visible text views under the view, in layout order. */
    public static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The text of the app's loading and message dialog, or null while none shows. */
    public static String message(FragmentActivity activity) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PROGRESS_FRAGMENT_DIALOG_TAG");
        return dialog == null || dialog.getDialog() == null ? null
                : ((TextView) dialog.getDialog().findViewById(R.id.message)).getText().toString();
    }

    static Looper mainLooper() {
        return Looper.getMainLooper();
    }
}
