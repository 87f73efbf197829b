/*
 * Wraps an Android drawable in an App Inventor Component so it can travel as a Component value;
 * the drawable is fixed at construction and getDispatchDelegate returns null.
 */
package cn.telralix.DynamicRecycler.dynamics.drawable;

import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.HandlesEventDispatching;

public class Drawable implements Component {
    private final android.graphics.drawable.Drawable drawable;
    public Drawable(android.graphics.drawable.Drawable drawable) {
        this.drawable = drawable;
    }

    public android.graphics.drawable.Drawable getDrawable() {
        return drawable;
    }

    @Override
    public HandlesEventDispatching getDispatchDelegate() {
        return null;
    }
}
