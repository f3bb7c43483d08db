/*
 * Replacement for thoughtbot's expandable-check-recycler-view OnCheckChildClickListener: told
 * when a child is checked or unchecked by a click.
 */
package com.thoughtbot.expandablecheckrecyclerview.listeners;

import android.view.View;

import com.thoughtbot.expandablecheckrecyclerview.models.CheckedExpandableGroup;

public interface OnCheckChildClickListener {

    void onCheckChildCLick(View v, boolean checked, CheckedExpandableGroup group, int childIndex);
}
