/*
 * Wires RecyclerView-based views held by dynamic components to block procedures, so lists are
 * built and updated from blocks. The Set.../Remove... blocks look up a procedure by name and store
 * it on the target ProcedureRecycler: the view provider, view editor, view type provider, item and
 * content comparators, and scroll listeners. Build then wraps the data list in a plain or a
 * DiffUtil adapter, and later Notify.../UpdateData calls go through that adapter. Procedures, the
 * layout manager and the DiffUtil choice must be set before Build. Positions passed in from blocks
 * are 1-based and are converted to 0-based before reaching RecyclerView.
 */
package cn.telralix.DynamicRecycler;

import androidx.recyclerview.widget.RecyclerView;

import cn.telralix.DynamicRecycler.adapter.AdapterHelper;
import cn.telralix.DynamicRecycler.adapter.RecyclerAdapter;
import cn.telralix.DynamicRecycler.adapter.RecyclerDiffAdapter;
import cn.telralix.DynamicRecycler.dynamics.ComponentBase;
import cn.telralix.DynamicRecycler.dynamics.utils.MeasurementUtils;
import cn.telralix.DynamicRecycler.dynamics.utils.ViewUtils;
import cn.telralix.DynamicRecycler.dynamics.widget.DynamicComponent;
import cn.telralix.DynamicRecycler.procedures.Procedures;
import cn.telralix.DynamicRecycler.view.ProcedureRecycler;
import cn.telralix.DynamicRecycler.widget.LayoutContainer;

import com.google.appinventor.components.annotations.DesignerComponent;
import com.google.appinventor.components.annotations.DesignerProperty;
import com.google.appinventor.components.annotations.PropertyCategory;
import com.google.appinventor.components.annotations.SimpleFunction;
import com.google.appinventor.components.annotations.SimpleObject;
import com.google.appinventor.components.annotations.SimpleProperty;
import com.google.appinventor.components.annotations.UsesLibraries;
import com.google.appinventor.components.common.ComponentCategory;
import com.google.appinventor.components.runtime.AndroidViewComponent;
import com.google.appinventor.components.runtime.ComponentContainer;
import com.google.appinventor.components.runtime.ReplForm;
import com.google.appinventor.components.runtime.util.YailList;

import gnu.mapping.ProcedureN;
import gnu.math.IntNum;

import java.util.concurrent.ExecutionException;

@DesignerComponent(
        version = 1,
        versionName = "1.0",
        category = ComponentCategory.EXTENSION,
        description = "使用 <a target=\"_blank\" href=\"https://developer.android.com/guide/topics/ui/layout/recyclerview\">RecyclerView</a> 高效渲染大型数据集的扩展，更现代化的动态流式布局。",
        helpUrl = "https://www.docs.example/reference/extensions/DynamicRecycler.html",
        iconName = "aiwebres/icon.png",
        nonVisible = true)
@SimpleObject(external = true)
@UsesLibraries(libraries = "recyclerview-1.3.2.jar")
public class DynamicRecycler extends ComponentBase<ProcedureRecycler> {

    /**
     * When true in dev mode, Build calls the registered procedures once with sample arguments to
     * check what they return, not just that they exist.
     */
    private boolean testProcedures = false;
    /**
     * Evaluated once at construction; true only inside a ReplForm, and every arity and result
     * check in this class runs only when it is set.
     */
    private final boolean devMode = form instanceof ReplForm;

    public DynamicRecycler(ComponentContainer container) {
        super(container.$form());
    }

    /**
     * Turning off clipping to padding and children lets item views draw into the recycler's
     * padding while scrolling and past their own bounds.
     */
    @Override
    public ProcedureRecycler createInstanceOfView() {
        ProcedureRecycler v = new ProcedureRecycler(form);
        v.setClipToPadding(false);
        v.setClipChildren(false);
        return v;
    }

