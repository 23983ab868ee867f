/*
 * Single onclose hook that passes the caller an int type code.
 */
package app.solutions.visit.com.visitsolutions.Interfaces;

public interface InterfaceCloseData {
    void onclose(int type);
}
