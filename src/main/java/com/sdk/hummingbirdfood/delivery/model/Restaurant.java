/*
 * Holds a restaurant's id, name, postcode, offline flag and photo address, and carries them
 * through a Parcel when a Recipe is parcelled. The boolean is written as one byte, 1 or 0, and any
 * nonzero byte reads back as true. The read order in the parcel constructor must match
 * writeToParcel. The offline flag has a setter but no getter, and the photo address has a getter
 * but no setter.
 */
package com.sdk.hummingbirdfood.delivery.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Restaurant implements Parcelable {

    private long id;
    private String name;
    private String postcode;
    private boolean currentlyOffline;
    private String photoUrl;

    public Restaurant() {
    }

    protected Restaurant(Parcel in) {
        id = in.readLong();
        name = in.readString();
        postcode = in.readString();
        currentlyOffline = in.readByte() != 0;
        photoUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(postcode);
        dest.writeByte((byte) (currentlyOffline ? 1 : 0));
        dest.writeString(photoUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Restaurant> CREATOR = new Creator<Restaurant>() {
        @Override
        public Restaurant createFromParcel(Parcel in) {
            return new Restaurant(in);
        }

        @Override
        public Restaurant[] newArray(int size) {
            return new Restaurant[size];
        }
    };

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public void setCurrentlyOffline(boolean currentlyOffline) {
        this.currentlyOffline = currentlyOffline;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }
}
