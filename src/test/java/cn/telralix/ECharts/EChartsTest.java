/*
 * Tests the ECharts and ECharts3D components on a Robolectric screen. Init puts a WebView into an
 * arrangement, and each chart call loads a theme page from the assets. The drawing script is only
 * seen once the test fires the page's onPageFinished by hand. Settings set before Init or after a
 * draw call are run at load time in one script ahead of the drawing call. The bridge objects
 * registered under ECHARTS and ECHARTS3D are invoked by reflection, as the page's script would
 * call them, and their effects show up as saved files and as events recorded on TestScreen.
 */
package cn.telralix.ECharts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static cn.telralix.TestScreen.callBridge;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.LinearLayout;

import cn.telralix.TestScreen;

import com.google.appinventor.components.runtime.HVArrangement;
import com.google.appinventor.components.runtime.util.YailList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EChartsTest {
    /**
     * Bytes sent through the bridge as base64 inside a data URL; the saved file must hold exactly
     * these bytes.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10};

    /**
     * setup() creates, starts and resumes a fresh activity for each test, so screen.events starts
     * empty and events.get(0) is this test's first event.
     */
    private final TestScreen screen = Robolectric.buildActivity(TestScreen.class).setup().get();
    /**
     * The arrangement the chart takes over; page() relies on the WebView being its first child.
     */
    private final HVArrangement arrangement = new HVArrangement(screen, LinearLayout.VERTICAL);

    private static YailList list(Object... items) {
        return YailList.makeList(items);
    }

    /**
     * Valid only after Init, which leaves the WebView as the arrangement's only child.
     */
    private ShadowWebView page() {
        return shadowOf((WebView) ((LinearLayout) arrangement.getView()).getChildAt(0));
    }

    /** What the page's script runs once the page has loaded, as the WebView would report it. */
    private String finishLoading() {
        ShadowWebView page = page();
        WebView webView = (WebView) ((LinearLayout) arrangement.getView()).getChildAt(0);
        // Robolectric's WebView does not run pages, so the client's onPageFinished is called with
        // the last loaded URL to make the component send its script. Only the last evaluated
        // script is returned, so earlier scripts from the same load are not visible here.
        page.getWebViewClient().onPageFinished(webView, page.getLastLoadedUrl());
        return page.getLastEvaluatedJavascript();
    }

    @Test
    public void initReplacesTheArrangementsContentWithATransparentWebView() {
        // A child is added first, so the count of one below shows that Init replaced the content
        // rather than appending to it.
        new HVArrangement(arrangement, LinearLayout.VERTICAL);
        ECharts chart = new ECharts(screen);
        // Set before Init; the zero background color asserted below shows the flag took effect on
        // the WebView.
        chart.TransparentBackground(true);
        chart.Init(arrangement);

        LinearLayout holder = (LinearLayout) arrangement.getView();
        assertEquals(1, holder.getChildCount());
        assertTrue(holder.getChildAt(0) instanceof WebView);
        assertEquals(0, page().getBackgroundColor());
    }

    @Test
    public void barLoadsTheThemePageAndDrawsWhenItHasLoaded() {
        ECharts chart = new ECharts(screen);
        chart.Init(arrangement);
        // The title holds quotes to check escaping: each " becomes \" inside the JavaScript
        // string, and nested lists become nested JSON arrays, e.g. [[5,20],[10,26]].
        chart.Bar("Sales \"Q\"", list("2024", "2025"), list("Q1", "Q2"), list(list(5, 20), list(10, 26)));

        assertEquals("file:///android_asset/default.html", page().getLastLoadedUrl());
        assertEquals("bar(\"Sales \\\"Q\\\"\",[\"2024\",\"2025\"],[\"Q1\",\"Q2\"],[[5,20],[10,26]]);", finishLoading());

        // The trailing boolean reaches the script as a bare true.
        chart.Line("Trend", list("A"), list("Mon", "Tue"), list(list(1, 3)), true);
        assertEquals("line(\"Trend\",[\"A\"],[\"Mon\",\"Tue\"],[[1,3]],true);", finishLoading());

        // The theme index picks the asset page and reloads it at once: 2 gives dark.html, 0 gives
        // default.html and 9 gives infographic.html.
        chart.ThemeIndex(2);
        assertEquals("file:///android_asset/dark.html", page().getLastLoadedUrl());
        chart.ThemeIndex(0);
        assertEquals("file:///android_asset/default.html", page().getLastLoadedUrl());
        chart.ThemeIndex(9);
        assertEquals("file:///android_asset/infographic.html", page().getLastLoadedUrl());
    }

    /** A WebView that keeps every script run in it. */
    private static class RecordingWebView extends WebView {
        /**
         * Scripts in call order; the callback is dropped, so no result goes back to the component.
         */
        final List<String> scripts = new ArrayList<>();

        RecordingWebView(Context context) {
            super(context);
        }

        /**
         * Overridden so that every script is kept, not only the last one as with ShadowWebView.
         */
        @Override
        public void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
        }
    }

    @Test
    public void theSettingsAreSetBeforeTheChartIsDrawn() {
        ECharts chart = new ECharts(screen);
        // Blocks may set them before Init.
        chart.YAxisMin("dataMin");
        chart.ShowValue(false);
        chart.Init(arrangement);
        RecordingWebView page = new RecordingWebView(screen);
        // Replaces the view the component evaluates scripts through; the load finish below is
        // fired on this view through the component's own client.
        chart.webView = page;
        // LinkedHashMap keeps insertion order, so the JSON is expected with value before name.
        Map<String, Object> slice = new LinkedHashMap<>();
        slice.put("value", 484);
        slice.put("name", "A");
        chart.Pie("Share", list("40%", "70%"), list(slice));
        // Set after the draw call, yet it is still applied in the settings script ahead of pie
        // below.
        chart.ShowAnimation(true);

        chart.webViewClient.onPageFinished(page, "file:///android_asset/default.html");
        // Settings are joined into one script as name=value; pairs in the order they were set,
        // with dataMin unquoted.
        assertEquals(Arrays.asList("yAxisMin=dataMin; showValue=false; animation=true;",
                "pie(\"Share\",[\"40%\",\"70%\"],[{\"value\":484,\"name\":\"A\"}]);"), page.scripts);
    }

    @Test
    public void theBridgeSavesTheImageAndReportsClicks() throws Exception {
        ECharts chart = new ECharts(screen);
        chart.Init(arrangement);
        // The float 42.5f prints as 42.5 and the negative angle keeps its sign.
        chart.Gauge(225, -45, 0, 100, 42.5f);
        assertEquals("gauge(225,-45,0,100,42.5);", finishLoading());

        // SaveImage only asks the page for its data URL; the file is written when the page answers
        // through the bridge's getDataURL.
        chart.SaveImage("/chart.png");
        assertEquals("getDataURL();", page().getLastEvaluatedJavascript());
        Object bridge = page().getJavascriptInterface("ECHARTS");
        callBridge(bridge, "getDataURL", "data:image/png;base64," + Base64.getEncoder().encodeToString(PNG));
        // Even the leading slash in "/chart.png" lands in the app's external files folder.
        File saved = new File(screen.getExternalFilesDir(null), "chart.png");
        assertArrayEquals(PNG, Files.readAllBytes(saved.toPath()));
        assertArrayEquals(new Object[]{"ImageSaved", "file://" + saved.getPath()}, screen.events.get(0));

        // The three strings are passed on unchanged as the Clicked event's arguments.
        callBridge(bridge, "clicked", "2024", "Q1", "5");
        assertArrayEquals(new Object[]{"Clicked", "2024", "Q1", "5"}, screen.events.get(1));

        // The folder does not exist, so the write fails and ErrorOccurred is raised; element 4
        // holds the message with error number -1.
        chart.SaveImage("no/such/folder/chart.png");
        callBridge(bridge, "getDataURL", "data:image/png;base64," + Base64.getEncoder().encodeToString(PNG));
        assertEquals("ErrorOccurred", screen.events.get(2)[0]);
        assertTrue((String) screen.events.get(2)[4], ((String) screen.events.get(2)[4]).startsWith("Error -1 in extension ECharts:"));
    }

    @Test
    public void surfacesAreDrawnThroughTheEcharts3dBridge() throws Exception {
        // ECharts3D registers its bridge under its own name, ECHARTS3D.
        ECharts3D chart = new ECharts3D(screen);
        chart.ShowValue(false);
        chart.Init(arrangement);
        chart.SimpleSurface("Surface", list(list(0, 0, 1), list(1, 0, 2)));
        // A surface from points passes null for the equation; this output has a space before that
        // null.
        assertEquals("simple_surface(\"Surface\",[[0,0,1],[1,0,2]], null);", finishLoading());
        chart.SimpleSurfaceWithEquation("Wave", "{\"x\":{\"min\":-3,\"max\":3,\"step\":0.1},\"y\":{\"min\":-3,\"max\":3,\"step\":0.1},\"z\":\"Math.sin(x * y)\"}");
        // With an equation the points slot is null and the JSON spec is spliced in verbatim, not
        // as a quoted string.
        assertEquals("simple_surface(\"Wave\",null,{\"x\":{\"min\":-3,\"max\":3,\"step\":0.1},\"y\":{\"min\":-3,\"max\":3,\"step\":0.1},\"z\":\"Math.sin(x * y)\"});", finishLoading());

        chart.SaveImage("surface.png");
        Object bridge = page().getJavascriptInterface("ECHARTS3D");
        callBridge(bridge, "getDataURL", "data:image/png;base64," + Base64.getEncoder().encodeToString(PNG));
        File saved = new File(screen.getExternalFilesDir(null), "surface.png");
        assertArrayEquals(PNG, Files.readAllBytes(saved.toPath()));
        callBridge(bridge, "clicked", "0", "0", "1");
        // Index 1, because index 0 holds the ImageSaved event from the save above.
        assertArrayEquals(new Object[]{"Clicked", "0", "0", "1"}, screen.events.get(1));
    }
}
