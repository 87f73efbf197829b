/* Stand-in for App Inventor's ComponentCategory (the host that loads these extensions); only what this project uses. */
package com.google.appinventor.components.common;

public enum ComponentCategory {
    EXTENSION
}
