package life.lifeos.core.push.envelope

import java.nio.ByteBuffer
import java.nio.charset.CharacterCodingException
import java.nio.charset.CodingErrorAction
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import life.lifeos.core.contracts.PushDecryptedPayload
import life.lifeos.core.contracts.PushDecryptedPayloadSilent
import life.lifeos.core.contracts.PushDecryptedSignal
import life.lifeos.core.contracts.contractJson

/**
 * Reads the decrypted payload's bytes into typed contracts.
 *
 * Any failure, whether in UTF-8 decoding, JSON parsing, or the field rules
 * below, raises a [PushDecryptRefusal] at [PushDecryptStage.Payload].
 */
internal object PushPayloadReader {
    /**
     * Full match only: 1 to 128 ASCII letters, digits, '_' or '-'. An empty room id, or one with a
     * dot or slash, is refused.
     */
    private val routeId = Regex("[A-Za-z0-9_-]{1,128}")
    private val flags = setOf(
        PushDecryptedPayloadSilent.V0,
        PushDecryptedPayloadSilent.V1,
    )

    /**
     * Decodes the full payload. Every field the client reads is required and
     * must pass [complete].
     */
    fun read(content: ByteArray): PushDecryptedPayload {
        val payload = decode(content, PushDecryptedPayload.serializer())
        if (!complete(payload)) throw refusal()
        return payload
    }

    /** Same contract as [read], for the narrower signal payload. */
    fun readSignal(content: ByteArray): PushDecryptedSignal {
        val signal = decode(content, PushDecryptedSignal.serializer())
        // The signal gets a narrower check than [read]. Only kind, account id and call id must be
        // non-empty, plus a well-formed room id. There is no silent-flag, title or body rule here.
        val filled = listOf(signal.kind, signal.accountId, signal.callId).all { it.isNotEmpty() }
        if (!filled || !routeId.matches(signal.roomId)) throw refusal()
        return signal
    }

    // Every decoding failure is discarded and replaced by the one refusal.
    private fun <T> decode(content: ByteArray, serializer: KSerializer<T>): T {
        // Strict decoding runs first, so invalid bytes are refused outright and never reach the
        // parser as replacement characters.
        val text = utf8(content) ?: throw refusal()
        return try {
            contractJson.decodeFromJsonElement(serializer, contractJson.parseToJsonElement(text))
        } catch (e: SerializationException) {
            // Wrong JSON type for a field, a missing field, or an unknown
            // enum value.
            throw refusal()
        } catch (e: IllegalArgumentException) {
            // SerializationException is itself an IllegalArgumentException, so this branch only
            // takes the other ones raised while decoding.
            throw refusal()
        }
    }

    // On top of decoding: a well-formed route id, a non-empty reason, a known
    // silent flag, and non-empty title, body and collapse id.
    private fun complete(payload: PushDecryptedPayload): Boolean =
        routeId.matches(payload.roomId) &&
            payload.reason.raw.isNotEmpty() &&
            payload.silent in flags &&
            listOf(payload.title, payload.body, payload.collapseId).all { it.isNotEmpty() }

    // Strict UTF-8: malformed or unmappable input yields null instead of
    // replacement characters.
    private fun utf8(bytes: ByteArray): String? {
        return try {
            // A fresh decoder is made on every call because a CharsetDecoder keeps state and this
            // object is shared.
            Charsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT)
                .decode(ByteBuffer.wrap(bytes))
                .toString()
        } catch (e: CharacterCodingException) {
            null
        }
    }

    private fun refusal() = PushDecryptRefusal(PushDecryptStage.Payload)
}
