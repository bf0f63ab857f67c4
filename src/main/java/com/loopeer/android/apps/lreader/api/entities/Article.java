/*
 * Gson model of one entry in Magazine.articles, adding a title, a column and a title id to the
 * inherited guid.
 */
package com.loopeer.android.apps.lreader.api.entities;

import com.google.gson.annotations.SerializedName;
import com.loopeer.android.apps.lreader.api.LEntity;

public class Article extends LEntity {
    @SerializedName("Title")
    public String title;
    @SerializedName("Column")
    public String column;
    @SerializedName("TitleID")
    public String titleID;
}
