/*
 * Gson-mapped record of a tag's settings: nine string fields, name among them, and two int fields,
 * type and ttl_hours, each tied to a JSON key of the same snake_case name. Fields named for groups
 * of people, such as admins, members and moderators, are single strings rather than collections,
 * so any splitting or matching is left to the code that reads them. The class only stores and
 * returns values and applies no checks between fields.
 */
package com.garranix.ripple.pubsub;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class FirebasePubSubTag {
    @SerializedName("name")
    private String name;
    /**
     * Kept as a raw int; no constants or ranges for it are defined here, and it is 0 when the JSON
     * omits it.
     */
    @SerializedName("type")
    private int type;
    @SerializedName("admins")
    private String admins;
    @SerializedName("members")
    private String members;
    @SerializedName("moderators")
    private String moderators;
    @SerializedName("moderator_name")
    private String moderator_name;
    /**
     * Held as a string, so Gson stores whatever text the JSON carries without checking its form.
     */
    @SerializedName("rating")
    private String rating;
    /**
     * Primitive int, so it is 0 when ttl_hours is absent from the JSON.
     */
    @SerializedName("ttl_hours")
    private int ttl_hours;
    @SerializedName("assist_message")
    private String assist_message;
    @SerializedName("safe_message")
    private String safe_message;
    @SerializedName("send_message_roles")
    private String send_message_roles;

    /**
     * Needed for Gson deserialization; all strings start null and both ints start at 0.
     */
    public FirebasePubSubTag() {
    }

    /**
     * Parameters follow field declaration order; with nine strings and two ints interleaved, a
     * swapped argument of the same type still compiles.
     */
    public FirebasePubSubTag(String name,
                             int type,
                             String admins,
                             String members,
                             String moderators,
                             String moderator_name,
                             String rating,
                             int ttl_hours,
                             String assist_message,
                             String safe_message,
                             String send_message_roles) {
        this.name = name;
        this.type = type;
        this.admins = admins;
        this.members = members;
        this.moderators = moderators;
        this.moderator_name = moderator_name;
        this.rating = rating;
        this.ttl_hours = ttl_hours;
        this.assist_message = assist_message;
        this.safe_message = safe_message;
        this.send_message_roles = send_message_roles;
    }

    public String getAdmins() {
        return admins;
    }

    public String getAssist_message() {
        return assist_message;
    }

    public String getMembers() {
        return members;
    }

    public String getModerator_name() {
        return moderator_name;
    }

    public String getModerators() {
        return moderators;
    }

    public String getName() {
        return name;
    }

    public String getRating() {
        return rating;
    }

    public String getSafe_message() {
        return safe_message;
    }

    public String getSend_message_roles() {
        return send_message_roles;
    }

    public int getTtl_hours() {
        return ttl_hours;
    }

    public int getType() {
        return type;
    }

    public void setAdmins(String admins) {
        this.admins = admins;
    }

    public void setAssist_message(String assist_message) {
        this.assist_message = assist_message;
    }

    public void setMembers(String members) {
        this.members = members;
    }

    public void setModerator_name(String moderator_name) {
        this.moderator_name = moderator_name;
    }

    public void setModerators(String moderators) {
        this.moderators = moderators;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setSafe_message(String safe_message) {
        this.safe_message = safe_message;
    }

    public void setSend_message_roles(String send_message_roles) {
        this.send_message_roles = send_message_roles;
    }

    public void setTtl_hours(int ttl_hours) {
        this.ttl_hours = ttl_hours;
    }

    public void setType(int type) {
        this.type = type;
    }
}
