/* Stand-in for androidx's DiffUtil, which no registry reachable here serves: the longest run of
 * matching items (areItemsTheSame) stays, matched items whose contents differ are changed, the rest
 * removed or inserted, and moves are not detected. Only what this project uses. */
package androidx.recyclerview.widget;

import java.util.ArrayList;
import java.util.List;

public class DiffUtil {
    private static final int REMOVE = 0;
    private static final int INSERT = 1;
    private static final int CHANGE = 2;

    public abstract static class Callback {
        public abstract int getOldListSize();

        public abstract int getNewListSize();

        public abstract boolean areItemsTheSame(int oldItemPosition, int newItemPosition);

        public abstract boolean areContentsTheSame(int oldItemPosition, int newItemPosition);
    }

    public static DiffResult calculateDiff(Callback callback) {
        int oldSize = callback.getOldListSize();
        int newSize = callback.getNewListSize();
        boolean[][] same = new boolean[oldSize][newSize];
        // kept[i][j]: how many items of old[i..] and new[j..] can stay, in order.
        int[][] kept = new int[oldSize + 1][newSize + 1];
        for (int i = oldSize - 1; i >= 0; i--) {
            for (int j = newSize - 1; j >= 0; j--) {
                same[i][j] = callback.areItemsTheSame(i, j);
                kept[i][j] = same[i][j] ? kept[i + 1][j + 1] + 1 : Math.max(kept[i + 1][j], kept[i][j + 1]);
            }
        }
        // Walking from the front, the list holds new[0..j) then old[i..), so every update lands at j.
        List<int[]> updates = new ArrayList<>();
        int i = 0;
        int j = 0;
        while (i < oldSize || j < newSize) {
            if (i < oldSize && j < newSize && same[i][j]) {
                if (!callback.areContentsTheSame(i, j)) {
                    updates.add(new int[]{CHANGE, j});
                }
                i++;
                j++;
            } else if (j < newSize && (i == oldSize || kept[i][j + 1] >= kept[i + 1][j])) {
                updates.add(new int[]{INSERT, j++});
            } else {
                updates.add(new int[]{REMOVE, j});
                i++;
            }
        }
        return new DiffResult(updates);
    }

    public static class DiffResult {
        private final List<int[]> updates;

        DiffResult(List<int[]> updates) {
            this.updates = updates;
        }

        public void dispatchUpdatesTo(RecyclerView.Adapter adapter) {
            for (int[] update : updates) {
                if (update[0] == REMOVE) {
                    adapter.notifyItemRemoved(update[1]);
                } else if (update[0] == INSERT) {
                    adapter.notifyItemInserted(update[1]);
                } else {
                    adapter.notifyItemChanged(update[1]);
                }
            }
        }
    }
}
