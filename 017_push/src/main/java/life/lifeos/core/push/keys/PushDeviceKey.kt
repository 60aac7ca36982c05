package life.lifeos.core.push.keys

import life.lifeos.core.contracts.PushEncryptionRegistration
import life.lifeos.core.push.envelope.PushBase64Url
import life.lifeos.core.push.envelope.PushP256

/**
 * P-256 key-agreement key plus the `auth` secret, what this client registers
 * with a server and later opens a record with ([toString] is redacted).
 *
 * The private key is held as its PKCS#8 DER encoding.
 */
class PushDeviceKey(
    internal val privateKeyPkcs8: ByteArray,
    internal val publicKey: ByteArray,
    internal val authSecret: ByteArray,
) {
    /** Its public half and its `auth` secret — what a server needs to encrypt to this device. */
    fun registration(): PushEncryptionRegistration =
        PushEncryptionRegistration(
            PushBase64Url.encode(authSecret),
            PushBase64Url.encode(publicKey),
        )

    /**
     * Key bytes are never printed through string formatting or logging.
     */
    override fun toString(): String = "PushDeviceKey(redacted)"

    /** Stored form: 65-byte public key, 16-byte auth secret, then the PKCS#8 private key. */
    internal fun packed(): ByteArray = publicKey + authSecret + privateKeyPkcs8

    internal companion object {
        /// [null] for bytes too short to hold the public key, the auth secret
        /// and at least one private-key byte, or for public bytes that do not
        /// decode to a valid curve point.
        fun unpacked(bytes: ByteArray): PushDeviceKey? {
            // Needs at least 82 bytes: 65 public + 16 auth + at least one private-key byte.
            if (bytes.size <= 65 + 16) return null
            val publicKey = bytes.copyOfRange(0, 65)
            // Only the public half is validated. The auth secret and private key bytes are taken
            // as they stand.
            if (PushP256.publicKey(publicKey) == null) return null
            return PushDeviceKey(
                privateKeyPkcs8 = bytes.copyOfRange(81, bytes.size),
                publicKey = publicKey,
                authSecret = bytes.copyOfRange(65, 81),
            )
        }
    }
}
