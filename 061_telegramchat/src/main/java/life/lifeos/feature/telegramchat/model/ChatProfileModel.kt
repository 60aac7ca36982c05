package life.lifeos.feature.telegramchat.model

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

import life.lifeos.core.contracts.TelegramChatAction
import life.lifeos.core.contracts.TelegramChatProfile
import life.lifeos.core.contracts.TelegramCommandStatus
import life.lifeos.core.featurekit.telegram.commandFailure
import life.lifeos.core.strings.Localizer
import life.lifeos.core.telegram.ChatActionChoice
import life.lifeos.core.telegram.TelegramWrite

/**
 * The chat profile screen: the chat's profile and the actions
 * (mute / block / leave / delete) on it. Each action is a one-shot
 * [TelegramChatAction] write resolved to a [TelegramCommandStatus]; after one
 * lands the model patches the profile in place so the button flips
 * (Mute ↔ Unmute) without another round-trip, and the two actions that remove
 * the chat report [gone] instead.
 *
 * The gateway is injected as a [ProfileSource].
 */
class ChatProfileModel(
    private val source: ProfileSource,
    private val localizer: Localizer,
    private val scope: CoroutineScope,
) {
    private val mutable = MutableStateFlow<ProfileView>(ProfileView.Loading)
    internal val view: StateFlow<ProfileView> = mutable.asStateFlow()

    private var job: Job? = null

    /** Load the profile. Re-calling restarts from Loading. */
    fun load() {
        // Cancel the earlier read so a slower, older result cannot overwrite this one.
        job?.cancel()
        mutable.value = ProfileView.Loading
        job = scope.launch { mutable.value = read() }
    }

    /**
     * A one-shot action. [choice] carries the options picked for it; a plain
     * action takes the default. On success the chat-removing [action]s run
     * [gone] and otherwise the profile is patched in place so its buttons flip
     * without a reload — [TelegramChatAction.Mute] also re-reads the profile.
     * On failure the profile stays on screen with the reason.
     */
    fun act(action: TelegramChatAction, choice: ChatActionChoice = ChatActionChoice(), gone: () -> Unit) {
        // Actions run only from a loaded profile, and a second tap while one is in flight is
        // dropped.
        val ready = mutable.value as? ProfileView.Ready ?: return
        if (ready.busy) return
        // Clear the previous failure so the old reason is not shown while the new write runs.
        mutable.value = ready.copy(busy = true, failure = null)
        scope.launch {
            val write = source.act(action, choice) ?: TelegramWrite.Unanswered(null)
            val failure = localizer.commandFailure(write)
            mutable.value = when {
                // The captured snapshot is from before busy was set, so this shows the profile
                // unbusy again.
                failure != null -> ready.copy(busy = false, failure = failure)
                // These two remove the chat, so there is no profile left to patch.
                action == TelegramChatAction.Leave || action == TelegramChatAction.Delete -> {
                    gone()
                    // Keep the ready state after [gone].
                    ready
                }
                else -> ready.copy(profile = patched(ready.profile, action))
            }
            // After a mute, show the re-read profile only if it reports muted.
            if (failure == null && action == TelegramChatAction.Mute) {
                (read() as? ProfileView.Ready)?.let { if (it.profile.muted) mutable.value = it }
            }
        }
    }

    /**
     * Deletes the chat for everyone. On success [gone]; on failure the profile
     * stays with the reason.
     */
    fun deleteForAll(gone: () -> Unit) {
        val ready = mutable.value as? ProfileView.Ready ?: return
        if (ready.busy) return
        mutable.value = ready.copy(busy = true, failure = null)
        scope.launch {
            val failure = localizer.commandFailure(source.deleteForAll() ?: TelegramWrite.Unanswered(null))
            mutable.value = when {
                failure != null -> ready.copy(busy = false, failure = failure)
                else -> {
                    gone()
                    ready
                }
            }
        }
    }

    private suspend fun read(): ProfileView {
        val write = source.profile() ?: TelegramWrite.Unanswered(null)
        // Retry is offered unless the write was refused with a refusal that does not offer it.
        localizer.commandFailure(write)?.let { reason ->
            return ProfileView.Failed(reason, mayRetry = write !is TelegramWrite.Refused || write.refusal.mayOfferRetry)
        }
        // The cast assumes that a write with no failure reason is Accepted.
        val accepted = (write as TelegramWrite.Accepted<TelegramCommandStatus>).value
        // Any result other than a profile fails as if unanswered, and may be retried.
        val profile = accepted.result as? TelegramChatProfile
        return when {
            profile != null -> ProfileView.Ready(profile)
            else -> ProfileView.Failed(localizer.commandFailure(TelegramWrite.Unanswered(null)).orEmpty(), mayRetry = true)
        }
    }

    /** Patch the on-screen profile for the action that just landed without a re-read. */
    private fun patched(profile: TelegramChatProfile, action: TelegramChatAction): TelegramChatProfile = when (action) {
        // Mute leaves mutedUntil as it was; the re-read in act is what can fill it in.
        TelegramChatAction.Mute -> profile.copy(muted = true)
        // Unmute also clears mutedUntil so no stale end time stays on screen.
        TelegramChatAction.Unmute -> profile.copy(muted = false, mutedUntil = null)
        TelegramChatAction.Block -> profile.copy(blocked = true)
        TelegramChatAction.Unblock -> profile.copy(blocked = false)
        else -> profile
    }
}
