/*
 * Keeps the chosen skin name in private preferences, hands theme application to SkinService, and
 * builds the day and night entries for a skin picker with the stored choice flagged.
 * getDefaultSkinInfos reads the same preference key that markSkinName writes.
 */
package com.loopeer.android.apps.lreader.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.google.common.collect.Lists;
import com.loopeer.android.apps.lreader.R;
import com.simon.catkins.skin.SkinService;

import java.util.ArrayList;

public class SkinUtils {

    /**
     * Returns "default" when no skin has been saved yet.
     */
    public static String getSkinName(Context context) {
        SharedPreferences sp = context.getSharedPreferences("skin_service", Context.MODE_PRIVATE);
        return sp.getString("skin_name", "default");
    }

    public static void markSkinName(Context context, String skinName) {
        SharedPreferences sp = context.getSharedPreferences("skin_service", Context.MODE_PRIVATE);
        // apply() writes to disk in the background, but a later getSkinName in this process
        // already sees the new name.
        sp.edit().putString("skin_name", skinName).apply();
    }

    public static void updateThemes(Activity activity) {
        SkinService.applySkin(activity);
    }

    public static void updateThemes(Activity activity, String skinName) {
        SkinService.applySkin(activity, skinName);
    }

    public static void updateThemes(Activity activity, View rootView) {
        SkinService.applySkin(activity, rootView);
    }

    public static ArrayList<SkinInfo> getDefaultSkinInfos(Context context) {
        ArrayList<SkinInfo> mData = Lists.newArrayList();

        String skinName = getSkinName(context);
        SkinInfo daySkinInfo = new SkinInfo(R.string.skin_day, R.drawable.ic_l_skin_day, "default");
        SkinInfo nightSkinInfo = new SkinInfo(R.string.skin_night, R.drawable.ic_l_skin_night, "night");

        // Any other stored name leaves both entries unchecked, since checked starts false.
        if ("default".equals(skinName)) {
            daySkinInfo.checked = true;
            nightSkinInfo.checked = false;
        } else if ("night".equals(skinName)) {
            daySkinInfo.checked = false;
            nightSkinInfo.checked = true;
        }

        // The day entry always comes first, then the night entry.
        mData.add(daySkinInfo);
        mData.add(nightSkinInfo);
        return mData;
    }

    /**
     * The skinName field holds the value that markSkinName would store for this entry.
     */
    public static class SkinInfo {
        public boolean checked = false;
        public int titleRes;
        public int iconRes;
        public String skinName;

        public SkinInfo(int titleRes, int iconRes, String skinName) {
            this.titleRes = titleRes;
            this.iconRes = iconRes;
            this.skinName = skinName;
        }
    }
}
