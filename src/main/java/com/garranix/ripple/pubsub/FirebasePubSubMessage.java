/*
 * Gson-mapped record for a JSON object with the keys text, meta, reply, date and ttl, each read
 * and written through a plain getter and setter. FirebasePubSubNode uses the same keys, but here
 * date is a string-to-string map, so this type fits payloads where date is a JSON object.
 */
package com.garranix.ripple.pubsub;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

@Keep
public class FirebasePubSubMessage {
    @SerializedName("text")
    private String text;
    @SerializedName("meta")
    private String meta;
    @SerializedName("reply")
    private String reply;
    @SerializedName("date")
    private Map<String,String> date;
    /**
     * A primitive, so it stays 0 when the JSON has no ttl key.
     */
    @SerializedName("ttl")
    private long ttl;

    public Map<String, String> getDate() {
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

    public FirebasePubSubMessage() {
    }

    public FirebasePubSubMessage(String text, String meta, String reply, Map<String,String> date, long ttl) {
        this.text = text;
        this.meta = meta;
        this.reply = reply;
        this.date = date;
        this.ttl = ttl;
    }

    public void setDate(Map<String,String> date) {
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
