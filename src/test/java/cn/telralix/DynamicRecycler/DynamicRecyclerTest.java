/*
 * Tests DynamicRecycler on a compiled screen whose procedures are (symbol thunk) pairs in
 * global$Mnvars$Mnto$Mncreate. Those procedures call back into this class's static made, bound and
 * scrolled methods, which record into static lists that create clears before each test. Every test
 * starts with "list" created, its view cached, and makeRow and bindRow set as provider and editor.
 * The xhdpi qualifier gives density 2, so sizes given in dp are asserted as twice as many pixels.
 */
package cn.telralix.DynamicRecycler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import cn.telralix.DynamicRecycler.view.ProcedureRecycler;
import cn.telralix.DynamicRecycler.widget.LayoutContainer;
import cn.telralix.TestScreen;

import com.google.appinventor.components.runtime.AndroidViewComponent;
import com.google.appinventor.components.runtime.HVArrangement;
import com.google.appinventor.components.runtime.util.YailList;

import gnu.lists.LList;
import gnu.lists.Pair;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** DynamicRecycler in a compiled screen, whose procedures stand in its global$Mnvars$Mnto$Mncreate. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class DynamicRecyclerTest {
    /**
     * Scheme calls the static methods below as this class name followed by :method.
     */
    static final String PROCEDURES = "cn.telralix.DynamicRecycler.DynamicRecyclerTest";
    /**
     * Static because Scheme reaches them through static methods; create clears them so no test
     * sees another's records.
     */
    static final List<AndroidViewComponent> made = new ArrayList<>();
    static final List<Object> bound = new ArrayList<>();
    static final List<Object> scrolls = new ArrayList<>();

    /** A compiled screen: each procedure is a (symbol thunk) pair, the thunk giving the procedure. */
    public static class Screen extends TestScreen {
        /**
         * makeRow makes a 100 by 40 row and records it; bindRow records position and view type;
         * rowType answers 1 for position 2 and 0 otherwise; sameKey compares first characters,
         * sameText whole strings; onState records the scroll state and onScroll only y.
         */
        public final LList global$Mnvars$Mnto$Mncreate = (LList) scheme("(list"
                + " (list 'p$makeRow (lambda () (lambda (id root viewType)"
                + "   (let ((row (com.google.appinventor.components.runtime.HVArrangement root 0)))"
                + "     (row:Width 100) (row:Height 40) (" + PROCEDURES + ":made row)))))"
                + " (list 'p$bindRow (lambda () (lambda (id position root viewType)"
                + "   (" + PROCEDURES + ":bound position viewType))))"
                + " (list 'p$rowType (lambda () (lambda (id position) (if (= position 2) 1 0))))"
                + " (list 'p$sameKey (lambda () (lambda (id a b) (equal? (string-ref a 0) (string-ref b 0)))))"
                + " (list 'p$sameText (lambda () (lambda (id a b) (equal? a b))))"
                + " (list 'p$onState (lambda () (lambda (id state) (" + PROCEDURES + ":scrolled id state))))"
                + " (list 'p$onScroll (lambda () (lambda (id x y) (" + PROCEDURES + ":scrolled id y)))))");
    }

    static Object scheme(String expression) {
        try {
            return kawa.standard.Scheme.getInstance().eval(expression);
        } catch (Throwable e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returning the row makes it the value of makeRow, which is the provider's answer.
     */
    public static AndroidViewComponent made(AndroidViewComponent row) {
        made.add(row);
        return row;
    }

    public static void bound(Object position, Object viewType) {
        // E.g. position 2 with view type 1 is recorded as "2:1".
        bound.add(position + ":" + viewType);
    }

    public static void scrolled(Object id, Object value) {
        // id is the recycler's id, so records read like "list:80".
        scrolls.add(id + ":" + value);
    }

    private final Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
    private final HVArrangement arrangement = new HVArrangement(screen, LinearLayout.VERTICAL);
    private final DynamicRecycler recycler = new DynamicRecycler(screen);
    private ProcedureRecycler view;

    @Before
    public void create() throws Exception {
        made.clear();
        bound.clear();
        scrolls.clear();
        recycler.Create("list", arrangement);
        // The view is cached once here; every later assertion reads this same ProcedureRecycler.
        view = (ProcedureRecycler) recycler.GetLastComponent().getView();
        recycler.SetViewProvider("list", "makeRow");
        recycler.SetViewEditor("list", "bindRow");
    }

    private static YailList list(Object... items) {
        return YailList.makeList(items);
    }

    private void layOut() {
        // Runs pending main-looper work, including layout passes, before positions are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theComponentBlocksActOnTheComponentInUse() {
        recycler.Create("other", arrangement);
        // Creating "other" came after "list", so the property blocks below are pointed back at
        // "list"; "other" staying visible shows they did not reach it.
        recycler.UseComponentWithId("list");
        recycler.BackgroundColor(0xFF00FF00);
        recycler.Padding(3);
        recycler.Alpha(0.5f);
        recycler.Width(50);
        recycler.Visible(false);
        assertEquals("list", recycler.GetId(recycler.GetComponentById("list")));
        assertEquals(0xFF00FF00, ((android.graphics.drawable.ColorDrawable) view.getBackground()).getColor());
        // Padding 3 dp is 6 px at density 2, just as Width 50 below becomes 100 px.
        assertEquals(6, view.getPaddingLeft());
        assertEquals(0.5f, view.getAlpha(), 0f);
        assertEquals(100, view.getLayoutParams().width);
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(View.VISIBLE, recycler.GetComponentById("other").getView().getVisibility());
    }

    @Test
    public void buildMakesOneRowPerItemThroughTheScreensProcedures() throws Throwable {
        recycler.SetLayoutManager("list", recycler.CreateLinearManager(true, false, false, 0));
        recycler.SetViewTypeProvider("list", "rowType");
        recycler.Build("list", list("a", "b", "c"));

        assertEquals(3, view.getChildCount());
        assertEquals(3, made.size());
        // Positions are one-based, and only position 2 gets view type 1 from rowType.
        assertEquals(Arrays.asList("1:0", "2:1", "3:0"), bound);
    }

    @Test
    public void updateDataAndTheNotifyBlocksKeepTheRowsInStep() throws Throwable {
        recycler.SetLayoutManager("list", recycler.CreateLinearManager(true, false, false, 0));
        YailList items = list("a", "b", "c");
        recycler.Build("list", items);
        bound.clear();
        recycler.NotifyItemChanged("list", 2);
        // Only the changed row is bound again.
        assertEquals(Arrays.asList("2:0"), bound);

        ((Pair) items.lastPair()).setCdr(LList.list1("d"));
        recycler.NotifyItemInserted("list", 4);
        assertEquals(4, view.getChildCount());
        ((Pair) items.lastPair()).setCdr(LList.Empty);
        recycler.NotifyItemRemoved("list", 4);
        assertEquals(3, view.getChildCount());

        bound.clear();
        // UpdateData swaps in a new list and binds each of its rows from position 1.
        recycler.UpdateData("list", list("x", "y"));
        assertEquals(2, view.getChildCount());
        assertEquals(Arrays.asList("1:0", "2:0"), bound);
        recycler.NotifyDataSetChanged("list");
        assertEquals(2, view.getChildCount());
    }

    @Test
    public void withDiffUtilUpdateDataChangesOnlyTheRowsThatDiffer() throws Throwable {
        recycler.SetLayoutManager("list", recycler.CreateLinearManager(true, false, false, 0));
        recycler.UseDiffUtil("list", true);
        recycler.SetItemComparator("list", "sameKey");
        recycler.SetContentComparator("list", "sameText");
        recycler.Build("list", list("a1", "b1", "c1"));
        bound.clear();

        // a1 matches by key and text, so it is not rebound; b2 shares b1's key but not its text
        // and d1 matches nothing, so only rows 2 and 3 are bound.
        recycler.UpdateData("list", list("a1", "b2", "d1"));
        assertEquals(3, view.getChildCount());
        assertEquals(Arrays.asList("2:0", "3:0"), bound);

        // With DiffUtil on, the per-item notify blocks and NotifyDataSetChanged are refused.
        assertEquals("DynamicRecycler list: NotifyItemChanged cannot be used if DiffUtil is enabled."
                        + "\nINFO: Only NotifyDataSetChanged or UpdateData methods are allowed.",
                assertThrows(RuntimeException.class, () -> recycler.NotifyItemChanged("list", 1)).getMessage());
        assertEquals("NotifyDataSetChanged cannot be used in conjunction with DiffUtil, use UpdateData instead",
                assertThrows(RuntimeException.class, () -> recycler.NotifyDataSetChanged("list")).getMessage());
    }

    @Test
    public void notifyBeforeBuildIsRefused() {
        // Notifying before Build is refused.
        assertEquals("DynamicRecycler list: NotifyDataSetChanged error, Recycler was not build yet.",
                assertThrows(RuntimeException.class, () -> recycler.NotifyDataSetChanged("list")).getMessage());
    }

    @Test
    public void theEmptyComponentShowsWhileTheListIsEmpty() throws Throwable {
        HVArrangement empty = new HVArrangement(screen, LinearLayout.VERTICAL);
        recycler.SetLayoutManager("list", recycler.CreateLinearManager(true, false, false, 0));
        recycler.SetEmptyComponent("list", empty);
        // An empty list shows the empty component and hides the recycler.
        recycler.Build("list", list());
        assertEquals(View.VISIBLE, empty.getView().getVisibility());
        assertEquals(View.GONE, view.getVisibility());

        recycler.UpdateData("list", list("a"));
        assertEquals(View.GONE, empty.getView().getVisibility());
        assertEquals(View.VISIBLE, view.getVisibility());

        HVArrangement other = new HVArrangement(screen, LinearLayout.VERTICAL);
        // A replacement empty component takes over on the next UpdateData that leaves the list
        // empty.
        recycler.SetEmptyComponent("list", other);
        recycler.UpdateData("list", list());
        assertEquals(View.VISIBLE, other.getView().getVisibility());
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void aRowTakesItsPercentagesOfTheScreen() throws Throwable {
        recycler.SetLayoutManager("list", recycler.CreateLinearManager(true, false, false, 0));
        recycler.Build("list", list("a"));
        // The row's parent is the container the recycler wraps each row in; fromView yields it as
        // a component so the percentage blocks can target it.
        AndroidViewComponent row = LayoutContainer.fromView((View) made.get(0).getView().getParent());
        recycler.UseComponent(row);
        recycler.WidthPercent(50);
        recycler.HeightPercent(10);
        // Density 2: the percentage of the screen's dp size, in pixels.
        assertEquals(screen.Width() / 2 * 2, row.getView().getLayoutParams().width);
        // E.g. a screen 600 dp high gives 600 / 10 = 60 dp, or 120 px.
        assertEquals(screen.Height() / 10 * 2, row.getView().getLayoutParams().height);
    }

    @Test
    public void getComponentPositionFindsTheRowOfAComponent() throws Throwable {
        recycler.SetLayoutManager("list", recycler.CreateLinearManager(true, false, false, 0));
        recycler.Build("list", list("a", "b", "c"));
        HVArrangement inner = new HVArrangement((HVArrangement) made.get(1), LinearLayout.VERTICAL);
        // A component nested inside the second made row reports position 2; one outside every row
        // is refused.
        assertEquals(2, recycler.GetComponentPosition("list", inner));
        assertEquals("DynamicRecycler list: 'GetComponentPosition' Component not found.",
                assertThrows(RuntimeException.class, () -> recycler.GetComponentPosition("list", arrangement)).getMessage());
    }

    private int[] tops() {
        // Interleaved pairs: each row's left at an even index and its top at the following odd
        // one.
        int[] tops = new int[view.getChildCount() * 2];
        for (int i = 0; i < view.getChildCount(); i++) {
            tops[2 * i] = view.getChildAt(i).getLeft();
            tops[2 * i + 1] = view.getChildAt(i).getTop();
        }
        return tops;
    }

    @Test
    public void theLayoutManagersLayTheRowsOutAsAsked() throws Throwable {
        // Build comes first, then each SetLayoutManager lays the same three rows out again.
        recycler.Build("list", list("a", "b", "c"));
        // 40dp rows at density 2 are 80px; the 4dp divider gives 8px outside and 4px between rows.
        recycler.SetLayoutManager("list", recycler.CreateLinearManager(true, false, true, 4));
        layOut();
        assertEquals(1, view.getItemDecorationCount());
        // The second row's top is 8 + 80 + 4 + 4 = 96 and the third's 8 + 2 * 88 = 184.
        assertEquals(Arrays.toString(new int[]{8, 8, 8, 8 + 80 + 4 + 4, 8, 8 + 2 * (80 + 8)}), Arrays.toString(tops()));

        recycler.SetLayoutManager("list", recycler.CreateLinearManager(true, true, false, 4));
        layOut();
        assertEquals(0, view.getItemDecorationCount());
        // Reversed with no divider: the first item sits lowest at 160, then 80, then 0, and size 4
        // adds no decoration.
        assertEquals(Arrays.toString(new int[]{0, 160, 0, 80, 0, 0}), Arrays.toString(tops()));

        recycler.SetLayoutManager("list", recycler.CreateLinearManager(false, false, false, 0));
        layOut();
        // Horizontal: rows of 100 dp, 200 px, start at 0, 200 and 400.
        assertEquals(Arrays.toString(new int[]{0, 0, 200, 0, 400, 0}), Arrays.toString(tops()));

        // 100dp wide rows, with the outer 8px at the left of the first row and the right of the last.
        recycler.SetLayoutManager("list", recycler.CreateLinearManager(false, false, true, 4));
        layOut();
        assertEquals(Arrays.toString(new int[]{8, 8, 8 + 200 + 4 + 4, 8, 8 + 2 * (200 + 8), 8}), Arrays.toString(tops()));

        recycler.SetLayoutManager("list", recycler.CreateGridManager(2, true, true, 2));
        layOut();
        // Two columns with a 2 dp divider: 4 px outside, and the third row starts a new line at 4
        // + 80 + 2 + 2 = 88.
        assertEquals(Arrays.toString(new int[]{4, 4, view.getWidth() / 2 + 2, 4, 4, 4 + 80 + 2 + 2}), Arrays.toString(tops()));

        recycler.SetLayoutManager("list", recycler.CreateStaggeredGridManager(2, false, false, 0));
        layOut();
        // Horizontal staggered grid with two spans: the first two items share the first column at
        // tops 0 and half the height, the third starts the next at 200.
        assertEquals(Arrays.toString(new int[]{0, 0, 0, view.getHeight() / 2, 200, 0}), Arrays.toString(tops()));
    }

    @Test
    public void scrollingReachesTheListenersWithTheRecyclersId() throws Throwable {
        recycler.SetLayoutManager("list", recycler.CreateLinearManager(true, false, false, 0));
        recycler.SetScrollStateListener("list", "onState");
        recycler.SetScrollChangedListener("list", "onScroll");
        recycler.Build("list", list("a", "b", "c", "d", "e"));
        // 100 dp is 200 px, less than the 400 px of five 80 px rows, so only downward scrolling is
        // possible.
        recycler.Height(100);
        layOut();
        assertTrue(recycler.CanScrollVertically("list", recycler.Bottom()));
        assertFalse(recycler.CanScrollVertically("list", recycler.Top()));
        assertFalse(recycler.CanScrollHorizontally("list", recycler.Right()));

        recycler.ScrollTo("list", 2);
        recycler.SmoothScrollTo("list", 1);
        // ScrollTo 2 reports dy 80, one row; the smooth scroll back to 1 reports state 2, dy -80,
        // then state 0, each tagged "list".
        assertEquals(Arrays.asList("list:80", "list:2", "list:-80", "list:0"), scrolls);
    }
}
