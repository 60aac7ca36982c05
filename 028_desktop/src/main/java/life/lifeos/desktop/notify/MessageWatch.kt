package life.lifeos.desktop.notify

import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.combine

/**
 * Watches rooms and Telegram chats and presents the notices they produce.
 *
 * The watch is armed at start time, less [CLOCK_TOLERANCE]; that instant is handed to
 * [MessageNotices] together with the source's wording.
 *
 * Every reaction to new candidates flows through [MessageNotices.nextOf], the one rule for both
 * channels, which is given the current [NoticeSource.focus].
 */
internal class MessageWatch(
    private val source: NoticeSource,
    private val presenter: NoticePresenter,
    private val scope: CoroutineScope,
) : NoticeWatch {
    private var job: Job? = null

    @Synchronized
    override fun start() {
        // A second start while the watch runs is ignored; @Synchronized keeps this check and the
        // assignment below atomic against stop.
        if (job != null) return
        val armedAt = source.now().minus(CLOCK_TOLERANCE)
        // Created once per start, so its state carries across emissions and resets only after stop
        // and start.
        val notices = MessageNotices(armedAt, source.wording())
        job =
            scope.launch {
                // Emits nothing until both flows have produced a value; afterwards either one
                // re-runs the rule with the other's latest.
                combine(source.rooms, source.telegram) { rooms, telegram ->
                        RoomCandidates.of(rooms, source.now(), source.wording()) + telegram
                    }
                    .collect { candidates ->
                        val wanted =
                            notices.nextOf(candidates, focus = source.focus(), now = source.now())
                        wanted.forEach(presenter::show)
                    }
            }
    }

    @Synchronized
    override fun stop() {
        job?.cancel()
        // Clearing the job lets a later start launch a fresh watch.
        job = null
    }

    private companion object {
        /** Slack subtracted from the start time when arming the watch. */
        val CLOCK_TOLERANCE: Duration = Duration.ofMinutes(1)
    }
}
