/*
 * Static helpers that start another activity from an activity or fragment and choose the
 * screen-change animation. Each path builds an explicit Intent for the target class and adds
 * extras and flags when given. It starts for a result only when the request code is positive, then
 * calls overridePendingTransition on the launching activity. The modal and slide paths also put a
 * transition code in the Intent, so an AnimationActivity they open can play the reverse animation
 * on close. The zap and fade paths put no code, so such a target keeps transition 0 and sets no
 * back animation.
 */
package eu.cylemex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class ActivityHelper {

    /**
     * Passing -1 as the request code makes launchModalForResult call startActivity, so no result
     * comes back.
     */
    public static void launchModal(Activity act, Class<?> cls) {
        launchModalForResult(act, cls, -1, null);
    }

    public static void launchModal(Activity act, Class<?> cls, Bundle extras) {
        launchModalForResult(act, cls, -1, extras);
    }

    public static void launchModalForResult(Activity act, Class<?> cls, int requestCode) {
        launchModalForResult(act, cls, requestCode, null);
    }

    /**
     * Slides the new screen up from the bottom. Only a positive requestCode gets onActivityResult;
     * 0 or a negative value, such as the -1 from the short overloads, starts the activity plainly.
     * Extras are added after the transition code, so an extras bundle holding the same key
     * replaces SLIDE_UP.
     */
    public static void launchModalForResult(Activity act, Class<?> cls, int requestCode, Bundle extras) {
        Intent i = new Intent(act, cls);
        i.putExtra(AnimationActivity.EXTRA_TRANSITION_ANIMATION, AnimationActivity.TranstionAnimation.SLIDE_UP);
        if (extras != null) {
            i.putExtras(extras);
        }

        if (requestCode > 0) {
            act.startActivityForResult(i, requestCode);
        } else {
            act.startActivity(i);
        }

        // overridePendingTransition has to come right after the start call to apply to this
        // transition.
        act.overridePendingTransition(R.anim.open_next_bottom, R.anim.close_main_bottom);
    }


    /**
     * Slide-from-right variant. Flags are added only when positive, so -1 means none. Here the
     * transition code is put after the extras, so SLIDE_LEFT wins over a same-named key in extras.
     */
    public static void launchForResult(Activity act, Class<?> cls, Bundle extras, int requestCode, int flags) {
        Intent i = new Intent(act, cls);
        if (flags > 0) {
            i.addFlags(flags);
        }

        if (extras != null) {
            i.putExtras(extras);
        }

        i.putExtra(AnimationActivity.EXTRA_TRANSITION_ANIMATION, AnimationActivity.TranstionAnimation.SLIDE_LEFT);
        if (requestCode > 0) {
            act.startActivityForResult(i, requestCode);
        } else {
            act.startActivity(i);
        }
        act.overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);
    }

    /**
     * Same as the activity version, but the start goes through the fragment, so onActivityResult
     * reaches that fragment. The fragment must be attached, because its activity supplies the
     * Intent context and plays the animation.
     */
    public static void launchForResult(Fragment fragment, Class<?> cls, Bundle extras, int requestCode, int flags) {
        Intent i = new Intent(fragment.getActivity(), cls);
        if (flags > 0) {
            i.addFlags(flags);
        }

        if (extras != null) {
            i.putExtras(extras);
        }

        i.putExtra(AnimationActivity.EXTRA_TRANSITION_ANIMATION, AnimationActivity.TranstionAnimation.SLIDE_LEFT);
        if (requestCode > 0) {
            fragment.startActivityForResult(i, requestCode);
        } else {
            fragment.startActivity(i);
        }
        fragment.getActivity().overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);
    }

    public static void launchForResult(Activity act, Class<?> cls, Bundle extras, int requestCode) {
        launchForResult(act, cls, extras, requestCode, -1);
    }

    public static void launch(Activity act, Class<?> cls) {
        launchForResult(act, cls, null, -1, -1);
    }


    public static void launch(Activity act, Class<?> cls, Bundle extras) {
        launchForResult(act, cls, extras, -1, -1);
    }

    public static void launch(Activity act, Class<?> cls, Bundle extras, int flags) {
        launchForResult(act, cls, extras, -1, flags);
    }


    /**
     * FLAG_ACTIVITY_CLEAR_TOP finishes the activities above cls if it is already in the task; (0,
     * 0) turns the transition animation off.
     */
    public static void zapOnTop(Activity act, Class<?> cls) {
        Intent i = new Intent(act, cls);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        act.startActivity(i);
        act.overridePendingTransition(0, 0);
    }

    public static void zap(Activity act, Class<?> cls) {
        zap(act, cls, null, -1);
    }

    public static void zap(Activity act, Class<?> cls, Bundle extras) {
        zap(act, cls, extras, -1);
    }


    /**
     * Starts with no animation and no transition extra; flags are added only when positive.
     */
    public static void zap(Activity act, Class<?> cls, Bundle extras, int flags) {
        Intent i = new Intent(act, cls);
        if (flags > 0) {
            i.addFlags(flags);
        }

        if (extras != null) {
            i.putExtras(extras);
        }
        act.startActivity(i);
        act.overridePendingTransition(0, 0);
    }

    /**
     * Like zapOnTop but with extras, extra flags and a cross-fade; CLEAR_TOP is set whatever flags
     * holds.
     */
    public static void fadeOnTop(Activity act, Class<?> cls, Bundle extras, int flags) {
        Intent i = new Intent(act, cls);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (flags > 0) {
            i.addFlags(flags);
        }

        if (extras != null) {
            i.putExtras(extras);
        }
        act.startActivity(i);
        act.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

}
