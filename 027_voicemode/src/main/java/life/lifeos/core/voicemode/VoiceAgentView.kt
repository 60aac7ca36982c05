/*
 * Builds a typed snapshot of an agent's projected state from a flat map of string attributes. The
 * companion's `of` reads each key on its own, decoding JSON-backed groups through one shared
 * helper that turns blank or undecodable text into null. A bad or missing attribute therefore
 * clears only its own field and never fails the whole view.
 */
package life.lifeos.core.voicemode

import kotlinx.serialization.SerializationException
import life.lifeos.core.contracts.VoiceModeAwaitedInput
import life.lifeos.core.contracts.VoiceModeCallCards
import life.lifeos.core.contracts.VoiceModeConfirmation
import life.lifeos.core.contracts.VoiceModeNotice
import life.lifeos.core.contracts.VoiceModePick
import life.lifeos.core.contracts.VoiceModeStage
import life.lifeos.core.contracts.contractJson

/**
 * What the attached agent has projected, parsed off its room attributes: the mirrored contract groups
 * decoded back from their JSON strings, the small scalars raw.
 */
data class VoiceAgentView(
    val stage: VoiceModeStage = VoiceModeStage.Connecting,
    val awaited: VoiceModeAwaitedInput? = null,
    val notice: VoiceModeNotice? = null,
    val vision: Boolean? = null,
    val confirmation: VoiceModeConfirmation? = null,
    val room: String? = null,
    val cards: VoiceModeCallCards? = null,
    val cardsUnreadable: Boolean = false,
    val pick: VoiceModePick? = null,
    val pickUnreadable: Boolean = false,
    val glasses: VoiceGlassesCommand? = null,
) {
    internal companion object {
        /**
         * With no stage attribute, or one that `VoiceModeStage.of` rejects or reads as Unknown,
         * the stage falls back to Listening. The constructor default is Connecting, so an attached
         * agent never reads as connecting unless it says so.
         */
        fun of(attributes: Map<String, String>): VoiceAgentView {
            // Cards and pick are read once up front because each read fills two fields: the
            // decoded value and its unreadable flag.
            val cards = VoiceCallCardsRead.of(attributes["lifeos.voice.cards"])
            val pick = VoicePickRead.of(attributes["lifeos.voice.pick"])
            // Vision is three-valued: "1" is true, "0" is false, and anything else, including
            // absence, is null.
            return VoiceAgentView(
                stage =
                    attributes["lifeos.voice.stage"]?.let { VoiceModeStage.of(it)?.known() }
                        ?: VoiceModeStage.Listening,
                awaited = attributes["lifeos.voice.awaited_input"]?.let(::awaitedOf),
                notice = attributes["lifeos.voice.notice"]?.let(::noticeOf),
                vision =
                    when (attributes["lifeos.voice.vision"]) {
                        "1" -> true
                        "0" -> false
                        else -> null
                    },
                confirmation = attributes["lifeos.voice.confirmation"]?.let(::confirmationOf),
                room = attributes["lifeos.voice.room"]?.ifBlank { null },
                cards = cards.cards,
                cardsUnreadable = cards.unreadable,
                pick = pick.pick,
                pickUnreadable = pick.unreadable,
                glasses = VoiceGlassesCommand.of(attributes["lifeos.voice.glasses"]),
            )
        }

        // A stage this build does not know reads as listening.
        private fun VoiceModeStage.known() =
            if (this is VoiceModeStage.Unknown) VoiceModeStage.Listening else this

        /**
         * Blank or malformed JSON yields null, so the awaited input and the notice simply
         * disappear rather than raising an error.
         */
        private fun awaitedOf(raw: String) =
            decode(raw) { contractJson.decodeFromString(VoiceModeAwaitedInput.serializer(), it) }

        private fun noticeOf(raw: String) =
            decode(raw) { contractJson.decodeFromString(VoiceModeNotice.serializer(), it) }

        // A decoded confirmation without an id or intent is dropped like one that could not be decoded.
        private fun confirmationOf(raw: String): VoiceModeConfirmation? =
            decode(raw) { contractJson.decodeFromString(VoiceModeConfirmation.serializer(), it) }
                ?.takeIf { it.id.isNotBlank() && it.intent.isNotBlank() }

        /**
         * Blank input returns null without calling `read`. Only serialization and illegal-argument
         * failures become null; any other exception from `read` propagates to the caller of `of`.
         */
        private fun <T : Any> decode(
            raw: String,
            read: (String) -> T,
        ): T? =
            raw.takeIf(String::isNotBlank)?.let {
                try {
                    read(it)
                } catch (e: SerializationException) {
                    null
                } catch (e: IllegalArgumentException) {
                    null
                }
            }
    }
}
