package life.lifeos.core.push.actions

import java.security.MessageDigest

/**
 * A credential delivered inside a push. Only printable ASCII of a bounded length is accepted; the form
 * of the value itself is not checked.
 */
public class PushActionCredential private constructor(
    public val value: String,
) {
    /** Correlation id for persistence and logs — a digest, so the credential never lands in either. */
    public val requestKey: String =
        MessageDigest.getInstance("SHA-256")
            .digest(value.encodeToByteArray())
            .joinToString("") { byte -> "%02x".format(byte) }
            .take(KEY_LENGTH)

    /**
     * Shows only the digest, so logging an instance never prints the credential.
     */
    override fun toString(): String = "PushActionCredential(requestKey=$requestKey)"

    override fun equals(other: Any?): Boolean = (other as? PushActionCredential)?.value == value

    override fun hashCode(): Int = value.hashCode()

    public companion object {
        /** Longest accepted credential value. */
        public const val MAX_LENGTH: Int = 2048

        // 32 hex characters cover the first 16 of SHA-256's 32 bytes.
        private const val KEY_LENGTH = 32

        /** Null for an empty, oversized, or non-printable value. */
        public fun of(value: String): PushActionCredential? {
            // Accepts only 0x21..0x7E, so spaces, control and non-ASCII characters are refused,
            // and the length counts bytes as well as characters.
            val acceptable = value.length in 1..MAX_LENGTH && value.all { it.code in 0x21..0x7E }
            return if (acceptable) PushActionCredential(value) else null
        }
    }
}
