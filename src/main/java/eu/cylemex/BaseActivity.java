/*
 * Activity base that works on one progress/message dialog, looked up by a fixed fragment tag, and
 * restarts from the splash screen when the device language changes. startLoading shows or updates
 * the dialog, and showMessage replaces it with a timed message. The stopLoading overloads dismiss
 * it, with or without a closing message. Because every call finds the dialog by tag, calls from
 * different fragments act on the same dialog.
 */
package eu.cylemex;

import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.Locale;

public class BaseActivity extends AnimationActivity {

    private static final String PROGRESS_FRAGMENT_DIALOG_TAG = "PROGRESS_FRAGMENT_DIALOG_TAG";

    public void startLoading() {
        startLoading(null);
    }

    public void startLoading(String message) {
        // A dialog already showing is reused with only its text changed, so repeated calls do not
        // stack dialogs; -1 is the same image value the text-only showMessage passes.
        ProgressDialogFragment dialogFragment = (ProgressDialogFragment) getSupportFragmentManager().findFragmentByTag(PROGRESS_FRAGMENT_DIALOG_TAG);
        if (dialogFragment == null) {
            dialogFragment = ProgressDialogFragment.newInstance(-1, message, false);
            dialogFragment.show(getSupportFragmentManager(), PROGRESS_FRAGMENT_DIALOG_TAG);
        } else {
            dialogFragment.setProgressMessage(message);
        }
        // Set on every call, so the back key cannot dismiss the dialog.
        dialogFragment.setCancelable(false);
    }

    public void showMessage(String message) {
        showMessage(-1, message, 2000);
    }

    public void showMessage(int imageRef, String message) {
        showMessage(imageRef, message, 2000);
    }

    /**
     * Any current dialog, loading or message, is dismissed first, then a new one is shown under
     * the same tag with the given duration; the shorter overloads pass 2000.
     */
    public void showMessage(int imageRef, String message, int duration) {
        ProgressDialogFragment dialogFragment = (ProgressDialogFragment) getSupportFragmentManager().findFragmentByTag(PROGRESS_FRAGMENT_DIALOG_TAG);
        if (dialogFragment != null) {
            dialogFragment.dismissAllowingStateLoss();
        }

        dialogFragment = ProgressDialogFragment.newInstance(imageRef, message, true);
        dialogFragment.setDuration(duration);
        dialogFragment.show(getSupportFragmentManager(), PROGRESS_FRAGMENT_DIALOG_TAG);
        dialogFragment.setCancelable(false);
    }

    public void stopLoading() {
        // Does nothing when no dialog has the tag, so a second call has no effect.
        ProgressDialogFragment dialogFragment = (ProgressDialogFragment) getSupportFragmentManager().findFragmentByTag(PROGRESS_FRAGMENT_DIALOG_TAG);
        if (dialogFragment != null) {
            dialogFragment.dismissAllowingStateLoss();
        }
    }

    public void stopLoading(String message) {
        stopLoading(-1, message);
    }

    /**
     * Turns the existing loading dialog into a closing message instead of replacing it; if none is
     * showing, the message is dropped.
     */
    public void stopLoading(int imageRef, String message) {
        ProgressDialogFragment dialogFragment = (ProgressDialogFragment) getSupportFragmentManager().findFragmentByTag(PROGRESS_FRAGMENT_DIALOG_TAG);
        if (dialogFragment != null) {
            // The loading dialog has no duration of its own; the message stays as long as
            // showMessage's.
            dialogFragment.setDuration(2000);
            dialogFragment.dismissWithMessage(imageRef, message);
        }
    }

    public boolean isShowingLoading() {
        Fragment loadingFragment = getSupportFragmentManager().findFragmentByTag(PROGRESS_FRAGMENT_DIALOG_TAG);
        // False when no dialog has the tag, or when the one found is already being removed, as
        // just after dismissAllowingStateLoss.
        return loadingFragment == null || loadingFragment.isRemoving() ? false : true;
    }

    @Override
    public void onResume() {
        super.onResume();
        checkLanguage();
    }

    /**
     * Runs on every resume. With nothing stored, it only saves the current language. If the stored
     * language differs, for example stored en and device now de, it saves de and starts
     * SplashActivity with CLEAR_TOP.
     */
    public void checkLanguage() {
        String currentLang = Locale.getDefault().getLanguage();
        String previusLang = Cylemex.preferenceHelper.getLanguage();
        if (previusLang == null) {
            Cylemex.preferenceHelper.saveLanguage(currentLang);
        } else {
            if (!previusLang.equals(currentLang)) {
                Cylemex.preferenceHelper.saveLanguage(currentLang);
                Intent i = new Intent(getApplicationContext(), SplashActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        }
    }

}
