/*
 * Records one UI control by name, type and up to three identifying values, and later decides
 * whether a live Android View or a WebNode is that control. The add*Step methods append step codes
 * in call order: 1 for id, 2 for coded id, 3 for text. tryMatchView and tryMatchWeb try those
 * steps in that same order and stop at the first hit, logging which steps failed. setTarget
 * attaches a RecordTarget; a "webview" target switches the control to web matching and copies the
 * current coded id into it. For that copy to happen, the coded id step has to be added before
 * setTarget.
 */
package com.garsadex.sdk.sso;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.garsadex.sdk.sso.record.RecordTarget;
import com.garsadex.sdk.sso.util.CodedIdUtils;
import com.garsadex.sdk.sso.web.WebNode;
import com.garsadex.sdk.utils.SFLogN;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SSOControl {
    private String name;
    private String type;
    private String id = null;
    private String codedId = null;
    private String text = null;
    private long timestamp;
    private boolean selected = false;
    private String label = "";
    private int index = 0;
    private boolean finished = false;

    // 匹配步骤：1 按id，2 按coded_id，3 按文本，0 表示未使用
    private int stepCount = 0;
    /**
     * Step codes in the order they were added. A 0 marks the end of the list: toJson stops at it,
     * and the match loops fall through it in their switch.
     */
    private int[] steps = new int[3];
    private String url = "";

    private RecordTarget target = null;
    private boolean webView = false;

    public SSOControl(String name, String type, long timestamp){
        this.name = name;
        this.type = type;
        this.timestamp = timestamp;
        for(int i=0;i<steps.length;i++){
            steps[i] = 0;
        }
    }

    /**
     * Check order matters because RadioButton, CheckBox and EditText are all TextView subclasses.
     * An EditText yields its hint rather than its typed text. A non-text view gives "", so callers
     * never see null.
     */
    public static String getViewText(View view) {
        assert view != null;
        CharSequence text = null;

        if(view instanceof RadioButton){
            text = ((RadioButton)view).getText();
        }else if(view instanceof CheckBox){
            text = ((CheckBox)view).getText();
        }else if(view instanceof EditText){
            text = ((EditText)view).getHint();
        }else if(view instanceof TextView){
            text = ((TextView)view).getText();
        }

        return text == null ? "" : text.toString();
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Once three steps exist, this call is ignored completely and the value is not stored either.
     * Example: id, then text, then coded id gives steps [1,3,2], and a fourth add* call changes
     * nothing.
     */
    public void addCodedIdStep(String coded_id) {
        if(stepCount < steps.length) {
            this.stepCount++;
            this.steps[stepCount - 1] = 2;
            this.codedId = coded_id;
        }
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        if(TextUtils.isEmpty(label)){
            this.label = "";
        }else{
            this.label = label;
        }
    }

    /**
     * Returns the target's clickEventType, or "" when no target is attached.
     */
    public String getTargetText(){
        return target != null ? target.clickEventType : "";
    }

    public boolean isWebView() {
        return webView;
    }

    public void setFinished() {
        this.finished = true;
    }


    /**
     * Joins the target's webViewCodedId (null when there is no target) with this control's own
     * coded id.
     */
    private String getCompleteCodedId(){
        return CodedIdUtils.joinCodedId(target != null ? target.webViewCodedId : null, this.codedId);
    }

    public boolean isFinished() {
        return finished;
    }

    @Override
    public String toString() {
        // Web controls add "@web" and the target's initial coded id, and show the joined coded id
        // instead of the bare one.
        if(isWebView()){
            String codedId = getCompleteCodedId();
            String initCodedId = target == null? null : target.initCodeId;
            return String.format("<%s,%s@web,%s-%s-%s-%s>",
                    name, type, id, codedId, initCodedId, text);
        }else {
            return String.format("<%s,%s,%s-%s-%s>",
                    name, type, id, codedId, text);
        }
    }

    public String describe(){
        if(isWebView()){
            String codedId = getCompleteCodedId();
            String initCodedId = target == null? null : target.initCodeId;
            return String.format("{%s,%s@web, id=%s, codedId=%s, initCodedId=%s, text=%s}",
                    name, type,  id, codedId, initCodedId, text);
        }else {
            return String.format("{%s,%s,id=%s, codedId=%s, text=%s}",
                    name, type, id, codedId, text);
        }
    }

    /**
     * With org.json, putting a null value drops the key, so an unset id, coded_id or text is
     * absent from the output. "match" copies steps up to the first 0, so [2,3,0] becomes [2,3].
     * Returns null after logging if building fails.
     */
    public JSONObject toJson() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("type", type);
            obj.put("id", id);
            obj.put("coded_id", codedId);
            JSONArray arr = new JSONArray();
            for(int step : steps){
                if(step == 0){
                    break;
                }
                arr.put(step);
            }
            obj.put("match", arr);
            obj.put("text", text);
            return obj;
        }catch (JSONException e){
            SFLogN.error("SSOControl", "toJson failed.", e);
        }
        return null;
    }

    public boolean isSelected() {
        return selected;
    }

    public RecordTarget getTarget() {
        return target;
    }

    /**
     * This mutates the passed RecordTarget: its initCodeId is filled from this control's coded id
     * only when empty, so an earlier value is kept. A null or non-webview target turns web mode
     * off.
     */
    public void setTarget(RecordTarget target) {
        this.target = target;
        if(target != null && "webview".equals(target.viewType)){
            webView = true;
            if(TextUtils.isEmpty(this.target.initCodeId)){
                this.target.initCodeId = codedId;
            }
            SFLogN.info("SSOControl", this.target.toString());
        }else {
            webView = false;
        }
    }

    public void addTextStep(String text) {
        if(stepCount < steps.length) {
            this.stepCount++;
            this.steps[stepCount - 1] = 3;
            this.text = text;
        }
    }

    /**
     * Returns index-1 clamped to the range 0..count-1. Example: index 5, count 3 gives 4, clamped
     * to 2. Index 0 gives -1, raised to 0.
     */
    public int previousIndex(int count){
        int index = this.index - 1;
        if(index >= count){
            index =count - 1;
        }
        return index < 0 ? 0 : index;
    }

    public void addIdStep(String id) {
        if(stepCount < steps.length) {
            this.stepCount++;
            this.steps[stepCount - 1] = 1;
            this.id = id;
        }
    }

    // 比较网页节点的id和当前记录的id是否一致
    private boolean matchesWebId(WebNode node) {
        if(TextUtils.isEmpty(id) || node == null)
            return false;
        return id.equals(node.id);
    }

    /**
     * The recorded id is the decimal string of View.getId(), so the view's id is turned into a
     * string before comparing.
     */
    private boolean matchesIdString(View view) {
        if(TextUtils.isEmpty(id) || view.getId() == View.NO_ID)
            return false;
        return id.equals(view.getId() + "");
    }

    /**
     * A recorded type of "unknown" never matches any View, so tryMatchView fails straight away for
     * it.
     */
    private boolean matchesType(View view) {
        if("unknown".equals(type)){
            return false;
        }else {
            return getViewType(view).equals(type);
        }
    }

    /**
     * The comparison uses getViewText, so for an EditText the recorded text is compared with its
     * hint. An empty recorded text can match a view whose text is "", unlike matchesWebText, which
     * rejects empty text.
     */
    private boolean matchesViewText(View view) {
        if(text == null)
            return false;

        return getViewText(view).equals(text);
    }

    private boolean matchesWebText(WebNode webNode) {
        if(TextUtils.isEmpty(text))
            return false;
        return text.equals(webNode.text);
    }

    // 比较网页节点的控件类型
    private boolean matchesPageType(WebNode webNode){
        if(webNode == null)
            return false;
        if(TextUtils.isEmpty(type) || "unknown".equals(type))
            return false;
        return type.equals(webNode.getType());
    }

    /**
     * The comparison uses the coded id supplied by the caller; the view itself is not inspected.
     */
    private boolean matchesCodedIdString(View view, String codedId){
        if(this.codedId == null)
            return false;
        return this.codedId.equals(codedId);
    }

    /**
     * When the target carries an initCodeId, the node must also have the same initial coded id.
     * Without one, the coded id alone decides.
     */
    private boolean matchesCodedIdAndTarget(WebNode webNode){
        if(TextUtils.isEmpty(this.codedId) || webNode == null)
            return false;
        boolean result = this.codedId.equals(webNode.codedId);
        if(result && target != null && !TextUtils.isEmpty(target.initCodeId)){
            result = result && target.initCodeId.equals(webNode.initCodedId);
        }
        return result;
    }

    /**
     * step is the 1-based position of the step that succeeded. Earlier steps are written as
     * failures and that step as the success. Example: steps [1,2,3] with step 2 logs "search by id
     * ... fail" and then "search by coded_id ... success".
     */
    private void logSearch(int step){
        StringBuilder builder = new StringBuilder();
        String lineBreak = System.getProperty("line.separator", "\n");
        builder.append(String.format("search %s finish, follow the steps:", this));
        builder.append(lineBreak);
        for(int i=0;i<steps.length;i++){
            if (i < step) {
                int type = steps[i];
                switch (type) {
                    case 1:
                        builder.append(i != step - 1 ? String.format("search by id:%s fail%s", id, lineBreak)
                                : String.format("search by id:%s success", id));
                        break;
                    case 2:
                        builder.append(i != step - 1 ? String.format("search by coded_id:%s fail%s", codedId, lineBreak)
                                : String.format("search by coded_id:%s success", codedId));
                        break;
                    case 3:
                        builder.append(i != step - 1 ? String.format("search by text:%s fail%s", text, lineBreak)
                                : String.format("search by text:%s success", text));
                        break;
                }
            }else{
                break;
            }
        }
        SFLogN.info("SSOControl", builder.toString());
    }

    /**
     * Plain ViewGroups that getViewKind reports as "unknown" become "button" here. As a result,
     * "unknown" is returned only for a null view.
     */
    public static String getViewType(View v) {
        String view_type = getViewKind(v);
        if(view_type.equals("unknown")  && (v instanceof ViewGroup))
            view_type = "button";
        return view_type;
    }

    //获取 view 的类型
    public static String getViewKind(View v) {
        if (v == null) {
            return "unknown";
        }
        if (v instanceof RadioButton)
            return "radiobutton";
        if (v instanceof CheckBox)
            return "checkbox";
        if (v instanceof EditText)
            return "edittext";
        if (v instanceof Spinner)
            return "listview";
        if (v instanceof ViewGroup)
            return "unknown";
        else
            return "button";
    }

    /**
     * Without a target the answer is always false. With a target, an empty url accepts any
     * non-empty coded id; otherwise CodedIdUtils.matchUrl decides.
     */
    public boolean matchesCodedId(String codedId) {
        if(TextUtils.isEmpty(codedId))
            return false;
        if(this.target != null) {
            if(TextUtils.isEmpty(this.target.url)){
                return true;
            }else {
                return CodedIdUtils.matchUrl(this.target.url, codedId);
            }
        }
        return false;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    // 判断 view 是否为记录的目标控件：有id时比较id，否则比较coded_id
    public boolean isTargetView(View view, String codedId) {
        if(view != null && !TextUtils.isEmpty(codedId)) {
            if(target == null)
                return false;
            if(view.getId() != View.NO_ID) {
                return ("" + view.getId()).equals(target.viewId);
            }
            if(codedId.equals(target.webViewCodedId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 尝试匹配网页节点的控件
     * @param webNode
     * @return true 如果匹配成功
     */
    public boolean tryMatchWeb(WebNode webNode, String webCodedId) {
        if(webNode == null)
            return false;
        if(!matchesCodedId(webCodedId))
            return false;
        if(!matchesPageType(webNode))
            return false;
        for(int i=0;i<steps.length;i++){
            int type = steps[i];
            switch (type){
                case 1:
                    if(matchesWebId(webNode)){
                        logSearch(i + 1);
                        return true;
                    }
                    break;
                case 2:
                    if(matchesCodedIdAndTarget(webNode)){
                        logSearch(i + 1);
                        return true;
                    }
                    break;
                case 3:
                    if(matchesWebText(webNode)){
                        logSearch(i + 1);
                        return true;
                    }
                    break;
            }
        }
        return false;
    }

    /**
     * 尝试匹配系统控件
     * @param target
     * @param codedId
     * @return true 如果匹配成功
     */
    public boolean tryMatchView(View target, String codedId) {
        if(!matchesType(target))
            return false;
        for(int i=0;i<steps.length;i++){
            int type = steps[i];
            switch (type){
                case 1:
                    if(matchesIdString(target)){
                        logSearch(i + 1);
                        return true;
                    }
                    break;
                case 2:
                    if(matchesCodedIdString(target, codedId)){
                        logSearch(i + 1);
                        return true;
                    }
                    break;
                case 3:
                    if(matchesViewText(target)){
                        logSearch(i + 1);
                        return true;
                    }
                    break;
            }
        }
        return false;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
