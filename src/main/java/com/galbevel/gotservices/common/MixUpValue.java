/*
 * Turns strings into lower-case hex SHA-256 digests through one shared helper, and both methods
 * return 64-character strings. getValues first maps a null id to the empty string, while
 * encryption passes its text straight through.
 */
package com.galbevel.gotservices.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * The salt and signature of the payment gateway's body (TransactNew, PaymentVPACreate): the salt
 * comes from the payment's transaction id and is signed with the body but never posted; the
 * signature goes with the body as "sig", so the gateway, which knows the same rule, can check
 * that the body came from the app unchanged.
 */
public class MixUpValue {

    /** The salt of a transaction id: the lower-case hex SHA-256 of the id. */
    public String getValues(String transId) {
        return sha256Hex(transId == null ? "" : transId);
    }

    /** The signature of a text: the lower-case hex SHA-256 of its UTF-8 bytes. */
    public String encryption(String text) {
        return sha256Hex(text);
    }

    private static String sha256Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte becomes two hex digits, high nibble first. Masking with 0xf undoes
                // sign extension, so byte -1 (0xff) gives "ff", and 32 digest bytes give 64
                // characters.
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (Exception e) {
            // Wraps any digest failure in an unchecked exception, so neither public method
            // declares a checked one.
            throw new IllegalStateException(e);
        }
    }
}
