/*
 * Gson target for a video answer: its "VideoInfo" object becomes a Video, next to whatever
 * LTransform maps.
 */
package com.loopeer.android.apps.lreader.api.transforms;

import com.google.gson.annotations.SerializedName;
import com.loopeer.android.apps.lreader.api.LTransform;
import com.loopeer.android.apps.lreader.api.entities.Video;

public class VideoDownload extends LTransform {
    @SerializedName("VideoInfo")
    public Video videoInfo;
}
