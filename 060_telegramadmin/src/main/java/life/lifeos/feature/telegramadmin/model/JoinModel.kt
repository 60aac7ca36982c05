package life.lifeos.feature.telegramadmin.model

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import life.lifeos.core.contracts.TelegramCommandStatus
import life.lifeos.core.contracts.TelegramInviteJoined
import life.lifeos.core.contracts.TelegramInvitePreview
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.telegram.TelegramInviteLink
import life.lifeos.core.telegram.TelegramWrite

/**
 * One channel/group via its invite link: check it, join it, honor an approval
 * outcome.
 */
class JoinModel(
    private val ports: JoinPorts,
    private val localizer: Localizer,
    link: String? = null,
) {
    private val mutable = MutableStateFlow(JoinState(link = link.orEmpty()))
    val state: StateFlow<JoinState> = mutable.asStateFlow()

    fun link(text: String) {
        // Replacing the whole state drops any preview, failure or approval request that belonged
        // to the previous link.
        mutable.value = JoinState(link = text)
    }

    /** Read-only preview: resolves the invite without joining. */
    suspend fun check() {
        val current = mutable.value
        val link = current.link.trim()
        // Blank input or a call already in flight does nothing, so check calls never overlap.
        if (link.isEmpty() || current.stage != null) return
        // Валидация ссылки на клиенте до сетевого вызова.
        if (!TelegramInviteLink.isInvite(link)) {
            mutable.update { it.copy(failure = localizer.text(StringKeys.errorsTelegramInviteInvalid)) }
            return
        }
        // Starts from a fresh state, clearing the previous preview, failure and requested flag.
        mutable.update { JoinState(link = it.link, stage = JoinStage.Checking) }
        val write = ports.check(link)
        // Reached only when failureOf yields null; the cast below relies on that meaning Accepted.
        val outcome = localizer.failureOf(write) ?: run {
            // An accepted result of any other type is shown as an unknown error.
            val preview = (write as TelegramWrite.Accepted<TelegramCommandStatus>).value.result as? TelegramInvitePreview
            if (preview == null) {
                Outcome.Failed(localizer.text(StringKeys.errorUnknown), null, true)
            } else {
                Outcome.Done(preview)
            }
        }
        mutable.update {
            // A result for a link that has since been edited no longer belongs to the state.
            if (it.link.trim() != link) return@update it
            when (outcome) {
                is Outcome.Done -> it.copy(stage = null, preview = outcome.value)
                is Outcome.Failed -> it.copy(stage = null, failure = outcome.text)
            }
        }
    }

    /**
     * Join, returning the resolved peer for the caller to open. Some invites
     * stop at an approval request rather than joining; then nothing is
     * returned and the state is marked as requested.
     */
    suspend fun join(): String? {
        val current = mutable.value
        val preview = current.preview ?: return null
        // A preview that already carries a peer is returned at once, with no join call and no
        // state change.
        preview.peer?.let { return it }
        // Once requested, join stays a no-op until the link is edited.
        if (current.stage != null || current.requested) return null
        mutable.update { it.copy(stage = JoinStage.Joining, failure = null) }
        val write = ports.join(current.link.trim())
        val outcome = localizer.failureOf(write) ?: run {
            val joined = (write as TelegramWrite.Accepted<TelegramCommandStatus>).value.result as? TelegramInviteJoined
            if (joined == null) {
                Outcome.Failed(localizer.text(StringKeys.errorUnknown), null, true)
            } else {
                Outcome.Done(joined)
            }
        }
        mutable.update {
            if (outcome is Outcome.Done) {
                it.copy(stage = null)
            } else {
                val failure = outcome as Outcome.Failed
                // An approval request is a state of the flow, not an error, so no failure text is
                // shown.
                if (failure.code == JOIN_REQUESTED) {
                    it.copy(stage = null, requested = true)
                } else {
                    it.copy(stage = null, failure = failure.text)
                }
            }
        }
        return (outcome as? Outcome.Done)?.value?.peer
    }

    private companion object {
        /**
         * A failure code, not a message: this outcome is a state of the flow,
         * so it is compared here rather than shown as an error.
         */
        const val JOIN_REQUESTED = "telegram_join_requested"
    }
}
