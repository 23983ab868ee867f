/*
 * Receives a JSON response, whose handler may throw, or an error signal.
 */
package app.solutions.visit.com.visitsolutions.Interfaces;

import org.json.JSONObject;

public interface CallbackRequest  {
    void onResult(JSONObject response) throws Exception;
    void onError();
}
