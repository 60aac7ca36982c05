/*
 * Holds a cursor-paginated feed's state in a StateFlow and fills it from a MediaFeedSource. show
 * loads once, reload fetches the first page, and loadMore appends the page at the stored cursor.
 * Every read is tagged with the generation counter, which only reload bumps. Failures pass through
 * the reporter: reported cancellations leave the state untouched, and other failures land in the
 * phase, refreshFailure or moreFailure.
 */
package life.lifeos.feature.administration.media

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import life.lifeos.core.network.ApiError
import life.lifeos.feature.administration.rules.CursorFeed
import life.lifeos.feature.administration.support.AdministrationReporter
import life.lifeos.feature.administration.support.Attempt
import life.lifeos.feature.administration.support.LoadPhase
import life.lifeos.feature.administration.support.value

// A cursor-paginated feed. Results of a read that a later reload has superseded are dropped.
class MediaFeedModel<Item>(
    private val source: MediaFeedSource<Item>,
    private val reporter: AdministrationReporter,
) {
    /**
     * phase carries the platformWide flag of the latest first page. refreshFailure is set only
     * when a reload fails after some earlier success.
     */
    data class State<Item>(
        val phase: LoadPhase<Boolean>,
        val feed: CursorFeed<Item>,
        val loadingMore: Boolean = false,
        val moreFailure: ApiError? = null,
        val refreshFailure: ApiError? = null,
    )

    private val mutableState = MutableStateFlow(
        State<Item>(phase = LoadPhase.Loading, feed = CursorFeed(source.key)),
    )

    /**
     * loadMore reads but never bumps this, so a reload invalidates an in-flight loadMore, while a
     * loadMore never invalidates a reload.
     */
    private var generation = 0
    val state: StateFlow<State<Item>> = mutableState.asStateFlow()

    suspend fun show() {
        // Reloads only while the phase has no value, so repeated show calls after a successful
        // load do nothing.
        if (state.value.phase.value == null) reload()
    }

    suspend fun reload() {
        generation += 1
        val current = generation
        // Resets to Loading only before any success; a refresh keeps the loaded phase and feed
        // visible while it runs.
        if (state.value.phase.value == null) mutableState.update { it.copy(phase = LoadPhase.Loading) }

        // Cancellation propagates; any other failure becomes a refusal.
        val attempt = try {
            Attempt.Done(source.read(null))
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (error: Exception) {
            Attempt.Refused(ApiError.wrap(error))
        }
        // Example: reload A takes generation 1, then reload B takes 2; when A finishes, 1 != 2, so
        // its page is dropped.
        if (current != generation) return

        when (attempt) {
            is Attempt.Done -> mutableState.update {
                it.copy(
                    phase = LoadPhase.Loaded(attempt.value.platformWide),
                    feed = it.feed.first(attempt.value.items, attempt.value.next),
                    moreFailure = null,
                    refreshFailure = null,
                )
            }
            is Attempt.Refused -> {
                val failure = reporter.failed(event = source.event, failure = attempt.failure)
                // Returns without touching the state.
                if (failure.isCancellation) return
                mutableState.update {
                    // Failing before any success becomes the Failed phase; failing after one keeps
                    // the data and records refreshFailure.
                    if (it.phase.value == null) it.copy(phase = LoadPhase.Failed(failure))
                    else it.copy(refreshFailure = failure)
                }
            }
        }
    }

    suspend fun loadMore() {
        // With no next cursor there is nothing more to load.
        val cursor = state.value.feed.nextCursor ?: return
        // Skips the call while another loadMore is running.
        if (state.value.loadingMore) return

        // Captured rather than bumped, so only a later reload can make this page stale.
        val issued = generation
        mutableState.update { it.copy(loadingMore = true, moreFailure = null) }
        try {
            // Cancellation propagates; any other failure becomes a refusal.
            val attempt = try {
                Attempt.Done(source.read(cursor))
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (error: Exception) {
                Attempt.Refused(ApiError.wrap(error))
            }
            if (issued != generation) return

            when (attempt) {
                is Attempt.Done -> mutableState.update {
                    it.copy(feed = it.feed.appending(attempt.value.items, attempt.value.next))
                }
                is Attempt.Refused -> {
                    val failure = reporter.failed(
                        event = source.event,
                        failure = attempt.failure,
                        fields = mapOf("cursor" to cursor),
                    )
                    if (failure.isCancellation) return
                    // Keeps the items already loaded.
                    mutableState.update { it.copy(moreFailure = failure) }
                }
            }
        } finally {
            // Runs on every exit path, including the stale and cancellation returns, so
            // loadingMore never stays true.
            mutableState.update { it.copy(loadingMore = false) }
        }
    }
}
