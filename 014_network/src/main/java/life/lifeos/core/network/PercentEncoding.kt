package life.lifeos.core.network

/**
 * Percent-encodes a single URI component, byte by byte over its UTF-8 form, letting only ASCII
 * letters and digits, the characters in [unreserved], and [pathSegmentExtras] / [queryItemExtras]
 * through and escaping the rest as `%XX`.
 */
object PercentEncoding {
    private val unreserved = "-._~"

    /** Extras left unescaped inside a single path segment. */
    private val pathSegmentExtras = "!\$&'()*+,;=:@"

    /** Extras left unescaped inside a query item. */
    private val queryItemExtras = "!\$'()*,;:@/?"

    /** Percent-encodes [value] for use as a single URI path segment. */
    fun pathSegment(value: String): String = encode(value, pathSegmentExtras)

    /** Percent-encodes [value] for use as a single URI query item. */
    fun queryItem(value: String): String = encode(value, queryItemExtras)

    private fun encode(
        value: String,
        extraCharacters: String,
    ): String {
        val allowed = unreserved + extraCharacters
        val builder = StringBuilder()
        for (byte in value.encodeToByteArray()) {
            // Kotlin bytes are signed, so masking with 0xFF maps them to 0..255 before indexing
            // hex or comparing against 0x80.
            val octet = byte.toInt() and 0xFF
            val character = octet.toChar()
            // The ASCII check comes first because a UTF-8 byte such as 0xE9 read as a char counts
            // as a letter, yet every non-ASCII byte must be escaped.
            if (octet < 0x80 && (character.isLetterOrDigit() || character in allowed)) {
                builder.append(character)
            } else {
                // Example: "é" is UTF-8 C3 A9 and becomes "%C3%A9"; a space becomes "%20".
                builder.append('%').append(hex[octet shr 4]).append(hex[octet and 0x0F])
            }
        }
        return builder.toString()
    }

    private val hex = "0123456789ABCDEF"
}
