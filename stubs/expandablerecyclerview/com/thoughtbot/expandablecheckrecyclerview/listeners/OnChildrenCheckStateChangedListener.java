/*
 * Replacement for thoughtbot's expandable-check-recycler-view
 * OnChildrenCheckStateChangedListener: asked to redraw a range of child rows whose check state
 * changed.
 */
package com.thoughtbot.expandablecheckrecyclerview.listeners;

public interface OnChildrenCheckStateChangedListener {

    void updateChildrenCheckState(int firstChildFlattenedIndex, int numChildren);
}
