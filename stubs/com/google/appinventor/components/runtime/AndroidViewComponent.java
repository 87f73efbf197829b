/* Stand-in for App Inventor's AndroidViewComponent (the host that loads these extensions); only what this project uses. */
package com.google.appinventor.components.runtime;

import android.view.View;

public abstract class AndroidViewComponent implements Component {
    protected final ComponentContainer container;
    private int lastWidth = LENGTH_PREFERRED;
    private int lastHeight = LENGTH_PREFERRED;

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
        container.setChildWidth(this, -1000 - percent);
    }

    public void HeightPercent(int percent) {
        container.setChildHeight(this, -1000 - percent);
    }

    public void setLastWidth(int width) {
        lastWidth = width;
    }

    public void setLastHeight(int height) {
        lastHeight = height;
    }

    @Override
    public HandlesEventDispatching getDispatchDelegate() {
        return container.$form();
    }
}
