/*
 * A separate type with the same single no-argument onclose method.
 */
package app.solutions.visit.com.visitsolutions.Interfaces;

public interface InterfaceCloseBSG {

    void onclose();

}
