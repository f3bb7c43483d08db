/*
 * Holds the title and icon views of one group row in an expandable list, and tints the icon
 * turquoise when the group opens and white when it closes. setCategoryContext has to run before
 * setCategoryImage, expand or collapse, since each resolves its colour through the stored context.
 */
package eu.cylemex;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

public class CategoryExpandHolder extends GroupViewHolder {
    private TextView categoryTitle;
    private ImageView categoryImage;
    /**
     * Used only to resolve tint colours, and set from outside after construction.
     */
    private Context categoryContext;


    public CategoryExpandHolder(View itemView) {
        super(itemView);

        categoryTitle = (TextView) itemView.findViewById(R.id.list_category_name);
        categoryImage = (ImageView) itemView.findViewById(R.id.list_category_icon);

    }


    public void setCategoryTitle(ExpandableGroup group) {
        categoryTitle.setText(group.getTitle());
    }

    public void setCategoryContext(Context cont) {
        categoryContext = cont;
    }

    /**
     * The group must be a SingleCheckCategory, or the cast fails. A group with a selected child
     * gets the turquoise tint even while it is closed.
     */
    public void setCategoryImage(ExpandableGroup group) {
        categoryImage.setImageResource(((SingleCheckCategory) group).getIconResId());
        // With no selected child, a tint left from the holder's last group is cleared.
        if (((SingleCheckCategory) group).hasSelectedChilden()) {
            categoryImage.setColorFilter(ContextCompat.getColor(categoryContext, R.color.light_turquoise_blue));
        } else {
            categoryImage.clearColorFilter();
        }
    }

    @Override
    public void expand() {
        super.expand();
        categoryImage.setColorFilter(ContextCompat.getColor(categoryContext, R.color.light_turquoise_blue));
    }

    @Override
    public void collapse() {
        super.collapse();
        categoryImage.setColorFilter(ContextCompat.getColor(categoryContext, R.color.white));
    }
}
