/*
 * Form subclass whose $define creates each extension component, records a display name for it and
 * calls its blocks, printing each result. Events come back through dispatchEvent, which prints
 * them under the recorded names and counts down chatRepliesAwaited as chats finish; Launcher polls
 * that counter and later reads flashLight and stops chatServer. The three DeepSeek components talk
 * to a local ChatCompletionsServer. The recycler's provider names makeRow and bindRow match the p$
 * entries of the procedure list, whose bindRow calls rowBound.
 */
package example;

import android.widget.LinearLayout;

import cn.telralix.DynamicRecycler.DynamicRecycler;
import cn.telralix.DynamicRecycler.dynamics.Dynamics;
import cn.telralix.ECharts.ECharts;
import cn.telralix.ECharts.ECharts3D;
import cn.telralix.Excel.EasyExcel;
import cn.telralix.Excel.Excel;
import cn.telralix.FlashLight.FlashLight;
import cn.telralix.LLMAI2Ext.DeepSeek;
import cn.telralix.LLMAI2Ext.Kimi;
import cn.telralix.LLMAI2Ext.Qwen;
import cn.telralix.Pdf.PdfTool;
import cn.telralix.Pdf.PdfViewer;
import cn.telralix.Sidebar.Sidebar;

import chatserver.ChatCompletionsServer;

import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.Form;
import com.google.appinventor.components.runtime.HVArrangement;
import com.google.appinventor.components.runtime.util.FileUtil;
import com.google.appinventor.components.runtime.util.YailList;

import gnu.lists.LList;

import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The example's screen, as App Inventor would generate it: $define builds each extension component
 * and calls its blocks, and dispatchEvent prints each event that comes back.
 */
public class Screen1 extends Form {
    /** The screen's procedures, as a compiled screen holds them: (symbol thunk) pairs. */
    public final LList global$Mnvars$Mnto$Mncreate = (LList) Launcher.scheme(
            "(list (list 'p$makeRow (lambda () (lambda (id root viewType)"
                    + " (com.google.appinventor.components.runtime.HVArrangement root 0))))"
                    + " (list 'p$bindRow (lambda () (lambda (id position root viewType)"
                    + " (example.Screen1:rowBound position)))))");

    /**
     * Keyed by identity rather than equals, so each component instance keeps its own name; the
     * names are used only for printing, and an unnamed component prints as null.
     */
    private final Map<Component, String> names = new IdentityHashMap<>();
    ChatCompletionsServer chatServer;
    FlashLight flashLight;
    /**
     * One per DeepSeek Chat call below; each is expected to end in one of the events that
     * dispatchEvent counts down.
     */
    int chatRepliesAwaited = 3;

