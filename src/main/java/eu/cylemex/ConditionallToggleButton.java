/*
 * A ToggleButton whose clicks, and with them the check toggle that ToggleButton performs on click,
 * can be vetoed by a listener. The four constructors pass straight to the matching ToggleButton
 * ones, so the button can be built in code or inflated from layout XML.
 */
package eu.cylemex;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

public class ConditionallToggleButton extends ToggleButton {

    private ConditionalButtonInterface mListener;

    public ConditionallToggleButton(Context context, AttributeSet attrs,
                                    int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ConditionallToggleButton(Context context, AttributeSet attrs,
                                    int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ConditionallToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConditionallToggleButton(Context context) {
        super(context);
    }

    public void setConditionalClickListener(ConditionalButtonInterface listener) {
        this.mListener = listener;
    }

    // Clicks only go through when a listener is set and allows them
    @Override
    public boolean performClick() {

        if (mListener != null) {
            if (mListener.shouldPerfomClick()) {
                return super.performClick();
            } else {
                // Returning false reports the click as unhandled and skips the toggle, so the
                // checked state stays as it was.
                return false;
            }
        }
        return false;
    }

    public interface ConditionalButtonInterface {
        boolean shouldPerfomClick();
    }
}