    /**
     * The adapter type is chosen from isUseDiffUtil at this moment, so UseDiffUtil must be called
     * before Build; changing it later does not swap the adapter already set. Calling Build again
     * replaces the previous adapter.
     */
    @SimpleFunction
    public void Build(Object id, YailList data) throws Throwable {
        DynamicComponent component = findOrCastComponent(id);
        ProcedureRecycler recycler = (ProcedureRecycler) findViewOrCastComponent(component);

        if (devMode) {
            testProceduresIntegration(component);
            // Result testing is skipped for an empty list because the type provider is probed with
            // position 1, which has no item when the list is empty.
            if (data.size() > 0 && testProcedures) testProceduresResult(component);

            // DiffUtil needs at least a content comparator; the item comparator is optional and
            // only tested when present.
            if (recycler.isUseDiffUtil()) {
                testDiffUtilProceduresIntegration(component);
                if (testProcedures) testDiffUtilProceduresResult(component);
            }
        }

        // Both adapters receive the same data list and component, so they can call back into the
        // component's registered procedures.
        RecyclerView.Adapter<?> adapter;

        if (recycler.isUseDiffUtil()) {
            adapter = new RecyclerDiffAdapter(data, component);
        } else {
            adapter = new RecyclerAdapter(data, component);
        }

        recycler.setAdapter(adapter);
    }

    @SimpleFunction
    public void SetViewProvider(Object id, String procedure) throws Procedures.ProcNotFoundException, Procedures.InvalidArgumentsException {
        ProcedureRecycler recycler = (ProcedureRecycler) findViewOrCastComponent(id);

        // The procedure is resolved by name on the form; the arity check runs only in dev mode, so
        // in a built app a wrong argument count shows up only when the recycler calls the
        // procedure.
        ProcedureN proc = Procedures.getProcedure(procedure, form);
        // The provider is called with the component id, a root container and the view type, which
        // is 0 when no type provider is set.
        if (devMode) Procedures.checkArguments(procedure, proc, 3, "id ,root, viewType");
        recycler.setViewProvider(proc);
    }

    @SimpleFunction
    public void RemoveViewProvider(Object id) {
        ProcedureRecycler recycler = (ProcedureRecycler) findViewOrCastComponent(id);
        // With the provider cleared, a dev-mode Build throws NullViewProviderException.
        recycler.setViewProvider(null);
    }

    @SimpleFunction
    public void SetViewEditor(Object id, String procedure) throws Procedures.ProcNotFoundException, Procedures.InvalidArgumentsException {
        ProcedureRecycler recycler = (ProcedureRecycler) findViewOrCastComponent(id);

        ProcedureN proc = Procedures.getProcedure(procedure, form);
        // The editor takes one more argument than the provider: the item position, so it can fill
        // a view with that item's data.
        if (devMode) Procedures.checkArguments(procedure, proc, 4, "id, position, root, viewType");
        recycler.setViewEditor(proc);
    }

    @SimpleFunction
    public void RemoveViewEditor(Object id) {
        ProcedureRecycler recycler = (ProcedureRecycler) findViewOrCastComponent(id);
        recycler.setViewEditor(null);
    }

    @SimpleFunction
    public void SetViewTypeProvider(Object id, String procedure) throws Procedures.ProcNotFoundException, Procedures.InvalidArgumentsException {
        ProcedureRecycler recycler = (ProcedureRecycler) findViewOrCastComponent(id);

        ProcedureN proc = Procedures.getProcedure(procedure, form);
        // Called with the component id and a position; during dev-mode testing it must return an
        // integer, otherwise BadViewTypeException is thrown.
        if (devMode) Procedures.checkArguments(procedure, proc, 2, "id, position");
        recycler.setViewTypeProvider(proc);
    }

    @SimpleFunction
    public void RemoveViewTypeProvider(Object id) {
        ProcedureRecycler recycler = (ProcedureRecycler) findViewOrCastComponent(id);
        recycler.setViewTypeProvider(null);
    }

