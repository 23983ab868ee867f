/*
 * Turns a server JSON reply into a list of visitor records, each holding an id and a name. It also
 * fetches that reply with an encrypted request and passes the mapped list, or a failure, to a
 * callback.
 */
package app.solutions.visit.com.visitsolutions.DataClass;

import app.solutions.visit.com.visitsolutions.Interfaces.Callback;
import app.solutions.visit.com.visitsolutions.Interfaces.CallbackRequest;
import app.solutions.visit.com.visitsolutions.Sdk.ConfigSave;
import app.solutions.visit.com.visitsolutions.Sdk.Request;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Visitors extends ConfigSave implements Serializable {
    private int id=0;
    private String nameVisitor="";


    /**
     * Returns an empty list when the reply has no "visited" key or that key is not an array.
     * Otherwise it builds one Visitors per element, in array order. Missing keys fall back to 0 or
     * an empty string, so an element {"name":"Ann"} yields id 0.
     */
    public static List<Visitors> mappingList(JSONObject vars) {
        List<Visitors> list=new ArrayList<>();
        if(vars.has("visited")) {

            JSONArray c = vars.optJSONArray("visited");
            if (c!=null) {

                for (int i = 0; i < c.length(); i++) {
                    JSONObject val = c.optJSONObject(i);
                    Visitors visit = new Visitors();

                    visit.setId(val.optInt("id"));
                    visit.setNameVisitor(val.optString("name"));

                    list.add(visit);
                }

            }

        }

        return list;
    }


    /**
     * Posts the body "view" to visited.php. A reply goes through mappingList to onResult, and an
     * error goes to onFail. When the callback is null, both are dropped.
     */
    public static void loadVisitor(final Callback<List<Visitors>> callback){
        String POST="view";

        Request.executeEncrypted("visited.php", POST, new CallbackRequest() {
            @Override
            public void onResult(JSONObject json) throws Exception {
                if (callback != null) callback.onResult(mappingList(json));
            }

            @Override
            public void onError() {

                if (callback != null) callback.onFail();
            }
        });


    }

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
}
