/* Stand-in for App Inventor's ComponentContainer (the host that loads these extensions); only what this project uses. */
package com.google.appinventor.components.runtime;

import android.app.Activity;

import java.util.List;

public interface ComponentContainer {
    Activity $context();

    Form $form();

    void $add(AndroidViewComponent component);

    /** width in dp, or LENGTH_PREFERRED, LENGTH_FILL_PARENT, or -1000 - percent of the screen's width. */
    void setChildWidth(AndroidViewComponent component, int width);

    void setChildHeight(AndroidViewComponent component, int height);

    List<? extends Component> getChildren();

    void setChildNeedsLayout(AndroidViewComponent component);
}
