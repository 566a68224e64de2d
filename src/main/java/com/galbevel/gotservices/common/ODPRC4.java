/*
 * The constructor stores the key's UTF-8 bytes. encrypt turns text into lower-case hex cipher
 * bytes and builds all of the RC4 state in local arrays, so one instance keeps nothing between
 * calls and can be reused.
 */
package com.galbevel.gotservices.common;

import java.nio.charset.StandardCharsets;

/**
 * The cipher of the PINs that the user requests carry (sign-in "pwd", change PIN "oldpwd",
 * "newpwd", "confirmpwd"): RC4 with the key the caller passes, over the text's UTF-8 bytes.
 * The cipher bytes go into the request's JSON as lower-case hex.
 */
public class ODPRC4 {

    private final byte[] key;

    public ODPRC4(String key) {
        this.key = key.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * RC4 of the text with this cipher's key, as lower-case hex (two characters a byte). Each call
     * starts from a fresh key schedule, so the same text always gives the same hex.
     */
    public String encrypt(String text) {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            // The key bytes repeat cyclically over the 256 steps; & 0xff turns signed bytes into
            // 0..255 and keeps j inside the table.
            j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
            swap(s, i, j);
        }
        StringBuilder hex = new StringBuilder(data.length * 2);
        for (int n = 0, i = 0, j = 0; n < data.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            swap(s, i, j);
            int b = (data[n] ^ s[(s[i] + s[j]) & 0xff]) & 0xff;
            // Example: cipher byte 0x0a gives "0a" with its leading zero kept, so the output is
            // always twice the text's UTF-8 length.
            hex.append(Character.forDigit(b >> 4, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }

    private static void swap(int[] s, int i, int j) {
        int t = s[i];
        s[i] = s[j];
        s[j] = t;
    }
}
