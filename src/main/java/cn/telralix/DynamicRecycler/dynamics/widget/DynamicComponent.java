/*
 * Wraps an existing Android View as an App Inventor view component, so any view can sit in a
 * component container. Its getView returns the wrapped view and getId the identifier it was given.
 * The three-argument constructor registers the new component with its container, while copy builds
 * an unregistered wrapper around another component's view.
 */
package cn.telralix.DynamicRecycler.dynamics.widget;

import android.view.View;

import com.google.appinventor.components.annotations.SimpleObject;
import com.google.appinventor.components.runtime.AndroidViewComponent;
import com.google.appinventor.components.runtime.ComponentContainer;

@SimpleObject
public class DynamicComponent extends AndroidViewComponent{

    private final View view;
    private final String id;
    public DynamicComponent(ComponentContainer container,View view,String id) {
        this(container,view,id,true);
    }

    public DynamicComponent(ComponentContainer container,View view, String id, boolean addToContainer) {
        super(container);
        this.view = view;
        this.id = id;
        // The container's $add runs after both fields are set, so the container can already read
        // the view and id.
        if(addToContainer)container.$add(this);
    }

    public static DynamicComponent copy(ComponentContainer container,AndroidViewComponent component){
        // Passing false keeps the wrapper out of the container, and its id is empty.
        return new DynamicComponent(container,component.getView(),"",false);
    }

    public ComponentContainer getContainer() {
        return this.container;
    }

    @Override
    public View getView() {
        return view;
    }

    public String getId() {
        return id;
    }
}
