/* Stand-in for androidx's StaggeredGridLayoutManager, which no registry reachable here serves:
 * spanCount rows to a line, as in a grid; RecyclerView lays the rows out by it. Only what this
 * project uses. */
package androidx.recyclerview.widget;

public class StaggeredGridLayoutManager extends RecyclerView.LayoutManager {
    public StaggeredGridLayoutManager(int spanCount, int orientation) {
        this.spanCount = spanCount;
        this.orientation = orientation;
    }

    public void setReverseLayout(boolean reverseLayout) {
        this.reverseLayout = reverseLayout;
    }
}
