/*
 * Keeps a state flow of the Telegram account status and folder list. start attaches a hub watch
 * that calls refresh on hints, then fills the state from the disk cache, then fetches fresh data.
 * refresh runs under a mutex, publishes status and folders and writes them to disk with the stored
 * mark. API errors keep the last values and add a failure. stop counts down start calls and
 * detaches the watch once none remain.
 */
package life.lifeos.core.telegram

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import life.lifeos.core.contracts.TelegramAccountState
import life.lifeos.core.contracts.TelegramAccountStatus
import life.lifeos.core.network.ApiError
import life.lifeos.core.observability.Logger
import life.lifeos.core.sync.HubWatch
import life.lifeos.core.sync.HubWatchParts

/**
 * Telegram account status and folder overview, restored from disk and refreshed from the API.
 */
class TelegramOverviewFeed(
    private val api: TelegramAccountApi,
    hints: HubWatchParts,
    private val disk: TelegramStore,
    private val noticed: suspend (TelegramAccountStatus, Long?) -> Unit,
) {
    private val logger: Logger = hints.logger
    private val watch = HubWatch(hints, Telegram.topics)
    private val reading = Mutex()
    private val mutable = MutableStateFlow(TelegramOverview())
    val state: StateFlow<TelegramOverview> = mutable.asStateFlow()
    private val watchers = AtomicInteger()

    suspend fun start() {
        watchers.incrementAndGet()
        watch.attach("telegram-overview", this) { feed -> feed.refresh() }
        restore()
        refresh()
    }

    private suspend fun restore() {
        // Skips the disk read when a status is already showing.
        if (mutable.value.status != null) return
        val cached = disk.overview()?.value ?: return
        // Keep anything a refresh already loaded in the meantime.
        mutable.update { local ->
            if (local.status == null) TelegramOverview(cached.status, cached.folders) else local
        }
    }

    fun stop() {
        // Two stops after one start would reach -1, so the count is reset to 0 and a later start
        // counts from 1 again.
        if (watchers.decrementAndGet() <= 0) {
            watchers.set(0)
            watch.detach()
        }
    }

    suspend fun refresh() {
        reading.withLock {
            try {
                // The mark is read before the API call and handed unchanged to noticed and
                // keepOverview.
                val mark = disk.since()
                val status = api.status()
                noticed(status, mark?.stamp)
                // Folders are fetched only when the account is connected; any other state stores
                // an empty list.
                val folders =
                    if (status.state == TelegramAccountState.Connected) api.folders().folders else emptyList()
                mutable.value = TelegramOverview(status, folders)
                disk.keepOverview(status, folders, mark)
            } catch (failure: ApiError) {
                logger.warning(
                    "telegram_overview_failed",
                    mapOf("reason" to failure.logReason),
                )
                // The previous status and folders stay visible; only the failure field changes.
                mutable.update { current -> current.copy(failure = TelegramReadFailure(failure)) }
            }
        }
    }

    fun forget() {
        // Clears the in-memory state only; the disk cache and the watch are left as they are.
        mutable.value = TelegramOverview()
    }
}
