/* Stand-in for App Inventor's HtmlEntities (the host that loads these extensions); only what this project uses. */
package com.google.appinventor.components.common;

import android.text.Html;

public class HtmlEntities {
    /** Replaces HTML entities such as &amp;#xe88a; by the characters they stand for. */
    public static String decodeHtmlText(String text) {
        return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY).toString();
    }
}
