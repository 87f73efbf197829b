/* Stand-in for App Inventor's EventDispatcher (the host that loads these extensions); only what this project uses. */
package com.google.appinventor.components.runtime;

public class EventDispatcher {
    public static boolean dispatchEvent(Component component, String eventName, Object... args) {
        return component.getDispatchDelegate().dispatchEvent(component, eventName, args);
    }
}
