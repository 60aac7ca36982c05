package life.lifeos.core.telegram

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import life.lifeos.core.network.ApiError
import life.lifeos.core.observability.Logger
import life.lifeos.core.sync.HubWatch
import life.lifeos.core.sync.HubWatchParts

/**
 * One group's own topic list, watched live through the [Telegram.topics] scope.
 */
class TelegramTopicFeed(
    private val dialogs: TelegramDialogsApi,
    val peer: TelegramPeer.Account,
    hints: HubWatchParts,
) {
    private val logger: Logger = hints.logger
    private val watch: HubWatch = HubWatch(hints, Telegram.topics)
    /**
     * Serializes re-reads, so a watch-triggered read and start or retry never overlap, and an
     * older page cannot overwrite a newer one.
     */
    private val reading = Mutex()
    private val mutable = MutableStateFlow(TelegramTopicFeedState())
    val state: StateFlow<TelegramTopicFeedState> = mutable.asStateFlow()

    /**
     * Whether this screen is managing topics; the published state shows
     * hidden topics only when the page also allows managing. Volatile since it may
     * be set from another thread than the one re-reading.
     */
    @Volatile
    var managing: Boolean = false

    suspend fun start() {
        watch.attach("telegram-topics-${peer.key}", this) { topicFeed ->
            topicFeed.reread()
        }
        // Attaching before the first read means a change that arrives during that read still
        // triggers another one.
        reread()
    }

    /** Detaches the live watch. */
    fun stop() {
        watch.detach()
    }

    /** A full re-read of the topic list. */
    suspend fun retry() = reread()

    internal suspend fun reread(): Unit =
        reading.withLock {
            try {
                val page = dialogs.topics(peer)
                // A success replaces the whole state and resets failure to its default; a null
                // permission counts as not allowed.
                mutable.value = TelegramTopicFeedState(
                    dialog = page.dialog,
                    topics = page.topics,
                    loading = page.loading,
                    canCreate = page.canCreateTopics == true,
                    canManage = page.canManageTopics == true,
                    showsHidden = managing && page.canManageTopics == true,
                )
            } catch (error: ApiError) {
                logger.warning(
                    "telegram_topics_failed",
                    mapOf("peer" to peer.key, "reason" to error.logReason),
                )
                // On failure the last topics are kept and only the error is flagged; other
                // exceptions propagate.
                mutable.update { it.copy(failure = TelegramReadFailure(error)) }
            }
        }
}
