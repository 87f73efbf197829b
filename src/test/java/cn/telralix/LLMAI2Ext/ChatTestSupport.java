/*
 * Base for the chat-component tests. Each test gets a fresh screen and a ChatCompletionsServer on
 * a free port, which is stopped after the test. Chat's events arrive through the main looper, so
 * awaitEvent alternates between idling the looper and scanning the recorded events until a match
 * arrives or ten seconds pass. replying builds one-off local servers with fixed replies for the
 * error cases.
 */
package cn.telralix.LLMAI2Ext;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.telralix.TestScreen;

import chatserver.ChatCompletionsServer;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** A screen, the chat-completions stand-in, and a wait for the events that Chat raises later. */
public abstract class ChatTestSupport {
    protected final TestScreen screen = Robolectric.buildActivity(TestScreen.class).setup().get();
    protected final ChatCompletionsServer server;

    protected ChatTestSupport() {
        try {
            // Port 0 lets the system pick a free port; tests read the address back through
            // getBaseURL.
            server = new ChatCompletionsServer(0);
        } catch (IOException e) {
            // Wrapped so that subclass constructors need not declare IOException.
            throw new IllegalStateException(e);
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Lets the background request finish and its events reach the screen, until one named eventName
     * (with these arguments, when given) arrives.
     */
    protected Object[] awaitEvent(String eventName, Object... args) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            // Runs the tasks queued on the main looper, so that events posted from background work
            // reach screen.events.
            shadowOf(Looper.getMainLooper()).idle();
            for (Object[] event : screen.events) {
                // With no args, any event of that name matches; otherwise args must equal
                // everything after the name, element by element with equals, so true matches a
                // Boolean true.
                if (event[0].equals(eventName) && (args.length == 0
                        || Arrays.equals(args, Arrays.copyOfRange(event, 1, event.length)))) {
                    return event;
                }
            }
            // A short pause lets the background request progress between scans.
            Thread.sleep(10);
        }
        throw new AssertionError("no " + eventName + " in time");
    }

    /** A server that answers every request with the given status, content type and body. */
    protected static HttpServer replying(int status, String contentType, String body) throws IOException {
        // Binds to loopback on a free port, so only this machine can reach it; backlog 0 means the
        // system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", contentType);
            // The length is the byte count, not the character count, since UTF-8 may use several
            // bytes per character.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    protected static String baseURL(HttpServer server) {
        // Built from the bound address, so it matches whichever port was picked.
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }
}
