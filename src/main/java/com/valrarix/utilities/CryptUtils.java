/*
 * Computes a keyed MAC over a string and returns it as uppercase hex text, or null when the
 * algorithm name is unknown or the key is rejected by init.
 */
package com.valrarix.utilities;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CryptUtils {
    private static final String TAG = "com.valrarix.utilities.CryptUtils";
    private static final char[] sHex = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    public static String getMacHash(String algorithm, String dataToHash, String key) {
        try {
            Mac mac = Mac.getInstance(algorithm);
            SecretKeySpec secret_key = new SecretKeySpec(key.getBytes(), algorithm);
            mac.init(secret_key);
            byte[] data = mac.doFinal(dataToHash.getBytes());
            StringBuilder builder = new StringBuilder(data.length * 2);
            for (byte b : data) {
                // Each byte becomes two hex digits, high nibble first; the masks with 240 and 15
                // stop the sign of negative bytes from leaking in, so byte -1 gives "FF".
                builder.append(sHex[(b & 240) >> 4]).append(sHex[b & 15]);
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        } catch (InvalidKeyException e) {
            return null;
        }
    }
}
