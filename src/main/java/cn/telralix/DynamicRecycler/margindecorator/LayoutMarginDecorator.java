/*
 * Adds spacing around each RecyclerView item laid out in spanCount lines. getItemOffsets takes the
 * item's column as its adapter position modulo spanCount, then calculateMargin fills the Rect. The
 * edges across the lines are set by column: the outer columns get full spacing on their outer side
 * and half on their inner side. The edges along the scroll direction are set by whether the item
 * is in the first spanCount items or the last group. horizontal picks which pair of edges plays
 * each role, and inverse swaps full and half spacing at the two ends.
 */
package cn.telralix.DynamicRecycler.margindecorator;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class LayoutMarginDecorator extends RecyclerView.ItemDecoration {

    /**
     * Number of lines across the scroll direction. It is the modulus for the column and the size
     * of the first and last groups.
     */
    private final int spanCount;
    private final int spacing;
    private final boolean horizontal;
    /**
     * When true, the first group gets full spacing on its trailing edge and the last group on its
     * leading edge, instead of the reverse.
     */
    private final boolean inverse;

    public LayoutMarginDecorator(int spanCount, int spacing,boolean isHorizontal,boolean inverse) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.horizontal = isHorizontal;
        this.inverse = inverse;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int index = parent.getChildAdapterPosition(view);
        // With spanCount 3, adapter position 7 lands in column 1.
        int column = index % getSpanCount();
        // In both directions the first items stand on the first line, so the index serves as the
        // row: calculateMargin compares it with the span count and the item count.
        int row =  index;
        calculateMargin(outRect, row, column, state.getItemCount());

    }

    //this method let user can rewrite margin for some specify grid
    void calculateMargin(Rect outRect, int row, int column, int itemCount) {
        if (horizontal) {
            // With a single line, both cross edges get full spacing, since that item is both the
            // first and the last column.
            if (spanCount == 1) {
                outRect.top = spacing;
                outRect.bottom = spacing;
            } else {
                // Item top
                if (column == 0) {
                    outRect.top = spacing;
                    outRect.bottom = spacing / 2;
                } else if (column + 1 == spanCount) {
                    outRect.bottom = spacing;
                    outRect.top = spacing / 2;
                } else {
                    outRect.top = spacing / 2;
                    outRect.bottom = spacing / 2;
                }
            }
            // Along the scroll axis, the first spanCount positions get full spacing on their
            // leading edge (left when horizontal) and half on the other edge.
            if (row < spanCount) {
                outRect.left = inverse ? spacing / 2 : spacing;
                outRect.right = inverse ? spacing : spacing / 2;
            } else if (row - column >= itemCount - spanCount) {
                // row - column is the position of the first item on this item's line, so the whole
                // last line gets the same end spacing.
                outRect.right = inverse ? spacing / 2 : spacing;
                outRect.left = inverse ? spacing : spacing / 2;
            } else {
                outRect.left = spacing / 2;
                outRect.right = spacing / 2;
            }
        } else {
            if (spanCount == 1) {
                outRect.left = spacing;
                outRect.right = spacing;
            } else {
                // Item left
                if (column == 0) {
                    outRect.left = spacing;
                    outRect.right = spacing / 2;
                } else if (column + 1 == spanCount) {
                    outRect.right = spacing;
                    outRect.left = spacing / 2;
                } else {
                    outRect.left = spacing / 2;
                    outRect.right = spacing / 2;
                }
            }
            if (row < spanCount) {
                outRect.top = inverse ? spacing / 2 : spacing;
                outRect.bottom = inverse ? spacing : spacing / 2;
            } else if (row - column >= itemCount - spanCount) {
                // Example: spanCount 3, spacing 10, itemCount 7, position 6 gives column 0 and 6 -
                // 0 >= 4, so left 10, right 5, top 5, bottom 10. Position 4 gives 4 - 1 = 3 < 4,
                // so all four edges are 5.
                outRect.bottom = inverse ? spacing / 2 : spacing;
                outRect.top = inverse ? spacing : spacing / 2;
            } else {
                outRect.bottom = spacing / 2;
                outRect.top = spacing / 2;
            }
        }
    }

    /**
     * getItemOffsets reads the span count through this method.
     */
    public int getSpanCount() {
        return spanCount;
    }
}
