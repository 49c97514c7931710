package com.lorritor.component;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.EnumMap;
import java.util.Map;

/** A compare item that stands for a photo taken earlier in this session. */
public class CompareItemSession implements Parcelable {

    public enum SessionType {
        /** The portrait on the ID card's front. */
        PHOTO_IDENTIFICATION,
        /** The best frame of the liveness step. */
        PHOTO_LIVING
    }

    /**
     * One photo per type, shared by every item of that type, and a later put replaces the earlier
     * one. Every access holds the class lock.
     */
    private static final Map<SessionType, byte[]> photos = new EnumMap<>(SessionType.class);

    private final SessionType type;

    CompareItemSession(SessionType type) {
        this.type = type;
    }

    /** Keeps a photo of this session (as encoded image bytes). */
    public static synchronized void putPhoto(SessionType type, byte[] photo) {
        photos.put(type, photo);
    }

    /** Drops the photos of the last session. */
    public static synchronized void clear() {
        photos.clear();
    }

    /** The photo this item stands for, or null when the session has not taken it. */
    public byte[] getPhoto() {
        // This is the same lock the static synchronized methods take, so a get never overlaps a
        // put or a clear.
        synchronized (CompareItemSession.class) {
            return photos.get(type);
        }
    }

    public SessionType getType() {
        return type;
    }

    protected CompareItemSession(Parcel in) {
        // Only the type crosses a parcel, by its ordinal. The photo comes from this process's
        // static map, so both sides need the same enum order, and an item read in another process
        // finds no photo there.
        type = SessionType.values()[in.readInt()];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CompareItemSession> CREATOR = new Creator<CompareItemSession>() {
        @Override
        public CompareItemSession createFromParcel(Parcel in) {
            return new CompareItemSession(in);
        }

        @Override
        public CompareItemSession[] newArray(int size) {
            return new CompareItemSession[size];
        }
    };
}
