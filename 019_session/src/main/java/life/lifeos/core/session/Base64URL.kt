/*
 * Converts bytes to unpadded URL-safe base64 and back, returning null on undecodable input.
 */
package life.lifeos.core.session

import java.util.Base64

object Base64URL {
    fun encode(bytes: ByteArray): String =
        Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

    fun decode(value: String): ByteArray? {
        val base64 = value.replace('-', '+').replace('_', '/')
        val padding = base64.length % 4
        // Length 22 leaves remainder 2, so two '=' are appended before decoding.
        val padded = if (padding == 0) base64 else base64 + "=".repeat(4 - padding)
        return try {
            Base64.getDecoder().decode(padded)
        } catch (_: IllegalArgumentException) {
            null
        }
    }
}
