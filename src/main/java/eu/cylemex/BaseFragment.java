/*
 * Fragment base that passes loading and message calls to its host BaseActivity and records in
 * mLoading whether it has loading running. The flag is saved in the instance state and read back
 * in onCreate. onResume uses it to dismiss a loading dialog that this fragment is not waiting on.
 */
package eu.cylemex;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

    private static String STATE_LOADING = "STATE_LOADING";

    private boolean mLoading;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mLoading = savedInstanceState.getBoolean(STATE_LOADING, false);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Checked here so that the cast in getBaseActivity cannot fail while the fragment is
        // attached.
        if (!(context instanceof BaseActivity)) {
            throw new RuntimeException(toString() + " must be used in a BaseActivity");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        BaseActivity act = getBaseActivity();
        // If the activity shows a loading dialog but this fragment is not loading, for example one
        // left over from before a restart, it is dismissed; a fragment that is still loading
        // leaves it up.
        if (act != null && !mLoading && act.isShowingLoading()) {
            stopLoading();
        }
    }

    protected void startLoading() {
        startLoading(null);
    }

    protected BaseActivity getBaseActivity() {
        Activity act = getActivity();
        // Null while detached; callers then skip the activity call but still update mLoading.
        return act != null ? ((BaseActivity) getActivity()) : null;
    }

    protected void startLoading(String message) {
        BaseActivity act = getBaseActivity();
        if (act != null) {
            act.startLoading(message);
        }


        // Set even when detached, so onResume does not dismiss the dialog when the fragment comes
        // back.
        mLoading = true;
    }

    protected void showMessage(String message) {
        showMessage(-1, message);
    }

    protected void showMessage(int imageRef, String message) {
        BaseActivity act = getBaseActivity();
        if (act != null) {
            act.showMessage(imageRef, message);
        }
        // A message ends loading, so the flag clears.
        mLoading = false;
    }

    protected void stopLoading() {
        BaseActivity act = getBaseActivity();
        if (act != null) {
            act.stopLoading();
        }
        mLoading = false;
    }

    protected void stopLoading(String message) {
        stopLoading(-1, message);
    }

    protected void stopLoading(int imageRef) {
        stopLoading(imageRef, null);
    }

    protected void stopLoading(int imageRef, String message) {
        BaseActivity act = getBaseActivity();
        if (act != null) {
            act.stopLoading(imageRef, message);
        }
        mLoading = false;
    }

    protected boolean isLoading() {
        return mLoading;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_LOADING, mLoading);
    }
}
