/* Stand-in for androidx's CardView, which no registry reachable here serves: a FrameLayout whose
 * content padding is its padding; only what this project uses. */
package androidx.cardview.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class CardView extends FrameLayout {
    public CardView(Context context) {
        super(context);
    }

    public int getContentPaddingLeft() {
        return getPaddingLeft();
    }

    public int getContentPaddingTop() {
        return getPaddingTop();
    }

    public int getContentPaddingRight() {
        return getPaddingRight();
    }

    public int getContentPaddingBottom() {
        return getPaddingBottom();
    }
}
