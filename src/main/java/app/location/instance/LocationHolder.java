/*
 * Declares a class with one public static field of its own type.
 */
package app.location.instance;

public class LocationHolder {

  public static LocationHolder instance;

}
