package life.lifeos.feature.telegramadmin.model

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import life.lifeos.core.contracts.TelegramChatProfile
import life.lifeos.core.featurekit.telegram.TelegramGroupAccess
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.telegram.TelegramWrite
import life.lifeos.core.contracts.TelegramCommandStatus

/**
 * The group profile model: holds the chat profile, seeded with the route's known profile as the
 * first frame, and reloads it from the ports for the [TelegramGroupAccess] policy.
 */
class GroupProfile(
    private val ports: ProfilePorts,
    known: TelegramChatProfile?,
    private val localizer: Localizer,
    private val scope: CoroutineScope,
) {
    private val mutable = MutableStateFlow<Loaded<TelegramChatProfile>>(
        if (known != null) Loaded.Ready(known) else Loaded.Loading
    )
    val state: StateFlow<Loaded<TelegramChatProfile>> = mutable.asStateFlow()

    /** The caller-rights policy once the profile has resolved; null while it loads. */
    val access: TelegramGroupAccess?
        get() = (mutable.value as? Loaded.Ready<TelegramChatProfile>)?.value?.let(::TelegramGroupAccess)

    /** Re-fetch the profile; a failed state shows loading again meanwhile. */
    fun load() {
        // Only a failed state drops back to loading; a profile already shown stays visible while
        // the refresh runs.
        if (mutable.value is Loaded.Failed) mutable.value = Loaded.Loading
        scope.launch { refresh() }
    }

    /**
     * Suspending form of load, for callers that must wait for the result in their own coroutine.
     */
    suspend fun refresh() {
        val write = ports.profile()
        val failed = localizer.failureOf(write)
        val outcome = if (failed != null) {
            failed
        } else {
            // Reached only when failureOf found no failure. The cast assumes that means the write
            // was accepted, and throws otherwise.
            val chat = (write as TelegramWrite.Accepted<TelegramCommandStatus>).value.result as? TelegramChatProfile
            // An accepted command whose result isn't a chat profile still counts as a failure.
            if (chat == null) {
                Outcome.Failed(localizer.text(StringKeys.errorUnknown), null, true)
            } else {
                Outcome.Done(chat)
            }
        }
        val loaded = Loaded.of(outcome)
        // A failure never replaces a profile already shown.
        if (loaded is Loaded.Ready<*> || mutable.value !is Loaded.Ready<*>) mutable.value = loaded
    }
}
