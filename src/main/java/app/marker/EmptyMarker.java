/*
 * Declares a class with no fields, methods or behavior of its own.
 */
package app.marker;

public class EmptyMarker {

}
