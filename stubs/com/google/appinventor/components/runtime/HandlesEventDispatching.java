/* Stand-in for App Inventor's HandlesEventDispatching (the host that loads these extensions); only what this project uses. */
package com.google.appinventor.components.runtime;

public interface HandlesEventDispatching {
    /** Runs the screen's handler of eventName for component; false when the screen has none. */
    boolean dispatchEvent(Component component, String eventName, Object[] args);
}
