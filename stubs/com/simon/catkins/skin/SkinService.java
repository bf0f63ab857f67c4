// Stand-in for the skin library's service: keeps the chosen skin (and the external skin's zip path) and recolours the screens it is given.
package com.simon.catkins.skin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.simon.catkins.skin.external.ExternalSkin;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class SkinService {

    private static final Map<String, Skin> SKINS = new HashMap<>();
    /** Each recoloured view's own background and text colours, to go back to when a skin keeps them. */
    private static final Map<View, Object[]> ORIGINALS = new WeakHashMap<>();

    static {
        addSkin(new Skin("default", null, null));
        addSkin(new Skin("night", 0xFF22252B, 0xFFB4B9C0));
    }

    public static void addSkin(Skin skin) {
        SKINS.put(skin.getName(), skin);
    }

    public static void applySkin(Activity activity) {
        applySkin(activity, activity.getWindow().getDecorView());
    }

    /** Makes the named skin the current one (an unknown name changes nothing) and recolours the activity. */
    public static void applySkin(Activity activity, String name) {
        Skin skin = find(activity, name);
        if (skin == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs(activity).edit().putString("skin_name", name);
        if (skin instanceof ExternalSkin) {
            editor.putString("skin_path", ((ExternalSkin) skin).zipPath);
        }
        editor.apply();
        applySkin(activity);
    }

    public static void applySkin(Activity activity, View root) {
        Skin skin = find(activity, prefs(activity).getString("skin_name", "default"));
        recolour(root, skin != null ? skin : SKINS.get("default"), true);
    }

    /** The named skin; the external one is built again from its kept zip when this process has not added it. */
    private static Skin find(Context context, String name) {
        if (!SKINS.containsKey(name) && ExternalSkin.NAME.equals(name) && prefs(context).contains("skin_path")) {
            addSkin(new ExternalSkin(prefs(context).getString("skin_path", null),
                    context.getResources().getDisplayMetrics(), context.getResources().getConfiguration()));
        }
        return SKINS.get(name);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("skin_service", Context.MODE_PRIVATE);
    }

    private static void recolour(View view, Skin skin, boolean root) {
        Object[] original = ORIGINALS.get(view);
        Drawable background = original != null ? (Drawable) original[0] : view.getBackground();
        boolean paints = skin.background != null && (root || background instanceof ColorDrawable);
        boolean writes = skin.text != null && view instanceof TextView;
        if (original == null && (paints || writes)) {
            original = new Object[]{background, view instanceof TextView ? ((TextView) view).getTextColors() : null};
            ORIGINALS.put(view, original);
        }
        if (original != null) {
            view.setBackground(paints ? new ColorDrawable(skin.background) : (Drawable) original[0]);
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(writes ? ColorStateList.valueOf(skin.text) : (ColorStateList) original[1]);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                recolour(group.getChildAt(i), skin, false);
            }
        }
    }
}
