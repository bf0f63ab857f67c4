/*
 * Gson target for a chapter list answer: the "VideosChilds" array becomes a list, left null by
 * Gson when the key is missing.
 */
package com.loopeer.android.apps.lreader.api.transforms;

import com.google.gson.annotations.SerializedName;
import com.loopeer.android.apps.lreader.api.LTransform;
import com.loopeer.android.apps.lreader.api.entities.VideosChilds;

import java.util.List;

public class VideoChildsDownload extends LTransform {
    @SerializedName("VideosChilds")
    public List<VideosChilds> VideosChilds;
}
