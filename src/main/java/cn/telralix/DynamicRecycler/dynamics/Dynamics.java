/*
 * A non-visible App Inventor extension whose helpers act directly on the Android views behind
 * other components: view state flags, margins, elevation, opacity, translation and text shadow.
 * Each helper calls getView() on the passed component and changes that view; the two margin
 * setters share setViewMargins, which reuses or builds margin layout parameters. Typefaces loaded
 * through ImportTypeface are cached in a static map shared by every instance and returned as
 * ImportedTypeface wrappers that TextComponentBase can apply. Id generation keeps one lazily built
 * RandomString per instance.
 */
package cn.telralix.DynamicRecycler.dynamics;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.telralix.DynamicRecycler.dynamics.utils.MeasurementUtils;
import cn.telralix.DynamicRecycler.dynamics.utils.MediaUtils;
import cn.telralix.DynamicRecycler.dynamics.utils.RandomString;

import com.google.appinventor.components.annotations.DesignerComponent;
import com.google.appinventor.components.annotations.SimpleFunction;
import com.google.appinventor.components.annotations.SimpleObject;
import com.google.appinventor.components.annotations.SimpleProperty;
import com.google.appinventor.components.common.ComponentCategory;
import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.AndroidViewComponent;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.ComponentContainer;
import com.google.appinventor.components.runtime.HVArrangement;

import java.util.HashMap;

@DesignerComponent(
        version = 1,
        versionName = "1.0",
        category = ComponentCategory.EXTENSION,
        helpUrl = "https://docs.example/reference/extensions/DynamicRecycler.html",
        iconName = "aiwebres/dynamics.png",
        nonVisible = true)
@SimpleObject(external = true)
public class Dynamics extends AndroidNonvisibleComponent implements Component {

    /**
     * Cache of imported typefaces keyed by the string passed to ImportTypeface; it is null until
     * the first import, and because it is static every Dynamics instance shares it.
     */
    public static HashMap<String, TextComponentBase.ImportedTypeface> importedFaces;
    /**
     * Built on the first GenerateId call and reused by every later call on this instance.
     */
    private RandomString randomString;

    public Dynamics(ComponentContainer container) {
        super(container.$form());
    }

    @SimpleFunction
    public String GenerateId() {
        if (randomString == null) {
            randomString = new RandomString(6);
        }
        return randomString.nextString();
    }

    @SimpleFunction
    public int GetComponentsCount() {
        // The count comes from ComponentBase.findAllComponents applied to this extension's form.
        return ComponentBase.findAllComponents(form);
    }

    /**
     * This setter, the ones after it and their Is counterparts map one-to-one onto the View's
     * enabled, selected, pressed and activated flags; nothing is stored here.
     */
    @SimpleFunction
    public void SetEnabled(AndroidViewComponent component, boolean enabled) {
        component.getView().setEnabled(enabled);
    }

    @SimpleFunction
    public void SetSelected(AndroidViewComponent component, boolean selected) {
        component.getView().setSelected(selected);
    }

    @SimpleFunction
    public void SetPressed(AndroidViewComponent component, boolean pressed) {
        component.getView().setPressed(pressed);
    }

    @SimpleFunction
    public void SetActive(AndroidViewComponent component, boolean active) {
        component.getView().setActivated(active);
    }

    @SimpleFunction
    public boolean IsEnabled(AndroidViewComponent component) {
        return component.getView().isEnabled();
    }

    @SimpleFunction
    public boolean IsSelected(AndroidViewComponent component) {
        return component.getView().isSelected();
    }

    @SimpleFunction
    public boolean IsPressed(AndroidViewComponent component) {
        return component.getView().isPressed();
    }

    @SimpleFunction
    public boolean IsActive(AndroidViewComponent component) {
        return component.getView().isActivated();
    }

    @SimpleFunction
    public void SetMargin(AndroidViewComponent component, int dp) {
        // The single value goes through MeasurementUtils.calculatePixels once, and that result is
        // applied to all four sides.
        int px = MeasurementUtils.calculatePixels(component.getView(), dp);
        setViewMargins(component.getView(), px, px, px, px);
    }

