package life.lifeos.feature.telegram.settings

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import life.lifeos.core.featurekit.telegram.writeFailure
import life.lifeos.core.strings.Localizer
import life.lifeos.core.telegram.TelegramWrite

/**
 * The push-notification switch and the agent-access toggle, as plain calls plus one mutable state.
 *
 * The model's own state is only the transient part: whether a call is in flight and what it failed
 * with. The switch positions come from the ports. One call runs at a time; a call made while another
 * is in flight is ignored.
 *
 * Turning agent access on is the only call that needs consent first, and [ports] decides whether it
 * is given.
 */
class TelegramSettingsModel(
    internal val ports: SettingsPorts,
    internal val localizer: Localizer,
    private val scope: CoroutineScope,
) {
    private val mutable = MutableStateFlow(TelegramSettingsState())

    val state: StateFlow<TelegramSettingsState> = mutable.asStateFlow()

    fun setPush(enabled: Boolean) = run { ports.setPush(enabled) }

    /**
     * Only turning access on asks for consent; turning it off never does.
     */
    fun setAgentAccess(enabled: Boolean) = run(asksAi = enabled) { ports.setAgentAccess(enabled) }

    /**
     * Runs one call on [scope], marking the state busy and clearing any earlier failure.
     */
    private fun run(
        asksAi: Boolean = false,
        action: suspend () -> TelegramWrite<*>,
    ) {
        if (mutable.value.busy) return
        // The earlier failure is cleared here so it does not show while the new call runs.
        mutable.update { it.copy(busy = true, failure = null) }
        scope.launch {
            // Turning agent access on asks for consent first; a refusal resets the state.
            if (asksAi && !ports.allowsAi()) {
                // A refusal leaves no failure message and skips the refresh, since no write was
                // attempted.
                mutable.update { TelegramSettingsState() }
                return@launch
            }
            val outcome = action()
            val spoken = if (outcome is TelegramWrite.Accepted) null else localizer.writeFailure(outcome)
            // Building a fresh state clears busy in the same update that sets the failure, so the
            // next call is accepted.
            mutable.update {
                // Anything but an accepted write is reported as a failure.
                TelegramSettingsState(failure = spoken)
            }
            // The switches are read back after an accepted or an unanswered write.
            if (spoken != null && outcome !is TelegramWrite.Unanswered) return@launch
            // Other failures are not read back, so the switches keep the positions the ports
            // already hold.
            ports.refresh()
        }
    }
}
