package com.garranix.ripple.pubsub;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * An issue report as read back from report_issues; the same fields as
 * FirebasePubSubSetReportDetails, with the timestamp resolved to milliseconds. Kept through code
 * shrinking.
 */
@Keep
public class FirebasePubSubGetReportDetails {
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    @SerializedName("publicKey")
    private String publicKey;
    @SerializedName("mgrsIX")
    private String mgrsIX;
    @SerializedName("timestamp")
    private long timestamp;

    public FirebasePubSubGetReportDetails() {
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getMgrsIX() {
        return mgrsIX;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
