/*
 * Gson target for a book answer: its "BookInfo" object becomes a Book, next to whatever LTransform
 * maps.
 */
package com.loopeer.android.apps.lreader.api.transforms;

import com.google.gson.annotations.SerializedName;
import com.loopeer.android.apps.lreader.api.LTransform;
import com.loopeer.android.apps.lreader.api.entities.Book;

public class BookDownload extends LTransform {
    @SerializedName("BookInfo")
    public Book bookInfo;
}
