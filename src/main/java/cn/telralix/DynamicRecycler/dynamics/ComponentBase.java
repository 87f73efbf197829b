/*
 * Base for App Inventor extensions that build Android views at run time, wrap each in a
 * DynamicComponent and store it on the view under COMPONENT_TAG. Create or one of the Use
 * functions sets lastComponent, and every property setter then acts on that component, so a block
 * sequence configures one component at a time. Lookups by id walk the screen's view tree through
 * those tags. Click and long-click listeners route back through the same tag to fire the Click and
 * LongClick events. Subclasses supply only the view to create.
 */
package cn.telralix.DynamicRecycler.dynamics;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;

import cn.telralix.DynamicRecycler.dynamics.drawable.Drawable;
import cn.telralix.DynamicRecycler.dynamics.utils.MeasurementUtils;
import cn.telralix.DynamicRecycler.dynamics.utils.ViewUtils;
import cn.telralix.DynamicRecycler.dynamics.widget.DynamicComponent;

import com.google.appinventor.components.annotations.SimpleEvent;
import com.google.appinventor.components.annotations.SimpleFunction;
import com.google.appinventor.components.annotations.SimpleObject;
import com.google.appinventor.components.annotations.SimpleProperty;
import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.AndroidViewComponent;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.ComponentContainer;
import com.google.appinventor.components.runtime.EventDispatcher;
import com.google.appinventor.components.runtime.Form;

@SimpleObject
public abstract class ComponentBase<T extends View> extends AndroidNonvisibleComponent implements Component, View.OnClickListener, View.OnLongClickListener {
	/**
	 * Key for View.setTag(int, Object) under which each created or copied view stores its
	 * DynamicComponent; every lookup and count in this class reads it.
	 */
	static final int COMPONENT_TAG = 0x4000000;
	/**
	 * Target of every property setter below. It is null until Create or a Use function runs, so a
	 * setter called earlier fails.
	 */
	public DynamicComponent lastComponent;

	public final ComponentContainer container;

	public ComponentBase(ComponentContainer container) {
		super(container.$form());
		this.container = container;
	}

	/*
		Events
	 */
	@SimpleEvent public void Click(String id, DynamicComponent view) {
		EventDispatcher.dispatchEvent(this, "Click", id, view);
	}

	@SimpleEvent public void LongClick(String id, DynamicComponent view) {
		EventDispatcher.dispatchEvent(this, "LongClick", id, view);
	}

	/*
		Create functions
	 */
	@SimpleFunction public void Create(String id, AndroidViewComponent container) {
		// widgetExists throws when the id is already present anywhere under the given container,
		// so ids are unique per container subtree rather than per screen. The container is cast to
		// ComponentContainer, so it must implement both types.
		if (widgetExists(id, container)) return;
		T view = createInstanceOfView();
		DynamicComponent component = createComponent((ComponentContainer) container, view, id);
		// Tagging the view lets clicks, id lookups and createCopy find this component from the
		// view alone.
		view.setTag(COMPONENT_TAG, component);
		lastComponent = component;
	}

	public DynamicComponent createComponent(ComponentContainer container, T view, String id) {
		return new DynamicComponent(container, view, id);
	}

	@SimpleFunction public void UseComponentWithId(String id) {// This is used if you want to use dynamic
		// component multiple times
		lastComponent = findWithId(id);
	}

	@SimpleFunction public void UseComponentInContainer(String id, AndroidViewComponent container) {// This is used if you want to use dynamic
		// component multiple times
		lastComponent = findWithId(id, (ViewGroup) container.getView());
	}

	/**
	 * A DynamicComponent is used as is; any other component is wrapped through
	 * DynamicComponent.copy with this extension's container.
	 */
	@SimpleFunction public void UseComponent(AndroidViewComponent androidViewComponent) {
		if (androidViewComponent instanceof DynamicComponent)
			lastComponent = (DynamicComponent) androidViewComponent;
		else
			lastComponent = DynamicComponent.copy(container, androidViewComponent);
	}

	/*
		Direct functions
	 */
	@SimpleFunction public String GetId(DynamicComponent view) {
		return view.getId();
	}

	@SimpleFunction public DynamicComponent GetComponentById(String id)
	{
		return findWithId(id);
	}