    @SimpleFunction
    public void SetFullMargin(AndroidViewComponent component, int left, int top, int right, int bottom) {
        // Each side is converted on its own, so left 8 and top 0 give a left margin of whatever 8
        // converts to and no top margin.
        setViewMargins(component.getView(),
                MeasurementUtils.calculatePixels(component.getView(), left),
                MeasurementUtils.calculatePixels(component.getView(), top),
                MeasurementUtils.calculatePixels(component.getView(), right),
                MeasurementUtils.calculatePixels(component.getView(), bottom));
    }

    @SimpleFunction
    public void SetElevation(AndroidViewComponent component, float elevation) {
        // Arrangements get a white background first, because a view's shadow outline comes from
        // its background; this replaces any background colour they had.
        if (component instanceof HVArrangement) {
            component.getView().setBackgroundColor(Component.COLOR_WHITE);
        }
        component.getView().setElevation(elevation);
    }

    @SimpleFunction
    public void SetOpacity(AndroidViewComponent component, float value) {
        component.getView().setAlpha(value);
    }

    @SimpleFunction
    public void SetTranslationY(AndroidViewComponent component, float translationY, boolean isPixels) {
        // When isPixels is true the float is truncated to int and then converted through
        // calculatePixels, so 2.7 becomes 2 before conversion; otherwise the value reaches
        // setTranslationY unchanged.
        if (isPixels) {
            component.getView().setTranslationY(MeasurementUtils.calculatePixels(component.getView(), (int) translationY));
        } else {
            component.getView().setTranslationY(translationY);
        }
    }

    @SimpleFunction
    public void SetTranslationX(AndroidViewComponent component, float translationX, boolean isPixels) {
        if (isPixels) {
            component.getView().setTranslationX(MeasurementUtils.calculatePixels(component.getView(), (int) translationX));
        } else {
            component.getView().setTranslationX(translationX);
        }
    }

    /**
     * The view is cast to TextView, so a component backed by any other kind of view throws
     * ClassCastException.
     */
    @SimpleFunction
    public void SetTextShadow(AndroidViewComponent component, float radius, float dx, float dy, int shadowColor) {
        ((TextView) component.getView()).setShadowLayer(radius, dx, dy, shadowColor);
    }

    @SimpleFunction
    public TextComponentBase.ImportedTypeface ImportTypeface(final String key) {
        // Looks the key up in the shared cache and loads through MediaUtils only on a miss, so
        // repeated imports of one key return the same wrapper object.
        if (importedFaces == null) {
            importedFaces = new HashMap<>();
        }
        TextComponentBase.ImportedTypeface typeFace = importedFaces.get(key);
        if (typeFace == null) {
            Typeface imported = MediaUtils.getTypeface(key);
            typeFace = new TextComponentBase.ImportedTypeface(imported);
            // Whatever getTypeface returned is cached, so a key is not loaded again while the map
            // lives.
            importedFaces.put(key, typeFace);
        }
        return typeFace;
    }

    @SimpleProperty
    public int FillParent() {
        return LENGTH_FILL_PARENT;
    }

    @SimpleProperty
    public int Automatic() {
        return LENGTH_PREFERRED;
    }

    /**
     * Margins need MarginLayoutParams: existing ones are changed in place, other params are
     * replaced by new margin params that carry over only width and height, and a view with no
     * params gets wrap-content in both directions.
     */
    public void setViewMargins(View view, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        ViewGroup.LayoutParams existingParams = view.getLayoutParams();
        ViewGroup.MarginLayoutParams params;
        if (existingParams != null) {
            if (existingParams instanceof ViewGroup.MarginLayoutParams) {
                params = (ViewGroup.MarginLayoutParams) existingParams;
            } else {
                params = new ViewGroup.MarginLayoutParams(existingParams.width, existingParams.height);
            }
        }else{
            params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
        // Assigning the params again, even when the same object was modified, requests a new
        // layout so the margins take effect.
        view.setLayoutParams(params);
    }

}
