/*
 * Holds what HttpAgent needs to send one call (tag, GET or POST, form params) plus caller data
 * that HttpResponse hands back through getUserInfo and getAdditionalIdentifier.
 */
package com.gardevel.msbooks.http;

import java.util.Map;

public class HttpRequest {

    private String mTag;
    private Method mMethod;
    private Map mParams;
    private Map mUserInfo;
    private String mAdditionalIdentifier;

    /**
     * The shorter constructors pass null user info and an empty identifier.
     */
    public HttpRequest(String tag, Method method, Map params){
        this(tag, method, params, null, "");
    }

    public HttpRequest(String tag, Method method, Map params, String additionalIdentifier){
        this(tag, method, params, null, additionalIdentifier);
    }

    public HttpRequest(String tag, Method method, Map params, Map userInfo, String additionalIdentifier){
        mTag = tag;
        mMethod = method;
        // The params map is stored as given and is encoded only when the agent runs.
        mParams = params;
        mUserInfo = userInfo;
        mAdditionalIdentifier = additionalIdentifier;
    }

    public String getTag(){
        return mTag;
    }

    public Method getMethod(){
        return mMethod;
    }

    public Map getParams(){
        return mParams;
    }

    public Map getUserInfo(){
        return mUserInfo;
    }

    public String getAdditionalIdentifier(){
        return mAdditionalIdentifier;
    }

    public enum Method {
        GET,
        POST
    };
}
