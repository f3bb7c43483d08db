/*
 * Base activity that remembers which transition opened it and plays the reverse one when it
 * closes. onCreate reads the code the launch helpers put in the Intent, and both finish and back
 * go through setBackAnimation.
 */
package eu.cylemex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

public class AnimationActivity extends AppCompatActivity {

    public static final String EXTRA_TRANSITION_ANIMATION = "EXTRA_TRANSITION_ANIMATION";
    /**
     * Stays 0 (DEFAULT) when the Intent has no extras; getInt also yields 0 when only the key is
     * missing.
     */
    protected int mTransition = 0;

    public class TranstionAnimation {
        public static final int DEFAULT = 0;
        public static final int SLIDE_UP = 1;
        public static final int SLIDE_LEFT = 2;
        public static final int FADE = 3;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null && getIntent().getExtras() != null) {
            mTransition = getIntent().getExtras().getInt(EXTRA_TRANSITION_ANIMATION);
        }
    }

    /**
     * Maps each code to the pair that reverses its opening. For example, SLIDE_UP opens with
     * open_next_bottom/close_main_bottom and closes with open_main_bottom/close_next_bottom.
     * DEFAULT and unknown codes match no case, so the system animation stays.
     */
    protected void setBackAnimation() {
        switch (mTransition) {
            case TranstionAnimation.SLIDE_UP:
                overridePendingTransition(R.anim.open_main_bottom, R.anim.close_next_bottom);
                break;
            case TranstionAnimation.SLIDE_LEFT:
                overridePendingTransition(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
                break;
            case TranstionAnimation.FADE:
                overridePendingTransition(android.R.anim.fade_out, android.R.anim.fade_in);
                break;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow acts like the back key, so it gets the back animation too.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        setBackAnimation();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setBackAnimation();
    }

}
