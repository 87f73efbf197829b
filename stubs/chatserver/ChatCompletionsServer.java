/* Stand-in for the OpenAI-style chat-completions servers that DeepSeek, Kimi and Qwen talk to, which
 * cannot be reached here. It listens on a loopback port and answers POST .../chat/completions from
 * the request itself: the reply is the last user message's words, echoed. Without an
 * "Authorization: Bearer ..." header it answers 401. Start it with a port argument:
 * java chatserver.ChatCompletionsServer 8080 */
package chatserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Any key after "Bearer " is accepted, whereas a real chat-completions service answers 401 for a
 * key it does not know. The non-streamed reply carries only model and choices, without the id,
 * created, finish_reason and usage fields that such a service returns, and the streamed chunks
 * likewise hold only choices.
 */
public class ChatCompletionsServer {
    private final HttpServer server;

    /** Starts the server on a loopback port; 0 picks a free one. */
    public ChatCompletionsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base address that the chat components append "/chat/completions" to. */
    public String getBaseURL() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (!"POST".equals(exchange.getRequestMethod()) || !exchange.getRequestURI().getPath().endsWith("/chat/completions")) {
                send(exchange, 404, error("No such endpoint: " + exchange.getRequestURI().getPath()));
            } else if (authorization == null || !authorization.startsWith("Bearer ")) {
                send(exchange, 401, error("Missing API key: send Authorization: Bearer KEY"));
            } else {
                answer(exchange, new JSONObject(read(exchange.getRequestBody())));
            }
        } catch (JSONException e) {
            send(exchange, 400, error("Unreadable request: " + e.getMessage()));
        }
    }

    private void answer(HttpExchange exchange, JSONObject request) throws IOException, JSONException {
        String model = request.optString("model");
        JSONArray messages = request.getJSONArray("messages");
        String content = "";
        for (int i = 0; i < messages.length(); i++) {
            if ("user".equals(messages.getJSONObject(i).optString("role"))) {
                content = messages.getJSONObject(i).optString("content");
            }
        }
        String[] words = content.trim().split("\\s+");
        if (!request.optBoolean("stream")) {
            JSONObject message = new JSONObject().put("role", "assistant").put("content", String.join(" ", words));
            JSONObject reply = new JSONObject().put("model", model)
                    .put("choices", new JSONArray().put(new JSONObject().put("index", 0).put("message", message)));
            send(exchange, 200, reply.toString());
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "text/event-stream");
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream out = exchange.getResponseBody()) {
            // A reasoning model thinks aloud first: the same words as reasoning_content deltas.
            if (model.contains("reasoner")) {
                for (String word : words) {
                    event(out, delta("reasoning_content", word + " "));
                }
            }
            for (int i = 0; i < words.length; i++) {
                event(out, delta("content", i == 0 ? words[i] : " " + words[i]));
            }
            event(out, "[DONE]");
        }
    }

    private static String delta(String field, String text) throws JSONException {
        JSONObject choice = new JSONObject().put("index", 0).put("delta", new JSONObject().put(field, text));
        return new JSONObject().put("choices", new JSONArray().put(choice)).toString();
    }

    private static void event(OutputStream out, String data) throws IOException {
        out.write(("data: " + data + "\n\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private static String error(String message) {
        try {
            return new JSONObject().put("error", new JSONObject().put("message", message).put("type", "invalid_request_error")).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return bytes.toString(StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        ChatCompletionsServer server = new ChatCompletionsServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Chat-completions stand-in at " + server.getBaseURL());
    }
}
