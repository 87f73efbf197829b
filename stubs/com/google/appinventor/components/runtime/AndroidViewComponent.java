/* Stand-in for App Inventor's AndroidViewComponent (the host that loads these extensions); only what this project uses. */
package com.google.appinventor.components.runtime;

import android.view.View;

public abstract class AndroidViewComponent implements Component {
    protected final ComponentContainer container;

    protected AndroidViewComponent(ComponentContainer container) {
        this.container = container;
    }

    public abstract View getView();

    public void Width(int width) {
        container.setChildWidth(this, width);
    }

    public void Height(int height) {
        container.setChildHeight(this, height);
    }

    public void WidthPercent(int percent) {
        Width(-1000 - percent);
    }

    public void HeightPercent(int percent) {
        Height(-1000 - percent);
    }

    /** The host keeps the size last set for its own layout passes; nothing here reads it back. */
    public void setLastWidth(int width) {
    }

    public void setLastHeight(int height) {
    }

    @Override
    public HandlesEventDispatching getDispatchDelegate() {
        return container.$form();
    }
}
