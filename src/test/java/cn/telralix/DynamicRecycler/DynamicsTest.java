/*
 * Tests the Dynamics component on a fresh xhdpi screen per test, so each dp value is asserted as
 * twice as many pixels. The tests cover GenerateId, a component count that spans the screen, the
 * view state blocks, margins, translation and text shadow, the sizes card-layout children get from
 * App Inventor's length sentinels, and ImportTypeface returning one object per key.
 */
package cn.telralix.DynamicRecycler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.telralix.DynamicRecycler.dynamics.Dynamics;
import cn.telralix.DynamicRecycler.dynamics.TextComponentBase;
import cn.telralix.DynamicRecycler.dynamics.utils.ViewUtils;
import cn.telralix.DynamicRecycler.dynamics.widget.DynamicComponent;
import cn.telralix.TestScreen;

import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.HVArrangement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class DynamicsTest {
    private final TestScreen screen = Robolectric.buildActivity(TestScreen.class).setup().get();
    private final Dynamics dynamics = new Dynamics(screen);
    private final HVArrangement arrangement = new HVArrangement(screen, LinearLayout.VERTICAL);

    @Test
    public void generateIdGivesANewSixCharacterIdEachTime() {
        String first = dynamics.GenerateId();
        String second = dynamics.GenerateId();
        // Each id is six characters drawn from upper case, lower case and digits, and two calls
        // differ.
        assertTrue(first, first.matches("[A-Za-z0-9]{6}"));
        assertTrue(second, second.matches("[A-Za-z0-9]{6}"));
        assertNotEquals(first, second);
    }

    @Test
    public void getComponentsCountCountsTheDynamicComponents() {
        DynamicRecycler recycler = new DynamicRecycler(screen);
        recycler.Create("one", arrangement);
        recycler.Create("two", new HVArrangement(arrangement, LinearLayout.VERTICAL));
        // Both recyclers count, even the one nested inside another arrangement and created by a
        // different component.
        assertEquals(2, dynamics.GetComponentsCount());
    }

    @Test
    public void theStateBlocksSetAndTellTheViewsState() {
        dynamics.SetEnabled(arrangement, false);
        dynamics.SetSelected(arrangement, true);
        dynamics.SetPressed(arrangement, true);
        dynamics.SetActive(arrangement, true);
        assertFalse(dynamics.IsEnabled(arrangement));
        assertTrue(dynamics.IsSelected(arrangement));
        assertTrue(dynamics.IsPressed(arrangement));
        // Each state set above reads back the same way.
        assertTrue(dynamics.IsActive(arrangement));
    }

    @Test
    public void marginsAndLooksAreSetInPixels() {
        dynamics.SetMargin(arrangement, 5);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) arrangement.getView().getLayoutParams();
        // 5 dp becomes 10 px on every side, checked here on left and bottom.
        assertEquals(10, params.leftMargin);
        assertEquals(10, params.bottomMargin);
        dynamics.SetFullMargin(arrangement, 1, 2, 3, 4);
        params = (ViewGroup.MarginLayoutParams) arrangement.getView().getLayoutParams();
        // The four values map to left, top, right and bottom, each doubled: 1, 2, 3, 4 give 2, 4,
        // 6, 8.
        assertEquals("2 4 6 8", params.leftMargin + " " + params.topMargin + " " + params.rightMargin + " " + params.bottomMargin);

        dynamics.SetElevation(arrangement, 3f);
        dynamics.SetOpacity(arrangement, 0.5f);
        dynamics.SetTranslationX(arrangement, 10f, true);
        dynamics.SetTranslationY(arrangement, 7.5f, false);
        // Elevation and opacity are not scaled by density.
        assertEquals(3f, arrangement.getView().getElevation(), 0f);
        assertEquals(0.5f, arrangement.getView().getAlpha(), 0f);
        // Translation is scaled only when asked: 10 with true gives 20 px, while 7.5 with false
        // stays 7.5.
        assertEquals(20f, arrangement.getView().getTranslationX(), 0f);
        assertEquals(7.5f, arrangement.getView().getTranslationY(), 0f);

        DynamicComponent label = new DynamicComponent(arrangement, new TextView(screen), "label");
        dynamics.SetTextShadow(label, 2f, 1f, 1f, 0xFF000000);
        // The shadow radius is applied as given, without scaling.
        assertEquals(2f, ((TextView) label.getView()).getShadowRadius(), 0f);
    }

    @Test
    public void aCardChildWithoutFrameParamsTakesTheSentinelSizes() {
        TextView tall = new TextView(screen);
        TextView wide = new TextView(screen);
        wide.setLayoutParams(new LinearLayout.LayoutParams(10, 10));
        // tall has no layout params and wide has LinearLayout ones; both get frame sizes from the
        // sentinels.
        ViewUtils.setChildHeightForCardLayout(tall, Component.LENGTH_FILL_PARENT, true);
        ViewUtils.setChildWidthForCardLayout(wide, Component.LENGTH_PREFERRED, true);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, tall.getLayoutParams().height);
        // LENGTH_FILL_PARENT becomes MATCH_PARENT and LENGTH_PREFERRED becomes WRAP_CONTENT.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, wide.getLayoutParams().width);
    }

    @Test
    public void importTypefaceLoadsEachKeyOnce() {
        TextComponentBase.ImportedTypeface face = dynamics.ImportTypeface("Roboto-Medium.ttf");
        assertNotNull(face.getImported());
        // A second import of the same key returns the very same object.
        assertSame(face, dynamics.ImportTypeface("Roboto-Medium.ttf"));
    }
}
