/*
 * Sends one user message over HTTP to a chat-completions endpoint whose address and model the
 * subclasses set, and turns the reply into App Inventor events. Chat validates the address on the
 * calling thread, then performs the POST on a background thread. The response goes either to
 * handleStreamResponse, which splits server-sent lines and feeds each event to processStreamChunk,
 * or to handleNonStreamResponse, which reads the whole body. GotText, GotStream and most error
 * reports are posted back through form.runOnUiThread. No conversation history is kept, so each
 * call sends only its own content.
 */
package cn.telralix.LLMAI2Ext;

import android.util.Log;

import com.google.appinventor.components.annotations.SimpleEvent;
import com.google.appinventor.components.annotations.SimpleFunction;
import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.ComponentContainer;
import com.google.appinventor.components.runtime.EventDispatcher;
import com.google.appinventor.components.runtime.util.AsynchUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class LLMBase extends AndroidNonvisibleComponent implements Component{
    private static final String LOG_TAG = "LLMBase";
    private final ComponentContainer container;
    protected String baseURL;
    protected String apiKey;
    protected String modelName;
    /**
     * Defaults to true to match the subclasses' designer default. It is re-read while the response
     * is handled, not captured per request.
     */
    protected boolean streamMode = true;

    public LLMBase(ComponentContainer container) {
        super(container.$form());
        this.container = container;
        Log.d(LOG_TAG, "LLMBase Created");
    }

    /**
     * errorNumber is either the HTTP status code or one of this class's negative codes: -100 empty
     * address, -1 request failure, -2 close failure, -3 stream chunk parse failure, -4 no choices,
     * -5 non-stream parse failure.
     */
    protected void reportError(final String functionName, final int errorNumber, final String message) {
        form.dispatchErrorOccurredEvent(this, functionName,
                3300, errorNumber,
                "LLMAI2Ext",
                message);
    }

    @SimpleFunction(description = "开始与大模型对话。")
    protected void Chat(String content) {
        // Checked before the background thread starts, so an empty address is reported at once on
        // the calling thread; a missing apiKey is allowed.
        if(baseURL == null ||baseURL.isEmpty()){
            reportError("Chat", -100, "模型地址不能为空！");
            return;
        }
        AsynchUtil.runAsynchronously(() -> {
            HttpURLConnection conn = null;
            BufferedReader reader = null;
            try {
                // The path is appended directly, so a baseURL ending in /v1 yields
                // /v1/chat/completions.
                URL url = new URL(baseURL + "/chat/completions");
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                if (apiKey != null && !apiKey.isEmpty())
                    conn.setRequestProperty("Authorization", "Bearer " + apiKey);
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setDoOutput(true);
                // 构建请求体 JSON
                JSONObject data = new JSONObject();
                // The body has the shape {model, stream, messages:[{role:user, content}]}. The
                // stream flag decides the reply format the server sends, which must agree with the
                // handler chosen below from the same field.
                data.put("model", modelName);
                data.put("stream", streamMode);
                JSONArray messages = new JSONArray();
                JSONObject message = new JSONObject();
                message.put("role", "user");
                message.put("content", content);
                messages.put(message);
                data.put("messages", messages);
                Log.d(LOG_TAG, "POST data:" + data.toString());
                // The body must be written and closed before getResponseCode, which sends the
                // request and blocks until the status line arrives.
                OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
                out.write(data.toString());
                out.flush();
                out.close();
                int responseCode = conn.getResponseCode();
                Log.d(LOG_TAG, "HTTP Response Code: " + responseCode);
                // Only status 200 counts as success; any other code, including other 2xx codes,
                // takes the error branch and becomes the error number.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    // streamMode is read again here rather than captured when the body was built,
                    // so the parser follows the current setting.
                    if (streamMode)
                        handleStreamResponse(reader);
                    else
                        handleNonStreamResponse(reader);
                }else{
                    // 读取错误流
                    BufferedReader errorReader = new BufferedReader(
                            new InputStreamReader(conn.getErrorStream()));
                    // Error body lines are joined without separators, so status 401 with a
                    // one-line JSON body gives HTTP Error 401: followed by that JSON.
                    StringBuilder errorResponse = new StringBuilder();
                    String errorLine;
                    while ((errorLine = errorReader.readLine()) != null) {
                        errorResponse.append(errorLine);
                    }
                    errorReader.close();
                    final String errorMsg = "HTTP Error " + responseCode + ": " + errorResponse.toString();
                    Log.e(LOG_TAG, errorMsg);
                    // This runs on the background thread, so the report is posted to the UI
                    // thread; responseCode is effectively final, which lets the lambda capture it.
                    form.runOnUiThread(() -> reportError("Chat", responseCode, errorMsg));
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "ERROR_CONNECT", e);
                // This catches malformed URLs, network failures, JSON building and reader errors;
                // e.getMessage() may be null and is passed on as it is.
                form.runOnUiThread(() -> reportError("Chat", -1, e.getMessage()));
            } finally {
                // Runs whether or not the request succeeded, closing the reader and releasing the
                // connection.
                try {
                    if (reader != null) {
                        reader.close();
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                } catch (Exception e) {
                    reportError("Chat", -2, e.getMessage());
                }
            }
        });
    }

    protected void handleStreamResponse(BufferedReader reader) throws Exception {
        StringBuilder sb = new StringBuilder();
        String line;
        // streamMode is checked before each line, so turning StreamMode off stops reading at the
        // next line and no finished event is sent.
        while (streamMode && (line = reader.readLine()) != null) {
            // Server-sent event lines: each data: payload is appended to the buffer, a blank line
            // ends the event, and any other kind of line is ignored.
            if(line.startsWith("data: ")){
                sb.append(line.substring("data: ".length()));
            } else if (line.trim().isEmpty()) {
                // For example, data: {...} followed by a blank line passes {...}. A blank line
                // with nothing buffered passes an empty string, which fails parsing and is
                // reported as -3. A last event not followed by a blank line is never processed.
                processStreamChunk(sb.toString());
                sb.setLength(0);
            }
        }
    }

    protected void processStreamChunk(String chunk) {
        try {
            // The end marker fires GotStream with an empty part and finished true; this is the
            // only place finished becomes true.
            if(chunk.trim().equals("[DONE]")){
                form.runOnUiThread(() -> GotStream("", true));
            } else {
                JSONObject json = new JSONObject(chunk);
                if (json.has("choices") && json.getJSONArray("choices").length() > 0) {
                    // Only the first choice is read; a chunk with no choices, no delta or neither
                    // expected key fires nothing.
                    JSONObject json_choices = json.getJSONArray("choices").getJSONObject(0);
                    if (json_choices.has("delta") && json_choices.getJSONObject("delta").has("content")) {
                        final String str_content = json_choices.getJSONObject("delta").getString("content");
                        // Empty text and the literal text null are dropped, so no empty part
                        // events fire.
                        if (str_content != null && !str_content.isEmpty() && !str_content.equals("null"))
                            form.runOnUiThread(() -> GotStream(str_content, false));
                    }
                    // 处理推理模型reasoning_content字段
                    if (json_choices.has("delta") && json_choices.getJSONObject("delta").has("reasoning_content")) {
                        // A delta that carries both fields fires two events, content first, and
                        // listeners cannot tell reasoning text from answer text.
                        final String str_content = json_choices.getJSONObject("delta").getString("reasoning_content");
                        if (str_content != null && !str_content.isEmpty() && !str_content.equals("null"))
                            form.runOnUiThread(() -> GotStream(str_content, false));
                    }
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "ERROR_PROCESS", e);
            // A chunk that fails to parse is reported with its raw text, and reading continues
            // with the next line.
            form.runOnUiThread(() -> reportError("processStreamChunk", -3, "流式输出chunk对象解析失败:" + chunk + ", Error:" + e.getMessage()));
        }
    }

    protected void handleNonStreamResponse(BufferedReader reader) throws Exception {
        StringBuilder sb = new StringBuilder();
        String tmp;
        // Lines are joined without newlines, which leaves the JSON intact because string values
        // carry newlines as escapes.
        while ((tmp = reader.readLine()) != null)
            sb.append(tmp);
        final String response = sb.toString();
        Log.d(LOG_TAG, "handleNonStreamResponse:" + response);
        // Parsing runs on the UI thread. A missing choices, message or content key throws and is
        // reported as -5, while an empty choices array is reported as -4.
        form.runOnUiThread(() -> {
            try {
                JSONObject jsonResponse = new JSONObject(response);
                JSONArray choices_json = jsonResponse.getJSONArray("choices");
                if (choices_json.length() > 0) {
                    String content = choices_json.getJSONObject(0).getJSONObject("message").getString("content");
                    GotText(content);
                } else {
                    reportError("handleNonStreamResponse", -4, "响应数据中未找到 choices 数据。");
                }
            } catch (Exception e) {
                reportError("handleNonStreamResponse", -5, "解析响应数据出错: " + e.getMessage());
            }
        });
    }

    @SimpleEvent(description = "非流式输出完成时触发该事件。text 为完整输出内容。")
    protected void GotText(String text) {
        // The event name string must match the method name declared as the block event.
        EventDispatcher.dispatchEvent(this, "GotText", text);
    }

    @SimpleEvent(description = "流式输出，每当有内容返回时都会触发该事件。part 为当前增量的部分内容，finished 标识输出是否已结束。")
    protected void GotStream(String part, boolean finished) {
        // part and finished are passed in this order, matching the parameters of the declared
        // event.
        EventDispatcher.dispatchEvent(this, "GotStream", part, finished);
    }
}
