/*
 * Parcelable type with no fields: writing stores nothing and reading builds a fresh empty
 * instance, so only the type survives a parcel round trip.
 */
package com.mivorio.dev7644.app410631;

import android.os.Parcel;
import android.os.Parcelable;

public final class AudioItem
        implements Parcelable {
    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public final AudioItem createFromParcel(Parcel parcel) {
            return new AudioItem();
        }

        @Override
        public final AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };

    /**
     * Private, so instances come only from CREATOR.
     */
    private AudioItem() {
    }

    public final int describeContents() {
        return 0;
    }

    public final void writeToParcel(Parcel parcel, int flags) {

    }
}
