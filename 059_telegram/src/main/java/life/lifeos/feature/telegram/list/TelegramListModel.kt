package life.lifeos.feature.telegram.list

import java.time.Instant

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

import life.lifeos.core.contracts.TelegramDialog
import life.lifeos.core.telegram.PresenceHold
import life.lifeos.core.telegram.TelegramAccountClient
import life.lifeos.core.telegram.TelegramActivityWatch
import life.lifeos.core.telegram.TelegramDialogFeed
import life.lifeos.core.telegram.TelegramDialogPlace
import life.lifeos.core.telegram.TelegramPreviewFeed

/**
 * The dialog list screen's model. It holds the dialog feed, the typing/recording activity watch,
 * the row previews and a presence claim; [start] takes them and [stop] releases them.
 */
class TelegramListModel(
    val account: TelegramAccountClient,
    private val scope: CoroutineScope,
    place: TelegramDialogPlace,
) {
    /** The dialog feed the screen lists. */
    val feed: TelegramDialogFeed = account.screenDialogFeed(place)

    /** The live typing/recording caption source the screen watches the visible page against. */
    val activity: TelegramActivityWatch = account.activityWatch(scope)

    /** The row previews, looked up for the rows the screen reports as seen. */
    val previews: TelegramPreviewFeed = account.previews

    /**
     * The current time as seen by the account's mute clock, seeded from the account's clock and
     * updated while the screen is started.
     */
    private val mutableMutesNow = MutableStateFlow(account.now())
    /**
     * Read-only view. Only the tick job writes it, so it keeps the seeded time until start.
     */
    val mutesNow: StateFlow<Instant> = mutableMutesNow.asStateFlow()

    /**
     * Null when nothing is held. stop resets both fields, so a second stop, or one before start,
     * cancels and releases nothing.
     */
    private var presence: PresenceHold.Claim? = null
    private var muteTicks: Job? = null

    /** Starts the mute clock, the feed and the activity watch, then claims presence. */
    suspend fun start() {
        // Restart the mute ticks so only one collector runs at a time.
        muteTicks?.cancel()
        muteTicks = scope.launch {
            // The clock runs in this job's own scope, so cancelling the job ends it. It reads the
            // dialogs from the feed state, falling back to an empty list while the feed has no
            // list yet.
            account.muteClock(this, feed.state.map { it.list?.dialogs.orEmpty() })
                .now.collect { mutableMutesNow.value = it }
        }
        feed.start()
        activity.start()
        presence = account.presence.claim()
    }

    /** Releases everything taken in [start]. */
    fun stop() {
        muteTicks?.cancel()
        muteTicks = null
        feed.stop()
        activity.stop()
        presence?.release()
        presence = null
    }

    /** Opens the feed at [place]. */
    suspend fun open(place: TelegramDialogPlace) {
        feed.open(place)
    }

    /** The scroll reached the bottom: pull the next pages. */
    suspend fun more() {
        feed.more()
    }

    /** Retries loading the feed. */
    suspend fun retry() {
        feed.retry()
    }

    /**
     * The rows in [shown] are on screen: look up their previews and watch activity of the account
     * peers among them (saved messages excluded). Does nothing when either is empty.
     */
    fun seen(rows: List<TelegramDialog>, shown: IntRange) {
        // An empty row list or range returns before any lookup, so neither previews nor the
        // activity watch is called. Indices past the end of rows are dropped by watchedPeers.
        if (rows.isEmpty() || shown.isEmpty()) return
        previews.look(rows, shown)
        activity.watch(watchedPeers(rows, shown))
    }
}
