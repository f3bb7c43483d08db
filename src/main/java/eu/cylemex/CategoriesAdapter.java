/*
 * RecyclerView adapter for an expandable list where each group is a category and each child a
 * checkable subcategory row. Binding reads each Subcategory's checked flag. Tapping a row flips
 * that flag and toggles the subcategory in selectedSubcategories, which CategoriesActivity reads
 * on Done. Child view types follow the checked flag. A ChildCheckController over the same
 * expandable list handles check changes reported by flat position. The groups, their flags and the
 * selected list go into and come back from the saved-state bundle.
 */
package eu.cylemex;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.thoughtbot.expandablecheckrecyclerview.ChildCheckController;
import com.thoughtbot.expandablecheckrecyclerview.listeners.OnCheckChildClickListener;
import com.thoughtbot.expandablecheckrecyclerview.listeners.OnChildCheckChangedListener;
import com.thoughtbot.expandablecheckrecyclerview.listeners.OnChildrenCheckStateChangedListener;
import com.thoughtbot.expandablecheckrecyclerview.models.CheckedExpandableGroup;
import com.thoughtbot.expandablerecyclerview.MultiTypeExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.models.ExpandableListPosition;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

import eu.cylemex.models.Subcategory;

import java.util.ArrayList;
import java.util.List;

public class CategoriesAdapter extends MultiTypeExpandableRecyclerViewAdapter<CategoryExpandHolder, ChildViewHolder> implements OnChildCheckChangedListener, OnChildrenCheckStateChangedListener {

    private static final String CHECKED_STATE_MAP = "child_check_controller_checked_state_map";
    private static final String SELECTED_SUBCATEGORIES = "selected_subcategories";
    RecyclerView mRecyclerView;
    Context context;
    /**
     * isChild treats both 3 and 4 as child types, so other view types are group rows;
     * getChildViewType picks between them from the checked flag.
     */
    public static final int CHECKED_VIEW_TYPE = 3;
    public static final int UNCHECKED_VIEW_TYPE = 4;
    private ChildCheckController childCheckController;
    private OnCheckChildClickListener childClickListener;
    /**
     * Each row tap adds or removes one subcategory here through updateSelectedSubcategories.
     */
    private ArrayList<Subcategory> selectedSubcategories = new ArrayList<>();

    public CategoriesAdapter(List<? extends ExpandableGroup> groups, Context cont) {
        super(groups);
        // The controller works on the expandableList the base adapter built from groups and
        // reports changed rows back through this adapter's updateChildrenCheckState.
        childCheckController = new ChildCheckController(expandableList, this);
        context = cont;
    }

    public CategoriesAdapter(List<? extends ExpandableGroup> groups, Context cont, ArrayList<Subcategory> previousSelectedSubcategories) {
        super(groups);
        // Keeps the caller's list itself, so the caller sees later toggles.
        selectedSubcategories = previousSelectedSubcategories;
        childCheckController = new ChildCheckController(expandableList, this);
        context = cont;
    }

    /**
     * Toggles membership by id: an id that is present is removed, and an absent one is appended.
     * For example, [5, 9] with id 9 gives [5], and with id 3 gives [5, 9, 3]. Only the first match
     * is removed.
     */
    public void updateSelectedSubcategories(Subcategory subcategory) {
        if (!selectedSubcategories.isEmpty()) {
            for (int i = 0; i < selectedSubcategories.size(); i++) {
                if (selectedSubcategories.get(i).id == subcategory.id) {
                    selectedSubcategories.remove(i);
                    return;
                }
            }
            selectedSubcategories.add(subcategory);
        } else {
            selectedSubcategories.add(subcategory);
        }
    }

    public ArrayList<Subcategory> getSelectedSubcategories() {
        return selectedSubcategories;
    }

