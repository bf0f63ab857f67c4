// Stand-in for the reading-statistics library's record of one reading: what was read and since when.
package com.root;

import java.io.Serializable;

public class StatisticalBean implements Serializable {
    /** When the current reading began (ms). */
    public long nowPageTime;
    public String resourceType;
    public String resourceGuid;
    public String resourceName;
    public int expired;
    /** StatisticalUtil.DS_ReadOfflineBook or DS_ReadOfflineMagazine. */
    public int event;
    public int issue;
    public int year;
}
