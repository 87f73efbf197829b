/*
 * Unchecked exception types raised by the recycler blocks, each building its message from the
 * failing component's id and, for some, a method or child name. Because they extend
 * RuntimeException, block methods can throw them without declaring them.
 */
package cn.telralix.DynamicRecycler;

public class Exceptions {

    public static class IsNotRecyclerException extends RuntimeException {
        public IsNotRecyclerException(String componentId) {
            super("Component with id: " + componentId + " is not DynamicRecycler.");
        }
    }

    public static class NullViewProviderException extends RuntimeException {
        public NullViewProviderException(String componentId) {
            super("ViewProvider for DynamicRecycler " + componentId + " is null, use SetViewProvider block before.");
        }
    }

    public static class NullLayoutManager extends RuntimeException {
        public NullLayoutManager(String componentId) {
            super("LayoutManager for DynamicRecycler " + componentId + " is null, use SetLayoutManager block before.");
        }
    }

    public static class BadViewTypeException extends RuntimeException {
        public BadViewTypeException(String componentId) {
            super("DynamicRecycler " + componentId + " has an invalid response, it should return a Number.");
        }
    }

    public static class BadCreatorResponseException extends RuntimeException {
        public BadCreatorResponseException(String componentId) {
            super("DynamicRecycler " + componentId + ": View Provider must not return  nothing.");
        }
    }

    public static class BadDiffUtilException extends RuntimeException {
        public BadDiffUtilException(String componentId) {
            super("DynamicRecycler " + componentId + ": ItemComparator and ContentComparator must return a boolean value.");
        }
    }

    public static class NullContentComparatorException extends RuntimeException {
        public NullContentComparatorException(String componentId) {
            super("DynamicRecycler " + componentId + ": DiffUtil is enabled but ContentComparator is null.");
        }
    }

    /**
     * The second argument is placed in quotes as the missing child's name; GetComponentPosition
     * passes its own method name here.
     */
    public static class ChildNotFoundException extends RuntimeException {
        public ChildNotFoundException(String componentId, String childName) {
            super("DynamicRecycler " + componentId + ": '" + childName + "' Component not found.");
        }
    }

    /**
     * The message points users to the two calls that are allowed with DiffUtil:
     * NotifyDataSetChanged and UpdateData.
     */
    public static class NotDiffUtilMethodException extends RuntimeException {
        public NotDiffUtilMethodException(String componentId, String methodName) {
            super("DynamicRecycler " + componentId + ": " + methodName + " cannot be used if DiffUtil is enabled." +
                    "\nINFO: Only NotifyDataSetChanged or UpdateData methods are allowed.");
        }
    }

    /**
     * Thrown when the recycler has no adapter, which means Build has not yet been called for that
     * component.
     */
    public static class RecyclerNotBuiltException extends RuntimeException {
        public RecyclerNotBuiltException(String componentId, String methodName) {
            super("DynamicRecycler " + componentId + ": " + methodName + " error, Recycler was not build yet.");
        }
    }

}
