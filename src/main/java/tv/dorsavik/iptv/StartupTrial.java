/*
 * Creates a device key pair in the Android keystore once, skipping creation when the alias already
 * exists. Every failure is logged and swallowed, so startup continues.
 */
package tv.dorsavik.iptv;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;

import java.security.KeyPairGenerator;
import java.security.KeyStore;

/**
 * Registers the device for the activation service's trial: the service encrypts its challenge to
 * the device key that this makes. It grants no access; without a keystore the device stays
 * unregistered.
 */
public final class StartupTrial {
    public static void prepare(LauncherActivity activity) {
        try {
            KeyStore store = KeyStore.getInstance("AndroidKeyStore");
            // The Android keystore must be loaded, with a null parameter, before its aliases can
            // be queried.
            store.load(null);
            // An existing key is kept as is, so repeated launches reuse the same key pair.
            if (store.containsAlias("voltex_device_upload")) return;
            KeyPairGenerator generator = KeyPairGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
            // The key is 2048-bit RSA, usable only for decryption, with OAEP padding and SHA-1 or
            // SHA-256 digests. The private key is generated inside the keystore.
            generator.initialize(new KeyGenParameterSpec.Builder("voltex_device_upload",
                    KeyProperties.PURPOSE_DECRYPT)
                    .setKeySize(2048)
                    .setDigests(KeyProperties.DIGEST_SHA1, KeyProperties.DIGEST_SHA256)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
                    .build());
            generator.generateKeyPair();
        } catch (Exception e) {
            // Failures only warn in the log, so the launcher carries on without a key.
            Log.w("StartupTrial", "Device key unavailable; the device stays unregistered", e);
        }
    }
}
