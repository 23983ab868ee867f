/*
 * Holds one persisted boolean flag as a lazily loaded singleton. The first Instance call restores
 * it from its file or creates a fresh one set to false. Each call to setListV rewrites the file.
 */
package app.solutions.visit.com.visitsolutions.Sdk;

import java.io.Serializable;

public final class ListV extends ConfigSave implements Serializable {
    private boolean listV = false;
    private static final String LIST_V_FILE = "listv.vs";
    private static ListV instance;
    public static ListV Instance()
    {
        if(instance == null){
            instance = (ListV)readObject(LIST_V_FILE);
            if(instance == null) instance = new ListV();
        }
        return instance;
    }

    private ListV(){

    }


    public boolean isListV() {
        return listV;
    }

    public void setListV(boolean listV) {
        instance.listV = listV;
        saveObject(LIST_V_FILE, instance);
    }
}
