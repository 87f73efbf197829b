package cn.telralix.Excel;

import android.content.Context;
import android.util.Log;

import com.google.appinventor.components.annotations.DesignerComponent;
import com.google.appinventor.components.annotations.SimpleFunction;
import com.google.appinventor.components.annotations.SimpleObject;
import com.google.appinventor.components.annotations.UsesLibraries;
import com.google.appinventor.components.annotations.UsesPermissions;
import com.google.appinventor.components.common.ComponentCategory;
import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.ComponentContainer;
import com.google.appinventor.components.runtime.util.YailList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@DesignerComponent(version = EasyExcel.VERSION,
        description = "阿里EasyExcel拓展。Powered by 中文网(www.extensions.example)",
        category = ComponentCategory.EXTENSION,
        nonVisible = true,
        iconName = "aiwebres/" + "excel.png",
        helpUrl = "https://www.extensions.example/reference/extensions/Excel.html"
)
@SimpleObject(external = true)
@UsesLibraries(libraries = "easyexcel-core-4.0.3.jar, easyexcel-support-4.0.3.jar")
@UsesPermissions(permissionNames = "android.permission.WRITE_EXTERNAL_STORAGE, android.permission.READ_EXTERNAL_STORAGE")
public class EasyExcel extends AndroidNonvisibleComponent implements Component {

    private static final String LOG_TAG = "EasyExcel";
    private Context context;
    private ComponentContainer container;
    /**
     * This is referenced by the DesignerComponent annotation, so it must stay a compile-time
     * constant.
     */
    public static final int VERSION = 1;

    public EasyExcel(ComponentContainer container) {
        super(container.$form());
        this.container = container;
        this.context = container.$context();
        Log.d(LOG_TAG, "EasyExcel Created");
    }

    @SimpleFunction(description = "读取xls文件全部内容，返回格式为列表。\n" +
            "xlsFileName: xls文件路径名。//开始表明在素材内，/sdcard/开始表明在sdcard上。\n" +
            "sheetIndex：工作表编号。要读取第几个工作表。")
    public YailList GetAll(String xlsFileName, int sheetIndex) {
        final List res = new ArrayList<>();

        // The file is opened by Excel's path rules ("//" for an asset, "/sdcard/" for the sdcard),
        // and the library closes the stream once it has read it. ignoreEmptyRow(false) keeps
        // empty rows, so each row stays at its place as in Excel's blocks; an empty row comes back
        // as an empty map. sheet(sheetIndex - 1) selects the 1-based sheet, headRowNumber(0) reads
        // the first row as data rather than as a header, and doReadSync loads the whole sheet into
        // memory before returning. Each row comes back as a map from column index to cell text.
        List<Map<Integer, String>> list;
        try {
            list = com.alibaba.excel.EasyExcel.read(new Excel(container).openFile(xlsFileName))
                    .ignoreEmptyRow(false).sheet(sheetIndex - 1).headRowNumber(0).doReadSync();
        } catch (IOException e) {
            throw new RuntimeException("找不到文件或者没有相关权限");
        }

        // As in Excel's blocks, every row holds one text per column of the sheet, "" for an empty
        // cell.
        int columns = 0;
        for (Map<Integer, String> data : list) {
            for (Integer column : data.keySet()) {
                columns = Math.max(columns, column + 1);
            }
        }
        for (Map<Integer, String> data : list) {
            List<String> row = new ArrayList<>();
            for (int j = 0; j < columns; j++) {
                row.add(data.get(j) == null ? "" : data.get(j));
            }
            res.add(row);
        }

        // The Java list is converted to a YailList so blocks can use it as a list. Only what was
        // added to res is returned.
        return YailList.makeList(res);
    }

    @SimpleFunction(description = "读取某个单元格内容，返回格式为文本。\n" +
            "xlsFileName: xls文件路径名。//开始表明在素材内，/sdcard/开始表明在sdcard上。\n" +
            "sheetIndex：工作表编号。要读取第几个工作表。\n" +
            "row: 第几行\n" +
            "col: 第几列")
    public String GetCell(String xlsFileName, int sheetIndex, int row, int col) {
        // GetAll's rows stand at 1..size() of its list, and each row's cells at 0-based indexes.
        return ((List<String>) GetAll(xlsFileName, sheetIndex).get(row)).get(col - 1);
    }

    @SimpleFunction(description = "读取某行内容，返回格式为列表。\n" +
            "xlsFileName: xls文件路径名。//开始表明在素材内，/sdcard/开始表明在sdcard上。\n" +
            "sheetIndex：工作表编号。要读取第几个工作表。\n" +
            "row: 第几行")
    public YailList GetRow(String xlsFileName, int sheetIndex, int row) {
        final List res = new ArrayList<>((List<String>) GetAll(xlsFileName, sheetIndex).get(row));

        return YailList.makeList(res);
    }

    @SimpleFunction(description = "读取某列内容，返回格式为列表。\n" +
            "xlsFileName: xls文件路径名。//开始表明在素材内，/sdcard/开始表明在sdcard上。\n" +
            "sheetIndex：工作表编号。要读取第几个工作表。\n" +
            "col: 第几列")
    public YailList GetColumn(String xlsFileName, int sheetIndex, int col) {
        final List res = new ArrayList<>();

        // The 1-based column's cell from every row, the first included.
        for (Object row : GetAll(xlsFileName, sheetIndex).toArray()) {
            res.add(((List<String>) row).get(col - 1));
        }
        return YailList.makeList(res);
    }
}
