/* Stand-in for App Inventor's IOUtils (the host that loads these extensions); only what this project uses. */
package com.google.appinventor.components.runtime.util;

import android.util.Log;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {
    public static void closeQuietly(String tag, Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.w(tag, "Failed to close resource", e);
            }
        }
    }
}
