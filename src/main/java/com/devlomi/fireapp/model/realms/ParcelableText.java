/*
 * Realm-stored string wrapper that can also travel in an Android Parcel. writeToParcel writes the
 * single text value, and the Parcel constructor, reached through CREATOR, reads it back. Equality
 * and hashing go by the text alone.
 */
package com.devlomi.fireapp.model.realms;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;

public class ParcelableText extends RealmObject implements Parcelable {
    public static final Creator<ParcelableText> CREATOR = new Creator<ParcelableText>() {
        @Override
        public ParcelableText createFromParcel(Parcel in) {
            return new ParcelableText(in);
        }

        @Override
        public ParcelableText[] newArray(int size) {
            return new ParcelableText[size];
        }
    };
    private String text;

    public ParcelableText() {
    }

    /**
     * Reads in the same order that writeToParcel writes; a field added to one must be added to the
     * other at the same position.
     */
    protected ParcelableText(Parcel in) {
        text = in.readString();
    }

    public ParcelableText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof ParcelableText) {
            ParcelableText parcelableText = (ParcelableText) object;
            return text.equals(parcelableText.getText());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses only text, as equals does, so equal objects share a hash; a null text gives 0.
        return text != null ? text.hashCode() : 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
    }
}
