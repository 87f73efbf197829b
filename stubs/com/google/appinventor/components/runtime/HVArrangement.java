/* Stand-in for App Inventor's HVArrangement (the host that loads these extensions): an arrangement whose view is a
 * LinearLayout; only what this project uses. */
package com.google.appinventor.components.runtime;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class HVArrangement extends AndroidViewComponent implements ComponentContainer {
    private final LinearLayout layout;
    private final List<Component> children = new ArrayList<>();

    /** orientation: LinearLayout.HORIZONTAL or LinearLayout.VERTICAL. */
    public HVArrangement(ComponentContainer container, int orientation) {
        super(container);
        layout = new LinearLayout(container.$context());
        layout.setOrientation(orientation);
        container.$add(this);
    }

    @Override
    public View getView() {
        return layout;
    }

    @Override
    public Activity $context() {
        return container.$context();
    }

    @Override
    public Form $form() {
        return container.$form();
    }

    @Override
    public void $add(AndroidViewComponent component) {
        layout.addView(component.getView(), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        children.add(component);
    }

    @Override
    public void setChildWidth(AndroidViewComponent component, int width) {
        setLength($form(), component.getView(), width, true);
    }

    @Override
    public void setChildHeight(AndroidViewComponent component, int height) {
        setLength($form(), component.getView(), height, false);
    }

    @Override
    public List<? extends Component> getChildren() {
        return children;
    }

    @Override
    public void setChildNeedsLayout(AndroidViewComponent component) {
    }

    /** Applies an App Inventor length (dp, LENGTH_PREFERRED, LENGTH_FILL_PARENT or -1000 - percent). */
    static void setLength(Form form, View child, int length, boolean width) {
        int px;
        if (length == LENGTH_PREFERRED) {
            px = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else if (length == LENGTH_FILL_PARENT) {
            px = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            if (length <= -1000) {
                length = -(length + 1000) * (width ? form.Width() : form.Height()) / 100;
            }
            px = (int) (length * form.getResources().getDisplayMetrics().density);
        }
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (width) {
            params.width = px;
        } else {
            params.height = px;
        }
        child.requestLayout();
    }
}
