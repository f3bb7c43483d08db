/*
 * Replacement for thoughtbot's expandable-recycler-view ExpandableList: the groups and their
 * expanded flags, mapping between flat rows (each group row followed by its children when
 * expanded) and group/child positions.
 */
package com.thoughtbot.expandablerecyclerview.models;

import java.util.List;

public class ExpandableList {

    public List<? extends ExpandableGroup> groups;
    /** One flag per group, by group index. */
    public boolean[] expandedGroupIndexes;

    public ExpandableList(List<? extends ExpandableGroup> groups) {
        this.groups = groups;
        expandedGroupIndexes = new boolean[groups.size()];
    }

    /**
     * Index of this very group object, -1 if absent. Found by identity, since a group's equals
     * may match other groups.
     */
    public int indexOf(ExpandableGroup group) {
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i) == group) {
                return i;
            }
        }
        return -1;
    }

    private int visibleRowsOfGroup(int groupIndex) {
        return expandedGroupIndexes[groupIndex] ? groups.get(groupIndex).getItemCount() + 1 : 1;
    }

    public int getVisibleItemCount() {
        int count = 0;
        for (int i = 0; i < groups.size(); i++) {
            count += visibleRowsOfGroup(i);
        }
        return count;
    }

    public ExpandableListPosition getUnflattenedPosition(int flatPos) {
        int rest = flatPos;
        for (int i = 0; i < groups.size(); i++) {
            if (rest == 0) {
                return new ExpandableListPosition(ExpandableListPosition.GROUP, i, -1);
            }
            int rows = visibleRowsOfGroup(i);
            if (rest < rows) {
                return new ExpandableListPosition(ExpandableListPosition.CHILD, i, rest - 1);
            }
            rest -= rows;
        }
        throw new IndexOutOfBoundsException("No row at flat position " + flatPos);
    }

    /**
     * Flat row of the group at this index.
     */
    public int getFlattenedGroupIndex(int groupIndex) {
        int flatPos = 0;
        for (int i = 0; i < groupIndex; i++) {
            flatPos += visibleRowsOfGroup(i);
        }
        return flatPos;
    }

    /**
     * Flat row of this group, -1 if it is not in the list.
     */
    public int getFlattenedGroupIndex(ExpandableGroup group) {
        int groupIndex = indexOf(group);
        return groupIndex < 0 ? -1 : getFlattenedGroupIndex(groupIndex);
    }

    /**
     * Flat row the first child of the group at this index has (or would have when expanded).
     */
    public int getFlattenedFirstChildIndex(int groupIndex) {
        return getFlattenedGroupIndex(groupIndex) + 1;
    }

    public ExpandableGroup getExpandableGroup(ExpandableListPosition listPos) {
        return groups.get(listPos.groupPos);
    }
}
