/*
 * Single-method listener whose onclose takes no argument and returns nothing.
 */
package app.solutions.visit.com.visitsolutions.Interfaces;

public interface InterfaceClose {
    void onclose();
}
