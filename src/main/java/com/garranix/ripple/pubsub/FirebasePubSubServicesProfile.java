/*
 * Gson-mapped profile record with one int and eight string fields, each bound to a snake_case JSON
 * key of the same name. Getters and setters keep the underscore names so they line up with those
 * keys. Instances come either from Gson, which starts from the empty constructor and then fills
 * fields from the JSON, or from the all-fields constructor, whose parameter order follows the
 * field order.
 */
package com.garranix.ripple.pubsub;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class FirebasePubSubServicesProfile {
    /**
     * The only primitive field, so it reads as 0 when the JSON omits brand_status, while every
     * other field is null in that case.
     */
    @SerializedName("brand_status")
    private int brand_status;
    @SerializedName("image_url")
    private String image_url;
    @SerializedName("brand_name")
    private String brand_name;
    @SerializedName("service_type")
    private String service_type;
    @SerializedName("brand_desc")
    private String brand_desc;
    @SerializedName("call_phone")
    private String call_phone;
    @SerializedName("open_hours")
    private String open_hours;
    @SerializedName("open_days")
    private String open_days;
    /**
     * Stored exactly as given; this class does no formatting or checking of any field.
     */
    @SerializedName("currency_symbol")
    private String currency_symbol;

    public String getBrand_desc() {
        return brand_desc;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public int getBrand_status() {
        return brand_status;
    }

    public String getCall_phone() {
        return call_phone;
    }

    public String getCurrency_symbol() {
        return currency_symbol;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getOpen_days() {
        return open_days;
    }

    public String getOpen_hours() {
        return open_hours;
    }

    public String getService_type() {
        return service_type;
    }

    /**
     * Used by Gson, which leaves every field at its default until it assigns the values found in
     * the JSON.
     */
    public FirebasePubSubServicesProfile() {
    }

    /**
     * Takes brand_status first and then the eight strings in field order; because those strings
     * share one type, a swapped argument still compiles.
     */
    public FirebasePubSubServicesProfile(int brand_status,
                                         String image_url,
                                         String brand_name,
                                         String service_type,
                                         String brand_desc,
                                         String call_phone,
                                         String open_hours,
                                         String open_days,
                                         String currency_symbol) {
        this.brand_status = brand_status;
        this.image_url = image_url;
        this.brand_name = brand_name;
        this.service_type = service_type;
        this.brand_desc = brand_desc;
        this.call_phone = call_phone;
        this.open_hours = open_hours;
        this.open_days = open_days;
        this.currency_symbol = currency_symbol;
    }

    public void setBrand_desc(String brand_desc) {
        this.brand_desc = brand_desc;
    }

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }

    public void setBrand_status(int brand_status) {
        this.brand_status = brand_status;
    }

    public void setCall_phone(String call_phone) {
        this.call_phone = call_phone;
    }

    public void setCurrency_symbol(String currency_symbol) {
        this.currency_symbol = currency_symbol;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setOpen_days(String open_days) {
        this.open_days = open_days;
    }

    public void setOpen_hours(String open_hours) {
        this.open_hours = open_hours;
    }

    public void setService_type(String service_type) {
        this.service_type = service_type;
    }
}
