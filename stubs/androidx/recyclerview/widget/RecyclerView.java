/* Stand-in for androidx's RecyclerView, which no registry reachable here serves. Plain but working:
 * one row per adapter item, made by onCreateViewHolder and bound by onBindViewHolder, kept in step
 * with the adapter's notify calls; the rows are laid out in order along the layout manager's
 * orientation, spanCount rows to a line, reversed on request, each row moved in by the offsets its
 * decorations give. Rows are not recycled. Only what this project uses. */
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Each adapter notify call is turned at once into adding, rebinding or removing child views, and
 * onMeasure and onLayout then size and place every row. RecyclerView differs here: it applies
 * adapter updates in its next layout pass and animates them. With no layout manager, rows are
 * still created and measured here but never placed, whereas RecyclerView then skips its rows
 * entirely.
 */
public class RecyclerView extends ViewGroup {
    public static final int NO_POSITION = -1;
    public static final int HORIZONTAL = LinearLayout.HORIZONTAL;
    public static final int VERTICAL = LinearLayout.VERTICAL;
    public static final int SCROLL_STATE_IDLE = 0;
    /**
     * No code here ever reports this state, since the class handles no touch events; RecyclerView
     * reports it while a finger drags the list.
     */
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    private Adapter adapter;
    private LayoutManager layoutManager;
    private final List<ItemDecoration> decorations = new ArrayList<>();
    /** One holder per adapter position, in the order of the child views. */
    private final List<ViewHolder> holders = new ArrayList<>();
    /** Set by onMeasure: where each line starts along the main axis, and its size. */
    private final List<Integer> lineStarts = new ArrayList<>();
    private final List<Integer> lineSizes = new ArrayList<>();
    private int contentSize;
    private int cellSize;
    private int pendingScrollPosition = NO_POSITION;

