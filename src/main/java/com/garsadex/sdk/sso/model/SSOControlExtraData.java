/*
 * Carries six string fields that describe a web view control and converts them to and from JSON.
 * parseJson reads each field with JsonUtils.getString, passing "" as the default. toJson writes
 * the fields back, leaving out empty optional ones and leaving out the url unless asked. The
 * constructors build the same object directly.
 */
package com.garsadex.sdk.sso.model;

import android.text.TextUtils;

import com.garsadex.sdk.utils.SFLogN;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SSOControlExtraData {
    public String webViewId;
    public String webViewCodedId;
    public String initCodeId;
    public String controlType;
    public String url;
    public String clickEventType;

    public SSOControlExtraData() {}

    /**
     * Returns null only for null or empty input. A malformed string is logged and still yields a
     * non-null object, so a result here does not mean the JSON was valid; any field not yet
     * assigned when the exception is thrown stays null rather than "".
     */
    public static SSOControlExtraData parseJson(String json){
        if(TextUtils.isEmpty(json)){
            SFLogN.error("SSO-SSOControlExtraData", "json data is empty!!");
            return null;
        }

        SSOControlExtraData exData = new SSOControlExtraData();
        try{
            JSONObject jsonObject = new JSONObject(json);
            exData.webViewId = com.garsadex.sdk.sso.utils.JsonUtils.getString(jsonObject, "webViewId" , "");
            exData.webViewCodedId = com.garsadex.sdk.sso.utils.JsonUtils.getString(jsonObject, "webViewCodedId" , "");
            exData.url = com.garsadex.sdk.sso.utils.JsonUtils.getString(jsonObject, "url" , "");
            exData.controlType = com.garsadex.sdk.sso.utils.JsonUtils.getString(jsonObject, "controlType" , "");
            exData.initCodeId = com.garsadex.sdk.sso.utils.JsonUtils.getString(jsonObject, "initCodeId" , "");
            exData.clickEventType = com.garsadex.sdk.sso.utils.JsonUtils.getString(jsonObject, "clickEventType" , "");
        }catch (JSONException e){
            SFLogN.error("SSO-SSOControlExtraData", "parse SSOControlExtraData failed!", e);
        }


        return exData;
    }
    @Override
    public String toString() {
        return "extra:" + String.format(Locale.getDefault(),"{webViewId:%s,webViewCodedId:%s,controlType:%s,initCodeId:%s,url:%s,clickEventType:%s}",
                                        webViewId,webViewCodedId, controlType, initCodeId, url, clickEventType);
    }

    /**
     * The argument order puts url before initCodeId and controlType, unlike the field order.
     * clickEventType is set to "" so that toJson leaves it out.
     */
    public SSOControlExtraData(String webViewId,String webViewCodedId,String url, String initCodeId, String controlType){
        this.webViewId = webViewId;
        this.webViewCodedId = webViewCodedId;
        this.url = url;
        this.initCodeId = initCodeId;
        this.controlType = controlType;
        this.clickEventType = "";
    }

    /**
     * Runs the five-argument constructor first, then replaces its "" clickEventType.
     */
    public SSOControlExtraData(String webViewId,String webViewCodedId,String url, String initCodeId, String controlType, String clickEventType){
        this(webViewId,webViewCodedId,url,initCodeId,controlType);
        this.clickEventType = clickEventType;
    }

    /**
     * webViewId, webViewCodedId and clickEventType are written only when non-empty, while
     * initCodeId and controlType are always put, and org.json drops a key whose value is null.
     * Example: webViewId "", controlType "x", initCodeId "7" and needUrl false give
     * {"initCodeId":"7","controlType":"x"}.
     */
    public JSONObject toJson(boolean needUrl){
        JSONObject obj = new JSONObject();

        try {
            if(!TextUtils.isEmpty(webViewId)){
                obj.put("webViewId", webViewId);
            }
            if(!TextUtils.isEmpty(webViewCodedId)){
                obj.put("webViewCodedId", webViewCodedId);
            }
            obj.put("initCodeId", initCodeId);
            obj.put("controlType", controlType);
            if(needUrl){
                obj.put("url", url);
            }
            if(!TextUtils.isEmpty(clickEventType)){
                obj.put("clickEventType", clickEventType);
            }
        } catch (Exception e) {
            SFLogN.error("SSO-SSOControlExtraData", "toJson failed!", e);
        }

        return obj;
    }
}
