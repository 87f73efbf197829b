/* Stand-in for App Inventor's YailList (the host that loads these extensions): a Kawa list whose first
 * element is the *list* header, so the elements stand at 1..size(); only what this project uses. */
package com.google.appinventor.components.runtime.util;

import gnu.lists.LList;
import gnu.lists.Pair;
import gnu.mapping.SimpleSymbol;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

public class YailList extends Pair {
    private static final SimpleSymbol YAIL_HEADER = SimpleSymbol.valueOf("*list*");

    private YailList(Object elements) {
        super(YAIL_HEADER, elements);
    }

    public static YailList makeList(List vals) {
        return new YailList(LList.makeList(vals));
    }

    public static YailList makeList(Object[] vals) {
        return new YailList(LList.makeList(vals, 0));
    }

    /** The elements, without the header. */
    @Override
    public Object[] toArray() {
        return ((LList) getCdr()).toArray();
    }

    @Override
    public int size() {
        return super.size() - 1;
    }

    /** JSON text of the list: nested lists become arrays and dictionaries objects. */
    public String toJSONString() {
        return toJson(this).toString();
    }

    private static Object toJson(Object element) {
        if (element instanceof YailList) {
            JSONArray array = new JSONArray();
            for (Object item : ((YailList) element).toArray()) {
                array.put(toJson(item));
            }
            return array;
        } else if (element instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) element).entrySet()) {
                try {
                    object.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
                } catch (org.json.JSONException e) {
                    throw new IllegalArgumentException(e);
                }
            }
            return object;
        } else if (element instanceof Number || element instanceof Boolean) {
            return element;
        }
        return String.valueOf(element);
    }

    public static String YailListElementToString(Object element) {
        return String.valueOf(element);
    }
}
