/*
 * Single-method contract: implementers answer onNavigateUp with a boolean.
 */
package app.api;

public interface ConnectivityChecker {
    boolean onNavigateUp();
}
