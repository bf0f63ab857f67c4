/*
 * Gson target for the version check: the "Data" object gives version, compatibility and download
 * address, while ver, summary and updateurl are matched under their own field names.
 */
package com.loopeer.android.apps.lreader.api.transforms;

import com.google.gson.annotations.SerializedName;
import com.loopeer.android.apps.lreader.api.LTransform;

public class AppVersion extends LTransform {
    @SerializedName("Data")
    public VersionData Data;

    public int ver;
    public String summary;
    public String updateurl;

    public static class VersionData implements java.io.Serializable {
        @SerializedName("Version")
        public String Version;
        @SerializedName("Compatibility")
        public String Compatibility;
        @SerializedName("DownloadUrl")
        public String DownloadUrl;
    }
}
