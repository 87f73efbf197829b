/*
 * Draws ECharts charts in a WebView placed inside an App Inventor arrangement. Init puts a fresh
 * WebView into the arrangement, and each chart method stores a JavaScript call in js and then
 * reloads the themed page through showChart. When the page finishes, the WebViewClient pushes the
 * option globals and runs the stored call. SaveImage asks the page for a PNG data URL, which comes
 * back through the ECHARTS bridge, is written under the app's external files directory and
 * reported by ImageSaved; chart clicks come back the same way as Clicked.
 */
package cn.telralix.ECharts;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.appinventor.components.annotations.DesignerComponent;
import com.google.appinventor.components.annotations.DesignerProperty;
import com.google.appinventor.components.annotations.PropertyCategory;
import com.google.appinventor.components.annotations.SimpleEvent;
import com.google.appinventor.components.annotations.SimpleFunction;
import com.google.appinventor.components.annotations.SimpleObject;
import com.google.appinventor.components.annotations.SimpleProperty;
import com.google.appinventor.components.annotations.UsesAssets;
import com.google.appinventor.components.common.ComponentCategory;
import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.ComponentContainer;
import com.google.appinventor.components.runtime.EventDispatcher;
import com.google.appinventor.components.runtime.HVArrangement;
import com.google.appinventor.components.runtime.util.YailList;

import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

@DesignerComponent(version = 1,
        description = "使用AppInventor2布局进行展示的图表拓展，基于<a href=\"https://echarts.apache.org/\" target=\"_blank\">ECharts</a>强大的js图表库开发，持续提供酷炫实用的图表展示。",
        category = ComponentCategory.EXTENSION,
        helpUrl = "https://docs.example/reference/extensions/ECharts.html",
        iconName = "aiwebres/pie-chart.png", nonVisible = true, versionName = "1.0")
@SimpleObject(external = true)
@UsesAssets(fileNames = "chart.js,dark.html,dark.js,default.html,echarts.min.js,infographic.html,infographic.js,macarons.html,macarons.js,roma.html,roma.js,shine.html,shine.js,vintage.html,vintage.js,echarts-gl.min.js,")
public class ECharts extends AndroidNonvisibleComponent implements Component {
    /**
     * Created only by Init, so Init has to run before the chart methods or SaveImage use it.
     */
    WebView webView;
    Activity activity;
    Context context;
    String imagePath;
    /**
     * The last chart call; showChart reloads the page and onPageFinished replays it, so a theme or
     * option change redraws the same chart.
     */
    private String js = "";
    /**
     * One-based index into themes, kept in 1..7 by ThemeIndex.
     */
    private int theme = 1;
    /**
     * Set by Init; the property setters reload the chart only once this is non-null.
     */
    private HVArrangement layout = null;

    private String[] themes = {"default",
            "dark",
            "macarons",
            "roma",
            "shine",
            "vintage",
            "infographic"};

    private String yAxisMin = "null";
    private boolean valueVisible = true;
    private boolean animation = false;

    public ECharts(ComponentContainer container) {
        super(container.$form());

        activity = container.$context();
        context = container.$context();
    }

    /**
     * Every error is reported with component code 3300; errno -1 comes from GenerateImage and -2
     * from a failed page load.
     */
    protected void formError(String funcName, int errno, String more) {
        form.dispatchErrorOccurredEvent(this, funcName, 3300, errno,
                "ECharts", more);
    }

    @SimpleFunction(description = "图表拓展初始化。参数是布局对象，指示图表显示的位置。")
    public void Init(HVArrangement dest) {
        this.layout = dest;
        ViewGroup holder = (ViewGroup) dest.getView();
        // Anything already in the arrangement is cleared, so it holds only the chart view.
        holder.removeAllViews();
        webView = new WebView(activity);
        // transparentbg is read only here, so TransparentBackground has effect only if set before
        // Init.
        if (transparentbg) {
            webView.setBackgroundColor(Color.TRANSPARENT);
            Drawable bg = webView.getBackground();
            if (bg != null) {
                bg.setAlpha(0x0);
            }
        }
        holder.addView(webView);
    }

