/*
 * Holds the details of one visit: the visitor, an optional vehicle, the provider, the department
 * visited, a note and three JSON arrays. It fills these from a server reply. loadDataDetails
 * requests one visit by id from visit.php through Request.executeEncrypted, copies the fields of
 * the reply's visit object into a new ModelScan and passes it to the callback. mapping reads the
 * same fields, but one level deeper, under a visit inside a visit. Fields the reply lacks keep
 * their defaults: zero for numbers, an empty string for text, and null for the three arrays.
 */
package app.solutions.visit.com.visitsolutions.DataClass;

import app.solutions.visit.com.visitsolutions.Interfaces.Callback;
import app.solutions.visit.com.visitsolutions.Interfaces.CallbackRequest;
import app.solutions.visit.com.visitsolutions.Sdk.ConfigSave;
import app.solutions.visit.com.visitsolutions.Sdk.Request;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModelScan extends ConfigSave implements Serializable {

    /**
     * Read from visit.id; optInt leaves it at 0 when the key is missing or not numeric.
     */
    private int id = 0;
    /**
     * Read from visit.idDepartment, separate from department, which holds the name from the nested
     * department object.
     */
    private int idDepartment = 0;
    private String nameVisitor = "";
    private String lastNameVisitor = "";
    /**
     * status, print, accept, post, service, intOffice, outOffice and isQR are kept as the integers
     * the server sends, 0 when absent; nothing in this class interprets them.
     */
    private int status = 0;
    private int visitorType = 0;
    /**
     * brand through typeVehicle come from the optional vehicle object and stay at their defaults
     * when the visit has none.
     */
    private String brand = "";
    private String model = "";
    private String plates = "";
    /**
     * Read from the vehicle key no as an integer, so a missing or non-numeric value gives 0.
     */
    private int economicNumber = 0;
    private String color = "";
    private int typeVehicle = 0;
    /**
     * bussines and reasonForVisit come from the provider object's name and reason keys, not from
     * the visit itself.
     */
    private String bussines = "";
    private String reasonForVisit = "";
    private String notes = "";
    /**
     * Copied as text from visit.nameVisited; no lookup happens here.
     */
    private String nameVisited = "";
    private String department = "";
    /**
     * Read from the visit key reasonVisit, unlike reasonForVisit, which is the provider's reason.
     */
    private String issueVisit = "";
    /**
     * date and time are kept as the strings the server sends; nothing here parses or compares
     * them.
     */
    private String date = "";
    private String time = "";
    private int print = 0;
    private int service = 0;
    private int accept = 0;
    private int post = 0;
    private int intOffice = 0;
    private int outOffice = 0;
    /**
     * dateExit and dateOut are read from keys of the same names and are also kept as plain
     * strings.
     */
    private String dateExit = "";
    private String dateOut = "";
    private int isQR = 0;
    /**
     * Kept as the text the server sends, not as a number, so no conversion or rounding happens
     * here.
     */
    private String temperature = "";



    /**
     * The three arrays hold the JSONArray values taken from the reply. Each stays null when the
     * reply has no array under companion, computers or tool.
     */
    private JSONArray jsonArrayCompaniom;
    private JSONArray jsonArrayComputer;
    private JSONArray jsonArrayTools;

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

    public String getLastNameVisitor() {
        return lastNameVisitor;
    }

    public void setLastNameVisitor(String lastNameVisitor) {
        this.lastNameVisitor = lastNameVisitor;
    }

    public int getVisitorType() {
        return visitorType;
    }

    public void setVisitorType(int visitorType) {
        this.visitorType = visitorType;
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

    public int getEconomicNumber() {
        return economicNumber;
    }

    public void setEconomicNumber(int economicNumber) {
        this.economicNumber = economicNumber;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getTypeVehicle() {
        return typeVehicle;
    }

    public void setTypeVehicle(int typeVehicle) {
        this.typeVehicle = typeVehicle;
    }

    public String getBussines() {
        return bussines;
    }

    public void setBussines(String bussines) {
        this.bussines = bussines;
    }

    public String getReasonForVisit() {
        return reasonForVisit;
    }

    public void setReasonForVisit(String reasonForVisit) {
        this.reasonForVisit = reasonForVisit;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getNameVisited() {
        return nameVisited;
    }

    public void setNameVisited(String nameVisited) {
        this.nameVisited = nameVisited;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getIssueVisit() {
        return issueVisit;
    }

    public void setIssueVisit(String issueVisit) {
        this.issueVisit = issueVisit;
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

    public int getIdDepartment() {
        return idDepartment;
    }

    public void setIdDepartment(int idDepartment) {
        this.idDepartment = idDepartment;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPrint() {
        return print;
    }

    public void setPrint(int print) {
        this.print = print;
    }

    public int getAccept() {
        return accept;
    }

    public void setAccept(int accept) {
        this.accept = accept;
    }

    public int getPost() {
        return post;
    }

    public void setPost(int post) {
        this.post = post;
    }

    /**
     * Returns null when the reply carried no companion array, so callers check before iterating.
     */
    public JSONArray getJsonArrayCompaniom() {
        return jsonArrayCompaniom;
    }

    public void setJsonArrayCompaniom(JSONArray jsonArrayCompaniom) {
        this.jsonArrayCompaniom = jsonArrayCompaniom;
    }

    /**
     * Returns null when the reply carried no computers array.
     */
    public JSONArray getJsonArrayComputer() {
        return jsonArrayComputer;
    }

    public void setJsonArrayComputer(JSONArray jsonArrayComputer) {
        this.jsonArrayComputer = jsonArrayComputer;
    }

    /**
     * Returns null when the reply carried no tool array.
     */
    public JSONArray getJsonArrayTools() {
        return jsonArrayTools;
    }

    public void setJsonArrayTools(JSONArray jsonArrayTools) {
        this.jsonArrayTools = jsonArrayTools;
    }

    public int getService() {
        return service;
    }

    public void setService(int service) {
        this.service = service;
    }

    public int getIntOffice() {
        return intOffice;
    }

    public void setIntOffice(int intOffice) {
        this.intOffice = intOffice;
    }

    public int getOutOffice() {
        return outOffice;
    }

    public void setOutOffice(int outOffice) {
        this.outOffice = outOffice;
    }

    public String getDateExit() {
        return dateExit;
    }

    public void setDateExit(String dateExit) {
        this.dateExit = dateExit;
    }

    public String getDateOut() {
        return dateOut;
    }

    public void setDateOut(String dateOut) {
        this.dateOut = dateOut;
    }

    public int getIsQR() {
        return isQR;
    }

    public void setIsQR(int isQR) {
        this.isQR = isQR;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    /**
     * Parses a reply that wraps the visit twice. It first steps into the outer visit object, then
     * reads every field from the visit inside that. For example, {"visit":{"visit":{"id":5}}} sets
     * id 5, while {"visit":{"id":5}} sets nothing.
     */
    public static boolean mapping(JSONObject response){
        // Unwraps one level, so from here on response is the outer visit object.
        if (response.has("visit"))
            response = response.optJSONObject("visit");
        ModelScan modelScanList = new ModelScan();
        // Only a nested visit key fills the object; without it every field keeps its default.
        if (response.has("visit")) {
            modelScanList.setId(response.optJSONObject("visit").optInt("id"));
            modelScanList.setIdDepartment(response.optJSONObject("visit").optInt("idDepartment"));
            modelScanList.setStatus(response.optJSONObject("visit").optInt("status"));
            modelScanList.setPrint(response.optJSONObject("visit").optInt("print"));
            modelScanList.setAccept(response.optJSONObject("visit").optInt("accept"));
            modelScanList.setPost(response.optJSONObject("visit").optInt("post"));
            modelScanList.setService(response.optJSONObject("visit").optInt("service"));
            modelScanList.setIntOffice(response.optJSONObject("visit").optInt("intOffice"));
            modelScanList.setOutOffice(response.optJSONObject("visit").optInt("outOffice"));
            modelScanList.setDateExit(response.optJSONObject("visit").optString("dateExit"));
            modelScanList.setDateOut(response.optJSONObject("visit").optString("dateOut"));
            // visitor is read with no null test, so the visit is expected to carry a visitor
            // object; the same holds for provider and department below.
            modelScanList.setNameVisitor(response.optJSONObject("visit").optJSONObject("visitor").optString("name"));
            modelScanList.setLastNameVisitor(response.optJSONObject("visit").optJSONObject("visitor").optString("lastName"));
            modelScanList.setVisitorType(response.optJSONObject("visit").optJSONObject("visitor").optInt("type"));
            modelScanList.setIsQR(response.optJSONObject("visit").optInt("isQR"));
            modelScanList.setTemperature(response.optJSONObject("visit").optString("temperature"));


            // The vehicle block is optional; when it is absent, brand, model, plates,
            // economicNumber, color and typeVehicle keep their defaults.
            if (response.optJSONObject("visit").optJSONObject("vehicle") != null){
                modelScanList.setBrand(response.optJSONObject("visit").optJSONObject("vehicle").optString("brand"));
                modelScanList.setModel(response.optJSONObject("visit").optJSONObject("vehicle").optString("model"));
                modelScanList.setPlates(response.optJSONObject("visit").optJSONObject("vehicle").optString("plates"));
                modelScanList.setEconomicNumber(response.optJSONObject("visit").optJSONObject("vehicle").optInt("no"));
                modelScanList.setColor(response.optJSONObject("visit").optJSONObject("vehicle").optString("color"));
                modelScanList.setTypeVehicle(response.optJSONObject("visit").optJSONObject("vehicle").optInt("type"));
            }
            // Each array is stored only when present, leaving its field null otherwise.
            if (response.optJSONObject("visit").optJSONArray("companion")  != null) {
                modelScanList.setJsonArrayCompaniom(response.optJSONObject("visit").optJSONArray("companion"));
            }
            if (response.optJSONObject("visit").optJSONArray("computers")  != null){
                modelScanList.setJsonArrayComputer(response.optJSONObject("visit").optJSONArray("computers"));
            }
            if (response.optJSONObject("visit").optJSONArray("tool")  != null){
                modelScanList.setJsonArrayTools(response.optJSONObject("visit").optJSONArray("tool"));
            }

            // The provider's name becomes bussines and its reason becomes reasonForVisit.
            modelScanList.setBussines(response.optJSONObject("visit").optJSONObject("provider").optString("name"));
            modelScanList.setReasonForVisit(response.optJSONObject("visit").optJSONObject("provider").optString("reason"));

            modelScanList.setNameVisited(response.optJSONObject("visit").optString("nameVisited"));
            modelScanList.setDepartment(response.optJSONObject("visit").optJSONObject("department").optString("name"));
            modelScanList.setIssueVisit(response.optJSONObject("visit").optString("reasonVisit"));
            modelScanList.setDate(response.optJSONObject("visit").optString("date"));
            modelScanList.setTime(response.optJSONObject("visit").optString("time"));
            // The note is optional too: notes stays empty when the visit has no note object, and
            // it is read from that object's own note key.
            if (response.optJSONObject("visit").optJSONObject("note") != null)
                modelScanList.setNotes(response.optJSONObject("visit").optJSONObject("note").optString("note"));
        }
        // Returns true whenever the method runs to the end, whether or not any field was filled.
        return true;
    }

    /**
     * Asks visit.php for one visit and delivers a ModelScan built from the reply's top-level visit
     * object. Unlike mapping, the reply {"visit":{"id":5}} yields id 5 here. The id string is
     * placed in the request exactly as given.
     */
    public static void loadDataDetails(String id, final Callback<ModelScan> callback) {
        final String method = "visit.php";
        // The request body is "view&id=" followed by the id, e.g. "view&id=12" for id "12".
        String data = "view" + "&id=" + id;
        Request.executeEncrypted(method, data, new CallbackRequest() {
            @Override
            public void onResult(JSONObject response) throws Exception {
                // Created before the key check, so a reply without visit still reaches the
                // callback as an object holding only default values, not as a failure.
                ModelScan modelScan = new ModelScan();
                if (response.has("visit")) {
                    modelScan.setId(response.optJSONObject("visit").optInt("id"));
                    modelScan.setIdDepartment(response.optJSONObject("visit").optInt("idDepartment"));
                    modelScan.setStatus(response.optJSONObject("visit").optInt("status"));
                    modelScan.setPost(response.optJSONObject("visit").optInt("post"));
                    modelScan.setPrint(response.optJSONObject("visit").optInt("print"));
                    modelScan.setService(response.optJSONObject("visit").optInt("service"));
                    modelScan.setIntOffice(response.optJSONObject("visit").optInt("intOffice"));
                    modelScan.setOutOffice(response.optJSONObject("visit").optInt("outOffice"));
                    modelScan.setDateExit(response.optJSONObject("visit").optString("dateExit"));
                    modelScan.setDateOut(response.optJSONObject("visit").optString("dateOut"));
                    // visitor, and further down provider and department, are read without a null
                    // test; only vehicle, note and the three arrays are treated as optional.
                    modelScan.setNameVisitor(response.optJSONObject("visit").optJSONObject("visitor").optString("name"));
                    modelScan.setLastNameVisitor(response.optJSONObject("visit").optJSONObject("visitor").optString("lastName"));
                    modelScan.setVisitorType(response.optJSONObject("visit").optJSONObject("visitor").optInt("type"));

                    // When there is no vehicle object, the six vehicle fields keep their defaults.
                    if (response.optJSONObject("visit").optJSONObject("vehicle") != null){
                        modelScan.setBrand(response.optJSONObject("visit").optJSONObject("vehicle").optString("brand"));
                        modelScan.setModel(response.optJSONObject("visit").optJSONObject("vehicle").optString("model"));
                        modelScan.setPlates(response.optJSONObject("visit").optJSONObject("vehicle").optString("plates"));
                        modelScan.setEconomicNumber(response.optJSONObject("visit").optJSONObject("vehicle").optInt("no"));
                        modelScan.setColor(response.optJSONObject("visit").optJSONObject("vehicle").optString("color"));
                        modelScan.setTypeVehicle(response.optJSONObject("visit").optJSONObject("vehicle").optInt("type"));
                    }

                    // Read after the vehicle block here but before it in mapping; the order has no
                    // effect because each setter writes only its own field.
                    modelScan.setIsQR(response.optJSONObject("visit").optInt("isQR"));
                    modelScan.setTemperature(response.optJSONObject("visit").optString("temperature"));

                    // Each array is stored only when present, so the getters return null for a
                    // missing one.
                    if (response.optJSONObject("visit").optJSONArray("companion") != null)
                        modelScan.setJsonArrayCompaniom(response.optJSONObject("visit").optJSONArray("companion"));

                    if (response.optJSONObject("visit").optJSONArray("computers") != null)
                        modelScan.setJsonArrayComputer(response.optJSONObject("visit").optJSONArray("computers"));

                    if (response.optJSONObject("visit").optJSONArray("tool") != null)
                        modelScan.setJsonArrayTools(response.optJSONObject("visit").optJSONArray("tool"));

                    modelScan.setBussines(response.optJSONObject("visit").optJSONObject("provider").optString("name"));
                    modelScan.setReasonForVisit(response.optJSONObject("visit").optJSONObject("provider").optString("reason"));

                    modelScan.setNameVisited(response.optJSONObject("visit").optString("nameVisited"));
                    modelScan.setDepartment(response.optJSONObject("visit").optJSONObject("department").optString("name"));
                    modelScan.setIssueVisit(response.optJSONObject("visit").optString("reasonVisit"));
                    modelScan.setDate(response.optJSONObject("visit").optString("date"));
                    modelScan.setTime(response.optJSONObject("visit").optString("time"));
                    // accept is set last here; the set of fields filled matches mapping, only the
                    // order differs.
                    modelScan.setAccept(response.optJSONObject("visit").optInt("accept"));
                    if (response.optJSONObject("visit").optJSONObject("note") != null)
                        modelScan.setNotes(response.optJSONObject("visit").optJSONObject("note").optString("note"));
                }
                // A null callback is allowed; the parsed visit is then dropped.
                if (callback != null)
                    callback.onResult(modelScan);

            }

            @Override
            public void onError() {
                if (callback != null)
                    callback.onFail();
            }
        });
    }


}
