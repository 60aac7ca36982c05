/*
 * Immutable snapshot published by TelegramGroupBindings; the defaults form the Loading state, with
 * no bot, no bindings and no failure recorded.
 */
package life.lifeos.core.telegram

import life.lifeos.core.contracts.TelegramGroupBinding
import life.lifeos.core.contracts.TelegramGroupBindingListBot
import life.lifeos.core.network.ApiError

data class TelegramGroupBindingsState(
    val availability: TelegramGroupAvailability = TelegramGroupAvailability.Loading,
    val bot: TelegramGroupBindingListBot? = null,
    val bindings: List<TelegramGroupBinding> = emptyList(),
    val failure: ApiError? = null,
)
