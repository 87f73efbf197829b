/* Stand-in for App Inventor's MediaUtil (the host that loads these extensions); only what this project uses. */
package com.google.appinventor.components.runtime.util;

import android.os.Environment;

import com.google.appinventor.components.runtime.Form;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class MediaUtil {
    /** True for a path or file URL on the device's external storage. */
    public static boolean isExternalFile(String mediaPath) {
        String path = mediaPath.startsWith("file://") ? mediaPath.substring(7) : mediaPath;
        return path.startsWith("/sdcard/") || path.startsWith(Environment.getExternalStorageDirectory().getPath() + "/");
    }

    /** Opens a file (a path or file URL), a web address, or else an asset of the app. */
    public static InputStream openMedia(Form form, String mediaPath) throws IOException {
        if (mediaPath.startsWith("file://")) {
            return new FileInputStream(mediaPath.substring(7));
        } else if (mediaPath.startsWith("/")) {
            return new FileInputStream(mediaPath);
        } else if (mediaPath.startsWith("http://") || mediaPath.startsWith("https://")) {
            return new URL(mediaPath).openStream();
        }
        return form.openAsset(mediaPath);
    }
}
