/*
 * Tests Sidebar. Create moves a component's view into a DrawerLayout added as the last child of
 * the activity's content frame. Beside that view sits a panel with a header image and one list row
 * per title. Show, Hide and IsShow open, close and report the drawer, and before Create they do
 * nothing. Clicking a row raises AfterSelecting with the row's 1-based index, its title and its
 * icon text.
 */
package cn.telralix.Sidebar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import cn.telralix.TestScreen;

import com.google.appinventor.components.runtime.HVArrangement;
import com.google.appinventor.components.runtime.util.YailList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SidebarTest {
    private final TestScreen screen = Robolectric.buildActivity(TestScreen.class).setup().get();
    private final Sidebar sidebar = new Sidebar(screen);

    @Test
    public void createMovesTheComponentIntoADrawerWithHeaderAndRows() {
        HVArrangement content = new HVArrangement(screen, LinearLayout.VERTICAL);
        // The icon strings come back in the event exactly as given.
        sidebar.Create(content, YailList.makeList(new Object[]{"Home", "Charts", "Settings"}),
                YailList.makeList(new Object[]{"&#xe88a;", "&#xe6e1;", "&#xe8b8;"}), "header.png");

        ViewGroup frame = screen.findViewById(android.R.id.content);
        DrawerLayout drawer = (DrawerLayout) frame.getChildAt(frame.getChildCount() - 1);
        // The component's view becomes the drawer's first child, the main area; the panel is the
        // second.
        assertSame(content.getView(), drawer.getChildAt(0));
        LinearLayout panel = (LinearLayout) drawer.getChildAt(1);
        // A drawable is set, so header.png was loaded.
        assertNotNull(((ImageView) panel.getChildAt(0)).getDrawable());
        ListView rows = (ListView) panel.getChildAt(1);
        assertEquals(3, rows.getAdapter().getCount());

        assertFalse(sidebar.IsShow());
        sidebar.Show();
        assertTrue(sidebar.IsShow());
        // Idles the looper so the list lays out its rows before the lookup by id.
        shadowOf(Looper.getMainLooper()).idle();
        // The view with id 101 belongs to the second row, as the event's index 2 and its title
        // Charts show.
        rows.findViewById(101).performClick();
        assertArrayEquals(new Object[]{"AfterSelecting", 2, "Charts", "&#xe6e1;"}, screen.events.get(0));
        sidebar.Hide();
        assertFalse(sidebar.IsShow());
    }

    @Test
    public void showHideAndIsShowBeforeCreateDoNothing() {
        // Before Create there is no drawer, and these calls must not throw.
        sidebar.Show();
        sidebar.Hide();
        assertFalse(sidebar.IsShow());
    }
}
