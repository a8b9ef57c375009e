/*
 * Marker interface with no methods; EarnPointsListener casts it to PointsClaimCallback.
 */
package app.ripple.profile;

public interface EarnPointsTarget {
}
