/*
 * Gson model of one magazine issue. It holds names, category, cycle, year and issue numbers, a
 * cover list string, expiry data, download URL and size, a note, a residue count and its Article
 * list.
 */
package com.loopeer.android.apps.lreader.api.entities;

import com.google.gson.annotations.SerializedName;
import com.loopeer.android.apps.lreader.api.LEntity;

import java.util.ArrayList;

public class Magazine extends LEntity {
    @SerializedName("MagazineName")
    public String magazineName;

    @SerializedName("MagazineName_EN")
    public String magazineNameEN;

    @SerializedName("CategoryName")
    public String categoryName;

    @SerializedName("Cycle")
    public String cycle;

    @SerializedName("Year")
    public int year;

    @SerializedName("Issue")
    public int issue;

    @SerializedName("CoverPicList")
    public String coverPicList;

    @SerializedName("ExpiredDay")
    public int expiredDay;

    @SerializedName("ExpiredMessage")
    public String expiredMessage;

    @SerializedName("DownloadUrl")
    public String downloadUrl;

    @SerializedName("FileSize")
    public int fileSize;

    @SerializedName("Note")
    public String note;

    @SerializedName("ResidueCount")
    public int residueCount;

    @SerializedName("Articles")
    public ArrayList<Article> articles;

    /**
     * Builds an issue key by joining the inherited guid, year and issue as text: guid "ab", year
     * 12 and issue 3 give "ab123". A null guid yields a key that starts with "null".
     */
    public String getGuid(){
        return guid + year + issue;
    }
}
