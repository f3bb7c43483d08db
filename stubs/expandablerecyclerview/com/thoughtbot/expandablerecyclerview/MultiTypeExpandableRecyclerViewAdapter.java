/*
 * Replacement for thoughtbot's expandable-recycler-view MultiTypeExpandableRecyclerViewAdapter:
 * a RecyclerView adapter showing one row per group with the children of expanded groups under
 * it. Tapping a group row toggles the group. Child rows take the view types of
 * getChildViewType; isChild tells them apart from group rows.
 */
package com.thoughtbot.expandablerecyclerview;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.models.ExpandableList;
import com.thoughtbot.expandablerecyclerview.models.ExpandableListPosition;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.List;

/**
 * Flat rows are mapped through the one ExpandableList: getItemCount, getItemViewType and
 * onBindViewHolder turn a flat position into a group or child position using its expanded flags.
 * toggleGroup therefore flips a group's flag before it notifies the change, and the child rows it
 * inserts or removes start at the row after the group's own. The click listener on each group
 * holder reads the holder's current adapter position, skips a row that is already gone, and then
 * calls expand or collapse on that holder to match the new state. Restoring saved state replaces
 * the flags and redraws every row.
 */
public abstract class MultiTypeExpandableRecyclerViewAdapter<GVH extends GroupViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String EXPAND_STATE_MAP = "expandable_recyclerview_adapter_expand_state_map";

    protected ExpandableList expandableList;

    public MultiTypeExpandableRecyclerViewAdapter(List<? extends ExpandableGroup> groups) {
        expandableList = new ExpandableList(groups);
    }

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindGroupViewHolder(GVH holder, int flatPosition, ExpandableGroup group);

    public abstract void onBindChildViewHolder(CVH holder, int flatPosition, ExpandableGroup group, int childIndex);

    /**
     * Whether this view type is a child row. Group rows have type ExpandableListPosition.GROUP.
     */
    public abstract boolean isChild(int viewType);

    public abstract int getChildViewType(int position, ExpandableGroup group, int childIndex);

    public List<? extends ExpandableGroup> getGroups() {
        return expandableList.groups;
    }

    public boolean isGroupExpanded(ExpandableGroup group) {
        return expandableList.expandedGroupIndexes[expandableList.indexOf(group)];
    }

    /**
     * Opens or closes the group of the row at flatPos and inserts or removes its child rows.
     * Returns whether the group is now expanded.
     */
    public boolean toggleGroup(int flatPos) {
        int groupIndex = expandableList.getUnflattenedPosition(flatPos).groupPos;
        int firstChild = expandableList.getFlattenedFirstChildIndex(groupIndex);
        int childCount = expandableList.groups.get(groupIndex).getItemCount();
        boolean expanded = !expandableList.expandedGroupIndexes[groupIndex];
        expandableList.expandedGroupIndexes[groupIndex] = expanded;
        if (expanded) {
            notifyItemRangeInserted(firstChild, childCount);
        } else {
            notifyItemRangeRemoved(firstChild, childCount);
        }
        return expanded;
    }

    @Override
    public int getItemCount() {
        return expandableList.getVisibleItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        ExpandableListPosition listPos = expandableList.getUnflattenedPosition(position);
        if (listPos.type == ExpandableListPosition.GROUP) {
            return ExpandableListPosition.GROUP;
        }
        return getChildViewType(position, expandableList.getExpandableGroup(listPos), listPos.childPos);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (isChild(viewType)) {
            return onCreateChildViewHolder(parent, viewType);
        }
        final GVH holder = onCreateGroupViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int flatPos = holder.getAdapterPosition();
                if (flatPos == RecyclerView.NO_POSITION) {
                    return;
                }
                if (toggleGroup(flatPos)) {
                    holder.expand();
                } else {
                    holder.collapse();
                }
            }
        });
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ExpandableListPosition listPos = expandableList.getUnflattenedPosition(position);
        ExpandableGroup group = expandableList.getExpandableGroup(listPos);
        if (listPos.type == ExpandableListPosition.GROUP) {
            onBindGroupViewHolder((GVH) holder, position, group);
        } else {
            onBindChildViewHolder((CVH) holder, position, group, listPos.childPos);
        }
    }

    /**
     * Stores which groups are expanded.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putBooleanArray(EXPAND_STATE_MAP, expandableList.expandedGroupIndexes);
    }

    /**
     * Brings back the expanded groups stored by onSaveInstanceState, if any, and redraws.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState == null || !savedInstanceState.containsKey(EXPAND_STATE_MAP)) {
            return;
        }
        expandableList.expandedGroupIndexes = savedInstanceState.getBooleanArray(EXPAND_STATE_MAP);
        notifyDataSetChanged();
    }
}
