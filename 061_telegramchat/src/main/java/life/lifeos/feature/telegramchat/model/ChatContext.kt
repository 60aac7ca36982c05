/*
 * Holds the overlay's state as a flow that moves from Live to Loading and then to Ready or Failed
 * while a target message's surrounding messages load, and back to Live on close. open cancels any
 * load still running before it launches a new one, so only the newest target's result is shown.
 * load maps failures to localized text and succeeds only if the returned messages include the
 * target.
 */
package life.lifeos.feature.telegramchat.model

import kotlin.NoWhenBranchMatchedException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.TelegramCommandStatus
import life.lifeos.core.contracts.TelegramContext
import life.lifeos.core.featurekit.telegram.commandFailure
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.telegram.TelegramWrite

/** The "go to context" overlay around a target message. */
internal class ChatContext(
    private val source: ContextSource,
    private val localizer: Localizer,
    private val scope: CoroutineScope,
) {
    private val mutable = MutableStateFlow<ContextView>(ContextView.Live)
    internal val view: StateFlow<ContextView> = mutable.asStateFlow()

    private var job: Job? = null

    fun open(target: Long) {
        // Cancelling first stops a slower earlier load from overwriting the newer target's view.
        job?.cancel()
        mutable.value = ContextView.Loading(target)
        job = scope.launch { mutable.value = load(target) }
    }

    fun retry() {
        // Only a Failed view carries a target to retry, so in any other state this does nothing.
        val failed = mutable.value as? ContextView.Failed ?: return
        open(failed.target)
    }

    fun close() {
        job?.cancel()
        mutable.value = ContextView.Live
    }

    private suspend fun load(target: Long): ContextView {
        // A null from the source is handled like an unanswered write with no value.
        val result = source.context(target) ?: TelegramWrite.Unanswered(null)
        localizer.commandFailure(result)?.let { failure ->
            return ContextView.Failed(target, failure, retryable(result))
        }
        val context = (result as? TelegramWrite.Accepted)?.value?.result as? TelegramContext
        val messages = context?.messages?.sortedBy { it.id }
        // Messages are sorted by id. If the target is absent, for example target 42 among ids 40,
        // 41 and 43, the view fails with no retry offered.
        return if (messages != null && messages.any { it.id == target }) {
            ContextView.Ready(target, messages)
        } else {
            ContextView.Failed(target, localizer.text(StringKeys.telegramChatContextMissing), mayRetry = false)
        }
    }

    private fun retryable(result: TelegramWrite<TelegramCommandStatus>): Boolean = when (result) {
        is TelegramWrite.Accepted -> true
        is TelegramWrite.Refused -> result.refusal.mayOfferRetry
        is TelegramWrite.Unanswered -> true
    }
}
