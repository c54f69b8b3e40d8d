/*
 * Wraps xUtils HTTP calls with logging and parameter placement. Every request path builds
 * RequestParams from the URL and passes the map through addParam, which puts entries in the body
 * for POST, the query string for GET and the generic parameter slot otherwise. It then logs the
 * params and dispatches the request. The request overloads adapt results to XUtilsCallBack, the
 * get/post/requestNew family hands a caller's xUtils callback straight through, and requestSync
 * blocks and returns the JSON or null. The needToken flag is passed down to addBaseQueryParam.
 */
package com.rentedex.uc.utils;

import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.common.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class XUtilsHelper {

    /**
     * Asynchronous GET with needToken set to true.
     */
    public static <T> Callback.Cancelable request(String tag, String url, Map<String, T> paramsMap, XUtilsHelper.XUtilsCallBack callBack) {
        return request(tag, url, paramsMap, HttpMethod.GET, callBack);
    }

    /**
     * Asynchronous GET with needToken set to false.
     */
    public static <T> Callback.Cancelable requestWithoutToken(String tag, String url, Map<String, T> paramsMap, XUtilsHelper.XUtilsCallBack callBack) {
        return request(tag, url, paramsMap, HttpMethod.GET, false, callBack);
    }

    /**
     * Body variant with needToken set to true, delegating to the overload that sends with post.
     */
    public static <T> Callback.Cancelable request(String tag, String url, Map<String, T> paramsMap, String bodyContent, XUtilsHelper.XUtilsCallBack callBack) {
        return request(tag, url, paramsMap, bodyContent, true, callBack);
    }

    public static <T> Callback.Cancelable requestWithoutToken(String tag, String url, Map<String, T> paramsMap, String bodyContent, XUtilsHelper.XUtilsCallBack callBack) {
        return request(tag, url, paramsMap, bodyContent, false, callBack);
    }

    /**
     * Parameters go into the query string (the GET placement), but the request is dispatched with
     * x.http().post. A non-empty bodyContent is sent as a JSON body. This overload's onSuccess
     * also requires the response's "success" field to be true, and a null response or success
     * false goes to callBack.error().
     */
    public static <T> Callback.Cancelable request(String tag, String url, Map<String, T> paramsMap, String bodyContent, boolean needToken, XUtilsHelper.XUtilsCallBack callBack) {
        RequestParams requestParams = new RequestParams(url);
        XUtilsHelper.addParam(requestParams, paramsMap, needToken, HttpMethod.GET);
        if (!StringUtils.isEmpty(bodyContent)) {
            requestParams.setAsJsonContent(true);
            requestParams.setBodyContent(bodyContent);
        }
        LogUtils.i(tag, requestParams.toString());
        Callback.CommonCallback<JSONObject> callback = new Callback.CommonCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // optBoolean returns false when "success" is missing or is not a boolean, so such
                // responses are treated as failures.
                if (jsonObject != null && jsonObject.optBoolean("success")) {
                    if (callBack != null) {
                        callBack.success(jsonObject);
                    }
                    LogUtils.i(tag, "请求成功");
                } else {
                    if (callBack != null) {
                        callBack.error();
                    }
                    LogUtils.i(tag, "请求失败, 返回为空");
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LogUtils.i(tag, "请求失败\n" + throwable);
                if (callBack != null) {
                    callBack.error();
                }
            }

            // Cancellation is only logged and does not call callBack.error().
            @Override
            public void onCancelled(CancelledException e) {
                LogUtils.e(tag, "请求取消\n" + e);
            }

            // callBack.finished() is called here, separate from the success and error handlers.
            @Override
            public void onFinished() {
                LogUtils.i(tag, "请求完成");
                if (callBack != null)
                    callBack.finished();
            }
        };
        return x.http().post(requestParams, callback);
    }

    /**
     * Blocks the calling thread until the response arrives, using GET placement and needToken set
     * to true.
     */
    public static <T> JSONObject requestSync(String tag, String url, Map<String, T> paramsMap) {
        return requestSync(tag, url, paramsMap, HttpMethod.GET);
    }

    /**
     * Any Throwable, such as a network or parse error, is logged by its message and turned into a
     * null return, so callers must check for null.
     */
    public static <T> JSONObject requestSync(String tag, String url, Map<String, T> paramsMap, HttpMethod httpMethod) {
        RequestParams requestParams = new RequestParams(url);
        XUtilsHelper.addParam(requestParams, paramsMap, httpMethod);
        try {
            JSONObject result;
            if (httpMethod == HttpMethod.POST) {
                result = x.http().postSync(requestParams, JSONObject.class);
            } else {
                result = x.http().getSync(requestParams, JSONObject.class);
            }
            return result;
        } catch (Throwable throwable) {
            LogUtils.e(tag, throwable.getMessage());
            return null;
        }
    }

    /**
     * needToken defaults to true.
     */
    public static <T> Callback.Cancelable request(String tag, String url, Map<String, T> paramsMap, HttpMethod httpMethod, XUtilsHelper.XUtilsCallBack callBack) {
        return XUtilsHelper.request(tag, url, paramsMap, httpMethod, true, callBack);
    }

    /**
     * Any non-null callBack receives the raw JSON on success, with no "success" field check. POST
     * is sent with post, and every other HttpMethod is sent with get.
     */
    public static <T> Callback.Cancelable request(String tag, String url, Map<String, T> paramsMap, HttpMethod httpMethod, boolean needToken, XUtilsHelper.XUtilsCallBack callBack) {
        RequestParams requestParams = new RequestParams(url);
        XUtilsHelper.addParam(requestParams, paramsMap, needToken, httpMethod);
        LogUtils.i(tag, requestParams.toString());
        Callback.CommonCallback<JSONObject> callback = new Callback.CommonCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogUtils.i(tag, "请求成功");
                if (callBack != null) {
                    callBack.success(jsonObject);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LogUtils.i(tag, "请求失败\n" + throwable);
                if (callBack != null) {
                    callBack.error();
                }
            }

            @Override
            public void onCancelled(CancelledException e) {
                LogUtils.e(tag, "请求取消\n" + e);
            }

            @Override
            public void onFinished() {
                LogUtils.i(tag, "请求完成");
                if (callBack != null)
                    callBack.finished();
            }
        };
        if (httpMethod == HttpMethod.POST) {
            return x.http().post(requestParams, callback);
        } else {
            return x.http().get(requestParams, callback);
        }
    }

    /**
     * Convenience wrappers that fix the HTTP method. K is the type xUtils parses the response
     * into, such as JSONObject in AppUpdateUtils.
     */
    public static <T, K> Callback.Cancelable get(String tag, String url, Map<String, T> paramsMap, CommonCallback<K> callback) {
        return requestNew(tag, url, paramsMap, HttpMethod.GET, callback);
    }

    public static <T, K> Callback.Cancelable post(String tag, String url, Map<String, T> paramsMap, CommonCallback<K> callback) {
        return requestNew(tag, url, paramsMap, HttpMethod.POST, callback);
    }

    /**
     * Adds no outcome logging and no success-field check. The caller's callback receives xUtils
     * events directly.
     */
    public static <T, K> Callback.Cancelable requestNew(String tag, String url, Map<String, T> paramsMap, HttpMethod httpMethod, CommonCallback<K> callback) {
        RequestParams requestParams = new RequestParams(url);
        XUtilsHelper.addParam(requestParams, paramsMap, httpMethod);
        LogUtils.i(tag, requestParams.toString());
        if (httpMethod == HttpMethod.POST) {
            return x.http().post(requestParams, callback);
        } else {
            return x.http().get(requestParams, callback);
        }
    }

    private static <T> void addParam(RequestParams requestParams, Map<String, T> paramsMap, HttpMethod method) {
        addParam(requestParams, paramsMap, true, method);
    }

    /**
     * Adds each map entry under its own key. For example, {"appKey":"k"} with GET is added as the
     * query parameter appKey=k, and with POST as a body parameter.
     */
    private static <T> void addParam(RequestParams requestParams, Map<String, T> paramsMap, boolean needAddToken, HttpMethod method) {
        Map<String, T> allParams = XUtilsHelper.addBaseQueryParam(paramsMap, needAddToken);
        // After addBaseQueryParam the map is never null, so an empty map simply adds nothing.
        if (requestParams != null && allParams != null && allParams.size() != 0) {
            for (String key : allParams.keySet()) {
                if (method == HttpMethod.POST) {
                    requestParams.addBodyParameter(key, allParams.get(key));
                } else if (method == HttpMethod.GET) {
                    requestParams.addQueryStringParameter(key, allParams.get(key));
                } else {
                    requestParams.addParameter(key, allParams.get(key));
                }
            }
        }
    }


    /**
     * 参数Map为空时返回新的空Map
     */
    private static <T> Map<String, T> addBaseQueryParam(Map<String, T> paramsMap) {
        return XUtilsHelper.addBaseQueryParam(paramsMap, true);
    }

    /**
     * Returns a non-null map as the same instance. A null map becomes a new empty HashMap.
     */
    private static <T> Map<String, T> addBaseQueryParam(Map<String, T> paramsMap, boolean needToken) {
        if (paramsMap == null) {
            paramsMap = new HashMap<>();
        }
        return paramsMap;
    }

    /**
     * Base callback for the request overloads. Subclasses must implement success, while error and
     * finished log by default and may be overridden.
     */
    public abstract static class XUtilsCallBack {
        public abstract void success(JSONObject result);

        public void error() {
            LogUtils.e("XUtilsHelper", "访问失败！");
        }

        public void finished() {
            LogUtils.d("XUtilsHelper", "请求完成！");
        }
    }

    /**
     * Logging-only default for every xUtils CommonCallback event. Callers subclass it and override
     * the events they handle, as AppUpdateUtils does with onSuccess and onError.
     */
    public static class CommonCallback<T> implements Callback.CommonCallback<T> {

        @Override
        public void onSuccess(T result) {
            LogUtils.i("网络请求", "成功, 结果: " + result);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            LogUtils.e("网络请求", "失败, 异常: " + ex);
        }

        @Override
        public void onCancelled(CancelledException cex) {
            LogUtils.e("网络请求", "取消, 异常: " + cex);
        }

        @Override
        public void onFinished() {
            LogUtils.i("网络请求", "完成");
        }
    }
}
