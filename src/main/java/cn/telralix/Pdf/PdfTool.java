/*
 * Reads PDF files with the iText library for App Inventor blocks: counting pages, writing each
 * page's text to a text file, and saving embedded image streams as files next to the PDF. Each
 * method opens its own PdfReader from the given path and closes it when done, and none keeps state
 * between calls. IOException and DocumentException are declared rather than caught, so a missing
 * or damaged file surfaces as an error from the block.
 */
package cn.telralix.Pdf;

import com.google.appinventor.components.annotations.DesignerComponent;
import com.google.appinventor.components.annotations.SimpleFunction;
import com.google.appinventor.components.annotations.SimpleObject;
import com.google.appinventor.components.annotations.UsesLibraries;
import com.google.appinventor.components.annotations.UsesPermissions;
import com.google.appinventor.components.common.ComponentCategory;
import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.ComponentContainer;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PRStream;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfObject;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStream;
import com.itextpdf.text.pdf.parser.ImageRenderInfo;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.SimpleTextExtractionStrategy;
import com.itextpdf.text.pdf.parser.TextExtractionStrategy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * @description: pdf 解析工具
 **/

@DesignerComponent(
        version = 1,
        versionName = "1.0",
        category = ComponentCategory.EXTENSION,
        description = "PDF拓展，采用itextpdf库，目前仅支持pdf文件的读取，解析其中的文本及图像。",
        helpUrl = "https://www.extdocs.example/reference/extensions/Pdf.html",
        nonVisible = true,
        iconName = "aiwebres/icon.png")
@UsesPermissions(permissionNames = "android.permission.WRITE_EXTERNAL_STORAGE, android.permission.READ_EXTERNAL_STORAGE")
@UsesLibraries(libraries = "itextpdf-5.5.4.jar")
@SimpleObject(external = true)
public class PdfTool extends AndroidNonvisibleComponent {
    ImageRenderInfo renderInfo;
    public PdfTool(ComponentContainer container) {
        // Only the form is passed to the base class. Nothing else from the container is kept.
        super(container.$form());
    }

    @SimpleFunction(description = "返回pdf文件的页数。filename是pdf文件的路径。")
    public int GetPages(String filename) throws IOException {
        // The reader parses the file as it is constructed, so a bad path or a corrupt PDF throws
        // here, before any page count is taken.
        PdfReader reader = new PdfReader(filename);
        int n = reader.getNumberOfPages();
        reader.close();
        return n;
    }

    @SimpleFunction(description = "仅从 pdf 中解析文本（成功测试英语）。filename 是 pdf 文件的路径。to 是文本文件的路径。")
    public void ExtractText(String filename, String to) throws IOException {
        PdfReader reader    = new PdfReader(filename);
        PdfReaderContentParser parser = new PdfReaderContentParser(reader);
        // A plain FileOutputStream truncates an existing file at the path 'to', so each call
        // replaces earlier output rather than appending to it.
        PrintWriter out     = new PrintWriter(new FileOutputStream(to));
        TextExtractionStrategy strategy;
        // The reader and the writer are closed even when a page fails to parse.
        try {
            // iText numbers pages from 1, so the loop runs from 1 to getNumberOfPages inclusive. A
            // fresh strategy for each page keeps one page's text out of the next. println ends
            // each page's text with a line separator, so a 3-page file yields three blocks.
            for (int i = 1; i <= reader.getNumberOfPages(); i++) {
                strategy = parser.processContent(i, new SimpleTextExtractionStrategy());
                out.println(strategy.getResultantText());
            }
        } finally {
            reader.close();
            out.flush();
            out.close();
        }
    }

    @SimpleFunction(description = "仅从 pdf 中解析图像。filename 是 pdf 文件的路径。mime 是生成的图像的 mimetype。")
    public void ExtractImages(String filename, String mime) throws IOException, DocumentException {
        File file = new File(filename);
        PdfReader reader = new PdfReader(file.getAbsolutePath());
        byte[] img;
        FileOutputStream out;
        // Walks every object number in the cross-reference table rather than the pages. Each image
        // stream is therefore saved once, even if several pages use it, and images no page
        // references are saved too. Numbers with no object come back as null, which the check
        // below skips.
        for (int i = 0; i < reader.getXrefSize(); i++) {
            PdfObject pdfobj = reader.getPdfObject(i);
            if(pdfobj != null && pdfobj.isStream()) {
                PdfStream stream = (PdfStream) pdfobj;
                PdfObject pdfsubtype = stream.get(PdfName.SUBTYPE);
                // Compares the /Subtype value with /Image by their string forms. Streams of any
                // other subtype, such as forms, are skipped.
                if(pdfsubtype != null && pdfsubtype.toString().equals(PdfName.IMAGE.toString())) {
                    // getStreamBytesRaw returns the stream data without applying its filters, so
                    // the file holds the bytes as they are stored in the PDF. mime only chooses
                    // the file extension; no conversion takes place.
                    img = PdfReader.getStreamBytesRaw((PRStream) stream);
                    // The name is the object number padded to five digits, so object 12 with mime
                    // "jpg" is "00012.jpg". It is written beside the PDF, and an existing file of
                    // that name is overwritten.
                    out = new FileOutputStream(new File(file.getParentFile(),  String.format("%1$05d", i) + "." + mime));
                    out.write(img);
                    out.flush();
                    out.close();
                }
            }
        }
        reader.close();
    }
}
