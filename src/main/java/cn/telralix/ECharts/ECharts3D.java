/*
 * Shows a 3D ECharts surface in a WebView placed inside an arrangement, and sends image data and
 * click events back to the app. Init puts the WebView in the layout. SimpleSurface or
 * SimpleSurfaceWithEquation then stores a JavaScript call in js and reloads the themed HTML asset
 * through showChart. Once the page has loaded, onPageFinished sets the display globals and runs
 * that stored call. The property setters reload the page only after Init has run. SaveImage asks
 * the page for a PNG data URL, which comes back through the JavaScript bridge and is written under
 * the app's external files directory.
 */
package cn.telralix.ECharts;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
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
import java.util.Base64;

//支持 ECharts 3D 图表
@DesignerComponent(version = 1,
        versionName = "1.0",
        description = "使用AppInventor2布局进行展示的图表拓展，基于<a href=\"https://echarts.apache.org/\" target=\"_blank\">ECharts</a>强大的js图表库开发，持续提供酷炫实用的3D图表展示。",
        category = ComponentCategory.EXTENSION,
        nonVisible = true,
        iconName = "aiwebres/pie3d-chart.png",
        helpUrl = "https://www.extensions.example/reference/extensions/ECharts.html#ECharts3D")
@SimpleObject(external = true)
public class ECharts3D extends AndroidNonvisibleComponent implements Component {
    private static final String LOG_TAG = "ECharts3D";
    Activity activity;
    Context context;
    WebView webView;
    /**
     * Holds the last chart call. It runs again on every page load, so a property change redraws
     * the same chart with the new settings.
     */
    private String js = "";
    /**
     * A 1-based index into themes. ThemeIndex keeps it in 1..7, so themes[theme - 1] always stays
     * in range.
     */
    private int theme = 1;
    private HVArrangement layout = null;
    /**
     * Each name selects the asset "<name>.html", so theme 2 loads "dark.html".
     */
    private String[] themes = new String[]{"default", "dark", "macarons", "roma", "shine", "vintage", "infographic"};
    /**
     * Pasted unquoted into JavaScript source in onPageFinished, so it must read as a script
     * expression, for example a number or null.
     */
    private String yAxisMin = "null";
    private boolean valueVisible = true;
    private boolean animation = false;
    /**
     * Set by SaveImage and read later on the bridge callback, once the page returns the image.
     */
    String imagePath;
    /**
     * Read only in Init, so it has to be set before Init is called.
     */
    boolean transparentbg = false;

    public ECharts3D(ComponentContainer container) {
        super(container.$form());
        this.activity = container.$context();
        this.context = container.$context();
        Log.d(LOG_TAG, "ECharts3D extension Created");
    }

    protected void formError(String functionName, int errorNumber, String message) {
        form.dispatchErrorOccurredEvent(this, functionName, 3300, errorNumber, "ECharts3D", message);
    }

    @SimpleFunction(description = "layout: where the chart to be shown")
    public void Init(final HVArrangement layout) {
        // Clearing the arrangement first means a repeat Init replaces the old WebView instead of
        // adding a second one.
        this.layout = layout;
        ViewGroup layView = (ViewGroup) layout.getView();
        layView.removeAllViews();
        webView = new WebView(activity);
        // Transparency is applied only while the WebView is being created, so a later change needs
        // another Init.
        if (transparentbg) {
            webView.setBackgroundColor(Color.TRANSPARENT);
            Drawable drawable = webView.getBackground();
            if (drawable != null) {
                drawable.setAlpha(0);
            }
        }
        layView.addView(webView);
    }

