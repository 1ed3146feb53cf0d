/*
 * Carries one collection entry, an image or an album's summary, between screens as a Parcelable.
 * writeToParcel and the Parcel constructor must keep the same field order (name, count, isAlbum,
 * id, orientation, path), since a Parcel is read back by position and a change in one must be made
 * in the other.
 */
package com.bramerel.collage.musically.grid.gallery;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One image, or one album's summary, of the collection.
 */
public class PhotoItem implements Parcelable {
    public static final Creator<PhotoItem> CREATOR = new Creator<PhotoItem>() {
        @Override
        public PhotoItem createFromParcel(Parcel in) {
            return new PhotoItem(in);
        }

        @Override
        public PhotoItem[] newArray(int size) {
            return new PhotoItem[size];
        }
    };

    String name;
    int count;
    boolean isAlbum;
    long id;
    /**
     * ThumbnailTask turns the decoded image by this many degrees; a multiple of 360 leaves it
     * unturned.
     */
    int orientation;
    String path;

    /**
     * Leaves path null; the activity argument is not stored by either constructor.
     */
    public PhotoItem(Activity activity, String name, int count, boolean isAlbum, long id, int orientation) {
        this(activity, name, count, isAlbum, id, orientation, null);
    }

    public PhotoItem(Activity activity, String name, int count, boolean isAlbum, long id, int orientation,
            String path) {
        this.name = name;
        this.count = count;
        this.isAlbum = isAlbum;
        this.id = id;
        this.orientation = orientation;
        this.path = path;
    }

    PhotoItem(Parcel in) {
        name = in.readString();
        count = in.readInt();
        // The boolean travels as an int, 1 for true and 0 for false.
        isAlbum = in.readInt() != 0;
        id = in.readLong();
        orientation = in.readInt();
        // path may be null, which writeString and readString carry through.
        path = in.readString();
    }

    public String getPath() {
        return path;
    }

    /**
     * Rotation in degrees.
     */
    public int getOrientation() {
        return orientation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(name);
        parcel.writeInt(count);
        parcel.writeInt(isAlbum ? 1 : 0);
        parcel.writeLong(id);
        parcel.writeInt(orientation);
        parcel.writeString(path);
    }
}
