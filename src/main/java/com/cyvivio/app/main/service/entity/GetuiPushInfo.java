/*
 * Holds one push message and lets it travel between Android components as a Parcelable. The
 * private Parcel constructor, reached through CREATOR, reads the six fields back in exactly the
 * order writeToParcel wrote them. Only infoURLApp has a setter, so it is the one field a receiver
 * can change after the message is built.
 */
package com.cyvivio.app.main.service.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A push message, as the JSON payload of a transmitted message: its type (GetuiIntentService.TYPE_*),
 * title, content, web and app pages, and an extra JSON string (GetuiExdata).
 */
public class GetuiPushInfo implements Parcelable {

    private int infoType;
    private String infoTitle;
    private String infoContent;
    private String infoURL;
    private String infoURLApp;
    private String infoExdata;

    public GetuiPushInfo() {
    }

    /**
     * Reads must follow writeToParcel field for field: swapping two readString calls would
     * silently put, say, the title into the content.
     */
    private GetuiPushInfo(Parcel in) {
        infoType = in.readInt();
        infoTitle = in.readString();
        infoContent = in.readString();
        infoURL = in.readString();
        infoURLApp = in.readString();
        infoExdata = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(infoType);
        dest.writeString(infoTitle);
        dest.writeString(infoContent);
        dest.writeString(infoURL);
        dest.writeString(infoURLApp);
        dest.writeString(infoExdata);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }

    /**
     * Parcelable needs this static field to rebuild instances from a Parcel.
     */
    public static final Creator<GetuiPushInfo> CREATOR = new Creator<GetuiPushInfo>() {
        @Override
        public GetuiPushInfo createFromParcel(Parcel in) {
            return new GetuiPushInfo(in);
        }

        @Override
        public GetuiPushInfo[] newArray(int size) {
            return new GetuiPushInfo[size];
        }
    };

    public int getInfoType() {
        return infoType;
    }

    public String getInfoTitle() {
        return infoTitle;
    }

    public String getInfoContent() {
        return infoContent;
    }

    public String getInfoURL() {
        return infoURL;
    }

    public String getInfoURLApp() {
        return infoURLApp;
    }

    public void setInfoURLApp(String infoURLApp) {
        this.infoURLApp = infoURLApp;
    }

    public String getInfoExdata() {
        return infoExdata;
    }
}
