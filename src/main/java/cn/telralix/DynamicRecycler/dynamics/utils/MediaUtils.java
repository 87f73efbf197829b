/*
 * Loads images and fonts for the active App Inventor Form. Images are opened through MediaUtil or
 * the extension asset loader, decoded into BitmapDrawables and cached by path in one static map
 * that both image loaders use, and each cache hit returns a fresh mutable copy. Fonts come from a
 * file path or the app's assets. A font that cannot be loaded as an asset is first copied into the
 * Form's cache directory and loaded from there. An external font without read permission triggers
 * a permission request instead.
 */
package cn.telralix.DynamicRecycler.dynamics.utils;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.Form;
import com.google.appinventor.components.runtime.PermissionResultHandler;
import com.google.appinventor.components.runtime.util.IOUtils;
import com.google.appinventor.components.runtime.util.MediaUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * 加载媒体文件
 */

public class MediaUtils {
    /**
     * Static, so entries outlive any single Form and are shared by getDrawable and
     * getDrawableForExtension; nothing in this class removes an entry.
     */
    private static final HashMap<String, Drawable> dMap = new HashMap<>();

    // XXX URL
    public static boolean isExternalUri(String imgPath) {
        // Any path containing "http" or "://" counts, so "fonts/http_bold.ttf" is treated as
        // external too.
        return imgPath.contains("http") || imgPath.contains("://");
    }

    // XXX ASSEST PATH
    public static String getAssetPath(String fileName) {
        return Form.getActiveForm().getAssetPath(fileName);
    }

    // XXX 转换 Drawable
    public static Drawable getDrawable(String path) {
        // A cache hit never reopens the media; the copy made from the constant state shares the
        // bitmap, and mutate lets a caller change alpha or tint without changing the cached entry
        // or other copies.
        if (dMap.containsKey(path) && dMap.get(path) != null) {
            // 通过常量状态，使用新对象，需要.mutate()
            return dMap.get(path).getConstantState().newDrawable().mutate();
        } else {
            Drawable drawable;
            try {
                InputStream inputStream = MediaUtil.openMedia(Form.getActiveForm(), path);
                drawable = inputStream2Drawable(inputStream);
                // Only openMedia throws IOException here, so the stream is closed whenever it was
                // opened and decoded.
                IOUtils.closeQuietly("media-" + path, inputStream);
            } catch (IOException ioe) {
                // The error icon is cached under the failed path, so later calls return copies of
                // the icon without retrying the media.
                drawable = Form.getActiveForm().getDrawable(android.R.drawable.stat_notify_error);
            }
            // Unlike a cache hit, the first caller receives the stored instance itself rather than
            // a mutated copy.
            dMap.put(path, drawable);
            return drawable;
        }
    }

    public static Drawable inputStream2Drawable(InputStream inputStream) {
        Bitmap bitmap = inputStream2Bitmap(inputStream);
        return bitmap2Drawable(bitmap);
    }

    public static Bitmap inputStream2Bitmap(InputStream inputStream) {
        // decodeStream returns null when the data cannot be decoded.
        return BitmapFactory.decodeStream(inputStream);
    }

    public static Drawable bitmap2Drawable(Bitmap bitmap) {
        return new BitmapDrawable(bitmap);
    }

    // XXX TypeFace
    public static Typeface getTypeface(String fontPath) {
        final Form form = Form.getActiveForm();
        Typeface tp = null;
        // Only an external file with read permission denied takes this branch; tp stays null, so
        // the caller gets null at once and the handler reruns the load later.
        if (MediaUtil.isExternalFile(fontPath) && form.isDeniedPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            form.askPermission(Manifest.permission.READ_EXTERNAL_STORAGE, new PermissionResultHandler() {
                @Override
                public void HandlePermissionResponse(String permission, boolean granted) {
                    if (granted) {
                        getTypeface(fontPath);
                    } else {
                        // The denial is reported through the Form with a null component.
                        form.dispatchPermissionDeniedEvent(null, "Permission Required", permission);
                    }
                }
            });
        } else {
            // A path containing "http" or "://" is handed to createFromFile unchanged.
            if (isExternalUri(fontPath)) { //External
                tp = Typeface.createFromFile(fontPath);
            } else {
                //Asset
                try {
                    tp = Typeface.createFromAsset(form.$context().getAssets(), fontPath);
                } catch (Exception e) {
                    // Throws exception if font is not found in asset.
                    tp = Typeface.createFromFile(getExternalFromAsset(fontPath));
                }
            }
        }
        return tp;
    }

    // XXX Extract to External cache
    public static File getExternalFromAsset(String filename) {
        Form form = Form.getActiveForm();
        // The cache file is named after the asset, so a later call for the same name returns the
        // existing copy without reading the media again.
        File file = new File(form.getCacheDir(), filename);
        if (file.exists()) {
            return file;
        }
        // Try-with-resources closes both streams even when the copy fails.
        try (InputStream inputStream = MediaUtil.openMedia(form, filename);
             FileOutputStream outputStream = new FileOutputStream(file)) {
            // One read may return less than the media holds, so the copy reads until the end.
            byte[] buffer = new byte[8192];
            for (int count; (count = inputStream.read(buffer)) > 0; ) {
                outputStream.write(buffer, 0, count);
            }
        } catch (IOException e) {
            // On IOException the File is still returned, but a partly written copy is deleted so
            // that the next call copies the media again.
            e.printStackTrace();
            file.delete();
        }
        return file;
    }


    /**
     * Works like getDrawable, but opens the path with openAssetForExtension for the given
     * component and decodes with the Form's Resources, so the bitmap's density is set from the
     * display; on IOException it returns null and caches nothing, so the next call tries again.
     */
    public static Drawable getDrawableForExtension(Form form, Component component, String path) {
        // A path already cached by getDrawable is served from that entry here, and the reverse.
        if (dMap.containsKey(path) && dMap.get(path) != null) {
            // 通过常量状态，使用新对象，需要.mutate()
            return dMap.get(path).getConstantState().newDrawable().mutate();
        } else {
            InputStream in = null;
            BitmapDrawable drawable = null;
            try {
                in = form.openAssetForExtension(component, path);
                drawable = new BitmapDrawable(form.getResources(), in);
                dMap.put(path, drawable);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly("extension-asset-" + path, in);
            }
            return drawable;
        }
    }


}
