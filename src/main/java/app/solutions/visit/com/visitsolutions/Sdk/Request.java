/*
 * Sends HTTP calls through one shared Volley queue and hands the replies to CallbackRequest
 * handlers. A context call must come first: it creates the queue that every send adds to, and it
 * loads the Login session. Three methods build their URL from Login's SSL flag and address plus
 * /VS/. executeServer targets the directory address instead, and the one-argument execute takes a
 * full URL. A handler that throws is turned into onError, except in the one-argument execute,
 * which has no handler.
 */
package app.solutions.visit.com.visitsolutions.Sdk;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import app.solutions.visit.com.visitsolutions.Interfaces.CallbackRequest;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class Request {
    private String port = null;
    /**
     * Set only by the context methods, and each call replaces it with a new queue. Sends need it
     * set first.
     */
    private static RequestQueue mRequestQueue;

    public static void context(Context context){
        Login.Instance();
        mRequestQueue = Volley.newRequestQueue(context);
    }
    public static void context(Activity context){
        // The activity is recorded before Login.Instance so that ConfigSave reads the session file
        // through it.
        VisitSolutions.setActivity(context);
        Login.Instance();
        mRequestQueue = Volley.newRequestQueue(context);
    }


    public static synchronized void execute(String service, final CallbackRequest callback){
        String url = (Login.Instance().getSSL()?"https://":"http://") + Login.Instance().getDirectionIP() + "/VS/" + service;
        // Only spaces become %20; other characters pass through unescaped. trim runs after the
        // replace, so it strips only other leading or trailing whitespace, such as tabs. No retry
        // policy is set, so Volley's defaults apply.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(com.android.volley.Request.Method.GET, url.replace(" ", "%20").trim(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if(callback != null) {
                            // A handler that throws, for example on a missing JSON key, is
                            // reported through onError on the same callback.
                            try {
                                callback.onResult(response);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                callback.onError();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(callback != null) {
                    callback.onError();
                }
                error.printStackTrace();
            }
        });
        mRequestQueue.add(jsonObjReq);

    }

    /**
     * Same GET as execute, but it bypasses Volley's cache, allows 20 seconds per attempt and logs
     * the URL.
     */
    public static synchronized void executeTimeout(String service, final CallbackRequest callback){
        String url = (Login.Instance().getSSL()?"https://":"http://") + Login.Instance().getDirectionIP() + "/VS/" + service;
        Log.e("VS", url);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(com.android.volley.Request.Method.GET, url.replace(" ", "%20"), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if(callback != null) {
                            try {
                                callback.onResult(response);
                            } catch (Exception ex) {
                                callback.onError();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(callback != null) {
                    callback.onError();
                }
            }
        });

        jsonObjReq.setShouldCache(false);
        // The first attempt gets 20000 ms. With Volley's default retry count and backoff
        // multiplier, this means one retry, whose timeout grows to 40 seconds.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(jsonObjReq);

    }

    /**
     * Fire-and-forget GET of a complete URL. No base address is added, and with null listeners the
     * reply and any error are dropped.
     */
    public static synchronized void execute(String service){
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(com.android.volley.Request.Method.GET, service.replaceAll(" ", "%20"), null,
                null, null);
        mRequestQueue.add(jsonObjReq);

    }

    
    /**
     * Turns a query-style string into POST form fields: '?a=1&b=x' gives {a=1, b=x}. Every '?' is
     * removed, not just a leading one. A later duplicate key overwrites an earlier one, and
     * 'k=b=c' keeps only 'b'.
     */
    private static Map urlToMapp(String parameters){
        parameters = parameters.replace("?", "");
        Map<String, String> mMap = new HashMap<>();
        String[] pairs = parameters.split("&");
        for(String pair:pairs) {
            String[] keyValue = pair.split("=");
            // Covers both 'k' and 'k=': split drops trailing empty strings, so each gives one
            // element.
            if(keyValue.length == 1) {
                mMap.put(keyValue[0], "");
            } else {
                String value = keyValue[1];
                // The three replacements run in this order. A '╣' becomes '█' only after every '█'
                // has already turned into '=', so that new '█' stays in the value.
                value = value.replace("█", "=");
                value = value.replace("║", "=");
                value = value.replace("╣", "█");

                // Typed text comes in as Uri.encode gives it, so its '&' and '=' stay in the value.
                mMap.put(keyValue[0], Uri.decode(value));
            }
        }
        return mMap;
    }

    /**
     * POST whose form fields urlToMapp parses from parameters. The reply is read as text and
     * parsed into a JSONObject; text that isn't JSON ends in onError.
     */
    public static synchronized void executeEncrypted(String service, final String parameters, final CallbackRequest callback){
        String url = (Login.Instance().getSSL()?"https://":"http://") + Login.Instance().getDirectionIP() + "/VS/" + service;
        Log.e("VS", url);
        StringRequest postRequest = new StringRequest(StringRequest.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        if(callback != null) {
                            try {
                                JSONObject _response = new JSONObject(response);
                                callback.onResult(_response);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                callback.onError();
                            }
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(callback != null) {
                            callback.onError();
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                // Volley calls this when it encodes the body, so the string is parsed at send
                // time.
                return urlToMapp(parameters);
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(postRequest);
    }


    /**
     * GET to the directory address rather than Login's server. service is appended as it is, with
     * no separator added.
     */
    public static synchronized void executeServer(String service, final CallbackRequest callback){
        // The directory's address is a setting (system property visits.directory), fixed by default.
        String url =(System.getProperty("visits.directory", "https://visits.example/VS") + service);

        Log.e("VS", url);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(com.android.volley.Request.Method.GET, url.replace(" ", "%20"), null,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if(callback != null) {
                        try {
                            callback.onResult(response);
                        } catch (Exception ex) {
                            callback.onError();
                        }
                    }
                }
            }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(callback != null) {
                    callback.onError();
                }
            }
        });
        jsonObjReq.setShouldCache(false);
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(jsonObjReq);
    }

    /**
     * Exposes the shared queue so callers can add or cancel their own requests. It is null until a
     * context call runs.
     */
    public static RequestQueue getmRequestQueue() {
        return mRequestQueue;
    }
}