    @SimpleFunction
    public void SetItemComparator(Object id, String procedure) throws Procedures.ProcNotFoundException, Procedures.InvalidArgumentsException {
        ProcedureRecycler recycler = (ProcedureRecycler) findViewOrCastComponent(id);

        ProcedureN proc = Procedures.getProcedure(procedure, form);
        // Both comparators take (id, oldItem, newItem) and are only consulted by the DiffUtil
        // adapter.
        if (devMode) Procedures.checkArguments(procedure, proc, 3, "id, oldItem, newItem");
        recycler.setItemComparator(proc);
    }

    @SimpleFunction
    public void RemoveItemComparator(Object id) {
        ProcedureRecycler recycler = (ProcedureRecycler) findViewOrCastComponent(id);
        recycler.setItemComparator(null);
    }

    @SimpleFunction
    public void SetContentComparator(Object id, String procedure) throws Procedures.ProcNotFoundException, Procedures.InvalidArgumentsException {
        ProcedureRecycler recycler = (ProcedureRecycler) findViewOrCastComponent(id);

        ProcedureN proc = Procedures.getProcedure(procedure, form);
        if (devMode) Procedures.checkArguments(procedure, proc, 3, "id, oldItem, newItem");
        recycler.setContentComparator(proc);
    }

    @SimpleFunction
    public void RemoveContentComparator(Object id) {
        ProcedureRecycler recycler = (ProcedureRecycler) findViewOrCastComponent(id);
        recycler.setContentComparator(null);
    }

    @SimpleFunction
    public void SetScrollStateListener(Object id, String procedure) throws Procedures.ProcNotFoundException, Procedures.InvalidArgumentsException {
        ProcedureRecycler recycler = (ProcedureRecycler) findViewOrCastComponent(id);

        ProcedureN proc = Procedures.getProcedure(procedure, form);
        // Receives one of the values exposed by the ScrollState... properties below.
        if (devMode) Procedures.checkArguments(procedure, proc, 2, "id, scrollState");
        recycler.setScrollStateListenerProcedure(proc);
    }

    @SimpleFunction
    public void RemoveScrollStateListener(Object id) {
        ProcedureRecycler recycler = (ProcedureRecycler) findViewOrCastComponent(id);
        recycler.setScrollStateListenerProcedure(null);
    }

    @SimpleFunction
    public void SetScrollChangedListener(Object id, String procedure) throws Procedures.ProcNotFoundException, Procedures.InvalidArgumentsException {
        ProcedureRecycler recycler = (ProcedureRecycler) findViewOrCastComponent(id);

        ProcedureN proc = Procedures.getProcedure(procedure, form);
        if (devMode) Procedures.checkArguments(procedure, proc, 3, "id, x, y");
        recycler.setScrollChangedListenerProcedure(proc);
    }

    @SimpleFunction
    public void RemoveScrollChangedListener(Object id) {
        ProcedureRecycler recycler = (ProcedureRecycler) findViewOrCastComponent(id);
        recycler.setScrollChangedListenerProcedure(null);
    }


    /**
     * Only stores the flag; it takes effect at the next Build.
     */
    @SimpleFunction
    public void UseDiffUtil(Object id, boolean useDiffUtil) {
        ProcedureRecycler recycler = (ProcedureRecycler) findViewOrCastComponent(id);
        recycler.setUseDiffUtil(useDiffUtil);
    }

    @SimpleFunction
    public void SetLayoutManager(Object id, DynamicLayoutManager manager) {
        // A null manager is ignored, leaving the current layout manager and decorations in place.
        if (manager != null) {
            ProcedureRecycler recycler = (ProcedureRecycler) findViewOrCastComponent(id);
            recycler.setLayoutManager(manager.getManager());
            // Existing decorations are cleared first so that dividers from an earlier manager do
            // not pile up when managers are swapped.
            recycler.clearDecorations();
            if (manager.getDecoration() != null) recycler.addItemDecoration(manager.getDecoration());
        }
    }

