/*
 * Base for dynamic containers. Create wraps the ViewGroup in an anonymous DynamicContainer whose
 * add and size hooks forward to the subclass's add, setChildWidth and setChildHeight, so each
 * layout type decides how children are attached and sized.
 */
package cn.telralix.DynamicRecycler.dynamics;

import android.view.View;
import android.view.ViewGroup;

import cn.telralix.DynamicRecycler.dynamics.widget.DynamicComponent;
import cn.telralix.DynamicRecycler.dynamics.widget.DynamicContainer;

import com.google.appinventor.components.annotations.SimpleFunction;
import com.google.appinventor.components.annotations.SimpleObject;
import com.google.appinventor.components.runtime.AndroidViewComponent;
import com.google.appinventor.components.runtime.ComponentContainer;

@SimpleObject
public abstract class ContainerBase<T extends ViewGroup> extends ComponentBase<T> {
	public ContainerBase(ComponentContainer container) {
		super(container);
	}

	@Override
	public DynamicComponent createComponent(ComponentContainer container, T view, String id) {
		return new DynamicContainer<T>(
				container, view, id) {
			@Override
			public void add(AndroidViewComponent component) {
				// The parent passed on is the child view's current parent cast to ViewGroup, not
				// this container's view.
				ContainerBase.this.add((ViewGroup) component.getView().getParent(), this, component);
			}

			@Override
			public void setViewWidthMeasure(T parent, View view, int width, boolean isPercent) {
				ContainerBase.this.setChildWidth(parent, view, width, isPercent);
			}

			@Override
			public void setViewHeightMeasure(T parent, View view, int height, boolean isPercent) {
				ContainerBase.this.setChildHeight(parent, view, height, isPercent);
			}
		};
	}

	/**
	 * The target may be an id or a DynamicContainer; an id that belongs to a non-container
	 * component fails the cast.
	 */
	@SimpleFunction
	public void Add(Object container, AndroidViewComponent component) {
		((DynamicContainer) findOrCastComponent(container)).$add(component);
	}

	/**
	 * Removes the child view directly from the container's ViewGroup; nothing is called on the
	 * DynamicContainer.
	 */
	@SimpleFunction
	public void RemoveChild(Object container, AndroidViewComponent component) {
		((ViewGroup) findViewOrCastComponent(container)).removeView(component.getView());
	}

	public abstract void add(ViewGroup parent, DynamicContainer<T> dynamicContainer, AndroidViewComponent component);

	public abstract void setChildWidth(final T parent, final View view, int width, boolean isPercent);

	public abstract void setChildHeight(final T parent, final View view, int height, boolean isPercent);
}
