package life.lifeos.core.featurekit.voicemode

import kotlinx.coroutines.flow.StateFlow
import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.contracts.VoiceModeCallCards
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.messenger.RoomHold
import life.lifeos.core.observability.Logger
import life.lifeos.core.sync.TimelineState
import life.lifeos.core.voicemode.key

/**
 * Holds the room of one message, so the Mini can render the artifacts its call cards point at.
 */
class VoiceCallCardsHold(
    private val messageId: String,
    private val hold: RoomHold,
    private val logger: Logger,
) {
    // The artifact as first seen, by artifact id.
    private val firstSeen = HashMap<String, RoomArtifact>()

    /** The live room state. */
    val state: StateFlow<TimelineState?> get() = hold.state

    /** Holds the room; refreshes the timeline once if the message is missing, and logs when it still is. */
    suspend fun start() {
        hold.start()
        // The timeline is refreshed once, only when the message is missing. A second miss is
        // logged, not thrown.
        if (message(hold.state.value) != null) return
        hold.timeline.refresh()
        if (message(hold.state.value) == null) {
            logger.warning("voice_mode_call_cards_unavailable", mapOf("message" to messageId))
        }
    }

    suspend fun release() {
        hold.release()
    }

    /** The cards that render, in the cards' order, dropping any whose artifact the message does not carry. */
    fun shown(cards: VoiceModeCallCards, state: TimelineState?): List<VoiceCallCardShown> {
        // A missing message gives no artifacts, so no cards. If two artifacts share an id, the
        // later one wins.
        val artifacts = message(state)?.artifacts.orEmpty().associateBy { it.id }
        return cards.cards.mapNotNull { card ->
            artifacts[card.artifactId]?.let { VoiceCallCardShown(cards.key(card), it) }
        }
    }

    /**
     * The keys of cards whose artifact hash or version differs from the one first seen.
     */
    fun acted(shown: List<VoiceCallCardShown>): List<String> = shown.filter { card ->
        val first = firstSeen.getOrPut(card.artifact.id) { card.artifact }
        // The check is against the first sighting, not the previous one, and entries are never
        // evicted. A card stays acted until both hash and version return to their first values.
        first.sha256 != card.artifact.sha256 || first.version != card.artifact.version
    }.map { it.key }

    private fun message(state: TimelineState?): RoomMessage? =
        state?.messages?.firstOrNull { it.id == messageId }

    companion object {
        fun of(cards: VoiceModeCallCards, services: AppServices): VoiceCallCardsHold =
            VoiceCallCardsHold(cards.messageId, RoomHold(cards.roomId, services.timelines), services.logger.child("voice"))
    }
}
