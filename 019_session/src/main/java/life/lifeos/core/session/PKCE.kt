package life.lifeos.core.session

import java.security.MessageDigest
import java.security.SecureRandom

/** PKCE verifier and the S256 challenge derived from it. */
data class PKCE(val verifier: String) {
    val challenge: String =
        Base64URL.encode(MessageDigest.getInstance("SHA-256").digest(verifier.encodeToByteArray()))

    /**
     * Omits the verifier so it never appears in logs.
     */
    override fun toString(): String = "PKCE(challenge=$challenge)"

    companion object {
        private val random = SecureRandom()

        /** Generates an RFC 7636 S256 verifier (exactly 256 random bits, URL-safe alphabet). */
        fun generate(): PKCE {
            // 32 bytes encode to 43 unpadded characters, the form isValidCredential accepts.
            val bytes = ByteArray(32)
            random.nextBytes(bytes)
            return PKCE(Base64URL.encode(bytes))
        }

        /** Whether a value is exactly 43 characters of the URL-safe base64 alphabet. */
        fun isValidCredential(value: String): Boolean =
            value.length == 43 && value.all { it in 'a'..'z' || it in 'A'..'Z' || it in '0'..'9' || it == '-' || it == '_' }
    }
}
