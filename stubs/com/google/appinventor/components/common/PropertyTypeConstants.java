/* Stand-in for App Inventor's PropertyTypeConstants (the host that loads these extensions); only what this project uses. */
package com.google.appinventor.components.common;

public class PropertyTypeConstants {
    public static final String PROPERTY_TYPE_STRING = "string";
    public static final String PROPERTY_TYPE_BOOLEAN = "boolean";
}
