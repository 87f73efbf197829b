/* Stand-in for App Inventor's FileUtil (the host that loads these extensions); only what this project uses. */
package com.google.appinventor.components.runtime.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
    /** Copies the stream into the file, creating its folders, and closes the stream. */
    public static File writeStreamToFile(InputStream in, String filePath) throws IOException {
        File file = new File(filePath);
        file.getParentFile().mkdirs();
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }
}
