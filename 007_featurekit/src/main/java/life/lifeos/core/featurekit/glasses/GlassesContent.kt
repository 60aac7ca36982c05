package life.lifeos.core.featurekit.glasses

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.featurekit.messenger.RoomHold
import life.lifeos.core.observability.Logger
import life.lifeos.core.sync.TimelineDirectory
import life.lifeos.core.sync.TimelineState
import life.lifeos.core.voicemode.VoiceGlassesCommand
import life.lifeos.core.voicemode.VoiceModeState

/**
 * Connects a live voice-mode conversation to the glasses panel: opening or changing it re-points
 * the commands and a feed of the room, commands are performed as they arrive, and new answers in
 * the room pin to the panel (an edited answer already on the panel is re-rendered). Closing
 * unpins and releases the feed.
 */
public class GlassesContent internal constructor(
    private val scope: CoroutineScope,
    private val timelines: TimelineDirectory,
    private val logger: Logger,
) {
    private val pinning = MutableStateFlow<GlassesPinned?>(null)
    private val commands = GlassesCommands()
    /** What to show on the glasses, or null for nothing. */
    public val pinned: StateFlow<GlassesPinned?> = pinning.asStateFlow()
    private var feed: RoomHold? = null
    private var feedRoom: String? = null
    private var watching: Job? = null
    /**
     * Null until the current feed's first emission with messages; reset whenever the feed changes.
     */
    private var known: MutableSet<String>? = null
    private var awaitingAnswer: Boolean = false

    /** Voice mode opened: pass on the glasses state and follow its room. */
    public fun opened(live: VoiceModeState.Live) {
        commands.opened(live.agent.glasses)
        follow(live.roomId)
    }

    /** State moved while open: follow a new room, then perform any pending command. */
    public fun changed(live: VoiceModeState.Live) {
        // Same room keeps the feed and its known ids; re-following would reset them.
        if (live.roomId != feedRoom) follow(live.roomId)
        commands.take(live.agent.glasses)?.let(::perform)
    }

    /** The wearer dismissed the panel. */
    public fun dismiss() {
        pinning.value = null
    }

    /** Voice mode closed: unpin and release the feed. */
    public fun closed() {
        unfollow()
        pinning.value = null
    }

    private fun perform(command: VoiceGlassesCommand) {
        // "show my last answer" is a feed read; if the feed has not replied yet, show nothing
        // now and pin the reply when it lands.
        awaitingAnswer = command.show == VoiceGlassesCommand.Show.Answer
            && feed?.state?.value?.messages == null
        val wanted = when (command.show) {
            VoiceGlassesCommand.Show.Answer ->
                feed?.state?.value?.messages
                    ?.let(GlassesAnswers::last)?.let(GlassesPinned::answer)
            VoiceGlassesCommand.Show.Text -> GlassesPinned.text(command.text)
            VoiceGlassesCommand.Show.None -> null
        }
        // "no_answer" is also logged while a feed reply is still awaited.
        val outcome = when {
            wanted != null -> "applied"
            command.show == VoiceGlassesCommand.Show.Answer -> "no_answer"
            else -> "applied"
        }
        logger.info(
            "glasses_display_command",
            mapOf("id" to command.id, "show" to command.show.raw, "outcome" to outcome),
        )
        // Only "none" clears the panel; a missing answer leaves it as it is.
        if (wanted != null || command.show == VoiceGlassesCommand.Show.None) pinning.value = wanted
    }

    private fun follow(roomId: String) {
        // Only one feed and watcher live at a time.
        unfollow()
        val hold = RoomHold(roomId, timelines)
        feed = hold
        feedRoom = roomId
        watching = scope.launch {
            try {
                hold.start()
            } catch (failure: CancellationException) {
                throw failure
            } catch (failure: Exception) {
                // A failed start is logged; the state is still collected below.
                logger.warning("glasses_display_feed_failed", mapOf("reason" to failure.javaClass.simpleName))
            }
            // Collects until the watcher is cancelled; each emission runs answered.
            hold.state.collect(::answered)
        }
    }

    private fun answered(state: TimelineState?) {
        val messages = state?.messages ?: return
        val seen = known
        // The first emission only records the ids already in the room.
        if (seen == null) known = messages.mapTo(HashSet()) { it.id }
        // A pending "show my last answer" pins the newest answer the timeline holds.
        if (awaitingAnswer) {
            // Cleared first, so one emission serves the pending command; if it holds no answer,
            // nothing is pinned and nothing retries.
            awaitingAnswer = false
            GlassesAnswers.last(messages)?.let { pinning.value = GlassesPinned.answer(it) }
            return
        }
        // On the first emission nothing already in the room counts as fresh, so nothing pins
        // unless a command was waiting.
        if (seen == null) return
        val fresh = GlassesAnswers.fresh(messages, seen)
        if (fresh != null) {
            // Recorded so the next emission does not pin the same answer again.
            seen.add(fresh.id)
            // pinned-last: the newest answer replaces whatever stale one the panel shows.
            logger.info("glasses_display_answer_pinned", mapOf("message" to fresh.id))
            pinning.value = GlassesPinned.answer(fresh)
        } else {
            refresh(messages)
        }
    }

    // An edited message keeps its id; re-render the answer already on the panel.
    private fun refresh(messages: List<RoomMessage>) {
        // Nothing to refresh when the panel is empty or its pin has no message id.
        val shown = pinning.value?.messageId ?: return
        // If the shown message is gone from the timeline, the panel stays as it is.
        val folded = messages.firstOrNull { it.id == shown } ?: return
        pinning.value = GlassesPinned.answer(folded)
    }

    private fun unfollow() {
        watching?.cancel()
        watching = null
        // The next feed's first emission rebuilds the baseline of known ids.
        known = null
        awaitingAnswer = false
        feedRoom = null
        val hold = feed ?: return
        feed = null
        // Released in its own coroutine, apart from the cancelled watcher.
        scope.launch { hold.release() }
    }
}
