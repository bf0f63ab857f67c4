// Stand-in for the skin library's downloaded skin: a zip whose skin.properties gives "background" and "text" colours.
package com.simon.catkins.skin.external;

import android.content.res.Configuration;
import android.graphics.Color;
import android.util.DisplayMetrics;

import com.simon.catkins.skin.Skin;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ExternalSkin extends Skin {

    public static final String NAME = "external";

    public final String zipPath;

    /** A missing or unreadable file gives a skin that keeps the screen's own colours. */
    public ExternalSkin(String zipPath, DisplayMetrics dm, Configuration config) {
        super(NAME, null, null);
        this.zipPath = zipPath;
        if (zipPath == null) {
            return;
        }
        try (ZipFile zip = new ZipFile(zipPath)) {
            ZipEntry entry = zip.getEntry("skin.properties");
            if (entry == null) {
                return;
            }
            Properties properties = new Properties();
            try (InputStream in = zip.getInputStream(entry)) {
                properties.load(in);
            }
            background = color(properties.getProperty("background"));
            text = color(properties.getProperty("text"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static Integer color(String value) {
        return value == null ? null : Color.parseColor(value.trim());
    }
}
