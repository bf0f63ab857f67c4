/*
 * Gson model of a video with name, resource and image URLs, config limits, size, duration, file
 * count, artists and unit name. Its own guid field, mapped from "MediaID", hides the inherited one
 * mapped from "Guid". Code that reads guid through an LEntity reference therefore gets the other
 * field.
 */
package com.loopeer.android.apps.lreader.api.entities;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.loopeer.android.apps.lreader.api.LEntity;

import java.util.List;

public class Video extends LEntity {


    @SerializedName("MediaName")
    public String videoName;

    @SerializedName("ResourceUrl")
    public String downloadUrl;

    @SerializedName("ImageUrl")
    public String videoCover;

    @SerializedName("MediaID")
    public String guid;

    @SerializedName("Config")
    public VideoConfig Config;

    public String expiredMessage;

    @SerializedName("Size")
    public int fileSize;

    public int downloadstate=16;

    @SerializedName("Artists")
    public List<VideosArticle> Artists;

    /**
     * Returns "" in place of a null or empty cover URL.
     */
    public String getVideoCover_http(){
        return TextUtils.isEmpty(videoCover)?"":videoCover;
    }

    @SerializedName("UnitName")
    public String UnitName;

    @SerializedName("Duration")
    public int videoTime;

    @SerializedName("FileCount")
    public int FileCount;

    public String request_uri;
}
