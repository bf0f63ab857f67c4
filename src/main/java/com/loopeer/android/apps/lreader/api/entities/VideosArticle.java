package com.loopeer.android.apps.lreader.api.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model of one entry in Video.Artists, with name, artiste type, introduction, avatar URL and
 * id. It is Serializable, as Video is through LEntity.
 */
public class VideosArticle implements Serializable{
    @SerializedName("Name")
    public String Name;
    @SerializedName("ArtisteType")
    public String ArtisteType;
    @SerializedName("Introduction")
    public String Introduction;

    @SerializedName("AvatarURL")
    public String AvatarURL;
    @SerializedName("ID")
    public String ID;
}
