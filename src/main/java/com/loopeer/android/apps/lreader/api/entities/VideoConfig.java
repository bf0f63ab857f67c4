package com.loopeer.android.apps.lreader.api.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model of a video's Config object, holding limit days, limit number and service name;
 * missing ints read as 0.
 */
public class VideoConfig implements Serializable {

    @SerializedName("LimitDays")
    public int LimitDays;
    @SerializedName("LimitNumber")
    public int LimitNumber;
    @SerializedName("ServiceName")
    public String ServiceName;

}
