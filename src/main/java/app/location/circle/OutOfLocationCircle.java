/*
 * Defines one intent action string, prefixed with the simple class name.
 */
package app.location.circle;

public class OutOfLocationCircle {

  public static final String OUT_OF_LOCATION_CIRCLE = OutOfLocationCircle.class.getSimpleName() + ".out_of_location_circle";

}
