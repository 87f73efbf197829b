/*
 * Wraps an Android LinearLayout as a dynamic container that App Inventor components can be placed
 * into. instance builds the layout and tags it with its wrapper, so fromView can later recover the
 * wrapper from the bare view. add moves a component's view out of any earlier parent into this
 * layout and either keeps its layout params or rebuilds them, passing explicit sizes to the
 * orientation-specific ViewUtils helpers. Width and Height resize the layout itself, turning
 * form-size percentages and the special length constants into LinearLayout values.
 */
package cn.telralix.DynamicRecycler.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.telralix.DynamicRecycler.dynamics.utils.MeasurementUtils;
import cn.telralix.DynamicRecycler.dynamics.utils.ViewUtils;
import cn.telralix.DynamicRecycler.dynamics.widget.DynamicContainer;

import com.google.appinventor.components.runtime.AndroidViewComponent;
import com.google.appinventor.components.runtime.ComponentContainer;

public class LayoutContainer extends DynamicContainer<LinearLayout> {

    /**
     * Key under which instance stores the wrapper on its LinearLayout and fromView reads it back;
     * both sides must use the same key.
     */
    private static final int LAYOUT_CONTAINER_TAG = 83886080;

    private LayoutContainer(ComponentContainer container, LinearLayout view, String id) {
        super(container, view, id, false);
    }

    public static LayoutContainer instance(ComponentContainer container, String id) {
        LinearLayout layout = new LinearLayout(container.$context());
        // Starts full width and as tall as its content; Width and Height later overwrite these
        // same params, so they must stay LinearLayout.LayoutParams for the casts there.
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Children may draw outside the layout's bounds.
        layout.setClipToPadding(false);
        layout.setClipChildren(false);

        LayoutContainer lc = new LayoutContainer(container, layout, id);

        // Tagging happens before returning, so any view made here can be mapped back to this
        // wrapper by fromView.
        layout.setTag(LAYOUT_CONTAINER_TAG, lc);
        return lc;
    }

    @Override
    public void add(AndroidViewComponent component) {
        View child = component.getView();
        ViewGroup oldParent = (ViewGroup) child.getParent();
        // Adding the layout to itself is ignored rather than creating a cycle in the view tree.
        if (child == this.getView()) {
            return;
        }
        // A child already in this layout is left where it is, so a repeated add neither reorders
        // nor duplicates it.
        if (oldParent == this.getView()) {
            return;
        }
        // An Android view may have only one parent, so it is detached from the old one before
        // addView.
        if ( oldParent != null ) {
            oldParent.removeView(child);
        }
        // A child with no params is added at wrap-content size with weight 0.
        if (child.getLayoutParams() == null) {
            getView().addView(child, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f));
        } else {
            LinearLayout.LayoutParams layoutParams;
            // Params of another ViewGroup type keep only their width and height; margins and other
            // fields are dropped.
            if (child.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                layoutParams= (LinearLayout.LayoutParams) child.getLayoutParams();
            } else {
                layoutParams = new LinearLayout.LayoutParams(child.getLayoutParams().width, child.getLayoutParams().height);
            }

            // Under a LinearLayout of the same orientation, weight and size still mean the same
            // thing, so the existing params are reused as they are.
            if (oldParent instanceof LinearLayout) {
                LinearLayout oldLinearParent = (LinearLayout) oldParent;
                if ( oldLinearParent.getOrientation() == this.getView().getOrientation() ) {
                    this.getView().addView(child, layoutParams);
                    return;
                }
            }
            // In every other case the child starts at wrap-content, and only positive pixel sizes
            // are applied again; MATCH_PARENT (-1) and WRAP_CONTENT (-2) fail the > 0 checks and
            // stay wrap-content.
            getView().addView(child, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f));
            if (layoutParams.width > 0) {
                setChildWidth(getView(), child, layoutParams.width, false);
            }

