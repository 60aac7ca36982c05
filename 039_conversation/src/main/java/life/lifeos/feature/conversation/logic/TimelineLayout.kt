package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.contracts.RoomMessageAuthorKind
import life.lifeos.core.designsystem.components.chat.SeriesPosition
import life.lifeos.core.sync.OutgoingMessage

/**
 * Pure layout of the conversation timeline: the transport's facts in, the presented items out.
 */
object TimelineLayout {

    /**
     * Output order: message envelopes with day headers, then detached turns, then unechoed sends.
     * The input lists are only read.
     */
    fun items(
        input: TimelineInput,
        dayOf: (String) -> String,
    ): List<TimelineItem> {
        // Messages still waiting are kept out of the flow.
        val held = input.waiting.toSet()
        // Placement, ordering and spoken ids all use this filtered list, so waiting messages take
        // no part in them.
        val flowing = input.messages.filter { it.id !in held }
        val placed = ExecutionPlacement(flowing, input.executions, input.currentExecutionId)
        // Sorted by start time, so the latest turn for a message wins.
        val queue = input.executions.sortedBy { it.startedAt }.associateBy { it.messageId }
        // Hidden messages stay in this order and are dropped only from visible, so what is
        // attached to them still renders.
        val ordered = TurnOrder.of(flowing, queue)
        val visible = ordered.map { entry -> entry.message }.filterNot(VoiceModeFeed::hidden)
        // Day keys are computed once per timestamp.
        val days = HashMap<String, String>(visible.size)
        val day: (String) -> String = { createdAt -> days.getOrPut(createdAt) { dayOf(createdAt) } }
        // With no author labels the series map stays empty, so every message gets a null position.
        val series = if (input.authors == AuthorLabels.None) {
            emptyMap()
        } else {
            seriesOf(visible, day)
        }
        val shown = placed.byMessage.values.mapTo(HashSet()) { execution -> execution.id }
        val spoken = VoiceModeFeed.spokenIds(flowing)
        // Keys span placed and detached turns alike.
        val keys = ContinuityKeys(shown + placed.detached.map { execution -> execution.id })
        return buildList {
            var lastDay: String? = null
            val dated = HashSet<String>()
            ordered.forEach { (message, execution) ->
                val envelope = buildList {
                    if (!VoiceModeFeed.hidden(message)) {
                        add(continued(item(message, series[message.id], input.authors), keys))
                        if (SteerNote.sentToTurn(message)) add(TimelineItem.SentToTurn(message.id))
                    }
                    placed.requests[message.id]?.let { request -> add(TimelineItem.InputRequest(request)) }
                    if (execution != null && execution.id in shown) {
                        add(TimelineItem.Execution(VoiceModeFeed.quietTurn(execution, spoken), QueueHead.leads(execution, input.executions)))
                    }
                    placed.stoppedAnswers[message.id]?.let { stopped ->
                        add(TimelineItem.StoppedAnswer(stopped))
                    }
                }
                // A hidden message with nothing attached yields no items and no day header, and
                // leaves lastDay unchanged.
                if (envelope.isEmpty()) return@forEach
                val messageDay = day(message.createdAt)
                if (messageDay != lastDay) {
                    // The day label is only carried the first time a day appears.
                    add(TimelineItem.Day(message.id, message.createdAt, messageDay.takeIf(dated::add)))
                    lastDay = messageDay
                }
                addAll(envelope)
            }
            // Turns not placed under any message go after the flow, each preceded by its input
            // request when one is still open in history.
            for (execution in placed.detached) {
                ExecutionInput.inHistory(execution, false)?.let { request ->
                    add(TimelineItem.InputRequest(execution.copy(inputRequest = request)))
                }
                add(TimelineItem.Execution(execution, QueueHead.leads(execution, input.executions)))
            }
            // Sends the transport has not echoed back yet go at the bottom.
            addAll(undelivered(input).map(TimelineItem::Pending))
        }
    }

    /** Gives a message the continuity key it claims, if there is one. */
    private fun continued(item: TimelineItem, keys: ContinuityKeys): TimelineItem = when (item) {
        is TimelineItem.Message -> keys.claim(item.placement.message)?.let { key -> item.copy(continuity = key) } ?: item
        else -> item
    }

    /** Series position of each message, keyed by message id. */
    private fun seriesOf(
        messages: List<RoomMessage>,
        day: (String) -> String,
    ): Map<String, SeriesPosition?> =
        messages.zip(MessageSeries.positions(messages) { message -> day(message.createdAt) })
            .associate { (message, position) -> message.id to position }

    /** Pending sends the transport has not delivered, matched by request id. */
    private fun undelivered(input: TimelineInput): List<OutgoingMessage> {
        if (input.pending.isEmpty()) return input.pending
        // This checks all messages, waiting ones included, so a held echo still removes its
        // pending send.
        val arrived = input.messages.mapNotNullTo(HashSet()) { message -> message.clientRequestId }
        return input.pending.filter { message -> message.id !in arrived }
    }

    /** A service line for service events, continuations and system messages; otherwise a message. */
    internal fun item(
        message: RoomMessage,
        series: SeriesPosition?,
        authors: AuthorLabels,
    ): TimelineItem {
        // A deleted message never becomes a service line, whatever it carries.
        val serviceLine = message.deletedAt == null && (
            message.serviceEvent != null ||
                message.continuation != null ||
                message.author.kind == RoomMessageAuthorKind.System
            )
        if (serviceLine) return TimelineItem.Service(message)
        // The author is named only for others' messages, at the start of a series.
        val named = authors.labels(message.author) &&
            !message.author.isSelf &&
            (series == null || series.opens)
        return TimelineItem.Message(
            MessagePlacement.of(message, series, named, authors == AuthorLabels.Everyone),
        )
    }
}
