/*
 * Wraps a second chat-completion service in the same way as the DeepSeek component. The
 * constructor fixes the endpoint and default model, and every request, stream and event path runs
 * through LLMBase. Unlike DeepSeek, this class exposes no BaseURL property, so the address set in
 * the constructor is the only one an instance uses. APIKey, ModelName and StreamMode write
 * directly into the shared LLMBase fields that Chat reads.
 */
package cn.telralix.LLMAI2Ext;

import android.util.Log;

import com.google.appinventor.components.annotations.DesignerComponent;
import com.google.appinventor.components.annotations.DesignerProperty;
import com.google.appinventor.components.annotations.PropertyCategory;
import com.google.appinventor.components.annotations.SimpleEvent;
import com.google.appinventor.components.annotations.SimpleFunction;
import com.google.appinventor.components.annotations.SimpleObject;
import com.google.appinventor.components.annotations.SimpleProperty;
import com.google.appinventor.components.common.ComponentCategory;
import com.google.appinventor.components.common.PropertyTypeConstants;
import com.google.appinventor.components.runtime.ComponentContainer;

@DesignerComponent(
        version = 1,
        versionName = "1.0",
        description = "使用AppInventor2接入Kimi大模型。" +
                "<a href=\"https://platform.moonshot.cn/console/api-keys\" "+
                "target=\"_blank\">从 Moonshot 获取 API Key >></a>",
        category = ComponentCategory.EXTENSION,
        nonVisible = true,
        iconName = "aiwebres/kimi.png",
        helpUrl = "https://www.docs.example/reference/extensions/LLMAI2Ext.html#Kimi"
)
@SimpleObject(external = true)
public class Kimi extends LLMBase{
    private static final String LOG_TAG = "Kimi";
    public Kimi(ComponentContainer container) {
        super(container);
        // The base address already ends in /v1, so the /chat/completions that Chat appends gives
        // the versioned completions path. With no setter, changing the endpoint means editing this
        // line.
        baseURL = "https://api.moonshot.cn/v1";
        modelName = "moonshot-v1-8k";
        Log.d(LOG_TAG,"Kimi Created");
    }

    @SimpleProperty(category = PropertyCategory.BEHAVIOR)
    public String APIKey(){
        return apiKey;
    }

    @DesignerProperty(editorType = PropertyTypeConstants.PROPERTY_TYPE_STRING)
    @SimpleProperty(description = "模型的Api Key。")
    public void APIKey(String apiKey){
        // When left empty, Chat leaves the Authorization header out entirely.
        this.apiKey = apiKey;
    }

    @SimpleProperty(category = PropertyCategory.BEHAVIOR)
    public boolean StreamMode(){
        return streamMode;
    }

    @DesignerProperty(editorType = PropertyTypeConstants.PROPERTY_TYPE_BOOLEAN, defaultValue = "True")
    @SimpleProperty(description = "流式输出模式是否开启，默认'真'。\n" +
            "流式输出，即生成内容时边计算边返回，减少等待时间，提高响应速度，适用于聊天、代码补全等场景。\n" +
            "不开启，则是最终仅一次返回全部内容。")
    public void StreamMode(boolean streamMode){
        // LLMBase reads this both when it builds the request and before each streamed line, so
        // switching it off mid-stream ends the read loop.
        this.streamMode = streamMode;
    }

    @SimpleProperty(category = PropertyCategory.BEHAVIOR)
    public String ModelName(){
        return modelName;
    }

    @DesignerProperty(editorType = PropertyTypeConstants.PROPERTY_TYPE_STRING, defaultValue = "moonshot-v1-8k")
    @SimpleProperty(description = "模型名称。")
    public void ModelName(String modelName){
        this.modelName = modelName;
    }

    @Override
    @SimpleFunction(description = "开始与 Kimi 大模型进行对话。")
    public void Chat(String content) {
        // Public override so the block is exposed with this component's description; it only
        // delegates to LLMBase.
        super.Chat(content);
    }

    @Override
    @SimpleEvent(description = "非流式输出完成时触发该事件。text 为完整输出内容。")
    public void GotText(String text) {
        super.GotText(text);
    }

    @Override
    @SimpleEvent(description = "流式输出，每当有内容返回时都会触发该事件。part 为当前增量的部分内容，finished 标识输出是否已结束。")
    public void GotStream(String part, boolean finished) {
        // LLMBase invokes this once for each non-empty content or reasoning delta with finished
        // false. It invokes it once more with an empty part and finished true when the end marker
        // arrives.
        super.GotStream(part, finished);
    }
}
