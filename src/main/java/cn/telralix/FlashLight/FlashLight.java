/*
 * Turns the device torch on and off through the legacy android.hardware.Camera API. On opens the
 * camera on first use and sets its flash to torch mode. Off sets the flash mode to off but keeps
 * the camera held. The single camera field is shared by both blocks and is released only in
 * onDestroy, which the constructor registers with the form.
 */
package cn.telralix.FlashLight;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;

import com.google.appinventor.components.annotations.DesignerComponent;
import com.google.appinventor.components.annotations.SimpleFunction;
import com.google.appinventor.components.annotations.SimpleObject;
import com.google.appinventor.components.annotations.UsesPermissions;
import com.google.appinventor.components.common.ComponentCategory;
import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.ComponentContainer;
import com.google.appinventor.components.runtime.OnDestroyListener;

@DesignerComponent(version = FlashLight.VERSION,
        versionName = "1.0",
        description = "设备的手电筒功能，开启和关闭。",
        category = ComponentCategory.EXTENSION,
        helpUrl = "https://www.extensions.example/reference/extensions",
        nonVisible = true,
        iconName = "aiwebres/icon.png")
@SimpleObject(external = true)
@UsesPermissions(permissionNames =
        "android.permission.CAMERA, " +
                "android.permission.FLASHLIGHT")
public class FlashLight extends AndroidNonvisibleComponent implements OnDestroyListener {

    /**
     * Referenced by the DesignerComponent annotation as the component version.
     */
    public static final int VERSION = 1;

    private static final String LOG_TAG = "FlashLight";

    /**
     * Null until the first On, after which it holds the opened camera until onDestroy releases it.
     */
    private Camera camera;
    private ComponentContainer container;
    private Context context;

    public FlashLight(ComponentContainer container) {
        super(container.$form());
        this.container = container;
        context = container.$context();
        // This registration is what makes onDestroy run, so the camera is released when the form
        // is destroyed.
        form.registerForOnDestroy(this);
        Log.d(LOG_TAG, "FlashLight Created");
    }
    @Override
    public void onDestroy() {
        // The null check covers a form destroyed before On was ever called.
        if (camera != null) {
            camera.stopPreview();
            camera.release(); // 回收camera资源

        }
    }
    @SimpleFunction(description = "打开手电筒")
    public void On(){
        // Camera.open() with no argument opens the first back-facing camera. It is opened once;
        // after Off the camera stays open, so a later On takes the one already held.
        if (camera == null) {
            camera = Camera.open();
        }
        // Parameters are read, changed and written back as a whole, so the new flash mode only
        // takes effect through setParameters.
        Camera.Parameters params = camera.getParameters();
        params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(params);
        camera.startPreview();
    }
    @SimpleFunction(description = "关闭手电筒")
    public void Off(){
        // Calling Off before any On finds no camera and does nothing.
        if (camera != null){
            Camera.Parameters params = camera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(params);
            camera.startPreview();
        }
    }
}
