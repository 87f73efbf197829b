/* Stand-in for App Inventor's PropertyCategory (the host that loads these extensions); only what this project uses. */
package com.google.appinventor.components.annotations;

public enum PropertyCategory {
    BEHAVIOR, APPEARANCE, UNSET
}
