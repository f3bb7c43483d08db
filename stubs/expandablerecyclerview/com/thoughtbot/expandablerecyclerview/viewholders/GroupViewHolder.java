/*
 * Replacement for thoughtbot's expandable-recycler-view GroupViewHolder: the holder of a group
 * row; the adapter calls expand()/collapse() when a tap toggles its group.
 */
package com.thoughtbot.expandablerecyclerview.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GroupViewHolder extends RecyclerView.ViewHolder {

    public GroupViewHolder(View itemView) {
        super(itemView);
    }

    public void expand() {
    }

    public void collapse() {
    }
}
