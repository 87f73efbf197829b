/*
 * Builds RecyclerView layout managers (linear, grid or staggered grid) and pairs each with an
 * optional spacing decoration, so a caller gets both in one object. Each factory maps a horizontal
 * flag to the library's orientation constant and attaches a LayoutMarginDecorator only when
 * itemMargin is positive. The getters hand the pair back unchanged, and the decoration may be
 * null.
 */
package cn.telralix.DynamicRecycler;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cn.telralix.DynamicRecycler.margindecorator.LayoutMarginDecorator;

import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.HandlesEventDispatching;

public class DynamicLayoutManager implements Component {

    /**
     * Both fields are fixed at construction, so a given instance always yields the same manager
     * and decoration pair.
     */
    private final RecyclerView.LayoutManager manager;
    private final RecyclerView.ItemDecoration decoration;

    private DynamicLayoutManager(RecyclerView.LayoutManager manager,RecyclerView.ItemDecoration decoration){
        this.manager = manager;
        this.decoration = decoration;
    }

    public static DynamicLayoutManager newLinearManager(Context context, boolean horizontal, boolean reverseLayout, boolean stackFromEnd,int itemMargin){
        LinearLayoutManager manager = new LinearLayoutManager(context,horizontal ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL,reverseLayout);
        manager.setStackFromEnd(stackFromEnd);
        if(itemMargin > 0) {
            // A linear list is treated as a single-span grid, so the decorator gets a span count
            // of 1.
            RecyclerView.ItemDecoration itemDecoration = new LayoutMarginDecorator(1, itemMargin,horizontal, reverseLayout);
            return new DynamicLayoutManager(manager,itemDecoration);
        }
        // A zero or negative margin leaves the decoration null rather than adding an empty spacer.
        return new DynamicLayoutManager(manager,null);
    }

    public static DynamicLayoutManager newGridManager(Context context, int spanCount, boolean horizontal, boolean reverseLayout,int itemMargin){
        GridLayoutManager manager = new GridLayoutManager(context,spanCount,horizontal ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL,reverseLayout);
        if(itemMargin > 0){
            // The decorator receives the same span count as the grid, for example 3 columns with a
            // 3-span decorator.
            RecyclerView.ItemDecoration itemDecoration = new LayoutMarginDecorator(spanCount, itemMargin, horizontal, reverseLayout);
            return new DynamicLayoutManager(manager,itemDecoration);
        }
        return new DynamicLayoutManager(manager,null);
    }

    public static DynamicLayoutManager newStaggeredGridManager(int spanCount, boolean horizontal, boolean reverseLayout,int itemMargin){
        // Unlike the other two managers, this one takes no Context, and reverse layout is applied
        // afterwards through a setter. Stack-from-end has no counterpart here.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(spanCount,horizontal ? RecyclerView.HORIZONTAL : RecyclerView.VERTICAL);
        manager.setReverseLayout(reverseLayout);
        if(itemMargin > 0){
            RecyclerView.ItemDecoration itemDecoration = new LayoutMarginDecorator(spanCount, itemMargin, horizontal, reverseLayout);
            return new DynamicLayoutManager(manager,itemDecoration);
        }
        return new DynamicLayoutManager(manager,null);
    }

    /**
     * Both arguments are stored as given, so the caller decides whether the decoration is null.
     */
    public static DynamicLayoutManager createCustom(RecyclerView.LayoutManager manager,RecyclerView.ItemDecoration itemDecoration){
        return new DynamicLayoutManager(manager,itemDecoration);
    }

    @Override
    public HandlesEventDispatching getDispatchDelegate() {
        return null;
    }

    public RecyclerView.LayoutManager getManager() {
        return manager;
    }

    public RecyclerView.ItemDecoration getDecoration() {
        return decoration;
    }
}