    @Override
    public CategoryExpandHolder onCreateGroupViewHolder(ViewGroup parent, int  viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_category, parent, false);
        return new CategoryExpandHolder(view);
    }

    @Override
    public ChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
            // Every child uses the same layout and holder, whichever of the two view types is
            // requested.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_subcategory, parent, false);
            return new SubcategoryHolder(view);
    }

    @Override
    public void onBindChildViewHolder(ChildViewHolder holder, final int flatPosition,
                                      final ExpandableGroup group, final int childIndex) {
        // The cast requires every group to hold Subcategory items.
        final Subcategory subcategory = (Subcategory) group.getItems().get(childIndex);
        ((SubcategoryHolder) holder).onBind(subcategory, context);
        ((SubcategoryHolder) holder).setCategoryText(subcategory.getName());
    }

    /**
     * Flattened position of the group's header row, which CategoriesActivity passes to
     * toggleGroup.
     */
    public int getFlatPos(ExpandableGroup group) {
        return expandableList.getFlattenedGroupIndex(group);
    }

    @Override
    public void onBindGroupViewHolder(CategoryExpandHolder holder, int flatPosition, ExpandableGroup group) {
        holder.setCategoryContext(context);
        holder.setCategoryTitle(group);
        holder.setCategoryImage(group);
    }

    @Override
    public void onChildCheckChanged(View view, boolean checked, int flatPos) {
        // Turns the flat adapter position into a group index and child index before the controller
        // is updated.
        ExpandableListPosition listPos =
                expandableList.getUnflattenedPosition(flatPos);

        childCheckController.onChildCheckChanged(checked, listPos);

        if (childClickListener != null) {
            childClickListener.onCheckChildCLick(view,
                    checked,
                    (CheckedExpandableGroup) expandableList.getExpandableGroup(listPos),
                    listPos.childPos);
        }
    }

    @Override
    public void updateChildrenCheckState(int firstChildFlattenedIndex, int numChildren) {
        // Redraws only the rows of the children whose check state changed.
        notifyItemRangeChanged(firstChildFlattenedIndex, numChildren);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Groups are copied into an ArrayList to be parcelled, so they carry each Subcategory's
        // checked flag. selectedSubcategories is saved beside them, so toggles keep matching it.
        outState.putParcelableArrayList(
                CHECKED_STATE_MAP,
                new ArrayList<>(expandableList.groups));
        outState.putParcelableArrayList(SELECTED_SUBCATEGORIES, selectedSubcategories);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null
                && savedInstanceState.containsKey(CHECKED_STATE_MAP)) {
            // Swapped in only when the key is present, otherwise the current state stays. The
            // groups and the selection are restored together, so the restored flags and the
            // restored list match when the next toggle edits them.
            expandableList.groups = savedInstanceState.getParcelableArrayList(CHECKED_STATE_MAP);
            selectedSubcategories = savedInstanceState.getParcelableArrayList(SELECTED_SUBCATEGORIES);
            // Runs after the groups are swapped, so the base restore works on the restored list.
            super.onRestoreInstanceState(savedInstanceState);
        }
    }

    /**
     * Clears the checked state of every checkbox in the adapter.
     */
    public void clearChoices() {
        childCheckController.clearCheckStates();

        // Refresh the children of every expanded group.
        for (int i = 0; i < getGroups().size(); i++) {
            ExpandableGroup group = getGroups().get(i);
            if (isGroupExpanded(group)) {
                // Flattened index of the group's first child; together with the child count it
                // covers exactly that group's visible rows.
                int groupIndex = expandableList.getFlattenedFirstChildIndex(i);
                notifyItemRangeChanged(groupIndex, group.getItemCount());
            }
        }
    }

    @Override
    public boolean isChild(int viewType) {
        return viewType == CHECKED_VIEW_TYPE || viewType == UNCHECKED_VIEW_TYPE;
    }

    @Override
    public int getChildViewType(int position, ExpandableGroup group, int childIndex) {
        return ((Subcategory) group.getItems().get(childIndex)).isChecked() ? CHECKED_VIEW_TYPE : UNCHECKED_VIEW_TYPE;

    }

    /**
     * Row for one subcategory: a CheckedTextView whose state the selection indicator mirrors.
     */
    class SubcategoryHolder extends ChildViewHolder {
        private CheckedTextView categoryText;
        private ImageView selectionIndicator;

        public void setCategoryText(String name) {
            this.categoryText.setText(name);
        }

        public SubcategoryHolder(View itemView) {
            super(itemView);
            categoryText = (CheckedTextView) itemView.findViewById(R.id.subcategory_text);
            selectionIndicator = (ImageView) itemView.findViewById(R.id.selection_indicatior);
        }

        public void onBind(final Subcategory category, Context context) {
            categoryText.setText(category.getName());
            // State comes from the model, since a recycled view may still show another row's
            // check.
            categoryText.setChecked(category.isChecked());

            if(categoryText.isChecked()){
                selectionIndicator.setVisibility(View.VISIBLE);
            }else{
                // INVISIBLE rather than GONE keeps the indicator's space, so the row layout does
                // not shift.
                selectionIndicator.setVisibility(View.INVISIBLE);
            }

            // Set on every bind, replacing the listener from the row shown before, so a tap acts
            // on the subcategory bound now.
            categoryText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view, the indicator and the model flag change together, and
                    // updateSelectedSubcategories then toggles the same id, so list and flag stay
                    // in step if they started in step.
                    categoryText.toggle();
                    if (categoryText.isChecked()) {
                        selectionIndicator.setVisibility(View.VISIBLE);
                        category.setChecked(true);
                    } else {
                        selectionIndicator.setVisibility(View.INVISIBLE);
                        category.setChecked(false);
                    }
                    updateSelectedSubcategories(category);
                }
            });


        }
    }
}
