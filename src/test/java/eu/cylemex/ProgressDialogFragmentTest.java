/*
 * Exercises the progress dialog that BaseActivity shows through showMessage, startLoading and
 * stopLoading, hosted in a CompaniesActivity started with an empty company list. fragment() drains
 * the main looper and then looks the dialog fragment up by its tag, returning null once it has
 * been dismissed. state() encodes the visibility of the icon, wheel and message as 1 or 0 and
 * appends the message text, so a single string comparison covers the whole dialog.
 */
package eu.cylemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import eu.cylemex.models.CompanyOffer;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ProgressDialogFragmentTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.startServer();
    }

    static BaseActivity activity() {
        // An empty list is enough for the activity to build without showing results.
        Intent intent = new Intent(Host.app(), CompaniesActivity.class)
                .putParcelableArrayListExtra(CompaniesActivity.EXTRA_COMPANIES, new ArrayList<CompanyOffer>());
        return Robolectric.buildActivity(CompaniesActivity.class, intent).setup().get();
    }

    static DialogFragment fragment(BaseActivity activity) {
        // Fragment transactions are posted to the main looper, so it is idled before the lookup or
        // a just-shown or just-dismissed dialog would be missed.
        ShadowLooper.idleMainLooper();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PROGRESS_FRAGMENT_DIALOG_TAG");
    }

    /** Visibility of icon, wheel and message, then the message text. */
    static String state(DialogFragment fragment) {
        Dialog dialog = fragment.getDialog();
        TextView message = (TextView) dialog.findViewById(R.id.message);
        return shown(dialog, R.id.icon) + shown(dialog, R.id.progress) + shown(dialog, R.id.message) + message.getText();
    }

    static String shown(Dialog dialog, int id) {
        return dialog.findViewById(id).getVisibility() == View.VISIBLE ? "1" : "0";
    }

    @Test
    public void messageShowsItsIconAndClosesAfterItsDuration() {
        BaseActivity activity = activity();
        activity.showMessage(R.drawable.ic_dialog_error, "No results", 3000);
        DialogFragment message = fragment(activity);
        // "101No results" means icon shown, wheel hidden, text shown.
        assertEquals("101No results", state(message));
        // After 2900 of the 3000 ms the dialog is still showing; the next 100 ms reach the
        // duration and the fragment is removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertTrue(message.getDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNull(fragment(activity));

        // A negative icon hides icon and wheel; an empty message hides the text.
        activity.showMessage("");
        assertEquals("000", state(fragment(activity)));
    }

    @Test
    public void loadingShowsTheWheelThenTheOutcome() {
        BaseActivity activity = activity();
        activity.startLoading("Searching");
        DialogFragment loading = fragment(activity);
        // "011" means loading hides the icon and shows both the wheel and the text.
        assertEquals("011Searching", state(loading));
        // A second call reuses the dialog; no message hides the text.
        activity.startLoading();
        assertSame(loading, fragment(activity));
        // "010" means the wheel stays and the text is hidden, since no message was passed.
        assertEquals("010", state(loading));

        // stopLoading with an icon and text turns the same dialog into a message, which is gone
        // within five seconds.
        activity.stopLoading(R.drawable.ic_dialog_ok, "Done");
        assertEquals("101Done", state(loading));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(fragment(activity));

        // Without a message the dialog just closes.
        activity.startLoading();
        assertTrue(fragment(activity).getDialog().isShowing());
        // stopLoading with no arguments removes the dialog at once, without any timed wait.
        activity.stopLoading();
        assertNull(fragment(activity));
    }
}
