package life.lifeos.core.calls

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Required
import kotlinx.serialization.Serializable
import life.lifeos.core.contracts.contractJson

/**
 * The media-state message exchanged over the call-state channel — who is
 * sharing what.
 *
 * A small versioned JSON blob.
 */
@Serializable
data class CallStateMessage(val mic: Boolean, val camera: Boolean, @Required @EncodeDefault val screen: Boolean = false, @Required @EncodeDefault val v: Int = 1, @Required @EncodeDefault val kind: String = "media") {
    /** The message as UTF-8 JSON bytes. */
    fun encoded(): ByteArray =
        contractJson.encodeToString(serializer(), this).encodeToByteArray()

    companion object {
        /** The channel id the message travels on. */
        const val channelId: Int = 0
        const val channelLabel: String = "call-state"

        /** Inbound payloads larger than this are rejected. */
        const val maxBytes: Int = 1024

        /**
         * Decode one inbound payload. Null for anything malformed or oversized, or a
         * wrong version or kind.
         */
        fun parse(bytes: ByteArray): CallStateMessage? {
            // The size is checked on the raw bytes, so an oversized payload is never decoded into
            // a string.
            if (bytes.size > maxBytes) return null
            val message = try {
                // Serialization failures extend IllegalArgumentException, so this catch covers bad
                // JSON and missing required screen, v or kind fields.
                contractJson.decodeFromString(serializer(), bytes.decodeToString())
            } catch (_: IllegalArgumentException) {
                return null
            }
            // Only version 1 with kind "media" is accepted. Anything else decodes but is dropped.
            return if (message.v == 1 && message.kind == "media") message else null
        }
    }
}
