/*
 * Fetches a list from black_list.php for the logged-in user and turns the JSON reply into
 * BlackList items, each holding an id and a visitor name. loadBlackList sends the request through
 * Request.executeEncrypted. It hands the raw reply to mappingList, and the resulting list goes to
 * the caller's callback.
 */
package app.solutions.visit.com.visitsolutions.DataClass;

import app.solutions.visit.com.visitsolutions.Interfaces.Callback;
import app.solutions.visit.com.visitsolutions.Interfaces.CallbackRequest;
import app.solutions.visit.com.visitsolutions.Sdk.ConfigSave;
import app.solutions.visit.com.visitsolutions.Sdk.Login;
import app.solutions.visit.com.visitsolutions.Sdk.Request;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlackList extends ConfigSave implements Serializable {
    private int id = 0;
    private String nameVisitor = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNameVisitor() {
        return nameVisitor;
    }

    public void setNameVisitor(String nameVisitor) {
        this.nameVisitor = nameVisitor;
    }


    /**
     * Reads the array under the key list, and each element's id and name become one item in array
     * order. A reply without list, or whose list value is not an array, gives an empty list.
     */
    public static List<BlackList> mappingList(JSONObject response){
        List<BlackList> lList = new ArrayList<>();
        if (response.has("list")){
            JSONArray lArray = response.optJSONArray("list");
            if (lArray != null){
                for (int i = 0; i < lArray.length(); i++){
                    JSONObject oList = lArray.optJSONObject(i);
                    BlackList af = new BlackList();
                    af.setId(oList.optInt("id"));
                    af.setNameVisitor(oList.optString("name"));
                    lList.add(af);
                }
            }
        }
        return lList;
    }

    public static void loadBlackList(final Callback<List<BlackList>> callback){
        String method = "black_list.php";
        // The request body is "list&id=" followed by the logged-in user's id from
        // Login.Instance(), e.g. "list&id=7" for id 7.
        String params = "list" + "&id=" + Login.Instance().getId();
        Request.executeEncrypted(method, params, new CallbackRequest() {
            @Override
            public void onResult(JSONObject jsonObject) throws Exception {
                // A null callback is allowed; the reply is then not parsed at all and is dropped.
                if (callback != null)
                    callback.onResult(mappingList(jsonObject));
            }

            @Override
            public void onError() {
                // A failed request reaches the callback only as onFail, with no list and no
                // details.
                if (callback != null)
                    callback.onFail();
            }
        });
    }
}
