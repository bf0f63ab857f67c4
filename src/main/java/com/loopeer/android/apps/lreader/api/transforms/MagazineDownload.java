/*
 * Gson target for a magazine answer: its "Magazine" object becomes a Magazine, next to whatever
 * LTransform maps.
 */
package com.loopeer.android.apps.lreader.api.transforms;

import com.google.gson.annotations.SerializedName;
import com.loopeer.android.apps.lreader.api.LTransform;
import com.loopeer.android.apps.lreader.api.entities.Magazine;

public class MagazineDownload extends LTransform {
    @SerializedName("Magazine")
    public Magazine magazine;
}
