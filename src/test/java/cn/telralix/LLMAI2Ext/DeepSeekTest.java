package cn.telralix.LLMAI2Ext;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeepSeekTest extends ChatTestSupport {
    private final DeepSeek deepSeek = new DeepSeek(screen);

    /**
     * Collects the text and end flag of each GotStream event, in the order recorded.
     */
    private List<Object[]> streamed() {
        List<Object[]> parts = new ArrayList<>();
        for (Object[] event : screen.events) {
            if (event[0].equals("GotStream")) {
                parts.add(new Object[]{event[1], event[2]});
            }
        }
        return parts;
    }

    @Test
    public void streamModeRaisesEachPartThenTheEnd() throws Exception {
        deepSeek.BaseURL(server.getBaseURL());
        deepSeek.APIKey("key");
        deepSeek.Chat("good morning");

        // The check below runs only after the closing part has arrived.
        awaitEvent("GotStream", "", true);
        assertArrayEquals(new Object[]{new Object[]{"good", false}, new Object[]{" morning", false},
                new Object[]{"", true}}, streamed().toArray());
    }

    @Test
    public void aReasonerModelStreamsItsReasoningFirst() throws Exception {
        deepSeek.BaseURL(server.getBaseURL());
        deepSeek.APIKey("key");
        // With this model, the reasoning part is expected before the answer part.
        deepSeek.ModelName("deepseek-reasoner");
        deepSeek.Chat("why");

        awaitEvent("GotStream", "", true);
        assertArrayEquals(new Object[]{new Object[]{"why ", false}, new Object[]{"why", false},
                new Object[]{"", true}}, streamed().toArray());
    }

    @Test
    public void withoutStreamModeGotTextHasTheWholeReply() throws Exception {
        deepSeek.BaseURL(server.getBaseURL());
        deepSeek.APIKey("key");
        deepSeek.StreamMode(false);
        deepSeek.Chat("the whole reply");

        assertArrayEquals(new Object[]{"GotText", "the whole reply"}, awaitEvent("GotText"));
    }

    @Test
    public void errorsRaiseErrorOccurredWithTheirNumbers() throws Exception {
        // An empty base address fails with -100, and element 2 of the event names the Chat method.
        deepSeek.BaseURL("");
        deepSeek.Chat("hi");
        Object[] empty = awaitEvent("ErrorOccurred");
        assertEquals("Chat", empty[2]);
        assertTrue((String) empty[4], ((String) empty[4]).startsWith("Error -100 in extension LLMAI2Ext"));

        // Cleared so that awaitEvent cannot match the earlier error.
        screen.events.clear();
        deepSeek.BaseURL(server.getBaseURL());
        deepSeek.Chat("no key");
        String unauthorized = (String) awaitEvent("ErrorOccurred")[4];
        assertTrue(unauthorized, unauthorized.startsWith("Error 401 in extension LLMAI2Ext: HTTP Error 401: {\"error\""));
    }

    /**
     * Points the component at a server that answers every request with status 200 and the given
     * reply, and returns the error message. The server is stopped in finally, even if awaitEvent
     * times out.
     */
    private String errorFrom(String contentType, String reply, boolean stream) throws Exception {
        HttpServer bad = replying(200, contentType, reply);
        try {
            deepSeek.BaseURL(baseURL(bad));
            deepSeek.APIKey("key");
            deepSeek.StreamMode(stream);
            deepSeek.Chat("hi");
            return (String) awaitEvent("ErrorOccurred")[4];
        } finally {
            bad.stop(0);
        }
    }

    @Test
    public void aBadChunkGivesMinus3AndTheStreamGoesOn() throws Exception {
        // The first chunk is not valid JSON and yields -3; the next chunk still streams "ok", and
        // [DONE] ends the stream.
        String error = errorFrom("text/event-stream", "data: {oops\n\ndata: {\"choices\":[{\"delta\":{\"content\":\"ok\"}}]}\n\ndata: [DONE]\n\n", true);
        assertTrue(error, error.startsWith("Error -3 in extension LLMAI2Ext"));
        awaitEvent("GotStream", "", true);
        assertArrayEquals(new Object[]{new Object[]{"ok", false}, new Object[]{"", true}}, streamed().toArray());
    }

    @Test
    public void aReplyWithoutChoicesGivesMinus4() throws Exception {
        // A parsed reply with an empty choices array yields -4.
        String error = errorFrom("application/json", "{\"choices\":[]}", false);
        assertTrue(error, error.startsWith("Error -4 in extension LLMAI2Ext"));
    }

    @Test
    public void anUnreadableReplyGivesMinus5() throws Exception {
        // A body that cannot be parsed as JSON yields -5.
        String error = errorFrom("application/json", "not json", false);
        assertTrue(error, error.startsWith("Error -5 in extension LLMAI2Ext"));
    }
}
