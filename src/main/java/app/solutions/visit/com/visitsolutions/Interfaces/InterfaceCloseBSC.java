/*
 * Same shape as InterfaceClose: one no-argument onclose method returning nothing.
 */
package app.solutions.visit.com.visitsolutions.Interfaces;

public interface InterfaceCloseBSC {
    void onclose();
}
