/*
 * Tests DynamicRecycler on a companion screen, where the static block defines every procedure once
 * as a top-level p$NAME in Kawa's shared Scheme environment. JUnit makes a new instance per test,
 * so each test gets a fresh screen and recycler with "list" already created. buildError runs Build
 * expecting a RuntimeException and returns its message. The tests check that Build finds and runs
 * these procedures, refuses missing settings one at a time, and, with TestProcedures on, rejects
 * answers of the wrong type, while the Set blocks refuse wrong arity and unknown names at once.
 */
package cn.telralix.DynamicRecycler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.telralix.DynamicRecycler.procedures.Procedures;
import cn.telralix.TestScreen;

import com.google.appinventor.components.runtime.HVArrangement;
import com.google.appinventor.components.runtime.util.YailList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** DynamicRecycler in the companion, where procedures are defined as p$NAME in Kawa's Scheme environment. */
@RunWith(RobolectricTestRunner.class)
public class CompanionTest {
    private final TestScreen.Companion screen = Robolectric.buildActivity(TestScreen.Companion.class).setup().get();
    private final DynamicRecycler recycler = new DynamicRecycler(screen);
    /**
     * Two items, so a successful Build makes two rows.
     */
    private final YailList items = YailList.makeList(new Object[]{"a", "b"});

    static {
        // Each procedure's answer is chosen to trip one check: p$noRow returns 0 rather than a
        // component, p$textType a string, p$notBoolean the number 1, and p$oneArgument takes only
        // id.
        DynamicRecyclerTest.scheme("(begin"
                + " (define p$makeRow (lambda (id root viewType) (com.google.appinventor.components.runtime.HVArrangement root 0)))"
                + " (define p$noRow (lambda (id root viewType) 0))"
                + " (define p$textType (lambda (id position) \"big\"))"
                + " (define p$sameText (lambda (id a b) (equal? a b)))"
                + " (define p$notBoolean (lambda (id a b) 1))"
                + " (define p$oneArgument (lambda (id) id)))");
    }

    public CompanionTest() {
        // Runs after the field initializers, so the screen and recycler already exist.
        recycler.Create("list", new HVArrangement(screen, LinearLayout.VERTICAL));
    }

    private String buildError() {
        return assertThrows(RuntimeException.class, () -> recycler.Build("list", items)).getMessage();
    }

    @Test
    public void buildFindsTheProceduresThroughGetVar() throws Throwable {
        recycler.SetViewProvider("list", "makeRow");
        recycler.SetLayoutManager("list", recycler.CreateLinearManager(true, false, false, 0));
        // With TestProcedures on, Build checks the answers of the procedures it calls; makeRow
        // returns a component, so Build passes.
        recycler.TestProcedures(true);
        recycler.Build("list", items);
        assertEquals(2, ((ViewGroup) recycler.GetLastComponent().getView()).getChildCount());
    }

    @Test
    public void buildRefusesMissingProviderManagerAndContentComparator() throws Exception {
        // The checks run in a fixed order: provider, then manager, then the content comparator
        // when DiffUtil is on; each step supplies one missing piece to expose the next message.
        assertEquals("ViewProvider for DynamicRecycler list is null, use SetViewProvider block before.", buildError());
        recycler.SetViewProvider("list", "makeRow");
        assertEquals("LayoutManager for DynamicRecycler list is null, use SetLayoutManager block before.", buildError());
        recycler.SetLayoutManager("list", recycler.CreateLinearManager(true, false, false, 0));
        recycler.UseDiffUtil("list", true);
        assertEquals("DynamicRecycler list: DiffUtil is enabled but ContentComparator is null.", buildError());
    }

    @Test
    public void testProceduresRefusesAnswersOfTheWrongType() throws Exception {
        recycler.TestProcedures(true);
        recycler.SetLayoutManager("list", recycler.CreateLinearManager(true, false, false, 0));
        recycler.SetViewProvider("list", "noRow");
        // p$noRow answers 0, which is not a component.
        assertEquals("DynamicRecycler list: View Provider must not return  nothing.", buildError());
        recycler.SetViewProvider("list", "makeRow");
        recycler.SetViewTypeProvider("list", "textType");
        // p$textType answers "big" where a Number is required.
        assertEquals("DynamicRecycler list has an invalid response, it should return a Number.", buildError());
        // Removing the view-type provider lets the comparator check be the next to fail.
        recycler.RemoveViewTypeProvider("list");
        recycler.UseDiffUtil("list", true);
        recycler.SetContentComparator("list", "sameText");
        recycler.SetItemComparator("list", "notBoolean");
        // p$notBoolean answers 1 where a boolean is required.
        assertEquals("DynamicRecycler list: ItemComparator and ContentComparator must return a boolean value.", buildError());
    }

    @Test
    public void setRefusesWrongArgumentsAndUnknownNames() {
        // The arity is checked when the procedure is set, not at Build: a view provider needs id,
        // root and viewType.
        assertEquals("Procedure oneArgument has invalid arguments for designed process, the correct arguments are: [id ,root, viewType]",
                assertThrows(Procedures.InvalidArgumentsException.class, () -> recycler.SetViewProvider("list", "oneArgument")).getMessage());
        // An unknown name is refused as soon as it is set.
        assertEquals("Procedure nowhere not found.",
                assertThrows(Procedures.ProcNotFoundException.class, () -> recycler.SetViewEditor("list", "nowhere")).getMessage());
    }
}
