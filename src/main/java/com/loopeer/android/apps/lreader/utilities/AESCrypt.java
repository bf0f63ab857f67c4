package com.loopeer.android.apps.lreader.utilities;

import android.util.Base64;

import com.loopeer.android.apps.lreader.LReaderApplication;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The audio API's request encoding: AES/ECB/PKCS5Padding under a 16-byte key, sent as URL-safe
 * Base64 without padding, so the value needs no further escaping in a query string.
 */
public class AESCrypt {

    private static final String KEY = "LReaderAudio2016";
    private static AESCrypt sInstance;

    private final SecretKeySpec mKey;

    private AESCrypt() throws Exception {
        mKey = new SecretKeySpec(KEY.getBytes("UTF-8"), "AES");
    }

    public static synchronized AESCrypt getInstace() throws Exception {
        if (sInstance == null) {
            sInstance = new AESCrypt();
        }
        return sInstance;
    }

    public String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, mKey);
        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /**
     * The app's identity toward the audio API: "<package>|<unix seconds>", encrypted.
     */
    public static String createAppToken() throws Exception {
        return getInstace().encrypt(LReaderApplication.getInstance().getPackageName() + "|"
                + System.currentTimeMillis() / 1000);
    }
}
