/*
 * Bridges a ProcedureRecycler's procedures to RecyclerView adapter callbacks: creating an item
 * view, binding it, choosing its view type and comparing items for diffing. Each call passes the
 * component id, and item indices are shifted up by one before reaching a procedure, so procedures
 * see 1-based positions. Failures inside the procedures are caught. Creator and editor errors
 * surface as a Toast, while type and comparator errors fall back to a default. getPosition maps a
 * view inside an item back to that same 1-based position through the adapter's PositionProcessor.
 */
package cn.telralix.DynamicRecycler.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import cn.telralix.DynamicRecycler.dynamics.widget.DynamicComponent;
import cn.telralix.DynamicRecycler.view.ProcedureRecycler;
import cn.telralix.DynamicRecycler.widget.LayoutContainer;

import gnu.math.IntNum;

import java.util.Random;

public class AdapterHelper {
	private final DynamicComponent component;
	private final ProcedureRecycler recycler;
	private final boolean hasViewEditor;
	private final boolean hasViewTypeProvider;
	private final boolean hasItemComparator;
	/**
	 * Last error text shown for each procedure. A Toast appears only when a failure's text differs
	 * from the previous one, so an error repeated on every item is shown once until a different
	 * one occurs.
	 */
	private String oldCreatorMessage = "", oldEditorMessage = "";
	private int seed;

	/**
	 * Implemented by the adapters to turn a layout manager's 0-based position into the value
	 * getPosition returns; both adapters here add one.
	 */
	public interface PositionProcessor {
		int onViewPosition(int index);
	}

	public AdapterHelper(DynamicComponent component) {
		this.component = component;
		recycler = (ProcedureRecycler) component.getView();
		// These flags are read once here, so a view editor, type provider or item comparator
		// attached to the recycler afterwards is never consulted.
		hasViewEditor = recycler.getViewEditor() != null;
		hasViewTypeProvider = recycler.getViewTypeProvider() != null;
		hasItemComparator = recycler.getItemComparator() != null;
		// Starts at a random value in 0..999998 and rises by one per created holder, so each
		// container this helper creates gets a different "r_" name.
		seed = new Random().nextInt(999999);
	}

	public View createHolderView(ViewGroup container, int type) {
		LayoutContainer layoutContainer = LayoutContainer.instance(this.component.getContainer(), "r_" + (seed++));
		try {
			recycler.getViewProvider().apply3(this.component.getId(), layoutContainer, type);
		} catch (Throwable th) {
			if (!oldCreatorMessage.equals(th.toString())) {
				Toast.makeText(container.getContext(), "ViewProvider:" + th.toString(), Toast.LENGTH_LONG).show();
				oldCreatorMessage = th.toString();
			}
		}
		// Returned even when the provider threw, so the RecyclerView still receives a holder view.
		return layoutContainer.getView();
	}

	public void bindHolderView(int index, RecyclerView.ViewHolder viewHolder) {
		if (hasViewEditor) {
			try {
				recycler.getViewEditor().apply4(this.component.getId(), index + 1, LayoutContainer.fromView(viewHolder.itemView), viewHolder.getItemViewType());
			} catch (Throwable th) {
				if (!oldEditorMessage.equals(th.toString())) {
					Toast.makeText(viewHolder.itemView.getContext(), "ViewEditor:" + th.toString(), Toast.LENGTH_LONG).show();
					oldEditorMessage = th.toString();
				}
			}
		}
	}

	public int getViewType(int index, int def) {
		if (hasViewTypeProvider) {
			try {
				// Any failure, including a result that is not an IntNum, falls through to def.
				// Example: adapter index 0 asks the provider for item 1.
				return ((IntNum) recycler.getViewTypeProvider().apply2(this.component.getId(), index + 1)).intValue();
			} catch (Throwable ignored) {}
		}

		return def;
	}

	public boolean areItemsTheSame(Object oldItem, Object newItem) {
		if (hasItemComparator) {
			try {
				return (Boolean) recycler.getItemComparator().apply3(component.getId(), oldItem, newItem);
			} catch (Throwable ignored) {}
		}

		// Without a comparator, or if it throws or returns a non-Boolean, items match only when
		// they are the same object.
		return oldItem == newItem;
	}

	public boolean areContentsTheSame(Object oldItem, Object newItem) {
		try {
			// No presence check here: if the recycler has no content comparator, this call throws
			// and lands on the identity fallback below.
			return (Boolean) recycler.getContentComparator().apply3(component.getId(), oldItem, newItem);
		} catch (Throwable ignored) {}

		return oldItem == newItem;
	}

	public static int getPosition(RecyclerView recyclerView, View view) {
		// Walks up from the view until it reaches one LayoutContainer.fromView recognises, then
		// asks the layout manager for its position. Example: a button inside the third item gives
		// position 2, which onViewPosition turns into 3. Returns -1 when no layout manager is set
		// or the walk runs out of parents; the adapter must implement PositionProcessor.
		if (LayoutContainer.fromView(view) != null) {
			RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
			PositionProcessor holder = (PositionProcessor) recyclerView.getAdapter();
			if (layoutManager != null) {
				return holder.onViewPosition(layoutManager.getPosition(view));
			}
		} else {
			ViewParent parent = view.getParent();
			// The window's root view has a parent that is not a View, which ends the walk.
			if (parent instanceof View) {
				return getPosition(recyclerView, (View) parent);
			}
		}
		return -1;
	}
}
