/*
 * Connects App Inventor blocks to Qwen models through the DashScope service, on top of LLMBase.
 * The constructor fixes the endpoint and the default model, and each designer property writes
 * straight into an inherited field (apiKey, streamMode or modelName). Chat, GotText and GotStream
 * only pass their arguments on to LLMBase. They are overridden so that the annotations here
 * publish them as this component's block and events, with their own descriptions. Per those
 * descriptions, GotText carries non-streamed output and GotStream carries streamed pieces.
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

/**
 * @description: 使用AI2接入阿里通义千问大模型
 **/

@DesignerComponent(
        version = 1,
        versionName = "1.0",
        category = ComponentCategory.EXTENSION,
        description = "使用AppInventor2接入阿里通义千问大模型。<a href=\"https://dashscope.console.aliyun.com/api-key_management\" target=\"_blank\">从阿里云获取 API Key >></a>",
        helpUrl = "https://www.extdocs.example/reference/extensions/LLMAI2Ext.html#Qwen",
        nonVisible = true,
        iconName = "aiwebres/qwen.png")

@SimpleObject(external = true)
public class Qwen extends LLMBase {
    private static final String LOG_TAG = "Qwen";

    public Qwen(ComponentContainer container) {
        super(container);
        // These are assigned after super(container), so they are the values in place for this
        // component. baseURL has no property block, so it stays this DashScope address, while
        // modelName can later be replaced through ModelName.
        baseURL = "https://dashscope.aliyuncs.com/compatible-mode/v1";
        modelName = "qwen-plus";
        Log.d(LOG_TAG, "Qwen Created");
    }
    @SimpleProperty(category = PropertyCategory.BEHAVIOR)
    public String APIKey() {
        return apiKey;
    }
    @DesignerProperty(editorType = PropertyTypeConstants.PROPERTY_TYPE_STRING)
    @SimpleProperty(description = "模型的Api Key。")
    public void APIKey(String apiKey) {
        this.apiKey = apiKey;
    }

    @SimpleProperty(category = PropertyCategory.BEHAVIOR)
    public boolean StreamMode() {
        return streamMode;
    }
    /**
     * The designer default is true. The setter only stores the flag in the inherited field and
     * does no other work.
     */
    @DesignerProperty(defaultValue = "True", editorType = PropertyTypeConstants.PROPERTY_TYPE_BOOLEAN)
    @SimpleProperty(description = "流式输出模式是否开启，默认'真'。\n" +
            "流式输出，即生成内容时边计算边返回，减少等待时间，提高响应速度，适用于聊天、代码补全等场景。\n" +
            "不开启，则是最终仅一次返回全部内容。")
    public void StreamMode(boolean streamMode) {
        this.streamMode = streamMode;
    }

    @SimpleProperty(category = PropertyCategory.BEHAVIOR)
    public String ModelName() {
        return modelName;
    }
    /**
     * The designer default repeats the constructor's value, so the model is qwen-plus whether or
     * not the property is ever set.
     */
    @DesignerProperty(defaultValue = "qwen-plus", editorType = PropertyTypeConstants.PROPERTY_TYPE_STRING)
    @SimpleProperty(description = "模型名称。")
    public void ModelName(String modelName) {
        this.modelName = modelName;
    }


    @Override
    @SimpleFunction(description = "开始与千问大模型进行对话。")
    public void Chat(String content) {
        // Delegates unchanged. The override exists only to attach this component's SimpleFunction
        // description to the block.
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
        super.GotStream(part, finished);
    }
}
