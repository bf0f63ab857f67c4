package com.loopeer.android.apps.lreader.api.entities;

import com.google.gson.annotations.SerializedName;
import com.loopeer.android.apps.lreader.api.LEntity;

/**
 * Gson model of a book from the API. It holds name, publisher, publish date, cover, expiry days
 * and message, download URL, file size, category, note, residue count and author, plus the
 * inherited guid. Int fields stay 0 and strings stay null when the JSON omits them.
 */
public class Book extends LEntity {
    @SerializedName("BookName")
    public String bookName;

    @SerializedName("PublishName")
    public String publishName;

    @SerializedName("PubDate")
    public String pubDate;

    @SerializedName("BookCover")
    public String bookCover;

    @SerializedName("ExpiredDay")
    public int expiredDay;

    @SerializedName("ExpiredMessage")
    public String expiredMessage;

    @SerializedName("DownloadUrl")
    public String downloadUrl;

    @SerializedName("FileSize")
    public int fileSize;

    @SerializedName("Category")
    public String category;

    @SerializedName("Note")
    public String note;

    @SerializedName("ResidueCount")
    public int residueCount;

    @SerializedName("Author")
    public String author;
}
