/*
 * Converts density-independent sizes to pixels from the display density, uses that for text size,
 * and reads the full screen width.
 */
package cn.telralix.DynamicRecycler.dynamics.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.google.appinventor.components.runtime.Form;

public class MeasurementUtils {
    // XXX 换算像素，宽度-width、高度-height
    public static int calculatePixels(View view, int mDevicePixels) {
        return calculatePixels(view.getContext(), mDevicePixels);
    }

    public static int calculatePixels(Context context, int mDevicePixels) {
        float density = context.getResources().getDisplayMetrics().density;
        // Truncates rather than rounds: 15 at density 2.625 gives 39.375, returned as 39.
        return (int)(mDevicePixels * density);
    }

    public static void setResponsiveTextSize(TextView view, int mLogicalSize) {
        int pxTextSize = calculatePixels(view, mLogicalSize);
        // Px units keep TextView from scaling the converted value again.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, pxTextSize);
    }


    // XXX Screen Width
    public static int getScreenWidth(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Form) context).getDisplay().getRealMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }


}