    /**
     * Each call loads the page again and registers the bridge again before the load, so its
     * methods are available to the loaded page.
     */
    private void showChart() {
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptEnabled(true);

        // Bridge called from the chart page's JavaScript.
        class JsObject {
            @JavascriptInterface
            public void getDataURL(String base64) {
                String path = asd() + "/" + imagePath;
                // Only the base64 payload after the PNG data-URL prefix is decoded.
                base64 = base64.replace("data:image/png;base64,", "");
                boolean result = GenerateImage(base64, path);
                if (result) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ImageSaved(path);
                        }
                    });
                }
            }

            @JavascriptInterface
            public void clicked(String name, String category, String indicator) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Clicked(name, category, indicator);
                    }
                });
            }
        }

        webView.addJavascriptInterface(new JsObject(), "ECHARTS");
        try {
            // Example: theme 3 loads "macarons.html"; each theme page is a bundled asset listed in
            // @UsesAssets.
            webView.loadUrl(form.getAssetPathForExtension(this, themes[theme - 1] + ".html"));
        } catch (IOException e) {
            formError("showChart", -2, e.getMessage());
        }
    }

    @SimpleFunction(description = "画柱状图。title：标题，文本； legends: 图例，列表； labels: 标签，列表; datas: 数据，二维列表。")
    public void Bar(String title, YailList legends, YailList labels, YailList datas) {
        // JSONObject.quote turns the title into a quoted, escaped JavaScript string, and the lists
        // become JSON array literals in the call.
        js = "bar(" + JSONObject.quote(title) + "," + legends.toJSONString() + "," + labels.toJSONString() + "," + datas.toJSONString() + ");";
        showChart();
    }

    @SimpleFunction(description = "画折线图。title：标题，文本； legends: 图例，列表； labels: 标签，列表; datas: 数据，二维列表；smooth：是否平滑。")
    public void Line(String title, YailList legends, YailList labels, YailList datas, boolean smooth) {
        js = "line(" + JSONObject.quote(title) + "," + legends.toJSONString() + "," + labels.toJSONString() + "," + datas.toJSONString() + "," + smooth + ");";
        showChart();
    }

    @SimpleFunction(description = "画饼图。title：标题，文本； radius：半径，列表，如['33%','60%']-空心饼图，['60%']-实心饼图； data：{value,name}字典列表，例如 [ { value: 484, name: '项目1' },{ value: 300, name: '项目2' } ]")
    public void Pie(String title, YailList radius, YailList data) {
        js = "pie(" + JSONObject.quote(title) + "," + radius.toJSONString() + "," + data.toJSONString() + ");";
        showChart();
    }

    @SimpleFunction(description = "画仪表图。startAngle：起始角度； endAngle：结束角度； min：最小值； max：最大值； value：当前值。")
    public void Gauge(int startAngle, int endAngle, int min, int max, float value) {
        // The numbers are inserted directly as JavaScript literals, so no quoting is needed.
        js = "gauge(" + startAngle + "," + endAngle + "," + min + "," + max + "," + value + ");";
        showChart();
    }

    private void runjs() {
        webView.evaluateJavascript(js, null);
    }

    @SimpleFunction(description = "将图表作为图像保存到 ASD 目录。")
    public void SaveImage(String relativePath) {
        imagePath = relativePath;
        // One leading slash is removed so the path joins cleanly: "/charts/a.png" becomes
        // "charts/a.png" under the asd() directory.
        if (relativePath.startsWith("/")) {
            imagePath = imagePath.substring(1);
        }
        // Only starts the export; the file is written later, when the page calls getDataURL on the
        // bridge.
        webView.evaluateJavascript("getDataURL();", null);
    }

    @SimpleEvent
    public void ImageSaved(String path) {
        EventDispatcher.dispatchEvent(this, "ImageSaved", "file://" + path);
    }

    @SimpleEvent
    public void Clicked(String name, String category, String indicator) {
        EventDispatcher.dispatchEvent(this, "Clicked", name, category, indicator);
    }

    @SimpleProperty(description = "主题设置，数字：1 default, 2 dark, 3 macarons, 4 roma, 5 shine, 6 vintage, 7 infographic")
    public void ThemeIndex(int t) {
        // Out-of-range values are clamped: 0 selects "default" and 9 selects "infographic".
        if (t < 1) t = 1;
        if (t > 7) t = 7;
        this.theme = t;
        if (layout != null) {
            showChart();
        }
    }

    @SimpleProperty(description = "Y轴最小值：一个数字，或 'dataMin' 或 'null'")
    public void YAxisMin(String min) {
        // Stored as raw JavaScript text and inserted unquoted in onPageFinished, so "null" becomes
        // JavaScript null and "5" becomes a number.
        yAxisMin = min;
        if (layout != null) {
            showChart();
        }
    }

    @SimpleProperty(description = "是否显示数字提示。")
    public void ShowValue(boolean show) {
        valueVisible = show;
        if (layout != null) {
            showChart();
        }
    }

    @SimpleProperty(description = "动画是否开启。")
    public void ShowAnimation(boolean show) {
        animation = show;
        if (layout != null) {
            showChart();
        }
    }

    boolean transparentbg = false;

    @DesignerProperty(editorType = "boolean", defaultValue = "False")
    @SimpleProperty(
            description = "背景是否透明，需在Init初始化之前设置。",
            category = PropertyCategory.APPEARANCE, userVisible = false)
    public void TransparentBackground(boolean transparent) {
        transparentbg = transparent;
    }

    /**
     * Decodes standard Base64 and writes the bytes to the given path, returning false on null
     * input and reporting errno -1 for any exception.
     */
    public boolean GenerateImage(String imgStr, String imgFilePath) {
        if (imgStr == null)
            return false;
        // Decode Base64 Image
        java.util.Base64.Decoder decoder = java.util.Base64.getDecoder();
        try {
            // Decode Base64 String to bytes
            byte[] bytes = decoder.decode(imgStr);
            for (int i = 0; i < bytes.length; ++i) {
                if (bytes[i] < 0) {
                    bytes[i] += 256;
                }
            }
            // The stream is closed whether or not the write succeeds.
            try (OutputStream out = new FileOutputStream(imgFilePath)) {
                out.write(bytes); // Write image to local with OutputStream instance
                out.flush();
            }

            return true;
        } catch (Exception e) {
            formError("GenerateImage", -1, e.getMessage());
        }
        return false;
    }

    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            // The globals are set after every page load and before runjs, so each redraw uses the
            // current property values.
            webView.evaluateJavascript("yAxisMin=" + yAxisMin + "; showValue=" + valueVisible + "; animation=" + animation + ";", null);
            runjs();
        }
    };

    /**
     * On Android 10 and later this returns the app's external files directory; on earlier versions
     * it returns an "AppInventor" subfolder of it.
     */
    private String asd() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return context.getExternalFilesDir(null).getPath();
        } else {
            return context.getExternalFilesDir(null).getPath() + "/AppInventor";
        }
    }
}
