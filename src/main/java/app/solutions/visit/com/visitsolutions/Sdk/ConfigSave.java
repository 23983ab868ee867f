/*
 * Stores Java-serialized objects in app-private files and reads them back for the subclasses ListV
 * and Login. Both methods pick the context the same way: the current activity first, else the
 * shared application context. Both catch every exception, so a failure shows only as a stack trace
 * and, on a read, as a null result.
 */
package app.solutions.visit.com.visitsolutions.Sdk;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ConfigSave {



    /**
     * Replaces the whole file each time, because MODE_PRIVATE truncates any earlier content. With
     * no context set, nothing is written and no error is raised.
     */
    protected static void saveObject(String fileName, Object object){
        // Written where readObject reads: the activity, else the application's context.
        Context context = VisitSolutions.getActivity() != null ? VisitSolutions.getActivity() : VisitSolutions.context;
        if(context != null){
            try {
                FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(object);
                oos.close();
                fos.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns null when no context is set, when the file is missing, or when its content can't be
     * deserialized. Callers cast the result.
     */
    protected static Object readObject(String fileName){
        if(VisitSolutions.getActivity() != null){
            // Both streams are closed even when the stored object can't be read.
            try (FileInputStream fis = VisitSolutions.getActivity().openFileInput(fileName);
                 ObjectInputStream is = new ObjectInputStream(fis)) {
                return is.readObject();
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        } else if(VisitSolutions.context != null){
            try (FileInputStream fis = VisitSolutions.context.openFileInput(fileName);
                 ObjectInputStream is = new ObjectInputStream(fis)) {
                return is.readObject();
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }
        return null;
    }
}
