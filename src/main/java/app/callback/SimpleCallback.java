/*
 * Marker interface with no methods, used only as a type.
 */
package app.callback;

public interface SimpleCallback {
}
