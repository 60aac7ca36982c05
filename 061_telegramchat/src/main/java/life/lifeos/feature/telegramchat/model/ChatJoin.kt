package life.lifeos.feature.telegramchat.model

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

import life.lifeos.core.contracts.TelegramChatProfile
import life.lifeos.core.contracts.TelegramCommandStatus
import life.lifeos.core.featurekit.telegram.WriteNotice
import life.lifeos.core.featurekit.telegram.commandNotice
import life.lifeos.core.strings.Localizer
import life.lifeos.core.telegram.TelegramMessageFeedState
import life.lifeos.core.telegram.TelegramWrite
import life.lifeos.feature.telegramchat.logic.JoinOffer

/** The join step of the chat header: whether joining the open dialog is
 *  offered, and sending the join. */
class ChatJoin internal constructor(
    private val source: JoinSource,
    private val joined: suspend () -> Unit,
    private val localizer: Localizer,
    private val scope: CoroutineScope,
) {
    private val mutable = MutableStateFlow(JoinState())

    /** Whether joining is offered for the open dialog, and whether a join is running. */
    internal val state = mutable.asStateFlow()

    private val mutableNotice = MutableStateFlow<WriteNotice?>(null)

    /** What a failed join says, for the header to show. */
    val notice = mutableNotice.asStateFlow()

    private var job: Job? = null

    /** Wait for the first dialog that asks to be joined, then load its
     *  profile and resolve whether the join is offered. */
    fun follow(feed: Flow<TelegramMessageFeedState>) {
        // Only one follow runs at a time, so an older feed cannot overwrite the offer.
        job?.cancel()
        job = scope.launch {
            feed.first { JoinOffer.asks(it.dialog) }
            val profile = ((source.profile() ?: TelegramWrite.Unanswered(null)) as? TelegramWrite.Accepted<TelegramCommandStatus>)?.value
            // A profile that was not accepted, or whose result is not a chat profile, leaves the
            // state as it was.
            val result = profile?.result as? TelegramChatProfile ?: return@launch
            mutable.value = JoinState(offered = JoinOffer.offered(result))
        }
    }

    /** Stop following. */
    fun stop() {
        job?.cancel()
        job = null
    }

    /** Send the join. On success the joined callback runs and the offer is
     *  withdrawn; a failure keeps the offer and shows why. */
    fun join() {
        val current = mutable.value
        // Guards against a second tap and against joining when no offer is shown; busy is set on
        // the next line before launching, so repeat calls return here.
        if (!current.offered || current.busy) return
        mutable.value = current.copy(busy = true)
        // Clears an earlier failure so it does not show during the retry.
        mutableNotice.value = null
        scope.launch {
            val failure = localizer.commandNotice(source.join() ?: TelegramWrite.Unanswered(null))
            if (failure == null) joined()
            // A fresh state clears busy either way; the offer stays only when the join failed, so
            // the user can retry.
            mutable.value = JoinState(offered = failure != null)
            mutableNotice.value = failure
        }
    }

    /** Forget what the header said. */
    fun dismissNotice() {
        mutableNotice.value = null
    }
}
