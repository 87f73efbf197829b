/*
 * Runs the single JUnit method start under Robolectric and exits with 0 if it passed or 1 if it
 * failed, after printing each failure's trace. start builds Screen1, whose components run their
 * blocks while the activity is set up. It then fires the page-finished callback of each WebView
 * found under the content root, and pumps the main looper until the screen's chatRepliesAwaited
 * counter reaches zero. Last, it destroys the screen, reports whether the camera that FlashLight
 * holds was released, and stops the screen's chat server.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.telralix.FlashLight.FlashLight;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/**
 * Starts the example's screen under Robolectric, as App Inventor would start it on a device, and
 * plays the parts that Robolectric lacks: each WebView reports its page finished, since Robolectric
 * runs no script.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    public static void main(String[] args) {
        // Request.method picks only start, still run by the RobolectricTestRunner named in
        // @RunWith.
        Result result = new JUnitCore().run(Request.method(Launcher.class, "start"));
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // setup() drives the activity through create, start and resume, so the screen's own
        // startup has run before get() returns.
        ActivityController<Screen1> controller = Robolectric.buildActivity(Screen1.class).setup();
        Screen1 screen = controller.get();
        playWebViews(screen.findViewById(android.R.id.content));
        // Waits at most 10 seconds, e.g. three chats each counting down once end the loop early;
        // passing the deadline does not fail the test.
        long deadline = System.currentTimeMillis() + 10000;
        while (screen.chatRepliesAwaited > 0 && System.currentTimeMillis() < deadline) {
            // Idling runs tasks posted to the main looper, which is how replies reach
            // dispatchEvent; the sleep gives other threads time between passes.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The camera is captured before destroy so that its shadow can still be asked afterwards
        // whether teardown released it.
        Camera camera = (Camera) field(screen.flashLight, "camera");
        controller.destroy();
        Screen1.print("Screen closed: camera released " + shadowOf(camera).isReleased());
        screen.chatServer.stop();
    }

    /**
     * Depth-first walk; the WebView test comes first, so a WebView's own children are never
     * visited.
     */
    private static void playWebViews(View view) {
        if (view instanceof WebView) {
            WebView webView = (WebView) view;
            String url = shadowOf(webView).getLastLoadedUrl();
            Screen1.print("WebView loaded " + url);
            // Robolectric loads no page, so the client's onPageFinished is called by hand with the
            // URL the WebView was last given.
            shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
            Screen1.print("  and ran " + shadowOf(webView).getLastEvaluatedJavascript());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                playWebViews(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The flash mode of the camera that FlashLight opened, as the device would report it. */
    static String flashMode(FlashLight flashLight) throws ReflectiveOperationException {
        // Reads FlashLight's private camera field and asks its parameters for the current flash
        // mode.
        return ((Camera) field(flashLight, "camera")).getParameters().getFlashMode();
    }

    /**
     * getDeclaredField looks only at the runtime class itself, so a field declared in a superclass
     * is not found.
     */
    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Evaluates in Kawa's shared Scheme instance and wraps any Throwable unchecked, so it can be
     * called from a field initializer.
     */
    static Object scheme(String expression) {
        try {
            return kawa.standard.Scheme.getInstance().eval(expression);
        } catch (Throwable e) {
            throw new IllegalStateException(e);
        }
    }
}
