package cn.telralix.DynamicRecycler.dynamics.widget;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.appinventor.components.annotations.SimpleObject;
import com.google.appinventor.components.runtime.AndroidViewComponent;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.ComponentContainer;
import com.google.appinventor.components.runtime.Form;

import java.util.ArrayList;
import java.util.List;

/**
 * this will add a classic container component
 */
@SimpleObject
public abstract class DynamicContainer<T extends  ViewGroup> extends DynamicComponent implements ComponentContainer {

    private final ArrayList<Component> children = new ArrayList<>();// list of children components

    /**
     * this let you set your custom arrange, such as use linearLayout.
     * @param container the container to host
     * @param view the view as container component
     * @param id a unique id to discriminate a component and should never be changed
     * @param addToContainer for some situation the new component shouldn't be added in the container
     */
    public DynamicContainer(ComponentContainer container, View view, String id, boolean addToContainer) {
        super(container, view,id,addToContainer);
    }

    /**
     * simply let a ViewGroup implement a container
     * @param container the container
     * @param viewGroup the view group
     * @param id a unique id to discriminate a component and should never be changed
     */
    public DynamicContainer(ComponentContainer container, T viewGroup, String id) {
        super(container, viewGroup,id);
    }

    @Override
    public Activity $context() {
        return container.$form().$context();
    }

    @Override
    public Form $form() {
        return container.$form();
    }

    @Override
    public void $add(AndroidViewComponent component) {
        // The subclass attaches the view first. If add throws, the child is not recorded in
        // children.
        add(component);
        children.add(component);
    }

    @Override
    public T getView(){
        // This is an unchecked cast. The four-argument constructor accepts any View, so a view
        // that is not a T fails here with ClassCastException.
        return (T)super.getView();
    }

    @Override
    public void setChildWidth(AndroidViewComponent component, int width) {
        setChildWidthResponsive(component,width,true);
    }

    @Override
    public void setChildHeight(AndroidViewComponent component, int height) {
        setChildHeightResponsive(component,height,true);
    }

    /**
     * set child view with width (responsive design)
     * @param component the view to set width
     * @param newWidth width value，must positive integer，or values: LENGTH_PREFERRED(-1), LENGTH_FILL_PARENT(-2), or a percentage of the form width (-1000-(0-100)), -1000 means 0%，-1099 means 99%
     */
    public void setChildWidthResponsive(AndroidViewComponent component, int newWidth, boolean setOriginal){

        // Percentages are taken from the form width, not from this container's width.
        int parentWidth = container.$form().Width();

        int resolvedWidth = newWidth;
        if(newWidth <= -1000){// percentage of the form width
            Log.d("HVArrangement", "HVArrangement.setChildWidth(): width = " + newWidth + " parent Width = " + parentWidth + " child = " + component);
            // For example, -1050 with a form width of 400 gives -(-50) * 400 / 100 = 200 pixels.
            // Integer division truncates. -1 and -2 pass through unchanged, and values below -1100
            // give more than 100%.
            resolvedWidth = - (newWidth + 1000) * parentWidth / 100;
        }

        // This stores the resolved pixel value, not the percentage code.
        component.setLastWidth(resolvedWidth);

        setViewWidthMeasure(getView(),component.getView(),resolvedWidth,setOriginal);
    }

    /**
     * set child view with height (responsive design)
     * @param component the view to set height
     * @param newHeight length of height，must positive integer，or values: LENGTH_PREFERRED(-1), LENGTH_FILL_PARENT(-2), or a percentage of the form height (-1000-(0-100)), -1000 means 0%，-1099 means 99%
     */
    public void setChildHeightResponsive(AndroidViewComponent component, int newHeight, boolean setOriginal) {
        int parentHeight = container.$form().Height();
        int resolvedHeight = newHeight;
        if(newHeight <= -1000) {
            // This follows the same rule as the width. For example, -1025 with a form height of
            // 800 gives 200 pixels.
            resolvedHeight = - (newHeight + 1000) * parentHeight / 100;
        }
        component.setLastHeight(resolvedHeight);

        setViewHeightMeasure(getView(),component.getView(),resolvedHeight,setOriginal);
    }

    public abstract void setViewHeightMeasure(T container,View child,int height,boolean setOriginal);
    public abstract void setViewWidthMeasure(T container,View child,int width,boolean setOriginal);

    public abstract void add(AndroidViewComponent child);

    @Override
    public List<? extends Component> getChildren() {
        // This returns the backing list itself, so changes made by callers change the recorded
        // children.
        return children;
    }

    /**
     * This is intentionally empty. Child layout requests are not forwarded.
     */
    @Override
    public void setChildNeedsLayout(AndroidViewComponent component) {
    }
}
