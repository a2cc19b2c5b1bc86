/*
 * Holds app update data as nine String fields and moves it between Android components as a
 * Parcelable. It can be built empty and filled through setters, built in one step with the
 * nine-argument constructor, or rebuilt from a Parcel through CREATOR. The Parcel constructor and
 * writeToParcel process the fields in one fixed order, app_address through web_title, and the two
 * must change together.
 */
package com.bellavan.zhimeinurseries.bean.response;

import android.os.Parcel;
import android.os.Parcelable;

public class UpdateBean implements Parcelable {

    private String app_address;
    private String app_version;
    private String app_version_content;
    /**
     * Flag-like values such as is_audit and is_update are Strings, so checks on them compare text
     * rather than numbers.
     */
    private String is_audit;

    /**
     * Leaves every field null until its setter is called.
     */
    public UpdateBean() {
    }

    /**
     * Parameters follow the same order as the Parcel layout; since all nine are Strings, passing
     * two in the wrong order still compiles.
     */
    public UpdateBean(String app_address, String app_version, String app_version_content, String is_audit, String is_update, String web_info, String web_link, String web_logo, String web_title) {
        this.app_address = app_address;
        this.app_version = app_version;
        this.app_version_content = app_version_content;
        this.is_audit = is_audit;
        this.is_update = is_update;
        this.web_info = web_info;
        this.web_link = web_link;
        this.web_logo = web_logo;
        this.web_title = web_title;
    }

    /**
     * These fields are declared below the constructors but are ordinary instance fields, set by
     * the constructor above like the rest.
     */
    private String is_update;
    private String web_info;
    private String web_link;
    private String web_logo;
    private String web_title;

    /**
     * Each readString must match a writeString at the same position in writeToParcel; Parcel keeps
     * null Strings, so a field written as null comes back null.
     */
    protected UpdateBean(Parcel in) {
        app_address = in.readString();
        app_version = in.readString();
        app_version_content = in.readString();
        is_audit = in.readString();
        is_update = in.readString();
        web_info = in.readString();
        web_link = in.readString();
        web_logo = in.readString();
        web_title = in.readString();
    }

    public static final Creator<UpdateBean> CREATOR = new Creator<UpdateBean>() {
        @Override
        public UpdateBean createFromParcel(Parcel in) {
            return new UpdateBean(in);
        }

        @Override
        public UpdateBean[] newArray(int size) {
            return new UpdateBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(app_address);
        dest.writeString(app_version);
        dest.writeString(app_version_content);
        dest.writeString(is_audit);
        dest.writeString(is_update);
        dest.writeString(web_info);
        dest.writeString(web_link);
        dest.writeString(web_logo);
        dest.writeString(web_title);
    }

    public String getApp_address() {
        return app_address;
    }

    public void setApp_address(String app_address) {
        this.app_address = app_address;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public String getApp_version_content() {
        return app_version_content;
    }

    public void setApp_version_content(String app_version_content) {
        this.app_version_content = app_version_content;
    }

    public String getIs_audit() {
        return is_audit;
    }

    public void setIs_audit(String is_audit) {
        this.is_audit = is_audit;
    }

    public String getIs_update() {
        return is_update;
    }

    public void setIs_update(String is_update) {
        this.is_update = is_update;
    }

    public String getWeb_info() {
        return web_info;
    }

    public void setWeb_info(String web_info) {
        this.web_info = web_info;
    }

    public String getWeb_link() {
        return web_link;
    }

    public void setWeb_link(String web_link) {
        this.web_link = web_link;
    }

    public String getWeb_logo() {
        return web_logo;
    }

    public void setWeb_logo(String web_logo) {
        this.web_logo = web_logo;
    }

    public String getWeb_title() {
        return web_title;
    }

    public void setWeb_title(String web_title) {
        this.web_title = web_title;
    }

    /**
     * Returning 0 means nothing in the parcel needs special handling, such as a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
