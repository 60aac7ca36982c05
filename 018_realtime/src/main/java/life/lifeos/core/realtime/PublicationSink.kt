/*
 * Receives raw realtime payloads, routes them through PublicationRouter, and dispatches each
 * result. Hints refresh a SyncHub topic. Call signals go to one broadcast. Telegram call state
 * updates and signal events share a second broadcast. Ignored publications are only logged with
 * their reason.
 */
package life.lifeos.core.realtime

import life.lifeos.core.contracts.CallSignal
import life.lifeos.core.contracts.RealtimeHint
import life.lifeos.core.contracts.RealtimeHintKind
import life.lifeos.core.contracts.RealtimeHintReason
import life.lifeos.core.observability.Logger
import life.lifeos.core.streams.Broadcast
import life.lifeos.core.sync.SyncHub

class PublicationSink(
    private val hub: SyncHub,
    private val logger: Logger,
    val callSignals: Broadcast<CallSignal> = Broadcast(
        // The log names which call-signal kind was dropped.
        onDropped = { signal -> logger.warning("call_signal_dropped", mapOf("kind" to signal.kindName())) },
    ),
) {
    // Both Telegram call publication types are wrapped in TelegramCallEvent so subscribers get
    // them in one stream. The drop log names the event class, or an empty string.
    val telegramCalls = Broadcast<TelegramCallEvent>(
        onDropped = { event -> logger.warning("telegram_call_event_dropped", mapOf("kind" to (event::class.simpleName ?: ""))) },
    )

    suspend fun deliver(payload: ByteArray) {
        when (val publication = PublicationRouter.route(payload)) {
            is RealtimePublication.Hint -> invalidate(publication.hint)
            is RealtimePublication.CallSignal -> callSignals.yield(publication.signal)
            is RealtimePublication.TelegramCall -> telegramCalls.yield(TelegramCallEvent.State(publication.update))
            is RealtimePublication.TelegramCallSignal -> telegramCalls.yield(TelegramCallEvent.Signal(publication.event))
            is RealtimePublication.Ignored -> logger.warning("realtime_publication_ignored", mapOf("reason" to publication.reason))
        }
    }

    private suspend fun invalidate(hint: RealtimeHint) {
        // A hint without a topic is logged and dropped, and the hub is not touched.
        val topic = hint.kind.topic ?: run {
            logger.warning("realtime_publication_ignored", mapOf("reason" to "no_topic:${hint.kind.raw}"))
            return
        }
        // A room is marked replaced only for a MessengerChanged hint with reason Replaced and a
        // non-null roomId. The mark is applied before the topic hint.
        val replaced = hint.roomId?.takeIf {
            hint.kind == RealtimeHintKind.MessengerChanged && hint.reason == RealtimeHintReason.Replaced
        }
        if (replaced != null) {
            hub.markReplaced(replaced)
        }
        hub.hint(topic)
    }
}
