package life.lifeos.core.push.envelope

import java.util.Base64

/**
 * Base64url WITHOUT padding (RFC 4648 section 5).
 *
 * STRICT on both sides. The Java decoder does not insist on a canonical
 * encoding, so two distinct inputs could decode to identical bytes. A decoded
 * string whose re-encoding is not the same string is therefore refused.
 */
internal object PushBase64Url {
    private val encoder = Base64.getUrlEncoder().withoutPadding()
    private val decoder = Base64.getUrlDecoder()

    fun encode(bytes: ByteArray): String = encoder.encodeToString(bytes)

    /** Decodes a strict, canonical base64url string. Null on anything else. */
    fun decode(text: String): ByteArray? {
        val bytes = try {
            decoder.decode(text)
        } catch (_: IllegalArgumentException) {
            return null
        }
        // A padded string decodes fine but re-encodes without padding, so it fails this comparison
        // and is refused.
        return if (encode(bytes) == text) bytes else null
    }
}
