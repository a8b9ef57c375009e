/*
 * Carries one issue report for Gson to serialize under the names in each SerializedName
 * annotation. The full constructor sets all five fields at once, the getters only read them back,
 * and there are no setters.
 */
package com.garranix.ripple.pubsub;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * An issue report as written to report_issues/<cell>/<user>/<id>. Kept through code shrinking.
 * The timestamp is the server-value placeholder when written.
 */
@Keep
public class FirebasePubSubSetReportDetails {
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    @SerializedName("publicKey")
    private String publicKey;
    @SerializedName("mgrsIX")
    private String mgrsIX;
    /**
     * A map here, while the read-side class holds a long, so the same key carries a placeholder
     * going out and a number coming back.
     */
    @SerializedName("timestamp")
    private Map<String, String> timestamp;

    /**
     * Leaves every field null; only the five-argument constructor fills them.
     */
    public FirebasePubSubSetReportDetails() {
    }

    /**
     * The timestamp map is stored as given, not copied, so later changes to the caller's map show
     * through getTimestamp.
     */
    public FirebasePubSubSetReportDetails(String title, String description, String publicKey, String mgrsIX,
                                          Map<String, String> timestamp) {
        this.title = title;
        this.description = description;
        this.publicKey = publicKey;
        this.mgrsIX = mgrsIX;
        this.timestamp = timestamp;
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

    public Map<String, String> getTimestamp() {
        return timestamp;
    }
}
