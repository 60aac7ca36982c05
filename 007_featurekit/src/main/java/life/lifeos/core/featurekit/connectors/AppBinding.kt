package life.lifeos.core.featurekit.connectors

import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64

/**
 * The secret a connect attempt generates and the device keeps, held as `verifier`.
 *
 * Generated with `SecureRandom` — a CSPRNG, never `kotlin.random`.
 */
class AppBinding public constructor(public val verifier: String) {
    /** Lowercase-hex SHA-256 of `verifier`. */
    public val digest: String
        get() = MessageDigest.getInstance("SHA-256")
            .digest(verifier.encodeToByteArray())
            .joinToString("") { "%02x".format(it) }

    public companion object {
        /** 32 bytes — 256 bits. */
        private const val VERIFIER_BYTES = 32

        /** A fresh, unpredictable 256-bit binding secret. */
        public fun fresh(random: SecureRandom = SecureRandom()): AppBinding {
            val bytes = ByteArray(VERIFIER_BYTES)
            random.nextBytes(bytes)
            // 32 bytes become 43 URL-safe characters (256 bits / 6 per character, rounded up),
            // with no '=' padding, so the verifier needs no escaping in a URL.
            return AppBinding(Base64.getUrlEncoder().withoutPadding().encodeToString(bytes))
        }
    }
}
