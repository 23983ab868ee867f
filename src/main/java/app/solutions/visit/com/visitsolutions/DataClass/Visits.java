/*
 * Turns a server reply into visit records and loads them with encrypted requests, either the
 * current list or the history. Both requests are keyed by the logged-in name taken from Login.
 * Both loaders hand the raw JSON to mappingList and pass the resulting list, or a failure, to the
 * same kind of callback. Each record keeps names, reason, provider name, dates and times as
 * strings and its flags as ints. All of them are read from a nested "visit" object.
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

public class Visits extends ConfigSave implements Serializable {
    private int id=0;
    private String nameVisitor="";
    private String lastNameVisitor="";
    private String reasonVisit="";
    private String date="";
    private String time="";
    /**
     * Filled from the provider's "name" key inside the visit, not from the visitor.
     */
    private String bussines="";
    private int outOffice=0;
    /**
     * Filled from the JSON key "intOffice" of the visit object.
     */
    private int inOffice=0;
    private int status=0;
    /**
     * Filled from the visit's "print" key; no JSON key named service is read.
     */
    private int service=0;
    private int accept=0;
    private String dateEnter="";
    private String dateExit="";







    /**
     * Returns an empty list unless the reply has a "visits" key. Each array element is expected to
     * hold a "visit" object, which in turn holds "visitor" (name, lastName) and "provider"
     * (reason, name). Missing scalar keys fall back to 0 for ints and an empty string for strings.
     */
    public static List<Visits> mappingList(JSONObject vars) {
        List<Visits> list=new ArrayList<>();
        if(vars.has("visits")) {

            JSONArray c = vars.optJSONArray("visits");

            for (int i = 0; i < c.length(); i++) {
                JSONObject val = c.optJSONObject(i);
                Visits visit = new Visits();

                // Every field is read from the same nested visit object. For example,
                // {"visit":{"id":7,"status":1,...}} gives id 7 and status 1, while an absent
                // accept key leaves accept at 0.
                visit.setId(val.optJSONObject("visit").optInt("id"));
                visit.setNameVisitor(val.optJSONObject("visit").optJSONObject("visitor").optString("name"));

                visit.setLastNameVisitor(val.optJSONObject("visit").optJSONObject("visitor").optString("lastName"));
                // The reason comes from the provider object, not from the visit itself.
                visit.setReasonVisit(val.optJSONObject("visit").optJSONObject("provider").optString("reason"));
                visit.setBussines(val.optJSONObject("visit").optJSONObject("provider").optString("name"));
                visit.setDate(val.optJSONObject("visit").optString("date"));
                visit.setTime(val.optJSONObject("visit").optString("time"));
                visit.setStatus(val.optJSONObject("visit").optInt("status"));
                visit.setService(val.optJSONObject("visit").optInt("print"));
                visit.setInOffice(val.optJSONObject("visit").optInt("intOffice"));
                visit.setOutOffice(val.optJSONObject("visit").optInt("outOffice"));
                visit.setAccept(val.optJSONObject("visit").optInt("accept"));
                visit.setDateEnter(val.optJSONObject("visit").optString("dateEnter"));
                visit.setDateExit(val.optJSONObject("visit").optString("dateExit"));

                list.add(visit);
            }

        }

        return list;
    }


    /**
     * Builds the body from the login name at call time, so a change of user takes effect on the
     * next call. For example, the name ana gives "service=ana".
     */
    public static void loadVisits(final Callback<List<Visits>> callback){
        String POST="service="+ Login.Instance().getName();

        Request.executeEncrypted("visit.php?", POST, new CallbackRequest() {
            @Override
            public void onResult(JSONObject json) throws Exception {
                // With a null callback the mapped list is discarded.
                if (callback != null) callback.onResult(mappingList(json));           }

            @Override
            public void onError() {

                if (callback != null) callback.onFail();
            }
        });


    }

    /**
     * Works like loadVisits, but the body starts with the bare token "history" before the service
     * parameter. For example, ana gives "history&service=ana". The reply goes through the same
     * mappingList, so it is read only under the "visits" key.
     */
    public static void loadVisitsHistory(final Callback<List<Visits>> callback){
        String POST="history&service="+ Login.Instance().getName();

        Request.executeEncrypted("visit.php", POST, new CallbackRequest() {
            @Override
            public void onResult(JSONObject json) throws Exception {
                if (callback != null) callback.onResult(mappingList(json));
            }

            @Override
            public void onError() {

                // Any request error reaches the caller only as onFail, with no detail.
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

    public String getReasonVisit() {
        return reasonVisit;
    }

    public void setReasonVisit(String reasonVisit) {
        this.reasonVisit = reasonVisit;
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

    public String getBussines() {
        return bussines;
    }

    public void setBussines(String bussines) {
        this.bussines = bussines;
    }

    public String getLastNameVisitor() {
        return lastNameVisitor;
    }

    public void setLastNameVisitor(String lastNameVisitor) {
        this.lastNameVisitor = lastNameVisitor;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getOutOffice() {
        return outOffice;
    }

    public void setOutOffice(int outOffice) {
        this.outOffice = outOffice;
    }

    public int getInOffice() {
        return inOffice;
    }

    public void setInOffice(int inOffice) {
        this.inOffice = inOffice;
    }

    public int getService() {
        return service;
    }

    public void setService(int service) {
        this.service = service;
    }

    public int getAccept() {
        return accept;
    }

    public void setAccept(int accept) {
        this.accept = accept;
    }

    public String getDateEnter() {
        return dateEnter;
    }

    public void setDateEnter(String dateEnter) {
        this.dateEnter = dateEnter;
    }

    public String getDateExit() {
        return dateExit;
    }

    public void setDateExit(String dateExit) {
        this.dateExit = dateExit;
    }
}
