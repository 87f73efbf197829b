/*
 * Gives text-based dynamic components their text properties on top of ComponentBase. The getters
 * take a component reference and resolve it with findViewOrCastComponent, while every property
 * setter acts on the view of the most recently created component, as returned by
 * getLastComponentView. Constant properties supply the style and alignment values the setters
 * expect, with 1 reserved as the justify marker for TextAlignment. ImportedTypeface wraps a
 * Typeface so it can travel as a component value, as produced by Dynamics.ImportTypeface.
 */
package cn.telralix.DynamicRecycler.dynamics;

import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.Layout;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import cn.telralix.DynamicRecycler.dynamics.utils.MeasurementUtils;
import cn.telralix.DynamicRecycler.dynamics.utils.MediaUtils;

import com.google.appinventor.components.annotations.SimpleFunction;
import com.google.appinventor.components.annotations.SimpleObject;
import com.google.appinventor.components.annotations.SimpleProperty;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.ComponentContainer;
import com.google.appinventor.components.runtime.HandlesEventDispatching;

@SimpleObject
public abstract class TextComponentBase<T extends TextView> extends ComponentBase<T> {

    public TextComponentBase(ComponentContainer container) {
        super(container);
    }

    @SimpleFunction
    public String GetText(Object component) {
        T contentView = (T) findViewOrCastComponent(component);
        return contentView.getText().toString();
    }

    @SimpleFunction
    public float GetTextSize(Object component) {
        T contentView = (T) findViewOrCastComponent(component);
        // TextView.getTextSize reports pixels, so the result need not equal the number passed to
        // TextSize.
        return contentView.getTextSize();
    }

    @SimpleProperty
    public void Text(String text) {
        ((TextView) getLastComponentView()).setText(text);
    }

    /**
     * The value is extra spacing added between lines, with the multiplier fixed at 1, so 4 adds
     * four pixels and leaves the line height otherwise unchanged.
     */
    @SimpleProperty
    public void LineSpacing(float value) {
        ((TextView) getLastComponentView()).setLineSpacing(value, 1);
    }

    @SimpleProperty
    public void TextSize(int size) {
        MeasurementUtils.setResponsiveTextSize(((TextView) getLastComponentView()), size);
    }

    /**
     * Max height and width go to the TextView as raw pixels, without the conversion Dynamics
     * applies to margins.
     */
    @SimpleProperty
    public void MaxHeight(int height) {
        ((TextView) getLastComponentView()).setMaxHeight(height);
    }

    @SimpleProperty
    public void MaxWidth(int width) {
        ((TextView) getLastComponentView()).setMaxWidth(width);
    }

    @SimpleProperty
    public void TextAlignment(int view) {
        // A value of 1 turns on inter-word justification on API 26 and later and leaves gravity
        // alone; below API 26 it does nothing. Any other value first clears justification, so
        // switching away from justify works, and is then applied as gravity flags.
        if (view == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ((TextView) getLastComponentView()).setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ((TextView) getLastComponentView()).setJustificationMode(Layout.JUSTIFICATION_MODE_NONE);
            }
            ((TextView) getLastComponentView()).setGravity(view);
        }
    }

    @SimpleProperty
    public void HtmlText(final String html) {
        // Before API 24 the single-argument fromHtml is used; from API 24 on, compact mode
        // separates block elements with single line breaks.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            ((TextView) getLastComponentView()).setText(Html.fromHtml(html));
        } else {
            ((TextView) getLastComponentView()).setText(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT));
        }
    }

    @SimpleProperty
    public void AllCaps(boolean isAllCaps) {
        ((TextView) getLastComponentView()).setAllCaps(isAllCaps);
    }

    @SimpleProperty
    public void Marquee(boolean useMarquee) {
        // Marquee scrolling runs only on a single-line view that is selected, hence the three
        // calls. Turning it off resets ellipsize only when it is currently marquee, and leaves the
        // selected and single-line states as they are.
        if (useMarquee) {
            ((TextView) getLastComponentView()).setEllipsize(TextUtils.TruncateAt.MARQUEE);
            ((TextView) getLastComponentView()).setSelected(true);
            ((TextView) getLastComponentView()).setSingleLine(true);
        } else {
            if (((TextView) getLastComponentView()).getEllipsize() == TextUtils.TruncateAt.MARQUEE) {
                ((TextView) getLastComponentView()).setEllipsize(null);
            }
        }
    }

    @SimpleProperty
    public void TextColor(int textColor) {
        ((TextView) getLastComponentView()).setTextColor(textColor);
    }

    @SimpleProperty
    public void MaxLines(int maxLines) {
        ((TextView) getLastComponentView()).setMaxLines(maxLines);
    }

    @SimpleProperty
    public void MinLines(int minLines) {
        ((TextView) getLastComponentView()).setMinLines(minLines);
    }

    /**
     * Loads through MediaUtils on every call, unlike Dynamics.ImportTypeface, which caches by key.
     */
    @SimpleProperty
    public void Typeface(String key) {
        ((TextView) getLastComponentView()).setTypeface(MediaUtils.getTypeface(key));
    }

    @SimpleProperty
    public void ImportedTypeface(ImportedTypeface imported) {
        ((TextView) getLastComponentView()).setTypeface(imported.getImported());
    }

    @SimpleProperty
    public void TypefaceStyle(int style) {
        // A TextView without a typeface falls back to Typeface.DEFAULT, so a style such as
        // StyleBold always has a family to derive from.
        Typeface tf = ((TextView) getLastComponentView()).getTypeface();
        if (tf == null) {
            tf = Typeface.DEFAULT;
        }
        ((TextView) getLastComponentView()).setTypeface(tf, style);
    }

    @SimpleProperty
    public int StyleBold() {
        return Typeface.BOLD;
    }

    @SimpleProperty
    public int StyleItalic() {
        return Typeface.ITALIC;
    }

    @SimpleProperty
    public int StyleBoldItalic() {
        return Typeface.BOLD_ITALIC;
    }

    @SimpleProperty
    public int TextAlignmentCenter() {
        return Gravity.CENTER;
    }

    @SimpleProperty
    public int TextAlignmentStart() {
        // The start and end alignments also pin text to the top of the view.
        return Gravity.START | Gravity.TOP;
    }

    @SimpleProperty
    public int TextAlignmentEnd() {
        return Gravity.END | Gravity.TOP;
    }

    @SimpleProperty
    public int TextAlignmentJustify() {
        // Not a Gravity value; TextAlignment checks for 1 to choose justification.
        return 1;
    }

    //Wraps an imported Typeface so it can be passed around as a component.
    public static class ImportedTypeface implements Component {

        /**
         * The typeface given at construction; the wrapper never changes it.
         */
        private final Typeface typeface;

        public ImportedTypeface(Typeface typeface) {
            this.typeface = typeface;
        }

        public Typeface getImported() {
            return typeface;
        }

        /**
         * This wrapper handles no events, so it offers no dispatch delegate.
         */
        @Override
        public HandlesEventDispatching getDispatchDelegate() {
            return null;
        }

    }

}
