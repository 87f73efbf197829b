/*
 * Test screens that record each event dispatched to them as an array of the event name followed by
 * its arguments, instead of running handlers. Both the normal screen and the companion screen
 * record through the shared record method. callBridge invokes a bridge method by reflection with
 * string arguments.
 */
package cn.telralix;

import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.Form;
import com.google.appinventor.components.runtime.ReplForm;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A screen that keeps the events its components raise: {eventName, args...}. */
public class TestScreen extends Form {
    public final List<Object[]> events = new ArrayList<>();

    @Override
    public boolean dispatchEvent(Component component, String eventName, Object[] args) {
        // Returning true reports the event as handled.
        return record(events, eventName, args);
    }

    /** The companion's screen. */
    public static class Companion extends ReplForm {
        public final List<Object[]> events = new ArrayList<>();

        @Override
        public boolean dispatchEvent(Component component, String eventName, Object[] args) {
            return record(events, eventName, args);
        }
    }

    /** Calls a method of a page's bridge object as the page's script would. */
    public static void callBridge(Object bridge, String method, String... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        // Bridge methods are looked up with one String parameter per argument, so a method with
        // any other parameter types is not found.
        Arrays.fill(types, String.class);
        // getMethod finds only public methods, including inherited ones; setAccessible allows the
        // call when the declaring class is not public.
        Method m = bridge.getClass().getMethod(method, types);
        m.setAccessible(true);
        // The cast spreads the strings as separate arguments instead of passing the array as a
        // single one.
        m.invoke(bridge, (Object[]) args);
    }

    static boolean record(List<Object[]> events, String eventName, Object[] args) {
        // One slot more than args for the name; args must not be null.
        Object[] event = new Object[args.length + 1];
        event[0] = eventName;
        System.arraycopy(args, 0, event, 1, args.length);
        events.add(event);
        return true;
    }
}
