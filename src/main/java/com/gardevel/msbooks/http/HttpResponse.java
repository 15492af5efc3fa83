package com.gardevel.msbooks.http;

import android.util.Log;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the body once, in the constructor. Afterwards either mCachedResponse or mError is set.
 */
public class HttpResponse {

    private HttpRequest mRequest;
    private JSONObject mCachedResponse = null;
    private HttpError mError = null;

    public HttpResponse(String responseString, HttpRequest request){
        this.mRequest = request;

        // Logs the whole body at debug level.
        Log.d("HttpResponse", "ResponseString:" + responseString);

        try{

            if (responseString != null) {

                JSONObject response = new JSONObject(responseString);

                // There are two success conventions: status_code 200 or status 1. Each is read as
                // a string and parsed, so "200" and 200 both match. A present but non-matching
                // value becomes an error with that value as its code. With neither key present,
                // "message" becomes an error with code 0.
                if (response.has("status_code")) {

                    if (Integer.parseInt(response.getString("status_code")) == 200)
                        mCachedResponse = response;
                    else
                        mError = new HttpError(response.getInt("status_code"), response.optString("message"));
                }

                else if (response.has("status")) {

                    if (Integer.parseInt(response.getString("status")) == 1)
                        mCachedResponse = response;
                    else
                        mError = new HttpError(response.getInt("status"), response.optString("message"));
                }

                else
                    mError = new HttpError(0, response.getString("message"));
            }
            else{
                mError = new HttpError(500, "Invalid response from server");
            }
        }
        catch(Exception e){
            // Malformed JSON, a non-numeric status or a missing message all end here.
            mError = new HttpError(500, "Invalid response from server");
        }
    }

    public String getTag(){
        return mRequest.getTag();
    }

    public String getAdditionalIdentifier(){
        return mRequest.getAdditionalIdentifier();
    }

    public Map getUserInfo(){
        return mRequest.getUserInfo();
    }

    /**
     * Returns null when "data" is absent or is not an object.
     */
    public JSONObject getDataObject(){

        try{
            return mCachedResponse.getJSONObject("data");
        }
        catch(JSONException e){
            return null;
        }
    }

    public JSONArray getDataArray(){

        try{
            return mCachedResponse.getJSONArray("data");
        }
        catch(JSONException e){
            return null;
        }
    }

    /**
     * Unlike the other getters, this returns "" when "data" is absent.
     */
    public String getDataString(){

        try{
            return mCachedResponse.getString("data");
        }
        catch(JSONException e){
            return "";
        }
    }

    public HttpError getError(){
        return mError;
    }
}
