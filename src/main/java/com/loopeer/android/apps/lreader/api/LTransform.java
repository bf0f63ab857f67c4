/*
 * Gson model of an API reply that carries a code, a message, a unit domain and a unit name.
 */
package com.loopeer.android.apps.lreader.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LTransform implements Serializable {
    @SerializedName("Code")
    public String code;

    @SerializedName("Message")
    public String message;

    @SerializedName("UnitDomain")
    public String unitDomain;

    @SerializedName("UnitName")
    public String unitName;

    /**
     * Success means the code is exactly "1"; "01" or null gives false, and calling equals on the
     * literal keeps a null code from throwing.
     */
    public boolean isSuccessed() {
        return "1".equals(code);
    }
}
