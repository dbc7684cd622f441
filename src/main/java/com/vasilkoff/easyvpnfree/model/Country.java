/*
 * Immutable name and code pair that can travel as an intent extra, as when MainActivity sends the
 * chosen country to DisconnectActivity and gets it back in the result.
 */
package com.vasilkoff.easyvpnfree.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Country implements Parcelable {

    private final String countryName;
    private final String countryCode;

    public Country(String countryName, String countryCode) {
        this.countryName = countryName;
        this.countryCode = countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // CREATOR reads the strings back in this same order, name first.
        dest.writeString(countryName);
        dest.writeString(countryCode);
    }

    public static final Creator<Country> CREATOR = new Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel in) {
            // Arguments are evaluated left to right, so the first readString becomes the name.
            return new Country(in.readString(), in.readString());
        }

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
        }
    };
}
