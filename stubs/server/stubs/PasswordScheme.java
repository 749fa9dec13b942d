// API stand-in (stubs/server): reads passwords and answers as the app encrypts them, so the stand-in can check them.
package stubs;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app sends passwords and challenge answers (lower-cased) as DESede/CBC/PKCS5Padding with a
 * zero IV, Base64 encoded. The key is the MD5 of the lower-cased user name, made 24 bytes long by
 * repeating its first 8 bytes.
 */
final class PasswordScheme {

    /** The plain text, or null when the value is not something the app could have sent for this user. */
    static String decrypt(String encrypted, String userName) {
        try {
            byte[] name = userName.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8);
            byte[] md5 = MessageDigest.getInstance("MD5").digest(name);
            byte[] key = Arrays.copyOf(md5, 24);
            System.arraycopy(md5, 0, key, 16, 8);
            Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"), new IvParameterSpec(new byte[8]));
            // The MIME decoder skips the line breaks Android's Base64.DEFAULT puts into long values.
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(encrypted)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
