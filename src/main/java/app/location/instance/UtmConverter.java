package app.location.instance;

import java.util.Locale;

/**
 * WGS84 constants and the result of one latitude/longitude to UTM conversion, which
 * PubSubHelper.toMgrs turns into a military grid (MGRS) key.
 */
public class UtmConverter {

    /**
     * WGS84 semi-major axis in metres.
     */
    public final double equatorialRadius = 6378137.0;
    /**
     * First eccentricity squared of the WGS84 ellipsoid (flattening 1 / 298.257223563).
     */
    public final double eccSquared = 0.0066943799901413165;
    public final double eccentricity = Math.sqrt(eccSquared);
    /**
     * Second eccentricity squared, e^2 / (1 - e^2).
     */
    public final double eccPrimeSquared = eccSquared / (1.0 - eccSquared);
    /**
     * UTM scale factor on the central meridian.
     */
    public final double scaleFactor = 0.9996;

    /**
     * Latitude band letters from index 2 (C, from 80 S) and the 100 km row letters from index 0:
     * the alphabet without I and O.
     */
    public final char[] letters = "ABCDEFGHJKLMNPQRSTUVWXYZ".toCharArray();
    /**
     * The 100 km column letters, which run through the three column sets A-H, J-R and S-Z.
     */
    public final char[] columnLetters = "ABCDEFGHJKLMNPQRSTUVWXYZ".toCharArray();

    public int zoneNumber;
    public int zoneLetterIndex;
    public double easting;
    public double northing;

    /**
     * The metres of a coordinate within its 100 km square, as five digits: 4512345.6 gives
     * "12345".
     */
    public String format(double coordinate) {
        return String.format(Locale.ENGLISH, "%05d", (int) Math.floor(coordinate % 100000.0));
    }
}
