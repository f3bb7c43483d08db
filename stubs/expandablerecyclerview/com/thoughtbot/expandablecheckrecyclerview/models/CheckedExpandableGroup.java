/*
 * Replacement for thoughtbot's expandable-check-recycler-view CheckedExpandableGroup: an
 * ExpandableGroup that also holds a checked flag per child, parcelled with it.
 */
package com.thoughtbot.expandablecheckrecyclerview.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

public class CheckedExpandableGroup<T extends Parcelable> extends ExpandableGroup<T> {

    /** One flag per child, by child index. */
    protected boolean[] selectedChildren;

    public CheckedExpandableGroup(String title, List<T> items) {
        super(title, items);
        selectedChildren = new boolean[items.size()];
    }

    public void checkChild(int childIndex) {
        selectedChildren[childIndex] = true;
    }

    public void unCheckChild(int childIndex) {
        selectedChildren[childIndex] = false;
    }

    public void clearSelections() {
        for (int i = 0; i < selectedChildren.length; i++) {
            selectedChildren[i] = false;
        }
    }

    protected CheckedExpandableGroup(Parcel in) {
        super(in);
        selectedChildren = in.createBooleanArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeBooleanArray(selectedChildren);
    }
}
