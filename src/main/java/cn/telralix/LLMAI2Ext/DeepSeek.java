/*
 * Makes a chat-completion service available to App Inventor blocks as a non-visible extension
 * component. All request, streaming and event logic is in LLMBase. This class only fixes the
 * default endpoint and model and republishes the shared LLMBase fields as designer and block
 * properties. BaseURL, APIKey and ModelName write directly into the fields that Chat reads when it
 * builds its next request.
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
        description = "使用AppInventor2接入DeepSeek大模型。" +
                "<a href=\"https://platform.deepseek.com/api_keys\" "+
                "target=\"_blank\">从深度求索获取 API Key >></a>",
        category = ComponentCategory.EXTENSION,
        nonVisible = true,
        iconName = "aiwebres/deepseek.png",
        helpUrl = "https://www.docs.example/reference/extensions/LLMAI2Ext.html#DeepSeek"
)
@SimpleObject(external = true)
public class DeepSeek extends LLMBase {
    private static final String LOG_TAG = "DeepSeek";
    public DeepSeek(ComponentContainer container) {
        super(container);
        // These assignments run after the LLMBase constructor, so they are the defaults every new
        // instance starts from, and they match the designer defaults below. StreamMode needs no
        // assignment here because LLMBase already initialises it to true.
        baseURL = "https://api.deepseek.com";
        modelName = "deepseek-chat";
        Log.d(LOG_TAG,"DeepSeek Created");
    }

    @SimpleProperty(category = PropertyCategory.BEHAVIOR)
    public String BaseURL(){
        return baseURL;
    }

    @DesignerProperty(editorType = PropertyTypeConstants.PROPERTY_TYPE_STRING, defaultValue = "https://api.deepseek.com")
    @SimpleProperty(description = "DeepSeek 基础 URL，默认是官方地址，可修改接入第三方DeepSeek服务地址。")
    public void BaseURL(String baseURL){
        this.baseURL = baseURL;
    }

    @SimpleProperty(category = PropertyCategory.BEHAVIOR)
    public String APIKey(){
        return apiKey;
    }

    @DesignerProperty(editorType = PropertyTypeConstants.PROPERTY_TYPE_STRING)
    @SimpleProperty(description = "模型的Api Key。")
    public void APIKey(String apiKey){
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
        this.streamMode = streamMode;
    }

    @SimpleProperty(category = PropertyCategory.BEHAVIOR)
    public String ModelName(){
        return modelName;
    }

    @DesignerProperty(editorType = PropertyTypeConstants.PROPERTY_TYPE_STRING, defaultValue = "deepseek-chat")
    @SimpleProperty(description = "模型名称。DeepSeek-V3模型填：deepseek-chat  或  DeepSeek-R1推理模型填：deepseek-reasoner")
    public void ModelName(String modelName){
        // Sent unchanged as the model field of the request body; nothing checks it against a list
        // of known models.
        this.modelName = modelName;
    }

    @Override
    @SimpleFunction(description = "开始与 DeepSeek 大模型进行对话。")
    public void Chat(String content) {
        // The public override widens the protected base method and attaches this component's own
        // block description; the behaviour is entirely that of LLMBase.Chat.
        super.Chat(content);
    }

    @Override
    @SimpleEvent(description = "非流式输出完成时触发该事件。text 为完整输出内容。")
    public void GotText(String text) {
        // LLMBase calls this on the UI thread, and the super call dispatches the GotText event by
        // name to this component's blocks.
        super.GotText(text);
    }

    @Override
    @SimpleEvent(description = "流式输出，每当有内容返回时都会触发该事件。part 为当前增量的部分内容，finished 标识输出是否已结束。")
    public void GotStream(String part, boolean finished) {
        super.GotStream(part, finished);
    }
}