    @Override
    protected void $define() {
        // $define declares no checked exceptions, so anything thrown while defining is rethrown as
        // a RuntimeException.
        try {
            defineComponents();
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    private void defineComponents() throws Throwable {
        flashLight = name(new FlashLight(this), "FlashLight1");
        flashLight.On();
        print("FlashLight1.On: flash mode " + Launcher.flashMode(flashLight));
        flashLight.Off();
        print("FlashLight1.Off: flash mode " + Launcher.flashMode(flashLight));

        // The server's address is read back through getBaseURL rather than built here.
        chatServer = new ChatCompletionsServer(0);
        DeepSeek streaming = name(new DeepSeek(this), "DeepSeek1");
        streaming.BaseURL(chatServer.getBaseURL());
        streaming.APIKey("example-key");
        streaming.Chat("hello from the example screen");
        DeepSeek whole = name(new DeepSeek(this), "DeepSeek2");
        whole.BaseURL(chatServer.getBaseURL());
        whole.APIKey("example-key");
        // Unlike DeepSeek1, which keeps the default mode, DeepSeek2 asks for a single non-streamed
        // reply.
        whole.StreamMode(false);
        whole.Chat("one whole reply");
        DeepSeek keyless = name(new DeepSeek(this), "DeepSeek3");
        keyless.BaseURL(chatServer.getBaseURL());
        // DeepSeek3 is given no APIKey.
        keyless.Chat("no key");
        print("Kimi1.ModelName: " + name(new Kimi(this), "Kimi1").ModelName());
        print("Qwen1.ModelName: " + name(new Qwen(this), "Qwen1").ModelName());

        ECharts chart = name(new ECharts(this), "ECharts1");
        // Each chart is initialised into its own fresh vertical arrangement.
        chart.Init(new HVArrangement(this, LinearLayout.VERTICAL));
        // The data has one row per entry of the first list (2) and one value per entry of the
        // second (3), a 2 by 3 grid.
        chart.Bar("Sales", list("2024", "2025"), list("Q1", "Q2", "Q3"),
                list(list(5, 20, 36), list(10, 26, 30)));
        ECharts3D chart3D = name(new ECharts3D(this), "ECharts3D1");
        chart3D.Init(new HVArrangement(this, LinearLayout.VERTICAL));
        // Four (x, y, z) points covering x and y in {0, 1}.
        chart3D.SimpleSurface("Surface", list(list(0, 0, 1), list(1, 0, 2), list(0, 1, 3), list(1, 1, 4)));

        Excel excel = name(new Excel(this), "Excel1");
        // The // prefix follows App Inventor's convention for an app asset.
        print("Excel1.GetAll: " + excel.GetAll("//sample.xls", 1));
        print("Excel1.GetCell(2, 1): " + excel.GetCell("//sample.xls", 1, 2, 1));
        print("EasyExcel1.GetAll: " + name(new EasyExcel(this), "EasyExcel1").GetAll("//sample.xls", 1));

        String pdf = getFilesDir() + "/sample.pdf";
        // PdfTool below is given a plain file path, so the asset is copied into the files
        // directory first.
        FileUtil.writeStreamToFile(openAsset("sample.pdf"), pdf);
        PdfTool pdfTool = name(new PdfTool(this), "PdfTool1");
        print("PdfTool1.GetPages: " + pdfTool.GetPages(pdf));
        pdfTool.ExtractText(pdf, getFilesDir() + "/sample.txt");
        // The extracted text is read back, trimmed and its newlines replaced by " | " so it prints
        // on one line.
        print("PdfTool1.ExtractText: " + new String(java.nio.file.Files.readAllBytes(
                java.nio.file.Paths.get(getFilesDir() + "/sample.txt"))).trim().replace("\n", " | "));
        name(new PdfViewer(this), "PdfViewer1").LoadPDF(new HVArrangement(this, LinearLayout.VERTICAL), "//sample.pdf");

        Sidebar sidebar = name(new Sidebar(this), "Sidebar1");
        // Three labels, three icon strings and a header image name; the first two lists have the
        // same length.
        sidebar.Create(new HVArrangement(this, LinearLayout.VERTICAL), list("Home", "Charts", "Settings"),
                list("&#xe88a;", "&#xe6e1;", "&#xe8b8;"), "header.png");
        sidebar.Show();
        print("Sidebar1.IsShow after Show: " + sidebar.IsShow());

        Dynamics dynamics = name(new Dynamics(this), "Dynamics1");
        print("Dynamics1.GenerateId: " + dynamics.GenerateId());
        DynamicRecycler recycler = name(new DynamicRecycler(this), "DynamicRecycler1");
        // Order matters: the recycler is created, then given its manager, provider and editor, and
        // only then built; CompanionTest shows Build refusing a missing provider or manager.
        recycler.Create("list", new HVArrangement(this, LinearLayout.VERTICAL));
        // A vertical, unreversed list with a 4 dp divider, as DynamicRecyclerTest lays out.
        recycler.SetLayoutManager("list", recycler.CreateLinearManager(true, false, true, 4));
        recycler.SetViewProvider("list", "makeRow");
        recycler.SetViewEditor("list", "bindRow");
        recycler.Build("list", list("a", "b", "c"));
        print("DynamicRecycler1.Build: " + recycler.GetLastComponent().getView().getClass().getSimpleName()
                + " with " + ((android.view.ViewGroup) recycler.GetLastComponent().getView()).getChildCount() + " rows");
        recycler.UpdateData("list", list("a", "b", "c", "d"));
        print("DynamicRecycler1.UpdateData: " + ((android.view.ViewGroup) recycler.GetLastComponent().getView()).getChildCount() + " rows");
        print("Dynamics1.GetComponentsCount: " + dynamics.GetComponentsCount());
    }

    /** Called by the screen's bindRow procedure. */
    public static void rowBound(Object position) {
        // Positions arrive one-based, as DynamicRecyclerTest's bound list shows with "1:0" for the
        // first row.
        System.out.println("  bindRow: position " + position);
    }

    @Override
    public boolean dispatchEvent(Component component, String eventName, Object[] args) {
        if ("ErrorOccurred".equals(eventName)) {
            // The printed name is looked up from args[0], followed by args[1] and args[3].
            print(names.get((Component) args[0]) + " ErrorOccurred in " + args[1] + ": " + args[3]);
        } else {
            print(names.get(component) + "." + eventName + Arrays.toString(args));
        }
        // A chat counts as done on GotText, on GotStream whose second argument is true, or on any
        // ErrorOccurred, including one from a non-chat component.
        if (eventName.equals("GotText") || (eventName.equals("GotStream") && (Boolean) args[1])
                || eventName.equals("ErrorOccurred")) {
            chatRepliesAwaited--;
        }
        // Every event is reported as handled.
        return true;
    }

    /**
     * Returns its argument so a component can be created and named in one expression.
     */
    private <T extends Component> T name(T component, String name) {
        names.put(component, name);
        return component;
    }

    static YailList list(Object... items) {
        return YailList.makeList(items);
    }

    static void print(String line) {
        System.out.println(line);
    }
}
