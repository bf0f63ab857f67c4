package com.loopeer.android.apps.lreader.api.entities;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * One file of a video. Gson reads its title, sequence, image, type, file URL, size and duration;
 * the local fields hold download state, parent id, download id, local path, play state and
 * selection. Being Parcelable lets NavUtil.startDownloadActivity pass a list of them to
 * VideoDownLoadActivity. The Parcel constructor and writeToParcel must keep the same field order
 * and types.
 */
public class VideosChilds implements Parcelable {
    @SerializedName("Title")
    public String Title;
    @SerializedName("Sequence")
    public String Sequence;
    @SerializedName("ImageUrl")
    public String ImageUrl;
    @SerializedName("Type")
    public String Type;
    @SerializedName("FileURL")
    public String FileURL;
    @SerializedName("Size")
    public int Size;
    @SerializedName("Duration")
    public int Duration;
    /**
     * The local fields start at -1, -1, 0 and false. They all travel through the Parcel, so they
     * survive the hand-off between activities.
     */
    public int downloadState = -1;
    public String partentID;
    public long downloadid = -1;
    public String localPath;
    public int isPlaying = 0;//播放状态0：正常。1：播放
    public boolean isChoose = false;

    /**
     * Gson builds instances through this constructor, so the field defaults above are applied.
     */
    public VideosChilds() {
    }

    /**
     * Returns "" in place of a null or empty URL, as getImageUrl_http does for the image.
     */
    public String getFileURL_http(){
        return TextUtils.isEmpty(FileURL)?"":FileURL;
    }
    public String getImageUrl_http(){
        return TextUtils.isEmpty(ImageUrl)?"":ImageUrl;
    }
    /**
     * Reads the fields in exactly the order writeToParcel writes them. Reading Duration before
     * Size would swap their values, and any read of the wrong type would shift every later field.
     */
    protected VideosChilds(Parcel in) {
        Title = in.readString();
        Sequence = in.readString();
        ImageUrl = in.readString();
        Type = in.readString();
        FileURL = in.readString();
        Size = in.readInt();
        Duration = in.readInt();
        downloadState = in.readInt();
        partentID = in.readString();
        downloadid = in.readLong();
        localPath = in.readString();
        isPlaying = in.readInt();
        // The boolean travels as one byte: true writes 1, and any non-zero byte reads back as
        // true.
        isChoose = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Title);
        dest.writeString(Sequence);
        dest.writeString(ImageUrl);
        dest.writeString(Type);
        dest.writeString(FileURL);
        dest.writeInt(Size);
        dest.writeInt(Duration);
        dest.writeInt(downloadState);
        dest.writeString(partentID);
        dest.writeLong(downloadid);
        dest.writeString(localPath);
        dest.writeInt(isPlaying);
        dest.writeByte((byte) (isChoose ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances, for example when the
     * download screen reads the list back with getParcelableArrayList.
     */
    public static final Creator<VideosChilds> CREATOR = new Creator<VideosChilds>() {
        @Override
        public VideosChilds createFromParcel(Parcel in) {
            return new VideosChilds(in);
        }

        @Override
        public VideosChilds[] newArray(int size) {
            return new VideosChilds[size];
        }
    };
}
