/*
 * Runs a connect or disconnect request for a group binding and publishes its progress as state.
 * Each run marks the state busy, submits the send function under a key built from the kind, then
 * refreshes the bindings. A non-cancellation API error is logged and kept in the state until the
 * next run.
 */
package life.lifeos.core.featurekit.telegramgroups

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import life.lifeos.core.contracts.TelegramGroupBinding
import life.lifeos.core.network.ApiError

/** Runs one binding command (connect/disconnect), mapping the outcome into [BindingCommandState]. */
class BindingCommand(private val kind: Kind, private val parts: TelegramGroupParts) {
    enum class Kind(val rawValue: String) {
        Connect("connect"), Disconnect("disconnect");
    }

    private val mutable = MutableStateFlow(BindingCommandState())
    val state: StateFlow<BindingCommandState> = mutable.asStateFlow()

    /** Run the command; returns the new binding on success. */
    suspend fun run(
        intent: String,
        send: suspend (String) -> TelegramGroupBinding,
    ): TelegramGroupBinding? {
        mutable.value = BindingCommandState(busy = true)
        var binding: TelegramGroupBinding? = null
        try {
            // For Connect the key is "telegram-group-connect".
            val result = parts.intents.submit("telegram-group-${kind.rawValue}", intent, send)
            parts.groups.bindings.accept(result)
            binding = result
        } catch (error: ApiError) {
            // Cancellation clears busy and rethrows without logging or refreshing.
            if (error.isCancellation) {
                mutable.value = BindingCommandState(busy = false)
                throw error
            }
            parts.logger.warning(
                "telegram_group_command_failed",
                mapOf("command" to kind.rawValue, "reason" to error.logReason),
            )
            mutable.value = BindingCommandState(busy = false, failure = error)
        }
        parts.groups.bindings.refresh()
        // On failure the state keeps its error; success clears it.
        if (binding != null) mutable.value = BindingCommandState(busy = false)
        return binding
    }
}
