/*
 * A RecyclerView that holds Scheme procedures supplied by the app: a view provider, editor, type
 * provider and two comparators, all exposed through getters. It also forwards scroll callbacks to
 * user procedures, passing the recycler's component id. An optional empty view is shown in place
 * of the list when the adapter has no items. setEmptyView and setAdapter keep emptyObserver
 * registered on the current adapter only while an empty view is set.
 */
package cn.telralix.DynamicRecycler.view;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.telralix.DynamicRecycler.dynamics.ComponentBase;

import gnu.mapping.ProcedureN;

public class ProcedureRecycler extends RecyclerView {
    /**
     * These five procedures are only stored here and handed out through their getters.
     */
    private ProcedureN contentComparator;
    private ProcedureN itemComparator;
    private ProcedureN viewProvider;
    private ProcedureN viewEditor;
    private ProcedureN viewTypeProvider;
    /**
     * A null listener turns off forwarding of that kind of scroll callback.
     */
    private ProcedureN scrollStateListenerProcedure;
    private ProcedureN scrollChangedListenerProcedure;
    /**
     * This flag is only stored and returned here.
     */
    private boolean useDiffUtil = false;
    /**
     * The view shown instead of the list when the adapter holds no items. Null means the list's
     * visibility is never toggled.
     */
    private View emptyView;

    public ProcedureRecycler(Context context) {
        super(context);
    }

    public void setViewProvider(ProcedureN viewProvider) {
        this.viewProvider = viewProvider;
    }

    public void setViewEditor(ProcedureN viewEditor) {
        this.viewEditor = viewEditor;
    }

    public void setViewTypeProvider(ProcedureN viewTypeProvider) {
        this.viewTypeProvider = viewTypeProvider;
    }

    public ProcedureN getViewProvider() {
        return viewProvider;
    }

    public ProcedureN getViewEditor() {
        return viewEditor;
    }

    public ProcedureN getViewTypeProvider() {
        return viewTypeProvider;
    }

    public ProcedureN getItemComparator() {
        return itemComparator;
    }

    public void setItemComparator(ProcedureN itemComparator) {
        this.itemComparator = itemComparator;
    }

    public ProcedureN getContentComparator() {
        return contentComparator;
    }

    public void setContentComparator(ProcedureN contentComparator) {
        this.contentComparator = contentComparator;
    }

    public void setScrollStateListenerProcedure(ProcedureN scrollStateListenerProcedure) {
        this.scrollStateListenerProcedure = scrollStateListenerProcedure;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Without a registered procedure, only RecyclerView's own handling runs.
        if(scrollChangedListenerProcedure !=null){
            try {
                // The arguments are the recycler's component id and the scroll deltas. Errors from
                // the user procedure are printed and swallowed so that scrolling continues.
                scrollChangedListenerProcedure.apply3(ComponentBase.getComponentFromView(this).getId(),dx,dy);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // As in onScrolled, a null procedure skips forwarding.
        if(scrollStateListenerProcedure !=null){
            try {
                // The arguments are the recycler's component id and the RecyclerView scroll state.
                // Errors are printed and swallowed, as in onScrolled.
                scrollStateListenerProcedure.apply2(ComponentBase.getComponentFromView(this).getId(),state);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public void setScrollChangedListenerProcedure(ProcedureN scrollChangedListenerProcedure) {
        this.scrollChangedListenerProcedure = scrollChangedListenerProcedure;
    }

    public boolean isUseDiffUtil() {
        return useDiffUtil;
    }

    public void setUseDiffUtil(boolean useDiffUtil) {
        this.useDiffUtil = useDiffUtil;
    }

    /**
     * @param emptyView The view to show if adapter is empty
     */
    public void setEmptyView(View emptyView) {
        // A cleared empty view is hidden and the list shown again.
        if (emptyView == null && this.emptyView != null) {
            this.emptyView.setVisibility(GONE);
            setVisibility(VISIBLE);
        }
        this.emptyView = emptyView;
        // With no adapter yet, nothing is registered here; setAdapter calls back into this method
        // once an adapter is set.
        if (getAdapter() != null) {
            // RecyclerView's observable throws IllegalStateException when unregistering an
            // observer it does not hold, hence the try. Unregistering first keeps the observer
            // from being registered twice.
            try {// Just incase it wasn't registered
                getAdapter().unregisterAdapterDataObserver(emptyObserver);
            } catch (Exception ignored) {}
            // Only a non-null empty view registers the observer, so clearing the empty view leaves
            // the adapter unobserved.
            if (emptyView != null) {
                getAdapter().registerAdapterDataObserver(emptyObserver);
                // Calling onChanged right away matches visibility to the current item count
                // without waiting for the next adapter change.
                emptyObserver.onChanged();
            }
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The old adapter no longer drives the empty view.
        if (getAdapter() != null && emptyView != null) {
            // This must run before super.setAdapter, while getAdapter still returns the old
            // adapter.
            getAdapter().unregisterAdapterDataObserver(emptyObserver);
        }
        super.setAdapter(adapter);
        // Reapplying the stored empty view moves the observer to the new adapter and updates
        // visibility at once.
        setEmptyView(emptyView);
    }

    /**
     * Every range callback defers to onChanged, so any insert, removal, move or change checks the
     * item count again. For example, removing the last item makes the count 0, which shows the
     * empty view and hides the list.
     */
    private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            Adapter adapter = getAdapter();
            // Callbacks that arrive after the empty view is cleared, or without an adapter, change
            // nothing.
            if (adapter == null || emptyView == null) return;
            if (adapter.getItemCount() == 0) {
                emptyView.setVisibility(VISIBLE);
                ProcedureRecycler.this.setVisibility(GONE);
            } else {
                emptyView.setVisibility(GONE);
                ProcedureRecycler.this.setVisibility(VISIBLE);
            }
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
            onChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            super.onItemRangeChanged(positionStart, itemCount, payload);
            onChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            onChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            onChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            super.onItemRangeMoved(fromPosition, toPosition, itemCount);
            onChanged();
        }
    };

    /**
     * Removes every item decoration, for example a LayoutMarginDecorator, so new ones can be added
     * without stacking offsets.
     */
    public void clearDecorations(){
        if(getItemDecorationCount()>0){
            // remove from the end so indices stay valid while removing
            for (int i = getItemDecorationCount() - 1; i >= 0; i--) {
                removeItemDecorationAt(i);
            }
        }
    }
}
