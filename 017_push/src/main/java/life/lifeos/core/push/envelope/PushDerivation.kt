package life.lifeos.core.push.envelope

/** The derivation chain, kept whole so a vector can check every step. */
class PushDerivation(
    /** PRK_key, extracted from the auth_secret and the ECDH secret. */
    val prkKey: ByteArray,
    /** IKM, the record key material. */
    val ikm: ByteArray,
    /** The record PRK, extracted from the salt and the IKM. */
    val prk: ByteArray,
    /** The 16-byte record content encryption key. */
    val contentKey: ByteArray,
    /** The 12-byte base nonce. */
    val nonce: ByteArray,
)
