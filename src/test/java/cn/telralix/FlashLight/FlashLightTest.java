/*
 * Tests FlashLight against Robolectric's shadow Camera. On opens a camera, sets torch mode and
 * starts the preview, and Off sets the flash mode off. Destroying the activity releases the
 * camera. The private camera field is read by reflection to inspect the state.
 */
package cn.telralix.FlashLight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import cn.telralix.TestScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FlashLightTest {
    /**
     * The controller is kept so a test can destroy the activity.
     */
    private final ActivityController<TestScreen> controller = Robolectric.buildActivity(TestScreen.class).setup();
    private final FlashLight flashLight = new FlashLight(controller.get());

    private Camera camera() {
        // Reads the private field named camera, which is null until On runs.
        return ReflectionHelpers.getField(flashLight, "camera");
    }

    @Test
    public void onLightsTheTorchAndOffTurnsItOff() {
        flashLight.On();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
        assertTrue(shadowOf(camera()).isPreviewing());

        flashLight.Off();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera().getParameters().getFlashMode());
    }

    @Test
    public void offBeforeOnDoesNothing() {
        flashLight.Off();
        // Off before On leaves no camera opened.
        assertNull(camera());
    }

    @Test
    public void closingTheScreenReleasesTheCamera() {
        flashLight.On();
        Camera camera = camera();
        // Off followed by a second On leaves the first camera unreleased; only destroying the
        // screen releases it.
        flashLight.Off();
        flashLight.On();
        assertFalse(shadowOf(camera).isReleased());

        controller.destroy();
        assertTrue(shadowOf(camera).isReleased());
    }
}
