/*
 * Finds a user-defined procedure in App Inventor's Kawa Scheme runtime by name and checks how many
 * arguments it takes. getProcedure picks a lookup path by form type. Under a ReplForm it evaluates
 * a Scheme expression that reads the variable p$ followed by the name. Otherwise it reads the
 * form's public field global$Mnvars$Mnto$Mncreate by reflection and scans its entries. Both
 * searches turn every failure into null, which getProcedure reports as ProcNotFoundException.
 */
package cn.telralix.DynamicRecycler.procedures;

import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.Form;
import com.google.appinventor.components.runtime.HandlesEventDispatching;
import com.google.appinventor.components.runtime.ReplForm;

import gnu.mapping.ProcedureN;
import gnu.mapping.Symbol;

public class Procedures implements Component {

    private static ProcedureN searchInCompanion(String procedureName){
        try{
            // The name is placed directly into the Scheme source. Any Throwable from the
            // evaluation, or a result that is not a ProcedureN, yields null.
            Object obj = kawa.standard.Scheme.getInstance().eval("(begin (require <com.google.youngandroid.runtime>)"+
                    "(get-var p$" + procedureName
                    + "))");
            if(obj instanceof gnu.mapping.ProcedureN)
                return (gnu.mapping.ProcedureN)obj;
            else
                return null;
        }catch (Throwable ignored){return null;}
    }

    private static ProcedureN searchInForm(String procedureName,Form form){
        try{
            gnu.mapping.SimpleSymbol output = new gnu.mapping.SimpleSymbol("p$"+procedureName);
            // getField finds only public fields. If the field is missing, the exception is caught
            // below and the search returns null.
            java.lang.reflect.Field which = form.getClass().getField("global$Mnvars$Mnto$Mncreate");
            gnu.lists.LList list = (gnu.lists.LList) which.get(form);
            java.util.Iterator<Object> iterator = list.iterator();
            while (iterator.hasNext()) {
                Object id = (iterator.next());
                // Empty entries in the list are skipped.
                if (!gnu.lists.LList.Empty.equals(id)) {

                    gnu.lists.LList list_item = (gnu.lists.LList) id;

                    // Each entry is read as a list holding a symbol and a thunk. On a name match
                    // the thunk is run with apply0 and its result is cast to a procedure. A cast
                    // failure on any entry ends the whole search with null instead of moving on to
                    // the next entry.
                    if (((Symbol) list_item.get(0)).getName().equals(output.getName()))
                        return (gnu.mapping.ProcedureN) ((ProcedureN) list_item.get(1)).apply0();
                }
            }
            // The list was scanned without a match.
            return null;
        }catch (Throwable ignored){return null;}
    }

    public static ProcedureN getProcedure(String procedureName,Form form) throws ProcNotFoundException {
        ProcedureN procedureN;
        // The form type alone decides which lookup runs. There is no fallback to the other path.
        if(form instanceof ReplForm){
            procedureN = searchInCompanion(procedureName);
        }else{
            procedureN = searchInForm(procedureName,form);
        }
        if(procedureN == null)throw new ProcNotFoundException(procedureName);
        return procedureN;
    }

    public static void checkArguments(String procedureName,ProcedureN procedure,int expectedArguments,String argumentsDesc) throws InvalidArgumentsException {
        // The check requires exact equality, so a procedure expected to take 2 arguments fails if
        // its maxArgs is 3 or 1.
        if(procedure.maxArgs()!=expectedArguments){
            throw new InvalidArgumentsException(procedureName,argumentsDesc);
        }
    }

    public static class ProcNotFoundException extends Exception{
        public ProcNotFoundException(String name) {
            super("Procedure "+name+" not found.");
        }
    }

    public static class InvalidArgumentsException extends Exception{
        public InvalidArgumentsException(String name,String arguments) {
            super("Procedure "+name+" has invalid arguments for designed process, the correct arguments are: [" +
                    arguments
                    + "]");
        }
    }

    @Override
    public HandlesEventDispatching getDispatchDelegate() {
        return null;
    }


}
