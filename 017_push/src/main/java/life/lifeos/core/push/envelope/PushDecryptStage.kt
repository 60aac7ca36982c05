package life.lifeos.core.push.envelope

import life.lifeos.core.contracts.PushDecryptFailure

/**
 * Where the decrypt pipeline refused.
 *
 * The `rawValue` is the reason reported alongside the failure.
 */
enum class PushDecryptStage(val rawValue: String, val failure: PushDecryptFailure) {
    // Wire-shape failures: the ciphertext itself is malformed.
    Version("version", PushDecryptFailure.PushDecryptPayloadInvalid),
    Envelope("envelope", PushDecryptFailure.PushDecryptPayloadInvalid),
    Padding("padding", PushDecryptFailure.PushDecryptPayloadInvalid),
    Payload("payload", PushDecryptFailure.PushDecryptPayloadInvalid),
    /**
     * Keystore means the store could not be read, not that the key is gone, so marksKeyStale stays
     * false for it.
     */
    Keystore("keystore", PushDecryptFailure.PushDecryptKeyMissing),
    Key("key", PushDecryptFailure.PushDecryptKeyMissing),

    /** The ECDH agreement with the sender key failed. */
    Agreement("agreement", PushDecryptFailure.PushDecryptAuthFailed),

    /** The record authenticator refused. */
    Seal("seal", PushDecryptFailure.PushDecryptAuthFailed),
    /**
     * This semicolon ends the entries and is required before the member below.
     */
    ;

    /** True when this refusal means the local key is gone or no longer matches. */
    val marksKeyStale: Boolean get() = this == Key || this == Agreement || this == Seal
}