    /**
     * Every call re-registers the client and the bridge and reloads the page, and the chart
     * appears only once onPageFinished runs js. The WebView from Init must already exist.
     */
    private void showChart() {
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // The page calls these methods off the UI thread, so each app event is posted to the UI
        // thread through runOnUiThread.
        class JsObject {
            @JavascriptInterface
            public void getDataURL(String data) {
                // For example, imagePath "chart.png" becomes "<external files dir>/chart.png".
                // SaveImage has already removed any leading slash.
                final String path = asd() + "/" + imagePath;
                // Removing the data URL prefix leaves bare base64. If the prefix differs, decoding
                // fails and GenerateImage reports the error.
                final String imagestr = data.replace("data:image/png;base64,", "");
                // ImageSaved fires only after a successful write, and failures are reported inside
                // GenerateImage.
                boolean generated = GenerateImage(imagestr, path);
                if (generated) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ImageSaved(path);
                        }
                    });
                }
            }

            @JavascriptInterface
            public void clicked(String dataX, String dataY, String value) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Clicked(dataX, dataY, value);
                    }
                });
            }

        }

        // The page script reaches getDataURL and clicked through a global object with this name.
        webView.addJavascriptInterface(new JsObject(), "ECHARTS3D");


        try {
            // For example, theme 3 loads "macarons.html". If the asset path fails, error -2 is
            // raised and nothing is loaded.
            webView.loadUrl(this.form.getAssetPathForExtension(this, themes[theme - 1] + ".html"));
        } catch (IOException e) {
            formError("showChart", -2, e.getMessage());
        }
    }

    private void runjs() {
        webView.evaluateJavascript(js, null);
    }

    @SimpleFunction(description = "根据数据点画3D曲面·简单曲面。第一个参数：标题。第二个参数：[x,y,z]三元素列表的列表，例如 [ [-5, -5, 0.5], [-4, -5, 0.6], ... ]")
    public void SimpleSurface(String title, YailList data) {
        // JSONObject.quote escapes quotes and backslashes in the title. The null third argument
        // marks the data form of the call.
        js = "simple_surface(" + JSONObject.quote(title) + "," + data.toJSONString() + ", null);";
        showChart();
    }

    @SimpleFunction(description = "根据坐标方程式画3D曲面·简单曲面。第一个参数：标题。第二个参数：坐标方程式JSON字符串，详见帮助文档。")
    public void SimpleSurfaceWithEquation(String title, String equationJsonStr) {
        // The equation text goes in raw, so it must be a valid script literal. The null second
        // argument means there are no data points.
        js = "simple_surface(" + JSONObject.quote(title) + ",null," + equationJsonStr + ");";
        showChart();
    }

    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(LOG_TAG, "onPageFinished");
            // These globals are set before runjs so the chart call sees the current settings. With
            // the defaults this runs "yAxisMin=null; showValue=true; animation=false;".
            webView.evaluateJavascript("yAxisMin=" + yAxisMin + "; showValue=" + valueVisible + "; animation=" + animation + ";", null);
            runjs();
        }
    };

    @SimpleFunction(description = "将图表作为图像保存到 ASD 目录。")
    public void SaveImage(String imageName) {
        // A leading slash is dropped, so "/a.png" becomes "a.png" and is joined to the directory
        // with a single slash.
        this.imagePath = imageName;
        if (this.imagePath.startsWith("/")) {
            this.imagePath = this.imagePath.substring(1);
        }
        Log.d(LOG_TAG, "SaveImage filename:" + imageName);
        // The save is asynchronous. The page answers through the bridge's getDataURL, which writes
        // the file and fires ImageSaved.
        webView.evaluateJavascript("getDataURL();", null);
    }

    @SimpleEvent
    public void ImageSaved(String imagePath) {
        EventDispatcher.dispatchEvent(this, "ImageSaved", "file://" + imagePath);
    }

    @SimpleEvent
    public void Clicked(String legend, String label, String value) {
        EventDispatcher.dispatchEvent(this, "Clicked", legend, label, value);
    }

    //int 数字：1 default, 2 dark, 3 macarons, 4 roma, 5 shine, 6 vintage, 7 infographic
    @SimpleProperty(description = "主题设置，数字：1 default, 2 dark, 3 macarons, 4 roma, 5 shine, 6 vintage, 7 infographic")
    public void ThemeIndex(int index) {
        // Out-of-range indexes are clamped rather than rejected: 0 becomes 1 and 9 becomes 7.
        if (index < 1) {
            index = 1;
        }
        if (index > 7) {
            index = 7;
        }
        theme = index;
        // layout is set only by Init, so before Init the index is just stored for the first chart.
        if (layout != null) {
            showChart();
        }
    }

    @SimpleProperty(description = "Y轴最小值：一个数字，或 'dataMin' 或 'null'")
    public void YAxisMin(String min) {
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

    @DesignerProperty(editorType = "boolean", defaultValue = "False")
    @SimpleProperty(description = "背景是否透明，需在Init初始化之前设置。", category = PropertyCategory.APPEARANCE, userVisible = false)
    public void TransparentBackground(boolean isTransparent) {
        transparentbg = isTransparent;
    }

    //imgStr 图片字符串
    public boolean GenerateImage(String imgStr, String imgFilePath) {// 对字节数组字符串进行Base64解码并生成图片
        // A null input returns false without raising an error event.
        if (imgStr == null) // 图像数据为空
            return false;
        // java.util.Base64 is available from Android API 26.
        Base64.Decoder decoder = Base64.getDecoder();
        try {
            // Base64解码
            byte[] bytes = decoder.decode(imgStr);
            for (int i = 0; i < bytes.length; ++i) {
                if (bytes[i] < 0) {
                    bytes[i] += 256;
                }
            }
            // 写入图片文件
            // The stream is closed whether or not the write succeeds.
            try (OutputStream out = new FileOutputStream(imgFilePath)) {
                out.write(bytes);
                out.flush();
            }
            return true;
        } catch (Exception e) {
            formError("GenerateImage", -1, e.getMessage());
            return false;
        }
    }

    /**
     * Returns the app-specific external files directory. Below Android 10 it adds an
     * "/AppInventor" subfolder.
     */
    private String asd() {
        String realpath = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            realpath = context.getExternalFilesDir(null).getPath();
        } else {
            realpath = context.getExternalFilesDir(null).getPath() + "/AppInventor";
        }
        return realpath;

    }
}
