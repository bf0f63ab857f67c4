/*
 * Holds one DES decrypt cipher built from the key in the constructor. DecryptFile opens the source
 * path and passes it to doDecryptFile, which streams the bytes through the cipher into the
 * destination file.
 */
package org.geometerplus.android.fbreader.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Decrypts the DES/ECB/PKCS5Padding files the server sends; the key is the first 8 bytes of the
 * given string in UTF-8.
 */
public class FileDES {
    private final Cipher mDecryptCipher;

    public FileDES(String key) throws Exception {
        mDecryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        // DESKeySpec throws InvalidKeyException when the UTF-8 key has fewer than 8 bytes, so the
        // object is never built with a short key.
        mDecryptCipher.init(Cipher.DECRYPT_MODE,
                SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
    }

    public void DecryptFile(String srcPath, String distPath) throws Exception {
        doDecryptFile(new FileInputStream(srcPath), distPath);
    }

    public void doDecryptFile(InputStream in, String distPath) throws Exception {
        InputStream cipherIn = new CipherInputStream(in, mDecryptCipher);
        OutputStream out = new FileOutputStream(distPath);
        try {
            byte[] buffer = new byte[8192];
            int count;
            // CipherInputStream runs the final block when the input ends and strips the PKCS5
            // padding, so the output is 1 to 8 bytes shorter than the input. For example, 4096
            // encrypted bytes give 4088 to 4095 plain ones.
            while ((count = cipherIn.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            // Closing the cipher stream also closes the stream it wraps, including the
            // FileInputStream that DecryptFile opened.
            out.close();
            cipherIn.close();
        }
    }
}
