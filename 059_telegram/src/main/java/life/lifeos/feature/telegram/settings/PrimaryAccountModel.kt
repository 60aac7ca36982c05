package life.lifeos.feature.telegram.settings

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.TelegramAccountList
import life.lifeos.core.featurekit.telegram.writeFailure
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.telegram.TelegramWrite

/**
 * The "choose the primary account" state machine. Choosing calls [PrimaryPorts.choose], and the
 * outcome (or a refusal) arrives through it.
 */
public class PrimaryAccountModel(
    private val ports: PrimaryPorts,
    private val localizer: Localizer,
    private val scope: CoroutineScope,
) {
    private val mutable = MutableStateFlow(PrimaryChoice())

    /** The observable choice state (which account is being chosen, or the last failure). */
    public val state: StateFlow<PrimaryChoice> = mutable.asStateFlow()

    /** Promotes [accountId] to primary. A no-op while a choice is already pending. */
    public fun choose(accountId: String) {
        // A second tap while a choice is pending is dropped, so only one write is ever in flight.
        if (mutable.value.choosing != null) return
        // Set before launching so the guard holds at once; this also clears any earlier failure.
        mutable.value = PrimaryChoice(choosing = accountId)
        scope.launch {
            val write = ports.choose(accountId)
            // Replacing the whole state clears choosing, which lets choose run again; an accepted
            // write leaves failure null.
            mutable.value = PrimaryChoice(failure = failureOf(write))
        }
    }

    // Null on an accepted write; otherwise the message to show for the failed choice.
    private fun failureOf(write: TelegramWrite<TelegramAccountList>): String? =
        when (write) {
            is TelegramWrite.Accepted -> null
            // A competing primary gets its own message.
            is TelegramWrite.Refused ->
                if (write.refusal.code == "telegram_primary_conflict") {
                    localizer.text(StringKeys.telegramSettingsPrimaryConflict)
                } else {
                    // Any other refusal code falls back to the shared write-failure message.
                    localizer.writeFailure(write)
                }
            else -> localizer.writeFailure(write)
        }
}