            if (layoutParams.height > 0) {
                setChildHeight(getView(), child, layoutParams.height, false);
            }
        }
    }

    /**
     * Picks the ViewUtils helper by this container's orientation, because a width along the layout
     * axis and one across it are set differently; add calls it with scale false.
     */
    public void setChildWidth(LinearLayout container, View child, int width, boolean scale) {
        if (container.getOrientation() == LinearLayout.HORIZONTAL) {
            ViewUtils.setChildWidthForHorizontalLayout(child, width, scale);
        } else {
            ViewUtils.setChildWidthForVerticalLayout(child, width, scale);
        }
    }


    /**
     * Height counterpart of setChildWidth, chosen by orientation in the same way.
     */
    public void setChildHeight(LinearLayout container, View child, int height, boolean scale) {
        if (container.getOrientation() == LinearLayout.HORIZONTAL) {
            ViewUtils.setChildHeightForHorizontalLayout(child, height, scale);
        } else {
            ViewUtils.setChildHeightForVerticalLayout(child, height, scale);
        }
    }

    /**
     * Same orientation dispatch as setChildWidth, reached through the DynamicContainer override
     * with a caller-chosen scale flag.
     */
    @Override
    public void setViewWidthMeasure(LinearLayout container, View child, int viewWidthMeasure, boolean standardScale) {
        if (container.getOrientation() == LinearLayout.HORIZONTAL) {
            ViewUtils.setChildWidthForHorizontalLayout(child, viewWidthMeasure, standardScale);
        } else {
            ViewUtils.setChildWidthForVerticalLayout(child, viewWidthMeasure, standardScale);
        }
    }

    @Override
    public void setViewHeightMeasure(LinearLayout container, View child, int viewHeightMeasure, boolean standardScale) {
        if (container.getOrientation() == LinearLayout.HORIZONTAL) {
            ViewUtils.setChildHeightForHorizontalLayout(child, viewHeightMeasure, standardScale);
        } else {
            ViewUtils.setChildHeightForVerticalLayout(child, viewHeightMeasure, standardScale);
        }
    }

    @Override
    public void Width(int width) {
        int formWidth = this.container.$form().Width();
        int actualNewWidth = width;
        // Values at or below -1000 encode a percentage of the form width.
        if (width <= -1000) {
            // Example: width -1050 gives -(-50) = 50 percent; with a form width of 400 that is 50
            // * 400 / 100 = 200. Integer division drops any fraction.
            actualNewWidth = -(width + 1000) * formWidth / 100;
        }
        // The value is recorded after any percentage conversion and before the LENGTH_PREFERRED
        // and LENGTH_FILL_PARENT mapping below.
        setLastWidth(actualNewWidth);
        // The cast relies on the params set by instance.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getView().getLayoutParams();
        // LENGTH_PREFERRED and LENGTH_FILL_PARENT are special values. Any other value is passed to
        // MeasurementUtils to get pixels.
        switch (actualNewWidth) {
            case LENGTH_PREFERRED:
                layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                break;
            case LENGTH_FILL_PARENT:
                layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                break;
            default:
                // Any other value, including a percentage that has already been converted, is
                // treated as a length and turned into pixels for this view.
                layoutParams.width = MeasurementUtils.calculatePixels(getView(), actualNewWidth);
                break;
        }
        // Changing the params alone does not re-measure the view; requestLayout schedules that.
        getView().requestLayout();
    }

    @Override
    public void Height(int height) {
        int formHeight = this.container.$form().Height();
        int actualNewHeight = height;
        // Values at or below -1000 encode a percentage of the form height.
        if (height <= -1000) {
            // Same conversion as Width: -1025 with a form height of 800 gives 25 * 800 / 100 =
            // 200.
            actualNewHeight = -(height + 1000) * formHeight / 100;
        }
        // Recorded after any percentage conversion and before the LENGTH_PREFERRED and
        // LENGTH_FILL_PARENT mapping.
        setLastHeight(actualNewHeight);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getView().getLayoutParams();
        switch (actualNewHeight) {
            case LENGTH_PREFERRED:
                layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                break;
            case LENGTH_FILL_PARENT:
                layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                break;
            default:
                layoutParams.height = MeasurementUtils.calculatePixels(getView(), actualNewHeight);
                break;
        }
        getView().requestLayout();
    }

    /**
     * Returns the wrapper stored by instance, or null for a view that instance did not create.
     */
    public static LayoutContainer fromView(View view) {
        return (LayoutContainer) view.getTag(LAYOUT_CONTAINER_TAG);
    }
}
