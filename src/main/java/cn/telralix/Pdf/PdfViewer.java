/*
 * Shows a PDF inside an HVArrangement by placing there a WebView that loads a bundled pdf.js page,
 * index.html. LoadPDF must run first: it resolves the path into pdfFullPath, builds and configures
 * the WebView, and loads the page. When the page finishes, the shared WebViewClient calls the
 * page's loadPdf with that file URL. The page reports back through the script object PdfViewer,
 * whose callbacks become the PdfLoaded, Scrolled and OnError events. Preview and Goto send more
 * script to the same WebView, and onDestroy releases it.
 */
package cn.telralix.Pdf;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.appinventor.components.annotations.DesignerComponent;
import com.google.appinventor.components.annotations.SimpleEvent;
import com.google.appinventor.components.annotations.SimpleFunction;
import com.google.appinventor.components.annotations.SimpleObject;
import com.google.appinventor.components.annotations.UsesAssets;
import com.google.appinventor.components.annotations.UsesPermissions;
import com.google.appinventor.components.common.ComponentCategory;
import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.ComponentContainer;
import com.google.appinventor.components.runtime.EventDispatcher;
import com.google.appinventor.components.runtime.HVArrangement;
import com.google.appinventor.components.runtime.OnDestroyListener;
import com.google.appinventor.components.runtime.ReplForm;
import com.google.appinventor.components.runtime.util.FileUtil;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * @description: PDF预览拓展，采用 pdf.js 库，原生预览pdf文件。
 **/

@DesignerComponent(
        version = 1,
        versionName = "1.0",
        category = ComponentCategory.EXTENSION,
        description = "PDF预览拓展，采用 pdf.js 库，原生预览pdf文件。",
        helpUrl = "https://www.extdocs.example/reference/extensions/Pdf.html",
        nonVisible = true,
        iconName = "aiwebres/icon.png")

@UsesPermissions(permissionNames = "android.permission.READ_EXTERNAL_STORAGE")
@UsesAssets(fileNames = "index.html, index.js, pdf.min.js, pdf.worker.min.js")
@SimpleObject(external = true)
public class PdfViewer extends AndroidNonvisibleComponent implements Component, OnDestroyListener {
    private String permission = "android.permission.READ_EXTERNAL_STORAGE";
    private Context context;
    private Activity activity;
    /**
     * Holds the arrangement's view that contains the WebView, kept so onDestroy can empty it.
     * LoadPDF sets it together with webView.
     */
    ViewGroup ll;
    WebView webView;
    /**
     * LoadPDF writes this before the page load starts, and webViewClient reads it when the page
     * finishes. The page therefore receives the path from the latest LoadPDF call.
     */
    String pdfFullPath;

