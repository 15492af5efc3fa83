/*
 * Runs one HttpRequest on an AsyncTask worker thread and reports the outcome to an HttpListener on
 * the main thread. start() executes the task, and doInBackground picks sendGet or sendPost from
 * the request's method. Both build the URL with getUrl and form-encode the params with
 * encodeParams. The listener gets showProgressBar(true), then showProgressBar(false) and
 * onHttpCompletion with null or an HttpResponse.
 */
package com.gardevel.msbooks.http;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * An AsyncTask can be executed only once, so each request needs a new HttpAgent; calling start()
 * twice throws IllegalStateException.
 */
public class HttpAgent extends AsyncTask<Map, Void, String>{

    private HttpRequest mRequest;
    private HttpListener mListener;

    public HttpAgent(HttpRequest request, HttpListener listener){

        mRequest = request;
        mListener = listener;
    }

    public void start(){
        execute(mRequest.getParams());
    }

    /**
     * cancel(true) interrupts the worker, and a cancelled AsyncTask calls onCancelled instead of
     * onPostExecute, so the listener then gets no onHttpCompletion.
     */
    public void cancel(){
        if (!isCancelled())
            cancel(true);
    }

    @Override
    protected String doInBackground(Map... parameters) {

        if(mRequest.getMethod() == HttpRequest.Method.GET) {
            return sendGet();
        }

        else if(mRequest.getMethod() == HttpRequest.Method.POST){
            return sendPost();
        }

        return null;
    }

    private String getUrl() {
        // The tag is appended without encoding, e.g. tag get_items gives BASE_URL +
        // weberp_api.php?mask=msbooks&intCompanyID=1&tag=get_items, so extra params are always
        // joined with &.
        return ServiceConstants.BASE_URL + "weberp_api.php?mask=msbooks&intCompanyID=1" + "&tag=" + mRequest.getTag();
    }

    private String sendGet(){

        try {

            String param = encodeParams(mRequest.getParams());

            StringBuilder url = new StringBuilder();
            url.append(getUrl());

            // An empty string means there are no params, so no trailing & is added.
            if (param.length() > 0) {
                url.append("&");
                url.append(param);
            }

            URL obj = new URL(url.toString());

            HttpURLConnection con = (HttpURLConnection) obj.openConnection();
            // The same 60-second timeouts as POST, so a stalled server ends in a null result.
            con.setReadTimeout(60000);
            con.setConnectTimeout(60000);
            con.setRequestMethod("GET");

            // Any status other than 200 falls through to return null, so non-200 replies and
            // thrown exceptions both reach the listener as null.
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {

                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuffer response = new StringBuffer();

                // readLine drops line breaks, so a multi-line body comes back as one line.
                while ((inputLine = in.readLine()) != null)
                    response.append(inputLine);

                in.close();

                return response.toString();
            }
        }
        catch (Exception e){

            e.printStackTrace();
            return null;
        }

        return null;
    }

    private String sendPost(){

        try {

            String postData = encodeParams(mRequest.getParams());

            URL url = new URL(getUrl());
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            // 60-second timeouts, as for GET.
            con.setReadTimeout(60000);
            con.setConnectTimeout(60000);
            con.setRequestMethod("POST");
            con.setDoInput(true);
            con.setDoOutput(true);

            // The body is written and closed before getResponseCode sends the request; the tag
            // stays in the query string and only the params go in the body.
            OutputStream os = con.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(postData);
            writer.flush();
            writer.close();
            os.close();

            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {

                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuffer response = new StringBuffer();

                while ((inputLine = in.readLine()) != null)
                    response.append(inputLine);

                in.close();

                return response.toString();
            }
        }
        catch (Exception e){

            e.printStackTrace();
            return null;
        }

        return null;
    }

    /**
     * Joins entries as key=value with &, each side URL-encoded as UTF-8, in the map's iteration
     * order; e.g. {a=1, b=x&y} gives a=1&b=x%26y. A null key or value throws NullPointerException,
     * which the callers catch and turn into null.
     */
    private String encodeParams(Map params) throws Exception {

        if(params == null)
            return "";

        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (Object o : params.entrySet()) {
            Map.Entry entry = (Map.Entry) o;

            if (first)
                first = false;

            else
                result.append("&");

            result.append(URLEncoder.encode(entry.getKey().toString(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue().toString(), "UTF-8"));
        }

        return result.toString();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Runs on the main thread before doInBackground starts.
        mListener.showProgressBar(true);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        mListener.showProgressBar(false);

        if(result == null){
            mListener.onHttpCompletion(null);
        }
        else{
            // HttpResponse parses the body and may set an error for a non-success status, so a
            // non-null response still needs getError checked.
            mListener.onHttpCompletion(new HttpResponse(result, mRequest));
        }
    }

    /**
     * Both methods run on the main thread, and showProgressBar(false) always comes just before
     * onHttpCompletion.
     */
    public interface HttpListener{

        void showProgressBar(boolean show);
        void onHttpCompletion(HttpResponse response);
    }

}
