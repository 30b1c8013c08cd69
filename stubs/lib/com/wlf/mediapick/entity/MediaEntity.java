// Stand-in for MediaPicker's picked item (com.wlf.mediapick.entity.MediaEntity).
package com.wlf.mediapick.entity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class MediaEntity implements Parcelable {

    private final String path;
    private final Uri uri;
    private final boolean video;

    public MediaEntity(String path, Uri uri, boolean video) {
        this.path = path;
        this.uri = uri;
        this.video = video;
    }

    public String getPath() {
        return path;
    }

    public Uri getUri() {
        return uri;
    }

    public boolean isVideo() {
        return video;
    }

    @Override
    public String toString() {
        return "MediaEntity{path=" + path + ", uri=" + uri + ", video=" + video + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeParcelable(uri, flags);
        dest.writeInt(video ? 1 : 0);
    }

    public static final Creator<MediaEntity> CREATOR = new Creator<MediaEntity>() {
        @Override
        public MediaEntity createFromParcel(Parcel in) {
            return new MediaEntity(in.readString(), in.<Uri>readParcelable(Uri.class.getClassLoader()), in.readInt() == 1);
        }

        @Override
        public MediaEntity[] newArray(int size) {
            return new MediaEntity[size];
        }
    };
}
