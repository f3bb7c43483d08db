/*
 * Replacement for thoughtbot's expandable-check-recycler-view OnChildCheckChangedListener: told
 * when the child row at a flat position changes its checked state.
 */
package com.thoughtbot.expandablecheckrecyclerview.listeners;

import android.view.View;

public interface OnChildCheckChangedListener {

    void onChildCheckChanged(View view, boolean checked, int flatPos);
}
