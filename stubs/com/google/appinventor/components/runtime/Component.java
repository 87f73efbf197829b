/* Stand-in for App Inventor's Component (the host that loads these extensions); only what this project uses. */
package com.google.appinventor.components.runtime;

public interface Component {
    int LENGTH_PREFERRED = -1;
    int LENGTH_FILL_PARENT = -2;
    int COLOR_DEFAULT = 0x00000000;
    int COLOR_WHITE = 0xFFFFFFFF;

    HandlesEventDispatching getDispatchDelegate();
}
