/*
 * Holds the two session items that a face-compare step compares and carries them through a Parcel,
 * so the step can travel in the follow list of the intent. The setters return this so calls can be
 * chained, and either item may stay null.
 */
package com.lorritor.component;

import android.os.Parcel;
import android.os.Parcelable;

/** The face-compare step: the similarity of two photos of this session. */
public class CompareFaceComponent implements Parcelable {

    private CompareItemSession compareItemA;
    private CompareItemSession compareItemB;

    CompareFaceComponent() {
    }

    public CompareFaceComponent setCompareItemA(CompareItemSession item) {
        compareItemA = item;
        return this;
    }

    public CompareFaceComponent setCompareItemB(CompareItemSession item) {
        compareItemB = item;
        return this;
    }

    public CompareItemSession getCompareItemA() {
        return compareItemA;
    }

    public CompareItemSession getCompareItemB() {
        return compareItemB;
    }

    /**
     * Reads in the same order that writeToParcel writes, A first and then B; if that order were
     * changed, the two items would be swapped.
     */
    protected CompareFaceComponent(Parcel in) {
        // The class loader of CompareItemSession is passed so the items can be rebuilt as that
        // type.
        compareItemA = in.readParcelable(CompareItemSession.class.getClassLoader());
        compareItemB = in.readParcelable(CompareItemSession.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null item is written as null and read back as null, so an unset side survives the
        // trip.
        dest.writeParcelable(compareItemA, flags);
        dest.writeParcelable(compareItemB, flags);
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried.
        return 0;
    }

    public static final Creator<CompareFaceComponent> CREATOR = new Creator<CompareFaceComponent>() {
        @Override
        public CompareFaceComponent createFromParcel(Parcel in) {
            return new CompareFaceComponent(in);
        }

        @Override
        public CompareFaceComponent[] newArray(int size) {
            return new CompareFaceComponent[size];
        }
    };
}
