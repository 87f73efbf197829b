/*
 * Tests two spreadsheet readers. Excel works on an .xls built with jxl and throws RuntimeException
 * with fixed messages when a file is missing, is an .xlsx, or an index is out of range. EasyExcel
 * must give the same lists as Excel for that .xls and also reads an .xlsx written with the
 * EasyExcel library. Sheets, rows and columns are counted from 1, every cell comes back as text,
 * and gaps come back as empty strings.
 */
package cn.telralix.Excel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import cn.telralix.TestScreen;

import com.google.appinventor.components.runtime.util.YailList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

@RunWith(RobolectricTestRunner.class)
public class ExcelTest {
    private final TestScreen screen = Robolectric.buildActivity(TestScreen.class).setup().get();
    private final Excel excel = new Excel(screen);
    private final EasyExcel easyExcel = new EasyExcel(screen);

    /**
     * Two sheets: Scores (a header and two rows) and Notes (a row with an empty middle cell, an
     * empty row, then a row).
     */
    private String writeXls() throws Exception {
        // Internal files folder; each call overwrites book.xls.
        File file = new File(screen.getFilesDir(), "book.xls");
        WritableWorkbook book = Workbook.createWorkbook(file);
        WritableSheet scores = book.createSheet("Scores", 0);
        // jxl cells take column then row, both from 0, so Label(0, 1, "Ann") is what the readers
        // call row 2, column 1.
        scores.addCell(new Label(0, 0, "Name"));
        scores.addCell(new Label(1, 0, "Score"));
        scores.addCell(new Label(0, 1, "Ann"));
        // Numbers come back as text: 90 as "90" with no decimal part, 85.5 as "85.5".
        scores.addCell(new Number(1, 1, 90));
        scores.addCell(new Label(0, 2, "Bob"));
        scores.addCell(new Number(1, 2, 85.5));
        WritableSheet notes = book.createSheet("Notes", 1);
        notes.addCell(new Label(0, 0, "x"));
        // The middle cell of the first row and all of the second row are left blank, to test how
        // gaps are padded.
        notes.addCell(new Label(2, 0, "z"));
        notes.addCell(new Label(0, 2, "y"));
        book.write();
        book.close();
        return file.getPath();
    }

    /**
     * Turns the returned YailList into a List so it can be compared with the expected lists.
     */
    private static List<Object> rows(YailList list) {
        return Arrays.asList(list.toArray());
    }

    @Test
    public void excelReadsSheetsRowsColumnsAndCells() throws Exception {
        String xls = writeXls();
        assertEquals(Arrays.asList(Arrays.asList("Name", "Score"), Arrays.asList("Ann", "90"), Arrays.asList("Bob", "85.5")),
                rows(excel.GetAll(xls, 1)));
        // Notes rows are padded to the widest row's three cells, and the empty row becomes three
        // empty strings.
        assertEquals(Arrays.asList(Arrays.asList("x", "", "z"), Arrays.asList("", "", ""), Arrays.asList("y", "", "")),
                rows(excel.GetAll(xls, 2)));
        // Arguments are path, sheet, row and column, so row 2, column 1 of Scores is Ann.
        assertEquals("Ann", excel.GetCell(xls, 1, 2, 1));
        assertEquals(Arrays.asList("y", "", ""), rows(excel.GetRow(xls, 2, 3)));
        // The column includes its header cell.
        assertEquals(Arrays.asList("Score", "90", "85.5"), rows(excel.GetColumn(xls, 1, 2)));
    }

    @Test
    public void excelAndEasyExcelReadAnAssetNamedWithTwoSlashes() {
        // A name starting with // is read from the app's assets; sample.xls there must have Bob at
        // row 3, column 1.
        assertEquals("Bob", excel.GetCell("//sample.xls", 1, 3, 1));
        assertEquals("Bob", easyExcel.GetCell("//sample.xls", 1, 3, 1));
    }

    @Test
    public void excelRefusesXlsxMissingFilesAndIndexesOutOfRange() throws Exception {
        File xlsx = new File(screen.getFilesDir(), "book.xlsx");
        // Fully qualified because EasyExcel here already names the component under test.
        com.alibaba.excel.EasyExcel.write(xlsx).sheet("Scores").doWrite(Arrays.asList(Arrays.asList("Name")));
        assertEquals("文件格式无法识别，暂不支持xlsx格式",
                assertThrows(RuntimeException.class, () -> excel.GetAll(xlsx.getPath(), 1)).getMessage());
        assertEquals("找不到文件或者没有相关权限",
                assertThrows(RuntimeException.class, () -> excel.GetCell("/no/such/book.xls", 1, 1, 1)).getMessage());
        String xls = writeXls();
        // An out-of-range sheet gives the same message as an out-of-range row.
        assertEquals("行或者列超过界限",
                assertThrows(RuntimeException.class, () -> excel.GetAll(xls, 9)).getMessage());
        assertEquals("行或者列超过界限",
                assertThrows(RuntimeException.class, () -> excel.GetCell(xls, 1, 9, 1)).getMessage());
        // GetRow and GetColumn use their own message: sheet 0 is out of range since sheets start
        // at 1, and column 5 lies past the two columns.
        assertEquals("表格编号或者行列超过界限",
                assertThrows(RuntimeException.class, () -> excel.GetRow(xls, 0, 1)).getMessage());
        assertEquals("表格编号或者行列超过界限",
                assertThrows(RuntimeException.class, () -> excel.GetColumn(xls, 1, 5)).getMessage());
    }

    @Test
    public void easyExcelGivesExcelsAnswersForAnXls() throws Exception {
        String xls = writeXls();
        // Both sheets are compared, including row 3 and column 1, which cover the blank cells in
        // Notes.
        for (int sheet = 1; sheet <= 2; sheet++) {
            assertEquals(rows(excel.GetAll(xls, sheet)), rows(easyExcel.GetAll(xls, sheet)));
            assertEquals(rows(excel.GetRow(xls, sheet, 3)), rows(easyExcel.GetRow(xls, sheet, 3)));
            assertEquals(rows(excel.GetColumn(xls, sheet, 1)), rows(easyExcel.GetColumn(xls, sheet, 1)));
            assertEquals(excel.GetCell(xls, sheet, 3, 1), easyExcel.GetCell(xls, sheet, 3, 1));
        }
        // The decimal cell is checked on its own to pin down its text form.
        assertEquals("85.5", easyExcel.GetCell(xls, 1, 3, 2));
    }

    @Test
    public void easyExcelReadsAnXlsx() {
        File xlsx = new File(screen.getFilesDir(), "book.xlsx");
        com.alibaba.excel.EasyExcel.write(xlsx).sheet("Scores")
                .doWrite(Arrays.asList(Arrays.asList("Name", "Score"), Arrays.asList(), Arrays.asList("Ann", "90")));
        assertEquals(Arrays.asList(Arrays.asList("Name", "Score"), Arrays.asList("", ""), Arrays.asList("Ann", "90")),
                rows(easyExcel.GetAll(xlsx.getPath(), 1)));
        assertEquals("Ann", easyExcel.GetCell(xlsx.getPath(), 1, 3, 1));
    }
}
