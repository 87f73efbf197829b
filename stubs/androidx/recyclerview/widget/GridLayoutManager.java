/* Stand-in for androidx's GridLayoutManager, which no registry reachable here serves: spanCount rows
 * to a line; RecyclerView lays the rows out by it. Only what this project uses. */
package androidx.recyclerview.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {
    public GridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        this.spanCount = spanCount;
    }
}
