/*
 * Base for the API entities, holding the guid that Gson reads from the JSON "Guid" member.
 */
package com.loopeer.android.apps.lreader.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LEntity implements Serializable {
    @SerializedName("Guid")
    public String guid;
}
