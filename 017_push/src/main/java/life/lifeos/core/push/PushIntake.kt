package life.lifeos.core.push

import life.lifeos.core.contracts.PushDecryptedSignal
import life.lifeos.core.contracts.PushEncryptedEnvelope
import life.lifeos.core.observability.Logger
import life.lifeos.core.push.envelope.PushDecryptRefusal
import life.lifeos.core.push.envelope.PushDecryptStage
import life.lifeos.core.push.envelope.PushDecryptor
import life.lifeos.core.push.keys.PushKeyStore
import life.lifeos.core.push.keys.PushKeyStoreFailure

/**
 * Receives one arriving push and says what it is. A map carrying either field of an envelope
 * is treated as an envelope, never as a plaintext payload.
 */
class PushIntake(
    private val keys: PushKeyStore,
    private val logger: Logger,
    private val legacyFormAccepted: Boolean,
) {
    private companion object {
        const val ENVELOPE_VERSION = "e"
        const val ENVELOPE_BODY = "p"
        const val SIGNAL_VERSION = "se"
        const val SIGNAL_BODY = "sp"
    }

    /**
     * Shares the key store that markStale marks, so a stale mark applies to what later decrypts
     * use.
     */
    private val decryptor = PushDecryptor(keys)

    /** `data` is the raw data-message fields as the transport delivered them. */
    fun receive(data: Map<String, String>): PushArrival =
        when {
            // Signal keys are checked first, so a map carrying both signal and envelope fields
            // takes the signal path. One field of either pair is enough; the missing one becomes
            // an empty string for the decryptor to refuse.
            SIGNAL_VERSION in data || SIGNAL_BODY in data -> signal(data)
            ENVELOPE_VERSION in data || ENVELOPE_BODY in data -> encrypted(data)
            else -> if (legacyFormAccepted) legacy(data) else refusedLegacy()
        }

    private fun encrypted(data: Map<String, String>): PushArrival {
        val envelope =
            PushEncryptedEnvelope(
                e = data[ENVELOPE_VERSION].orEmpty(),
                p = data[ENVELOPE_BODY].orEmpty(),
            )
        val payload =
            try {
                decryptor.decrypt(envelope)
            } catch (refusal: PushDecryptRefusal) {
                // Returning from inside the catch leaves encrypted at once; no message is built
                // from a refused envelope.
                return refused(refusal.stage)
            }
        val message = PushMessage.of(payload)
        // A credential that PushMessage.of drops is only logged; the message is still delivered as
        // Ready, without it.
        if (payload.actionCredential != null && message.actionCredential == null) {
            // A credential arrived but did not survive into the message.
            logger.warning("push_action_credential_unreadable")
        }
        return PushArrival.Ready(message)
    }

    /** Logs a refused envelope and marks the key stale when the stage calls for it. */
    private fun refused(stage: PushDecryptStage): PushArrival {
        logger.warning(
            "push_decrypt_failed",
            mapOf("code" to stage.failure.raw, "stage" to stage.rawValue),
        )
        // A failure to mark the key stale is only logged, so the Undecryptable result is returned
        // either way.
        if (stage.marksKeyStale) markStale()
        return PushArrival.Undecryptable(stage)
    }

    private fun signal(data: Map<String, String>): PushArrival {
        val envelope =
            PushEncryptedEnvelope(
                e = data[SIGNAL_VERSION].orEmpty(),
                p = data[SIGNAL_BODY].orEmpty(),
            )
        val decrypted =
            try {
                decryptor.decryptSignal(envelope)
            } catch (refusal: PushDecryptRefusal) {
                logger.warning(
                    "push_signal_decrypt_failed",
                    mapOf("code" to refusal.stage.failure.raw, "stage" to refusal.stage.rawValue),
                )
                if (refusal.stage.marksKeyStale) markStale()
                return PushArrival.SignalUndecryptable(refusal.stage)
            }
        // A kind this build does not know, or a call-ended signal whose room id lacks the prefix,
        // becomes Unusable rather than a signal.
        return known(decrypted)?.let { PushArrival.Signal(it) } ?: unknown(decrypted)
    }

    /** A kind this build understands. */
    private fun known(signal: PushDecryptedSignal): PushSignal? =
        if (signal.kind == "telegram-call-ended" && signal.roomId.startsWith("telegram-")) {
            // The prefix is stripped from the room id, e.g. "telegram-42" is passed on as "42".
            PushSignal.TelegramCallEnded(
                signal.roomId.removePrefix("telegram-"),
                signal.accountId,
                signal.callId,
            )
        } else {
            null
        }

    private fun unknown(signal: PushDecryptedSignal): PushArrival {
        // Only which field failed is logged, never a value the peer sent.
        val field = if (signal.kind == "telegram-call-ended") "roomId" else "kind"
        logger.info("push_signal_unknown", mapOf("field" to field))
        return PushArrival.Unusable(field)
    }

    /** Marks the key store stale; a failure to do so is only logged. */
    private fun markStale() {
        try {
            keys.markStale()
        } catch (failure: PushKeyStoreFailure) {
            logger.warning("push_key_stale_mark_failed", mapOf("reason" to failure.reason))
        }
    }

    private fun refusedLegacy(): PushArrival {
        logger.warning("push_legacy_rejected")
        return PushArrival.LegacyRefused
    }

    /**
     * Only a Missing refusal names its field; every other parse failure is reported as
     * "unexpected".
     */
    private fun legacy(data: Map<String, String>): PushArrival =
        PushMessage
            .parse(data)
            .fold(
                onSuccess = {
                    logger.info("push_legacy_payload", mapOf("reason" to it.reason.raw))
                    PushArrival.Ready(it)
                },
                onFailure = { refusal ->
                    // Log the reason, never the payload.
                    val field = (refusal as? PushMessage.Refusal.Missing)?.field ?: "unexpected"
                    logger.warning("push_data_message_invalid", mapOf("field" to field))
                    PushArrival.Unusable(field)
                },
            )
}
