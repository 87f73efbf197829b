/*
 * Reads legacy .xls workbooks through JExcelAPI and exposes four blocks: the whole sheet, one
 * cell, one row and one column. Each block calls openFile to get a stream, parses the entire
 * workbook and turns the 1-based sheet, row and column numbers into jxl's 0-based indices. It then
 * collects cell text from getContents. Nothing is cached between calls, so every block reopens and
 * reparses the file. The only shared state is set in the constructor and tells openFile where
 * assets come from. Format, I/O and index errors are rethrown as RuntimeExceptions with
 * user-facing messages.
 */
package cn.telralix.Excel;

import android.app.Activity;
import android.content.res.AssetManager;

import com.google.appinventor.components.annotations.DesignerComponent;
import com.google.appinventor.components.annotations.SimpleFunction;
import com.google.appinventor.components.annotations.SimpleObject;
import com.google.appinventor.components.annotations.UsesLibraries;
import com.google.appinventor.components.annotations.UsesPermissions;
import com.google.appinventor.components.common.ComponentCategory;
import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.ComponentContainer;
import com.google.appinventor.components.runtime.ReplForm;
import com.google.appinventor.components.runtime.util.YailList;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

@UsesLibraries(libraries = "jxl-2.6.12.jar")
@UsesPermissions(permissionNames = "android.permission.WRITE_EXTERNAL_STORAGE, android.permission.READ_EXTERNAL_STORAGE")

@DesignerComponent(version = 1,
        versionName = "1.0",
        description = "Excel拓展，采用JExcelAPI库，目前仅支持.xsl文件的读取。",
        category = ComponentCategory.EXTENSION,
        helpUrl = "https://www.extensions.example/reference/extensions/Excel.html",
        nonVisible = true,
        iconName = "aiwebres/excel.png")
@SimpleObject(external = true)
public class Excel extends AndroidNonvisibleComponent implements Component {

    /**
     * Set once in the constructor. When true, openFile reads "//" asset paths from
     * /mnt/sdcard/AppInventor/assets/ instead of going through the AssetManager.
     */
    boolean isReplForm = false;
    /**
     * Supplies the AssetManager that openFile uses for asset paths when not running in a ReplForm.
     */
    private final Activity activity;

