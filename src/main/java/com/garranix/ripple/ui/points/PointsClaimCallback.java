/*
 * Bundles the claim click listener with the referral point amount, and is passed to
 * EarnPointsListener as its EarnPointsTarget when points are claimed.
 */
package com.garranix.ripple.ui.points;

import app.ripple.profile.EarnPointsTarget;

public class PointsClaimCallback implements EarnPointsTarget {
    public final ClaimReferralClickListener clickListener;
    public final int referralPoints;

    public PointsClaimCallback(
            ClaimReferralClickListener clickListener, int referralPoints) {
        this.clickListener = clickListener;
        this.referralPoints = referralPoints;
    }
}
