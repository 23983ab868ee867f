/*
 * Holds the user's details and the server address and SSL flag that Request builds its URLs from,
 * all as one serialized singleton. Instance restores it from the session file on first use, or
 * else starts from the defaults. Every setter writes the whole object back to that file at once,
 * so what is stored always matches memory after a set.
 */
package app.solutions.visit.com.visitsolutions.Sdk;

import java.io.Serializable;

public final class Login extends ConfigSave implements Serializable{

    /**
     * These defaults are what a fresh session holds before any setter runs: ids and counters are
     * zero, strings are empty and SSL is off.
     */
    private int id = 0;
    private String user = "";
    private String name = "";
    private int avaible = 0;
    private int visitNotification = 0;
    private String directionIP = "";
    private String email = "";
    private String department = "";
    private String job = "";
    private boolean SSL = false;
    private String domain = "";

    private static final String LOGIN_SESSION = "session.vs";
    private static Login instance;
    /**
     * Not synchronized. The first call reads the file. A null result, from either a missing file
     * or a read error, falls back to a new Login.
     */
    public static Login Instance(){
        if(instance == null){
            instance = (Login)readObject(LOGIN_SESSION);
            if(instance == null) instance = new Login();
        }
        return instance;
    }

    /**
     * Private, so Instance is the only way to get one. Deserialization builds the object without
     * calling this constructor.
     */
    private Login(){

    }

    public int getId() {
        return id;
    }

    /**
     * Each setter updates the shared instance and then saves it. A change therefore costs one full
     * file write, and several changes in a row write the file several times.
     */
    public void setId(int id) {
        instance.id = id;
        saveObject(LOGIN_SESSION, instance);
    }

    public int getVisitNotification() {
        return visitNotification;
    }

    public void setSSL(boolean sSL) {
        instance.SSL = sSL;
        saveObject(LOGIN_SESSION, instance);
    }

    public boolean getSSL() {
        return SSL;
    }

    public void setVisitNotification(int visitNotification) {
        instance.visitNotification = visitNotification;
        saveObject(LOGIN_SESSION, instance);
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        instance.user = user;
        saveObject(LOGIN_SESSION, instance);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        instance.name = name;
        saveObject(LOGIN_SESSION, instance);
    }

    public String getDirectionIP() {
        return instance.directionIP;
    }

    public void setDirectionIP(String directionIP) {
        instance.directionIP = directionIP;
        saveObject(LOGIN_SESSION, instance);
    }

    public String getDomain() {
        return instance.domain;
    }

    public void setDomain(String domain) {
        instance.domain = domain;
        saveObject(LOGIN_SESSION, instance);
    }

    public int getAvaible() {
        return avaible;
    }

    public void setAvaible(int avaible) {
        instance.avaible = avaible;
        saveObject(LOGIN_SESSION, instance);
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        instance.email = email;
        saveObject(LOGIN_SESSION, instance);
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        instance.department = department;
        saveObject(LOGIN_SESSION, instance);
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        instance.job = job;
        saveObject(LOGIN_SESSION, instance);
    }


}
