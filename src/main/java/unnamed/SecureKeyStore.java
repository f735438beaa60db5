/*
 * Derives a symmetric key from a built-in passphrase and a random 16-byte salt kept in
 * SharedPreferences, and removes preference entries whose names come from the shared prefix field.
 * The constructor runs initialize(false), which reuses a stored salt or, when none is found,
 * clears prefixed entries, stores a new salt and reads it back. If no salt is available or key
 * derivation throws, both prefix and secretKey end up null.
 */
package unnamed;

import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;
import java.security.spec.KeySpec;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class SecureKeyStore {
    public static final String defaultTag = StringDecoder.decode("", "");
    public final SharedPreferences prefs;
    public String prefix = StringDecoder.decode("", "");
    public IvParameterSpec iv;
    public String algorithm;
    public byte[] salt;
    public SecretKey secretKey;

    public SecureKeyStore(SharedPreferences prefs) {
        this.prefs = prefs;
        this.initialize(false);
    }

    /**
     * Stored as Base64 without line breaks; apply() updates the in-memory preferences at once, so
     * the loadSalt call right after it in initialize already sees the new value.
     */
    public final void storeNewSalt() {
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString(this.buildKey(StringDecoder.decode("", ""), StringDecoder.decode("", "")), Base64.encodeToString(salt, Base64.NO_WRAP));
        editor.apply();
    }

    /**
     * Returns null both when no salt is stored and when decoding throws, because the exception is
     * swallowed; initialize treats either case as having no salt.
     */
    public final byte[] loadSalt() {
        byte[] result = null;

        try {
            String saltB64 = this.prefs.getString(this.buildKey(StringDecoder.decode("", ""), StringDecoder.decode("", "")), null);
            if (saltB64 != null) {
                result = Base64.decode(saltB64, Base64.DEFAULT);
            }
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * A null tag selects a format that takes only the prefix, which removeWithPrefix(null) uses as
     * its match prefix.
     */
    public final String buildKeyPrefix(String tag) {
        return tag != null ? String.format(StringDecoder.decode("", ""), new Object[]{this.prefix, tag}) : String.format(StringDecoder.decode("", ""), new Object[]{this.prefix});
    }

    public final String buildKey(String tag, String key) {
        return String.format(StringDecoder.decode("", ""), new Object[]{this.prefix, tag, key});
    }

    /**
     * Passing true skips loading, so the salt is always replaced.
     */
    public void initialize(boolean regenerate) {
        this.algorithm = StringDecoder.decode("", "");
        byte[] iv = {};
        String passphrase = StringDecoder.decode("", "");
        this.salt = null;
        if(!regenerate){
            this.salt = this.loadSalt();
        }

        // Without a stored salt, clear old entries and start over with a fresh salt
        if (regenerate || this.salt == null) {
            // Clearing runs before storeNewSalt, so a new salt entry that matches the prefix is
            // not swept away.
            this.removeWithPrefix(null);
            this.storeNewSalt();
            this.salt = this.loadSalt();
        }

        if (this.salt != null) {
            try {
                SecretKeyFactory factory = SecretKeyFactory.getInstance(StringDecoder.decode("", ""));
                // Sixteen iterations with a 128-bit output; the derived bytes are then rewrapped
                // under this.algorithm so they can be used as a key of that type.
                KeySpec spec = new PBEKeySpec(passphrase.toCharArray(), this.salt, 16, 128);
                SecretKey secretKey = factory.generateSecret(spec);
                this.secretKey = new SecretKeySpec(secretKey.getEncoded(), this.algorithm);
                this.iv = new IvParameterSpec(iv);
                // Returning here on success skips the null-reset below.
                return;
            } catch (Exception e) {
                StringDecoder.decode("", "");
            }
        }

        // Reached when the salt is still null or any derivation step threw.
        this.prefix = null;
        this.secretKey = null;
    }

    public void removeWithPrefix(String tag) {
        SharedPreferences.Editor editor = this.prefs.edit();
        // Removals are only queued on the editor until apply(), so the key set being iterated is
        // not changed during the loop.
        Map<String, ?> map = this.prefs.getAll();
        Set<String> oldSet = map.keySet();
        String prefix = this.buildKeyPrefix(tag);
        Iterator<String> i = oldSet.iterator();

        while(i.hasNext()) {
            String key = i.next();
            if (key.startsWith(prefix)) {
                editor.remove(key);
            }
        }

        editor.apply();
    }

    /**
     * Builds the entry name with the same buildKey format the salt entry uses.
     */
    public void removeKey(String tag, String key) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.remove(this.buildKey(tag, key));
        editor.apply();
    }
}
