/* Stand-in for App Inventor's AsynchUtil (the host that loads these extensions); only what this project uses. */
package com.google.appinventor.components.runtime.util;

public class AsynchUtil {
    public static void runAsynchronously(Runnable call) {
        new Thread(call).start();
    }
}
