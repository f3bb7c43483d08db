/*
 * Replacement for thoughtbot's expandable-recycler-view ExpandableGroup: a titled group of
 * Parcelable items, itself Parcelable (subclasses provide the CREATOR).
 */
package com.thoughtbot.expandablerecyclerview.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ExpandableGroup<T extends Parcelable> implements Parcelable {

    private String title;
    private List<T> items;

    public ExpandableGroup(String title, List<T> items) {
        this.title = title;
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    public List<T> getItems() {
        return items;
    }

    public int getItemCount() {
        return items.size();
    }

    /**
     * Reads what writeToParcel writes. Items are read with the subclass's class loader, which
     * also loads the item class.
     */
    protected ExpandableGroup(Parcel in) {
        title = in.readString();
        items = new ArrayList<>();
        in.readList(items, getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeList(items);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
