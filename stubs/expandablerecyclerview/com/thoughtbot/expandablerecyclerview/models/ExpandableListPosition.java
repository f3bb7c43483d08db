/*
 * Replacement for thoughtbot's expandable-recycler-view ExpandableListPosition: a flat row
 * resolved to its group and, for child rows, the child index.
 */
package com.thoughtbot.expandablerecyclerview.models;

public class ExpandableListPosition {

    public static final int CHILD = 1;
    public static final int GROUP = 2;

    /** GROUP or CHILD. */
    public int type;
    public int groupPos;
    /** Child index within the group, -1 for a group row. */
    public int childPos;

    ExpandableListPosition(int type, int groupPos, int childPos) {
        this.type = type;
        this.groupPos = groupPos;
        this.childPos = childPos;
    }
}