    private final AdapterDataObserver rowObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            int count = adapter.getItemCount();
            while (holders.size() > count) {
                removeRow(holders.size() - 1);
            }
            for (int i = 0; i < count; i++) {
                if (i < holders.size()) {
                    bindRow(i);
                } else {
                    addRow(i);
                }
            }
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            for (int i = positionStart; i < positionStart + itemCount; i++) {
                bindRow(i);
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            for (int i = positionStart; i < positionStart + itemCount; i++) {
                addRow(i);
            }
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            for (int i = 0; i < itemCount; i++) {
                removeRow(positionStart);
            }
        }
    };

    public RecyclerView(Context context) {
        super(context);
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(rowObserver);
            this.adapter.onDetachedFromRecyclerView(this);
        }
        removeAllViews();
        holders.clear();
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(rowObserver);
            rowObserver.onChanged();
        }
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        if (this.layoutManager != null) {
            this.layoutManager.recyclerView = null;
        }
        this.layoutManager = layoutManager;
        if (layoutManager != null) {
            layoutManager.recyclerView = this;
        }
        requestLayout();
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    /** Only an optimisation in RecyclerView; here every change lays the rows out anew. */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        requestLayout();
    }

    public int getItemDecorationCount() {
        return decorations.size();
    }

    public void removeItemDecorationAt(int index) {
        decorations.remove(index);
        requestLayout();
    }

    /** The adapter position of a row's view, or NO_POSITION for a view that is not a row. */
    public int getChildAdapterPosition(View child) {
        for (int i = 0; i < holders.size(); i++) {
            if (holders.get(i).itemView == child) {
                return i;
            }
        }
        return NO_POSITION;
    }

    /**
     * Every item gets its own view from onCreateViewHolder, so a list of 1,000 items holds 1,000
     * child views. RecyclerView creates only enough holders for the rows in view and reuses them.
     */
    private void addRow(int position) {
        int type = adapter.getItemViewType(position);
        ViewHolder holder = adapter.onCreateViewHolder(this, type);
        holder.itemViewType = type;
        holders.add(position, holder);
        addView(holder.itemView, position);
        adapter.onBindViewHolder(holder, position);
    }

    /** Binds the row again, or makes it anew when its item's view type changed. */
    private void bindRow(int position) {
        if (holders.get(position).itemViewType == adapter.getItemViewType(position)) {
            adapter.onBindViewHolder(holders.get(position), position);
        } else {
            removeRow(position);
            addRow(position);
        }
    }

    private void removeRow(int position) {
        holders.remove(position);
        removeViewAt(position);
    }

    private boolean isVertical() {
        return layoutManager == null || layoutManager.orientation == VERTICAL;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        boolean vertical = isVertical();
        int span = layoutManager == null ? 1 : layoutManager.spanCount;
        int crossSpec = vertical ? widthSpec : heightSpec;
        int crossMode = MeasureSpec.getMode(crossSpec);
        int crossPadding = vertical ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        int mainPadding = vertical ? getPaddingTop() + getPaddingBottom() : getPaddingLeft() + getPaddingRight();
        cellSize = Math.max(0, MeasureSpec.getSize(crossSpec) - crossPadding) / span;
        int cellSpec = MeasureSpec.makeMeasureSpec(cellSize,
                crossMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.EXACTLY);
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        State state = new State(holders.size());
        lineStarts.clear();
        lineSizes.clear();
        int lineStart = 0;
        int lineSize = 0;
        int widest = 0;
        for (int i = 0; i < holders.size(); i++) {
            if (i % span == 0 && i > 0) {
                lineStarts.add(lineStart);
                lineSizes.add(lineSize);
                lineStart += lineSize;
                lineSize = 0;
            }
            ViewHolder holder = holders.get(i);
            View child = holder.itemView;
            Rect insets = holder.insets;
            insets.setEmpty();
            Rect offsets = new Rect();
            for (ItemDecoration decoration : decorations) {
                offsets.setEmpty();
                decoration.getItemOffsets(offsets, child, this, state);
                insets.left += offsets.left;
                insets.top += offsets.top;
                insets.right += offsets.right;
                insets.bottom += offsets.bottom;
            }
            int insetCross = vertical ? insets.left + insets.right : insets.top + insets.bottom;
            int insetMain = vertical ? insets.top + insets.bottom : insets.left + insets.right;
            LayoutParams params = child.getLayoutParams();
            int childCrossSpec = getChildMeasureSpec(cellSpec, insetCross, vertical ? params.width : params.height);
            int childMainSpec = getChildMeasureSpec(unspecified, insetMain, vertical ? params.height : params.width);
            if (vertical) {
                child.measure(childCrossSpec, childMainSpec);
            } else {
                child.measure(childMainSpec, childCrossSpec);
            }
            int childMain = (vertical ? child.getMeasuredHeight() : child.getMeasuredWidth()) + insetMain;
            int childCross = (vertical ? child.getMeasuredWidth() : child.getMeasuredHeight()) + insetCross;
            lineSize = Math.max(lineSize, childMain);
            widest = Math.max(widest, (i % span) * cellSize + childCross);
        }
        lineStarts.add(lineStart);
        lineSizes.add(lineSize);
        contentSize = lineStart + lineSize;
        // Across the rows the list takes the room it is given, as the cells were measured in it.
        int cross = crossMode == MeasureSpec.UNSPECIFIED ? widest + crossPadding : MeasureSpec.getSize(crossSpec);
        int main = resolveSize(contentSize + mainPadding, vertical ? heightSpec : widthSpec);
        setMeasuredDimension(vertical ? cross : main, vertical ? main : cross);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (layoutManager == null) {
            return;
        }
        boolean vertical = isVertical();
        int span = layoutManager.spanCount;
        int viewport = vertical ? getHeight() - getPaddingTop() - getPaddingBottom()
                : getWidth() - getPaddingLeft() - getPaddingRight();
        // As in LinearLayoutManager, a short list sits at the end when reverseLayout or
        // stackFromEnd (but not both) is set.
        boolean fromEnd = layoutManager.reverseLayout ^ layoutManager.stackFromEnd;
        int shift = fromEnd && contentSize < viewport ? viewport - contentSize : 0;
        for (int i = 0; i < holders.size(); i++) {
            ViewHolder holder = holders.get(i);
            View child = holder.itemView;
            int line = i / span;
            int main = layoutManager.reverseLayout
                    ? contentSize - lineStarts.get(line) - lineSizes.get(line) : lineStarts.get(line);
            main += shift + (vertical ? holder.insets.top : holder.insets.left);
            int cross = (i % span) * cellSize + (vertical ? holder.insets.left : holder.insets.top);
            int left = getPaddingLeft() + (vertical ? cross : main);
            int top = getPaddingTop() + (vertical ? main : cross);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        if (pendingScrollPosition != NO_POSITION) {
            int position = pendingScrollPosition;
            pendingScrollPosition = NO_POSITION;
            scrollToPosition(position);
        }
    }

    /** Scrolls so that the row at position comes first in view, or as near as the content allows. */
    public void scrollToPosition(int position) {
        if (layoutManager == null || position < 0 || position >= holders.size()) {
            return;
        }
        if (!isLaidOut()) {
            pendingScrollPosition = position;
            requestLayout();
            return;
        }
        View child = holders.get(position).itemView;
        boolean vertical = isVertical();
        int range = vertical ? computeVerticalScrollRange() - computeVerticalScrollExtent()
                : computeHorizontalScrollRange() - computeHorizontalScrollExtent();
        int target = vertical ? child.getTop() - getPaddingTop() : child.getLeft() - getPaddingLeft();
        target = Math.max(0, Math.min(target, range));
        int dx = vertical ? 0 : target - getScrollX();
        int dy = vertical ? target - getScrollY() : 0;
        // This moves the view's own scroll offset, so getScrollX and getScrollY change and the
        // children keep their positions. RecyclerView instead ignores scrollTo and shifts its
        // children, leaving its scroll offsets at 0.
        scrollTo(vertical ? 0 : target, vertical ? target : 0);
        onScrolled(dx, dy);
    }

    /** Moves to the row at once, reporting the settling scroll and its end. */
    public void smoothScrollToPosition(int position) {
        if (layoutManager == null || position < 0 || position >= holders.size()) {
            return;
        }
        // RecyclerView animates over later frames and reports IDLE only when that animation ends.
        // Here both state changes and the move all happen inside this one call.
        onScrollStateChanged(SCROLL_STATE_SETTLING);
        scrollToPosition(position);
        onScrollStateChanged(SCROLL_STATE_IDLE);
    }

    public void onScrolled(int dx, int dy) {
    }

    public void onScrollStateChanged(int state) {
    }

    @Override
    protected int computeVerticalScrollRange() {
        return isVertical() ? contentSize + getPaddingTop() + getPaddingBottom() : getHeight();
    }

    @Override
    protected int computeVerticalScrollExtent() {
        return getHeight();
    }

    @Override
    protected int computeVerticalScrollOffset() {
        return getScrollY();
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return isVertical() ? getWidth() : contentSize + getPaddingLeft() + getPaddingRight();
    }

    @Override
    protected int computeHorizontalScrollExtent() {
        return getWidth();
    }

    @Override
    protected int computeHorizontalScrollOffset() {
        return getScrollX();
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private final List<AdapterDataObserver> observers = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        }

        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            if (observers.contains(observer)) {
                throw new IllegalStateException("Observer " + observer + " is already registered.");
            }
            observers.add(observer);
        }

        public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
            if (!observers.remove(observer)) {
                throw new IllegalStateException("Observer " + observer + " was not registered.");
            }
        }

        public final void notifyDataSetChanged() {
            for (AdapterDataObserver observer : new ArrayList<>(observers)) {
                observer.onChanged();
            }
        }

        public final void notifyItemChanged(int position) {
            for (AdapterDataObserver observer : new ArrayList<>(observers)) {
                observer.onItemRangeChanged(position, 1);
            }
        }

        public final void notifyItemInserted(int position) {
            for (AdapterDataObserver observer : new ArrayList<>(observers)) {
                observer.onItemRangeInserted(position, 1);
            }
        }

        public final void notifyItemRemoved(int position) {
            for (AdapterDataObserver observer : new ArrayList<>(observers)) {
                observer.onItemRangeRemoved(position, 1);
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int itemViewType;
        /** The offsets that the decorations gave this row at the last measure. */
        final Rect insets = new Rect();

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        public final int getItemViewType() {
            return itemViewType;
        }
    }

    /** Orientation, spans and direction that RecyclerView lays the rows out by. */
    public abstract static class LayoutManager {
        int orientation = VERTICAL;
        int spanCount = 1;
        boolean reverseLayout;
        boolean stackFromEnd;
        RecyclerView recyclerView;

        public int getPosition(View view) {
            return recyclerView == null ? NO_POSITION : recyclerView.getChildAdapterPosition(view);
        }
    }

    /**
     * Only getItemOffsets is offered. RecyclerView's ItemDecoration also has onDraw and onDrawOver
     * for painting things such as dividers, so decorations here can only space rows apart.
     */
    public abstract static class ItemDecoration {
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.setEmpty();
        }
    }

    public static class State {
        private final int itemCount;

        State(int itemCount) {
            this.itemCount = itemCount;
        }

        public int getItemCount() {
            return itemCount;
        }
    }

    public abstract static class AdapterDataObserver {
        public void onChanged() {
        }

        public void onItemRangeChanged(int positionStart, int itemCount) {
        }

        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            onItemRangeChanged(positionStart, itemCount);
        }

        public void onItemRangeInserted(int positionStart, int itemCount) {
        }

        public void onItemRangeRemoved(int positionStart, int itemCount) {
        }

        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        }
    }
}