	@SimpleFunction public DynamicComponent GetComponentInContainer(String id, AndroidViewComponent container) {
		return findWithId(id, (ViewGroup) container.getView());
	}
	@SimpleFunction public AndroidViewComponent GetLastComponent()
	{
		return lastComponent;
	}

	@SimpleFunction public int GetHeight(Object component) {
		// getHeight and getWidth report the laid-out size in pixels, which is 0 before the view
		// has been laid out.
		return findViewOrCastComponent(component).getHeight();
	}

	@SimpleFunction public int GetWidth(Object component) {
		return findViewOrCastComponent(component).getWidth();
	}

	@SimpleProperty
	public void BackgroundColor(int color) {
		lastComponent.getView().setBackgroundColor(color);
	}

	@SimpleProperty
	public void BackgroundTint(int color) {
		// Component.COLOR_DEFAULT clears the tint by passing null instead of a colour list.
		lastComponent.getView().setBackgroundTintList(
				color == Component.COLOR_DEFAULT ? null : ColorStateList.valueOf(color)
		);
	}

	@SimpleProperty
	public void BackgroundDrawable(Drawable drawable) {
		lastComponent.getView().setBackground(drawable.getDrawable());
	}

	@SimpleProperty
	public void Elevation(float level) {
		lastComponent.getView().setElevation(level);
	}

	@SimpleProperty
	public void PaddingLeft(int padding) {
		// getPadding returns padding in setPadding's left, top, right, bottom order. Only the left
		// slot is replaced, with the value converted by calculatePixels.
		int[] p = ViewUtils.getPadding(lastComponent.getView());
		lastComponent.getView().setPadding(
				MeasurementUtils.calculatePixels(lastComponent.getView(), padding),
				p[1], p[2], p[3]
		);
	}

	@SimpleProperty
	public void PaddingRight(int padding) {
		int[] p = ViewUtils.getPadding(lastComponent.getView());
		lastComponent.getView().setPadding(
				p[0], p[1],
				MeasurementUtils.calculatePixels(lastComponent.getView(), padding), p[3]
		);
	}

	@SimpleProperty
	public void PaddingTop(int padding) {
		int[] p = ViewUtils.getPadding(lastComponent.getView());
		lastComponent.getView().setPadding(
				p[0], MeasurementUtils.calculatePixels(lastComponent.getView(), padding), p[2], p[3]
		);
	}

	@SimpleProperty
	public void PaddingBottom(int padding) {
		int[] p = ViewUtils.getPadding(lastComponent.getView());
		lastComponent.getView().setPadding(
				p[0], p[1], p[2],
				MeasurementUtils.calculatePixels(lastComponent.getView(), padding)
		);
	}

	@SimpleProperty
	public void Padding(int padding) {
		padding = MeasurementUtils.calculatePixels(lastComponent.getView(), padding);
		lastComponent.getView().setPadding(padding, padding, padding, padding);
	}

	@SimpleProperty
	public void Enabled(boolean enabled) {
		lastComponent.getView().setEnabled(enabled);
	}

