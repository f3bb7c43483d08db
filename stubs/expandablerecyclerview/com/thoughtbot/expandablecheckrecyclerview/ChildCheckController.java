/*
 * Replacement for thoughtbot's expandable-check-recycler-view ChildCheckController: applies
 * child check changes to the CheckedExpandableGroups of an ExpandableList and asks the listener
 * to redraw the group's child rows.
 */
package com.thoughtbot.expandablecheckrecyclerview;

import com.thoughtbot.expandablecheckrecyclerview.listeners.OnChildrenCheckStateChangedListener;
import com.thoughtbot.expandablecheckrecyclerview.models.CheckedExpandableGroup;
import com.thoughtbot.expandablerecyclerview.models.ExpandableList;
import com.thoughtbot.expandablerecyclerview.models.ExpandableListPosition;

public class ChildCheckController {

    private ExpandableList expandableList;
    private OnChildrenCheckStateChangedListener childrenUpdateListener;

    public ChildCheckController(ExpandableList expandableList,
                                OnChildrenCheckStateChangedListener listener) {
        this.expandableList = expandableList;
        this.childrenUpdateListener = listener;
    }

    /**
     * Checks or unchecks the child at listPos, then has the listener redraw that group's
     * children.
     */
    public void onChildCheckChanged(boolean checked, ExpandableListPosition listPos) {
        CheckedExpandableGroup group = (CheckedExpandableGroup) expandableList.getExpandableGroup(listPos);
        if (checked) {
            group.checkChild(listPos.childPos);
        } else {
            group.unCheckChild(listPos.childPos);
        }
        if (childrenUpdateListener != null) {
            childrenUpdateListener.updateChildrenCheckState(
                    expandableList.getFlattenedFirstChildIndex(listPos.groupPos),
                    group.getItemCount());
        }
    }

    /**
     * Unchecks every child of every group.
     */
    public void clearCheckStates() {
        for (int i = 0; i < expandableList.groups.size(); i++) {
            ((CheckedExpandableGroup) expandableList.groups.get(i)).clearSelections();
        }
    }
}
