/*
 * Produces a numeric code from a key, a time and a device id. The time is cut into steps, and the
 * step counter and the device id are fed through the MAC. The MAC's last byte picks four of its
 * bytes, and the result is reduced to the wanted number of digits.
 */
package evmevel.activeliveliness.android.utils

import java.nio.ByteBuffer
import java.security.Key
import java.util.Date
import java.util.Locale
import javax.crypto.Mac

/**
 * Time-based one-time passwords (RFC 6238) of passwordLength digits, from an HMAC of the time
 * step's counter and the device id.
 */
class TimeBasedOneTimePasswordGenerator(
    private val timeStepMillis: Long = 30_000L,
    private val passwordLength: Int = 6,
    val algorithm: String = "HmacSHA1"
) {
    /** The password for the time step of date, formatted with locale's digits (the default locale when null). */
    fun generateOneTimePasswordString(key: Key, date: Date, locale: Locale?, deviceId: String): String {
        val mac = Mac.getInstance(algorithm)
        mac.init(key)
        // Example: a date.time of 90 000 ms with 30 000 ms steps gives counter 3, written as eight
        // big-endian bytes.
        mac.update(ByteBuffer.allocate(8).putLong(date.time / timeStepMillis).array())
        mac.update(deviceId.toByteArray(Charsets.UTF_8))
        val hash = mac.doFinal()
        // dynamic truncation (RFC 4226, 5.3)
        val offset = hash[hash.size - 1].toInt() and 0x0f
        // Masking the top byte with 0x7f keeps binary non-negative; for example, a last byte of
        // 0x5A gives offset 10, so bytes 10 to 13 are read.
        val binary = ((hash[offset].toInt() and 0x7f) shl 24) or
                ((hash[offset + 1].toInt() and 0xff) shl 16) or
                ((hash[offset + 2].toInt() and 0xff) shl 8) or
                (hash[offset + 3].toInt() and 0xff)
        var modulus = 1
        repeat(passwordLength) { modulus *= 10 }
        // With 6 digits the modulus is 1 000 000, so 1 234 567 890 gives 567890, and a remainder
        // of 42 is padded to 000042.
        return String.format(locale ?: Locale.getDefault(), "%0${passwordLength}d", binary % modulus)
    }
}
