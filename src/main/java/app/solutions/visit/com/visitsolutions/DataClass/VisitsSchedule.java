/*
 * Turns a reply of scheduled online visits into records of visitor names, email, reason, date,
 * time and optional vehicle and provider details. It loads that reply with an encrypted request
 * keyed by the logged-in name. loadVisitsSchedule posts the request and hands the raw JSON to
 * mappingList, whose list, or a failure, goes to the callback. Fields start as empty strings or 0
 * and keep those values whenever the reply lacks the matching key or sub-object.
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

public class VisitsSchedule extends ConfigSave implements Serializable {
    private int id=0;
    private String nameVisited="";
    private String email="";
    private String reason="";
    private String nameVisitor="";
    private String lastNameVisitor="";
    private String brand="";
    private String model="";
    private String plates="";
    private String color="";
    private String no="";
    /**
     * Filled from the vehicle's "type" key; stays 0 when the visit has no vehicle object.
     */
    private int typeVehicle=0;
    /**
     * Stays empty when the visit has no provider object.
     */
    private String nameProvider="";
    private String date="";
    private String time="";


    /**
     * Returns an empty list unless the reply holds an "online" key. Each element's "visit" object
     * supplies id, email, reasonVisit, date and time, and its "visitor" object supplies name and
     * lastName.
     */
    public static List<VisitsSchedule> mappingList(JSONObject vars) {
        List<VisitsSchedule> list = new ArrayList<>();
        if(vars.has("online")) {

            JSONArray c = vars.optJSONArray("online");


            for (int i = 0; i < c.length(); i++) {
                JSONObject val = c.optJSONObject(i);
                VisitsSchedule visit = new VisitsSchedule();

                visit.setId(val.optJSONObject("visit").optInt("id"));
                visit.setNameVisitor(val.optJSONObject("visit").optJSONObject("visitor").optString("name"));

                visit.setLastNameVisitor(val.optJSONObject("visit").optJSONObject("visitor").optString("lastName"));
                visit.setEmail(val.optJSONObject("visit").optString("email"));

               // The reason comes from the visit's own reasonVisit key, unlike Visits, which reads
               // it from the provider object.
               visit.setReason(val.optJSONObject("visit").optString("reasonVisit"));


                visit.setDate(val.optJSONObject("visit").optString("date"));
                visit.setTime(val.optJSONObject("visit").optString("time"));

                // The vehicle block is optional, and its six fields are copied only when
                // visit.vehicle exists. A visit without that object keeps brand, model, plates,
                // color and no as empty strings and typeVehicle as 0.
                if(val.optJSONObject("visit").optJSONObject("vehicle")!=null){
                    visit.setBrand(val.optJSONObject("visit").optJSONObject("vehicle").optString("brand"));
                    visit.setModel(val.optJSONObject("visit").optJSONObject("vehicle").optString("model"));
                    visit.setPlates(val.optJSONObject("visit").optJSONObject("vehicle").optString("plates"));
                    visit.setColor(val.optJSONObject("visit").optJSONObject("vehicle").optString("color"));
                    visit.setNo(val.optJSONObject("visit").optJSONObject("vehicle").optString("no"));
                    // The vehicle type is kept as an int, so a missing "type" key inside an
                    // existing vehicle also gives 0.
                    visit.setTypeVehicle(val.optJSONObject("visit").optJSONObject("vehicle").optInt("type"));
                }


             // Provider is optional too. For example, {"provider":{"name":"X"}} sets nameProvider
             // to X, while an absent provider leaves it empty.
             if(val.optJSONObject("visit").optJSONObject("provider") != null){
                 visit.setNameProvider(val.optJSONObject("visit").optJSONObject("provider").optString("name"));

             }


                list.add(visit);
            }

        }

        return list;
    }



    public static void loadVisitsSchedule(final Callback<List<VisitsSchedule>> callback){
        // Sends "viewName=" followed by the logged-in name, read at call time, to visitOnline.php.
        // For example, ana gives "viewName=ana".
        String POST="viewName="+ Login.Instance().getName();

        Request.executeEncrypted("visitOnline.php", POST, new CallbackRequest() {
            @Override
            public void onResult(JSONObject json) throws Exception {
                // A null callback drops both the mapped list and failures.
                if (callback != null) callback.onResult(mappingList(json));           }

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

    public String getNameVisited() {
        return nameVisited;
    }

    public void setNameVisited(String nameVisited) {
        this.nameVisited = nameVisited;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getNameVisitor() {
        return nameVisitor;
    }

    public void setNameVisitor(String nameVisitor) {
        this.nameVisitor = nameVisitor;
    }

    public String getLastNameVisitor() {
        return lastNameVisitor;
    }

    public void setLastNameVisitor(String lastNameVisitor) {
        this.lastNameVisitor = lastNameVisitor;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getPlates() {
        return plates;
    }

    public void setPlates(String plates) {
        this.plates = plates;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public int getTypeVehicle() {
        return typeVehicle;
    }

    public void setTypeVehicle(int typeVehicle) {
        this.typeVehicle = typeVehicle;
    }

    public String getNameProvider() {
        return nameProvider;
    }

    public void setNameProvider(String nameProvider) {
        this.nameProvider = nameProvider;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
