package cn.telralix.LLMAI2Ext;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Kimi and Qwen have no BaseURL block: their fixed base address is pointed at the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class KimiQwenTest extends ChatTestSupport {

    @Test
    public void kimiChats() throws Exception {
        Kimi kimi = new Kimi(screen);
        // The field is written directly, so it must be visible from this package.
        kimi.baseURL = server.getBaseURL();
        kimi.APIKey("key");
        kimi.StreamMode(false);
        kimi.Chat("hello kimi");
        assertArrayEquals(new Object[]{"GotText", "hello kimi"}, awaitEvent("GotText"));
    }

    @Test
    public void qwenChats() throws Exception {
        Qwen qwen = new Qwen(screen);
        qwen.baseURL = server.getBaseURL();
        qwen.APIKey("key");
        qwen.Chat("hello qwen");
        // Only the first part is checked: "hello" with the end flag false.
        assertArrayEquals(new Object[]{"GotStream", "hello", false}, awaitEvent("GotStream"));
    }
}