    @SimpleFunction
    public void RemoveLayoutManager(Object id) {
        ProcedureRecycler recycler = (ProcedureRecycler) findViewOrCastComponent(id);
        // Does not clear decorations, unlike SetLayoutManager.
        recycler.setLayoutManager(null);
    }

    /**
     * The factory takes a horizontal flag, so isVertical is negated. The divider thickness is
     * converted to pixels only when enabled; for example, enableDivider false with thickness 5
     * passes 0.
     */
    @SimpleFunction
    public DynamicLayoutManager CreateLinearManager(boolean isVertical, boolean isReverse, boolean enableDivider, int dividerThickness) {
        return DynamicLayoutManager.newLinearManager(form,
                !isVertical, isReverse, false, enableDivider ? MeasurementUtils.calculatePixels(form, dividerThickness) : 0);
    }

    /**
     * spanCount is the number of rows or columns across; the same orientation and divider rules
     * apply as for the linear manager.
     */
    @SimpleFunction
    public DynamicLayoutManager CreateGridManager(int spanCount, boolean isVertical, boolean enableDivider, int dividerThickness) {
        return DynamicLayoutManager.newGridManager(form,
                spanCount, !isVertical, false, enableDivider ? MeasurementUtils.calculatePixels(form, dividerThickness) : 0);
    }

    @SimpleFunction
    public DynamicLayoutManager CreateStaggeredGridManager(int spanCount, boolean isVertical, boolean enableDivider, int dividerThickness) {
        // Unlike the other two factories, this one does not receive the form.
        return DynamicLayoutManager.newStaggeredGridManager(
                spanCount, !isVertical, false, enableDivider ? MeasurementUtils.calculatePixels(form, dividerThickness) : 0);
    }

    @SimpleFunction
    public void SetHasFixedSize(Object id, boolean hasFixedSize) {
        ProcedureRecycler recycler = (ProcedureRecycler) findViewOrCastComponent(id);
        recycler.setHasFixedSize(hasFixedSize);
    }

    /**
     * The component must not be null, since its view is read directly.
     */
    @SimpleFunction
    public void SetEmptyComponent(Object id, AndroidViewComponent component) {
        ProcedureRecycler recycler = (ProcedureRecycler) findViewOrCastComponent(id);
        recycler.setEmptyView(component.getView());
    }

    @SimpleFunction
    public void RemoveEmptyComponent(Object id) {
        ProcedureRecycler recycler = (ProcedureRecycler) findViewOrCastComponent(id);
        recycler.setEmptyView(null);
    }

    /**
     * Works only for a view that belongs to this recycler's items. The index is returned as
     * AdapterHelper reports it, without converting it to a 1-based position.
     */
    @SimpleFunction
    public int GetComponentPosition(Object id, AndroidViewComponent childView) {
        DynamicComponent component = findOrCastComponent(id);
        ProcedureRecycler recycler = (ProcedureRecycler) findViewOrCastComponent(component);

        int position = AdapterHelper.getPosition(recycler, childView.getView());

        // NO_POSITION means the view is not an item of this recycler, and it is reported as a
        // missing child.
        if (position == RecyclerView.NO_POSITION)
            throw new Exceptions.ChildNotFoundException(component.getId(), "GetComponentPosition");

        return position;
    }

