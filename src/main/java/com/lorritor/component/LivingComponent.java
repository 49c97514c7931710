/*
 * Carries the liveness step's settings from one component to another as a Parcelable: an optional
 * list of action types, a count and a single flag. The parcel constructor reads back exactly what
 * writeToParcel wrote, in the same order, so the two must change together.
 */
package com.lorritor.component;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorritor.util.FVSdk;

import java.util.ArrayList;

/**
 * The liveness step. With no action list it asks for a blink and two other actions (one blink
 * when single); with a list it asks for livingCount of the listed actions.
 */
public class LivingComponent implements Parcelable {

    private ArrayList<FVSdk.FVLivingType> livingTypeArray;
    private int livingCount;
    private boolean single;

    public LivingComponent() {
    }

    public ArrayList<FVSdk.FVLivingType> getLivingTypeArray() {
        return livingTypeArray;
    }

    public int getLivingCount() {
        return livingCount;
    }

    public boolean isSingle() {
        return single;
    }

    protected LivingComponent(Parcel in) {
        // A size of -1 marks a list that was null when written, while 0 gives an empty list, so
        // null and empty stay different after the trip.
        int size = in.readInt();
        if (size >= 0) {
            livingTypeArray = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                // Actions travel as enum ordinals, so reordering FVLivingType changes what an
                // already parceled list means.
                livingTypeArray.add(FVSdk.FVLivingType.values()[in.readInt()]);
            }
        }
        livingCount = in.readInt();
        single = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (livingTypeArray == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(livingTypeArray.size());
            for (FVSdk.FVLivingType type : livingTypeArray) {
                dest.writeInt(type.ordinal());
            }
        }
        // The count and flag follow the list, which is why the reader takes them only after its
        // loop.
        dest.writeInt(livingCount);
        dest.writeByte((byte) (single ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LivingComponent> CREATOR = new Creator<LivingComponent>() {
        @Override
        public LivingComponent createFromParcel(Parcel in) {
            return new LivingComponent(in);
        }

        @Override
        public LivingComponent[] newArray(int size) {
            return new LivingComponent[size];
        }
    };
}
