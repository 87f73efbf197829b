/*
 * Adds CreateStyled to ComponentBase: it builds a component whose view comes from the subclass's
 * createInstanceOfView(int) instead of the no-argument factory. The new view is tagged with its
 * owning DynamicComponent, and that component becomes lastComponent.
 */
package cn.telralix.DynamicRecycler.dynamics;

import android.view.View;

import cn.telralix.DynamicRecycler.dynamics.widget.DynamicComponent;

import com.google.appinventor.components.annotations.SimpleFunction;
import com.google.appinventor.components.annotations.SimpleObject;
import com.google.appinventor.components.runtime.AndroidViewComponent;
import com.google.appinventor.components.runtime.ComponentContainer;

@SimpleObject
public abstract class StyledComponentBase<T extends View> extends ComponentBase<T> {

    public StyledComponentBase(ComponentContainer container) {
        super(container);
    }

    @SimpleFunction
    public void CreateStyled(final String roleName, AndroidViewComponent container, int viewId) {
        // Nothing happens when a widget with this role already exists in the container, and
        // lastComponent then keeps its previous value.
        if (!widgetExists(roleName, container)) {
            T view = createInstanceOfView(viewId);
            DynamicComponent component = createComponent((ComponentContainer) container, view, roleName);
            // Links the view back to the component that owns it.
            view.setTag(COMPONENT_TAG, component);
            lastComponent = component;
        }
    }

    @Override
    public void Create(String roleName, AndroidViewComponent container) {
        super.Create(roleName, container);
    }

    @Override
    public T createInstanceOfView() {
        return null;
    }

    abstract public T createInstanceOfView(int id);

}