    public Excel(ComponentContainer container) {
        super(container.$form());
        if(form instanceof ReplForm){
            isReplForm=true;
        }
        activity=container.$context();
    }
    /**
     * Returns one inner list per sheet row, each holding sheet.getColumns() strings, so a 3-row by
     * 2-column sheet gives [[A1,B1],[A2,B2],[A3,B3]]. Only the sheet number is converted from
     * 1-based here; rows and columns are walked from index 0.
     */
    @SimpleFunction(description = "读取xls文件全部内容，返回格式为列表。\nxlsFileName: xls文件路径名。//开始表明在素材内，/sdcard/开始表明在sdcard上。\nsheetIndex：工作表编号。要读取第几个工作表。")
    public YailList GetAll(String xlsFileName,int sheetIndex) {

        List<List<String> > ll = new ArrayList<List<String> >();
        // The stream is closed on every path, the error paths included.
        try (InputStream is = openFile(xlsFileName)) {
            // Parses the whole stream. A file not in the binary .xls format, such as .xlsx, raises
            // BiffException, which is reported with the format message below.
            Workbook book = Workbook.getWorkbook(is);
            // 获得指定编号的工作表对象，编号从1开始
            Sheet sheet = book.getSheet( sheetIndex - 1 );

            // 逐行读取每个单元格的内容
            for(int i=0; i<sheet.getRows(); i++){
                List<String> tl=new ArrayList<String>();
                for(int j=0;j<sheet.getColumns();j++){
                    // jxl takes the column first and the row second, hence (j, i).
                    Cell cell1 = sheet.getCell(j, i);
                    String result = cell1.getContents();
                    tl.add(result);
                }
                ll.add(tl);
            }
            // The workbook is closed before returning, and try-with-resources then closes the
            // underlying stream.
            book.close();
            return  YailList.makeList(ll);
        } catch (BiffException e) {
            throw new RuntimeException("文件格式无法识别，暂不支持xlsx格式");
        } catch (IOException e) {
            throw new RuntimeException("找不到文件或者没有相关权限");
        } catch(IndexOutOfBoundsException e){
            throw new RuntimeException("行或者列超过界限");
        }
    }
    /**
     * Both row and col are 1-based, so row 2, col 3 becomes getCell(2, 1), which is cell C2.
     */
    @SimpleFunction(description = "读取某个单元格内容，返回格式为文本。\nxlsFileName: xls文件路径名。//开始表明在素材内，/sdcard/开始表明在sdcard上。\nsheetIndex：工作表编号。要读取第几个工作表。\nrow: 第几行\ncol: 第几列")
    public String GetCell(String xlsFileName,int sheetIndex,int row,int col) {
        try (InputStream is = openFile(xlsFileName)) {
            Workbook book = Workbook.getWorkbook(is);
            // 获得指定编号的工作表对象，编号从1开始
            Sheet sheet = book.getSheet( sheetIndex - 1 );

            // 得到指定行列的单元格，行列编号从1开始
            Cell cell1 = sheet.getCell(col - 1, row - 1);
            String result = cell1.getContents();
            book.close();
            return  result;
        } catch (BiffException e) {
            throw new RuntimeException("文件格式无法识别，暂不支持xlsx格式");
        } catch (IOException e) {
            throw new RuntimeException("找不到文件或者没有相关权限");
        } catch(IndexOutOfBoundsException e){
            throw new RuntimeException("行或者列超过界限");
        }
    }
    /**
     * Walks every column of the single row at index row - 1 and so returns sheet.getColumns()
     * entries; row 1 is the first sheet row.
     */
    @SimpleFunction(description = "读取某行内容，返回格式为列表。\nxlsFileName: xls文件路径名。//开始表明在素材内，/sdcard/开始表明在sdcard上。\nsheetIndex：工作表编号。要读取第几个工作表。\nrow: 第几行")
    public YailList GetRow(String xlsFileName,int sheetIndex,int row) {

        List<String> ll = new ArrayList<String>();
        try (InputStream is = openFile(xlsFileName)) {
            Workbook book = Workbook.getWorkbook(is);
            // 获得指定编号的工作表对象，编号从1开始
            Sheet sheet = book.getSheet( sheetIndex - 1 );

            // 读取指定行中每一列的单元格
            for(int j=0;j<sheet.getColumns();j++){
                Cell cell1 = sheet.getCell(j, row - 1);
                String result = cell1.getContents();
                ll.add(result);
            }

            book.close();
            return  YailList.makeList(ll);
        } catch (BiffException e) {
            throw new RuntimeException("文件格式无法识别，暂不支持xlsx格式");
        } catch (IOException e) {
            throw new RuntimeException("找不到文件或者没有相关权限");
        } catch(IndexOutOfBoundsException e){
            throw new RuntimeException("表格编号或者行列超过界限");
        }
    }
    /**
     * Counterpart of GetRow: walks every row of the column at index col - 1 and returns
     * sheet.getRows() entries; col 1 is column A.
     */
    @SimpleFunction(description = "读取某列内容，返回格式为列表。\nxlsFileName: xls文件路径名。//开始表明在素材内，/sdcard/开始表明在sdcard上。\nsheetIndex：工作表编号。要读取第几个工作表。\ncol: 第几列")
    public YailList GetColumn(String xlsFileName,int sheetIndex,int col) {
        List<String> ll = new ArrayList<String>();
        try (InputStream is = openFile(xlsFileName)) {
            Workbook book = Workbook.getWorkbook(is);
            // 获得指定编号的工作表对象，编号从1开始
            Sheet sheet = book.getSheet( sheetIndex - 1 );

            // 读取指定列中每一行的单元格
            for(int j=0;j<sheet.getRows();j++){
                // The column index stays fixed while the row index j advances.
                Cell cell1 = sheet.getCell(col - 1, j);
                String result = cell1.getContents();
                ll.add(result);
            }

            book.close();
            return  YailList.makeList(ll);
        } catch (BiffException e) {
            throw new RuntimeException("文件格式无法识别，暂不支持xlsx格式");
        } catch (IOException e) {
            throw new RuntimeException("找不到文件或者没有相关权限");
        } catch(IndexOutOfBoundsException e){
            throw new RuntimeException("表格编号或者行列超过界限");
        }
    }

    /**
     * Path rules: a "//" prefix names an asset, and a "/sdcard/" prefix (any letter case) maps
     * under /mnt/sdcard/. Any other path is opened as given. EasyExcel opens its files here too.
     */
    InputStream openFile(String filename) throws IOException {
        InputStream inputStream;
        // For an asset path, "//data.xls" becomes "data.xls" once the two leading slashes are
        // dropped.
        if (filename.startsWith("//")) {
            String assetFileName = filename.substring(2);
            if (isReplForm) {
                inputStream = new FileInputStream("/mnt/sdcard/AppInventor/assets/" + assetFileName);
            } else {
                AssetManager am = activity.getAssets();
                inputStream = am.open(assetFileName);
            }
        } else if (filename.toLowerCase().startsWith("/sdcard/")) {
            // The prefix check ignores letter case, but the rest of the path keeps its case. For
            // example, "/SDCard/Book.xls" becomes "/mnt/sdcard/Book.xls", because substring(8)
            // skips the eight characters of "/sdcard/".
            String sdcardFileName = "/mnt/sdcard/" + filename.substring(8);
            inputStream =  new FileInputStream(sdcardFileName);
        } else {
            // Any other path goes to FileInputStream unchanged. A missing file throws an
            // IOException, which the blocks report as a file-not-found or permission error.
            inputStream = new FileInputStream(filename);
        }
        // The caller owns the returned stream, and each block closes it with try-with-resources.
        return inputStream;
    }
}
