/*
 * Decrypts the server's activation challenge with a private key held in the Android Keystore under
 * a fixed alias. The ciphertext length must be 300 to 600 characters and the package name must
 * match before the key is loaded without a password. The input is URL-safe, unpadded Base64
 * decrypted with RSA-OAEP using SHA-1. Only a result of exactly 64 lowercase hex characters is
 * returned to ActivationClient for its verify request.
 */
package tv.dorsavik.iptv;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyStore;

import javax.crypto.Cipher;

public final class ActivationProof {
    private ActivationProof() {}

    public static String decrypt(Context context, String ciphertext) throws Exception {
        if (ciphertext == null || ciphertext.length() < 300 || ciphertext.length() > 600)
            throw new IllegalArgumentException("Invalid challenge");
        if (!"com.nabawy.dorsavik".equals(context.getPackageName()))
            throw new IllegalArgumentException("Unknown application");
        KeyStore store = KeyStore.getInstance("AndroidKeyStore");
        store.load(null);
        java.security.Key key = store.getKey("voltex_device_upload", null);
        if (key == null) throw new IllegalStateException("Device is not registered");
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        String secret = new String(cipher.doFinal(Base64.decode(ciphertext, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING)), StandardCharsets.UTF_8);
        if (!secret.matches("[a-f0-9]{64}")) throw new IllegalStateException("Invalid challenge response");
        return secret;
    }
}
