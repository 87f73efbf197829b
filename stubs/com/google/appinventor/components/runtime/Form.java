/* Stand-in for App Inventor's Form, a screen (the host that loads these extensions): it holds the
 * screen's components, takes their events and errors, and hands out the app's assets. A screen
 * builds its components in $define() and handles their events in dispatchEvent; only what this
 * project uses. */
package com.google.appinventor.components.runtime;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Form extends Activity implements Component, ComponentContainer, HandlesEventDispatching {
    /** The message of App Inventor's error 3300, the one that extensions signal: number, extension, text. */
    private static final String EXTENSION_ERROR_FORMAT = "Error %d in extension %s: %s";
    private static final String ASSET_PREFIX = "file:///android_asset/";

    private static Form activeForm;
    private LinearLayout frame;
    private final List<Component> children = new ArrayList<>();
    private final List<OnDestroyListener> onDestroyListeners = new ArrayList<>();
    private final List<PermissionResultHandler> permissionHandlers = new ArrayList<>();

    public static Form getActiveForm() {
        return activeForm;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activeForm = this;
        frame = new LinearLayout(this);
        frame.setOrientation(LinearLayout.VERTICAL);
        setContentView(frame);
        $define();
    }

    /** A screen builds its components here. */
    protected void $define() {
    }

    @Override
    public boolean dispatchEvent(Component component, String eventName, Object[] args) {
        return false;
    }

    @Override
    public HandlesEventDispatching getDispatchDelegate() {
        return this;
    }

    @Override
    public Activity $context() {
        return this;
    }

    @Override
    public Form $form() {
        return this;
    }

    @Override
    public void $add(AndroidViewComponent component) {
        frame.addView(component.getView(), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        children.add(component);
    }

    @Override
    public void setChildWidth(AndroidViewComponent component, int width) {
        HVArrangement.setLength(this, component.getView(), width, true);
    }

    @Override
    public void setChildHeight(AndroidViewComponent component, int height) {
        HVArrangement.setLength(this, component.getView(), height, false);
    }

    @Override
    public List<? extends Component> getChildren() {
        return children;
    }

    @Override
    public void setChildNeedsLayout(AndroidViewComponent component) {
    }

    /** The screen's width in dp. */
    public int Width() {
        return (int) (getResources().getDisplayMetrics().widthPixels / getResources().getDisplayMetrics().density);
    }

    /** The screen's height in dp. */
    public int Height() {
        return (int) (getResources().getDisplayMetrics().heightPixels / getResources().getDisplayMetrics().density);
    }

    public void ErrorOccurred(Component component, String functionName, int errorNumber, String message) {
        // This stub drops the result of the dispatch, so an error that the screen does not handle
        // shows nothing; App Inventor's Form then shows an alert with the error.
        EventDispatcher.dispatchEvent(this, "ErrorOccurred", component, functionName, errorNumber, message);
    }

    public void dispatchErrorOccurredEvent(final Component component, final String functionName,
                                           final int errorNumber, final Object... messageArgs) {
        // Every error number gets the text of error 3300 in this stub, whereas App Inventor's Form
        // looks up the message that belongs to errorNumber.
        runOnUiThread(() -> ErrorOccurred(component, functionName, errorNumber,
                String.format(EXTENSION_ERROR_FORMAT, messageArgs)));
    }

    public void dispatchPermissionDeniedEvent(Component component, String functionName, String permission) {
        EventDispatcher.dispatchEvent(this, "PermissionDenied", component, functionName, permission);
    }

    public boolean isDeniedPermission(String permission) {
        return checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED;
    }

    public void askPermission(String permission, PermissionResultHandler handler) {
        permissionHandlers.add(handler);
        requestPermissions(new String[]{permission}, permissionHandlers.size());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionResultHandler handler = permissionHandlers.get(requestCode - 1);
        handler.HandlePermissionResponse(permissions[0],
                grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
    }

    public void registerForOnDestroy(OnDestroyListener listener) {
        onDestroyListeners.add(listener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (OnDestroyListener listener : onDestroyListeners) {
            listener.onDestroy();
        }
    }

    public String getAssetPath(String asset) {
        return ASSET_PREFIX + asset;
    }

    public String getAssetPathForExtension(Component component, String asset) throws IOException {
        // In this stub the component is ignored and the path points into the app's top-level
        // assets, whereas App Inventor's Form resolves the asset inside that extension's own asset
        // folder.
        return ASSET_PREFIX + asset;
    }

    public InputStream openAsset(String asset) throws IOException {
        return getAssets().open(asset);
    }

    public InputStream openAssetForExtension(Component component, String asset) throws IOException {
        return openAsset(asset);
    }
}