	@SimpleProperty
	public void Visible(boolean visible) {
		// false uses GONE, so the hidden view also gives up its layout space.
		lastComponent.getView().setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@SimpleProperty
	public void Clickable(boolean clickable) {
		// The listener is this extension itself; onClick then recovers the component from the
		// view's tag.
		getLastComponentView().setClickable(clickable);
		getLastComponentView().setOnClickListener(clickable ? this : null);
	}

	@SimpleProperty
	public void LongClickable(boolean longClickable) {
		lastComponent.getView().setLongClickable(longClickable);
		lastComponent.getView().setOnLongClickListener(longClickable ? this : null);
	}

	@SimpleProperty
	public void Alpha(float alpha) {
		lastComponent.getView().setAlpha(alpha);
	}

	@SimpleProperty
	public void Width(int width) {
		lastComponent.Width(width);
	}

	@SimpleProperty
	public void Height(int height) {
		lastComponent.Height(height);
	}

	@SimpleProperty
	public void WidthPercent(int width) {
		lastComponent.WidthPercent(width);
	}

	@SimpleProperty
	public void HeightPercent(int height) {
		lastComponent.HeightPercent(height);
	}

	public static DynamicComponent findWithId(String id, ViewGroup view) {
		// Depth-first, pre-order search. The group's own tag is checked first, then each child in
		// order, descending into a child group before moving to the next sibling, so the first
		// match in that order wins. Returns null when no view under the group carries the id.
		DynamicComponent component = (DynamicComponent) view.getTag(COMPONENT_TAG);
		if (component != null && component.getId().equals(id))
			return component;

		for (int i = 0; i < view.getChildCount(); i++) {
			View currentView = view.getChildAt(i);
			component = (DynamicComponent) currentView.getTag(COMPONENT_TAG);
			if (component != null && component.getId().equals(id))
				return component;
			// So we need to head deep
			if (currentView instanceof ViewGroup) {
				// This means the last search is not successful
				// And we need to search deeper
				component = findWithId(id, (ViewGroup) currentView);
				if (component != null) // This means we are lucky
					return component;
			}
		}

		return null;
	}

	public DynamicComponent findWithId(String id) {
		// Searches from the screen's content view, so the whole visible form is covered.
		return findWithId(id, (ViewGroup) form.findViewById(android.R.id.content));
	}

	public View findViewOrCastComponent(Object component) {
		return findOrCastComponent(component).getView();
	}

	public DynamicComponent findOrCastComponent(Object component) {
		// A string is looked up and a missing id gives null, which then makes
		// findViewOrCastComponent throw when calling getView; any type other than String or
		// DynamicComponent throws here.
		if (component instanceof String)
			return findWithId((String) component);
		else if (component instanceof DynamicComponent)
			return (DynamicComponent) component;
		throw new RuntimeException("Invalid type, you must pass Component id or " +
				"Component as argument.");
	}

	public View getLastComponentView() {
		return lastComponent.getView();
	}

	@Override
	public void onClick(View view) {
		DynamicComponent component = getComponentFromView(view);
		Click(component.getId(), component);
	}

	@Override
	public boolean onLongClick(View view) {
		DynamicComponent component = getComponentFromView(view);
		LongClick(component.getId(), component);
		// Returning isLongClickable() reports the event as consumed while long clicks are enabled,
		// so no ordinary click follows the long press.
		return view.isLongClickable();
	}

	public static DynamicComponent getComponentFromView(View view) {
		return (DynamicComponent) view.getTag(COMPONENT_TAG);
	}

	public static DynamicComponent createCopy(ComponentContainer container, View view) {
		// First search if there's any component
		DynamicComponent component = (DynamicComponent) view.getTag(COMPONENT_TAG);
		// An existing tag wins, so repeated calls for the same view return one shared component.
		if (component != null)
			return component;
		// There's no DynamicComponent
		// So we need to find it manually... and create a default one
		component = new DynamicComponent(container, view, "copy-" + view.toString(), false);
		// Wraps the placeholder, built with an id from view.toString(), through copy; that result
		// is the one tagged, so the next call reuses it.
		component = DynamicComponent.copy(container, component);
		view.setTag(COMPONENT_TAG, component);
		return component;
	}

	public boolean widgetExists(String id, AndroidViewComponent parent) {
		// A duplicate id raises a RuntimeException naming this extension's class and the id.
		DynamicComponent component = findWithId(id, (ViewGroup) parent.getView());
		if (component != null)
			throw new RuntimeException("DynamicComponent "+getClass().getSimpleName()+" with id "+id+" already exists.");
		return false;
	}

	/**
	 * Counts tagged views under the screen's content view; the content view itself is not counted.
	 */
	public static int findAllComponents(Form holder) {
		ViewGroup view = (ViewGroup) holder.findViewById(android.R.id.content);
		return countInViewGroup(view);
	}

	private static int countInViewGroup(ViewGroup viewGroup) {
		int numberOfComponents = 0;
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			View view = viewGroup.getChildAt(i);
			// A tagged view counts once and its children are not visited, so components nested
			// inside a dynamic container are left out. Example: a tagged layout holding two tagged
			// buttons counts as 1, while an untagged layout holding them counts as 2.
			DynamicComponent component = (DynamicComponent) view.getTag(COMPONENT_TAG);
			if (component != null)
				numberOfComponents++;
			else if (view instanceof ViewGroup)
				numberOfComponents += countInViewGroup((ViewGroup) view);
		}
		return numberOfComponents;
	}

	/**
	 * Called once per Create to produce the view that gets wrapped and tagged.
	 */
	public abstract T createInstanceOfView();
}