    /**
     * One client is shared by every WebView this component creates. It fires on each finished page
     * load, so reloading index.html loads the PDF again.
     */
    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            // quoted as a JS string literal so quotes in the path cannot break the script
            webView.evaluateJavascript("loadPdf(" + JSONObject.quote("file://" + pdfFullPath) + ");", null);
        }
    };

    public PdfViewer(ComponentContainer container) {
        super(container.$form());
        activity = container.$context();
        context = container.$context();
        form.registerForOnDestroy(this);
    }

    @SimpleFunction(description = "将 pdf 加载到布局中。pdfPath：如 '//assets.pdf' 或 'asd.pdf'")
    public void LoadPDF(final HVArrangement layout, final String pdfPath) {
        // The extension check ignores case, so 'Report.PDF' passes. It runs before any path
        // resolution, so 'a.txt' is rejected without touching storage.
        if (!pdfPath.toLowerCase().endsWith(".pdf")) {
            OnError("ONLY SUPPORT PDF FILE");
            return;
        }

        pdfFullPath = getAbsolutePath(pdfPath);
        File f = new File(pdfFullPath);
        // For an asset path in a built app, getAbsolutePath ignores copy errors, so a missing
        // asset ends here as FILE NOT FOUND.
        if (!f.exists()) {
            OnError("FILE NOT FOUND");
            return;
        }

        // Every call clears all children of the arrangement and adds a freshly created WebView.
        // The WebView of an earlier call is destroyed.
        final ViewGroup viewGroup = (ViewGroup) layout.getView();
        ll = viewGroup;
        viewGroup.removeAllViews();
        if (webView != null) {
            webView.destroy();
        }
        viewGroup.addView(webView = new WebView(activity));

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setDomStorageEnabled(true);

        // callbacks from index.js, forwarded to the UI thread as events
        class JsObject {
            @JavascriptInterface
            public void pdfReady(final String totalpage) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PdfLoaded(totalpage);
                    }
                });
            }
            @JavascriptInterface
            public void scrolled(final String pageInview) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Scrolled(pageInview);
                    }
                });
            }
            @JavascriptInterface
            public void error(final String reason) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        OnError(reason);
                    }
                });
            }
        }
        // Both the interface and the client are installed before loadUrl. An added JavaScript
        // interface becomes visible only to pages loaded after it, and onPageFinished must already
        // be in place when index.html finishes.
        webView.addJavascriptInterface(new JsObject(), "PdfViewer");
        webView.setWebViewClient(webViewClient);

        try {
            webView.loadUrl(this.form.getAssetPathForExtension(PdfViewer.this, "index.html"));
        } catch (IOException e) {
            OnError("INTERAL ERROR");
        }
    }

    @SimpleFunction(description = "显示 pdf。pageRange 类似于 '1'、'2-5' 或 '1,3-5'。留空则显示全部。")
    public void Preview(String pageRange) {
        // Blank or whitespace-only input becomes '1-', an open range from page 1, so '  ' shows
        // every page. Any other input is passed as written, untrimmed, and JSONObject.quote turns
        // it into a quoted JS string literal. This needs the WebView created by LoadPDF.
        pageRange = pageRange.trim().equals("") ? "1-" : pageRange;
        webView.evaluateJavascript("preview(" + JSONObject.quote(pageRange) + ");", null);
    }

    @SimpleFunction(description = "滚动到页面。")
    public void Goto(int page) {
        webView.evaluateJavascript("goto(" + page + ");", null);
    }

    @SimpleEvent
    public void OnError(String error) {
        EventDispatcher.dispatchEvent(this, "OnError", error);
    }

    @SimpleEvent
    public void PdfLoaded(String totalPage) {
        EventDispatcher.dispatchEvent(this, "PdfLoaded", totalPage);
    }

    @SimpleEvent
    public void Scrolled(String pageInView) {
        EventDispatcher.dispatchEvent(this, "Scrolled", pageInView);
    }

    private String getAbsolutePath(String filename) {
        String result = filename.replaceAll("file://", "");

        // A leading '//' marks an app asset. In the companion (ReplForm), assets sit under the
        // external files directory, inside an AppInventor folder before Android 10. In a built
        // app, the asset is copied into the internal files directory so the WebView can open it as
        // a plain file.
        if (result.startsWith("//")) {
            String s = result.substring(2);
            if(ReplForm.class.isInstance(form)) {
                String asd = context.getExternalFilesDir(null).getPath();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    result = asd + "/assets/" + s;
                } else {
                    result = asd + "/AppInventor" + "/assets/" + s;
                }
            } else {
                result = context.getFilesDir().getPath() + "/" + s;
                try {
                    InputStream in = form.openAsset(s);
                    FileUtil.writeStreamToFile(in, result);
                } catch (IOException e) { }
            }
        } else if (result.startsWith("/storage/emulated/")) {
            // already an absolute storage path
        } else if (result.startsWith("/")) {
            // Any other absolute path is taken relative to the external files directory, so
            // '/docs/a.pdf' becomes '<external files>/docs/a.pdf'. A bare name such as 'a.pdf'
            // gets a separator added in the next branch.
            result = context.getExternalFilesDir(null).getPath() + result;
        } else {
            result = context.getExternalFilesDir(null).getPath() + "/" + result;
        }

        return result;
    }

    @Override
    public void onDestroy() {
        // Nothing to clean up when LoadPDF never placed a WebView.
        if (webView == null) return;
        // The arrangement is emptied before the WebView is stopped and destroyed. Both fields are
        // then cleared, so a second call returns at the guard.
        ll.removeAllViews();
        webView.stopLoading();
        webView.removeAllViews();
        webView.destroy();
        webView = null;
        ll = null;
    }
}
