/*
 * Returns a fixed string constant, copied through a StringBuilder without change.
 */
package com.rallenex.loveeverydaylite.misc;

public class KeyBuilder {

    public static String buildBase64Key() {
        String base64 = "YOUR_BASE64_PUBLIC_KEY";

        StringBuilder key = new StringBuilder();
        key.append(base64);

        return key.toString();
    }
}
