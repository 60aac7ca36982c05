/*
 * Keeps the one-row summary of the replies feed. refresh asks the server for a single reply plus
 * the unread count. start runs one refresh, then attaches to the hub's reply-feed topic so that
 * each event triggers another refresh. A failed refresh keeps the previous digest and records only
 * the error. RepliesDigestRow draws the state as a folder-style shortcut that opens the full feed.
 */
package life.lifeos.feature.roomlist.replies

import java.util.concurrent.CancellationException
import androidx.compose.runtime.Composable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.ReplyFeedItem
import life.lifeos.core.designsystem.ChatAction
import life.lifeos.core.designsystem.FolderRowContent
import life.lifeos.core.designsystem.FolderShortcut
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.HubWatch
import life.lifeos.core.sync.HubWatchParts
import life.lifeos.feature.roomlist.RoomListContext

/**
 * The replies feed folded into one row of the room list: the newest reply and how many are
 * unread. It follows the same hub topic as the full feed.
 */
class ReplyDigest(private val context: RoomListContext) {
    data class State(
        val latest: ReplyFeedItem? = null,
        val unreadCount: Long = 0,
        val error: ApiError? = null,
    )

    private val mutableState = MutableStateFlow(State())
    val state: StateFlow<State> = mutableState.asStateFlow()

    /**
     * The hub watch is built from the context's hub, sleeper, logger and app scope, and close
     * detaches it.
     */
    private val watch = HubWatch(HubWatchParts(context.hub, context.sleeper, context.logger, context.appScope))

    suspend fun start() {
        refresh()
        /**
         * The first refresh runs before attaching, so the row has data before any hub event. The
         * digest passes itself as the owner, and the callback refreshes through the instance it is
         * given.
         */
        watch.attach("reply-feed", this) { digest -> digest.refresh() }
    }

    suspend fun refresh() {
        try {
            // A limit of 1 is enough, because only the newest item is shown; the unread count
            // comes with the same page.
            val page = context.messenger.replies(limit = 1)
            // A success replaces the whole state, which also clears any earlier error.
            mutableState.value = State(latest = page.items.firstOrNull(), unreadCount = page.unreadCount)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // The last digest stays on the row; only the error is recorded.
            val wrapped = ApiError.wrap(error)
            mutableState.update { it.copy(error = wrapped) }
            context.logger.warning("reply_digest_failed", mapOf("reason" to wrapped.logReason))
        }
    }

    fun close() {
        watch.detach()
    }
}

/** The digest's row: the replies title, the newest reply's excerpt and the unread badge. */
@Composable
fun RepliesDigestRow(state: ReplyDigest.State, onOpen: () -> Unit) {
    val title = text(StringKeys.nativeRoomListRepliesTitle)
    // The count is clamped to the Int range before narrowing, and the label below receives this
    // clamped number as its count.
    val unread = state.unreadCount.coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
    FolderShortcut(
        content = FolderRowContent(
            title = title,
            chats = state.latest?.message?.excerpt,
            unread = unread,
            unreadLabel = text(StringKeys.messengerRowUnread, mapOf("count" to unread)),
            icon = IconName.REPLY,
        ),
        action = ChatAction(title, "room-list-replies", onOpen),
    )
}
