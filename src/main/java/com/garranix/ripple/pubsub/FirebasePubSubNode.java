/*
 * Gson-mapped record with the same five JSON keys as FirebasePubSubMessage, but date is a long
 * here, so it fits payloads where date is a JSON number rather than an object. Fields are reached
 * only through getters, setters and the all-fields constructor.
 */
package com.garranix.ripple.pubsub;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class FirebasePubSubNode {
    @SerializedName("text")
    private String text;
    @SerializedName("meta")
    private String meta;
    @SerializedName("reply")
    private String reply;
    /**
     * Both date and ttl are primitives and stay 0 when their keys are absent from the JSON.
     */
    @SerializedName("date")
    private long date;
    @SerializedName("ttl")
    private long ttl;

    public long getDate() {
        return date;
    }

    public String getMeta() {
        return meta;
    }

    public String getReply() {
        return reply;
    }

    public long getTTL() {
        return ttl;
    }

    public String getText() {
        return text;
    }

    public FirebasePubSubNode() {
    }

    public FirebasePubSubNode(String text, String meta, String reply, long date, long ttl) {
        this.text = text;
        this.meta = meta;
        this.reply = reply;
        this.date = date;
        this.ttl = ttl;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setMeta(String meta) {
        this.meta = meta;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public void setTTL(long ttl) {
        this.ttl = ttl;
    }

    public void setText(String text) {
        this.text = text;
    }
}