    /**
     * Requires a prior Build. It is rejected for the DiffUtil adapter, which is meant to receive
     * whole new lists through UpdateData.
     */
    @SuppressWarnings("unchecked")
    @SimpleFunction
    public void NotifyDataSetChanged(Object id) throws ExecutionException, InterruptedException {
        DynamicComponent component = findOrCastComponent(id);
        ProcedureRecycler recycler = (ProcedureRecycler) findViewOrCastComponent(component);

        RecyclerView.Adapter<?> adapter = recycler.getAdapter();

        if (adapter == null) throw new Exceptions.RecyclerNotBuiltException(component.getId(), "NotifyDataSetChanged");

        if (adapter instanceof RecyclerDiffAdapter) throw new RuntimeException("NotifyDataSetChanged cannot be used in conjunction with DiffUtil, use UpdateData instead");

        adapter.notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    @SimpleFunction
    public void UpdateData(Object id, YailList list) throws ExecutionException, InterruptedException {
        DynamicComponent component = findOrCastComponent(id);
        ProcedureRecycler recycler = (ProcedureRecycler) findViewOrCastComponent(component);

        RecyclerView.Adapter<?> adapter = recycler.getAdapter();

        if (adapter == null) throw new Exceptions.RecyclerNotBuiltException(component.getId(), "UpdateData");

        // Build only ever installs one of these two adapter types, so any other adapter means it
        // was set outside this class.
        if (adapter instanceof RecyclerDiffAdapter) {
            ((RecyclerDiffAdapter) adapter).updateYailList(list);
        } else {
            ((RecyclerAdapter) adapter).updateData(list);
        }
    }

    /**
     * Requires a plain adapter; the block position is 1-based, so position 1 notifies index 0.
     */
    @SuppressWarnings("unchecked")
    @SimpleFunction
    public void NotifyItemChanged(Object id, int position) {
        DynamicComponent component = findOrCastComponent(id);
        ProcedureRecycler recycler = (ProcedureRecycler) findViewOrCastComponent(component);

        RecyclerView.Adapter<?> adapter = recycler.getAdapter();

        if (adapter == null) throw new Exceptions.RecyclerNotBuiltException(component.getId(), "NotifyItemChanged");

        if (adapter instanceof RecyclerDiffAdapter) throw new Exceptions.NotDiffUtilMethodException(component.getId(), "NotifyItemChanged");

        adapter.notifyItemChanged(position - 1);
    }

    @SuppressWarnings("unchecked")
    @SimpleFunction
    public void NotifyItemInserted(Object id, int position) {
        DynamicComponent component = findOrCastComponent(id);
        ProcedureRecycler recycler = (ProcedureRecycler) findViewOrCastComponent(component);

        RecyclerView.Adapter<?> adapter = recycler.getAdapter();

        if (adapter == null) throw new Exceptions.RecyclerNotBuiltException(component.getId(), "NotifyItemInserted");

        if (adapter instanceof RecyclerDiffAdapter) throw new Exceptions.NotDiffUtilMethodException(component.getId(), "NotifyItemInserted");

        // The data list must already contain the new item at that index before this is called,
        // since the adapter reads its own data to bind.
        adapter.notifyItemInserted(position - 1);
    }

    @SuppressWarnings("unchecked")
    @SimpleFunction
    public void NotifyItemRemoved(Object id, int position) {
        DynamicComponent component = findOrCastComponent(id);
        ProcedureRecycler recycler = (ProcedureRecycler) findViewOrCastComponent(component);

        RecyclerView.Adapter<?> adapter = recycler.getAdapter();

        if (adapter == null) throw new Exceptions.RecyclerNotBuiltException(component.getId(), "NotifyItemRemoved");

        if (adapter instanceof RecyclerDiffAdapter) throw new Exceptions.NotDiffUtilMethodException(component.getId(), "NotifyItemRemoved");

        // As with insertion, the item should already be gone from the adapter's data.
        adapter.notifyItemRemoved(position - 1);
    }

    @SimpleFunction
    public void ScrollTo(Object id, int position) {
        ProcedureRecycler recycler = (ProcedureRecycler) findViewOrCastComponent(id);
        // Converts from 1-based, so ScrollTo(id, 1) jumps to the first item.
        recycler.scrollToPosition(position - 1);
    }

    @SimpleFunction
    public void SmoothScrollTo(Object id, int position) {
        ProcedureRecycler recycler = (ProcedureRecycler) findViewOrCastComponent(id);
        recycler.smoothScrollToPosition(position - 1);
    }

    /**
     * A negative direction checks scrolling toward the left or top and a positive one toward the
     * right or bottom; pass the Left/Right or Top/Bottom values below.
     */
    @SimpleFunction
    public boolean CanScrollHorizontally(Object id, int direction) {
        ProcedureRecycler recycler = (ProcedureRecycler) findViewOrCastComponent(id);
        return recycler.canScrollHorizontally(direction);
    }

    @SimpleFunction
    public boolean CanScrollVertically(Object id, int direction) {
        ProcedureRecycler recycler = (ProcedureRecycler) findViewOrCastComponent(id);
        return recycler.canScrollVertically(direction);
    }

    /**
     * Direction constants for the CanScroll... blocks: Left and Top are -1, Right and Bottom are
     * 1.
     */
    @SimpleProperty()
    public int Left() {
        return -1;
    }

    @SimpleProperty()
    public int Right() {
        return 1;
    }

    @SimpleProperty()
    public int Top() {
        return -1;
    }

    @SimpleProperty()
    public int Bottom() {
        return 1;
    }

    /**
     * RecyclerView's scroll states, as delivered to the scroll state listener.
     */
    @SimpleProperty()
    public int ScrollStateIdle() {
        return RecyclerView.SCROLL_STATE_IDLE;
    }

    /**
     * SCROLL_STATE_DRAGGING means the user is moving the list by touch.
     */
    @SimpleProperty()
    public int ScrollStateDragging() {
        return RecyclerView.SCROLL_STATE_DRAGGING;
    }

    /**
     * SCROLL_STATE_SETTLING means the list is still moving after the finger was lifted or during a
     * programmatic scroll.
     */
    @SimpleProperty()
    public int ScrollStateSettling() {
        return RecyclerView.SCROLL_STATE_SETTLING;
    }

    /**
     * These setter-only properties apply the matching Set... block to the inherited lastComponent
     * instead of taking an id.
     */
    @SimpleProperty
    public void ViewProvider(String procedure) throws Procedures.ProcNotFoundException, Procedures.InvalidArgumentsException {
        SetViewProvider(lastComponent, procedure);
    }

    @SimpleProperty
    public void ViewEditor(String procedure) throws Procedures.ProcNotFoundException, Procedures.InvalidArgumentsException {
        SetViewEditor(lastComponent, procedure);
    }

    @SimpleProperty
    public void ViewTypeProvider(String procedure) throws Procedures.ProcNotFoundException, Procedures.InvalidArgumentsException {
        SetViewTypeProvider(lastComponent, procedure);
    }

    @SimpleProperty
    public void ItemComparator(String procedure) throws Procedures.ProcNotFoundException, Procedures.InvalidArgumentsException {
        SetItemComparator(lastComponent, procedure);
    }

    @SimpleProperty
    public void ContentComparator(String procedure) throws Procedures.ProcNotFoundException, Procedures.InvalidArgumentsException {
        SetContentComparator(lastComponent, procedure);
    }

    @SimpleProperty
    public void ScrollStateListener(String procedure) throws Procedures.ProcNotFoundException, Procedures.InvalidArgumentsException {
        SetScrollStateListener(lastComponent, procedure);
    }

    @SimpleProperty
    public void ScrollChangedListener(String procedure) throws Procedures.ProcNotFoundException, Procedures.InvalidArgumentsException {
        SetScrollChangedListener(lastComponent, procedure);
    }

    @SimpleProperty
    public void DiffUtils(boolean enable) {
        UseDiffUtil(lastComponent, enable);
    }

    @SimpleProperty
    public void LayoutManager(DynamicLayoutManager manager) {
        SetLayoutManager(lastComponent, manager);
    }

    @SimpleProperty
    public void HasFixedSize(boolean fixedSize) {
        SetHasFixedSize(lastComponent, fixedSize);
    }

    @SimpleProperty
    public void EmptyComponent(AndroidViewComponent component) {
        SetEmptyComponent(lastComponent, component);
    }


    @SimpleProperty(category = PropertyCategory.APPEARANCE)
    public boolean TestProcedures() {
        return testProcedures;
    }

    /**
     * Set in the designer and hidden from the blocks editor; it defaults to false, so result
     * probing is off unless enabled.
     */
    @DesignerProperty(editorType = "boolean", defaultValue = "False")
    @SimpleProperty(userVisible = false)
    public void TestProcedures(boolean b) {
        testProcedures = b;
    }

    /**
     * Clickable, LongClickable, Click and LongClick from the base class are overridden as no-ops,
     * so these settings have no effect on a recycler.
     */
    @Override
    public void Clickable(boolean clickable) { }

    @Override
    public void LongClickable(boolean longClickable) { }

    @Override
    public void Click(String procedure, DynamicComponent component) { }

    @Override
    public void LongClick(String procedure, DynamicComponent component) { }

    /**
     * Dev-mode precondition check: Build cannot render without a view provider and a layout
     * manager.
     */
    private void testProceduresIntegration(DynamicComponent component) {
        ProcedureRecycler recycler = (ProcedureRecycler) findViewOrCastComponent(component);

        if (recycler.getViewProvider() == null) throw new Exceptions.NullViewProviderException(component.getId());
        if (recycler.getLayoutManager() == null) throw new Exceptions.NullLayoutManager(component.getId());
    }

    /**
     * Mimics one real bind: the view type is asked for position 1 and defaults to 0 without a type
     * provider, then the provider is run against a scratch container.
     */
    private void testProceduresResult(DynamicComponent component) throws Throwable {
        ProcedureRecycler recycler = (ProcedureRecycler) findViewOrCastComponent(component);

        int viewType = 0;

        if (recycler.getViewTypeProvider() != null) {
            Object typeResponse = recycler.getViewTypeProvider().apply2(component.getId(), 1);
            // Block numbers arrive as Kawa IntNum, so any other type, including a decimal, counts
            // as a bad view type.
            if (!(typeResponse instanceof IntNum)) throw new Exceptions.BadViewTypeException(component.getId());
            viewType = ((IntNum) typeResponse).intValue();
        }

        // A temporary container named "r_test" is created in the component's own container so the
        // provider has a real root to add views to.
        LayoutContainer container = LayoutContainer.instance(component.getContainer(), "r_test");
        Object creatorResponse = recycler.getViewProvider().apply3(component.getId(), container, viewType);

        // The provider may return a Boolean or a component; other values, such as an empty result,
        // are rejected.
        if (!(creatorResponse instanceof Boolean || creatorResponse instanceof AndroidViewComponent))
            throw new Exceptions.BadCreatorResponseException(component.getId());

        // The scratch container is detached again so the probe leaves nothing in the visible
        // layout.
        ViewUtils.remove(container.getView());
    }

    private void testDiffUtilProceduresIntegration(DynamicComponent component) {
        ProcedureRecycler recycler = (ProcedureRecycler) findViewOrCastComponent(component);
        if (recycler.getContentComparator() == null) throw new Exceptions.NullContentComparatorException(component.getId());
    }

    /**
     * Both comparators get the same sample string as old and new item; only the type of the result
     * is checked, not whether it is true or false.
     */
    private void testDiffUtilProceduresResult(DynamicComponent component) throws Throwable {
        ProcedureRecycler recycler = (ProcedureRecycler) findViewOrCastComponent(component);

        String test = "@Test";
        Object contentResponse = recycler.getContentComparator()
                .apply3(component.getId(), test, test);

        if (!(contentResponse instanceof Boolean)) throw new Exceptions.BadDiffUtilException(component.getId());

        if (recycler.getItemComparator() != null) {
            Object methodResponse = recycler.getItemComparator()
                    .apply3(component.getId(), test, test);

            if (!(methodResponse instanceof Boolean)) throw new Exceptions.BadDiffUtilException(component.getId());
        }
    }

}
