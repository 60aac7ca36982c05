package life.lifeos.core.push.envelope

/**
 * The inputs of the RFC 8291 key derivation for one Web Push record.
 *
 * All five fields are operands of HKDF-SHA-256 per RFC 8291, so the order
 * here is not cosmetic.
 */
class PushAgreement(
    /** The ECDH shared secret (32 bytes). The IKM input of the RFC 8291 HKDF step. */
    val secret: ByteArray,
    /** `auth_secret` from the push subscription (16 bytes). */
    val authSecret: ByteArray,
    /** The per-message `salt` from the record header. */
    val salt: ByteArray,
    /** The phone push key: the ECDH receiver share (65 bytes, SEC1-uncompressed). */
    val receiverKey: ByteArray,
    /** The sender's ECDH key: the sender share in the record header (65 bytes). */
    val senderKey: ByteArray,
)
