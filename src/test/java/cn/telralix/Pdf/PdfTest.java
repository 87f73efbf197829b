/*
 * Tests PdfTool's page count and its text and image extraction on a PDF written with iText. Also
 * tests PdfViewer, which puts a viewer page in a WebView inside an arrangement and exchanges calls
 * with it through a bridge named PdfViewer. As in the chart tests, the page's load finish is fired
 * by hand, and the loadPdf script carrying the file's URI is then read back. Destroying the
 * activity must remove the WebView from the arrangement and destroy it.
 */
package cn.telralix.Pdf;

import static cn.telralix.TestScreen.callBridge;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.LinearLayout;

import cn.telralix.TestScreen;

import com.google.appinventor.components.runtime.HVArrangement;
import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PdfTest {
    /**
     * The controller is kept so tests can destroy the activity.
     */
    private final ActivityController<TestScreen> controller = Robolectric.buildActivity(TestScreen.class).setup();
    private final TestScreen screen = controller.get();
    private final HVArrangement arrangement = new HVArrangement(screen, LinearLayout.VERTICAL);

    /**
     * A new BufferedImage is all zeros, so this is an 8 by 8 black JPEG; its bytes are later
     * compared with the extracted image.
     */
    private static byte[] jpeg() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", bytes);
        return bytes.toByteArray();
    }

    /** Two pages of text, the first with a JPEG image, in the app's external files folder. */
    private File writePdf(byte[] image) throws Exception {
        // The external files folder, where PdfViewer finds a relative name such as "doc.pdf", as
        // the viewer test shows.
        File file = new File(screen.getExternalFilesDir(null), "doc.pdf");
        Document document = new Document();
        PdfWriter.getInstance(document, new FileOutputStream(file));
        document.open();
        document.add(new Paragraph("First page"));
        // The JPEG bytes are embedded as given, so ExtractImages must write back these exact
        // bytes.
        document.add(Image.getInstance(image));
        document.newPage();
        document.add(new Paragraph("Second page"));
        document.close();
        return file;
    }

    @Test
    public void pdfToolCountsPagesAndExtractsTextAndImages() throws Exception {
        byte[] image = jpeg();
        File pdf = writePdf(image);
        PdfTool tool = new PdfTool(screen);
        assertEquals(2, tool.GetPages(pdf.getPath()));

        File text = new File(screen.getFilesDir(), "doc.txt");
        tool.ExtractText(pdf.getPath(), text.getPath());
        // Each page's text is followed by a newline.
        assertEquals("First page\nSecond page\n", new String(Files.readAllBytes(text.toPath())));

        // Images are written beside the PDF with the given extension; the filter counts only .jpg
        // files, so doc.pdf itself is left out.
        tool.ExtractImages(pdf.getPath(), "jpg");
        File[] images = pdf.getParentFile().listFiles((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, images.length);
        assertArrayEquals(image, Files.readAllBytes(images[0].toPath()));
    }

    private ShadowWebView page() {
        return shadowOf((WebView) ((LinearLayout) arrangement.getView()).getChildAt(0));
    }

    @Test
    public void loadPdfRefusesOtherNamesAndMissingFiles() {
        PdfViewer viewer = new PdfViewer(screen);
        // A name not ending in .pdf is refused, and a missing .pdf gives FILE NOT FOUND; neither
        // adds a view to the arrangement.
        viewer.LoadPDF(arrangement, "notes.txt");
        viewer.LoadPDF(arrangement, "missing.pdf");
        assertArrayEquals(new Object[]{"OnError", "ONLY SUPPORT PDF FILE"}, screen.events.get(0));
        assertArrayEquals(new Object[]{"OnError", "FILE NOT FOUND"}, screen.events.get(1));
        assertEquals(0, ((LinearLayout) arrangement.getView()).getChildCount());
        controller.destroy();
    }

    @Test
    public void loadPdfShowsTheViewerPageAndTheBridgeRaisesItsEvents() throws Exception {
        File pdf = writePdf(jpeg());
        PdfViewer viewer = new PdfViewer(screen);
        viewer.LoadPDF(arrangement, "doc.pdf");
        assertEquals("file:///android_asset/index.html", page().getLastLoadedUrl());
        WebView webView = (WebView) ((LinearLayout) arrangement.getView()).getChildAt(0);
        page().getWebViewClient().onPageFinished(webView, page().getLastLoadedUrl());
        assertEquals("loadPdf(\"file:\\/\\/" + pdf.getPath().replace("/", "\\/") + "\");", page().getLastEvaluatedJavascript());

        Object bridge = page().getJavascriptInterface("PdfViewer");
        // The bridge receives strings, and the events pass them on unchanged, so the page count
        // arrives as "2".
        callBridge(bridge, "pdfReady", "2");
        callBridge(bridge, "scrolled", "2");
        callBridge(bridge, "error", "Invalid PDF structure");
        assertArrayEquals(new Object[]{"PdfLoaded", "2"}, screen.events.get(0));
        assertArrayEquals(new Object[]{"Scrolled", "2"}, screen.events.get(1));
        assertArrayEquals(new Object[]{"OnError", "Invalid PDF structure"}, screen.events.get(2));

        // A blank range is sent as "1-"; any other range is passed through as given.
        viewer.Preview(" ");
        assertEquals("preview(\"1-\");", page().getLastEvaluatedJavascript());
        viewer.Preview("1,3-5");
        assertEquals("preview(\"1,3-5\");", page().getLastEvaluatedJavascript());
        // Goto sends the page number as a bare number.
        viewer.Goto(3);
        assertEquals("goto(3);", page().getLastEvaluatedJavascript());

        // The shadow is kept because destroy removes the view, after which page() could no longer
        // reach it.
        ShadowWebView shadow = page();
        controller.destroy();
        assertEquals(0, ((LinearLayout) arrangement.getView()).getChildCount());
        assertTrue(shadow.wasDestroyCalled());
    }

    @Test
    public void anAssetIsCopiedToTheAppsFilesAndLoadedFromThere() {
        // A // name is copied from the assets into the internal files folder, not the external
        // one, and loaded from that copy.
        new PdfViewer(screen).LoadPDF(arrangement, "//sample.pdf");
        WebView webView = (WebView) ((LinearLayout) arrangement.getView()).getChildAt(0);
        page().getWebViewClient().onPageFinished(webView, page().getLastLoadedUrl());
        File copy = new File(screen.getFilesDir(), "sample.pdf");
        assertTrue(copy.exists());
        assertEquals("loadPdf(\"file:\\/\\/" + copy.getPath().replace("/", "\\/") + "\");", page().getLastEvaluatedJavascript());
    }
}
